package com.hg.cloudsandsheep.objects.sheep;

import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {
	
	//Scene scene in which this sheep is active
	PastureScene mScene;
	
	//Affection state of this sheep
	private int mAffectionState;
	//Map from animation ids to animations
	private SparseArray<SheepGraphics.SheepAnimation> mAnimMap;
	//Which animation is used for being idle by default?
	private SheepGraphics.SheepAnimation mDefaultAnim;
	
	//Game State
	final SheepMind mMind;
	//Which idle animation?
	private int mIdleAnim;
	//Which state?
	int mState; //@see ISheepConstants
	//Time spent in state
	private float mTimeInState;
	//What Direction (right/left)?
	int mDirection;
	
	//Cached position
	private CGGeometry.CGPoint mWorldPosition;
	private float mScreenOffsetY;
	
	//Extra item node attached to the sheep (balloon, broom)
	private CCNode mItemAnimExtra;
	
	boolean mHighlighted;
	
	private int mTouchState;
	private float mCurrentAngle;
	private float mSpeedFallingX, mSpeedFallingY;
	private float mSpeedFactorX, mSpeedFactorY;
	private CGGeometry.CGPoint mTarget;
	private float mBalloonCount;
	private float mTimer;
	private float mBroomMovementTimer;

	//Set when the drench status has changed
	boolean mDrenchUpdate;
	private int mUsedAffectionState;
	
	private void updateStateItems(float deltaTime) {
		ItemSprite cprItem;
		switch(mState) {
		//Slot machine
		case 42:
			AbstractItem item = mMind.mInteractItem.gameItem;
			// If the interact item is not a slot machine, the state is left unchanged.
			if (item instanceof ItemSlotMachine == false)
				break;
			ItemSlotMachine slot = (ItemSlotMachine)item;
			if (slot.isPrizeAvailable()) {
				setState(1);
				slot.handPrizeToSheep(this);
			}
			break;
		case 27:
		case 28:
			// The countdown pauses while the sheep is highlighted.
			if (!mHighlighted) {
				mTimer -= deltaTime;
				if (mTimer <= 0)
					setState(1);
			}
			break;
		//Balloon
		case 29:
			if (mTouchState != 0) {
				//Angle
				updateDrag(deltaTime);
				int rotDir = 1;
				if (mDirection == -1) {
					rotDir = -1;
				}
				// The balloon tilts 1.25 times the body angle, mirrored when the sheep faces left.
				float factor = 1.25f * rotDir;
				mItemAnimExtra.setRotation(mCurrentAngle * factor);
			} else if (mCurrentAngle != 0) {
				mCurrentAngle = 0;
				setRotation(0);
				mItemAnimExtra.setRotation(0);
			}
			//Size
			mBalloonCount = ((ItemBalloon)mItemAnimExtra).getBalloonCount();
			if (mBalloonCount > 0) {
				mTimer += deltaTime;
				//Swap animation if drench status has changed
				if (mDrenchUpdate) {
					boolean isDrenched = isDrenched();
					if (isDrenched) {
						animationStop(91, false);
						animationScheduleSet(92, 30);
						animationDefaultSet(92);
					} else {
						animationStop(92, false);
						animationScheduleSet(91, 30);
						animationDefaultSet(91);
					}
				}
				// The lift target rises 10 per second and is capped at 20 per balloon, e.g. 2
				// balloons after 3 s give min(30, 40) = 30; the offset moves toward it at 10 per
				// second without overshooting.
				float screenOffsetTarget = Math.min(10*mTimer, 20*mBalloonCount);
				if (mScreenOffsetY < screenOffsetTarget) {
					mScreenOffsetY += 10*deltaTime;
					if (mScreenOffsetY > screenOffsetTarget)
						mScreenOffsetY = screenOffsetTarget;
					forcePositionUpdate();
				} else if (mScreenOffsetY > screenOffsetTarget) {
					mScreenOffsetY -= 10*deltaTime;
					if (mScreenOffsetY < screenOffsetTarget)
						mScreenOffsetY = screenOffsetTarget;
					forcePositionUpdate();
				}
			} else {
				// With nothing left to carry, the timer is reset to zero and counts down; after
				// 0.5 s the sheep drops into state 3 if still touched, otherwise state 5.
				if (mTimer > 0)
					mTimer = 0;
				mTimer -= deltaTime;
				if (mTimer < -0.5f)
					if (mTouchState != 0) {
						setState(3);
					} else
						setState(5);
			}
			break;
		//Broom
		case 36:
			if (mTouchState != 0) {
				//Angle
				updateDrag(deltaTime);
			} else if (mCurrentAngle != 0) {
				mCurrentAngle = 0;
				setRotation(mCurrentAngle);
			}
			//Size
			if (((ItemBroom)mItemAnimExtra).hasExistenceLeft()) {
				mTimer += deltaTime;
				float broomMovementX = 0;
				if (mTouchState == 0) {
					mBroomMovementTimer += deltaTime;
					// Climbs at 10 per second up to 75, plus a bob of up to 5 either way.
					float screenOffsetTarget = Math.min(10*mTimer, 75);
					screenOffsetTarget += 5 * (float)Math.sin(mBroomMovementTimer);
					if (mScreenOffsetY < screenOffsetTarget) {
						mScreenOffsetY += 10*deltaTime;
						if (mScreenOffsetY > screenOffsetTarget)
							mScreenOffsetY = screenOffsetTarget;
						forcePositionUpdate();
					} else if (mScreenOffsetY > screenOffsetTarget) {
						mScreenOffsetY -= 10*deltaTime;
						if (mScreenOffsetY < screenOffsetTarget)
							mScreenOffsetY = screenOffsetTarget;
						forcePositionUpdate();
					}
					// The sway follows the cosine of the bob phase; the sheep faces the sway
					// direction, and a zero sway keeps the current facing.
					broomMovementX = 3.5f * (float)Math.cos(mBroomMovementTimer);
					if (broomMovementX < 0) {
						//Turn if necessary
						mDirection = -1;
						forceScaleUpdate();
					} else if (broomMovementX > 0) {
						//Turn if necessary
						mDirection = 1;
						forceScaleUpdate();
					}
				}
				mWorldPosition.set(mWorldPosition.x+broomMovementX, mWorldPosition.y);
				forcePositionUpdate();
			} else {
				if (mTimer > 0)
					mTimer = 0;
				mTimer -= deltaTime;
				if (mTimer < -0.5f)
					if (mTouchState != 0) {
						setState(3);
					} else
						setState(5);
			}
			break;
		//Pool
		case 30:
			mTimer += deltaTime;
			mScreenOffsetY = 4 + 1.5f * (float)Math.sin(mTimer * 2);
			//sheep soaks up water
			mMind.mDrench = 1.0f;
			if (mTimeInState >= 30) {
				CGGeometry.CGPoint worldPos = mWorldPosition;
				startBounce(null, 1,
						(mDirection == 1) ? (worldPos.x + 87.5f) : (worldPos.x - 87.5f),
						worldPos.y,
						0.0f);
				// startBounce may already have left the pool state; the affection bonus is granted
				// only if it did.
				if (mState != 30) {
					changeAffection(5.0f, 7);
				}
			}
			break;
		//Flying towards the target
		case 31:
			mSpeedFallingY -= mScene.getGravity()*0.2f*deltaTime;
			mScreenOffsetY += mSpeedFallingY*deltaTime;
			if (mScreenOffsetY < 0)
				mScreenOffsetY = 0;
			if (mWorldPosition.x < mTarget.x) {
				// Each axis steps toward the target at mSpeedFallingX times its own factor and is
				// clamped so it never passes the target.
				mWorldPosition.x += mSpeedFallingX*deltaTime*mSpeedFactorX;
				if (mWorldPosition.x > mTarget.x)
					mWorldPosition.x = mTarget.x;
			} else if (mWorldPosition.x > mTarget.x) {
				mWorldPosition.x -= mSpeedFallingX*deltaTime*mSpeedFactorX;
				if (mWorldPosition.x < mTarget.x)
					mWorldPosition.x = mTarget.x;
			}
			// The scale is refreshed only when the rounded y changes, not on every sub-pixel step.
			int prevY = Math.round(mWorldPosition.y);
			if (mWorldPosition.y < mTarget.y) {
				mWorldPosition.y += mSpeedFallingX*deltaTime*mSpeedFactorY;
				if (mWorldPosition.y > mTarget.y)
					mWorldPosition.y = mTarget.y;
			} else if (mWorldPosition.y > mTarget.y) {
				mWorldPosition.y -= mSpeedFallingX*deltaTime*mSpeedFactorY;
				if (mWorldPosition.y < mTarget.y)
					mWorldPosition.y = mTarget.y;
			}
			forcePositionUpdate();
			if (Math.round(mWorldPosition.y) != prevY) {
				forceScaleUpdate();
			}
			// In this state mTimer holds the landing height; the flight ends once the sheep is
			// falling and at or below it. A positive height means landing on the interact item,
			// otherwise state 6.
			if (mSpeedFallingY < 0 && mScreenOffsetY <= mTimer) {
				mScreenOffsetY = mTimer;
				mWorldPosition.set(mTarget);
				if (mTimer > 0) {
					cprItem = mMind.mInteractItem;
					if (cprItem.gameItem instanceof ItemPool
							&& !cprItem.isShrinking()) {
						startPool();
					} else if (mMind.mInteractItem.gameItem instanceof ItemTrampoline
							&& startTrampoline(mMind.mInteractItem, 0, -600)) {
						//Trampoline jump started
					} else if (mMind.mInteractItem.gameItem instanceof ItemSled) {
						startSled();
					} else {
						setState(5);
					}
				} else
					setState(6);
			}
			break;
		//Gramophone
		case 32:
			mTimer -= deltaTime;
			if (mTimer <= 0) {
				// Affection is granted every 4 s while listening.
				changeAffection(1.6666666f, 6);
				mTimer = 4;
			}
			//Swap animation if drench status has changed
			if (mDrenchUpdate) {
				if (isDrenched()) {
					if (animationIsRunning(mAnimMap.get(95))) {
						animationStop(95, false);
						animationScheduleSet(96, 30);
					} else {
						animationStop(97, false);
						animationScheduleSet(98, 30);
					}
				} else if (animationIsRunning(mAnimMap.get(96))) {
					animationStop(96, false);
					animationScheduleSet(95, 30);
				} else {
					animationStop(98, false);
					animationScheduleSet(97, 30);
				}
				mDrenchUpdate = false;
			}
			// Listening ends when the energy need drops below -70, after 15 s, or when the
			// gramophone stops.
			if (mMind.mNeedEnergy < -70 || mTimeInState > 15
					|| !((ItemGramophone)mMind.mInteractItem.gameItem).isPlaying()) {
				setState(33);
			}
			break;
		//Trampoline
		case 34:
			if (mSpeedFactorX != 0 || mSpeedFactorY != 0) {
				mWorldPosition.x += mSpeedFallingX*0.1f*mSpeedFactorX*deltaTime;
				mWorldPosition.y += mSpeedFallingX*0.1f*mSpeedFactorY*deltaTime;
			}
			if (mTimeInState < 0.09f) {
				//1st half
				mSpeedFallingY *= 0.9f;
				mScreenOffsetY *= mSpeedFallingY*deltaTime;
				if (mScreenOffsetY < 10)
					mScreenOffsetY = 10;
			} else if (mTimeInState < 0.18f) {
				//2nd half
				mScreenOffsetY = (mTimeInState-0.09f)*10/0.09f+10;
			} else {
				//Finished
				mSpeedFallingY = mTimer;
				//Reset trampoline's scaling
				((ItemTrampoline)mMind.mInteractItem.gameItem).setDepressionDepth(0);
				setState(5);
				changeAffection(0.5f, 10);
				// Leaves before the depression is set below, so the reset to 0 is kept.
				break;
			}
			//Tramp is depressed depending on sheep's height
			((ItemTrampoline)mMind.mInteractItem.gameItem).setDepressionDepth(20-mScreenOffsetY);
			forcePositionUpdate();
			break;
		//Sled takeoff
		case 35:
			// Takeoff lasts 0.2 s; the offset goes from about 6.7 at progress 0 to 40+0.91*13.2 ≈
			// 52 at progress 1.
			float progress = Math.min(1, mTimeInState/0.2f);
			float shifted = progress-0.7f;
			mScreenOffsetY = progress*40+(1-(shifted*shifted))*0.33f*40;
			mWorldPosition.x += (mSpeedFallingX*deltaTime);
			forcePositionUpdate();
			if (mTimeInState >= 0.2f) {
				mSpeedFallingY = 200;
				mScene.challengeController.addSuccess(29);
				setState(5);
			}
			break;
		//After the gramophone
		case 33:
			updateAffections(deltaTime);
			
			// The default set is swapped only when no extra idle animation runs; otherwise
			// mDrenchUpdate stays set until then.
			if (mIdleAnim == 0) {
				if (mDrenchUpdate) {
					//Drench change notification was ignored.
					//Change animation according to drenchedness.
					animationStop(mDefaultAnim, false);
					mUsedAffectionState = mAffectionState;
					mDefaultAnim = getDefaultSetByNeedConditions();
					animationScheduleSet(mDefaultAnim, 30);
					animationDefaultSet(mDefaultAnim);
					mDrenchUpdate = false;
				}
			}
			
			updateIdleAnims(deltaTime);
			updateIdleMovement(deltaTime);
			
			if (mTimeInState >= 5) {
				setState(1);
			}
			break;
		default:
			;
		}
	}
	
	//Jump curve (t^2-6t-3.25)*-10, clamped at ground level
	private void updateSurpriseCakeJump(float deltaTime) {
		// jumpProgress 0 gives 32.5, the peak 122.5 comes at 3, ground is reached at 6.5, and the
		// jump ends after 9 (about 1.17 s).
		float jumpProgress = (mTimeInState/0.13f);
		mScreenOffsetY = Math.max((float)((jumpProgress*jumpProgress)-(6*jumpProgress)-3.25f)*-10, 0);
		
		if (jumpProgress > 9) {
			setState(1);
			return;
		}
		updateShadow();
		forcePositionUpdate();
	}

}
