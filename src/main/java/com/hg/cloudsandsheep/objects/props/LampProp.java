/*
 * A static decoration prop that shows the lamp frame from the shared sprite frame cache and
 * reports type 15, adding no behaviour.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrameCache;

/** Street lamp of the Halloween scenario, in the place of a tree. */
public class LampProp extends ProtoProp {

	public LampProp(PropSprite sprite) {
		super(sprite, true);
		setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("halloween_lamp.png"));
	}

	@Override
	public int getType() {
		return 15;
	}
}
