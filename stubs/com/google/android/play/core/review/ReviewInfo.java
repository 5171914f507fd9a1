/* Stand-in for Play in-app review's ReviewInfo: the real library is not served here. The code only passes it on. */
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
