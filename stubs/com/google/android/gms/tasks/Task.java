/* Stand-in for GMS Tasks' Task: the real library is not served here. */
package com.google.android.gms.tasks;

import android.app.Activity;

import W0.a_2;
import W0.e_2;

/**
 * The result of an asynchronous call. Members the game calls only, under the real names and under
 * the obfuscated ones (b, c, e, j, l, m, p) that the code also calls. Listeners run on the main
 * looper, as the real ones do.
 */
public abstract class Task<TResult> {

	public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

	public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

	public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

	public abstract boolean isSuccessful();

	public abstract TResult getResult();

	/** addOnCompleteListener(listener); the only b overload, since the code passes it a lambda. */
	public final Task<TResult> b(OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}

	/** addOnCompleteListener(activity, listener). */
	public abstract Task<TResult> c(Activity activity, OnCompleteListener<TResult> listener);

	/** addOnFailureListener(listener). */
	public abstract Task<TResult> e(e_2 listener);

	/** continueWith(continuation). */
	public abstract <TContinuationResult> Task<TContinuationResult> j(a_2<TResult, TContinuationResult> continuation);

	/** getException(). */
	public abstract Exception l();

	/** getResult(). */
	public final TResult m() {
		return getResult();
	}

	/** isSuccessful(). */
	public final boolean p() {
		return isSuccessful();
	}
}
