package com.hg.cloudsandsheep.player.achievements;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;

/**
 * One achievement notification on screen.
 */
public class NotificationPopup extends CCNode {

	/**
	 * Returns whether the tap hit the popup.
	 */
	public boolean onTap(CGGeometry.CGPoint glPos) {
		throw new UnsupportedOperationException("gap");
	}
}
