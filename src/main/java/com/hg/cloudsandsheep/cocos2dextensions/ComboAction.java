package com.hg.cloudsandsheep.cocos2dextensions;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;

/**
 * Runs one action per target node at the same time, the targets paired with the actions in
 * order. The combo itself runs on any one node.
 */
public class ComboAction extends CCActionInterval {

	/**
	 * Combo of two targets with one action each.
	 */
	public static <T extends ComboAction> T actionWithTwo(Class<T> c, CCNode target1, CCAction action1,
			CCNode target2, CCAction action2) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Combo over the given targets; the actions follow with setActions.
	 */
	public static <T extends ComboAction> T actionWithTargets(Class<T> c, CCNode... targets) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * One action per target, in the order of the targets.
	 */
	public void setActions(CCAction... actions) {
		throw new UnsupportedOperationException("gap");
	}
}
