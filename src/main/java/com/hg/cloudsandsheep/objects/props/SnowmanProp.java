/*
 * A fixed snowman prop that takes its single frame from the shared sprite-frame cache, reports
 * type 16 and passes true to ProtoProp as the tree does.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrameCache;

/** Snowman decoration of the winter scenario, in the place of a tree. */
public class SnowmanProp extends ProtoProp {

	public SnowmanProp(PropSprite sprite) {
		super(sprite, true);
		setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("snowman.png"));
	}

	@Override
	public int getType() {
		return 16;
	}
}
