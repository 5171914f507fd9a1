package com.hg.cloudsandsheep.objects.sheep;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.props.CandyProp;
import com.hg.cloudsandsheep.objects.props.EdibleProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ControlSchemeSheep;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
	Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {

	/**
	 * Length of the charge flash, added to mTimeInExistence when entering state 26.
	 */
	private static float TIME_CHARGE_FLASH = 3f;
		
	/**
	 * Scale factor, reset when the sheep grows up.
	 */
	private float mGrowFactor;
	
	/**
	 * Used as a general state timer.
	 */
	private float mTimer;
	
	/**
	 * Used during broom riding.
	 */
	private float mBroomMovementTimer;

	private float mTimeWasTapped;
	
	private CGGeometry.CGPoint mWorldPosition;
	
	/**
	 * Angle around the Z axis.
	 */
	private float mCurrentAngle;
	
	/**
	 * Head sprite. Hidden while rolling.
	 */
	private CCSprite mHead;
	
	/**
	 * Tail sprite. Hidden while rolling.
	 */
	private CCSprite mTail;
	
	/**
	 * Distance covered while rolling.
	 */
	private float mRollDistance;
	
	/**
	 * Indicates if the eye graphics need to be reset.
	 */
	private boolean mResetEyes;
	
	/**
	 * The affection state the current animations were chosen for.
	 */
	private int mUsedAffectionState;
	
	/**
	 * The current acceleration on the x axis.
	 */
	private float mCurrentAccelerationX;
	
	/**
	 * Horizontal speed of the sheep.
	 */
	private float mSpeedFallingX;
	
	/**
	 * The shadow under the sheep.
	 */
	private CCSprite mShadow;
	
	/**
	 * Screen offsets of the sheep.
	 */
	private float mScreenOffsetY;
	private float mScreenOffsetX;
	
	private SparseArray<SheepGraphics.SheepAnimation> mAnimMap;
	private SheepGraphics.SheepAnimation mCurrentEyeAnim;
	
	/**
	 * Holder for the result of mergeAnimationsInit() and mergeAnimationsAppend().
	 */
	private SheepGraphics.SheepAnimation mMergedAnimation;
	
	/**
	 * The current state of the sheep.
	 */
	int mState;
	
	/**
	 * The mind of the sheep.
	 */
	final SheepMind mMind;
	
	/**
	 * The type of this sheep.
	 */
	int mType;
	
	/**
	 * The direction the sheep is facing.
	 */
	int mDirection;
	
	private int mTouchState;
	
	/**
	 * The current affection state.
	 */
	private int mAffectionState;
	
	/**
	 * Timer for idle animations.
	 */
	private float mTimeIdleAnim;
	private int mIdleAnim;
	private SheepGraphics.SheepAnimation mDefaultAnim;
	private SheepGraphics.SheepAnimation mCurrentAnimIdle;
	private CCSpriteFrame mDefaultFrameEyes;
	private CCSpriteFrame mDefaultFrameHead;

	private boolean mIsLookingIntoCamera;
	private boolean mHappyPointMaySpawn;
	
	PastureScene mScene;
	
	/**
	 * The prop the sheep is eating or drinking from.
	 */
	PropSprite mConsumeObject;
	
	// Lifetracking
	float mTimeInExistence;
	float mTimeChargeFlashEnd;

	// -Sprite-----------------------------------
	
	/**
	 * Supplies the animations and frames of the sheep.
	 */
	SheepGraphics mAnimationSupply;
	
	private ControlSchemeSheep mHighlightSource;
	boolean mHighlighted;
	
	/**
	 * While this flag is set, position updates are skipped.
	 */
	private boolean mIgnorePositionUpdates;
	
	/**
	 * The ground collision chunk the sheep is registered in.
	 */
	CollisionChecker.CollisionInfo mCurrentWorldChunk;
	private boolean mIgnoreCollisions;
	
	/**
	 * The number of balloons carrying the sheep.
	 */
	private float mBalloonCount;
	
	/**
	 * Animation ID scheduled when eating starts in state 13. Requires mConsumeObject to be set,
	 * since its prop is read without a null check.
	 */
	private int getFittingEatingAnimation() {
		ProtoProp prop = mConsumeObject.prop;
		if(prop instanceof EdibleProp && !((EdibleProp)prop).usesEatingAnimation()) {
			boolean isCandy = mConsumeObject.prop instanceof CandyProp;
		}
		return 18;
	}
	
	/**
	 * Child types map to adult types: 0→2, 1→3, 4→6, 5→7. Other types keep their type but still
	 * get grow factor 1, a scale update and the bounce.
	 */
	private void growUp() {
		switch (mType) {
		case 0:
			mType = 2;
			break;

		case 1:
			mType = 3;
			break;

		case 4:
			mType = 6;
			break;

		case 5:
			mType = 7;
			break;

		default:
			break;
		}
		// The grow factor must be set before scaleUpdate so the new scale uses 1.
		mGrowFactor = 1f;
		scaleUpdate();
		bounceWhileGrowing();
	}
	
	
	/**
	 * Drops the highlight source once updateHighlight returns false. The state switch still reads
	 * mHighlighted in the same call, so a sheep in state 1 or 2 can still go to 27 then. State 27
	 * is kept, and other states ignore the highlight.
	 */
	private void highlightUpdate(float dt) {
		if(mHighlightSource == null) {
			return;
		} else if(mHighlightSource.updateHighlight(dt, this) == false) {
			mHighlightSource = null;
		}
		
		if(mHighlighted == true) switch(mState) {
		
		case 27:
			break;
		
		case 1:
		case 2:
			setState(27);
			break;
		
		} 
	}
	
	/**
	 * The ID overloads look up mAnimMap and leave the result in mMergedAnimation.
	 */
	private void mergeAnimations(int animAID, int animBID) {
		mergeAnimations(mAnimMap.get(animAID), mAnimMap.get(animBID));
	}
	
	private void mergeAnimationsAppend(int animAppendID) {
		mergeAnimationsAppend(mAnimMap.get(animAppendID));
	}
	
	private void mergeAnimationsInit(int animInitID) {
		mergeAnimationsInit(mAnimMap.get(animInitID));
	}

	/**
	 * Runs the setup for toState. fromState may equal toState, so states 2, 4, 13 and 23 check for
	 * re-entry before restarting sounds or animations.
	 */
	private void onEnterState(final int fromState, final int toState) {
		
		switch (toState) {
			case 1:
				updateAffections();
				if(mTimeIdleAnim < 0.5f) mTimeIdleAnim = 0.5f;
				// Records which affection state these animations fit, so a later affection change
				// can be detected.
				mUsedAffectionState = mAffectionState;
				animationScheduleSet(mDefaultAnim = getDefaultSetByNeedConditions(), 30);
				animationDefaultSet(mDefaultAnim);
				
				mCurrentEyeAnim = null;
				mCurrentAnimIdle = null;
				mIdleAnim = 0;
				break;
			
			case 2:
				updateAffections();
				
				mCurrentEyeAnim = null;
				
				// Restarts the walking animation only when coming from another state.
				reconsiderWalkingAnimation(fromState != 2);
				
				// Walk timer is uniform in [1, 2).
				mTimer = 1 + mScene.random.nextFloat() * 1f;
				break;
				
			case 3:
				mMind.mIsBusy = true;
				fadeOutOverlayFx();
				mIgnoreCollisions = true;
				resetCarriedAnimation();
				setFlying(true);
				break;
			
			case 4:
				mMind.resetGuessUserIntent();
				// Re-entering state 4 only resets the guessed user intent. The camera, eye and
				// head setup below is skipped so it does not restart each time.
				if(fromState == 4) break;
				mIsLookingIntoCamera = true;
				mIgnoreCollisions = true;
				mScreenOffsetX = 0f;
				mCurrentAngle = 0f;
				
				// Full selection setup runs unless the sheep came from state 1, 33, 2 or 19 and
				// was tapped no more than 0.15 earlier. Setting mTimeWasTapped to infinity makes
				// the time check pass on every later entry until the field is assigned again.
				if((fromState != 1 && fromState != 33 && fromState != 2 && fromState != 19) || mTimeWasTapped > 0.15f) {
					resetContentAnimations();
					
					animationDefaultSet(getDefaultSetByNeedConditions());
					mDefaultFrameEyes = mAnimationSupply . mFrameSupply.getEmptyFrame();
					mDefaultFrameHead = mAnimationSupply . mFrameSupply.getHeadSelected();
					animationScheduleSet(7, 30);
					setEyeVisibility(4);
					mResetEyes = true;
					mTimeWasTapped = Float.POSITIVE_INFINITY;
					break;
				}
				// On the short path, content animations are reset only if an eye animation is
				// running.
				if(mCurrentEyeAnim != null) {
					resetContentAnimations();
					mResetEyes = true;
				}
				animationDefaultSet(getDefaultSetByNeedConditions());
				mDefaultFrameEyes = mAnimationSupply . mFrameSupply.getEmptyFrame();
				mDefaultFrameHead = mAnimationSupply . mFrameSupply.getHeadSelected();
				setEyeVisibility(4);
				break;
				
			case 5:
				mMind.mIsBusy = true;
				mCurrentAnimIdle = null;
				fadeOutOverlayFx();
				resetCarriedAnimation();
				setFlying(true);
				break;
				
			case 6:
				mMind.mIsBusy = true;
				mIgnoreCollisions = false;
				animationStop(8, true);
				animationStop(62, true);
				// Collisions were ignored while flying. Turning them back on needs the sheep
				// registered again in its current ground chunk.
				mCurrentWorldChunk = mScene.collisionCheckerGround . positionUpdate(this, mCurrentWorldChunk, 0);
				if (isDrenched() == true) {
					animationScheduleSet(61, 30);
				} else {
					animationScheduleSet(10, 30);
				}
				mCurrentAngle = 0f;
				setRotation(mCurrentAngle);
				
				boolean isFacingRight = mDirection == 1;
				mScene.spawnSimpleFx(mWorldPosition.x, mWorldPosition.y, -5f, isFacingRight, 2, false, 1f);
				mScene.spawnSimpleFx(mWorldPosition.x, mWorldPosition.y, -5f, isFacingRight, 3, true, 1f);
				playSound(Sounds.LIST_TAILSHOT_SHEEP_LAND, 0, 0.5f, 60);
				
				HapticPlayer.createWithEffectId(-1, -1, 16, 3, 0.0f ).play();
				break;
				
			case 7:
			case 8:
			case 9:
				fadeOutOverlayFx();
				onEnterStateTailShot(fromState, toState);
				break;
			
			case 10:
			case 11:
				onEnterStateRoll(fromState, toState);
				break;
				
			case 12:
				fadeOutOverlayFx();
				if(mTouchState != 0) {
					mTouchState = 0;
				}
				mIgnoreCollisions = true;
				mMind.informUserAction();
				animationDefaultSet(getDefaultSetByNeedConditions());
				break;
				
			case 13:
				if (fromState != 13) {
					playSound(Sounds.LIST_EATING, 1, 0.5f, 30);
					animationDefaultSet(getDefaultSetByNeedConditions());
					animationScheduleSet(getFittingEatingAnimation(), 30);
				}
				// Turns the sheep toward the prop. Equal x counts as facing left (-1).
				// forceScaleUpdate applies the mirrored direction.
				int eatingDirection = mConsumeObject . getWorldPosition().x > mWorldPosition.x ? 1 : -1;
				if(eatingDirection != mDirection) {
					mDirection = eatingDirection;
					forceScaleUpdate();
				}
				break;
				
			case 14:
				// The toy link is cleared only if this sheep is its interactor, so another sheep's
				// use of the toy is left alone.
				if(mMind.mToySheep != null) {
					if(mMind.mToySheep . getInteractor() == this) {
						mMind.mToySheep . setInteractor(null);
						mMind.mToySheep = null;
					}
				}
				fadeOutOverlayFx();
				mIgnoreCollisions = true;
				mTouchState = 0;
				if(mCurrentAnimIdle != null) {
					animationStop(mCurrentAnimIdle, true);
					mCurrentAnimIdle = null;
				}
				if(isDrenched() == true) {
					animationScheduleSet(68, 50);
				} else {
					animationScheduleSet(25, 50);
				}
				break;
				
			case 15:
				// Entering state 15 removes the sheep from the scene.
				mScene.removeSheep(this, true);
				break;
			
			case 16:
				mIgnoreCollisions = true;
				
				animationDefaultSet(mAnimMap.get(1));
				mCurrentAnimIdle = null;
				
				Sheep mOther = mMind.mSignificantOther;
				// Only the partner whose other half is not yet kissing plays the sound, so a pair
				// plays it once.
				if(mOther != null && mOther != this && mOther . isKissing() == false) {
					playSound(Sounds.LIST_KISSES, 0, 0.75f, 60);
				}
				break;
				
			case 18:
				animationScheduleSet(21, 30);
				break;
				
			case 19:
				mTimer = 0f;
				break;
				
			case 20:	
				mIgnoreCollisions = true;
				animationDefaultSet(getDefaultSetByNeedConditions());
				if(isDrenched() == true) {
					animationScheduleSet(67, 30);
				} else {
					animationScheduleSet(23, 30);
				}
				break;
				
			case 21:
				// Stops both falling-asleep animations from state 20 before the sleeping animation
				// starts.
				animationStop(23, false);
				animationStop(67, false);
				startSnoreSound();
				addOverlayFx(10);
				animationDefaultSet(getDefaultSetByNeedConditions());
				// The sleeping animation, plus the drenched overlay when wet, is merged into one
				// scheduled animation.
				mergeAnimationsInit(24);
				if(isDrenched() == true) {
					mergeAnimationsAppend(56);
				}
				animationScheduleSet(mMergedAnimation, 30);
				break;
				
			case 22:
				mIgnoreCollisions = true;
				animationStop(8, true);
				animationStop(62, true);
				if(isDrenched() == true) {
					animationScheduleSet(61, 30);
				} else {
					animationScheduleSet(10, 30);
				}
				break;
				
			case 23:
				if (fromState != 23) {
					playSound(Sounds.LIST_DRINKING, 1, 0.5f, 30);
					animationDefaultSet(getDefaultSetByNeedConditions());
					animationScheduleSet(22, 30);
				}
				
				int drinkingDirection = mConsumeObject . getWorldPosition().x > mWorldPosition.x ? 1 : -1;
				if (drinkingDirection != mDirection) {
					mDirection = drinkingDirection;
					forceScaleUpdate();
				}
				break;
				
			case 24:
				mIsLookingIntoCamera = true;
				mHappyPointMaySpawn = true;
				mMind.mIsBusy = true;
				playSound(Sounds.LIST_HAPPY_POINT_JUMP, 1, 0.5f, 60);
				setFlying(true);
				break;
				
			case 25:
				if (fromState == 2) {
					animationStop(3, true);
				}
				playSound(Sounds.LIST_HAPPY_POINT_JUMP, 1, 0.5f, 60);
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
				break;
				
			case 26:
				mMind.mIsBusy = true;
				// The flash ends 3 after entering. For example, entering at time 10 ends the flash
				// at 13.
				mTimeChargeFlashEnd = mTimeInExistence + TIME_CHARGE_FLASH;
				mTimer = 0f;
				playSound(Sounds.LIST_THUNDER, 1, 0.5f, 60);
				
				HapticPlayer.createWithEffectId(-1, -1, 108, 2, 0.0f ).play();
				break;
				
			case 27:
				mTimer = 0.5f;
				mIgnoreCollisions = true;
				animationDefaultSet(getDefaultSetByNeedConditions());
				mDefaultFrameEyes = mAnimationSupply . mFrameSupply.getEmptyFrame();
				mDefaultFrameHead = mAnimationSupply . mFrameSupply.getHeadSelected();
				animationScheduleSet(7, 30);
				mMind.informUserAction();
				break;
				
			case 28:
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
				animationDefaultSet(getDefaultSetByNeedConditions());
				mMind.informUserAction();
				break;
				
			case 29:
				mMind.informUserAction();
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
				// Starts carried by three balloons. The count is a float.
				mBalloonCount = 3.0f;
				int balloonAnimID;
				if(isDrenched()) {
					balloonAnimID = 92;
				} else {
					balloonAnimID = 91;
				}
				animationDefaultSet(mAnimMap.get(balloonAnimID));
				animationScheduleSet(balloonAnimID, 30);
				mTimer = 0f;
				setFlying(true);
				break;
				
			case 30:
				mIgnoreCollisions = true;
				// Position updates and collisions are off and the shadow is hidden. The sheep is
				// drawn 4 higher on screen.
				mIgnorePositionUpdates = true;
				mMind.mIsBusy = true;
				mTimer = 0f;
				mScreenOffsetY = 4.0f;
				mShadow.setVisible(false);
				
				mUsedAffectionState = mAffectionState;
				mergeAnimationsInit(58);
				switch(mAffectionState) {
				case 2:
					mergeAnimationsAppend(30);
					break;
				
				default:
					mergeAnimationsAppend(26);
				}
				animationScheduleSet(mMergedAnimation, 30);
				animationDefaultSet(mMergedAnimation);
				break;
				
			case 31:
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
				animationScheduleSet(isDrenched() ? 94 : 93, 30);
				setFlying(true);
				break;
				
			case 32:
				mIgnoreCollisions = true;
				mTimer = 4f;
				changeAffection(1.6666666f, 6);
				mScene . sheepTracker.addDancingSheep();
				
				boolean isDancingRight = mScene.random.nextBoolean();
				// Facing right uses 95, or 96 when drenched. Left always uses 97.
				int dancingAnimID = isDancingRight ? 95 : 97;
				if(isDrenched() == true) {
					dancingAnimID = isDancingRight ? 96 : 97;
				}
				animationScheduleSet(dancingAnimID, 30);
				break;
			
			// Same setup as state 1.
			case 33:
				updateAffections();
				if(mTimeIdleAnim < 0.5f) mTimeIdleAnim = 0.5f;
				mUsedAffectionState = mAffectionState;
				animationScheduleSet(mDefaultAnim = getDefaultSetByNeedConditions(), 30);
				animationDefaultSet(mDefaultAnim);
				
				mCurrentEyeAnim = null;
				mCurrentAnimIdle = null;
				mIdleAnim = 0;
				break;
				
			case 34:
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
				break;
				
			case 35:
				mMind.mIsBusy = true;
				mIgnoreCollisions = true;
				animationScheduleSet(isDrenched() ? 94 : 93, 30);
				setFlying(true);
				break;
				
			case 36:
				mIsLookingIntoCamera = true;
				mMind . informUserAction();
				mIgnoreCollisions = true;
				mMind . mIsBusy = true;
				animationDefaultSet(mAnimMap.get(101));
				animationScheduleSet(101, 30);
				mTimer = 0f;
				mBroomMovementTimer = 0f;
				setFlying(true);
				break;
			
			case 37:
			case 38:
			case 39:
				onEnterStateSled(fromState, toState);
				break;
				
			case 40:
				mIgnoreCollisions = true;
				mIgnorePositionUpdates = true;
				mMind.mIsBusy = true;
				mTimer = 0f;
				mShadow.setVisible(false);
				break;
				
			case 41:
				mIsLookingIntoCamera = true;
				mHappyPointMaySpawn = false;
				mMind.mIsBusy = true;
				mIgnoreCollisions = true;
				playSound(Sounds.LIST_SURPRISE_CAKE_JUMP, 1, 0.5f, 60);
				setFlying(true);
				animationScheduleSet(118, 30);
				break;
				
			case 42:
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
				mTimer = 0f;
				break;
				
			default:
				break;
		}
		
	}
	
	private void onEnterStateRoll(int fromState, int toState) {

		// Roll distance restarts on entering either roll state.
		mRollDistance = 0f;
		
		switch(toState) {
		default:
			break;
		case 10:
			// Head and tail are hidden while rolling.
			mTail.setVisible(false);
			mHead.setVisible(false);
			animationScheduleSet(11, 30);
			break;
		
		case 11:
			mIgnoreCollisions = true;
			mCurrentAnimIdle = null;
			// The sign is solved only on the transition from 10 to 11, not on re-entry into 11.
			if (fromState == 10) {
				mScene.signManager.solveSign(2, mWorldPosition.x, mWorldPosition.y, 20f);
			}
			
			if(isDrenched() == true) {
				animationScheduleSet(63, 30);
			} else {
				animationScheduleSet(12, 30);
			}
			
			playSound(Sounds.LIST_TAILSHOT_SHEEP_LAND, 0, 0.5f, 60);
			HapticPlayer.createWithEffectId(
   				-1, -1, 16, 3, 0.0f
   			).play();
			boolean flareDirection = mDirection == 1;
			mScene.spawnSimpleFx(mWorldPosition.x, mWorldPosition.y, -5f, flareDirection, 3, false, 1f);
			break;
		}
		
	}
	
	private void onEnterStateSled(int fromState, int toState) {
		switch(toState) {
			case 37:
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
				int sledgeAnimID = 109;
				if(isDrenched()) sledgeAnimID = 110;
				animationDefaultSet(mAnimMap.get(sledgeAnimID));
				animationScheduleSet(sledgeAnimID, 30);
				mCurrentAccelerationX = 100f;

				// Starting speed is ±175 by facing. Any other direction value leaves
				// mSpeedFallingX unchanged.
				if(mDirection == 1) {
					mSpeedFallingX = 175f;
				} else if(mDirection == -1) {
					mSpeedFallingX = -175f;
				}
				
				Sounds.getInstance().playSoundRandom(
						Sounds.LIST_SLEDGE_DRIVE, false, this, 1f, 0f, Sounds.getInstance().calculatePriority(this, 60)
				);
				
				changeAffection(1.6666666f, 11);
				break;
				
			case 38:
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
				sledgeAnimID = 111;
				if(isDrenched() == true) sledgeAnimID = 112;
				animationDefaultSet(mAnimMap.get(sledgeAnimID));
				animationScheduleSet(sledgeAnimID, 30);
				break;
			
			// Unlike 37 and 38, this state leaves collision handling unchanged.
			case 39:
				mMind.mIsBusy = true;
				sledgeAnimID = 113;
				if(isDrenched()) sledgeAnimID = 114;
				animationDefaultSet(mAnimMap.get(sledgeAnimID));
				animationScheduleSet(sledgeAnimID, 30);
				break;
				
			default:
				break;
		}
	}
	
}
