package com.hg.cloudsandsheep.objects.sheep;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.props.BeeHiveProp;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;
import java.util.HashSet;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {
    int mType;

    final SheepMind mMind;
    SheepGraphics mAnimationSupply;
    private CCSprite mShadow;
    private CCSprite mTail;
    private CCSprite mHead;
    private CCSprite mExtra;
    private CCSprite mExtraTail;
    private CCNode mItemAnimExtra;
    private CCSpriteFrame mDefaultFrameBody;
    private CCSpriteFrame mDefaultFrameHead;
    private CCSpriteFrame mDefaultFrameEyes;
    private SheepGraphics.SheepAnimation mDefaultAnim;
    private SheepGraphics.SheepAnimation mCurrentAnimIdle;
    private CGGeometry.CGPoint mWorldPosition;
    private boolean mIgnoreCollisions;
    private boolean mIgnorePositionUpdates;
    boolean mIdleWalking;
    // target
    private CGGeometry.CGPoint mTarget;
    // animation variables
    private float mCurrentAngle;
    int mDirection;
    // scene reference
    PastureScene mScene;
    private float mTimeInState;
    // object the sheep consumes
    PropSprite mConsumeObject;
    // falling related variable
    private float mSpeedFallingX;
    private float mSpeedFallingY;

    private boolean mResetFrames;

    private HapticPlayer mHapticLoop;
    /** Current id of the flash object that caused the strike at the sheeps position */
    private int mLastFlashID;

    private SparseArray<SheepGraphics.SheepAnimation> mAnimMap;
    private HashSet<Integer> mAnimRunningSet;
    private float mScreenOffsetX;
    private float mScreenOffsetY;
    private float mHeightToLift;
    private float mDangleHeight;
    private boolean mHurtWithLightning;

    // grow variables
    private float mGrowFactor;

    private float mTimeWasTapped;

    // for adjusting the eye frame for having eye contact
    private boolean mIsLookingIntoCamera;

    /**
     * Entry hook for the tail-shot states. Only states 7 to 10 act; any other state is ignored.
     * Collisions are off in 7, on in 8, off again in 9 and on in 10.
     */
    private void onEnterStateTailShot(int prevState, int currentState) {
        switch(currentState) {
            case 7:
            {
                mIgnoreCollisions = true;

                CCSpriteFrame body = mAnimationSupply.mFrameSupply.getTailShotMain();
                CCSpriteFrame tail = mAnimationSupply.mFrameSupply.getTailShotMainRear();
                // When drenched, the body and the rear piece are swapped together so the two
                // frames always come from the same set.
                if (this.isDrenched()) {
                    body = mAnimationSupply.mFrameSupply.getDrenchedTailShotMain();
                    tail = mAnimationSupply.mFrameSupply.getDrenchedTailShotMainRear();
                }
                mExtra.setVisible(true);
                mExtraTail.setVisible(true);
                mExtraTail.setDisplayFrame(mAnimationSupply.mFrameSupply.getTailShotMainTailExtend());

                CGGeometry.CGPoint rearTailOrigin = mAnimationSupply.mFrameSupply.getTailShotMainRearAnchor();
                CGGeometry.CGSize size = this.contentSize();
                // The anchor is normalized, so the child is positioned at anchor times content
                // size. For example, an anchor of (0.25, 0.5) on an 80x60 body puts the rear piece
                // at (20, 30), pivoting on the same point of the body.
                this.mExtra.setAnchorPoint(rearTailOrigin.x, rearTailOrigin.y);
                this.mExtra.setPosition(rearTailOrigin.x * size.width, rearTailOrigin.y * size.height);
                this.mExtra.setDisplayFrame(tail);
                this.mExtra.setRotation(0f);
                // These assignments only change the default frames. mResetFrames marks that they
                // still have to be applied.
                this.mDefaultFrameBody = body;
                this.mDefaultFrameHead = mAnimationSupply.mFrameSupply.getTailShotMainHead();
                this.mDefaultFrameEyes = mAnimationSupply.mFrameSupply.getTailShotMainEyes();
                mResetFrames = true;
                this.playSound(Sounds.LIST_TAILSHOT_CHARGE, 1, 1f, 90);
                break;
            }
            case 8:
            {
                mIgnoreCollisions = false;
                mTail.setVisible(false);
                mHead.setVisible(false);
                if (isDrenched()) {
                    mDefaultFrameBody = mAnimationSupply.mFrameSupply.getDrenchedTailShotStart();
                }
                else {
                    mDefaultFrameBody = mAnimationSupply.mFrameSupply.getTailShotStart();
                }
                mResetFrames = true;
                this.playSound(Sounds.LIST_TAILSHOT_SHOOT, 2, 1f, 90);
                HapticPlayer.createWithEffectId(-1, 26, 100, 6, 0f).play();
                // Shooting raises affection by 5, and the snapback in state 9 lowers it by the
                // same amount.
                changeAffection(5f, 3);

                // The effect spawns 20 units behind the facing side. A sheep at x=100 with
                // direction 1 gets the effect at x=80, mirrored.
                float xOffset = mDirection == 1 ? -20 : 20;
                boolean flip = mDirection == 1;
                mScene.spawnSimpleFx(mWorldPosition.x + xOffset, mWorldPosition.y, 5f, flip, 4, false, 1f);
                break;
            }
            case 9:
                this.mIgnoreCollisions = true;
                if (isDrenched()) {
                    animationScheduleSet(65, 30);
                }
                else {
                    animationScheduleSet(14, 30);
                }
                this.playSound(Sounds.LIST_TAILSHOT_SNAPBACK, 2, 1f, 90);
                HapticPlayer.createWithEffectId(-1, -1, 74, 6, 0f).play();
                changeAffection(-5f, 4);
                break;
            case 10:
                this.mIgnoreCollisions = false;
                break;
            default:
                break;
        }

    }

    /**
     * Callback for when an animation for idles behaviors happen.
     * @param tagInt Codes for the idle behavior that has started.
     */
    private void onIdleAnimationStart(int tagInt) {
        // Tags not listed here start no sound and cause no state change.
        switch (tagInt) {
            case 46:
                this.playSound(Sounds.LIST_HUNGRY, 0, 0.75f, 30);
                break;
            // Both tags lead into state 26.
            case 84:
            case 85:
                this.setState(26);
                break;
            case 34:
                this.playSound(Sounds.LIST_SHEEP_UNHAPPY, 0, 0.5f, 30);
                break;
            case 35:
                this.playSound(Sounds.LIST_SHEEP_ANGRY, 0, 0.5f, 30);
                changeAffection(1.6666666f, 0);
                break;
            case 42:
                mIsLookingIntoCamera = true;
                break;
            case 43:
                mIsLookingIntoCamera = true;
                this.playSound(Sounds.LIST_SNORT, 0, 0.5f, 30);
                changeAffection(1.6666666f, 0);
                break;
            case 51:
                this.playSound(Sounds.LIST_OVERHEATED, 0, 0.25f, 30);
                break;
            case 52:
                this.playSound(Sounds.LIST_SHIVERING, 0, 0.25f, 30);
                break;
            case 53:
                this.playSound(Sounds.LIST_POISONED, 0, 0.5f, 30);
                break;
            case 54:
                this.playSound(Sounds.LIST_SNEEZE, 0, 0.5f, 30);
                break;
            case 44:
                mIsLookingIntoCamera = true;
                // falls through to the happy reaction
            case 36:
            case 55:
                this.playSound(Sounds.LIST_SHEEP_HAPPY, 0, 0.5f, 30);
                // Tag 55 also switches to state 24 and lowers affection twice as much as tags 36
                // and 44 (-3.33 instead of -1.67).
                if (tagInt == 55) {
                    this.setState(24);
                    changeAffection(-3.3333333f, 0);
                }
                else {
                    changeAffection(-1.6666666f, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Exit hook that cleans up currentState before nextState. States not listed here return true.
     * The listed states decide the flag themselves, often depending on nextState.
     */
    private boolean onLeaveState(int currentState, int nextState) {
        boolean ret = true;

        // The eye-contact flag is cleared on every exit. Inside a state, only the idle animation
        // callbacks set it again.
        mIsLookingIntoCamera = false;
        switch (currentState) {
            case 1:
            case 33:
                // Leaving toward 19, 24, 26, 41 or 4 returns false. A tap (4) also records how
                // long the sheep had been in the state.
                if (nextState != 4) {
                    ret = nextState != 19 && nextState != 24 && nextState != 26 && nextState != 41;
                }
                else {
                    mTimeWasTapped = mTimeInState;
                    ret = false;
                }
                stopSound(1);
                this.mIdleWalking = true;
                break;

            case 2:
                // Re-entering 2 keeps the running walk animation and the target. Any other state
                // drops the target by collapsing it onto the current position.
                if (nextState != 2) {
                    animationStopTag(mDefaultAnim.tag);
                    mTarget.set(mWorldPosition);
                }
                if (nextState == 4) {
                    mTimeWasTapped = mTimeInState;
                    ret = false;
                }
                break;

            case 3:
                mMind.mIsBusy = false;
                // Going from 3 to 5 keeps the angle and the screen offset. Otherwise the offset is
                // folded into the world position: x=200 with an offset of 15 becomes x=215 with an
                // offset of 0.
                if (nextState != 5) {
                    animationStop(8, true);
                    animationStop(62, true);
                    mCurrentAngle = 0;
                    mWorldPosition.x += mScreenOffsetX;
                    mScreenOffsetX = 0;
                }
                mHeightToLift = 0;
                mDangleHeight = 0;
                setFlying(false);
                ret = false;
                break;

            case 4:
            {
                // The angle is kept only when the next state is 3 or 5.
                if (nextState != 3 && nextState != 5) {
                    mCurrentAngle = 0;
                }
                // Returns false only when state 4 is entered again.
                ret = nextState != 4;

                SheepGraphics.SheepAnimation anim = getDefaultSetByNeedConditions();
                this.animationDefaultSet(anim);

                CCSpriteFrame eyes = this.mAnimationSupply.mFrameSupply.getEmptyFrame();
                CCSpriteFrame head = this.mAnimationSupply.mFrameSupply.getHeadSelected();
                mDefaultFrameEyes = eyes;
                mDefaultFrameHead = head;
            }
            break;

            case 5:
                this.mMind.mIsBusy = false;
                if (nextState == 3) {
                    // mAnimMap must hold keys 9 and 59. The running check comes before the stops
                    // below so it still sees whether either animation was playing.
                    if (mAnimRunningSet.contains(mAnimMap.get(9).tag) || mAnimRunningSet.contains(mAnimMap.get(59).tag)) {
                        resetContentPositions();
                    }
                    animationStop(9, true);
                    animationStop(59, true);
                    ret = false;
                }
                else {
                    animationStop(9, true);
                    animationStop(8, true);
                    animationStop(59, true);
                    animationStop(62, true);
                    mCurrentAngle = 0;
                    // Same folding of the screen offset into the world position as when leaving 3.
                    mWorldPosition.x += mScreenOffsetX;
                    mScreenOffsetX = 0;
                }
                // The idle animation reference is dropped on every exit from 5.
                mCurrentAnimIdle = null;
                setFlying(false);
                break;

            case 6:
                this.mMind.mIsBusy = false;
                if (nextState != 1) {
                    this.animationDefaultSet(this.getDefaultSetByNeedConditions());
                }
                animationStop(10, true);
                animationStop(61, true);
                stopSound(0);
                stopSound(1);
                stopSound(2);
                ret = true;
                break;

            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                ret = onLeaveStateTailShot(currentState, nextState);
                break;

            case 12:
                // Damage is applied only after a lightning hit. Types that can charge a flash take
                // half the damage (15 instead of 30), and both gain 25 energy.
                if (mHurtWithLightning) {
                    if (this.canChargeFlash(this.mType)) {
                        this.mMind.reduceHealthBy(15f);
                    }
                    else {
                        this.mMind.reduceHealthBy(30f);
                    }
                    this.mMind.gainEnergyBy(25f);
                }

                // The overlay effect runs for a random 3 to just under 7.
                this.addOverlayFx(5, (float) Math.random() * 4 + 3);
                this.stopSound(0);
                // The controller is told the strike ended with the stored flash id on every exit,
                // hit or not.
                mScene.lightningController.informSheepStrikeEnd(mLastFlashID);
                ret = true;
                break;

            case 13:
            case 23:
            {
                // mConsumeObject must be non-null whenever state 13 or 23 is left.
                if (mMind.mExecutingUserIntent) {
                    mScene.signManager.solveSign(25, mConsumeObject.getWorldPosition().x,
                            mConsumeObject.getWorldPosition().y, 20f);
                }
                if (mConsumeObject.prop instanceof FlowerProp) {
                    SignManager signManager = mScene.signManager;
                    signManager.solveSign(10, mWorldPosition.x, mWorldPosition.y, mScreenOffsetY + 20f);
                }
                ProtoProp prop = mConsumeObject.prop;
                if (prop instanceof BeeHiveProp && !((BeeHiveProp) prop).isProtectedByBees()) {
                    mScene.challengeController.addSuccess(88);
                }

                // The consumed object is kept while switching between 13 and 23. Re-entering the
                // same state returns false.
                if (nextState != 13 && nextState != 23) {
                    mConsumeObject = null;
                    ret = true;
                }
                else {
                    ret = nextState != currentState;
                }
                stopSound(1);
                break;
            }

            case 14:
                ret = false;
                break;

            case 16:
            {
                stopSound(0);
                SignManager signManager = mScene.signManager;
                signManager.solveSign(24, mWorldPosition.x, mWorldPosition.y, mScreenOffsetY + 20f);
                ItemToySheep toySheep = mMind.mToySheep;
                if (toySheep != null) {
                    // The toy's link is cleared only if this sheep is its interactor. The busy
                    // flag is cleared whenever a toy was referenced.
                    if (toySheep.getInteractor() == this) {
                        mMind.mToySheep.setInteractor(null);
                        mMind.mToySheep = null;
                    }
                    mMind.mIsBusy = false;
                }
                ret = true;
                break;
            }

            case 17:
            {
                SheepMind m = this.mMind;
                Sheep other = m.mSignificantOther;
                if (other != null) {
                    SheepMind m2 = other.mMind;
                    // The partner's back-reference is cleared only if it points to this sheep, so
                    // a partner paired with another sheep keeps its link.
                    if (m2.mSignificantOther == this) {
                        m2.mSignificantOther = null;
                    }
                    m.mIsBusy = false;
                    m.mSignificantOther = null;
                }
                ret = true;
                break;
            }

            case 19:
                setTargetDirection();
                ret = true;
                break;

            case 20:
                // A move into 21 keeps the animations of state 20 running and returns false.
                if (nextState != 21) {
                    mDefaultFrameBody = getDefaultSetByNeedConditions().bodyFrame;
                    animationStop(23, true);
                    animationStop(67, true);
                    ret = true;
                }
                else {
                    ret = false;
                }
                break;

            case 21:
                stopSnoreSound();
                fadeOutOverlayFx();
                ret = true;
                break;

            case 22:
                if (nextState != 1) {
                    this.animationDefaultSet(this.getDefaultSetByNeedConditions());
                }
                animationStop(10, true);
                animationStop(61, true);
                ret = true;
                break;

            case 24:
                if (nextState == 1) {
                    ret = false;
                }
                mScreenOffsetY = 0f;
                updateShadow();
                this.mMind.mIsBusy = false;
                this.setFlying(false);
                break;

            case 25:
                this.mMind.mIsBusy = false;
                // If growth was cut short, the factor is forced to 1 and the scale is refreshed,
                // so leaving 25 always ends fully grown.
                if (mGrowFactor < 1f) {
                    mGrowFactor = 1f;
                    growUp();
                    scaleUpdate();
                }
                ret = true;
                break;

            case 26:
                if (nextState == 1) {
                    ret = false;
                }
                updateShadow();
                this.mMind.mIsBusy = false;
                // Stopping the loop and nulling it means a later exit from 26 finds nothing left
                // to stop.
                if (mHapticLoop != null) {
                    mHapticLoop.stop();
                    mHapticLoop = null;
                }
                break;

            case 28:
                this.mMind.mIsBusy = false;
                if (mItemAnimExtra != null) {
                    mItemAnimExtra.removeFromParentAndCleanup(true);
                }
                ret = true;
                break;

            case 29:
                mMind.mIsBusy = false;
                animationStop(91, true);
                animationStop(92, true);
                // The vertical screen offset is kept for 4, 3 and 5 and reset for every other
                // state.
                if (nextState != 4 && nextState != 3 && nextState != 5) {
                    mScreenOffsetY = 0f;
                }
                mItemAnimExtra.removeFromParentAndCleanup(true);
                setFlying(false);
                ret = true;
                break;

            case 30:
            {
                mMind.mIsBusy = false;
                mScreenOffsetY = 0f;
                mIgnorePositionUpdates = false;
                ((ItemPool) mMind.mInteractItem.gameItem).setSheep(null);
                ItemSprite item = mMind.mInteractItem;
                if (item != null && item.gameItem instanceof ItemPool) {
                    mMind.mInteractItem = null;
                }
                mShadow.setVisible(true);
                // The affection change here is zero; only the second argument differs.
                changeAffection(0, 7);
                ret = true;
                break;
            }

            case 31:
                this.mMind.mIsBusy = false;
                mScreenOffsetY = 0f;
                mSpeedFallingX = 0f;
                mSpeedFallingY = 0f;
                this.setFlying(false);
                ret = true;
                break;

            case 32:
                mScene.sheepTracker.removeDancingSheep();
                this.mIgnoreCollisions = false;
                animationStop(95, true);
                animationStop(96, true);
                animationStop(97, true);
                animationStop(98, true);
                // The interact item is released only if it is a gramophone, so any other item
                // stays attached.
                if(mMind.mInteractItem != null && mMind.mInteractItem.gameItem instanceof ItemGramophone) {
                    mMind.mInteractItem = null;
                }
                ret = true;
                break;

            case 34:
                mMind.mIsBusy = false;
                if(nextState != 5) {
                    mScreenOffsetY = 0f;
                }
                // As in state 32, only a trampoline is released here.
                if(this.mMind.mInteractItem != null &&
                        this.mMind.mInteractItem.gameItem instanceof ItemTrampoline)
                    this.mMind.mInteractItem = null;
                ret = true;
                break;

            case 35:
                this.mMind.mIsBusy = false;
                if (nextState != 5) {
                    mScreenOffsetY = 0f;
                }
                setFlying(false);
                ret = true;
                break;

            case 36:
                mMind.mIsBusy = false;
                animationStop(101, true);
                // The vertical offset is kept for 4, 3 and 5, as in state 29.
                if(nextState != 4 && nextState != 3 && nextState != 5) {
                    mScreenOffsetY = 0f;
                }
                mItemAnimExtra.removeFromParentAndCleanup(true);

                setFlying(false);
                // mDefaultAnim is recomputed once and used both to schedule the animation and as
                // the new default.
                animationScheduleSet(mDefaultAnim = getDefaultSetByNeedConditions(), 30);
                animationDefaultSet(mDefaultAnim);
                ret = true;
                break;

            case 37:
            case 38:
            case 39:
                ret = onLeaveStateSled(currentState, nextState);
                break;

            case 40:
                this.mMind.mIsBusy = false;
                mIgnorePositionUpdates = false;
                mShadow.setVisible(true);
                // Affection rises by 10 on every exit from 40.
                changeAffection(10f, 12);
                ret = true;
                break;

            case 41:
                if (nextState == 1) {
                    ret = false;
                }
                mScreenOffsetY = 0f;
                updateShadow();
                this.mMind.mIsBusy = false;
                this.setFlying(false);
                mIgnoreCollisions = false;
                break;

            case 42:
                this.mMind.mIsBusy = false;
                mIgnoreCollisions = false;
                ret = true;
                break;

            default:
                ret = true;
                break;
        }
        return ret;

    }
}
