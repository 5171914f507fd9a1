package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/**
 * Shared name-to-animation map.
 */
public class CCAnimationCache extends NSObject {

	public static CCAnimationCache sharedAnimationCache() {
		throw new UnsupportedOperationException("gap");
	}

	public static void purgeSharedAnimationCache() {
		throw new UnsupportedOperationException("gap");
	}

	public void addAnimation(CCAnimation animation, String name) {
		throw new UnsupportedOperationException("gap");
	}

	/** @return the animation stored under the name, or null */
	public CCAnimation animationByName(String name) {
		throw new UnsupportedOperationException("gap");
	}
}
