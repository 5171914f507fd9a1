package com.hg.android.cocos2d;

import com.hg.android.cocos2d.CCActionGrid.CCGrid3DAction;

/** Holder of the page turn grid action. */
public class CCActionPageTurn3D {

	/** Turns the bottom right corner of the target like a book page (used by CCTransitionPageTurn). */
	public static class CCPageTurn3D extends CCGrid3DAction {
		@Override
		public void update(float time) {
			throw new UnsupportedOperationException("gap");
		}
	}
}
