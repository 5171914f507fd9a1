package com.hg.cloudsandsheep.cocos2dextensions;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * Nine-slice box stretched from one frame to the given size.
 */
public class StretchBox extends CCSprite {

	public void initWithFrame(CCSpriteFrame frame, CGGeometry.CGSize size) {
		throw new UnsupportedOperationException("gap");
	}
}
