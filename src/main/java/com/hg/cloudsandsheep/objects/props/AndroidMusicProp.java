/*
 * A static decoration prop that shows the music frame from the item graphics and reports prop type
 * 20, with no behaviour of its own.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

/** Android-themed decoration of the Google Play scenario, in the place of a tree: music. */
public class AndroidMusicProp extends ProtoProp {

	public AndroidMusicProp(ItemGraphics frameSupply, PropSprite sprite) {
		super(sprite, true);
		setDefaultFrame(frameSupply.getAndroidMusic());
	}

	@Override
	public int getType() {
		return 20;
	}
}
