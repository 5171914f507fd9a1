/*
 * Runs a tornado as a three-step state machine that step drives. STEP_GROW scales the funnel up.
 * STEP_WHIRL moves it and strikes what lies within STRIKE_RADIUS every STRIKE_INTERVAL.
 * STEP_SHRINK keeps moving it while scaling it down. The position is kept in world units;
 * updatePosition maps it into mPointBuf, which also serves as the sound's screen position. The
 * funnel is added to the scene rather than to the action's target, so stop must run to remove it
 * and the looping sound.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Shop action of the tornado (shop id 42), at a world position of the pasture. The funnel grows
 * there over TIME_GROW, then sweeps over the pasture in a random direction for TIME_WHIRL,
 * bouncing off its borders, and whirls up the sheep, items and props it passes (each takes the
 * strike in its own way); then it shrinks away over TIME_SHRINK and finishes.
 */
public class ActionTornado extends CCAction implements ISoundObject {

	private static final float TIME_GROW = 0.5f;
	private static final float TIME_WHIRL = 4f;
	private static final float TIME_SHRINK = 0.5f;

	/** World units per second. */
	private static final float SPEED = 120f;
	/** Radius around the funnel's foot in which it strikes. */
	private static final float STRIKE_RADIUS = 50f;
	/** Seconds between two strikes on what is below the funnel. */
	private static final float STRIKE_INTERVAL = 0.25f;
	/** The funnel keeps this far from the pasture's borders. */
	private static final float BORDER = 10f;

	private static final int STEP_GROW = 0;
	private static final int STEP_WHIRL = 1;
	private static final int STEP_SHRINK = 2;

	private PastureScene mScene;
	private ItemGraphics mFrameSupply;
	private float mWorldX;
	private float mWorldY;

	/**
	 * Rewritten every frame and returned as is by getScreenPosition, so the sound always reads the
	 * funnel's latest scene position.
	 */
	private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();

	private CCSprite mFunnel;
	private AbstractAudioPlayer mSound;

	private float mSpeedX;
	private float mSpeedY;
	/**
	 * mTime restarts at 0 at each step change; mTimeStrike counts separately toward the next
	 * strike.
	 */
	private float mTime;
	private float mTimeStrike;
	private int mStep;
	private boolean mDone;

	public ActionTornado(PastureScene scene, ItemGraphics frameSupply, float worldX, float worldY) {
		mScene = scene;
		mFrameSupply = frameSupply;
		mWorldX = worldX;
		mWorldY = worldY;
	}

	@Override
	public boolean isDone() {
		return mDone;
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);

		mStep = STEP_GROW;
		mDone = false;
		mTime = 0;
		mTimeStrike = 0;

		// The depth of the pasture is flat, so the funnel goes across it half as fast as along it.
		double angle = mScene.random.nextDouble() * 2 * Math.PI;
		mSpeedX = SPEED * (float) Math.cos(angle);
		// For example, an angle of 90 degrees gives a speed of (0, 60) instead of (0, 120).
		mSpeedY = SPEED * 0.5f * (float) Math.sin(angle);

		mFunnel = CCSprite.spriteWithSpriteFrame(mFrameSupply.getTornado());
		// The foot of the funnel stands on the ground.
		mFunnel.setAnchorPoint(0.5f, 0f);
		// Starts at scale 0 so that nothing shows before the grow step.
		mFunnel.setScale(0f);
		mFunnel.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
						mFrameSupply.getTornadoAnimation(), false)));
		// A larger world y gives a lower z, so a funnel further up the pasture draws behind things
		// lower down; updatePosition keeps this order as it moves.
		mScene.addChild(mFunnel, -Math.round(mWorldY));
		updatePosition();

		// Looping sound, kept so that it can be faded and stopped later; releaseSound clears it
		// when the player gives it up.
		mSound = Sounds.getInstance().playSoundRandom(Sounds.LIST_TORNADO, true, this, 1f, 0f, 90);
	}

	@Override
	public void step(float dt) {
		if (mDone) {
			return;
		}

		mTime += dt;

		switch (mStep) {
		case STEP_GROW:
			// Grows linearly: after 0.25 s the scale is 0.5.
			mFunnel.setScale(Math.min(1f, mTime / TIME_GROW));
			if (mTime >= TIME_GROW) {
				mStep = STEP_WHIRL;
				// Any time past TIME_GROW is dropped, so the whirl starts counting from 0.
				mTime = 0;
			}
			break;

		case STEP_WHIRL:
			move(dt);
			mTimeStrike += dt;
			if (mTimeStrike >= STRIKE_INTERVAL) {
				// Subtracting instead of zeroing keeps the 0.25 s rhythm when frames do not divide
				// it evenly. A single step still strikes at most once.
				mTimeStrike -= STRIKE_INTERVAL;
				strike();
			}
			if (mTime >= TIME_WHIRL) {
				if (mSound != null) {
					// The fade starts as the whirl ends; updateSoundFadeOut below runs every frame
					// after that.
					mSound.setFade(2);
				}
				mStep = STEP_SHRINK;
				mTime = 0;
			}
			break;

		case STEP_SHRINK:
			move(dt);
			// Shrinks linearly: 0.25 s into shrinking, the scale is 0.5.
			mFunnel.setScale(Math.max(0f, 1f - mTime / TIME_SHRINK));
			if (mTime >= TIME_SHRINK) {
				mDone = true;
			}
			break;
		}

		// Runs after every case, so each move shows at once and the z order follows the depth.
		updatePosition();
		if (mSound != null) {
			mSound.updateSoundFadeOut();
			mSound.updateSoundPosition();
		}
	}

	@Override
	public void stop() {
		mDone = true;
		// Nulling the fields makes a second stop leave the funnel and sound alone.
		if (mFunnel != null) {
			mFunnel.removeFromParentAndCleanup(true);
			mFunnel = null;
		}
		if (mSound != null) {
			mSound.stop();
			mSound = null;
		}
		super.stop();
	}

	/**
	 * Moves the funnel on; at a border of the pasture it turns back.
	 */
	private void move(float dt) {
		mWorldX += mSpeedX * dt;
		mWorldY += mSpeedY * dt;
		// Turns back only while heading outward, so a funnel still beyond the border after
		// flipping is not flipped back on the next frame.
		if ((mWorldX < BORDER && mSpeedX < 0) || (mWorldX > mScene.getPastureWidth() - BORDER && mSpeedX > 0)) {
			mSpeedX = -mSpeedX;
		}
		if ((mWorldY < BORDER && mSpeedY < 0) || (mWorldY > mScene.getPastureHeight() - BORDER && mSpeedY > 0)) {
			mSpeedY = -mSpeedY;
		}
	}

	private void updatePosition() {
		mScene.camera.worldToScene(mWorldX, mWorldY, mPointBuf);
		mFunnel.setPosition(mPointBuf.x, mPointBuf.y);
		mScene.reorderChild(mFunnel, -Math.round(mWorldY));
	}

	/**
	 * Whirls up the sheep (layer 0), items and props (layer 1) around the funnel's foot.
	 */
	private void strike() {
		// Layer 0 holds the sheep.
		for (ICollisionObject collision : mScene.collisionCheckerGround.externalCollision(mWorldX, mWorldY, STRIKE_RADIUS, 1f, 0)) {
			if (collision instanceof Sheep) {
				((Sheep) collision).strikeByTornado();
			}
		}
		// Layer 1 holds the items and props, each of which passes the strike on to its game
		// object.
		for (ICollisionObject collision : mScene.collisionCheckerGround.externalCollision(mWorldX, mWorldY, STRIKE_RADIUS, 1f, 1)) {
			if (collision instanceof ItemSprite) {
				((ItemSprite) collision).gameItem.strikeByTornado();
			} else if (collision instanceof PropSprite) {
				((PropSprite) collision).prop.strikeByTornado();
			}
		}
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mPointBuf;
	}

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
		// Forgets the player only if it is the one this tornado started.
		if (mSound == player) {
			mSound = null;
		}
	}
}
