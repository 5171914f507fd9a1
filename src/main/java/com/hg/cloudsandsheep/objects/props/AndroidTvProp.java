package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Android-themed decoration: a TV. */
public class AndroidTvProp extends ProtoProp {

	protected ItemGraphics mFrameSupply;

	public AndroidTvProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		mFrameSupply = frameSupply;
	}
}
