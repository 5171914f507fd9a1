/*
 * Runs a loop of flights for one sprite. startFlight picks the banner, direction and height;
 * update then moves the plane in world units until it is beyond the far end, hides it and counts a
 * random pause down to the next startFlight. Every move goes through forcePositionUpdate, which
 * maps the world point through the scene camera and adds the sky offset. While a flight is on and
 * the star is still aboard, a tap inside the sprite spawns a happy point and reports challenge 86,
 * but the touch is never claimed. read and write store position, direction, banner and pause in a
 * fixed order.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Biplane flying over the pasture of scenario 15, sometimes pulling a banner. Save key 25.
 * 
 * It crosses the sky from one end of the pasture to the other, in world coordinates of the sky
 * like the clouds, waits out of sight and comes again, each flight at another height, in
 * another direction and with or without the banner. It puts itself into the scene; the scene
 * keeps it in its object list.
 * <p>
 * Each flight it carries a star: a tap on the plane lets the star go to the star counter, and
 * counts for the biplane stars challenge.
 */
public class Plane extends CCSprite implements IPastureObject, CCTargetedTouchDelegate {

	private static final String FRAME_PLANE = "bg9_plane.png";
	private static final String FRAME_PLANE_BANNER = "bg9_plane_banner.png";

	/** Points a second. */
	private static final float SPEED = 60;
	/** Seconds out of sight between two flights, at least and at random more. */
	private static final float PAUSE_MIN = 10;
	/**
	 * The pause lies in [10, 30) seconds; for example, nextFloat 0.5 gives 10 + 10 = 20.
	 */
	private static final float PAUSE_VAR = 20;
	/** Height of a flight, as a share of the sky height, at least and at random more. */
	private static final float HEIGHT_MIN = 0.4f;
	/**
	 * The height lies in [0.4, 0.8) of the sky height; with a sky height of 300 and nextFloat 0.25
	 * that is 300 * 0.5 = 150.
	 */
	private static final float HEIGHT_VAR = 0.4f;

	/** Behind every cloud, whose z is minus its height in the sky. */
	private static final int Z_ORDER_OFFSET = -1;

	/** After the HUD and the shop, which take their taps for themselves. */
	private static final int TOUCH_DELEGATE_PRIORITY = 0;

	private PastureScene mScene;

	/**
	 * Position in sky world units; only forcePositionUpdate turns it into the sprite's screen
	 * position.
	 */
	private CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	/**
	 * Reused as the output of camera.worldToScene, so no point is allocated each frame.
	 */
	private CGGeometry.CGPoint mScreenPos = new CGGeometry.CGPoint();
	/**
	 * Reused by getSizeOnScreen, so callers get the same object on every call.
	 */
	private CGGeometry.CGSize mSizeOnScreen = new CGGeometry.CGSize();
	/** 1 while flying right, -1 while flying left. */
	private int mDirection = 1;
	private boolean mHasBanner;
	/** Seconds until the next flight; 0 while flying. */
	private float mPause = 0;
	/** Whether the plane still carries the star of this flight. */
	private boolean mHasStar;

	public Plane(PastureScene scene) {
		mScene = scene;
		initWithSpriteFrameName(FRAME_PLANE);
		setAnchorPoint(0.5f, 0);
		startFlight();
		// The z is minus the rounded sky height plus the offset; for example, a sky height of
		// 300.4 gives -301.
		mScene.addChild(this, -Math.round(mScene.getSkyHeight()) + Z_ORDER_OFFSET);
		scheduleUpdate();
	}

	/**
	 * A new flight from one end of the pasture, at random height, direction and banner.
	 */
	private void startFlight() {
		mHasBanner = mScene.random.nextBoolean();
		mDirection = mScene.random.nextBoolean() ? 1 : -1;
		mWorldPosition.y = mScene.getSkyHeight() * (HEIGHT_MIN + mScene.random.nextFloat() * HEIGHT_VAR);
		// The frame is set before the start x is chosen, because contentSize must already be the
		// size of this flight's frame.
		initFrame();
		// Starting a full sprite width beyond the near end keeps the plane out of sight at first;
		// for example, with width 80 a left-going flight starts at pasture width + 80.
		mWorldPosition.x = mDirection > 0 ? -contentSize().width : mScene.getPastureWidth() + contentSize().width;
		mHasStar = true;
		setVisible(true);
		forcePositionUpdate();
	}

	/**
	 * The frame, with or without the banner, facing the way of the flight; the frames face right.
	 */
	private void initFrame() {
		setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				mHasBanner ? FRAME_PLANE_BANNER : FRAME_PLANE));
		setFlipX(mDirection < 0);
	}

	public boolean hasBanner() {
		return mHasBanner;
	}

	/** A tap on the flying plane lets its star go, once a flight. */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// A positive pause means the plane is hidden, and a star already taken can't be taken
		// twice in one flight.
		if (mPause > 0 || !mHasStar) {
			return false;
		}
		// The touch goes from view to GL coordinates and then into the sprite's own space, where
		// the frame spans 0..width by 0..height.
		CGGeometry.CGPoint location = convertToNodeSpace(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
		if (0 <= location.x && location.x <= contentSize().width
				&& 0 <= location.y && location.y <= contentSize().height) {
			mHasStar = false;
			// The point rises from the middle of the sprite's height; the last argument passes
			// whether the plane flies left.
			mScene.spawnHappyPointOnScreen(position.x, position.y + 0.5f * contentSize().height, 1, mDirection < 0);
			mScene.challengeController.addSuccess(86);
		}
		// the touch goes on to the pasture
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
		// The plane registers while on stage with swallowing off, so the tap still reaches the
		// delegates after it; onExit removes it so the dispatcher no longer calls a plane that has
		// left the scene.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_DELEGATE_PRIORITY, false);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	@Override
	public void update(float dt) {
		// While paused, the plane only counts down; the frame in which the pause runs out starts
		// the next flight and skips the move.
		if (mPause > 0) {
			mPause -= dt;
			if (mPause <= 0) {
				mPause = 0;
				startFlight();
			}
			return;
		}
		// For example, dt 0.02 moves the plane 1.2 units in the flight's direction.
		mWorldPosition.x += mDirection * SPEED * dt;
		// Once past the far end, it is out of sight until the next flight.
		if (mWorldPosition.x < -contentSize().width || mWorldPosition.x > mScene.getPastureWidth() + contentSize().width) {
			setVisible(false);
			// A positive pause is also what makes ccTouchBegan ignore taps and update skip
			// movement.
			mPause = PAUSE_MIN + mScene.random.nextFloat() * PAUSE_VAR;
		}
		forcePositionUpdate();
	}

	@Override
	public void forcePositionUpdate() {
		// The camera maps the world point into mScreenPos, and the sky offset then shifts it
		// vertically onto the sky.
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPos);
		mScreenPos.y += mScene.getSkyScreenOffsetY();
		setPosition(mScreenPos.x, mScreenPos.y);
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return position;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		// The absolute scale is used, so a flipped or mirrored sprite still reports a positive
		// size.
		mSizeOnScreen.width = contentSize().width * Math.abs(scaleX());
		mSizeOnScreen.height = contentSize().height * Math.abs(scaleY());
		return mSizeOnScreen;
	}

	@Override
	public int getSaveKey() {
		return 25;
	}

	/**
	 * Must read in the same order write() writes: position, direction, banner, pause.
	 */
	@Override
	public boolean read(DataInputStream stream) throws IOException {
		mWorldPosition.x = stream.readFloat();
		mWorldPosition.y = stream.readFloat();
		// The direction was written as one byte, so 1 and -1 read back as they were.
		mDirection = stream.readByte();
		mHasBanner = stream.readBoolean();
		mPause = stream.readFloat();
		initFrame();
		// A plane saved mid-pause comes back hidden; a plane saved during a flight shows at once.
		setVisible(mPause == 0);
		forcePositionUpdate();
		return true;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeFloat(mWorldPosition.x);
		stream.writeFloat(mWorldPosition.y);
		// writeByte keeps the low eight bits of the int, which is enough for 1 and -1.
		stream.writeByte(mDirection);
		stream.writeBoolean(mHasBanner);
		stream.writeFloat(mPause);
	}
}
