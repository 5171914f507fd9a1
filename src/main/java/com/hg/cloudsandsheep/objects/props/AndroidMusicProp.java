package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Android-themed decoration: music. */
public class AndroidMusicProp extends ProtoProp {

	protected ItemGraphics mFrameSupply;

	public AndroidMusicProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		mFrameSupply = frameSupply;
	}
}
