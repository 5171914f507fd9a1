/*
 * Drives a firework rocket through two phases from one per-frame update. spawnAt sets up the
 * sprite, adds it to the scene and to the tracker's rocket list, and schedules updates. update
 * then raises mHeight toward mBurstHeight while sliding world x along the offset, calls explode
 * once the top is reached, and counts mTimer down to retire. Screen placement always goes through
 * forcePositionUpdate, which adds the climbed height to the camera's projection of the fixed
 * ground point. spawnAt must run before any update, because it sets the frame and mBurstHeight.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Firework rocket, launched by the fireworks and by the slot machine's fireworks prize. It climbs
 * from its ground point up to the clouds, drifting sideways by its offset on the way, bursts there
 * in its colour and is retired when the burst has faded. While it flies and bursts it is listed by
 * the GeneralTracker, where the photo analysis finds the bursting ones; every cloud its burst
 * reaches counts for the exploded clouds challenge. Rockets are not kept in the pasture's objects,
 * so they are not saved.
 */
public class Rocket extends CCSprite implements IPastureObject, ISoundObject {

	/** Climbing speed in screen points a second. */
	protected static final float FLIGHT_SPEED = 200;
	/** Seconds the burst shows before the rocket is retired. */
	protected static final float EXPLOSION_DURATION = 1.2f;
	/** Reach of the burst among the clouds, in world units. */
	protected static final float EXPLOSION_RADIUS = 40;

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;
	/** Horizontal offset of the flight path. */
	protected int mOffsetX;
	/** Colour of the explosion. */
	protected int mColorId;
	protected CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();
	protected CGGeometry.CGSize mSizeOnScreen = new CGGeometry.CGSize();

	/** World x of the launch. */
	protected float mStartX;
	/** Screen height above the ground point, and the height of the clouds where it bursts. */
	protected float mHeight;
	protected float mBurstHeight;
	protected boolean mExploding;
	/** Seconds left of the burst. */
	protected float mTimer;

	/**
	 * Only stores the collaborators: the sprite has no frame and is not in the scene until spawnAt
	 * runs.
	 */
	public Rocket(PastureScene scene, ItemGraphics frameSupply, int offsetX, int colorId) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
		mOffsetX = offsetX;
		mColorId = colorId;
	}

	/** The burst: in its colour, growing and fading, and counted for every cloud it reaches. */
	protected void explode() {
		// Setting mExploding switches update to the fading branch from the next frame on, so
		// explode runs once per flight.
		mExploding = true;
		mTimer = EXPLOSION_DURATION;
		// mColorId indexes the explosion frame array directly, so it must lie within that array's
		// bounds.
		setDisplayFrame(mFrameSupply.getRocketExplosions()[mColorId]);
		// The burst is centred on the point where the climbing rocket's base stood, instead of
		// standing on it.
		setAnchorPoint(0.5f, 0.5f);
		float scale = scale();
		// Worked example: a rocket spawned at scale 0.8 bursts at 0.4 and grows to 1.2 over
		// EXPLOSION_DURATION while fading out, in step with mTimer.
		setScale(0.5f * scale);
		runAction(CCActionInterval.CCSpawn.actions(
				CCScaleTo.actionWithDuration(CCScaleTo.class, EXPLOSION_DURATION, 1.5f * scale),
				CCActionInterval.actionWithDuration(CCFadeOut.class, EXPLOSION_DURATION)));
		Sounds sounds = Sounds.getInstance();
		sounds.playSoundRandom(Sounds.LIST_FIREWORKS_EXPLODE, false, this, 1.0f, 0.0f,
				sounds.calculatePriority(this, 60));

		// The sky checker is queried at the ground world position with a depth factor of 1, so the
		// reach has no stretch in depth. Every hit that is a Cloud adds one success, so a burst
		// over three clouds counts three times.
		ArrayList<ICollisionObject> clouds = mScene.collisionCheckerSky.externalCollision(
				mWorldPosition.x, mWorldPosition.y, EXPLOSION_RADIUS, 1.0f, 0);
		for (int i = 0, s = clouds.size(); i < s; i++) {
			if (clouds.get(i) instanceof Cloud) {
				mScene.challengeController.addSuccess(82);
			}
		}
	}

	@Override
	public void forcePositionUpdate() {
		// The camera projects the ground point and the climbed height is then added on screen, so
		// the rocket rises straight up the screen wherever the camera looks.
		mScene.camera.worldToScene(mWorldPosition, mScreenPosition);
		mScreenPosition.y += mHeight;
		setPosition(mScreenPosition.x, mScreenPosition.y);
	}

	/** Rockets are not saved. */
	@Override
	public int getSaveKey() {
		return PastureScene.UNDEFINED;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		CGGeometry.CGSize size = contentSize();
		// The reported size follows the current scale, so it grows along with the burst animation.
		mSizeOnScreen.set(size.width * scale(), size.height * scale());
		return mSizeOnScreen;
	}

	/** Whether the rocket is exploding. */
	public boolean isExploding() {
		return mExploding;
	}

	/** Rockets are not saved, so there is nothing to read. */
	@Override
	public boolean read(DataInputStream stream) throws IOException {
		return false;
	}

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
	}

	/** The rocket leaves the sky and the tracker's list. */
	protected void retire() {
		// The rocket leaves the tracker's list here and nowhere else, so every rocket that bursts
		// is dropped from it once its fade ends.
		mScene.generalTracker.getRocketList().remove(this);
		removeFromParentAndCleanup(true);
	}

	/** Launches the rocket from a world position, at the given scale. */
	public void spawnAt(float x, float y, float scale) {
		// Each launch reinitialises the sprite with the climbing frame, replacing any burst frame.
		initWithSpriteFrame(mFrameSupply.getRocket());
		setAnchorPoint(0.5f, 0.0f);
		setScale(scale);
		mStartX = x;
		mWorldPosition.set(x, y);
		mHeight = 0;
		// The burst height is read once, at launch. A later change of the sky offset does not move
		// the target of a rocket already in flight.
		mBurstHeight = mScene.getSkyScreenOffsetY();
		mExploding = false;
		// The z order is minus the rounded depth, so a rocket launched deeper in the pasture
		// (larger y) is drawn behind nearer ones.
		mScene.addChild(this, -Math.round(y));
		mScene.generalTracker.getRocketList().add(this);
		// Places the sprite at once, so it has a screen position before its first update.
		forcePositionUpdate();
		scheduleUpdate();
		Sounds sounds = Sounds.getInstance();
		sounds.playSoundRandom(Sounds.LIST_FIREWORKS_START, false, this, 1.0f, 0.0f,
				sounds.calculatePriority(this, 60));
	}

	/** Climbs to the clouds and bursts, then lets the burst fade before it is retired. */
	@Override
	public void update(float deltaTime) {
		if (!mExploding) {
			// Worked example: with mBurstHeight 300 and 1/60 s frames, the rocket climbs about
			// 3.33 points a frame and reaches the top after 1.5 s. min clamps the last step so it
			// never overshoots.
			mHeight = Math.min(mBurstHeight, mHeight + FLIGHT_SPEED * deltaTime);
			// The sideways shift grows linearly with progress. With mOffsetX 60, half way up (150
			// of 300) the rocket is 30 units right of mStartX, and it bursts at mStartX + 60.
			mWorldPosition.x = mStartX + mOffsetX * mHeight / mBurstHeight;
			forcePositionUpdate();
			if (mHeight >= mBurstHeight) {
				explode();
			}
		} else {
			// The burst keeps following the camera while it fades, so it stays over its ground
			// point if the view scrolls.
			forcePositionUpdate();
			mTimer -= deltaTime;
			// retire takes the node out of the scene, so nothing more runs for this rocket after
			// this branch.
			if (mTimer <= 0) {
				retire();
			}
		}
	}

	/** Rockets are not saved. */
	@Override
	public void write(DataOutputStream stream) throws IOException {
	}
}
