package com.hg.cloudsandsheep.player;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;

/**
 * Popup of a sign, shown by the SignManager above the pasture; a tap closes or advances it.
 */
public class Popup extends CCNode {

	public void onTap(CGGeometry.CGPoint glPos) {
		throw new UnsupportedOperationException("gap");
	}
}
