package com.hg.cloudsandsheep.objects.sheep;

import android.util.Log;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.fx.OverlayFx;
import com.hg.cloudsandsheep.objects.fx.SleepFx;
import com.hg.cloudsandsheep.objects.fx.SmokeFx;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ControlSchemeSheep;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject,
        IInteractiveObject, Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {

    private SheepGraphics.SheepAnimation mCurrentAnimIdle;
    private SheepGraphics.SheepAnimation mCurrentEyeAnim;
    private ControlSchemeSheep mHighlightSource;
    private int mLastLightningSource;
    private SheepGraphics.SheepAnimation mMergedAnimation;
    private CCSprite mShadow;
    private CCNode mItemAnimExtra;
    private OverlayFx mOverlayFx;
    private boolean mNameIsVisible;
    private boolean mShockedSoundsOnlyOnRelease;
    int mType;
    private CGGeometry.CGPoint mTarget;
    private CGGeometry.CGPoint mWorldPosition;
    int mDirection;
    int mState;
    PastureScene mScene;
    private int mTouchState;
    private float mTimeInState;
    private float mGrowFactor;
    private float mTimer;
    private float mSpeedFallingX;
    private float mSpeedFallingY;
    private String mName;
    private int mAffectionState;
    private int mLastFlashID;
    private int mLightningCharge;
    private float mAffection;
    private SparseArray<SheepGraphics.SheepAnimation> mAnimMap;
    private CGGeometry.CGPoint mScreenPos;
    private float mScreenOffsetY;
    float mTimeInExistence;
    private SheepGraphics.SheepAnimation mAnimationScheduled;
    private float mTimeIdleAnim;
    private int mIdleAnim;
    private SheepWalkPath mPath;
    private float mDragX;
    private float mDragY;
    private float mTimeWasTapped;
    private boolean mPotentialTailShot;
    private CGGeometry.CGPoint mLastDrag;
    private boolean mHurtWithLightning;
    private int mShadowDepth;
    private boolean mRainedOnThisFrame;
    private float mRainCoverage;
    private int mRainDirection;
    private float mMaxDragX;
    private float mMinDragX;
    private int mScheduleCounter;
    SheepGraphics mAnimationSupply;
    final SheepMind mMind;
    final SheepEmoticonHandler mEmoticonHandler;

    public void setShockedSoundsOnlyOnRelease(boolean bool) {
        this.mShockedSoundsOnlyOnRelease = bool;
    }

    public void setTarget(float x, float y) {
        setTarget(x, y, true);
    }

    boolean setTargetProp(PropSprite prop) {
        CGGeometry.CGPoint objectPosition = prop.getWorldPosition();
        CGGeometry.CGPoint tmpWorldPosition = this.mWorldPosition;
        float f3;
        // The target is on the sheep's side of the prop, (width/2 + 20) * 0.8 from its centre. For
        // example, a width of 100 gives 56.
        if (tmpWorldPosition.x > objectPosition.x) {
            f3 = objectPosition.x + ((prop.contentSize().width / 2.0f) + 20.0f) * 0.8f;
        } else {
            f3 = objectPosition.x - ((prop.contentSize().width / 2.0f) + 20.0f) * 0.8f;
        }
        // keep the target away from the pasture edges
        if (f3 <= 50.0f) {
            f3 = objectPosition.x + ((prop.contentSize().width / 2.0f) + 20.0f) * 0.8f;
        } else if (f3 >= mScene.getPastureWidth() - 50.0f) {
            f3 = objectPosition.x - ((prop.contentSize().width / 2.0f) + 20.0f) * 0.8f;
        }
        setTarget(f3, objectPosition.y, true);
        return true;
    }

    public boolean showsChewingAnimation() {
        boolean isOnMouth;
        // Heads are compared by reference, so entry 21 must exist whenever a merged animation is
        // set.
        SheepGraphics.SheepAnimation chewAnim = mAnimMap.get(21);
        if (mMergedAnimation == null) {
            isOnMouth = false;
        } else if (mMergedAnimation.head == chewAnim.head) {
            isOnMouth = true;
        } else {
            isOnMouth = false;
        }
        if (mState == 13
                || mState == 18
                || isOnMouth) {
            return true;
        }
        return false;
    }

    public void sledEmergencyExit() {
        // Only the sled states 37 to 39 react, and mItemAnimExtra must be non-null in them. The
        // interact item is cleared only if it is a sled.
        switch (mState) {
            case 37:
            case 38:
            case 39:
                mScreenOffsetY = 0.0f;
                mItemAnimExtra.removeFromParentAndCleanup(true);
                mItemAnimExtra = null;
                if (mMind.mInteractItem != null && (mMind.mInteractItem.gameItem instanceof ItemSled)) {
                    this.mMind.mInteractItem = null;
                }
                mShadow.setVisible(true);
                setState(1);
                break;
        }
    }

    public void spawnAsClone(Sheep source, int tailshotScaleDirection, float optionalCSOffsetY) {
        initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
        resetContentPositions();
        mWorldPosition.set(source.mWorldPosition);
        forcePositionUpdate();
        mGrowFactor = 1.0f;
        this.mAffection = source.mAffection;
        // copy the mind of the source sheep by serializing it
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DataOutputStream dOut = new DataOutputStream(bOut);
            source.mMind.storeTo(dOut);
            ByteArrayInputStream bIn = new ByteArrayInputStream(bOut.toByteArray());
            DataInputStream dIn = new DataInputStream(bIn);
            this.mMind.restoreFrom(dIn);
        } catch (IOException e) {
        }
        // Only a positive offset puts the clone into state 5 facing direction 1. Zero or a
        // negative offset leaves the state unchanged.
        if (optionalCSOffsetY > 0.0f) {
            this.mDirection = 1;
            this.mScreenOffsetY = optionalCSOffsetY;
            setState(5);
        }
        Log.d("C&S", "Sheep '" + this.mName + "' spawned as clone!");
        updateShadow();
    }

    public void spawnAt(float targetX, float targetY) {
        initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
        resetContentPositions();
        mGrowFactor = 1.0f;
        mWorldPosition.set(targetX, targetY);
        // Only x is corrected against the boundary. Setting the target to the position means the
        // sheep starts without a walk.
        mWorldPosition.x = mScene.boundaryCorrected(mWorldPosition.x,
                mWorldPosition.y, contentSize().width / 2.0f, contentSize().width / 2.0f);
        mTarget.set(mWorldPosition);
        forcePositionUpdate();
    }

    public void startDischarge() {
        if (!canChargeFlash() || mMind.mNeedCharged <= 0.0f) {
            return;
        }
        setState(26);
        int animIndex;
        if (mIdleAnim != 0) {
            mIdleAnim = 0;
            if (mCurrentAnimIdle != null) {
                animationStop(mCurrentAnimIdle, true);
                resetContentPositions();
                resetEyes();
                mCurrentAnimIdle = null;
                stopSound(0);
            }
        }
        // discharge animation depends on the affection state
        if (mAffectionState == 0) {
            if (mScene.random.nextInt(2) == 0) {
                animIndex = 85;
            } else {
                animIndex = 84;
            }
        } else if (mAffectionState == 1) {
            animIndex = 85;
        } else if (mAffectionState == 2) {
            animIndex = 84;
        } else {
            animIndex = 85;
        }
        mCurrentAnimIdle = mAnimMap.get(animIndex);
        // An infinite duration leaves mTimeIdleAnim at its previous value.
        if (!Float.isInfinite(mCurrentAnimIdle.duration)) {
            mTimeIdleAnim = mCurrentAnimIdle.duration;
        }
        resetEyes();
        animationScheduleSet(mCurrentAnimIdle, 30);
    }

    public void startRingLeap(ItemSprite ringOfFire) {
        if (!(ringOfFire.gameItem instanceof ItemRingOfFire)) {
            return;
        }
        ItemRingOfFire ring = (ItemRingOfFire) ringOfFire.gameItem;
        this.mMind.mInteractItem = ringOfFire;
        mSpeedFallingX = 150.0f;
        // Heat only rises below 50, so it can end up just under 55.
        if (ring.isBurning() && this.mMind.mNeedHeat < 50.0f) {
            this.mMind.mNeedHeat += 5.0f;
        }
        int direction;
        // The sheep faces the ring. When the x positions are equal, it faces -1.
        if (mWorldPosition.x - ringOfFire.getWorldPosition().x < 0.0f) {
            direction = 1;
        } else {
            direction = -1;
        }
        if (mDirection != direction) {
            mDirection = direction;
            forceScaleUpdate();
        }
        if (mDirection == -1) {
            mSpeedFallingX *= -1.0f;
        }
        setState(35);
    }

    public void startSleeping() {
        setState(20);
    }

    public void startSlotMachine(ItemSprite slotItem) {
        if (!(slotItem.gameItem instanceof ItemSlotMachine)) {
            return;
        }
        ItemSlotMachine machine = (ItemSlotMachine) slotItem.gameItem;
        machine.gamble(this);
        this.mMind.mInteractItem = slotItem;
        int direction;
        if (mWorldPosition.x - slotItem.getWorldPosition().x < 0.0f) {
            direction = 1;
        } else {
            direction = -1;
        }
        if (mDirection != direction) {
            mDirection = direction;
            forceScaleUpdate();
        }
        setState(42);
    }

    public void strikeByLightning(int flashID, int strikeAmount, int source) {
        // An airborne sheep is ignored unless it is in state 30.
        if (!canBeFlashed(mType) || (mScreenOffsetY > 0.0f && mState != 30)) {
            return;
        }
        mScene.lightningController.informSheepStrike(flashID);
        switch (source) {
            case 0:
                this.mLastLightningSource = 2;
                break;
            case 2:
                mMind.addPlanIntelligence(9, 0.5f);
                this.mLastLightningSource = 3;
                break;
            default:
                this.mLastLightningSource = source;
                break;
        }
        if (source == 0) {
            this.mHurtWithLightning = false;
        } else {
            this.mHurtWithLightning = true;
        }

        // These checks read the state from before the strike, so they must run before
        // setState(12).
        if (mState == 10 || mState == 8) {
            mScene.challengeController.addSuccess(8);
            mScene.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
        }
        if (isSleeping()) {
            mScene.challengeController.addSuccess(19);
        }
        setState(12);
        // setState may leave the state unchanged, so the strike only takes effect when state 12
        // was actually entered.
        if (mState == 12) {
            this.mLastFlashID = flashID;
            this.mLightningCharge = strikeAmount;
            if (mCurrentEyeAnim != null) {
                animationStop(mCurrentEyeAnim, false);
            }
            if (mCurrentAnimIdle != null) {
                animationStop(mCurrentAnimIdle, false);
            }
            mIdleAnim = 1;
            mCurrentEyeAnim = null;
            if (source == 0 && mAffectionState == 2) {
                mCurrentAnimIdle = mAnimMap.get(86);
            } else if (mScene.random.nextBoolean()) {
                mCurrentAnimIdle = mAnimMap.get(16);
            } else {
                mCurrentAnimIdle = mAnimMap.get(17);
            }

            animationScheduleSet(mCurrentAnimIdle, 30);
            // Stun time is random within 0.3 to 0.6 seconds.
            mTimeIdleAnim = (mScene.random.nextFloat() * 0.3f) + 0.3f;
            playSound(Sounds.LIST_SHEEP_HIT_BY_LIGHTNING, 2, 0.5f, 60);
            HapticPlayer.createWithEffectId(-1, -1, 78, 7,
                    0.0f).play();
            // A sheep that can charge gains 50 charge from source 0. From other sources it loses
            // 10 and 5 affection.
            if (!canChargeFlash(mType)) {
                changeAffection(-5.0f, 1);
            } else if (source == 0) {
                mMind.mNeedCharged -= 50.0f;
            } else {
                mMind.mNeedCharged += 10.0f;
                changeAffection(-5.0f, 1);
            }
        }
    }

    public void strikeByTornado() {
        if (this.mMind.mIsBusy) {
            return;
        }
        setState(5);
        mSpeedFallingY = 1500.0f;
    }

    @Override
    public void tickShadow(int dir, boolean isByRain, float coverage, int rainDirection) {
        // The strongest coverage seen is kept together with its direction.
        if (mRainCoverage < coverage) {
            mRainCoverage = coverage;
            mRainDirection = rainDirection;
        }
        // A depth of -1 is sticky: dir is forced to -1, so the depth is set back to -1 every tick
        // until it is reset elsewhere.
        if (mShadowDepth == -1) {
            dir = -1;
        }
        // Depth and rain are only counted while the sheep is below the sky offset. Rain is OR-ed
        // in, so one rainy source in a frame is enough.
        if (mScreenOffsetY < mScene.getSkyScreenOffsetY()) {
            mShadowDepth += dir;
            mRainedOnThisFrame = isByRain | mRainedOnThisFrame;
        }
        if (dir == -1) {
            mShadowDepth = -1;
        }
    }

    @Override
    public void touchDragBy(float targetX, float targetY) {
        if (mTouchState == 0) {
            return;
        }
        setLastPointerMoves(targetX, targetY);
        mDragX += targetX;
        mDragY += targetY;
        mLastDrag.x += targetX;
        mLastDrag.y += targetY;
        // Dragging against the facing direction by more than 20% of the width is a tail shot. For
        // example, with a width of 100 and facing -1, a drag x above 20 enters state 7.
        if (mState == 4) {
            if (this.mPotentialTailShot) {
                CGGeometry.CGSize csize = contentSize();
                if ((mDirection == -1 && mDragX > csize.width * 0.2f) || (mDirection == 1 && mDragX < (-csize.width) * 0.2f)) {
                    setState(7);
                    return;
                }
                // still within the tail shot zone: wait for more movement
                if (Math.abs(mDragY) < csize.height * 0.2f
                        && ((mDirection == -1 && mDragX > (-csize.width) * 0.1f)
                        || (mDirection == 1 && mDragX < csize.width * 0.1f))) {
                    return;
                }
                mPotentialTailShot = false;
            }
            // 81 is 9 squared, so the drag must cover 9 units. For example, (6, 7) gives 85 and
            // starts state 3.
            if ((mDragX * mDragX) + (mDragY * mDragY) >= 81.0f) {
                mTimeWasTapped = mTimeInState;
                this.mMind.setGuessUserIntent();
                setState(3);
            }
        }
    }

    @Override
    public int touchScrollAllowance() {
        // Scrolling is allowed once the sheep has been dragged more than 25 units toward the
        // nearer screen edge, except during a tail shot.
        if (((mScreenPos.x < mScene.getViewPortSize().width / 2.0f && mMinDragX < -25.0f)
                || (mScreenPos.x > mScene.getViewPortSize().width / 2.0f && mMaxDragX > 25.0f))
                && !isTailshot()) {
            return 1;
        }
        return 0;
    }

    public void triggerItem(int index, int x, int y) {
        switch (index) {
            case 0:
                // For index 0, x = 1 raises affection and x = 2 lowers it. Any other x does
                // nothing, and y is unused.
                if (x == 1) {
                    changeAffection(5.0f, 0);
                    return;
                } else if (x == 2) {
                    changeAffection(-5.0f, 0);
                    return;
                } else {
                    return;
                }
            default:
                this.mMind.triggerItem(index, x, y);
                return;
        }
    }

    public void triggerItemAnimation(int animationID, CCNode effect) {
        triggerItemAnimation(animationID, effect, 0.0f);
    }

    public boolean triggerItemBalloons(ItemGraphics gfx) {
        setState(29);
        CCNode balloon = ItemBalloon.initWithSheep(this, gfx);
        // Z order -5 draws the item behind the sheep.
        addChild(balloon, -5);
        balloon.setPosition(52.0f, 65.0f);
        mItemAnimExtra = balloon;
        return true;
    }

    public boolean triggerItemBroom(ItemGraphics gfx) {
        setState(36);
        ItemBroom broom = ItemBroom.initWithSheep(this, gfx);
        addChild(broom, -5);
        mItemAnimExtra = broom;
        return true;
    }

    public void triggerItemSurpriseCake() {
        setState(40);
        // The highlight is cancelled before onRelease runs.
        if (this.mHighlightSource != null) {
            this.mHighlightSource.cancelHighlight(this);
            this.mHighlightSource = null;
            highlightStop();
        }
        onRelease();
    }

    public void triggerItemSurpriseCakeEnd() {
        setState(41);
    }

    @Override
    public void unscheduleUpdate() {
        // Each call undoes one scheduling. The base unschedule runs only when the counter reaches
        // zero or below, and the counter is clamped to zero.
        this.mScheduleCounter--;
        if (this.mScheduleCounter <= 0) {
            super.unscheduleUpdate();
            this.mScheduleCounter = 0;
        }
    }

    @Override
    public void update(float delta) {
        mTimeInExistence += delta;
        updateGrowth();
        mTimeInState += delta;

        mEmoticonHandler.update(delta);

        // Bees decay by 0.2 per second and may end slightly below zero. After that the decay
        // stops.
        if (mMind.mBeeAmount > 0.0f) {
            mMind.mBeeAmount -= 0.2f * delta;
        }

        // Drag, collisions and shading are resolved before the mind and state logic read the
        // position. Sounds and animation come last so they reflect this frame's state.
        resolveDrag(delta);
        resolveCollisions(delta);
        resolveShading(delta);

        highlightUpdate(delta);

        mMind.update(delta);

        updateStateBased(delta);

        updateSounds();
        animationUpdate(delta);
        updateFx(delta);
    }

    public void wakeUp() {
        setState(22);
    }

    public boolean wasDancing() {
        return mState == 33;
    }

    /**
     * Field order here must match the reader: type, x, y, name, name visibility, affection, time
     * in existence, mind length, the constant 11, the mind bytes, then the state. writeUTF rejects
     * a null mName with an exception.
     */
    @Override
    public void write(DataOutputStream buf) throws IOException {
        buf.writeInt(mType);
        buf.writeFloat(mWorldPosition.x);
        buf.writeFloat(mWorldPosition.y);
        buf.writeUTF(mName);
        buf.writeBoolean(mNameIsVisible);
        buf.writeFloat(mAffection);
        buf.writeFloat(mTimeInExistence);
        // The mind is serialized into memory first so its byte length can be written ahead of it.
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(memStream);
        mMind.storeTo(dout);
        byte[] mindArray = memStream.toByteArray();
        // Only 16 bits of the length are written, so the mind data must stay below 65536 bytes for
        // a reader to find where it ends.
        buf.writeShort(mindArray.length);
        buf.writeShort(11);
        buf.write(mindArray);
        writeState(buf);
    }

    private void addOverlayFx(int fxID, float velocity) {
        if (mOverlayFx != null) {
            fadeOutOverlayFx();
        }
        if (fxID == 10) {
            mOverlayFx = new SleepFx(mScene.getFxFrameSupply(), mDirection == 1);
            addChild(mOverlayFx, 2);
        } else if (fxID == 5 || fxID == 6) {
            // The smoke flag is false when the wind blows against the facing direction.
            if ((mScene.getWindSpeed() > 0.0f && mDirection == -1)
                    || (mScene.getWindSpeed() < 0.0f && mDirection == 1)) {
                mOverlayFx = new SmokeFx(mScene.getFxFrameSupply(), velocity, false,
                        mMind.mDrench != 0.0f);
            } else {
                mOverlayFx = new SmokeFx(mScene.getFxFrameSupply(), velocity, true,
                        mMind.mDrench != 0.0f);
            }
            addChild(mOverlayFx, 2);
        }
    }

    public boolean canChargeFlash() {
        return ISheepPermissions.permissions[mType][4];
    }

    public void setTarget(float targetX, float targetY, boolean usePlot) {
        mTarget.set(targetX, targetY);
        mTarget.x = mScene.boundaryCorrected(targetX, targetY, contentSize().width / 2.0f,
                contentSize().width / 2.0f);
        // Only x is boundary-corrected. y is passed through as given.
        if (mPath == null) {
            mPath = new SheepWalkPath(this);
        }
        if (usePlot) {
            mPath.plot(mWorldPosition.x, mWorldPosition.y, mTarget.x, mTarget.y);
        } else {
            mPath.set(mTarget.x, mTarget.y);
        }
        updateCurrentStep();
        // A target within 0.5 on both axes counts as reached and ends in state 1.
        if (Math.abs(mTarget.x - mWorldPosition.x) < 0.5f
                && Math.abs(mTarget.y - mWorldPosition.y) < 0.5f) {
            setState(1);
            return;
        }
        // State 1 goes to 19, a walk already in state 2 only turns, and any other state starts
        // walking.
        if (mState == 1) {
            setState(19);
        } else if (mState != 2) {
            setTargetDirection();
            setState(2);
        } else {
            setTargetDirection();
        }
    }

    public void triggerItemAnimation(int animationID, CCNode fx, float duration) {
        setState(28);
        mergeAnimationsInit(getDefaultSetByNeedConditions());
        mergeAnimationsAppend(animationID);
        animationScheduleSet(this.mMergedAnimation, 30);
        SheepGraphics.SheepAnimation animation = mAnimMap.get(animationID);
        mTimer = animation.duration;
        // An animation with infinite duration gets a random 0.5 to 3.5 seconds. A finite positive
        // duration can only lengthen the timer, never shorten it.
        if (Float.isInfinite(mTimer)) {
            mTimer = (mScene.random.nextFloat() * 3.0f) + 0.5f;
        }
        if (!Float.isInfinite(duration) && duration > 0.0f) {
            mTimer = Math.max(mTimer, duration);
        }
        if (fx != null) {
            addChild(fx, 2);
        }
        // A null fx also clears mItemAnimExtra.
        this.mItemAnimExtra = fx;
    }

    /**
     * A scheduled animation with a higher priority stays put, and an equal priority replaces it.
     * The priority is written into the animation object itself, so the instance shared through
     * mAnimMap carries the last priority it was scheduled with.
     */
    private void animationScheduleSet(SheepGraphics.SheepAnimation animation, int prio) {
        // an already scheduled animation with a higher priority wins
        if (this.mAnimationScheduled != null && this.mAnimationScheduled.prio > prio) {
            return;
        }
        this.mAnimationScheduled = animation;
        this.mAnimationScheduled.prio = prio;
    }
}
