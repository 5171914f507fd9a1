package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Android-themed decoration: a tablet. */
public class AndroidTabletProp extends ProtoProp {

	protected ItemGraphics mFrameSupply;

	public AndroidTabletProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		mFrameSupply = frameSupply;
	}
}
