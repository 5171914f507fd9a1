package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/** Singleton map from frame names to sprite frames, filled from the atlas plists. */
public class CCSpriteFrameCache extends NSObject {

	private static CCSpriteFrameCache sharedSpriteFrameCache_;

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		if (sharedSpriteFrameCache_ == null) {
			sharedSpriteFrameCache_ = new CCSpriteFrameCache();
		}
		return sharedSpriteFrameCache_;
	}

	/** Drops the shared cache and its frames. */
	public static void purgeSharedSpriteFrameCache() {
		throw new UnsupportedOperationException("gap");
	}

	/** Adds the frames of a zwoptex plist asset, with the texture it names. */
	public void addSpriteFramesWithFile(String plist) {
		throw new UnsupportedOperationException("gap");
	}

	/** Returns the frame of that name, or null. */
	public CCSpriteFrame spriteFrameByName(String name) {
		throw new UnsupportedOperationException("gap");
	}
}
