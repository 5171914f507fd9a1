/*
 * Counts how many small clouds make up a cloud and tells the owning Cloud to refresh its frame
 * whenever that count moves into another size category. Satellite puffs, the sprite's children,
 * are only ever shifted by deltas. mSatelliteOffset sums those deltas, so update can pull the
 * puffs back home by a share each frame.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The body of a Cloud: its size, size category, satellite puffs and air friction. A cloud's size
 * is the number of small clouds it is made of; its category (1, 2, 4, 8 or 16) decides its look,
 * and the cloud takes the look of a new category as soon as the size reaches it. The satellite
 * puffs are this sprite's children: they trail behind when the cloud is dragged and drift back.
 */
public class CloudSprite extends CCSprite {

	/** Air friction of clouds, set from the settings. */
	public static float AIR_FRICTION = 1.0f;

	/** Friction, in points per second squared, of the smallest cloud and of each size more. */
	private static final float FRICTION_BASE = 400f;
	/**
	 * For example, with AIR_FRICTION 1 a cloud of size 5 slows by 400 + 40 * 5 = 600 points per
	 * second squared.
	 */
	private static final float FRICTION_PER_SIZE = 40f;
	/** Share of their way back home the satellites make per second. */
	private static final float SATELLITE_RETURN = 5f;

	protected Cloud mCloud;
	protected PastureScene mScene;
	protected int mSize;

	/** How far the satellites are off their places now. */
	private CGGeometry.CGPoint mSatelliteOffset = new CGGeometry.CGPoint();

	public CloudSprite(Cloud cloud, PastureScene scene) {
		super();
		mCloud = cloud;
		mScene = scene;
	}

	/** Friction slowing down a thrown cloud: the bigger the cloud, the sooner it stops. */
	public float getFrictionBySize() {
		return AIR_FRICTION * (FRICTION_BASE + FRICTION_PER_SIZE * mSize);
	}

	public int getSize() {
		return mSize;
	}

	/** The size category of the current size. */
	public int getSizeCategory() {
		return getSizeCategory(mSize);
	}

	/** The size category (1, 2, 4, 8 or 16) of a cloud of the given size: the largest of them not above it. */
	public int getSizeCategory(int size) {
		// For example, size 11 gives category 8, and sizes of 0 or below give 1.
		if (size >= 16)
			return 16;
		if (size >= 8)
			return 8;
		if (size >= 4)
			return 4;
		if (size >= 2)
			return 2;
		return 1;
	}

	/** Grows the cloud by the given size. */
	public void growBy(int size) {
		setSize(mSize + size);
	}

	/** Moves the satellite puffs by the given offset. */
	public void moveSatellites(float dx, float dy) {
		mSatelliteOffset.x += dx;
		mSatelliteOffset.y += dy;
		placeSatellites(dx, dy);
	}

	private void placeSatellites(float dx, float dy) {
		// In cocos2d the child list stays null until a first child is added.
		if (children_ == null)
			return;
		for (int i = 0, s = children_.size(); i < s; i++) {
			CCNode satellite = children_.get(i);
			satellite.setPosition(satellite.position.x + dx, satellite.position.y + dy);
		}
	}

	/** Sets the size; the cloud changes its look when the category changes. */
	public void setSize(int size) {
		int oldCategory = getSizeCategory(mSize);
		mSize = size;
		// Growing from 7 to 9 crosses into category 8 and resets the frame; going from 9 to 10
		// stays in 8 and keeps it.
		if (getSizeCategory(size) != oldCategory) {
			mCloud.resetFrame();
		}
	}

	/** Shrinks the cloud by the given size; a cloud stays at least size 1. */
	public void shrinkBy(int size) {
		// For example, size 3 shrunk by 5 becomes 1, not -2.
		setSize(Math.max(1, mSize - size));
	}

	/**
	 * Moves the satellites with the cloud's movement (dx, dy) and lets them drift back home.
	 */
	public void update(float dt, float dx, float dy) {
		// For example, at dt = 0.1 the satellites make half their way back: an offset of 10 with
		// dx = 2 becomes 10 - 5 + 2 = 7, and the children move by -3.
		float back = Math.min(1, SATELLITE_RETURN * dt);
		float backX = -mSatelliteOffset.x * back;
		float backY = -mSatelliteOffset.y * back;
		mSatelliteOffset.x += backX + dx;
		mSatelliteOffset.y += backY + dy;
		placeSatellites(backX + dx, backY + dy);
	}
}
