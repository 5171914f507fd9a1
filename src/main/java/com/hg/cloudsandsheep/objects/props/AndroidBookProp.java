/*
 * A static decoration prop that shows the book frame from the item graphics and reports prop type
 * 19, with no behaviour of its own.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Android-themed decoration of the Google Play scenario, in the place of a tree: a book. */
public class AndroidBookProp extends ProtoProp {

	public AndroidBookProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		setDefaultFrame(frameSupply.getAndroidBook());
	}

	@Override
	public int getType() {
		return 19;
	}
}
