package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/** The body of a Cloud: its size, size category, satellite puffs and air friction. */
public class CloudSprite extends CCSprite {

	/** Air friction of clouds, set from the settings. */
	public static float AIR_FRICTION = 1.0f;

	protected Cloud mCloud;
	protected PastureScene mScene;
	protected int mSize;

	public CloudSprite(Cloud cloud, PastureScene scene) {
		super();
		mCloud = cloud;
		mScene = scene;
	}

	/** Friction slowing down a cloud of this size. */
	public float getFrictionBySize() {
		throw new UnsupportedOperationException("gap");
	}

	public int getSize() {
		return mSize;
	}

	/** The size category of the current size. */
	public int getSizeCategory() {
		return getSizeCategory(mSize);
	}

	/** The size category (1, 2, 4, 8 or 16) of a cloud of the given size. */
	public int getSizeCategory(int size) {
		throw new UnsupportedOperationException("gap");
	}

	/** Grows the cloud by the given size. */
	public void growBy(int size) {
		throw new UnsupportedOperationException("gap");
	}

	/** Moves the satellite puffs by the given offset. */
	public void moveSatellites(float dx, float dy) {
		throw new UnsupportedOperationException("gap");
	}

	public void setSize(int size) {
		throw new UnsupportedOperationException("gap");
	}

	/** Shrinks the cloud by the given size. */
	public void shrinkBy(int size) {
		throw new UnsupportedOperationException("gap");
	}

	/** Updates the satellites with the cloud's movement. */
	public void update(float dt, float dx, float dy) {
		throw new UnsupportedOperationException("gap");
	}
}
