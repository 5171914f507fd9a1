/*
 * Moves a sprite up on screen from a world position each frame, making it bigger, until it reaches
 * the scene's sky offset, where it hands itself back to the scene. spawnAt sets the frame, tint,
 * start height and speed, and update then advances speed and height every frame while the schedule
 * set up in onEnter runs. The position is kept as a world point plus a separate screen height, and
 * forcePositionUpdate maps them through the camera on each frame. read and write do nothing, in
 * line with the save key 0.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.CloudGraphics;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wool tuft of a shorn sheep rising to the sky, where the pasture turns it into a cloud. It
 * leaves the sheep's back as a tiny cloud, dark from a black sheep, and swells and speeds up on
 * its way, drifting the way the sheep faced. It is not saved: a tuft on its way up is lost.
 */
public class RaisingWool extends CCSprite implements IPastureObject {

	/** Height above the ground the wool starts at, on the sheep's back. */
	private static final float START_HEIGHT = 25f;
	/**
	 * The upward speed at the start, and how much it grows each second.
	 */
	private static final float START_SPEED = 15f;
	private static final float ACCELERATION = 25f;
	/** Sideways drift, in points a second. */
	private static final float DRIFT = 8f;
	/** Scale at the start; the tuft swells on its way up. */
	private static final float START_SCALE = 0.5f;
	private static final float END_SCALE = 1.5f;

	private CloudGraphics mFrameSupply;
	private PastureScene mScene;
	private Sheep mSheep;

	/**
	 * The ground point under the tuft, in world coordinates; only its x changes, with the drift.
	 */
	private CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	/**
	 * The camera mapping of the ground point, without the height.
	 */
	private CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();
	private CGGeometry.CGSize mSizeOnScreen = new CGGeometry.CGSize();
	/**
	 * Multiplies DRIFT, so its sign sets the side of the drift and 0 rises straight up.
	 */
	private int mDirection;
	/**
	 * The screen height above the ground point; update compares it with the sky offset.
	 */
	private float mHeight;
	private float mSpeed;

	/**
	 * Only stores the references; spawnAt sets up the sprite itself.
	 */
	public RaisingWool(CloudGraphics frameSupply, PastureScene scene, Sheep sheep) {
		mFrameSupply = frameSupply;
		mScene = scene;
		mSheep = sheep;
	}

	/**
	 * The sheep the wool came from.
	 */
	public Sheep getSheepType() {
		return mSheep;
	}

	public void spawnAt(float worldX, float worldY, int direction) {
		// One of three frames is chosen at random.
		initWithSpriteFrame(mFrameSupply.getDefaultFrame(1, mScene.random.nextInt(3)));
		// With a bottom-centre anchor the tuft grows upward from its base.
		setAnchorPoint(0.5f, 0f);
		if (mSheep.isBlack()) {
			setColor(90, 90, 100);
		}
		mWorldPosition.set(worldX, worldY);
		mDirection = direction;
		mHeight = START_HEIGHT;
		mSpeed = START_SPEED;
		// update(0) changes no speed or height; it sets the scale and the position before the
		// first frame.
		update(0);
	}

	public CGGeometry.CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition, mScreenPosition);
		// The height is added in screen space, so the tuft rises straight up on screen wherever
		// the camera is.
		setPosition(mScreenPosition.x, mScreenPosition.y + mHeight);
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		// Recomputed on each call from the current scale; the same size object is returned every
		// time.
		mSizeOnScreen.set(contentSize().width * scale(), contentSize().height * scale());
		return mSizeOnScreen;
	}

	/** Not saved, as the actions of the shop are not (key 0). */
	@Override
	public int getSaveKey() {
		return 0;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		// There is nothing to read, because write writes nothing.
		return true;
	}

	/** Rises; at the sky the pasture makes it a cloud. */
	@Override
	public void update(float deltaTime) {
		// Speed is updated first, then height with the new speed. Example: a first frame of 0.1 s
		// gives speed 17.5 and height 25 + 1.75 = 26.75.
		mSpeed += ACCELERATION * deltaTime;
		mHeight += mSpeed * deltaTime;
		mWorldPosition.x += mDirection * DRIFT * deltaTime;

		float sky = mScene.getSkyScreenOffsetY();
		// Example: with the sky at 200 and the height at 100 the scale is 0.5 + 1.0 * 0.5 = 1.0;
		// at or above the sky it stays at 1.5.
		setScale(START_SCALE + (END_SCALE - START_SCALE) * Math.min(1, mHeight / sky));
		forcePositionUpdate();

		if (mHeight >= sky) {
			// From here the scene handles the tuft's end; this class makes no cloud itself.
			mScene.removeWoolPartsToCloud(this);
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
	}
}
