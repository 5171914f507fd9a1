/* Stand-in for GMS Tasks' OnCompleteListener: the real library is not served here. Members the game calls only. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
