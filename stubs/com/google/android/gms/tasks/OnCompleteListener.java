package com.google.android.gms.tasks;

/** Stand-in for GMS Tasks' OnCompleteListener: the real library is not served here. Members the game calls only. */
public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
