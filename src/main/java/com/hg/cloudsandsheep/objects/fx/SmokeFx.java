package com.hg.cloudsandsheep.objects.fx;

/** Smoke rising from a sheep (burnt or overheated). */
public class SmokeFx extends OverlayFx {

	protected float mVelocity;
	/** Whether the wind blows the way the sheep faces. */
	protected boolean mWithWind;
	/** Whether the sheep is wet (steam rather than smoke). */
	protected boolean mDrenched;

	public SmokeFx(FxFrameSupply frameSupply, float velocity, boolean withWind, boolean drenched) {
		super(frameSupply);
		mVelocity = velocity;
		mWithWind = withWind;
		mDrenched = drenched;
	}
}
