package com.hg.cloudsandsheep.objects.sheep;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import java.util.ArrayList;
import java.util.Collection;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
		Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {

	/* how often to check for surrounding sheep when charged */
	private static float TIME_CHARGE_ALARM_INTERVAL = 0.5f;

	private SheepGraphics.SheepAnimation mCurrentAnimIdle;
	private SheepGraphics.SheepAnimation mCurrentEyeAnim;

	private int mDragLogIndex;
	private float[][] mDragMoveBackLog;
	private int mDragLogMoveIndex;

	final SheepMind mMind;

	/* position in the pasture world */
	private CGGeometry.CGPoint mWorldPosition;

	/* screen position before the sheep is getting dragged */
	private CGGeometry.CGPoint mScreenPositionBeforeDrag;

	private CGGeometry.CGPoint mCurrentStep;
	private CGGeometry.CGPoint mPointBuffer;
	/* a lagged position that follows the actual position on screen with physics,
	 * used to calculate the swinging effect that is visible when the user drags a sheep */
	private CGGeometry.CGPoint mScreenDragLag;

	/* speed at which the mScreenDragLag is approaching mScreenPos */
	private float mScreenDragLagChange;

	/* Z-rotation, directly taken as rotation on screen */
	private float mCurrentAngle;

	/* reference to the scene this sheep is added to */
	PastureScene mScene;
	private float mScaleFactor;
	/* integer direction: 1 means right */
	int mDirection;

	int mState;

	/* default eye sprite frame */
	private CCSpriteFrame mDefaultFrameEyes;
	/* default head sprite frame */
	private CCSpriteFrame mDefaultFrameHead;
	/* interaction-state */
	private int mTouchState;
	/* time in the current state */
	private float mTimeInState;
	/* time since this sheep was born */
	float mTimeInExistence;
	/* current scale of the sheep (when growing) */
	private float mGrowFactor;
	/* time until the next blink starts or the current blink ends */
	private float mTimeSinceLastBlink;
	/* timer used by several states */
	private float mTimer;
	/**
	 * horizontal falling speed, also used when bouncing on a trampoline
	 */
	private float mSpeedFallingX;
	/**
	 * vertical falling speed, also used when bouncing on a trampoline
	 */
	private float mSpeedFallingY;
	/**
	 * speed factor on the x axis while bouncing
	 */
	private float mSpeedFactorX;
	/**
	 * speed factor on the y axis while bouncing
	 */
	private float mSpeedFactorY;
	/**
	 * affection toward the player
	 */
	private float mAffection;

	SheepGraphics mAnimationSupply;
	private SparseArray<SheepGraphics.SheepAnimation> mAnimMap;

	/* screen position of the sheep, these coordinates need to match the 2D camera projection */
	private CGGeometry.CGPoint mScreenPos;

	/**
	 * vertical offset on screen above the ground position of the sheep
	 */
	private float mScreenOffsetY;

	/**
	 * horizontal offset on screen caused by the rotation of the sheep
	 */
	private float mScreenOffsetX;
	private float mTimeTapped;

	/**
	 * Compared against mTimeInExistence, so it is on that clock.
	 */
	float mTimeChargeFlashEnd;
	/** if we need to reset the eyes next update */
	private boolean mResetEyes;
	private boolean mHappyPointMaySpawn;
	private float mTimeIdleAnim;
	/** 0=we waited with an idle anim, 1=we triggered an idle anim */
	private int mIdleAnim;
	/* currently scheduled walking path */
	private SheepWalkPath mPath;
	/* when the sheep gets dragged, this is the horizontal distance the finger moved */
	private float mDragX;
	/* when the sheep gets dragged, this is the vertical distance the finger moved */
	private float mDragY;
	/* sound players, indexed by channel */
	private AbstractAudioPlayer mSound[];
	private float mTimeWasTapped;
	private float mHeightToLift;
	/* current dangling height while dragged */
	private float mDangleHeight;
	private float mDangleHeightSpeed;
	private float mDragLift;
	private boolean mHadTouchInput;
	private float mMaxDragX;
	private float mMinDragX;
	private boolean mIsLookingIntoCamera;

	private boolean startTrampoline(ItemSprite tramp, float x, float y) {
		// State 34 is set below; a sheep already bouncing takes no new trampoline.
		if (mState == 34) {
			return false;
		}
		CGGeometry.CGPoint bouncerPos = tramp.getWorldPosition();
		float distX = bouncerPos.x - mWorldPosition.x;
		float distY = bouncerPos.y - mWorldPosition.y;
		// While in state 5, a trampoline more than 20 units ahead in the direction of horizontal
		// travel is ignored.
		if (mState == 5 && ((mSpeedFallingX > 0 && distX > 20) ||
				(mSpeedFallingX < 0 && distX < -20))) {
			return false;
		}

		// only accept a trampoline that is close enough
		if (distX * distX + distY * distY > 1600) {
			return false;
		}
		mTimer = -0.75f * y;
		mScreenOffsetX = 0;
		mSpeedFactorX = 1;
		mSpeedFactorY = 0;

		// Scale is refreshed only when the rounded world y changes, as in updateDrag.
		int lastFrameY = Math.round(mWorldPosition.y);
		mWorldPosition.set(tramp.getWorldPosition());
		// The sheep sits 11 units below the trampoline's world position.
		mWorldPosition.y += -11;
		forcePositionUpdate();
		if (lastFrameY != Math.round(mWorldPosition.y)) {
			forceScaleUpdate();
		}
		mMind.mInteractItem = tramp;
		setState(34);

		// If onBounce accepts the sheep, a horizontal speed below 180 is dropped to 0. Otherwise
		// the speed is raised to at least 180, e.g. 50 becomes 180 and -50 becomes -180. Since
		// signum(0) is 0, a zero speed takes the facing direction.
		if (((ItemTrampoline) tramp.gameItem).onBounce(this)) {
			if (Math.abs(x) < 180) {
				x = 0;
			} else {
				((ItemTrampoline) tramp.gameItem).onBounceOut(this);
			}
		} else {
			if (Math.abs(x) < 180) {
				x = Math.signum(x) * 180;
				if (x == 0) {
					if (mDirection == 1) {
						x = 180;
					} else {
						x = -180;
					}
				}
			}
		}

		mSpeedFallingX = x;
		mSpeedFallingY = y;
		mMind.triggerItem(2, 2, 2);
		return true;
	}

	private void stopMultiActionsByTag(CCSprite node, int tag) {
		// Several actions may share a tag, so stopping repeats until none is left.
		while (node.getActionByTag(tag) != null) {
			node.stopActionByTag(tag);
		}
	}

	private void stopSled() {
		// Ending a sled run bounces the sheep 50 units ahead in its facing direction.
		this.startBounce(null, 1, (mDirection == 1 ? mWorldPosition.x + 50 : mWorldPosition.x - 50), mWorldPosition.y, 0);
	}

	private void stopSnoreSound() {
		stopSound(1);
	}

	private void stopSound(int index) {
		AbstractAudioPlayer sound = mSound[index];
		if (sound != null) {
			// Fades the channel out instead of cutting it; an empty channel is skipped.
			sound.setFade(2);
		}
	}

	private void updateAffections(float dt) {
		// Affection above 9 decays by 5 per second in conditions 1, 2 or 6.
		if (mAffection > 9.0f) {
			if (mMind.mCondition == 1 || mMind.mCondition == 2
					|| mMind.mCondition == 6) {
				changeAffection(-5 * dt, 0);
			}
		}
		updateAffections();
	}

	private void updateChargeFlash(float dt) {
		// The charge ends in a lightning strike once the existence clock passes
		// mTimeChargeFlashEnd.
		if (mTimeInExistence > mTimeChargeFlashEnd) {
			strikeByLightning(mScene.requestNextLightningID(), mScene.getLightningMaxCharge(), 0);
		} else {
			mTimer -= dt;
			if (mTimer < 0) {
				// Nearby sheep are warned every 0.5 s, checking the current ground chunk and one
				// chunk to each side.
				mTimer = TIME_CHARGE_ALARM_INTERVAL;
				// loop through all surrounding sheep and let them react to the charge
				ArrayList<ICollisionObject> checkList = new ArrayList<ICollisionObject>();

				final CollisionChecker collisionChecker = mScene.collisionCheckerGround;
				final float collisionFieldDifference = collisionChecker.getWorldChunkWidth();
				checkList.addAll((Collection) collisionChecker.getChunkFor(mWorldPosition.x - collisionFieldDifference, 0).get(0));
				checkList.addAll((Collection) collisionChecker.getChunkFor(mWorldPosition.x, 0).get(0));
				checkList.addAll((Collection) collisionChecker.getChunkFor(mWorldPosition.x + collisionFieldDifference, 0).get(0));

				for (ICollisionObject collision : checkList) {
					if (collision instanceof Sheep) {
						((Sheep) collision).resolvePanic(this);
					}
				}
			}
		}
	}

	private void updateHappypointGain(float dt) {
		updateIdleAnims(dt);
		// Time is counted in steps of 0.13 s. The hop height -7(x² - 9x + 11.25) is above zero
		// only for x between 1.5 and 7.5 (0.195 s to 0.975 s), peaks at 63 when x = 4.5, and is
		// clamped to 0 outside that range.
		float x = mTimeInState / 0.13f;
		mScreenOffsetY = Math.max(-7 * (x * x - 9 * x + 11.25f), 0);
		if (x > 5 && mHappyPointMaySpawn) {
			float displacement = mDirection == 1 ? 15 : -15;
			mScene.spawnHappyPointOnWorld(mWorldPosition.x + displacement, mWorldPosition.y, mScreenOffsetY);
			mHappyPointMaySpawn = false;
		}
		if (x > 10) {
			setState(1);
		} else {
			updateShadow();
			forcePositionUpdate();
		}
	}

	private void updateHold(float dt) {
		// POSITIVE_INFINITY marks that the held look was already applied. It is applied once,
		// after 0.15 s of holding.
		if (!Float.isInfinite(mTimeWasTapped)) {
			if (mTimeWasTapped > 0.15f) {
				resetContentAnimations();

				SheepGraphics.SheepAnimation anim = getDefaultSetByNeedConditions();

				animationDefaultSet(anim);
				mDefaultFrameEyes = mAnimationSupply.mFrameSupply.getEmptyFrame();
				mDefaultFrameHead = mAnimationSupply.mFrameSupply.getHeadSelected();
				// start animation
				animationScheduleSet(7, 30);

				setEyeVisibility(4);
				mResetEyes = true;
				mTimeWasTapped = Float.POSITIVE_INFINITY;
			} else {
				mTimeWasTapped += dt;
			}
		}
		mTimeTapped += dt;
		// Jumping to 2 makes the shading toggle between 235 and 255 run once, one second into the
		// hold.
		if (mTimeTapped > 1 && mTimeTapped < 2) {
			mTimeTapped = 2;
			int color = this.color().b == 235 ? 255 : 235;
			setShading(color, dt);
		}
	}

	private void updateIdleAnims(float dt) {
		mTimeIdleAnim -= dt;
		if (mTimeIdleAnim <= 0) {
			// The next switch comes in 2 to 5 s. The sheep alternates between waiting and playing
			// an idle animation.
			mTimeIdleAnim = mScene.random.nextFloat() * 3 + 2;
			mIsLookingIntoCamera = false;
			if (mIdleAnim != 0) {
				mIdleAnim = 0;

				if (mCurrentAnimIdle != null) {

					animationStop(mCurrentAnimIdle, true);
					resetContentPositions();
					resetEyes();
					mCurrentAnimIdle = null;
					stopSound(0);
				}
			} else {
				mIdleAnim = 1;
				int[][] affectionList = getAffectionList();
				int[][] conditionList = getConditionList();

				int animId = -1;
				int next = 0;
				switch (mMind.getCondition()) {
				case 2:
				case 5:
				case 6:
				case 8:
				case 10:
				case 12:
				case 13:
					// only animations matching the condition
					int conditionTotalWeight = 0;
					for (int[] element : conditionList) {
						conditionTotalWeight += element[1];
					}
					// nextInt needs a positive bound, so the condition list's weights must sum
					// above 0. With weights {3, 1} and a roll of 3, the first entry leaves 0 and
					// the second leaves -1, so the second is picked.
					int animID = mScene.random.nextInt(conditionTotalWeight);
					for (int[] element : conditionList) {
						animID -= element[1];
						if (animID < 0) {
							animId = element[0];
							break;
						}
					}
					break;
				case 15:
					// No idle animation here; retry in 5 s. mIdleAnim stays 1, so the next round
					// takes the stop branch, which tolerates a null mCurrentAnimIdle.
					mTimeIdleAnim = 5;
					return;
				default:
					int totalWeight = 0;
					for (int[] anim : affectionList) {
						totalWeight += anim[1];
					}
					for (int[] anim : conditionList) {
						totalWeight += anim[1];
					}

					// Affection entries are drawn first over the combined weight, and the
					// condition list is only reached if the roll outlasts them.
					next = mScene.random.nextInt(totalWeight);
					for (int[] idxWeight : affectionList) {
						next -= idxWeight[1];
						if (next < 0) {
							animId = idxWeight[0];
							break;
						}
					}
					// only search the condition list if nothing was picked from the affection list
					if (next >= 0) {
						for (int[] idxWeight : conditionList) {
							next -= idxWeight[1];
							if (next < 0) {
								animId = idxWeight[0];
								break;
							}
						}
					}
					break;
				}

				onIdleAnimationStart(animId);

				int replacedId = replaceAnimationId(animId);

				// The replaced id must be present in mAnimMap, or duration below is read from
				// null.
				mCurrentAnimIdle = mAnimMap.get(replacedId);
				// An infinite duration keeps the random 2 to 5 s timer.
				if (!Float.isInfinite(mCurrentAnimIdle.duration)) {
					mTimeIdleAnim = mCurrentAnimIdle.duration;
				}
				resetEyes();
				animationScheduleSet(mCurrentAnimIdle, 30);
			}
		}
	}

	private void updateFall(float dt) {
		// The fall animation is chosen once per fall: 59 when drenched, else 9.
		if (mCurrentAnimIdle == null) {
			if (isDrenched()) {
				mCurrentAnimIdle = mAnimMap.get(59);
			} else {
				mCurrentAnimIdle = mAnimMap.get(9);
			}
			animationStop(8, true);
			animationStop(62, true);
			animationScheduleSet(mCurrentAnimIdle, 30);
		}
		final float speed = (float) Math.sqrt(mSpeedFallingX * mSpeedFallingX + mSpeedFallingY * mSpeedFallingY);
		float angle = smoothAngle(-(float) Math.toDegrees(Math.asin(mSpeedFallingX / speed)));

		if (angle != mCurrentAngle) {
			// Eases 1% toward the target per update, independent of dt.
			mCurrentAngle = 0.99f * mCurrentAngle + 0.01f * angle;
			setRotation(mCurrentAngle);
			float screenOffsetBefore = mScreenOffsetX;
			// Before the new offsets are applied through doPositionUpdate, the old X offset and
			// the Y offset are taken off mScreenPos.
			mScreenOffsetX = -(float) Math.sin((float) Math.toRadians(mCurrentAngle))
					* (Math.min(getScreenOffsetY(), mHeightToLift + 5) + this.contentSize().width / 2);
			if (screenOffsetBefore != mScreenOffsetX) {
				mScreenPos.x -= screenOffsetBefore;
				mScreenPos.y -= getScreenOffsetY();
				doPositionUpdate();
			}
		}
	}

	private void updateFallingPosition(float dt) {
		mSpeedFallingY -= mScene.getGravity() * dt;

		// slow down the horizontal speed by 40 units per second until it reaches zero
		if (mSpeedFallingX > 0) {
			// E.g. 100 at dt 0.5 becomes 80; the speed never crosses zero.
			mSpeedFallingX -= 40 * dt;
			if (mSpeedFallingX < 0) {
				mSpeedFallingX = 0;
			}
		} else if (mSpeedFallingX < 0) {
			mSpeedFallingX += 40 * dt;
			if (mSpeedFallingX > 0) {
				mSpeedFallingX = 0;
			}
		}
		mWorldPosition.x += mSpeedFallingX * dt;
		mScreenOffsetY += mSpeedFallingY * dt;

		// While rising, the drag swing physics is reused; once falling, the tilt follows the
		// velocity.
		if (mSpeedFallingY > 0) {
			updateDrag(dt);
		} else {
			updateFall(dt);
		}

		// Landing switches to state 6.
		if (getScreenOffsetY() <= 0) {
			mScreenOffsetY = 0;
			setState(6);
		}

		forcePositionUpdate();
		updateShadow();
	}

	private void updateFx(float dt) {
		updatePoisonFx(dt);
		updateWaterdropFx(dt);
		updateOverlayFx();
	}

	private void updateGrowth() {
		// A grow factor of 1 means fully grown. A young sheep in state 1 or 2 older than 15 s
		// moves to state 25.
		if (mGrowFactor == 1) {
			return;
		}

		if (mState == 1 || mState == 2) {
			if (mTimeInExistence > 15) {
				setState(25);
			}
		}
	}

	private void updateCurrentStep() {

		final float xDist = (mPath.mCurrentX - mWorldPosition.x);
		final float yDist = (mPath.mCurrentY - mWorldPosition.y);
		final float distance = (float) Math.sqrt(xDist * xDist + yDist * yDist);
		final float speed = mMind.getSpeedFactor();

		// The step moves 30 units along x and 27 along y per speed unit; e.g. xDist 3, yDist 4,
		// speed 1 gives (18, 21.6). The path point must differ from the position, or the distance
		// is 0.
		mCurrentStep.set(30 * speed * xDist / distance, speed * 27 * yDist / distance);
	}

	private void updateDrag(float dt) {
		boolean screenMove = false;

		final float savedY = mWorldPosition.y;

		// mPointBuffer still holds last frame's drag target here, so these track the fastest
		// horizontal drag speed in each direction. This must run before mPointBuffer is
		// overwritten below.
		mMaxDragX = Math.max((mScreenPositionBeforeDrag.x + mDragX - mPointBuffer.x) / dt, mMaxDragX);
		mMinDragX = Math.min((mScreenPositionBeforeDrag.x + mDragX - mPointBuffer.x) / dt, mMinDragX);

		final float oldX = mScreenPos.x;

		final float oldY = mScreenPos.y;

		if (mTouchState == 1) {
			// Dangle height accelerates at 500 units/s² up to mDragLift, capped at 75 times the
			// scale factor.
			if (mDangleHeight < mDragLift && mDangleHeight < mScaleFactor * 75) {
				mDangleHeightSpeed += 500 * dt;
				mDangleHeight += mDangleHeightSpeed * dt;
				mHadTouchInput = true;
			} else if (mDangleHeight > mDragLift) {
				mDangleHeight = mDragLift;
				mDangleHeightSpeed = 0;
				mHadTouchInput = true;
			} else {
				mDangleHeightSpeed = 0;
			}
		} else {
			mDangleHeightSpeed = 0;
		}

		if (mHadTouchInput && mTouchState == 1) {
			mHadTouchInput = false;
			screenMove = true;
			float extraHeight = Math.max(0, mDragLift - mDangleHeight);

			mPointBuffer.set(mScreenPositionBeforeDrag.x + mDragX, mScreenPositionBeforeDrag.y + (mDragY - extraHeight)
					- mDangleHeight);

			float diff = 0;
			// The target is clamped to 0..pasture screen height. Any overflow is added to
			// extraHeight, and below 0 the diff is negative.
			if (mPointBuffer.y > mScene.getPastureScreenHeight()) {
				diff = mPointBuffer.y - mScene.getPastureScreenHeight();
				extraHeight += diff;
				mPointBuffer.y = mScene.getPastureScreenHeight();
			} else if (mPointBuffer.y < 0) {
				diff = mPointBuffer.y;
				extraHeight += diff;
				mPointBuffer.y = 0;
			}

			// obtain the world coordinate of the selected sheep
			mScene.camera.sceneToWorld(mPointBuffer.x, mPointBuffer.y, mWorldPosition);

			mScreenOffsetY = extraHeight + 5;

			// The resulting offset never drops below 5.
			mScreenOffsetY = Math.max(5, getScreenOffsetY() - 5 - mHeightToLift);

			mScreenPos.set(mPointBuffer);
			updateShadow();
		}

		final float dx = mScreenPos.x - mScreenDragLag.x;

		float changeX = dx;
		if (!screenMove) {
			changeX -= mScreenOffsetX;
		}
		// Damped spring: 85% of the previous lag velocity is kept, plus 15% of the gap scaled by
		// 10 * dt.
		mScreenDragLagChange = (float) (
		// recurring gravitation towards screen pos (like a force in air mechanics)
				0.85f * mScreenDragLagChange + changeX * dt * 10 * 0.15f);

		mScreenDragLag.x += mScreenDragLagChange;

		mScreenDragLag.y = mScreenPos.y;

		// smooth rotation is determined by the acceleration of the dragged creature
		float rotationChange = smoothAngle(changeX * (1 - 10 * dt));

		if (Math.abs(rotationChange) > 1 || Math.abs(mCurrentAngle) > 1) {

			// if the change is too extreme, we use a smoothened change for this rotation, this should make rotation more natural
			if (Math.abs(mCurrentAngle - rotationChange) > 30) {
				mCurrentAngle = 0.95f * mCurrentAngle + 0.05f * rotationChange;
			} else {
				mCurrentAngle = rotationChange;
			}
			setRotation(mCurrentAngle);
			if (!screenMove) {
				mScreenPos.y -= getScreenOffsetY();
				mScreenPos.x -= mScreenOffsetX;
			}
			mScreenOffsetX = -(float) Math.sin((float) Math.toRadians(mCurrentAngle))
					* (Math.min(mScreenOffsetY, mHeightToLift + 5) + this.contentSize().width / 2);

			screenMove = true;
		} else if (mScreenOffsetX != 0) {
			if (!screenMove) {
				mScreenPos.y -= mScreenOffsetY;
				mScreenPos.x -= mScreenOffsetX;
			}
			mScreenOffsetX = 0;
			screenMove = true;
		}

		if (screenMove) {
			doPositionUpdate();
		}

		mDragLogMoveIndex++;
		if (mDragLogMoveIndex > mDragLogIndex) {
			// Ring buffer of per-frame screen dx, dy and dt. The index wraps after mDragLogIndex
			// and is also kept inside the array by the modulo.
			mDragLogMoveIndex = 0;
		}
		mDragMoveBackLog[mDragLogMoveIndex % mDragMoveBackLog.length][0] = mScreenPos.x - oldX;
		mDragMoveBackLog[mDragLogMoveIndex % mDragMoveBackLog.length][1] = mScreenPos.y - oldY;

		mDragMoveBackLog[mDragLogMoveIndex % mDragMoveBackLog.length][2] = dt;

		if (Math.round(savedY) != Math.round(mWorldPosition.y)) {
			// Scale might have changed, therefore do a scale update too.
			forceScaleUpdate();
		}
	}

	private void updateEyeAnimation(float dt, SheepGraphics.SheepAnimation eye) {
		mTimeSinceLastBlink -= dt;

		// Blink alternates: the eye animation runs for its duration, then pauses 1 to 8 s.
		if (mTimeSinceLastBlink <= 0) {
			if (mCurrentEyeAnim == null) {
				animationScheduleSet(eye, 30);
				resetEyes();
				mCurrentEyeAnim = eye;
				mTimeSinceLastBlink = mCurrentEyeAnim.duration;

			} else {

				animationStop(mCurrentEyeAnim, true);
				mCurrentEyeAnim = null;
				mTimeSinceLastBlink = mScene.random.nextFloat() * 7 + 1;
			}
		}
	}

}
