package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import org.junit.Test;

public class CCAnimationCacheTest {

	@Test
	public void animationsAreFoundByNameUntilTheCacheIsPurged() {
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		frames.add(new CCSpriteFrame());
		frames.add(new CCSpriteFrame());
		CCAnimation walk = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f);
		// The animation keeps its own list: the caller may reuse its list.
		frames.clear();
		CCAnimationCache.sharedAnimationCache().addAnimation(walk, "walk");

		assertSame(walk, CCAnimationCache.sharedAnimationCache().animationByName("walk"));
		assertEquals(2, walk.frames().size());
		assertNull(CCAnimationCache.sharedAnimationCache().animationByName("run"));

		CCAnimationCache.purgeSharedAnimationCache();
		assertNull(CCAnimationCache.sharedAnimationCache().animationByName("walk"));
	}
}
