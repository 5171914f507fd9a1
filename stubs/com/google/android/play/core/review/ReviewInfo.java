package com.google.android.play.core.review;

/** Stand-in for Play in-app review's ReviewInfo: the real library is not served here. The code only passes it on. */
public abstract class ReviewInfo {
}
