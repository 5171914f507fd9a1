package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSprite;

/** Effect drawn over a sheep (sleep, smoke); follows its direction and fades out. */
public abstract class OverlayFx extends CCSprite {

	protected FxFrameSupply mFrameSupply;

	public OverlayFx(FxFrameSupply frameSupply) {
		super();
		mFrameSupply = frameSupply;
	}

	/** Fades the effect out; it is finished afterwards. */
	public void fadeOut() {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether the effect is over and can be removed. */
	public boolean isFinished() {
		throw new UnsupportedOperationException("gap");
	}

	/** Follows the sheep's direction and the wind. */
	public void updateDirection(int direction, float windSpeed, boolean drenched) {
		throw new UnsupportedOperationException("gap");
	}
}
