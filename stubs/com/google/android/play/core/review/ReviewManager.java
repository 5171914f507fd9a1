/* Stand-in for Play in-app review's ReviewManager under its obfuscated names: the real library is not served here. Members the game calls only. */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {

	/** requestReviewFlow(). */
	Task<ReviewInfo> b();

	/** launchReviewFlow(activity, reviewInfo). */
	Task<Void> a(Activity activity, ReviewInfo reviewInfo);
}
