/* Stand-in for Play in-app review's ReviewManagerFactory: the real library is not served here. */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Hands out the review manager. Its review flow always has a review to offer and reports it done
 * once launched, as the real one does whether or not the player rated.
 */
public class ReviewManagerFactory {

	public static ReviewManager create(Context context) {
		return new ReviewManager() {
			@Override
			public Task<ReviewInfo> requestReviewFlow() {
				return Tasks.<ReviewInfo>forResult(new ReviewInfo() {
				});
			}

			@Override
			public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
				// Shows nothing, unlike Play's review manager, which may show its review card over
				// the activity.
				return Tasks.forResult(null);
			}
		};
	}
}
