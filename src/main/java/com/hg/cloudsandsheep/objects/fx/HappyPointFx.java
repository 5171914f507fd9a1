package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Happy point star, the game currency: rises, ripens and is collected. */
public class HappyPointFx extends CCSprite {

	protected PastureScene mScene;
	/** Happy points this star is worth. */
	protected int mValue;
	protected CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();

	public HappyPointFx(PastureScene scene, int value) {
		super();
		mScene = scene;
		mValue = value;
	}

	/** A worthless star that flies off in the given direction and dissolves. */
	public static HappyPointFx createDisolvingStar(PastureScene scene, float angle) {
		throw new UnsupportedOperationException("gap");
	}

	/** Height above the ground. */
	public float getHeight() {
		throw new UnsupportedOperationException("gap");
	}

	public int getValue() {
		return mValue;
	}

	/** World position; null while the star is on screen only. */
	public CGGeometry.CGPoint getWorldPosition() {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether the star can be collected. */
	public boolean isRipe() {
		throw new UnsupportedOperationException("gap");
	}

	/** Restores a saved star and puts it on the pasture. */
	public void read(DataInputStream in) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	/** Lets the star drift the other way. */
	public void reverseDirection() {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether the player must tap the star to collect it. */
	public void setTapToCollect(boolean tapToCollect) {
		throw new UnsupportedOperationException("gap");
	}

	/** Starts the star at a screen position. */
	public void spawnAtScreen(float x, float y, boolean reverseX, boolean tapToCollect, int scale) {
		throw new UnsupportedOperationException("gap");
	}

	/** Someone else (a bat) took the star. */
	public void wasClaimed() {
		throw new UnsupportedOperationException("gap");
	}

	/** Stores the star. */
	public void write(DataOutputStream out) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	/** Starts the effect at a world position and height. */
	public void spawnAtWorld(float x, float y, float z, boolean reverseX, boolean tapToCollect, float scale) {
		throw new UnsupportedOperationException("gap");
	}
}
