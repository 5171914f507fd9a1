package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;

public class Sheep extends CCSprite implements
IPastureObject,
ICollisionObject,
IInteractiveObject,
Shadow.IShadowRecipient,
ISoundObject,
ISheepConstants,
ISheepPermissions {
	/* private variables */

	private CCSprite mEyes;
	private CCSprite mHead;
	private CCSprite mHeadFx;
	private CCSprite mTail;
	private CCSprite mExtraTail;
	private CCSprite mExtra;
	
	// to be used by special items
	private CCNode mItemAnimExtra;
	private CCSprite mShadow;

	private float mCurrentAngle;
	private float mCurrentAccelerationX;

	private CGGeometry.CGPoint mWorldPosition;
	private CGGeometry.CGPoint mDefaultHeadPos;
	private CGGeometry.CGPoint mDefaultTailPos;

	// frames of default state
	private CCSpriteFrame mDefaultFrameBody;
	private CCSpriteFrame mDefaultFrameHead;
	private CCSpriteFrame mDefaultFrameHeadFx;
	private CCSpriteFrame mDefaultFrameTail;
	private CCSpriteFrame mDefaultFrameEyes;

	private float mTimeInState;
	private float mTimer;

	private SheepGraphics.SheepAnimation mDefaultAnim;

	PastureScene mScene;

	/** Item graphics supply */
	ItemGraphics mItemFrameSupply;
	/** Sheep graphics supply */
	SheepGraphics mAnimationSupply;
	final SheepMind mMind;
	private boolean mIgnoreCollisions;
	private boolean mIgnorePositionUpdates;

	// sheep are shifted on some occasions
	private float mScreenOffsetX;
	private float mScreenOffsetY;
	private float mSpeedFallingX;
	private float mSpeedFallingY;

	// tags of the running content animations
	private HashSet<Integer> mAnimRunningSet;

	float mTimeInExistence;

	// true if the default frames need to be reset
	private boolean mResetFrames;
	// true if the default eye position needs to be reset
	private boolean mResetEyes;
	private float mBalloonCount;

	/** currently playing sounds */
	private AbstractAudioPlayer[] mSound;
	/** start times of currently playing sounds. */
	private float[] mSoundTime;

	private float mTimeWasTapped;

	private static HashSet<Integer> sEmoticonStates = null;

	/** collider this sheep is colliding with */
	private ICollisionObject mCollider;

	/**
	 * interruption mechanisms for the sled states
	 */
	private boolean onLeaveStateSled(int myState, int newState) {
		// Returning false lets the sled ride continue into the next sled state. Collisions are
		// turned back on even in that case.
		switch (myState) {
		case 37: {
			mIgnoreCollisions = false;
			if (newState == 38 || newState == 39) {
				// the sled is kept when switching between the sled states
				return false;
			}
			mCurrentAccelerationX = 0.0f;
			mMind.mIsBusy = false;

			mScreenOffsetY = 0.0f;
			mIgnorePositionUpdates = false;

			AbstractItem object = mMind.mInteractItem.gameItem;
			if (object instanceof ItemSled) {
				ItemSled sled = (ItemSled) object;
				sled.setSheep(null);
				sled.setWorldPosition(mWorldPosition.x, mWorldPosition.y);

				// The sled graphic carried by the sheep goes away together with the sled link.
				mItemAnimExtra.removeFromParentAndCleanup(true);
				mItemAnimExtra = null;
			}
			if (mMind.mInteractItem != null && mMind.mInteractItem.gameItem instanceof ItemSled) {
				mMind.mInteractItem = null;
			}
			mShadow.setVisible(true);
			changeAffection(0.0f, 11);
			mScene.challengeController.addSuccess(75);
			mDefaultAnim = getDefaultSetByNeedConditions();
			// The scheduled set is installed before it becomes the default.
			animationScheduleSet(mDefaultAnim, 30);
			animationDefaultSet(mDefaultAnim);
			break;
		}

		case 38: {
			mIgnoreCollisions = false;
			if (newState == 38 || newState == 39) {
				// the sled is kept when switching between the sled states
				return false;
			}
			mCurrentAccelerationX = 0.0f;
			mMind.mIsBusy = false;

			mScreenOffsetY = 0.0f;
			mIgnorePositionUpdates = false;

			if (mMind.mInteractItem != null && mMind.mInteractItem.gameItem instanceof ItemSled) {
				ItemSled sled = (ItemSled) mMind.mInteractItem.gameItem;
				sled.setSheep(null);
				sled.setWorldPosition(mWorldPosition.x, mWorldPosition.y);

				mItemAnimExtra.removeFromParentAndCleanup(true);
				mItemAnimExtra = null;
			}
			if (mMind.mInteractItem != null && mMind.mInteractItem.gameItem instanceof ItemSled) {
				mMind.mInteractItem = null;
			}
			mShadow.setVisible(true);
			changeAffection(0.0f, 11);
			mScene.challengeController.addSuccess(75);
			mDefaultAnim = getDefaultSetByNeedConditions();
			animationScheduleSet(mDefaultAnim, 30);
			animationDefaultSet(mDefaultAnim);
			break;
		}

		case 39: {
			mIgnoreCollisions = false;
			mMind.mIsBusy = false;
			mCurrentAccelerationX = 0.0f;
			mIgnorePositionUpdates = false;

			AbstractItem object = mMind.mInteractItem.gameItem;
			if (object instanceof ItemSled) {
				ItemSled sled = (ItemSled) object;
				sled.setSheep(null);
				sled.setWorldPosition(mWorldPosition.x, mWorldPosition.y);

				mItemAnimExtra.removeFromParentAndCleanup(true);
				mItemAnimExtra = null;
				mMind.mInteractItem = null;
			}
			mShadow.setVisible(true);
			mScene.challengeController.addSuccess(75);
			changeAffection(0.0f, 11);
			mDefaultAnim = getDefaultSetByNeedConditions();
			animationScheduleSet(mDefaultAnim, 30);
			animationDefaultSet(mDefaultAnim);
			break;
		}
		}
		return true;
	}

	/**
	 * interruption mechanisms for the tail shot states
	 */
	private boolean onLeaveStateTailShot(int myState, int newState) {
		switch (myState) {
		case 7:
			mExtra.setVisible(false);
			mExtraTail.setVisible(false);
			animationDefaultSet(getDefaultSetByNeedConditions());
			// Leaving for 8 or 9 continues the tail shot, so false is returned.
			return newState != 8 && newState != 9;

		case 8:
			mTail.setVisible(true);
			mHead.setVisible(true);
			// back to default look
			setDisplayFrame(mDefaultFrameBody);
			mHead.setDisplayFrame(mDefaultFrameHead);
			mTail.setDisplayFrame(mDefaultFrameTail);
			mResetFrames = true;

			// initialize falling
			if (newState == 11) {
				// Starts the fall with a sideways speed between 10 and 30.
				mSpeedFallingX = mScene.random.nextFloat() * 20.0f + 10.0f;
			}
			return newState != 11;

		case 9:
			mHead.setVisible(true);
			mTail.setVisible(true);
			animationStop(14, true);
			animationStop(65, true);
			return newState != 11;

		case 10:
			mHead.setVisible(true);
			mTail.setVisible(true);
			animationDefaultSet(getDefaultSetByNeedConditions());
			animationStop(11, newState != 11);

			// Sideways speed grows with time spent in the state. For example, 0.8 seconds gives
			// 20.
			mSpeedFallingX = mTimeInState * 25.0f;
			return true;

		case 11:
			animationDefaultSet(getDefaultSetByNeedConditions());
			animationStop(10, false);
			animationStop(61, false);
			animationStop(13, true);
			animationStop(64, true);
			mTail.setDisplayFrame(mAnimationSupply.mFrameSupply.getTailWalking());

			// sounds reset
			stopSound(0);
			stopSound(1);
			stopSound(2);
			return true;
		}
		return true;
	}

	private void playSound(int[] soundIds, int index, float delay, int prio) {
		boolean playSound = false;

		if (isBaby()) {
			// baby sheep use their own voice for emotional sounds
			if ((soundIds == Sounds.LIST_SHEEP_ANGRY)
					|| (soundIds == Sounds.LIST_SHEEP_HAPPY)
					|| (soundIds == Sounds.LIST_SHEEP_SHOCKED)
					|| (soundIds == Sounds.LIST_SHEEP_UNHAPPY)) {
				soundIds = Sounds.LIST_BABY_SHEEP;
				// The baby voice also starts after half the delay.
				delay *= 0.5f;
			}
			else if ((soundIds == Sounds.LIST_SHEEP_FALLING)
					|| (soundIds == Sounds.LIST_SHEEP_FLYING)) {
				// skip
				return;
			}
		}

		AbstractAudioPlayer s = mSound[index];
		// A slot only takes a new sound once it is empty or its sound has ended. Until then, new
		// requests for that slot are dropped.
		playSound = (null == s) || !s.isPlaying();

		if (playSound) {
			mSound[index] = null;
			Sounds sounds = Sounds.getInstance();
			if ((s = sounds.playSoundRandom(soundIds, false, this, delay, 0.0f,
					sounds.calculatePriority(this, prio))) != null) {
				mSound[index] = s;
				// Records when the sound started, measured in the sheep's own time of existence.
				mSoundTime[index] = mTimeInExistence;
			}
		}
	}

	private static void prepareEmoticonStates() {
		// Built once on first use and shared by all sheep.
		if (sEmoticonStates == null) {
			sEmoticonStates = new HashSet<Integer>();
			int[] states = new int[] { 2, 1, 13, 18, 20, 12, 17, 23, 33 };
			for (int state : states) {
				sEmoticonStates.add(state);
			}
		}
	}

	private void readState(DataInputStream stream) throws IOException {
		// Each case must read its floats in the same order and count as they were written. Any
		// other state id reads nothing more.
		switch (stream.readInt()) {
		case 2:
			// Java evaluates arguments from left to right, so x is read before y.
			setTarget(stream.readFloat(), stream.readFloat());
			break;
		case 21:
			// resume sleeping
			setState(21);
			mMind.setPlan(5);
			((PlanFindPlaceToSleep) mMind.mPlan).gotoSleep(stream.readFloat());
			break;
		case 29:
			float tempf = stream.readFloat();
			// A negative timer means there is no balloon ride to resume, so the sheep drops back
			// to state 1.
			if (tempf >= 0.0f) {
				triggerItemBalloons(mItemFrameSupply);
				mTimer = tempf;
				ItemBalloon balloon = ((ItemBalloon) mItemAnimExtra);
				balloon.setTimer(tempf);
				// Height is capped by the number of balloons. With 3 balloons and a timer of 4,
				// the height is min(60, 40) = 40.
				mScreenOffsetY = Math.min(
						20.0f * (mBalloonCount = balloon.getBalloonCount()),
						(mTimer * 10.0f));
				forcePositionUpdate();
			}
			else {
				setState(1);
			}
			break;

		case 36:
			tempf = stream.readFloat();
			if (tempf >= 0.0f) {
				triggerItemBroom(mItemFrameSupply);
				mTimer = tempf;
				((ItemBroom) mItemAnimExtra).setTimer(tempf);
				// Rises 10 per second up to 75 and sways by up to 5. With a timer of 2, the height
				// is 20 + 4.5 = 24.5.
				mScreenOffsetY = (Math.min(75.0f, mTimer * 10.0f) + (5.0f * (float) Math
						.sin(tempf)));
				forcePositionUpdate();
			}
			else {
				setState(1);
			}
			break;

		case 5:
			mSpeedFallingX = stream.readFloat();
			mSpeedFallingY = stream.readFloat();
			mScreenOffsetX = stream.readFloat();
			mScreenOffsetY = stream.readFloat();
			setState(5);
			break;

		case 6:
			mSpeedFallingX = mScene.random.nextFloat() * 0.5f;
			setState(6);
			break;
		}
	}

	private int replaceAnimationId(int id) {
		if (isDrenched()) {
			switch (id) {
			case 54:
				id = 66;
				break;
			case 55:
				id = 60;
				break;
			}
		}
		return id;
	}

	private void resetCarriedAnimation() {
		int animationSet = 8;
		if (isDrenched()) {
			// Drenched sheep use their own carried set.
			animationSet = 62;
		}

		animationScheduleSet(animationSet, 30);
		animationDefaultSet(animationSet);
		// The picked-up head only shows once the tap has lasted longer than 0.25.
		if (mTimeWasTapped > 0.25f) {
			mHead.setDisplayFrame(mAnimationSupply.mFrameSupply.getHeadPickedUp());
		}
	}

	private void resetContentAnimations() {
		// Every running tag is stopped on the body, head, head effect, eyes and tail. The flags
		// make frames and eyes reset afterwards.
		for (int i : mAnimRunningSet) {
			stopMultiActionsByTag(this, i);
			stopMultiActionsByTag(mHead, i);
			stopMultiActionsByTag(mHeadFx, i);
			stopMultiActionsByTag(mEyes, i);
			stopMultiActionsByTag(mTail, i);
		}
		mAnimRunningSet.clear();
		mResetFrames = true;
		mResetEyes = true;
	}

	private void resetContentPositions() {
		
		// Head and tail defaults are created together, so checking the head is enough.
		if (null == mDefaultHeadPos) {
			mDefaultHeadPos = new CGGeometry.CGPoint();
			mDefaultHeadPos.set(SheepGraphics.AFFECTION_BASED_POINT);
			mDefaultTailPos = new CGGeometry.CGPoint();
			mDefaultTailPos.set(SheepGraphics.AFFECTION_BASED_POINT);
		}
		
		setHeadPosition(mDefaultHeadPos);
		mHead.setRotation(0.0f);
		setTailPosition(mDefaultTailPos);
		mTail.setRotation(0.0f);
		mHeadFx.setScale(1.0f);
		setRotation(mCurrentAngle);
	}

	private void resetEyes() {
		mEyes.setPosition(35.0f, 35.0f);
		mEyes.setAnchorPoint(.5f, .5f);
	}

	private void resetFrames() {
		// A missing default frame leaves the current frame on that part.
		if (mDefaultFrameBody != null) {
			setDisplayFrame(mDefaultFrameBody);
		}
		if (mDefaultFrameHead != null) {
			mHead.setDisplayFrame(mDefaultFrameHead);
		}
		if (mDefaultFrameEyes != null) {
			mEyes.setDisplayFrame(mDefaultFrameEyes);
		}
		if (mDefaultFrameTail != null) {
			mTail.setDisplayFrame(mDefaultFrameTail);
		}
		if (mDefaultFrameHeadFx != null) {
			mHeadFx.setDisplayFrame(mDefaultFrameHeadFx);
		}
	}
	
	/**
	 * resolve collision between ItemSprite and Sheep
	 */
	private void resolveCollisionInAir() {

		if (null != mCollider) {
			// A collider only counts while its collision height reaches the sheep's current height
			// above the ground.
			if (mCollider.getCollisionHeight() >= mScreenOffsetY && mCollider instanceof ItemSprite) {
				ItemSprite item = (ItemSprite) mCollider;
				if (item.gameItem instanceof ItemPool) {
					CGGeometry.CGPoint otherPt = item.getWorldPosition();
					float deltaX = otherPt.x - mWorldPosition.x;
					float deltaY = otherPt.y - mWorldPosition.y;
					float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
					float minDistance = item.getRadius();

					// The sheep is pushed out when it lands outside the pool radius, or when
					// another sheep already holds the pool.
					if (distance > minDistance || ((ItemPool) item.gameItem).getSheep() != null) {
						// avoid a division by zero when both positions coincide
						if (deltaY == 0 && deltaX == 0) {
							// Picks a random offset whose size is between 0.5 and 1 and whose sign
							// is random: a draw of 0.7 gives 1.2, which becomes -0.7. The distance
							// is then that size, so the push direction is a unit step along x.
							deltaX = mScene.random.nextFloat() + 0.5f;
							if (deltaX > 1.0f) {
								deltaX = 0.5f - deltaX;
							}
							distance = Math.abs(deltaX);
						}

						// push the sheep out of the pool, clamped to the pasture
						float toX = otherPt.x - (minDistance + 40) * deltaX / distance;
						// The y push is only half as long as the x push. For example, with a pool
						// radius of 60 and the sheep straight above the centre, toX stays at the
						// centre x and toY ends up 50 above the centre.
						float toY = otherPt.y - 0.5f * (minDistance + 40) * deltaY / distance;
						toX = Math.max(0.0f, Math.min(toX, mScene.getPastureWidth()));
						toY = Math.max(0.0f, Math.min(toY, mScene.getPastureHeight()));

						mMind.mInteractItem = null;

						// Bounce only if, on at least one axis, the clamped target is farther from
						// the pool centre than the sheep is now. When the pasture edge pulls the
						// target back inward, the sheep stays put but still drops the pool as its
						// interaction item.
						if (Math.abs(otherPt.x - toX) > Math.abs(deltaX)
								|| Math.abs(otherPt.y - toY) > Math.abs(deltaY)) {
							startBounce(item, 1, toX, toY, 0.0f);
						}
					}
					else {
						// land in the free pool
						startBounce(item, 0, otherPt.x, otherPt.y, 14.0f);
					}
				}
				else if (item.gameItem instanceof ItemTrampoline) {
					// ignore item when rising
					if (mSpeedFallingY < 0.0f) {
						// Takes the faster of the current downward speed and -275. A fall at -100
						// becomes -275; one at -400 stays at -400.
						float speedY = mSpeedFallingY <= -275.0f ? mSpeedFallingY : -275.0f;
						startTrampoline(item, mSpeedFallingX, speedY);
					}
				}
			}
			// The collider is cleared after each check, so one contact is resolved at most once.
			mCollider = null;
		}
	}
	
	
}
