package com.hg.cloudsandsheep.objects.sheep;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ControlSchemeSheep;
import com.hg.cloudsandsheep.sound.ISoundObject;
import java.util.HashSet;

/**
 * Represents a sheep in the game.
 */

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {
    
    private static HashSet<Integer> sEmoticonStates = null;
    PastureScene mScene;
    
    // flock information
    int mType;
    private boolean mNameIsVisible;
    
    // name
    private String mName;
    private int mAffectionState; // 0 indifferent, 1 happy, 2 angry
    private boolean mAffectionChanged;
    private float mAffection;
    /** Object id mapped to the time in existence until which affection from this object is damped. */
    SparseArray<Float> mAffectionMemory;
    
    // drawing
    private CCSprite mShadow;
    private CCSprite mTail;
    private CCSprite mHead;
    private CGGeometry.CGPoint mDefaultTailPos;
    private CGGeometry.CGPoint mDefaultHeadPos;
    private CCSprite mEyes;
    private CCSprite mExtra;
    private CCSprite mExtraTail;
    private CCNode mItemAnimExtra;
    private CCSprite mHeadFx;
    SheepGraphics mAnimationSupply;
    
    /**
     * Positional offset added to the screen position while position updates are ignored.
     */
    private float mScreenOffsetX;
    private float mScreenOffsetY;
    
    private CGGeometry.CGPoint mScreenPos; // sprite position
    
    private boolean mIgnorePositionUpdates; // overrides mTouchState in terms of position updates
    private boolean mIgnoreCollisions;
    /** Set while a control scheme highlights this sheep. */
    boolean mHighlighted;
    private boolean mIsSolid;
    boolean mInShadow;
    private boolean mIsFlying;
    private boolean mIsLookingIntoCamera;
    
    int mDirection;
    int mState;
    PropSprite mConsumeObject;
    private boolean mHasSeparateEyes;
    
    CollisionChecker.CollisionInfo mCurrentWorldChunk;
    private CGGeometry.CGPoint mWorldPosition;
    final SheepMind mMind;
    final SheepEmoticonHandler mEmoticonHandler;
    
    // general info
    float mTimeInExistence;
    private float mTimeIdleAnim;

    private float mTimeToNextMove;
    private float mTimeSinceLastBlink;
    
    // interaction
    private int mTouchState;
    /** Drag coordinates of the user-held sheep. */
    private float mDragX, mDragY;
    private CGGeometry.CGPoint mScreenPositionBeforeDrag;
    private float mDragMoveBackLog[][];
    /** Index of the latest entry in mDragMoveBackLog; index + 1 caps the number of entries summed. */
    private int mDragLogMoveIndex;
    
    /** Previous drag input. */
    private CGGeometry.CGPoint mLastDrag;
    /** Offset from the screen position before the drag to the current screen position during a tailshot. */
    private CGGeometry.CGPoint mTailShotLastDrag;
    
    private ControlSchemeSheep mHighlightSource;
    
    /** Buffer for operations on points that would need to allocate a new point otherwise. */
    private CGGeometry.CGPoint mPointBuffer;
    
    public void bounceWhileGrowing() {
        // Tag 0 marks the running bounce, so repeated calls do not stack scale actions. The bounce
        // scales by 1.15 by 0.85 over 0.13 s, then reverses.
        if (getActionByTag(0) == null) {
            CCActionInterval.CCScaleBy s = CCActionInterval.CCScaleTo.actionWithDuration(
                    CCActionInterval.CCScaleBy.class, 0.13f, 1.15f, 0.85f);
            CCAction action = CCActionInterval.CCSequence.actions(s, s.reverse());
            action.setTag(0);
            runAction(action);
        }
    }
    
    /**
     * Cake Emergency Exit:
     * Returns a sheep sitting in the cake to idling.
     */
    public void cakeEmergencyExit() {
        // The offset is reset because the cake states shift the sprite vertically through
        // mScreenOffsetY.
        if (mState == 40) {
            setState(1);
            mScreenOffsetY = 0;
        }
    }
    
    @Override
    public boolean canBeFlashed(int type) {
        if (mState == 3 || mState == 5
                || mState == 28 || mState == 34
                || mState == 40
                || mState == 14
                || mState == 15) {
            return false;
        }
        // Column 1 of the permission row per type; the other checks use column 0 for tailshot, 2
        // for love, 3 for collision and 4 for charging a flash.
        return ISheepPermissions.permissions[type][1];
    }

    @Override
    public boolean canBeTailshotted(int type) {
        if (!mScene.flockPermissions.getPermissionTailshot())
            return false;
        return ISheepPermissions.permissions[type][0];
    }

    @Override
    public boolean canChargeFlash(int type) {
        return ISheepPermissions.permissions[type][4];
    }

    @Override
    public boolean canHaveCollision(int type) {
        return ISheepPermissions.permissions[type][3];
    }

    @Override
    public boolean canLove(int type) {
        return ISheepPermissions.permissions[type][2];
    }

    /**
     * 
     * @param affection amount of affection to add
     * @param id adding an object id will allow this affection to decrease over time
     */
    public void changeAffection(float affection, final int id) {
        if (affection > 0) {
            // Positive affection is doubled while the scene's happy points plus the HUD's happy
            // points stay below the bought happy points plus 3, unless sign 3 is in state 6. The
            // doubling happens before the permission check, so it has no effect when the
            // permission is off.
            if ((mScene.getHappyPointCount() + mScene.hud.getHappyPoints()) 
                    < (mScene.hud.getBoughtHappyPoints() + 3) && 
                    mScene.signManager.getSign(3)
                    .getState() != 6) {
                // positive affection is doubled while the player has few happy points
                affection *= 2;
            }
        }
        
        if (!mScene.flockPermissions.getPermissionHappySheep()) 
            return; // in this case affection changes are ignored
        
        // An id of 0 skips the memory, so that affection is never damped. Any other id is
        // remembered until its stored time in existence.
        if (id != 0) {
            Float liked = mAffectionMemory.get(id);
            // A missing or expired entry applies the full affection and remembers the id for 19.8
            // seconds.
            if (liked == null || liked <= mTimeInExistence) {
                // set up for new entries
                mAffectionMemory.put(id, mTimeInExistence + 19.800001f);
            } else {
                // damp repeated affection from the same object
                float delta = (liked - mTimeInExistence) / 60.0f;
                affection *= 1 - delta * delta;
                // When the damped value is under 1 in magnitude, it becomes 0 and the memory is
                // not extended, so the entry can expire.
                if (Math.abs(affection) < 1) { // filter out values below -1/1 including total 0
                    affection = 0;
                } else {
                    // The memory is capped 60 s ahead, which keeps delta at or below 1, so the
                    // factor never turns negative and never flips the sign of the affection.
                    liked = Math.min(mTimeInExistence + 60.0f, liked + 19.800001f);
                    mAffectionMemory.put(id, liked);
                }
            }
        }

        // The total is clamped to the range -20 to 30. The changed flag is set even when the
        // damped value ends up 0.
        mAffection += affection;
        if (mAffection > 30.0f)
            mAffection = 30.0f;
        if (mAffection < -20.0f)
            mAffection = -20.0f;
        
        mAffectionChanged = true;
    }

    @Override
    public void cleanup() {
        // The shadow lives in the scene's shadow layer rather than under this sprite, so it has to
        // be removed explicitly.
        super.cleanup();
        mMind.informUserAction();
        mEmoticonHandler.exiting();
        mScene.collisionCheckerGround.remove(this, mCurrentWorldChunk, 0);
        mShadow.removeFromParentAndCleanup(true);
    }

    public void contentPositionsDefaultSet(SheepGraphics.SheepAnimation currentAnimation) {
        if (currentAnimation.headPos != null) {
            mDefaultHeadPos.set(currentAnimation.headPos);
        }
        if (currentAnimation.tailPos != null) {
            mDefaultTailPos.set(currentAnimation.tailPos);
        }
    }

    void die() {
        // Returning early for states 14 and 15 stops the tracker counters below from being
        // decremented twice for the same sheep.
        if (mState == 14
                || mState == 15)
            return;
        setState(14);
        mMind.informUserAction();
        
        // update the sheep tracker
        
        if (isAngry())
            mScene.sheepTracker.removeAngrySheep();
        else if (isHappy())
            mScene.sheepTracker.removeHappySheep();
        else if (isIndifferent())
            mScene.sheepTracker.removeIndifferentSheep();
        
        if (mNameIsVisible)
            mScene.sheepTracker.removeNamedSheep();
        
        if (mMind.getCondition() == 12)
            mScene.sheepTracker.removeColdSheep();
        
        if (mMind.getCondition() == 13)
            mScene.sheepTracker.removeWarmSheep();
        
        if (mInShadow)
            mScene.sheepTracker.removeSheepInShadow();
        
    }

    @Override
    public void forcePositionUpdate() {
        if (mIgnorePositionUpdates) {
            mScene.camera.worldToScene(mWorldPosition, mScreenPos);
            // While position updates are ignored, the screen offset is added and the collision
            // chunk is left unchanged.
            mScreenPos.set(mScreenPos.x + mScreenOffsetX, mScreenPos.y + getScreenOffsetY());
        } else if (mTouchState == 0) {
            mScene.camera.worldToScene(mWorldPosition, mScreenPos);
            mCurrentWorldChunk = mScene.collisionCheckerGround.positionUpdate(this,
                    mCurrentWorldChunk, 0);
            doPositionUpdate();
        } else if (mState == 7) {
            mScene.camera.worldToScene(mWorldPosition, mScreenPos);
            mCurrentWorldChunk = mScene.collisionCheckerGround.positionUpdate(this,
                    mCurrentWorldChunk, 0);
            doPositionUpdate();
            // keep the drag relative to the moved screen position
            mDragX -= mTailShotLastDrag.x;
            mDragY -= mTailShotLastDrag.y;
            mTailShotLastDrag.set(mScreenPositionBeforeDrag.x - mScreenPos.x,
                    mScreenPositionBeforeDrag.y - mScreenPos.y);
            mDragX += mTailShotLastDrag.x;
            mDragY += mTailShotLastDrag.y;
        } else {
            // while dragged, shift the drag by the horizontal change of the scene position
            
            // calculate delta manually
            float delta;
            
            // Here mScreenPos is still the old position. The horizontal shift between it and the
            // freshly computed scene position moves the drag anchors, and the vertical component
            // is ignored.
            mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mPointBuffer);
            
            delta = mScreenPos.x - mPointBuffer.x;
            mDragX += delta;
            mLastDrag.x += delta;
            mScreenPositionBeforeDrag.x -= delta;
            mCurrentWorldChunk = mScene.collisionCheckerGround.positionUpdate(this,
                    mCurrentWorldChunk, 0);
        }
    }

    /** Updates the scale value and the z value based on what is required for the current y position */
    public void forceScaleUpdate() {
        if (mIgnorePositionUpdates)
            return;
        // The z order is the negated, rounded world y, so sheep with a higher y are drawn behind
        // sheep with a lower y.
        mScene.reorderChild(this, -Math.round(mWorldPosition.y));
        scaleUpdate();
    }

    public int getAffectionState() {
        return mAffectionState;
    }
    
    public PropSprite getConsumeObject() {
        // The consumed object is reported only in states 13 and 23.
        if (mState == 13 || mState == 23) {
            return mConsumeObject;
        }
        return null;
    }

    public int getDirection() {
        return mDirection;
    }

    public int getGender() {
        // Even types return 1 and odd types return 2. Together with isBaby (0, 1, 4, 5) and
        // isBlack (4 to 7), type 6, for example, is a black non-baby with gender 1.
        switch (mType) {
        case 0:
        case 2:
        case 4:
        case 6:
            return 1;
        case 1:
        case 3:
        case 5:
        case 7:
            return 2;
        default:
            return 0;
        }     
    }

    /**
     * Sums up the latest logged pointer moves.
     * The returned array holds the sums of the three logged components.
     */
    public float[] getLastPointerMovesSum() {
        float ret[] = new float[3];
        // This is a ring buffer: the index keeps growing and wraps by modulo. With a length of 5
        // and an index of 7, slots 2, 1, 0, 4 and 3 are summed. An index of -1 sums nothing and
        // returns zeros.
        int amountOfValuesToCompute = Math.min(mDragLogMoveIndex + 1, mDragMoveBackLog.length);
        for (int i = 0; i < amountOfValuesToCompute; i++) {
            float[] point = mDragMoveBackLog[(mDragLogMoveIndex - i) % mDragMoveBackLog.length];
            ret[0] += point[0];
            ret[1] += point[1];
            ret[2] += point[2];
        }
        return ret;
    }

    public SheepMind getMind() {
        return mMind;
    }

    public String getName() {
        return mName;
    }

    public float getNeed(int need) {
        switch (need) {
        case 1:
            return mMind.mHealth;
        case 5:
            return mMind.mNeedHeat;
        default:
            // Needs not tracked here report positive infinity.
            return Float.POSITIVE_INFINITY;
        }
    }

    public float getScreenOffsetY() {
        return mScreenOffsetY;
    }

    @Override
    public CGGeometry.CGPoint getScreenPosition() {
        return mScreenPos;
    }

    @Override
    public CGGeometry.CGSize getSizeOnScreen() {
        return contentSize();
    }

    @Override
    public float getTouchRating(float touchX, float touchY) {
        CGGeometry.CGPoint sceneSheepPos = mScreenPos;
        CGGeometry.CGSize sceneSheepSize = getSizeOnScreen();
        // position relative to the touch anchor of the sheep
        float posRelX = touchX - sceneSheepPos.x;
        // The touch anchor is measured from the sprite's bottom edge, because the anchor point y
        // is 0.
        float posRelY = touchY - sceneSheepPos.y
                - sceneSheepSize.height * getTouchAnchorY();
        
        float scale = 2.0f;
        // The vertical distance is weighted twice, so the hit area is an ellipse that is narrower
        // in y. The squared value is returned as the rating; lower values are closer.
        float d_sq = posRelX * posRelX + scale * posRelY * posRelY;
        
        // the origin is nearer than half the sprite width
        if (d_sq < (sceneSheepSize.width * sceneSheepSize.width) / 4.0f) {
            return d_sq;
        }
        // touching the balloon pops it
        if (mState == 29) {
            // The balloon's centre is taken as 65 units above the touch anchor, with a radius of
            // 40 in the same weighted metric. Popping is a side effect, and the touch is still
            // rated as a miss.
            posRelY -= 65.0f;
            d_sq = posRelX * posRelX + scale * posRelY * posRelY;
            if (d_sq < 40.0f * 40.0f) {
                if (mItemAnimExtra != null && mItemAnimExtra instanceof ItemBalloon) {
                    ((ItemBalloon)mItemAnimExtra).popBalloon();
                }
            }
        }
        return Float.POSITIVE_INFINITY;
    }

    public int getType() {
        return mType;
    }

    @Override
    public CGGeometry.CGPoint getWorldPosition() {
        return mWorldPosition;
    }

    /**
     * @return if the sheep is currently allowed to be highlighted
     */
    public boolean highlightAllowed() {
        if (mMind.mIsBusy) {
            return false;
        }
        switch (mState) {
        case 3:
        case 4:
        case 5:
        case 10:
        case 28:
        case 34:
        case 30:
        case 31:
            return false;
        }
        return true;
    }

    /**
     * Marks the sheep as highlighted by the given control scheme.
     */
    public void highlightStart(ControlSchemeSheep source) {
        mHighlighted = true;
        mHighlightSource = source;
    }

    /**
     * Removes the highlight.
     */
    public void highlightStop() {
        // The highlight source is kept after the highlight stops.
        mHighlighted = false;
    }

    public void increaseHappinessOnUsingGoblet() {
        if (mAffection < 15.0f) {
            mAffection = 15.0f;
        }
    }

    public void inflictWithBees(ICollisionObject bees) {
        // Bees have no effect while the user interacts with the sheep or collisions are ignored.
        // The bee amount is set before updateCondition so the new condition reflects it.
        if (mMind.mUserInteraction || mIgnoreCollisions)
            return;
        mMind.mBeeAmount = 1.f;
        mMind.updateCondition();
        startPanic(bees);
        showBees();
    }

    @Override
    public void init() {
        super.init();
        mState = 1;
        mTimeIdleAnim = 0.5f;
        mHasSeparateEyes = true;
        mTimeToNextMove = 0.0f;
        // The first blink timer starts at a random value from 1 to 8.
        mTimeSinceLastBlink = 1.f + 7.f * mScene.random.nextFloat();
        
        setAnchorPoint(0.5f, 0.f);
        
        animationsInit();
        
        mShadow = createChildSprite(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shadow1_3_normal.png"), 
                0.5f, 0);
        mShadow.setOpacity(50);
        mShadow.setOpacityModifyRGB(true);
        
        mTail = createChildSprite(mAnimationSupply.mFrameSupply.getTailWalking(), 0.5f, 0.5f);
        
        mHead = createChildSprite(mAnimationSupply.mFrameSupply.getBodyIdle(), 0.5f, 0.5f);
        mEyes = createChildSprite(mAnimationSupply.mFrameSupply.getEyesStandingOpen(), 0.5f, 0.5f);
        
        mExtra = createChildSprite(mAnimationSupply.mFrameSupply.getEmptyFrame(), 0.5f, 0.5f);
        mExtraTail = createChildSprite(mAnimationSupply.mFrameSupply.getEmptyFrame(), 0.5f, 0.5f);
        mExtraTail.setVisible(false);
        // mExtraTail is a child of mExtra, so its position 92, 30 is relative to mExtra and it is
        // drawn behind it.
        mExtra.addChild(mExtraTail, -1);
        mExtraTail.setPosition(92.0f, 30.0f);
        mExtra.setVisible(false);
        
        mHeadFx = createChildSprite(mAnimationSupply.mFrameSupply.getEmptyFrame(), 0.f, 0.f);
        
        resetEyes();
        
        mHead.addChild(mEyes);
        mHead.addChild(mHeadFx);
        mEmoticonHandler.prepare();
        // The draw order is extra (-2), tail (-1), body, then head (2).
        addChild(mTail, -1);
        addChild(mExtra, -2);
        addChild(mHead, 2);
        
        // The shadow's z in the shadow layer is the truncated world x.
        mScene.shadowLayer.addChild(mShadow, (int)mWorldPosition.x);
    }

    public boolean isAngry() {
        return mAffectionState == 2;
    }

    public boolean isBaby() {
        return mType == 0
              || mType == 1
              || mType == 4
              || mType == 5;  
        
    }

    public boolean isBlack() {
        return mType == 4 
                || mType == 5
                || mType == 6
                || mType == 7;
    }

    public boolean isDancing() {
        return mState == 32;
    }

    /**
     * Returns whether this sheep is drenched.
     * @return true if the sheep is drenched
     */
    public boolean isDrenched() {
        return mMind.isDrenched();
    }

    public boolean isDrinking() {
        return mState == 23;
    }

    /**
     * Tells whether this sheep is currently eating.
     * @return true if the sheep is currently eating
     */
    public boolean isEating() {
        return mState == 13
                || mState == 18;
    }

    public boolean isFlying() {
        return mIsFlying;
    }

    public boolean isGambling() {
        return mState == 42;
    }

    public boolean isHappy() {
        return mAffectionState == 1;
    }

    @Override
    public boolean isHeld() {
        return mTouchState != 0;
    }

    /**
     * Tells whether the sheep is currently in standard idle mode.
     * Can be used as a status condition before making the sheep move.
     */
    public boolean isIdling() {
        return mState == 1;
    }

    public boolean isImmune() {
        return mState == 29
                || mState == 36;
    }

    /**
     * @param posX
     * @return false when the sheep would stick out of the map at position posX,
     * true if this is fully in the map
     */
    public boolean isInBoundaries(float posX) {
        // Half the content width has to fit on each side. With a width of 100 and a pasture width
        // of 1000, posX from 50 to 950 passes.
        float borderPos = contentSize().width / 2;
        if (posX - borderPos < 0.f) {
            return false;
        }
        if (posX + borderPos > mScene.getPastureWidth()) {
            return false;
        }
        return true;
    }

    public boolean isIndifferent() {
        return mAffectionState == 0;
    }

    public boolean isJumpingOutOfCake() {
        return mState == 41;
    }

    public boolean isKissing() {
        return mState == 16 || mState == 17;
    }

    public boolean isLookingIntoCamera() {
        return mIsLookingIntoCamera;
    }

    public boolean isMovingOnGround() {
        return mState == 2 
                || mState == 10
                || mState == 19;
    }

    public boolean isNameVisible() {
        return mNameIsVisible;
    }
    
    public boolean isPoisoned() {
        return mMind.mNeedPoisoned < -50f;
    }

    /**
     * @return true while the sheep is pooled.
     */
    public boolean isPooled() {
        return mState == 30;
    }
    
    /**
     * @return true while the sheep pounces.
     */
    public boolean isPouncing() {
        return mState == 31;
    }
    
    public boolean isReleased() {
        return mTouchState == 0;
    }
    
    public boolean isRolling() {
        return mState == 10 || mState == 8;
    }
    
    public boolean isRollingOnHit() {
        return mState == 10;
    }
    
    public boolean isSledding() {
        return mState == 37 || mState == 38 || mState == 39;
    }

    public boolean isSleeping() {
        return mState == 21;
    }

    /**
     * @return true if a collision check measuring this sheep should be passed
     */
    @Override
    public boolean isSolid() {
        return mIsSolid;
    }

    public boolean isStruckByLightning() {
        return mState == 12;
    }
    
    public boolean isTailshot() {
        return mState == 7 ||
                mState == 8 ||
                mState == 9;
    }

    public boolean isWalking() {
        return mState == 2 || mState == 19;
    }
    
    public boolean isWitch() {
        return mState == 36;
    }
    
    public boolean mayShowEmoticon() {
        // sEmoticonStates starts as null and has to be filled before this is called.
        return sEmoticonStates.contains(mState);
    }
    
}
