package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Bouquet of roses; bees go for it. */
public class RoseBouquetProp extends ProtoProp {

	protected ItemGraphics mFrameSupply;

	public RoseBouquetProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		mFrameSupply = frameSupply;
	}
}
