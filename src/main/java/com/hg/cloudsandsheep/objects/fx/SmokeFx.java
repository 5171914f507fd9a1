/*
 * Smoke or steam overlay above a sheep's back. The constructor picks the frame set from drenched
 * and the lean from withWind. updateDirection works both out again from the sheep's direction, the
 * wind and its wetness, and changes the sprite only when one of them differs.
 */
package com.hg.cloudsandsheep.objects.fx;

/**
 * Smoke rising from a sheep that lightning struck, or steam while the sheep is wet. It drifts
 * downwind: forwards, over the sheep's head, when the wind blows the way the sheep faces, and
 * backwards otherwise. It fades out after its duration.
 */
public class SmokeFx extends OverlayFx {

	private static final int FRAME_SET_SMOKE = 5;
	private static final int FRAME_SET_STEAM = 6;
	/** Above the sheep's back, in the sheep's own coordinates. */
	private static final float POSITION_X = 42f;
	private static final float POSITION_Y = 45f;

	/** Whether the wind blows the way the sheep faces. */
	protected boolean mWithWind;
	/** Whether the sheep is wet (steam rather than smoke). */
	protected boolean mDrenched;

	/**
	 * @param duration seconds the smoke rises; infinite until the sheep fades it out
	 */
	public SmokeFx(FxFrameSupply frameSupply, float duration, boolean withWind, boolean drenched) {
		super(frameSupply);
		mDuration = duration;
		mDrenched = drenched;
		setFrames(frameSupply.getFx(drenched ? FRAME_SET_STEAM : FRAME_SET_SMOKE));
		setAnchorPoint(0.5f, 0f);
		setPosition(POSITION_X, POSITION_Y);
		setWithWind(withWind);
	}

	/** The smoke's frames lean backwards; with the wind they are mirrored to lean forwards. */
	private void setWithWind(boolean withWind) {
		mWithWind = withWind;
		// Mirroring the frames is what turns their backward lean into a forward one.
		setFlipX(withWind);
	}

	@Override
	public void updateDirection(int direction, float windSpeed, boolean drenched) {
		// as the sheep decides it when the smoke starts
		boolean withWind = !((windSpeed > 0 && direction == -1) || (windSpeed < 0 && direction == 1));
		if (withWind != mWithWind) {
			setWithWind(withWind);
		}
		if (drenched != mDrenched) {
			mDrenched = drenched;
			// The frames are replaced only when the wetness actually changes, not on every
			// direction update.
			setFrames(mFrameSupply.getFx(drenched ? FRAME_SET_STEAM : FRAME_SET_SMOKE));
		}
	}
}
