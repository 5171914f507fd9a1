/*
 * Keeps one lazily created cache that maps names to animations in a Hashtable.
 * purgeSharedAnimationCache releases it and clears the static field, so the next call builds a
 * new, empty cache.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.Hashtable;

/**
 * Shared name-to-animation map.
 */
public class CCAnimationCache extends NSObject {

	private static CCAnimationCache sharedAnimationCache_;

	private Hashtable<String, CCAnimation> animations_ = new Hashtable<String, CCAnimation>();

	public static CCAnimationCache sharedAnimationCache() {
		if (sharedAnimationCache_ == null) {
			sharedAnimationCache_ = new CCAnimationCache();
		}
		return sharedAnimationCache_;
	}

	/** Drops the shared cache with its animations; the next sharedAnimationCache() starts empty. */
	public static void purgeSharedAnimationCache() {
		if (sharedAnimationCache_ != null) {
			sharedAnimationCache_.release();
			sharedAnimationCache_ = null;
		}
	}

	/** Files the animation under the name, replacing any animation filed there before. */
	public void addAnimation(CCAnimation animation, String name) {
		// Hashtable rejects null, so a null name or animation throws NullPointerException.
		animations_.put(name, animation);
	}

	/** @return the animation stored under the name, or null */
	public CCAnimation animationByName(String name) {
		return animations_.get(name);
	}
}
