/* Stand-in for GMS Tasks' Task: the real library is not served here. */
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * The result of an asynchronous call. Members the game calls only. Listeners run on the main
 * looper, as the real ones do.
 */
public abstract class Task<TResult> {

	public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

	public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

	public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

	public abstract boolean isSuccessful();

	public abstract TResult getResult();

	public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

	public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

	public abstract <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation);

	public abstract Exception getException();
}
