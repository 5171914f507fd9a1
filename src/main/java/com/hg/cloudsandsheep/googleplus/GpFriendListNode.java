package com.hg.cloudsandsheep.googleplus;

import com.hg.android.cocos2d.CCNode;

/**
 * Friend-list panel that slides in at the left of the loading and pause screens. Its roll-out
 * action has tag 42.
 */
public class GpFriendListNode extends CCNode {

	public static float getBackgroundWidth() {
		throw new UnsupportedOperationException("gap");
	}

	public void rollOut() {
		throw new UnsupportedOperationException("gap");
	}

	public void updatePosition() {
		throw new UnsupportedOperationException("gap");
	}
}
