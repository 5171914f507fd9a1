package com.hg.cloudsandsheep.objects.sheep;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.fx.OverlayFx;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * A pasture sheep sprite driven by a numeric state machine. Each state's per-frame work is
 * dispatched from updateStateBased, and needs come from mMind.
 */
public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient, ISoundObject, ISheepConstants,
        ISheepPermissions {
    public static float LIGHTNING_PASS_RADIUS = 50.0F;
    public static float TIME_LIGHTNING_PASS_FACTOR = 0.2F;
    public static float TIME_STRUCK_BY_LIGHTNING = 0.8F;

    SheepGraphics mAnimationSupply;

    private CCSprite mHead;
    private CCSprite mShadow;
    private CGGeometry.CGPoint mWorldPosition;
    // state and event handling
    PastureScene mScene;
    private float mGrowFactor;

    private float mScaleFactor;
    int mDirection;
    int mState;
    private float mTimeInState;

    private int mTouchState;

    private float mTimeWasTapped;
    boolean mDrenchUpdate;
    private boolean mIgnoreCollisions;
    private int mUsedAffectionState;
    private int mAffectionState;
    final SheepMind mMind;
    private OverlayFx mOverlayFx;
    private float mTimer;
    boolean mIdleWalking;
    private float mTimeToNextMove;

    PropSprite mConsumeObject;

    // fields for animation timing
    private SheepGraphics.SheepAnimation mDefaultAnim;
    private SheepGraphics.SheepAnimation mCurrentAnimIdle;
    private SheepGraphics.SheepAnimation mCurrentEyeAnim;
    private SheepGraphics.SheepAnimation mMergedAnimation;
    /**
     * animations by key
     */
    private SparseArray<SheepGraphics.SheepAnimation> mAnimMap;

    private int mIdleAnim;

    private float mSpeedFactorX;
    private float mCurrentAccelerationX;
    private float mSpeedFallingX;

    private float mTimeToNextPoisonFx;

    private float mScreenOffsetY;
    private CCSpriteFrame mDefaultFrameBody;

    float mTimeInExistence;

    private AbstractAudioPlayer[] mSound;
    private float[] mSoundTime;

    // lightning handling
    private int mLastFlashID;
    private int mLightningCharge;
    private int mLastLightningSource;
    private boolean mHurtWithLightning;

    private float mTimeNextSnoreSound;

    private void updateIdleMovement(float dt) {
        if (!mIdleWalking) {
            return;
        }
        // A new move is only planned once the sheep has spent more than one frame in the state.
        // The counter keeps running below zero until then.
        if (mTimeToNextMove <= 0 && mTimeInState > dt) {
            // The base pause is 15 to 21 seconds. Energy above 50 cuts it to a quarter, and from
            // 25 to 50 the factor falls linearly from 1 to 0.25 (energy 37.5 gives 0.625). Below
            // -50 the pause triples, and from -25 to -50 the factor rises from 1 to 3. Between -25
            // and 25 it is unchanged.
            mTimeToNextMove = mScene.random.nextFloat() * 6 + 15;
            // the energy need scales the pause before the next move
            float energy = mMind.mNeedEnergy;
            if (energy > 50) {
                mTimeToNextMove *= 0.25f;
            } else if (energy > 25) {
                mTimeToNextMove *= 1 - (energy - 25) * (0.75f) / 25;
            } else if (energy < -50) {
                mTimeToNextMove *= 3.0f;
            } else if (energy < -25) {
                mTimeToNextMove *= (-energy - 25) * (2.0f) / 25 + 1;
            }

            setRandomTarget();
        }
        mTimeToNextMove -= dt;
    }

    private void updateOverlayFx() {
        if (mOverlayFx != null) {
            mOverlayFx.updateDirection(mDirection, mScene.getWindSpeed(), mMind.mDrench != 0);
            if (mOverlayFx.isFinished()) {
                // The effect is dropped once finished, so updates stop.
                mOverlayFx = null;
            }
        }
    }

    private void updatePoisonFx(float dt) {
        if (mMind.mNeedPoisoned < -50) {
            mTimeToNextPoisonFx -= dt;
            if (mTimeToNextPoisonFx < 0) {
                // The puff is placed 15 to 35 units behind the sheep's centre on the default side,
                // mirrored when facing direction 1.
                float x = mScene.random.nextFloat() * 20 - 35;
                if (mDirection == 1) {
                    x *= -1;
                }
                float y = mHead.position.y - 15 + mScene.random.nextFloat() * 20;
                mScene.spawnPoisonFx(mWorldPosition.x + x, mWorldPosition.y, mScreenOffsetY + y);
                // The more negative mNeedPoisoned is, the shorter the gap. For -100 the next puff
                // comes after 0.25 to 0.5 seconds.
                mTimeToNextPoisonFx = mMind.mNeedPoisoned / 50 + 2 + 0.25f + mScene.random.nextFloat() * 0.25f;
            }
        }

    }

    private void updateShadow() {
        // Opacity is 50 on the ground and drops by 15 per sky height of lift. The scale shrinks
        // from 1 to 0.75 over one sky height. Both are clamped at 0.
        mShadow.setOpacity(Math.round(Math.max(0, 50 - (15f / mScene.getSkyHeight()) * mScreenOffsetY)));
        float shadowScale = Math.max(0, 1 - (0.25f / mScene.getSkyHeight()) * mScreenOffsetY);
        // Direction -1 keeps the sprite's own orientation, the other direction mirrors the shadow.
        if (mDirection == -1) {
            mShadow.setScaleX(mScaleFactor * shadowScale);
        } else {
            mShadow.setScaleX(-mScaleFactor * shadowScale);
        }
        mShadow.setScaleY(mScaleFactor * shadowScale);
    }

    private void updateSled(float dt) {
        // The sled item follows the sheep before the motion step, so it trails by one frame.
        if (mMind.mInteractItem != null && mMind.mInteractItem.gameItem instanceof ItemSled) {
            ItemSled sled = (ItemSled) mMind.mInteractItem.gameItem;
            sled.setWorldPosition(mWorldPosition.x, mWorldPosition.y);
        }
        switch (mState) {
            // Acceleration drops by 200 per second in every sled state. The sign handling always
            // applies it along the current direction of travel, so a positive value speeds the
            // sheep up. Once it turns negative the sled starts braking in state 38.
            case 37:
                mCurrentAccelerationX -= 200 * dt;
                if (mSpeedFallingX > 0) {
                    mSpeedFallingX += mCurrentAccelerationX * dt;
                } else if (mSpeedFallingX < 0) {
                    mSpeedFallingX -= mCurrentAccelerationX * dt;
                }
                mWorldPosition.x += mSpeedFallingX * dt;
                if (mCurrentAccelerationX < 0) {
                    setState(38);
                } else if (mWorldPosition.x < 20 || mWorldPosition.x > mScene.getPastureWidth() - 20) {
                    stopSled();
                }
                forcePositionUpdate();
                break;
            case 38:
                mCurrentAccelerationX -= 200 * dt;
                if (mSpeedFallingX > 0) {
                    mSpeedFallingX += mCurrentAccelerationX * dt;
                    // While braking, speed is clamped at zero, so the sled never reverses.
                    if (mSpeedFallingX < 0) {
                        mSpeedFallingX = 0;
                    }
                } else if (mSpeedFallingX < 0) {
                    mSpeedFallingX -= mCurrentAccelerationX * dt;
                    if (mSpeedFallingX > 0) {
                        mSpeedFallingX = 0;
                    }
                }
                // Collisions are off while the sled launches and come back 0.25 seconds into
                // braking.
                if (mIgnoreCollisions && mTimeInState > 0.25f) {
                    mIgnoreCollisions = false;
                }
                mWorldPosition.x += dt * mSpeedFallingX;
                if (Math.abs(mSpeedFallingX) < 15) {
                    setState(39);
                } else if (mWorldPosition.x < 20 || mWorldPosition.x > mScene.getPastureWidth() - 20) {
                    stopSled();
                }
                forcePositionUpdate();
                break;
            case 39:
                mCurrentAccelerationX -= 200 * dt;
                if (mSpeedFallingX > 0) {
                    mSpeedFallingX += mCurrentAccelerationX * dt;
                    if (mSpeedFallingX < 0) {
                        mSpeedFallingX = 0;
                    }
                } else if (mSpeedFallingX < 0) {
                    mSpeedFallingX -= mCurrentAccelerationX * dt;
                    if (mSpeedFallingX > 0) {
                        mSpeedFallingX = 0;
                    }
                }
                mWorldPosition.x += dt * mSpeedFallingX;
                if (Math.abs(mSpeedFallingX) == 0) {
                    mSpeedFactorX = 0;
                    stopSled();
                } else if (mWorldPosition.x < 20 || mWorldPosition.x > mScene.getPastureWidth() - 20) {
                    stopSled();
                }
                forcePositionUpdate();
                break;
            default:
                break;
        }
    }

    private void updateSounds() {
        AbstractAudioPlayer sound;
        for (int i = 0; i < mSound.length; i++) {
            sound = mSound[i];
            if (sound != null) {
                // A slot is freed after 5 seconds, but the local reference still gets this frame's
                // update.
                if (mTimeInExistence - mSoundTime[i] > 5f) {
                    mSound[i] = null;
                }
                // In low effects mode only sounds that are already fading are updated. Once
                // getFade returns 3 the slot is released.
                if (!mScene.lowEffects || sound.getFade() != 0) {
                    sound.updateSoundFadeOut();
                    sound.updateSoundPosition();
                    if (sound.getFade() == 3) {
                        mSound[i] = null;
                    }
                }
            }
        }
    }

    private void updateStateBased(float dt) {
        switch (mState) {
            case 1:
                updateAffections(dt);
                // Drench changes are applied only between idle animations, so a running idle
                // animation is not cut off. The flag stays set until then.
                if (mIdleAnim == 0 && mDrenchUpdate) {
                    animationStop(mDefaultAnim, false);
                    mUsedAffectionState = mAffectionState;
                    mDefaultAnim = getDefaultSetByNeedConditions();
                    animationScheduleSet(mDefaultAnim, 30);
                    animationDefaultSet(mDefaultAnim);
                    mDrenchUpdate = false;
                }
                updateIdleAnims(dt);
                updateIdleMovement(dt);
                break;
            case 2:
                if (mCurrentEyeAnim == null && mDrenchUpdate) {
                    animationStop(mDefaultAnim, false);
                    reconsiderWalkingAnimation(true);
                    mDrenchUpdate = false;
                }
                updateWalking(dt);
                updateAffections(dt);
                break;
            case 3:
                if (mTouchState != 0) {
                    updateDrag(dt);
                }
                if (mTimeWasTapped > 0.25f) {
                    mHead.setDisplayFrame(mAnimationSupply.mFrameSupply.getHeadPickedUp());
                    // The picked-up head frame is set once, 0.25 seconds after the tap. Negative
                    // infinity keeps the counter from ever reaching the threshold again.
                    mTimeWasTapped = Float.NEGATIVE_INFINITY;
                } else {
                    mTimeWasTapped += dt;
                }
                if (mDrenchUpdate) {
                    mDrenchUpdate = false;
                    animationStop(8, false);
                    animationStop(62, false);
                    resetCarriedAnimation();
                }
                break;
            case 4:
                updateHold(dt);
                setTappedTarget();
                break;
            case 5:
                updateFallingPosition(dt);
                break;
            case 6:
                // The landing ends with animation 10. A sheep that landed outside the boundaries
                // gets a walking target at its current position instead of going idle.
                if (mTimeInState >= mAnimMap.get(10).duration) {
                    mDefaultFrameBody = getDefaultSetByNeedConditions().bodyFrame;
                    animationStop(10, true);
                    animationStop(61, true);
                    if (isInBoundaries(mWorldPosition.x)) {
                        setState(1);
                    } else {
                        setTarget(mWorldPosition.x, mWorldPosition.y);
                    }
                }
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                updateTailShot(dt);
                break;
            case 12:
                // once the struck animation is over, return to standing
                if (mCurrentAnimIdle == null || mTimeInState <= TIME_STRUCK_BY_LIGHTNING) {
                    // The charge is passed on only once, after 0.8 * 0.2 = 0.16 seconds, because
                    // mLightningCharge is zeroed afterwards. Each hop passes one charge less,
                    // which bounds the chain length.
                    if (mTimeInState <= TIME_STRUCK_BY_LIGHTNING * TIME_LIGHTNING_PASS_FACTOR) {
                        break;
                    }
                    if (mLightningCharge <= 0) {
                        break;
                    }
                    // pass the remaining charge on to nearby sheep, props and items
                    for (ICollisionObject o : mScene.collisionCheckerGround.externalCollision(mWorldPosition.x, mWorldPosition.y,
                            LIGHTNING_PASS_RADIUS, 1, 0)) {
                        if (o instanceof Sheep) {
                            // Sheep already hit by this flash are skipped, so the charge cannot
                            // bounce back and forth between neighbours. Props and items are passed
                            // the flash id and left to decide for themselves.
                            if (((Sheep)o).mLastFlashID != mLastFlashID) {
                                ((Sheep) o).strikeByLightning(mLastFlashID, mLightningCharge - 1, mLastLightningSource);
                            }
                        }
                    }
                    for (ICollisionObject o : mScene.collisionCheckerGround.externalCollision(mWorldPosition.x, mWorldPosition.y,
                            LIGHTNING_PASS_RADIUS, 1, 1)) {
                        if (o instanceof PropSprite) {
                            ((PropSprite) o).prop.strikeByLightning(mLastFlashID, mLightningCharge - 1, mLastLightningSource);
                        }
                        if (o instanceof ItemSprite) {
                            ((ItemSprite) o).strikeByLightning(mLastFlashID, mLightningCharge - 1, mLastLightningSource);
                        }
                    }
                    mLightningCharge = 0;
                    break;
                }
                // This is reached only while an idle animation is still set after the struck time.
                animationStop(mCurrentAnimIdle, true);
                setState(1);
                // A hurt sheep panics, with itself as the plan object.
                if (mHurtWithLightning) {
                    playSound(Sounds.LIST_SHEEP_PANIC, 0, 0.8f, 60);
                    mMind.setPlan(9);
                    mMind.mPlan.setPlanObject(this);
                    mMind.mPlan.start(1);
                }
                break;
            case 13:
                mConsumeObject.prop.consume(dt);
                changeAffection(dt / 2, 0);
                // Eating ends after 3 seconds or when the food runs out. Either way state 18
                // follows, which returns to idle after 2.5 seconds.
                if (mTimeInState > 3 || mConsumeObject.prop.getFoodSupply() <= 0) {
                    setState(18);
                }
                break;
            case 14:
                if (mTimeInState > mAnimMap.get(25).duration) {
                    setState(15);
                }
                break;
            case 16: {
                Sheep other = mMind.mSignificantOther;
                if (other == null && mMind.mToySheep == null) {
                    setState(1);
                    break;
                }
                if (mTimeInState > 3.0f) {
                    // Both partners run this check, but the first to pass 3 seconds leaves for
                    // state 17, so the second sees the partner no longer in state 16 and spawns
                    // nothing. This gives at most one lamb per pair, and none once the flock holds
                    // 100 sheep.
                    if (other != null && other.mState == 16
                            && mScene.sheepTracker.getFlockSize() < 100) {
                        // place the new lamb between both sheep
                        mScene.addBreedSheep((mWorldPosition.x + other.mWorldPosition.x) / 2,
                                (mWorldPosition.y + other.mWorldPosition.y) / 2, mScaleFactor);
                    }
                    setState(17);
                    break;
                }
                // Both sheep wait here with the timer held at zero until the partner has also
                // entered state 16, so the 3 second countdown starts together. With only a toy
                // sheep there is nothing to wait for.
                if (mTimeInState <= dt) {
                    if (other != null && other.mState != 16) {
                        mTimeInState = 0;
                    }
                    break;
                }
                if (mCurrentAnimIdle == null) {
                    float y = 0;
                    if (other != null && mMind.mToySheep == null) {
                        y = other.mWorldPosition.y;
                    } else if (mMind.mToySheep != null && other == null) {
                        y = mMind.mToySheep.getItemSprite().getWorldPosition().y;
                    }

                    // The sheep faces up or down towards its partner. If both a partner and a toy
                    // sheep are set, y stays 0.
                    if (y < mWorldPosition.y) {
                        if (isDrenched()) {
                            mCurrentAnimIdle = mAnimMap.get(70);
                        } else {
                            mCurrentAnimIdle = mAnimMap.get(20);
                        }
                    } else {
                        if (isDrenched()) {
                            mCurrentAnimIdle = mAnimMap.get(69);
                        } else {
                            mCurrentAnimIdle = mAnimMap.get(19);
                        }
                    }
                    animationScheduleSet(mCurrentAnimIdle, 30);
                }
                break;
            }
            case 17:
                if (mCurrentAnimIdle == null) {
                    int i = mScene.random.nextInt(2);
                    switch (i) {
                        case 0:
                            mCurrentAnimIdle = mAnimMap.get(44);
                            break;
                        case 1:
                            mCurrentAnimIdle = mAnimMap.get(45);
                            break;
                    }
                    animationScheduleSet(mCurrentAnimIdle, 30);
                }
                if (mTimeInState > 3.0f) {
                    setState(1);
                }
                updateIdleMovement(dt);
                break;
            case 18:
                if (mTimeInState > 2.5f) {
                    setState(1);
                }
                break;
            case 19:
                // The sheep stays here until no idle animation runs and mTimer has passed, then
                // starts walking.
                if (mIdleAnim == 0 && mTimeInState > mTimer) {
                    setState(2);
                } else {
                    updateIdleAnims(dt);
                }
                break;
            case 20:
                if (mTimeInState >= mAnimMap.get(23).duration) {
                    setState(21);
                }
                break;
            case 21:
                if (mDrenchUpdate) {
                    mDrenchUpdate = false;
                    animationStop(mMergedAnimation, false);
                    mergeAnimationsInit(24);
                    if (isDrenched()) {
                        mergeAnimationsAppend(56);
                    }
                    animationScheduleSet(mMergedAnimation, 30);
                }
                // count down to the next snore sound, play it when it's time
                mTimeNextSnoreSound -= dt;
                if (mTimeNextSnoreSound <= 0) {
                    startSnoreSound();
                }
                // Health gains a fixed amount on every update while asleep, regardless of dt.
                mMind.changeHealth(0.2f);
                break;
            case 22:
                if (mTimeInState >= mAnimMap.get(10).duration) {
                    mDefaultFrameBody = getDefaultSetByNeedConditions().bodyFrame;
                    animationStop(10, true);
                    animationStop(61, true);
                    setState(1);
                }
                break;
            case 23:
                mConsumeObject.prop.consume(dt);
                changeAffection(dt / 2, 0);
                if (mConsumeObject.prop.getWaterSupply() <= 0) {
                    setState(1);
                    break;
                }
                if (mTimeInState > 3) {
                    // A still thirsty sheep restarts at 1 second, so drinking goes on in 2 second
                    // steps until thirst is gone or the water runs out.
                    if (mMind.mNeedDrink < 0) {
                        mTimeInState = 1;
                        break;
                    }
                    setState(1);
                }
                break;
            case 24:
                updateHappypointGain(dt);
                break;
            case 25:
                if (mTimeInState > 0.5f) {
                    // scale up over time
                    mGrowFactor += dt * (1.5f);
                    if (mGrowFactor >= 1) {
                        mGrowFactor = 1;
                        growUp();
                        setState(1);
                    }
                    scaleUpdate();
                }
                break;
            case 26:
                updateChargeFlash(dt);
                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 40:
            case 42:
                updateStateItems(dt);
                break;
            case 37:
            case 38:
            case 39:
                updateSled(dt);
                break;
            case 41:
                updateSurpriseCakeJump(dt);
                break;
            default:
                break;
        }
    }

}
