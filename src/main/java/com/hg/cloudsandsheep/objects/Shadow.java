package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.scenes.PastureScene;

/** The ground area under a cloud: its shade or rain reaches every IShadowRecipient below it. */
public class Shadow {

	/** An object that feels the shade or rain of a cloud above it. */
	public interface IShadowRecipient {

		/**
		 * One tick of shade or rain.
		 * @param dir direction from which the shadow comes
		 * @param isByRain whether it rains rather than only shades
		 * @param coverage how much of the recipient is covered
		 * @param rainDirection direction the rain falls to
		 */
		public void tickShadow(int dir, boolean isByRain, float coverage, int rainDirection);
	}

	protected PastureScene mScene;
	protected float mRadius;
	protected boolean mRain = false;
	protected float mWorldX;
	protected float mWorldY;

	public Shadow(PastureScene scene, float radius) {
		mScene = scene;
		mRadius = radius;
	}

	/** Removes the shadow from the ground. */
	public void disappear() {
		throw new UnsupportedOperationException("gap");
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public void setRain(boolean rain) {
		mRain = rain;
	}

	/** Moves the shadow to a new world position and shades what lies below. */
	public void updatePosition(float x, float y) {
		throw new UnsupportedOperationException("gap");
	}
}
