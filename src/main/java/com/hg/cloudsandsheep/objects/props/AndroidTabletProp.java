/*
 * A static decoration prop that shows the tablet frame from the item graphics and reports prop
 * type 21, with no behaviour of its own.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Android-themed decoration of the Google Play scenario, in the place of a tree: a tablet. */
public class AndroidTabletProp extends ProtoProp {

	public AndroidTabletProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		setDefaultFrame(frameSupply.getAndroidTablet());
	}

	@Override
	public int getType() {
		return 21;
	}
}
