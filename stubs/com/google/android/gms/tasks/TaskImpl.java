/* Part of the GMS Tasks stand-in (the real library is not served here): the Task behind every answer. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A task that finishes once, with a result or an exception. Each listener is posted to the main
 * looper when the task is finished, or at once if it already is.
 */
final class TaskImpl<TResult> extends Task<TResult> {
	private boolean mComplete;
	private TResult mResult;
	private Exception mException;
	private final ArrayList<Runnable> mPending = new ArrayList<Runnable>();

	void setResult(TResult result) {
		// A second result or exception is not refused: it replaces the first, and the listeners do
		// not run again, while the real TaskCompletionSource throws on a second set.
		mResult = result;
		finish();
	}

	void setException(Exception exception) {
		mException = exception;
		finish();
	}

	private void finish() {
		mComplete = true;
		for (Runnable listener : mPending) {
			post(listener);
		}
		mPending.clear();
	}

	private void whenComplete(Runnable listener) {
		if (mComplete) {
			post(listener);
		} else {
			mPending.add(listener);
		}
	}

	private static void post(Runnable listener) {
		new Handler(Looper.getMainLooper()).post(listener);
	}

	@Override
	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		whenComplete(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(TaskImpl.this);
			}
		});
		return this;
	}

	@Override
	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		whenComplete(new Runnable() {
			@Override
			public void run() {
				if (isSuccessful()) {
					listener.onSuccess(mResult);
				}
			}
		});
		return this;
	}

	/** The real one drops the listener when the activity stops; here the answer comes at once, so it is kept. */
	@Override
	public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
		return addOnSuccessListener(listener);
	}

	@Override
	public boolean isSuccessful() {
		return mComplete && mException == null;
	}

	@Override
	public TResult getResult() {
		if (!mComplete) {
			throw new IllegalStateException("Task is not yet complete");
		}
		if (mException != null) {
			// A failure is wrapped in a plain RuntimeException, while the real getResult throws a
			// RuntimeExecutionException.
			throw new RuntimeException(mException);
		}
		return mResult;
	}

	/** As addOnSuccessListener(activity, listener), the listener is kept. */
	@Override
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}

	@Override
	public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
		whenComplete(new Runnable() {
			@Override
			public void run() {
				if (mException != null) {
					listener.onFailure(mException);
				}
			}
		});
		return this;
	}

	@Override
	public <TContinuationResult> Task<TContinuationResult> continueWith(final Continuation<TResult, TContinuationResult> continuation) {
		final TaskImpl<TContinuationResult> next = new TaskImpl<TContinuationResult>();
		whenComplete(new Runnable() {
			@Override
			public void run() {
				try {
					next.setResult(continuation.then(TaskImpl.this));
				} catch (Exception e) {
					next.setException(e);
				}
			}
		});
		return next;
	}

	@Override
	public Exception getException() {
		return mException;
	}
}
