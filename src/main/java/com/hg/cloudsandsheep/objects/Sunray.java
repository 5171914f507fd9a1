/*
 * Moves a sunbeam sprite across the pasture at a fixed x speed and lights the sheep under it every
 * frame. spawnAt sets the frame, position, speed, radius and depth scale and adds the beam to the
 * scene. onEnter then schedules update, which fades the opacity in and moves the beam. update
 * removes the beam once it is wholly past either pasture edge; otherwise it sends a sunlight tick
 * to every IShadowRecipient in its ellipse. cleanup takes the beam out of the scene's sunray list.
 * write and read store and restore position, speed and age.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A sunbeam wandering over the pasture with the wind. Every frame it lights the sheep standing in
 * it (they dry and warm up there); it goes once it has left the pasture.
 */
public class Sunray extends CCSprite implements IPastureObject {

	/** Opacity of the beam, which fades in over FADE_IN_TIME seconds. */
	private static final int OPACITY = 150;
	private static final float FADE_IN_TIME = 2f;
	/** Depth counts this many times as much as width: the lit area is an ellipse on the ground. */
	private static final float DEPTH_FACTOR = 2f;

	protected PastureScene mScene;
	protected CloudGraphics mFrameSupply;
	protected CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();

	/** Speed along x, in points a second. */
	private float mSpeed;
	private float mRadius;
	private float mTimeInExistence;

	/**
	 * Only stores the collaborators; spawnAt or read must follow before the beam is shown.
	 */
	public Sunray(PastureScene scene, CloudGraphics frameSupply) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		// Runs on removeFromParentAndCleanup(true), which is how update drops a beam that has left
		// the pasture, so the scene's sunray list loses it at the same time.
		mScene.removeSunray(this);
	}

	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPosition);
		setPosition(mScreenPosition.x, mScreenPosition.y);
	}

	@Override
	public int getSaveKey() {
		return 4;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return contentSize();
	}

	public CGGeometry.CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// update is scheduled only once the beam is in a running scene.
		scheduleUpdate();
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		// Fields are read in the order write stores them: x, y, speed, age.
		float x = stream.readFloat();
		float y = stream.readFloat();
		float speed = stream.readFloat();
		// spawnAt resets the age to 0, so the saved age is restored after it. This keeps a
		// reloaded beam from fading in again.
		spawnAt(x, y, speed);
		mTimeInExistence = stream.readFloat();
		// Reading also registers the beam with the scene's sunray list, which spawnAt does not do.
		mScene.addToSunrays(this);
		return true;
	}

	/** Places the ray in the world at depth y and lets it move with the wind. */
	public void spawnAt(float x, float y, float windSpeed) {
		initWithSpriteFrame(mFrameSupply.getSunrayFrame());
		// the beam stands on its ground point
		setAnchorPoint(0.5f, 0f);
		setOpacity(0);
		mWorldPosition.set(x, y);
		mSpeed = windSpeed;
		// Half the frame width serves as the radius of the lit ellipse and as the margin for the
		// off-pasture test.
		mRadius = contentSize().width * 0.5f;
		mTimeInExistence = 0;
		// depth: y 0 gives 1.1, the pasture height 0.85, as for sheep
		setScale(1.1f - 0.25f * y / mScene.getPastureHeight());
		mScene.addChild(this, -Math.round(y));
		forcePositionUpdate();
	}

	@Override
	public void update(float dt) {
		mTimeInExistence += dt;
		// Worked example: half a second in, the opacity is round(150 * 0.25) = 38. From 2 s on it
		// stays at 150.
		setOpacity(Math.round(OPACITY * Math.min(1, mTimeInExistence / FADE_IN_TIME)));

		mWorldPosition.x += mSpeed * dt;
		// The beam goes only once its whole width is past an edge. With radius 40 and pasture
		// width 1000, x must exceed 1040 or drop below -40.
		if (mWorldPosition.x - mRadius > mScene.getPastureWidth() || mWorldPosition.x + mRadius < 0) {
			// off the pasture
			removeFromParentAndCleanup(true);
			// Returning skips the lighting, because the beam is no longer in the scene.
			return;
		}
		forcePositionUpdate();

		ArrayList<ICollisionObject> lit = mScene.collisionCheckerGround.externalCollision(
				mWorldPosition.x, mWorldPosition.y, mRadius, DEPTH_FACTOR, PastureScene.LAYER_SHEEP);
		for (int i = 0, s = lit.size(); i < s; i++) {
			ICollisionObject o = lit.get(i);
			// Sunlight is sent as dir -1, with no rain, zero coverage and no rain direction.
			if (o instanceof Shadow.IShadowRecipient) {
				((Shadow.IShadowRecipient) o).tickShadow(-1, false, 0, 0);
			}
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		// The order here must match read: x, y, speed, age. A change on one side needs the same
		// change on the other.
		stream.writeFloat(mWorldPosition.x);
		stream.writeFloat(mWorldPosition.y);
		stream.writeFloat(mSpeed);
		stream.writeFloat(mTimeInExistence);
	}
}
