package com.hg.cloudsandsheep.objects.sheep;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.fx.OverlayFx;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import java.util.HashSet;
import java.util.List;

/**
 * This class represents a single sheep on the game board.
 */
public class Sheep extends CCSprite implements IPastureObject,
		ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient,
		ISoundObject, ISheepConstants, ISheepPermissions {

	// The graphics supply for sheep
	SheepGraphics mAnimationSupply;

	public float[][] mDragLog = new float[5][3];
	private int mDragLogIndex = 0;
	private long mDragLogTime = 0;

	private float[][] mDragMoveBackLog = new float[5][3];
	private int mDragLogMoveIndex = 0;

	// Child sprites
	private CCSprite mTail = null;
	private CCSprite mHead = null;
	private CCSprite mShadow = null;
	private CCSprite mEyes = null;

	private CCSprite mExtra = null, mExtraTail = null;
	private CCNode mItemAnimExtra = null;

	private CCSprite mHeadFx = null;
	private OverlayFx mOverlayFx = null;

	private LabelTTF mNameLabel = null;
	private boolean mNameIsVisible = true;

	private boolean mShockedSoundsOnlyOnRelease = false;

	// Final fields
	private final float POISON_FX_INTERVAL = 0.25f; // default interval for poison fx
	private final float POISON_FX_RANDOM = 0.25f; // randomize interval by this much
	private final float WATERDROP_FX_INTERVAL = 0.25f; // default interval for waterdrop fx
	private final float WATERDROP_FX_RANDOM = 0.25f; // randomize interval by this much
	private final float RAINTIME_MIN = 0.75f; // minimum rain time

	int mType = -1;

	private CGGeometry.CGPoint mTarget = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mScreenPositionBeforeDrag = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mWorldPositionBeforeDrag = new CGGeometry.CGPoint();

	private CGGeometry.CGPoint mCurrentStep = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mPointBuffer = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mScreenDragLag = new CGGeometry.CGPoint();
	private float mScreenDragLagChange = 0.0f;

	private float mCurrentAngle = 0.0f;

	// Scale factor of the sheep
	private float mScaleFactor = 1.1f;

	int mDirection = -1;

	// Current state
	int mState = 0;

	// Currently consumed prop (sprite)
	PropSprite mConsumeObject = null;
	private boolean mIgnoreCollisions = false;
	private boolean mIgnorePositionUpdates = false;

	// Whether the sheep walks while idling
	boolean mIdleWalking = true;

	PastureScene mScene = null;

	private CCSpriteFrame mDefaultFrameBody = null;
	private CCSpriteFrame mDefaultFrameEyes = null;
	private CCSpriteFrame mDefaultFrameTail = null;
	private CCSpriteFrame mDefaultFrameHead = null;
	private CCSpriteFrame mDefaultFrameHeadFx = null;

	private boolean mHasSeparateEyes = false;

	// ***** State variables/helpers

	// Touch state
	private int mTouchState = 0;

	// How long the sheep is in the current state already
	private float mTimeInState = 0.0f;

	// Current size of the sheep, expressed as scale factor relative to normal
	// size
	private float mGrowFactor = 0.66f;

	// How long will the sheep stand still/idle?
	private float mTimeToNextMove = 0.0f;

	// Blinking helper: How long since the last blink?
	private float mTimeSinceLastBlink = 0.0f;

	private float mTimer = 0.0f;

	private float mSpeedFallingX = 0.0f;
	private float mSpeedFallingY = 0.0f;

	private float mSpeedFactorX, mSpeedFactorY;

	// Points where the sheep was tapped, in screen coordinates.
	private float mTappedScreenPosX = 0.0f;
	private float mTappedScreenPosY = 0.0f;

	boolean mHighlighted = false;

	// Haptic loop
	private HapticPlayer mHapticLoop = null;

	// name
	private String mName = "";

	private float mBroomMovementTimer = 0.0f;
	private float mCurrentAccelerationX = 0.0f;

	private int mAffectionState = 0;
	private boolean mAffectionChanged = false;

	private int mLastFlashID = -1;
	private int mLightningCharge = 0;

	private float mAffection = 0.0f;

	private SparseArray<SheepGraphics.SheepAnimation> mAnimMap = new SparseArray<SheepGraphics.SheepAnimation>();
	private int mUsedAffectionState = 0;

	// Tags of the animations currently running
	private HashSet<Integer> mAnimRunningSet = new HashSet<Integer>();

	private CGGeometry.CGPoint mScreenPos = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mTailShotLastDrag = new CGGeometry.CGPoint();

	private float mScreenOffsetY = 0.0f;
	private float mScreenOffsetX = 0.0f;

	/**
	 * A new sheep starts outside any world chunk until its first collision check.
	 */
	CollisionChecker.CollisionInfo mCurrentWorldChunk = CollisionChecker.JUST_SPAWNED;

	// Timers for the poison and waterdrop fx
	private float mTimeToNextPoisonFx = 0.0f;
	private float mTimeToNextWaterdropFx = 0.0f;
	private float mTimeToNextWaterdropHitFx = 0.0f;
	private float mRainTime = 0.0f;
	private float mTimeTapped = 0.0f;
	float mTimeInExistence = 0.0f;
	float mTimeChargeFlashEnd = 0.0f;

	private float mTintFactor = 0.0f;
	private int mCurrentShading = 255;

	private CGGeometry.CGPoint mLastSoundDrag = new CGGeometry.CGPoint();
	private float mRollDistance = 0.0f;

	private SheepGraphics.SheepAnimation mAnimationScheduled = null;

	private boolean mResetEyes = false;
	private boolean mResetFrames = false;

	private float mTimeIdleAnim = -2.0f;
	private int mIdleAnim = 0;

	private SheepWalkPath mPath = null;

	private float mDragX = 0.0f;
	private float mDragY = 0.0f;

	private AbstractAudioPlayer[] mSound = new AbstractAudioPlayer[] { null, null, null };
	/**
	 * One timer per sound slot, so both arrays always have the same length of 3.
	 */
	private float[] mSoundTime = new float[mSound.length];

	private float mTimeWasTapped = 0.0f;

	private ICollisionObject mCollider = null;
	private boolean mPotentialTailShot = false;

	private float mHeightToLift = 0.0f;
	private float mDangleHeight = 0.0f;
	private float mDangleHeightSpeed = 0.0f;

	private CGGeometry.CGPoint mLastDrag = new CGGeometry.CGPoint();
	private float mDragLift = 0.0f;

	private boolean mHadTouchInput = false;

	private boolean mIsSolid = true;

	private float mTimeSinceLastCollision = 0;
	private CGGeometry.CGPoint mCollisionVector = new CGGeometry.CGPoint();
	private int mCollisionCount = 0;

	private boolean mHurtWithLightning = true;
	
	private float mTimeNextSnoreSound = 0.0f;
	
	private int mShadowDepth = 0;

	private boolean mRainedOnThisFrame = false;
	boolean mRainedOn = false;
	
	boolean mInShadow = false;
	boolean mInSunray = false;
	
	boolean mDrenchUpdate = false;
	
	private float mRainCoverage = 0.0f;
	private int mRainDirection = 0;

	private float mMaxDragX = 0.0f;
	private float mMinDragX = 0.0f;

	private int mScheduleCounter = 0;

	private boolean mIsFlying = false;
	private boolean mIsLookingIntoCamera = false;

	/**
	 * Spawns a sheep of the given type, attached to the given graphics supply,
	 * and hooked up to mScene.
	 * @param graphicsSupply
	 * @param itemFrameSupply
	 * @param scene
	 * @param type
	 */
	public Sheep(
			SheepGraphics graphicsSupply,
			ItemGraphics itemFrameSupply,
			PastureScene scene,
			int type) {
		mAnimationSupply = graphicsSupply;
		mScene = scene;

		mMind = new SheepMind(this);
		prepareEmoticonStates();
		mEmoticonHandler = new SheepEmoticonHandler(this);

		mType = type;
		// Every new sheep is counted as indifferent, which matches the starting affection state 0.
		mScene.sheepTracker.addIndifferentSheep();

		mItemFrameSupply = itemFrameSupply;

		mAffectionMemory = new SparseArray<Float>();
		// The name stays hidden until visibility is enabled.
		mNameIsVisible = false;
	}

	/**
	 * Add an effect as overlay sprite which plays until the end of the
	 * animation.
	 * @param animID
	 * 			ID of the animation to use.
	 */
	private void addOverlayFx(int animID) {
		// An infinite duration keeps the overlay until its animation ends.
		addOverlayFx(animID, Float.POSITIVE_INFINITY);
	}

	/**
	 * Sets the default animation with the specified ID.
	 * @param animID
	 * 			the ID of the animation set as default.
	 */
	private void animationDefaultSet(int animID) {
		// SparseArray.get returns null for an ID that fillAnimationMap did not add.
		animationDefaultSet(mAnimMap.get(animID));
	}

	/**
	 * Returns whether a given set of animations would use actions or plain frames.
	 * @param anim
	 * 			the animation to check.
	 * 
	 * @return
	 * 			true if any actions are involved, false if it's plain frame data.
	 */
	private boolean animationHasActions(SheepGraphics.SheepAnimation anim) {
		// Any of the lowest five tag bits marks an action-driven set, so this is the same as (tag
		// & 0x1F) != 0; for example tag 0x11 gives true and tag 0x20 gives false.
		return ((anim.tag & 1) != 0) ||
				((anim.tag & 2) != 0) ||
				((anim.tag & 4) != 0) ||
				((anim.tag & 8) != 0) ||
				((anim.tag & 0x10) != 0);
	}

	/**
	 * Check whether the anim is currently running.
	 * 
	 * @param anim
	 * @return
	 */
	private boolean animationIsRunning(SheepGraphics.SheepAnimation anim) {
		// A set counts as running while an action with its tag is on the body, or while its tag
		// stays in mAnimRunningSet, which only animationStopTag clears.
		return getActionByTag(anim.tag) != null || mAnimRunningSet.contains(anim.tag);
	}
	
	/**
	 * Schedules the animation with the specified ID.
	 * @param animID
	 * @param priority
	 */
	private void animationScheduleSet(int animID, int priority) {
		animationScheduleSet(mAnimMap.get(animID), priority);
	}

	/**
	 * Makes an animation set run.
	 * @param anim
	 * 				the animation set to play.
	 */
	private void animationStart(SheepGraphics.SheepAnimation anim) {

		// Start action only if it's not running yet
		if (animationIsRunning(anim)) {
			// Starting a set that is already running does nothing, so its frames and positions are
			// not reset mid-play.
			return;
		}

		// Should this set of animations be run as actions or just frames?
		if (animationHasActions(anim)) {
			// Only action-driven sets are recorded, so animationStopTag reaches only these.
			mAnimRunningSet.add(anim.tag);
		}

		// for handling frames
		animationStartSprite(this, anim.body, anim.bodyFrame);
		animationStartSprite(mHead, anim.head, anim.headFrame);
		animationStartSprite(mTail, anim.tail, anim.tailFrame);
		animationStartSprite(mEyes, anim.eyes, anim.eyesFrame);
		animationStartSprite(mHeadFx, anim.headFx, anim.headFxFrame);

		// A null position leaves the head or tail where the previous set put it.
		if (anim.headPos != null) {
			setHeadPosition(anim.headPos);
		}
		if (anim.tailPos != null) {
			setTailPosition(anim.tailPos);
		}

		// for handling actions below
		SheepAction sA = new SheepAction();

		sA.setTag(anim.tag);
		// All child sprites must already exist before any set starts; the action drives all five
		// nodes.
		sA.setNodes(this, mTail, mHead, mHeadFx, mEyes);
		sA.setActionLists(anim);

		runAction(sA);

		// The eyes are shown on every start, even without a separate eye sprite; a later eye reset
		// hides them again in that case.
		mEyes.setVisible(true);

		// head fx only when requested
		mHeadFx.setVisible(anim.showHeadFx);

	}
	
	/**
	 * Sets the given frame on the sprite, if there is one.
	 * @param sprite
	 * 			Sprite to animate.
	 * @param seq
	 * 			Action sequence of the sprite.
	 * @param frame
	 * 			The frame to set.
	 */
	private void animationStartSprite(CCSprite sprite, List<CCAction> seq, CCSpriteFrame frame) {
		if (frame != null) {
			sprite.setDisplayFrame(frame);
		}
	}

	/**
	 * Stops the animation set with the specified ID.
	 * @param animID
	 * 				the ID of the animation set to stop.
	 * @param shouldRemoveCompletely
	 */
	private void animationStop(int animID, boolean shouldRemoveCompletely) {
		animationStop(mAnimMap.get(animID), shouldRemoveCompletely);
	}

	/**
	 * Helper which will stop an animation by tag only.
	 * @param tag
	 */
	private void animationStopTag(int tag) {
		// The stop is applied to every node that animationStart handed to the action, since one
		// tag spans all of them.
		if (mAnimRunningSet.contains(tag)) {
			mAnimRunningSet.remove(tag);
			stopMultiActionsByTag(this, tag);
			// other sprites
			stopMultiActionsByTag(mHead, tag);
			stopMultiActionsByTag(mHeadFx, tag);
			stopMultiActionsByTag(mEyes, tag);
			stopMultiActionsByTag(mTail, tag);
		}
	}

	/**
	 * Updates the animation state.
	 * @param deltaTime
	 * 			Time passed since last update.
	 */
	private void animationUpdate(float deltaTime) {

		// Eyes are reset before frames, and both flags are cleared afterwards, so each request is
		// handled once per update.
		if (mResetEyes) {
			// Make the eyes only visible if they have an own sprite
			mEyes.setVisible(mHasSeparateEyes);
			resetEyes();
		}

		if (mResetFrames) {
			resetFrames();
		}

		// Reset those flags
		mResetEyes = false;
		mResetFrames = false;

		// The scheduled set starts after the resets so its frames override the reset defaults in
		// the same update.
		if (mAnimationScheduled != null) {

			// Start the scheduled animation
			animationStart(mAnimationScheduled);
			// Cleared so the scheduled set starts only once.
			mAnimationScheduled = null;
		}
	}

	/**
	 * Initializes all animations.
	 */
	private void animationsInit() {
		mCurrentAnimIdle = null;

		mDefaultAnim = null;

		// The idle and default animations are cleared before the map is refilled.
		mAnimationSupply.fillAnimationMap(mAnimMap, mScene);
	}

	/**
	 * Checks various aspects for whether the label should be shown.
	 */
	private void checkNameVisibility() {
		// The label may not exist yet; without it there is nothing to show or hide.
		if (mNameLabel == null) {
			return;
		}

		// do overall setting check first
		if (mNameIsVisible && checkNameVisibilityForState()) {
			mNameLabel.setVisible(true);
		} else {
			mNameLabel.setVisible(false);
		}
	}
 
	/**
	 * Helper for checking the visibility of the name label according to the current
	 * state of the sheep.
	 * 
	 * @return
	 * 			true if the sheep is in a state where its label should be visible,
	 * 			else false.
	 */
	private boolean checkNameVisibilityForState() {
		// The listed states hide the label; every other state shows it.
		switch (mState) {
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 11:
			case 14:
			case 15:
			case 29:
			case 35:
			case 36:
			case 40:
				return false;
			default:
		}

		// else
		return true;
	}

	/**
	 * Create a child sprite
	 * @param frame
	 * 				the frame to employ as sprite.
	 * @param anchorX
	 * 				X component for the anchor
	 * @param anchorY
	 * 				Y component of the anchor
	 * @return
	 * 			a new CCSprite instance.
	 */
	private CCSprite createChildSprite(CCSpriteFrame frame, float anchorX,
			float anchorY) {
		CCSprite temp;
		temp = CCSprite.spriteWithSpriteFrame(frame);
		temp.setAnchorPoint(anchorX, anchorY);
		temp.setHonorParentTransform(7);
		return temp;
	}
	
	/**
	 * Update position-related visuals.
	 */
	private void doPositionUpdate() {
		// The shadow takes the X offset but a fixed Y of -2.5, ignoring the screen Y offset, so it
		// stays on the ground while the body is lifted.
		mShadow.setPosition(mScreenPos.x + mScreenOffsetX,
				mScreenPos.y + -2.5f);
		// mScreenPos is changed in place by adding the offsets, so it must hold the unshifted
		// screen position on every call, or the offsets pile up.
		mScreenPos.set(
				mScreenPos.x + mScreenOffsetX,
				mScreenPos.y + getScreenOffsetY());
		// The body sits mScaleFactor * 2 below the shifted point; with the default 1.1 that is 2.2
		// lower.
		super.setPosition(mScreenPos.x, mScreenPos.y
				+ mScaleFactor * -2.0f);
	}

	/**
	 * Fades out the overlay fx delivered through mOverlayFx.
	 */
	private void fadeOutOverlayFx() {
		if (mOverlayFx != null) {
			mOverlayFx.fadeOut();
		}
	}

	/**
	 * Returns a pointer to the correct idle animation list.
	 * @return
	 * 			pointer to an array of animation IDs.
	 */
	private int[][] getAffectionList() {

		switch (mUsedAffectionState) {
			case 1:
				if (mScene.flockPermissions
						.getPermissionHappySheep()) {
					// With fewer than 3 happy points between the HUD and the scene, only the gain
					// list is offered; for example 1 + 1 = 2 forces the gain list.
					if (mScene.hud.getHappyPoints()
							+ mScene.getHappyPointCount() < 3) {

						// force gain
						return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HAPPY_ONLY_GAIN;

					} else {
						return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HAPPY_WITH_GAIN;
					}
				} else {
					return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HAPPY;
				}
			case 2:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_ANGRY;
			case 0:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_INDIF;
		}
		// Any affection state other than 0, 1 or 2 gets the empty list.
		return SheepGraphics.IDLE_ANIMATIONS_EMPTY;
	}

	/**
	 * Returns a pointer to an idle animation list depending on the
	 * current condition.
	 * @return
	 * 			pointer to an array of animation IDs.
	 */
	private int[][] getConditionList() {
		int cond = mMind.getCondition();

		switch (cond) {
			case 10:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_POISONED;
			case 13:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_OVERHEATED;
			case 7:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_OVERDRUNK;
			case 12:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_SHIVERING;
			case 9:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HYPERACTIVE;
			case 8:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_TIRED;
			case 3:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_OVERFED;
			case 2:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_HUNGRY;
			case 6:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_THIRSTY;
			case 4:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_APATHY;
			case 5:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_LOVING;
			case 14: {
				// Charged: angry sheep get their own list
				if (mAffectionState == 2) {
					return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_CHARGED_ANGRY;
				} else {
					return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_CHARGED_HAPPY;
				}

			}
			case 15:
				return SheepGraphics.IDLE_ANIMATIONS_POSSIBLE_BEE_STUNG;
			// Conditions without their own list get the empty list.
			default:
				return SheepGraphics.IDLE_ANIMATIONS_EMPTY;
		}
	}

	/**
	 * Helper for getting the current default animation merged by conditions.
	 * 
	 * @return
	 * 			current default merged animation.
	 */
	private SheepGraphics.SheepAnimation getDefaultSetByNeedConditions() {
		// Just set the neutral animation as base first
		mergeAnimationsInit(1);

		// The drenched overlay is appended after the neutral base and before any condition or
		// affection overlay.
		if (isDrenched()) {
			mergeAnimationsAppend(58);
		}

		// Update the condition so that the appearance matches the current
		// condition
		mMind.updateCondition();

		int cond = mMind.getCondition();

		switch (cond) {
			case 10:
				mergeAnimationsAppend(72);
				break;
			case 13:
				mergeAnimationsAppend(80);
				break;
			case 12:
				mergeAnimationsAppend(82);
				break;
			case 2:
				mergeAnimationsAppend(74);
				break;
			case 8:
				mergeAnimationsAppend(49);
				break;
			case 5:
				mergeAnimationsAppend(78);
				break;
			case 6:
				mergeAnimationsAppend(76);
				break;
			case 15:
				mergeAnimationsAppend(115);
				break;
			default:
				// The affection overlay is added only when the condition has no overlay of its
				// own; for example conditions 3, 4, 7, 9 and 14 fall through to it.
				switch (mAffectionState) {
					case 1:
						mergeAnimationsAppend(26);
						break;
					case 2:
						mergeAnimationsAppend(30);
						break;
				}
		}

		// This returns the merged default animation
		return mMergedAnimation;

	}
}
