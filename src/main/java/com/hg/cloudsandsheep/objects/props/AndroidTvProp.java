/*
 * A static decoration prop that shows the TV frame from the item graphics and reports prop type
 * 22, with no behaviour of its own.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Android-themed decoration of the Google Play scenario, in the place of a tree: a TV. */
public class AndroidTvProp extends ProtoProp {

	public AndroidTvProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		setDefaultFrame(frameSupply.getAndroidTv());
	}

	@Override
	public int getType() {
		return 22;
	}
}
