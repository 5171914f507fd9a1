/*
 * A Zzz overlay sits above a sheep's head, with its horizontal scale kept opposite to the sheep's
 * mirroring. The scale is set from the facing at construction and reset on every direction update.
 */
package com.hg.cloudsandsheep.objects.fx;

/**
 * The Zzz over the head of a sleeping sheep. The sheep draws mirrored when it faces right; the Zzz
 * mirrors back, so that it always reads the right way.
 */
public class SleepFx extends OverlayFx {

	private static final int FRAME_SET = 10;
	/** Above the sheep's head, in the sheep's own coordinates. */
	private static final float POSITION_X = 25f;
	private static final float POSITION_Y = 55f;

	public SleepFx(FxFrameSupply frameSupply, boolean facingRight) {
		super(frameSupply);
		setFrames(frameSupply.getFx(FRAME_SET));
		setAnchorPoint(0.5f, 0f);
		setPosition(POSITION_X, POSITION_Y);
		setScaleX(facingRight ? -1 : 1);
	}

	@Override
	public void updateDirection(int direction, float windSpeed, boolean drenched) {
		// Only direction 1 mirrors the Zzz; wind and wetness are ignored here.
		setScaleX(direction == 1 ? -1 : 1);
	}
}
