/* Stand-in for GMS Tasks' OnFailureListener: the real library is not served here. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
	void onFailure(Exception exception);
}
