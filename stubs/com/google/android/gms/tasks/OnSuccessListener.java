/* Stand-in for GMS Tasks' OnSuccessListener: the real library is not served here. Members the game calls only. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
