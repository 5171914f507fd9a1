package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Android-themed decoration: a book. */
public class AndroidBookProp extends ProtoProp {

	protected ItemGraphics mFrameSupply;

	public AndroidBookProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		mFrameSupply = frameSupply;
	}
}
