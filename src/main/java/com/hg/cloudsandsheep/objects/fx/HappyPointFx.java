/*
 * Runs a star as a state machine advanced by update. RISE moves it up and aside for a second, RIPE
 * holds it on the pasture, and FLY eases it across the screen to the HUD counter, where collect
 * credits its value. DISSOLVE drifts and fades the star away, while CLAIMED and NONE leave it
 * still. A star uses world coordinates (ground point plus height, projected by the camera) or
 * screen coordinates only, and startFlight always switches it to screen mode. A spawn method or
 * read must run first, because they load the frames that update cycles.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Happy point star, the game currency. A happy sheep hops and a star rises from it and drifts
 * aside; then it hovers ripe over the pasture for a while, and a bat may carry it off; then it
 * flies up to the HUD's star counter, which it adds its value to. A star that must be tapped to
 * be collected hovers until the player taps it. Stars on the pasture are in the scene's list of
 * happy points and are saved with it.
 * <p>
 * A dissolving star is worth nothing: it flies off in a direction and fades, as the stars of a
 * tapped bat do.
 */
public class HappyPointFx extends CCSprite implements ISoundObject, CCTargetedTouchDelegate {

	/**
	 * STATE_NONE is both the unspawned and the finished state. start turns it into RISE but keeps
	 * any state set earlier, as by createDisolvingStar or read.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_RISE = 1;
	private static final int STATE_RIPE = 2;
	private static final int STATE_FLY = 3;
	private static final int STATE_DISSOLVE = 4;
	private static final int STATE_CLAIMED = 5;

	/** The star's frames, twinkling. */
	private static final int FRAME_SET = 9;
	private static final float FRAME_TIME = 0.12f;

	/** Seconds of rising, and the speeds of it. */
	private static final float RISE_TIME = 1f;
	private static final float RISE_SPEED = 30f;
	private static final float DRIFT_SPEED = 15f;
	/** Seconds the star hovers ripe before it flies to the counter. */
	private static final float RIPE_TIME = 4f;
	/** Seconds of the flight to the counter. */
	private static final float FLY_TIME = 0.75f;
	/** Where the flight ends: the star of the counter, from the HUD's top right corner. */
	private static final float COUNTER_X = -100f;
	private static final float COUNTER_Y = -20f;
	/** Draw order of the flying star: over the pasture, under the HUD. */
	private static final int FLY_Z = 50;

	/** Seconds of dissolving, and the speed of it. */
	private static final float DISSOLVE_TIME = 1f;
	private static final float DISSOLVE_SPEED = 40f;

	private static final int TOUCH_DELEGATE_PRIORITY = -25707;

	protected PastureScene mScene;
	/** Happy points this star is worth. */
	protected int mValue;
	protected CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();
	/** Height above the ground, of a star on the pasture. */
	protected float mHeight;
	/** Whether the star has only a screen position, no place on the pasture. */
	protected boolean mOnScreen;
	/** 1 drifts right, -1 left. */
	protected int mDirection = 1;
	protected boolean mTapToCollect = false;
	/** Scale by depth times the scale the star was spawned with. */
	protected float mScaleFactor = 1;

	private int mState = STATE_NONE;
	private float mTimer;
	/** The dissolving direction, in radians. */
	private float mAngle;
	private CGGeometry.CGPoint mFlyStart = new CGGeometry.CGPoint();

	private CCSpriteFrame[] mFrames;
	private int mFrameIndex = 0;
	private float mFrameTime = 0;

	public HappyPointFx(PastureScene scene, int value) {
		super();
		mScene = scene;
		mValue = value;
	}

	/** A worthless star that flies off in the given direction (radians) and dissolves. */
	public static HappyPointFx createDisolvingStar(PastureScene scene, float angle) {
		// The star is worth 0 and starts in DISSOLVE. start keeps that state because it replaces
		// only STATE_NONE, so this star never rises.
		HappyPointFx star = new HappyPointFx(scene, 0);
		star.mAngle = angle;
		star.mState = STATE_DISSOLVE;
		return star;
	}

	/** Height above the ground. */
	public float getHeight() {
		return mHeight;
	}

	public int getValue() {
		return mValue;
	}

	/** World position; null while the star is on screen only. */
	public CGGeometry.CGPoint getWorldPosition() {
		// mWorldPosition is not updated while the star is in screen mode, so null is returned
		// instead of a stale point.
		return mOnScreen ? null : mWorldPosition;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		// Returns the sprite's own position, which includes the height offset of a pasture star,
		// rather than mScreenPosition.
		return position;
	}

	/** Whether the star can be collected: it hovers over the pasture. */
	public boolean isRipe() {
		return mState == STATE_RIPE;
	}

	/** Lets the star drift the other way. */
	public void reverseDirection() {
		mDirection = -mDirection;
	}

	/** Whether the player must tap the star to collect it. */
	public void setTapToCollect(boolean tapToCollect) {
		mTapToCollect = tapToCollect;
	}

	private void start(float scale, int z) {
		// Frames are fetched at spawn time, so the scene's frame supply must be ready by then.
		mFrames = mScene.getFxFrameSupply().getFx(FRAME_SET);
		initWithSpriteFrame(mFrames[0]);
		// The scale is multiplied, not assigned. Spawned at half the pasture height the depth
		// factor is 0.975, and a spawn scale of 2 makes it 1.95. spawnAtScreen leaves the factor
		// at its current value.
		mScaleFactor *= scale;
		setScale(mScaleFactor);
		if (mState == STATE_NONE) {
			mState = STATE_RISE;
		}
		// The timer restarts for whatever state is in effect, so a restored ripe star waits a full
		// RIPE_TIME again.
		mTimer = 0;
		forcePositionUpdate();
		mScene.addChild(this, z);
	}

	/** Starts the star at a screen position. */
	public void spawnAtScreen(float x, float y, boolean reverseX, boolean tapToCollect, int scale) {
		mOnScreen = true;
		mScreenPosition.set(x, y);
		// reverseX flips the current direction rather than setting it, which is why read, having
		// restored mDirection, passes false.
		if (reverseX) {
			mDirection = -mDirection;
		}
		mTapToCollect = tapToCollect;
		start(scale, FLY_Z);
	}

	/** Starts the star at a world position and height. */
	public void spawnAtWorld(float x, float y, float z, boolean reverseX, boolean tapToCollect, float scale) {
		mOnScreen = false;
		mWorldPosition.set(x, y);
		mHeight = z;
		if (reverseX) {
			mDirection = -mDirection;
		}
		mTapToCollect = tapToCollect;
		// Depth scale: 1.1 at the front edge, 0.85 at the back.
		mScaleFactor = 1.1f - 0.25f * y / mScene.getPastureHeight();
		// One above the depth's draw order, so the star is drawn over a node with z -round(y).
		start(scale, -Math.round(y) + 1);
	}

	/** Someone else (a bat) took the star: it no longer moves, and it is not collected. */
	public void wasClaimed() {
		// Only the state changes. update then returns before moving the star, and the star is
		// neither collected nor removed here.
		mState = STATE_CLAIMED;
	}

	private void forcePositionUpdate() {
		if (mOnScreen) {
			setPosition(mScreenPosition.x, mScreenPosition.y);
		} else {
			mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPosition);
			// The height is scaled by depth, so a star at the back rises fewer screen points for
			// the same height.
			setPosition(mScreenPosition.x, mScreenPosition.y + mHeight * mScaleFactor);
		}
	}

	/** Leaves the pasture for the counter; a star from the pasture solves the happy sheep sign. */
	private void startFlight() {
		// Only a star from the pasture has a world position to place the sign at.
		if (!mOnScreen) {
			mScene.signManager.solveSign(SignManager.SIGN_ID_HAPPY_SHEEP, mWorldPosition.x, mWorldPosition.y, mHeight);
		}
		mState = STATE_FLY;
		mTimer = 0;
		// The flight starts from the sprite's current position, which already includes the
		// projected height, so the star does not jump when it switches to screen mode.
		mFlyStart.set(position);
		mScreenPosition.set(position);
		mOnScreen = true;
		// A pasture star, whose z came from its depth, is moved to FLY_Z for the flight.
		mScene.reorderChild(this, FLY_Z);
	}

	/** The star reaches the counter. */
	private void collect() {
		// Set first, so any later update on this star does nothing.
		mState = STATE_NONE;
		mScene.hud.addHappyPoints(mValue);
		// One success per point: a star worth 3 adds three.
		for (int i = 0; i < mValue; i++) {
			mScene.challengeController.addSuccess(14);
		}
		Sounds.getInstance().playSoundRandom(Sounds.LIST_GAIN_HAPPY_POINTS, false, this, 1.0f, 0f, 87);
		// The star is taken off the scene's list of happy points, then out of the node tree.
		mScene.removeHappyPoint(this);
		removeFromParentAndCleanup(true);
	}

	@Override
	public void update(float dt) {
		// Twinkling runs in every state, CLAIMED included, because it comes before the switch.
		mFrameTime += dt;
		if (mFrameTime >= FRAME_TIME) {
			// Subtracting FRAME_TIME keeps the leftover time, so on average the frames advance
			// every 0.12 s whatever the frame rate.
			mFrameTime -= FRAME_TIME;
			mFrameIndex = (mFrameIndex + 1) % mFrames.length;
			setDisplayFrame(mFrames[mFrameIndex]);
		}
		mTimer += dt;
		switch (mState) {
		case STATE_RISE:
			if (mOnScreen) {
				mScreenPosition.y += RISE_SPEED * dt;
				mScreenPosition.x += mDirection * DRIFT_SPEED * dt;
			} else {
				mHeight += RISE_SPEED * dt;
				mWorldPosition.x += mDirection * DRIFT_SPEED * dt;
			}
			// A screen-only star has no pasture to hover over, so it goes straight to the counter
			// after rising.
			if (mTimer >= RISE_TIME) {
				if (mOnScreen) {
					startFlight();
				} else {
					mState = STATE_RIPE;
					mTimer = 0;
				}
			}
			break;
		case STATE_RIPE:
			// A tap-to-collect star never leaves by time; only ccTouchBegan starts its flight.
			if (mTimer >= RIPE_TIME && !mTapToCollect) {
				startFlight();
			}
			break;
		case STATE_FLY: {
			CCNode hud = mScene.hud.getNode();
			// Worked example: half way through the flight, mTimer 0.375 gives f 0.5, which squares
			// to 0.25, so the star has covered a quarter of the distance.
			float f = Math.min(1f, mTimer / FLY_TIME);
			// slow at the start, fast at the end
			f *= f;
			// The target is read from the HUD node's position every frame, so the star follows the
			// HUD if it moves.
			mScreenPosition.x = mFlyStart.x + (hud.position.x + COUNTER_X - mFlyStart.x) * f;
			mScreenPosition.y = mFlyStart.y + (hud.position.y + COUNTER_Y - mFlyStart.y) * f;
			if (mTimer >= FLY_TIME) {
				collect();
				return;
			}
			break;
		}
		case STATE_DISSOLVE:
			// Worked example: an angle of PI/2 lifts the star by 40 height units a second; an
			// angle of 0 sends it right along the ground.
			mWorldPosition.x += (float) Math.cos(mAngle) * DISSOLVE_SPEED * dt;
			mHeight += (float) Math.sin(mAngle) * DISSOLVE_SPEED * dt;
			if (mTimer >= DISSOLVE_TIME) {
				mState = STATE_NONE;
				removeFromParentAndCleanup(true);
				return;
			}
			// The opacity falls linearly: at 0.25 s it is round(255 * 0.75) = 191.
			setOpacity(Math.round(255 * (1 - mTimer / DISSOLVE_TIME)));
			break;
		default:
			// NONE and CLAIMED return here, before the position update, so the star stays where it
			// is.
			return;
		}
		forcePositionUpdate();
	}

	/** A tap on a ripe star that waits for it collects the star. */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Taps count only for a ripe star that waits for one. Otherwise false leaves the touch to
		// other delegates.
		if (mState == STATE_RIPE && mTapToCollect) {
			// The touch is converted to GL coordinates, then into the sprite's own space. Scale
			// and anchor are thus handled by the conversion, and the hit test is a plain rectangle
			// check against the content size.
			CGGeometry.CGPoint location = convertToNodeSpace(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
			if (0 <= location.x && location.x <= contentSize().width
					&& 0 <= location.y && location.y <= contentSize().height) {
				startFlight();
				// true claims the touch for this delegate.
				return true;
			}
		}
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
		// The delegate is registered without swallowing, so a touch this star claims still reaches
		// the other targeted delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_DELEGATE_PRIORITY, false);
	}

	@Override
	public void onExit() {
		// Removing the delegate on exit keeps the dispatcher from holding a star that has left the
		// scene.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
	}

	/**
	 * Restores a saved star and puts it back where it was: a star of the pasture hovers ripe
	 * there, a star of the screen rises again.
	 */
	public void read(DataInputStream in) throws IOException {
		// Fields are read in the order write stores them.
		mValue = in.readInt();
		boolean onScreen = in.readBoolean();
		float x = in.readFloat();
		float y = in.readFloat();
		float height = in.readFloat();
		mDirection = in.readInt();
		mTapToCollect = in.readBoolean();
		if (onScreen) {
			// A screen star restarts in RISE and then flies to the counter. Its scale is 1,
			// because the spawn scale is not saved.
			spawnAtScreen(x, y, false, mTapToCollect, 1);
		} else {
			// RIPE is set before spawning, so start keeps it and the star hovers instead of rising
			// again.
			mState = STATE_RIPE;
			spawnAtWorld(x, y, height, false, mTapToCollect, 1f);
		}
		setAnchorPoint(0.5f, 0.5f);
		// Reading registers the star with the scene's list; the spawn methods do not.
		mScene.addHappyPoint(this);
	}

	/** Stores the star. */
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(mValue);
		out.writeBoolean(mOnScreen);
		// Only the coordinates of the current mode are stored. The height is written in both
		// modes, but read uses it only for pasture stars.
		out.writeFloat(mOnScreen ? mScreenPosition.x : mWorldPosition.x);
		out.writeFloat(mOnScreen ? mScreenPosition.y : mWorldPosition.y);
		out.writeFloat(mHeight);
		out.writeInt(mDirection);
		out.writeBoolean(mTapToCollect);
	}
}
