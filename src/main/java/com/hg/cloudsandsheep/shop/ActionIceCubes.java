/*
 * Drops CUBE_COUNT ice cube sprites, TIME_BETWEEN_CUBES apart, onto the target, which must be a
 * CCNode. startWithTarget creates them hidden as its children. step then derives each cube's
 * visibility, position and scale from the one elapsed time, shifted by the cube's index, so no
 * per-cube state is kept. The action reports done once TIME_WHOLE has passed, but the cubes stay
 * on the target until stop removes them.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Shop action of the ice cubes (shop id 45), run on the empty effect sprite that the sheep carries
 * while it shivers (the sprite sits at the sheep's origin, so its space is the sheep's). The cubes
 * drop one after the other onto the sheep's back, lie there and melt away; the action is done
 * when the last one has melted, after the 2 s of the shivering.
 */
public class ActionIceCubes extends CCAction {

	private static final int CUBE_COUNT = 3;
	/** Seconds between the drops of two cubes. */
	private static final float TIME_BETWEEN_CUBES = 0.25f;
	private static final float TIME_FALL = 0.3f;
	private static final float TIME_LIE = 0.7f;
	private static final float TIME_MELT = 0.5f;
	/**
	 * (3 - 1) * 0.25 + 0.3 + 0.7 + 0.5 = 2.0 s, the moment the last cube has shrunk to scale 0.
	 */
	private static final float TIME_WHOLE = (CUBE_COUNT - 1) * TIME_BETWEEN_CUBES + TIME_FALL + TIME_LIE + TIME_MELT;

	/** Where the middle cube lands, on the sheep's back, and how far the cubes fall. */
	private static final float LAND_X = 42;
	private static final float LAND_Y = 52;
	private static final float CUBE_SPACING_X = 10;
	private static final float DROP_HEIGHT = 40;

	private CCSprite[] mCubes;
	private float mTime;
	private boolean mDone;

	@Override
	public boolean isDone() {
		return mDone;
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);

		// Reset here so that a reused action starts its timeline over.
		mTime = 0;
		mDone = false;

		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("item_icecube.png");
		mCubes = new CCSprite[CUBE_COUNT];
		for (int i = 0; i < CUBE_COUNT; i++) {
			CCSprite cube = CCSprite.spriteWithSpriteFrame(frame);
			// the cube stands on its lower edge and shrinks down onto the back
			cube.setAnchorPoint(0.5f, 0f);
			// Stays hidden until step reaches this cube's drop time.
			cube.setVisible(false);
			((CCNode) aTarget).addChild(cube);
			mCubes[i] = cube;
		}
	}

	@Override
	public void step(float dt) {
		if (mDone) {
			return;
		}
		mTime += dt;

		for (int i = 0; i < CUBE_COUNT; i++) {
			CCSprite cube = mCubes[i];
			// Time since this cube's own drop began. The third cube (i = 2) starts at 0.5 s, so
			// before that its t is negative and it stays hidden.
			float t = mTime - i * TIME_BETWEEN_CUBES;
			if (t < 0) {
				continue;
			}
			cube.setVisible(true);
			// falls faster and faster: the height left is 1 - (t/TIME_FALL)^2 of the drop
			float fall = Math.min(1f, t / TIME_FALL);
			// With 3 cubes the x offsets are -1, 0 and 1 times CUBE_SPACING_X, so x = 32, 42 and
			// 52. At t = 0.15 the fall is 0.5 and y = 52 + 40 * 0.75 = 82.
			cube.setPosition(LAND_X + (i - (CUBE_COUNT - 1) * 0.5f) * CUBE_SPACING_X,
					LAND_Y + DROP_HEIGHT * (1f - fall * fall));
			// Negative while the cube falls and lies, which clamps the scale to 1. At t = 1.25 the
			// melt is 0.5 and the scale is 0.5; from t = 1.5 the scale is 0.
			float melt = (t - TIME_FALL - TIME_LIE) / TIME_MELT;
			cube.setScale(Math.max(0f, Math.min(1f, 1f - melt)));
		}

		if (mTime >= TIME_WHOLE) {
			mDone = true;
		}
	}

	@Override
	public void stop() {
		mDone = true;
		// Relies on startWithTarget having filled mCubes.
		for (CCSprite cube : mCubes) {
			cube.removeFromParentAndCleanup(true);
		}
		super.stop();
	}
}
