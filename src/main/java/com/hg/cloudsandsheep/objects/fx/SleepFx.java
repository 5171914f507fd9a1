package com.hg.cloudsandsheep.objects.fx;

/** The Zzz over a sleeping sheep. */
public class SleepFx extends OverlayFx {

	/** Whether the sheep faces right. */
	protected boolean mFacingRight;

	public SleepFx(FxFrameSupply frameSupply, boolean facingRight) {
		super(frameSupply);
		mFacingRight = facingRight;
	}
}
