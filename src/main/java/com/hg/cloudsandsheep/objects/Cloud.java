/*
 * Simulates one draggable sky cloud in the pasture scene. Each frame, update() advances its timers
 * and resolves the closest cloud found by the collision pass, either merging with it or pulling it
 * closer. It then logs the drag input, checks for a back-and-forth shake that splits the cloud,
 * and runs the behaviour of the current state: idle drifting toward the wind speed, tapped, or
 * carried by the finger. The touch callbacks onTap, touchDragBy and onRelease only collect input
 * and switch states, and the per-frame methods consume and clear that input. Size category chooses
 * the special: category 8 rains and spawns mud props, and category 16 warns with thunder and then
 * strikes with lightning. spawnAt or read must run before update, because they create the shadows,
 * the animation map and the flash sprite that later calls use.
 */
package com.hg.cloudsandsheep.objects;

import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.fx.ParticleEmitterTrailing;
import com.hg.cloudsandsheep.objects.props.MudProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The sky collision checker reports overlaps through onCollide, the touch layer drives onTap,
 * touchDragBy and onRelease, and the sound system hands back finished players through
 * releaseSound.
 */
public class Cloud extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, ISoundObject {

    /**
     * Created lazily by rainStart and kept for the cloud's lifetime; its own scheduling is
     * removed, so it only advances inside updateRain.
     */
    private ParticleEmitterTrailing mRainEmitter;
    /**
     * States of the lean-animation machine in calculateMovingFrames: standing, leaning while the
     * drag moves, and a one-step overshoot on the way back to standing.
     */
    private final int FRAME_STATE_STANDING = 0;
    private final int FRAME_STATE_RIGHT = 1;
    private final int FRAME_STATE_RIGHT_BOUNCE_BACK = 2;
    private final int FRAME_STATE_LEFT = 3;
    private final int FRAME_STATE_LEFT_BOUNCE_BACK = 4;
    /**
     * Caps only the horizontal part of the release speed in calculateDragEndSpeed; the vertical
     * part is not clamped.
     */
    public static float MAX_DRAG_SPEED = 6000f;
    /**
     * Held until spawnAt sets STATE_IDLE directly, without passing through setState.
     */
    private static final int STATE_UNKNOWN = 0;
    /**
     * Seconds a later shake stroke may last before checkSplitShake folds the buffer back into a
     * single stroke.
     */
    private static final float SPLIT_MAX_DIRECTION_TIME = 0.2f;
    /**
     * Weights the other cloud's size in the merge pull. With two size-2 clouds the other moves
     * 2/62 of the gap per frame: (2*x + 60*otherX) / 62.
     */
    private static final int MERGE_GRAVITY_FACTOR = 30;
    /**
     * Seconds after a state change during which isMergeAllowed uses the player size limit instead
     * of the scene limit.
     */
    private static final float USER_DELAY = 1f;
    private static final boolean JUMP_TO_FINGER = false;
    /**
     * Squared distance of 10 px. It serves both as the finger travel that turns a tap into a carry
     * and as the centre distance at which two clouds merge.
     */
    private static final float DRAG_DISTANCE_MIN = 10f * 10f;
    /**
     * Compared with per-second drag speeds (drag delta divided by dt) in touchScrollAllowance.
     */
    private static final int DRAG_BORDER_MIN = 25;
    private static final float LIGHTNING_HIT_AREA_FACTOR = 0.75f;
    private static final int STATE_IDLE = 1;
    private static final int STATE_CARRIED = 2;
    private static final int STATE_TAPPED = 3;
    /**
     * A shake stroke must cover a squared length of 900 (30 px) before a reversal starts a new
     * stroke.
     */
    private static final float SPLIT_MIN_SQ_DISTANCE = 30 * 30;
    public static float SPLIT_TIME_RESET = 1.0f;
    public static float SPLIT_TIME_RESET_COUNTER = 1f;
    public static int SPLIT_DIRECTION_CHANGES_MIN = 2;
    /**
     * Number of strokes kept in mSplitBuf; a long enough reversal while the last slot is in use
     * splits the cloud.
     */
    private static final int SPLIT_DIRECTIONS = 3;
    /**
     * Row indices into mSplitBuf and mDragLog: horizontal delta, vertical delta, and time.
     */
    private static final int X = 0;
    private static final int Y = 1;
    private static final int T = 2;
    /**
     * Seconds a cloud must stay in the tapped state before a player-triggered special starts.
     */
    private static final float TAP_TIME_TO_TRIGGER = 0.3f;
    public static final float BORDER_FACTOR_TOP = 1.15f;
    public static final float BORDER_FACTOR_BOTTOM = 0.25f;
    /**
     * Seconds of existence before a cloud takes part in collisions, both when recording a collider
     * and when resolving one.
     */
    public static float MIN_TIME_TO_COLLIDE = 2.5f;
    /**
     * The next warning comes constant + random * variation seconds ahead; calculateSpecialTime
     * then adds the matching *_WARNING lead to get the special time.
     */
    private static final float SPECIAL_TIME_RAIN_CONSTANT = 2f;
    private static final float SPECIAL_TIME_RAIN_VARIATION = 6f;
    private static final float SPECIAL_TIME_LIGHTNING_VARIATION = 10f;
    private static final float SPECIAL_TIME_LIGHTNING_CONSTANT = 3f;
    private static final float SPECIAL_TIME_LIGHTNING_WARNING = 3f;
    private static final float SPECIAL_TIME_RAIN_WARNING = 3f;
    /**
     * delayWarning pushes an overdue warning 0.25 to 1.0 seconds into the future.
     */
    private static final float SPECIAL_TIME_DELAY_VARIATION = 0.75f;
    private static final float SPECIAL_TIME_DELAY_CONSTANT = 0.25f;
    /**
     * After a tap on a rain cloud is released, rain lasts max(3, held seconds * 3); a 2 s hold
     * gives 6 s.
     */
    private static final float SPECIAL_TIME_RAIN_TRIGGER_FACTOR = 3f;
    private static final float SPECIAL_TIME_RAIN_TRIGGER_MINIMUM = 3f;
    /**
     * Mud props spawn every 2.5 to 7.5 seconds while raining.
     */
    private static final float TIME_RAIN_SPAWN_CONSTANT = 2.5f;
    private static final float TIME_RAIN_SPAWN_VARIATION = 5f;
    /**
     * The sprite is drawn 30 px below mScreenPos; getTouchAnchorY compensates for this when rating
     * touches.
     */
    private static final float CLOUD_GRAPHIC_OFFSET_Y = -30f;
    private static final float MOVING_FRAME_DISTANCE_MIN = 1f;
    /**
     * Opacity units gained per second while the shadow fades in.
     */
    private static final float OPACITY_GAIN_FACTOR = 100f;
    private static final int MIN_MERGE_DISTANCE = 10;
    private static final int ADDITIONAL_SHADOW_OFFSET = 10;
    private static final int SHADOW_MAX_OPACITY = 50;
    private static final float SHADOW_SCALE_THUNDER_CLOUD = 0.8f;
    public static float SPLIT_TIME_TO_COMPLETE_MAX = 0.75f;
    /**
     * Scale at world y 0. SCALE_FACTOR_DEPTH_INFLUENCE lowers it linearly to 0.85 at the far edge
     * of the pasture.
     */
    public static final float SCALE_FACTOR_FRONT = 1.1f;
    public static float SPLIT_TIME_TO_COMPLETE_MIN = 0f;
    public static int SPLITTED_CLOUDS_MAX = 4;
    public static int SPLITTED_CLOUDS_MIN = 2;
    public static final float SCALE_FACTOR_DEPTH_INFLUENCE = 0.25f;
    public static float SPLIT_MOVE_DISTANCE_MIN = 1.5f;

    // * member variables
    CCSprite mShadowSprite;
    /**
     * World units per second. mSpeedX eases toward the scene wind speed in updateIdleMovement, and
     * mSpeedY is only damped toward zero.
     */
    public float mSpeedX;
    public float mSpeedY;
    /**
     * Source of truth while idle. While carried it is recomputed from mScreenPos in updateDrag.
     */
    public CGPoint mWorldPosition = new CGPoint();
    /**
     * Camera projection of mWorldPosition plus the sky screen offset. The sprite, the shadow and
     * touch rating all read it.
     */
    public CGPoint mScreenPos = new CGPoint();
    public CGPoint mScreenTarget = new CGPoint();
    public float mWindFactor = 0.075f;
    /**
     * Fixed at construction; the shadow is drawn this far below the cloud on screen.
     */
    public final float mOffsetY;
    CloudGraphics mFrameSupply;
    /**
     * Easing rates, drawn at random in spawnAt and restored by read.
     */
    private float mAccelerationX;
    private float mAccelerationY;
    /**
     * True while a rain or lightning special is running; its end time is kept in mTimeTriggerEnd.
     */
    private boolean mTriggered;
    /**
     * onCollide ignores all contacts while this is false; resetSplitValues sets it back to true.
     */
    private boolean mMergable = true;
    private float mTimeInExistence;
    /**
     * Set on the absorbed cloud in a merge, and by seize. It blocks taps and collision resolution.
     */
    private boolean mConsumed = false;
    private HapticPlayer mHapticLoop = null;
    private float mTimeInState = 0f;
    private int mState = STATE_UNKNOWN;
    private float mTimeTriggerEnd;
    /**
     * Screen position at the moment of the tap; the carried position is this plus mDragVec.
     */
    private CGPoint mScreenPositionBeforeDrag = new CGPoint();
    /**
     * Finger deltas gathered by touchDragBy between frames and consumed, then zeroed, by
     * updateDrag.
     */
    private float mCurrentDragX = 0f;
    private float mCurrentDragY = 0f;
    /**
     * Horizontal movement since the last lean-frame step; touch drags add to it, and so does
     * forcePositionUpdate while the cloud is held.
     */
    private float mMoveX = 0f;
    private CGPoint mDragVec = new CGPoint();
    /**
     * Speed given by the player. It is set on release and mixed in merges, and it decays toward
     * the wind in updateIdleMovement.
     */
    private CGPoint mDragSpeed;
    private int mMovingState;
    private CloudSprite mCloudView;
    /**
     * Signed lean offset passed to getMovingFrame, ranging from -3 to 3; the sign gives the lean
     * side.
     */
    private int mMovingFrameCount = 0;
    private boolean mHeld = false;
    private float mTimeTillNextFrame = 0;
    /**
     * Time of existence at which the next idle special fires; it is always derived from
     * mTimeNextWarning.
     */
    private float mTimeNextSpecial;
    /**
     * Animations keyed by tag; mAnimRunning records which tags are active so animationReset can
     * stop them.
     */
    private SparseArray<CloudGraphics.CloudAnimation> mAnimMap = new SparseArray<CloudGraphics.CloudAnimation>();
    private CCSprite mExtraSprite = null;
    /**
     * Parent of the lightning flash sprite. It is rotated and stretched so the flash reaches a
     * lightning rod.
     */
    private CCNode mExtraNode = null;
    /**
     * Rod chosen by triggerLightning; triggerEnd strikes it instead of ground objects and then
     * clears it.
     */
    ItemLightningRod mLightningRod;
    /**
     * Chunk token returned by collisionCheckerSky.positionUpdate and passed back on the next
     * update and on removal.
     */
    private CollisionChecker.CollisionInfo mCurrentWorldChunk = CollisionChecker.JUST_SPAWNED;
    private float mTimeNextWarning;
    private ICollisionObject mCollider = null; // stores closest object after collision check (only ok for single thread)
    /**
     * Squared distance to mCollider, so that only the nearest reported cloud is kept in a frame.
     */
    private float mColliderDistanceSquare = Float.MAX_VALUE;
    private int mShadowOpacity = 0;
    /**
     * When false the cloud bounces on spawn and its shadow fades in during update.
     */
    public boolean createdByPasture = true;
    /**
     * Finger delta of the current frame only. The shake check and the merge pull-direction test
     * read it, and resolveDrag clears it.
     */
    private CGPoint mLastDrag;
    private float mScaleFactor = SCALE_FACTOR_FRONT;
    /**
     * Also sets the collision-shadow and mud-search radius as mShadowScale * 84.
     */
    private float mShadowScale = SHADOW_SCALE_THUNDER_CLOUD;
    private float mTimeNextRainSpawn = 0f;
    private boolean mRainQualityLow = false;
    private PastureScene mScene;
    /**
     * 40 % of the sprite width, recomputed whenever the frame is reset.
     */
    private float mRadius;
    private float mSquareRadius;
    /**
     * Indexed [row][stroke]: per stroke the summed drag vector and its start time.
     */
    private float[][] mSplitBuf = new float[SPLIT_DIRECTIONS][3];
    private int mSplitCurrentIndex = -1;
    /**
     * Scratch point reused for camera conversions and emitter spread, to avoid allocations each
     * frame.
     */
    private CGPoint mPointBuf = new CGPoint();
    /**
     * Cleared while a lightning cloud is charged. It blocks dragging, lean frames, shake splitting
     * and scroll allowance.
     */
    private boolean mMayMove = true;
    /**
     * Extreme horizontal drag speeds (px/s) of the current hold, reset on release.
     */
    private float mMaxDragX = 0f;
    private float mMinDragX = 0f;
    /**
     * Random pick in 0..99990 that selects the default frame variant; it is saved so a reloaded
     * cloud looks the same.
     */
    private int mVariation;
    private HashSet<Integer> mAnimRunning = new HashSet<Integer>();
    /**
     * Ground shadow used for collisions and rain; doPositionUpdate only moves it while the cloud
     * size is at least 4.
     */
    Shadow mCollisionShadow;
    /**
     * Last one-shot sound and the time it started. updateSounds forgets it after 5 seconds or once
     * it reports fade state 3.
     */
    private AbstractAudioPlayer mSound = null;
    private float mSoundTime = 0f;
    /**
     * Ring buffer of the last 10 frames: drag x, drag y and dt, feeding calculateDragEndSpeed.
     */
    private float[][] mDragLog = new float[3][10];
    /**
     * Total count of logged frames. Slots are picked with modulo 10, and the value limits how many
     * slots are read.
     */
    private int mDragLogIndex = 0;
    private AbstractAudioPlayer mWindLoop = null;
    private AbstractAudioPlayer mRainLoop = null;
    private boolean mIsRaining = false;

    /**
     * Only wires up the scene and the graphics; the cloud has no frame, shadow or animations until
     * spawnAt or read runs.
     */
    public Cloud(PastureScene scene, CloudGraphics graphicsList) {
        super();
        mScene = scene;
        mFrameSupply = graphicsList;
        mOffsetY = scene.getSkyScreenOffsetY();
        mCloudView = new CloudSprite(this, scene);
        mLastDrag = new CGPoint();
        mLastDrag.set(0, 0);
        mDragSpeed = new CGPoint();
        mDragSpeed.set(0, 0);
        mMovingState = FRAME_STATE_STANDING;

        // Stored and written to saves so the frame variant survives a reload.
        mVariation = scene.random.nextInt(99991);
    }

    private void animationInit() {
        mFrameSupply.fillAnimationMap(mAnimMap, mScene);
    }

    /**
     * Returns to the default frame for the current size after stopping every animation recorded as
     * running.
     */
    private void animationReset() {
        // stop all cloud animations
        for (Integer tag : mAnimRunning) {
            this.stopActionByTag(tag);
        }
        mAnimRunning.clear();
        // fall back to regular look of cloud
        this.setDisplayFrame(mFrameSupply.getDefaultFrame(mCloudView.getSizeCategory(), mVariation));
    }

    /**
     * Sums the logged drag deltas and frame times over up to ten slots and divides distance by
     * time, giving pixels per second. For example, 60 px over 0.1 s adds 600 to the drag speed.
     */
    private void calculateDragEndSpeed() {
        CGPoint vec = new CGPoint();
        float time = 0;
        for (int i = 0; i < mDragLog[X].length; i ++) {
            if (i >= mDragLogIndex) {
                break;
            }
            int idx = (mDragLogIndex - i) % mDragLog[X].length;
            vec.x += mDragLog[X][idx];
            vec.y += mDragLog[Y][idx];
            time += mDragLog[T][idx];
        }
        // Added to mDragSpeed, which onTap zeroed, and clamped to ±MAX_DRAG_SPEED horizontally.
        mDragSpeed.x += Math.max(-MAX_DRAG_SPEED, Math.min(vec.x / time, MAX_DRAG_SPEED));
        mDragSpeed.y += vec.y / time;
        // Only the horizontal release speed moves the cloud; mSpeedY is zeroed while mDragSpeed.y
        // keeps its value.
        mSpeedX = mDragSpeed.x;
        mSpeedY = 0;
    }

    /**
     * Maps |mMoveX| to a target lean of 3 (above 10 px), 2 (above 5), 1 (above 1) or 0. While
     * held, it steps the count one unit per call toward that target. Once the movement stops it
     * walks the count back and overshoots one step past zero; for example 3, 2, 1, 0, -1 in
     * bounce-back, then 0 standing.
     */
    private void calculateMovingFrames() {
        // setup
        float absMovement = Math.abs(mMoveX);
        int frameOffset;
        if (absMovement > 10f) {
            frameOffset = 3;
        } else if (absMovement > 5f) {
            frameOffset = 2;
        } else if (absMovement > MOVING_FRAME_DISTANCE_MIN) {
            frameOffset = 1;
        } else {
            frameOffset = 0; // do nothing
        }
        // A negative mMoveX leans toward FRAME_STATE_RIGHT with positive counts, and a positive
        // mMoveX leans toward LEFT with negative counts.
        if (mHeld && mMoveX < -MOVING_FRAME_DISTANCE_MIN) {
            mMovingState = FRAME_STATE_RIGHT;
            if (mMovingFrameCount < frameOffset) {
                mMovingFrameCount ++;
            }
            mMoveX = 0;
            return;
        } else if (mHeld && mMoveX > MOVING_FRAME_DISTANCE_MIN) {
            mMovingState = FRAME_STATE_LEFT;
            if (mMovingFrameCount > -frameOffset) {
                mMovingFrameCount --;
            }
            mMoveX = 0;
            return;
        }
        // bounce back
        switch(mMovingState) {
            case FRAME_STATE_STANDING:
                break;
            case FRAME_STATE_RIGHT:
                mMovingFrameCount--;
                // With only slight movement left, the lean settles straight to zero without the
                // overshoot.
                if (frameOffset == 1) {
                    if (mMovingFrameCount <= 0) {
                        mMovingState = FRAME_STATE_STANDING;
                        mMovingFrameCount = 0; // just to be save
                    }
                } else if (mMovingFrameCount < 0) {
                    mMovingState = FRAME_STATE_RIGHT_BOUNCE_BACK;
                }
                break;
            case FRAME_STATE_RIGHT_BOUNCE_BACK:
                mMovingFrameCount++;
                if (mMovingFrameCount >= 0) {
                    mMovingState = FRAME_STATE_STANDING;
                }
                break;
            case FRAME_STATE_LEFT:
                mMovingFrameCount ++;
                if (frameOffset == 1) {
                    if (mMovingFrameCount >= 0) {
                        mMovingState = FRAME_STATE_STANDING;
                        mMovingFrameCount = 0; // just to be safe
                    }
                } else if (mMovingFrameCount > 0) {
                    mMovingState = FRAME_STATE_LEFT_BOUNCE_BACK;
                }
                break;
            case FRAME_STATE_LEFT_BOUNCE_BACK:
                mMovingFrameCount--;
                if (mMovingFrameCount <= 0) {
                    mMovingState = FRAME_STATE_STANDING;
                }
                break;
        }
        mMoveX = 0;
    }

    /**
     * Adds the 3 s warning lead for categories 16 and 8; other categories fire their special at
     * the warning time itself.
     */
    private float calculateSpecialTime(float var) {
        switch (mCloudView.getSizeCategory()) {
            case 16: // large cloud
                var += SPECIAL_TIME_LIGHTNING_WARNING;
                break;
            case 8:
                var += SPECIAL_TIME_RAIN_WARNING;
                break;
        }
        return var;
    }

    /**
     * Detects a shake from per-frame drag vectors. Forward motion grows the current stroke, and a
     * reversal after a stroke of at least 30 px opens the next one. A long enough reversal while
     * all three strokes are in use splits the cloud toward the final drag direction. For example:
     * right 40 px is stroke 0, left 35 px is stroke 1, right 35 px is stroke 2, then a left
     * reversal splits.
     */
    private void checkSplitShake(float dt) {
        // constants
        final float dragX = mLastDrag.x;
        final float dragY = mLastDrag.y;
        // Frames without finger movement leave the buffer unchanged.
        if (dragX == 0 && dragY == 0) {
            return;
        }
        // setup
        if (mSplitCurrentIndex == -1) { // first part
            mSplitBuf[X][0] = dragX;
            mSplitBuf[Y][0] = dragY;
            mSplitBuf[T][0] = mTimeInExistence;
            mSplitCurrentIndex = 0;
            return;
        }

        // evaluate
        final float lastX = mSplitBuf[X][mSplitCurrentIndex];
        final float lastY = mSplitBuf[Y][mSplitCurrentIndex];
        final float SQUARE_DISTANCE = lastX * lastX + lastY * lastY;
        // A dot product, not a true cosine: only its sign is used, and a negative value means the
        // drag reversed against the current stroke.
        final float COS = dragX * lastX + dragY * lastY;
        if (COS < 0) {
            // moved back
            if (SQUARE_DISTANCE < SPLIT_MIN_SQ_DISTANCE) {
                // The stroke was too short to count, so the reversal simply restarts it from this
                // drag.
                mSplitBuf[X][mSplitCurrentIndex] = dragX;
                mSplitBuf[Y][mSplitCurrentIndex] = dragY;
                mSplitBuf[T][mSplitCurrentIndex] = mTimeInExistence;
            } else {
                // moved enough, only a limited number of direction changes is tracked
                int indexNext = mSplitCurrentIndex + 1;
                if (indexNext >= SPLIT_DIRECTIONS) {
                    mSplitCurrentIndex = -1;
                    splitCloud(Math.signum(dragX));
                    return;
                } else {
                    mSplitCurrentIndex = indexNext;
                    mSplitBuf[X][mSplitCurrentIndex] = dragX;
                    mSplitBuf[Y][mSplitCurrentIndex] = dragY;
                    mSplitBuf[T][mSplitCurrentIndex] = mTimeInExistence;
                }
            }
        } else {
            // moved forward
            if (mSplitCurrentIndex > 0 && mTimeInExistence - mSplitBuf[T][mSplitCurrentIndex] > SPLIT_MAX_DIRECTION_TIME) {
                // discard old move phases, backwards move must have taken too long
                mSplitBuf[X][0] = dragX + mSplitBuf[X][mSplitCurrentIndex];
                mSplitBuf[Y][0] = dragY + mSplitBuf[Y][mSplitCurrentIndex];
                mSplitBuf[T][0] = mSplitBuf[T][mSplitCurrentIndex];
                mSplitCurrentIndex = 0;
            } else {
                mSplitBuf[X][mSplitCurrentIndex] += dragX;
                mSplitBuf[Y][mSplitCurrentIndex] += dragY;
            }
        }
    }

    /**
     * Acts only when no special is running and the warning time has passed. It gives the cloud a
     * short pause so a merge, split or release does not fire a special at once.
     */
    private void delayWarning() {
        if (!mTriggered && mTimeInExistence > mTimeNextWarning) {
            // short random delay
            mTimeNextWarning = mTimeInExistence + SPECIAL_TIME_DELAY_CONSTANT + (float) Math.random() * SPECIAL_TIME_DELAY_VARIATION;
            mTimeNextSpecial = calculateSpecialTime(mTimeNextWarning);
        }
    }

    /**
     * Places the sprite 30 px below mScreenPos and the shadow below it by mOffsetY, lowered
     * further with depth scale. It then re-registers the cloud in the sky collision grid.
     */
    private void doPositionUpdate() {
        setPosition(mScreenPos.x, mScreenPos.y + CLOUD_GRAPHIC_OFFSET_Y);
        mShadowSprite.setPosition(mScreenPos.x, mScreenPos.y - mOffsetY + 1f + mScaleFactor * ADDITIONAL_SHADOW_OFFSET);
        mCurrentWorldChunk = mScene.collisionCheckerSky.positionUpdate(this, mCurrentWorldChunk, 0);
        // The collision shadow matches rainSpawnProp's geometry: radius = mShadowScale * 84,
        // centred 10 above the cloud minus a quarter radius.
        if (mCloudView.getSize() >= 4) {
            final float SQUARE_DEPTH_FACTOR = 1f / 4f;
            float radius = mShadowScale * 84f;
            float posX = mWorldPosition.x;
            float posY = mWorldPosition.y + 10f - radius * SQUARE_DEPTH_FACTOR;
            mCollisionShadow.setRadius(radius);
            mCollisionShadow.updatePosition(posX, posY);
        }
    }

    /**
     * Adds round(dt * 100) per frame and shows the value only while it is at most 50. At 60 fps
     * the steps are 2, so opacity goes 2, 4 … 50 and then stops.
     */
    private void fadeInShadow(float dt) {
        int shadowFadeIn = Math.round(dt * OPACITY_GAIN_FACTOR);
        mShadowOpacity += shadowFadeIn;
        if (mShadowOpacity <= SHADOW_MAX_OPACITY) {
            mShadowSprite.setOpacity(mShadowOpacity);
        }
    }

    /**
     * Fade state 2 is what the start methods look for when they revive a loop; updateSounds
     * releases a player once it reports state 3.
     */
    private void fadeOutLoop(AbstractAudioPlayer loop) {
        if (loop != null) {
            loop.setFade(2);
        }
    }

    /**
     * Refuses merges when either cloud has size 16 or more. While either cloud is held, or changed
     * state less than USER_DELAY ago, both sizes must be under the player limit; otherwise they
     * must be under the scene's maximum category.
     */
    private boolean isMergeAllowed(Cloud otherCloud) {
        // inspect only own permissions
        final int SIZE = mCloudView.getSize();
        final int OTHER_SIZE = otherCloud.mCloudView.getSize();
        if (SIZE >= 16 || OTHER_SIZE >= 16) {
            // no merge if beyond border limit
            return false;
        }
        if (mHeld || otherCloud.mHeld || mTimeInState < USER_DELAY || otherCloud.mTimeInState < USER_DELAY) {
            int limit = mScene.flockPermissions.getMaxCloudSizeByPlayer();
            return SIZE < limit && OTHER_SIZE < limit;
        } else {
            int limit = mScene.flockPermissions.getMaxCloudSizeCategory();
            return SIZE < limit && OTHER_SIZE < limit;
        }
    }

    /**
     * Absorbs otherCloud into this one. It flags and removes the other, mixes speeds by size,
     * grows the view, and then reconciles rain and warnings, tracking, sound and haptics with the
     * new size category.
     */
    private void mergeWith(Cloud otherCloud) {
        // flag object for removal
        otherCloud.mConsumed = true;
        // calculate new speeds
        final int SIZE = mCloudView.getSize();
        final int OTHER_SIZE = otherCloud.mCloudView.getSize();
        final int NEW_SIZE = SIZE + OTHER_SIZE;
        // Size-weighted average of speeds: size 3 at 10 and size 1 at 50 give (30 + 50) / 4 = 20.
        mDragSpeed.x = (mDragSpeed.x * SIZE + otherCloud.mDragSpeed.x * OTHER_SIZE) / NEW_SIZE;
        mSpeedX = (mSpeedX * SIZE + otherCloud.mSpeedX * OTHER_SIZE) / NEW_SIZE;
        mScene.removeCloud(otherCloud, false);
        // stop wind loop
        otherCloud.fadeOutLoop(otherCloud.mWindLoop);
        // check for special states of completed cloud
        CloudGraphics.CloudAnimation anim;
        int maxCategory = Math.max(mCloudView.getSizeCategory(), otherCloud.mCloudView.getSizeCategory());
        int oldCategory = mCloudView.getSizeCategory();
        // meat
        mCloudView.growBy(otherCloud.mCloudView.getSize());
        startBounce();
        forceShadowScaleUpdate();
        Sounds sounds = Sounds.getInstance();
        int[] soundList = Sounds.LIST_MERGE_CLOUDS;
        // Matching the larger previous category means the merge did not raise the category, so an
        // ongoing special may carry over.
        if (mCloudView.getSizeCategory() == maxCategory) {
            // size category has not changed
            if (otherCloud.mIsRaining && !mIsRaining) {
                // Each cloud counts its own existence time, so the other's remaining rain is
                // shifted into this cloud's clock. Other at 10 s ending at 15, this at 4 s, gives
                // an end of 9, keeping 5 s left.
                mTimeTriggerEnd = mTimeInExistence - otherCloud.mTimeInExistence + otherCloud.mTimeTriggerEnd;
                mTriggered = true;
                rainStart();
            } else if (!mIsRaining) {
                delayWarning();
            }
            if (mIsRaining && !mHeld && !mAnimRunning.contains(5)) {
                anim = mAnimMap.get(5);
                anim.start(this);
                mAnimRunning.add(5);
            }
            soundList = Sounds.LIST_SMALL_MERGE;
        } else {
            // combined cloud has changed size category
            if (mTriggered) {
                // special ending already
                mTriggered = false;
            }
            rainStop();
            resetWarning();
        }
        // tracking
        if (mCloudView.getSizeCategory() != oldCategory) {
            mScene.generalTracker.removeCloudBySizeCategory(oldCategory);
            mScene.generalTracker.addCloudBySizeCategory(mCloudView.getSizeCategory());
        }
        // sound
        int priority = sounds.calculatePriority(this, 30);
        if (mHeld || otherCloud.mHeld) {
            priority = 90;
        }
        if (mCloudView.getSizeCategory() >= 8) {
            mScene.signManager.solveSign(5, mWorldPosition.x, mWorldPosition.y, mOffsetY);
        }
        // The absorbed cloud is already removed but may still own an emitter and a rain loop, so
        // its rain is stopped too.
        otherCloud.rainStop();
        mSound = sounds.playSoundRandom(soundList, false, this, 0.5f, 0.f, priority);
        mSoundTime = mTimeInExistence;
        // haptics
        stopHapticLoop();
        HapticPlayer.createWithEffectId(-1, 26, 8, 5, 0f).play();
    }

    /**
     * Carrying starts the wind loop. Returning to idle with a rain special still running restarts
     * the rain animation (tag 5) if it is missing.
     */
    private void onEnterState(int oldState, int newState) {
        switch(newState) {
            case STATE_CARRIED:
                startWindLoop();
                break;
            case STATE_IDLE:
                if (mTriggered && mCloudView.getSizeCategory() == 8 && !mAnimRunning.contains(5)) {
                    CloudGraphics.CloudAnimation anim = mAnimMap.get(5);
                    anim.start(this);
                    mAnimRunning.add(5);
                }
                break;
        }
    }

    /**
     * Leaving the carried state drops any partial shake and fades the wind. Leaving the tapped
     * state restores the default look and unlocks movement that a lightning charge may have
     * locked.
     */
    private void onLeaveState(int oldState, int newState) {
        switch (oldState) {
            case STATE_CARRIED:
                resetSplitValues();
                fadeOutLoop(mWindLoop);
                break;
            case STATE_TAPPED:
                if (newState != STATE_TAPPED) {
                    animationReset();
                    mMayMove = true;
                }
                break;
        }
    }

    /**
     * The emitter shifts its particles by this amount on its next update so the rain trails behind
     * the moving cloud.
     */
    private void rainAdjustBy(float distance) {
        mRainEmitter.setNextChangeX(distance);
    }

    /**
     * Skipped while the cloud is more than one radius outside the pasture horizontally. Otherwise
     * it asks the map generator for a free point under the collision shadow and places a mud prop
     * there.
     */
    private void rainSpawnProp(float dt) {
        if (mWorldPosition.x < -mRadius || mWorldPosition.x > mScene.getPastureWidth() + mRadius) {
            return;
        }
        final float COLLISION_SIZE = mShadowScale * 84f;
        final float HEIGHT = mWorldPosition.y + 10f - COLLISION_SIZE / 4f;
        boolean found = mScene.getMapGenerator().makeBestPropPoint(
                mWorldPosition.x,
                HEIGHT,
                COLLISION_SIZE,
                mPointBuf);
        if (!found) {
            return;
        }
        float x = mPointBuf.x;
        float y = mPointBuf.y;
        PropSprite p = new PropSprite(mScene);
        ProtoProp prop = new MudProp(p);
        p.spawnAt(x, y, prop);
        prop.rain(-1f);
        mScene.addProp(p);
    }

    /**
     * The emitter is created once, with snow for scenario 14 and rain otherwise. Its spread and x
     * offset then follow the current size: 8 → 35/70, 9 → 40/67.5, 10 → 45/65, 11 → 50/67.5, any
     * other size → 55/70.
     */
    private void rainStart() {
        // setup
        if (mRainEmitter == null) {
            if (mScene.getScenario() == 14) {
                mRainEmitter = CCParticleSystem.particleWithFile(ParticleEmitterTrailing.class, "particles_snow.plist");
            } else {
                mRainEmitter = CCParticleSystem.particleWithFile(ParticleEmitterTrailing.class, "particles_rain.plist");
            }
            // display
            addChild(mRainEmitter, 1);
            mRainEmitter.setPositionType(CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped);
        }
        // adjust to size
        float posX = 67.5f;
        switch (mCloudView.getSize()) {
            case 8:
                mPointBuf.set(35, 0);
                posX = 70f;
                break;
            case 9:
                mPointBuf.set(40, 0);
                break;
            case 10:
                mPointBuf.set(45, 0);
                posX = 65f;
                break;
            case 11:
                mPointBuf.set(50, 0);
                break;
            default:
                mPointBuf.set(55, 0);
                posX = 70f;
                break;
        }
        mRainEmitter.setPosition(posX, 33f);
        mRainEmitter.setPosVar(mPointBuf);
        mRainEmitter.setNextChangeX(0);
        mRainEmitter.resetSystem();
        // emitter is updated manually in updateRain
        mRainEmitter.unscheduleUpdate();
        mIsRaining = true;
        // sound
        startRainLoop();
        // The first mud prop comes 2.5 to 7.5 seconds after rain starts.
        mTimeNextRainSpawn = TIME_RAIN_SPAWN_CONSTANT + mScene.random.nextFloat() * TIME_RAIN_SPAWN_VARIATION;
        // shadow
        mCollisionShadow.setRain(true);
    }

    /**
     * Stops emission and the rain sound but leaves mIsRaining set, so the particles already
     * emitted finish; updateRain clears the flag once none are left.
     */
    private void rainStop() {
        // visual
        animationReset();
        if (mRainEmitter != null) {
            mRainEmitter.stopSystem();
        }
        // sound
        fadeOutLoop(mRainLoop);
        // shadow
        mCollisionShadow.setRain(false);
    }

    /**
     * Clears the shake buffer and re-enables merging.
     */
    private void resetSplitValues() {
        mMergable = true;
        mSplitCurrentIndex = -1;
    }

    /**
     * Schedules the next warning per category: 3 to 13 s for 16, 2 to 8 s for 8 (also stopping
     * rain), and a fixed 3 s otherwise. The special time follows from calculateSpecialTime.
     */
    private void resetWarning() {
        switch (mCloudView.getSizeCategory()) {
            case 16: // large cloud
                mTimeNextWarning = mTimeInExistence + SPECIAL_TIME_LIGHTNING_CONSTANT + mScene.random.nextFloat() * SPECIAL_TIME_LIGHTNING_VARIATION;
                mTimeNextSpecial = calculateSpecialTime(mTimeNextWarning);
                break;
            case 8:
                mTimeNextWarning = mTimeInExistence + SPECIAL_TIME_RAIN_CONSTANT + mScene.random.nextFloat() * SPECIAL_TIME_RAIN_VARIATION;
                mTimeNextSpecial = calculateSpecialTime(mTimeNextWarning);
                rainStop();
                break;
            default:
                mTimeNextWarning = mTimeInExistence + 3f;
                mTimeNextSpecial = calculateSpecialTime(mTimeNextWarning);
                break;
        }
    }

    /**
     * Consumes the collider that onCollide picked during the last collision pass. Within 10 px the
     * clouds merge; otherwise the other cloud is pulled a little toward this one. The pull is
     * skipped only while this cloud is held and the finger drags away from the other.
     */
    private void resolveCollision(float dt) {
        if (mCollider == null) {
            return;
        }
        // this cloud does not exist anymore, it is now part of another one
        if (mConsumed) {
            return;
        }
        if (this.mCollider instanceof Cloud) {
            Cloud otherCloud = (Cloud) mCollider;
            if (isMergeAllowed(otherCloud) && !otherCloud.mHeld && !otherCloud.mConsumed
                    && mTimeInExistence >= MIN_TIME_TO_COLLIDE && otherCloud.mTimeInExistence >= MIN_TIME_TO_COLLIDE) {
                float x = otherCloud.getWorldPosition().x - mWorldPosition.x;
                float y = otherCloud.getWorldPosition().y - mWorldPosition.y;
                final float SQUARE_DISTANCE = x * x + y * y;
                if (SQUARE_DISTANCE <= DRAG_DISTANCE_MIN) { // pulled inside each other
                    // combine resources
                    mergeWith(otherCloud);
                } else if (!mHeld || mLastDrag.x * x + mLastDrag.y * y > 0) {
                    // move clouds together based on mass, unless the player drags away
                    int SIZE = mCloudView.getSize();
                    int OTHER_SIZE = otherCloud.mCloudView.getSize() * MERGE_GRAVITY_FACTOR;
                    float totalWeight = SIZE + OTHER_SIZE;
                    otherCloud.mWorldPosition.x = ((float) SIZE * mWorldPosition.x + (float) OTHER_SIZE * otherCloud.mWorldPosition.x) / totalWeight;
                    float backup = otherCloud.mWorldPosition.y;
                    otherCloud.mWorldPosition.y = ((float) SIZE * mWorldPosition.y + (float) OTHER_SIZE * otherCloud.mWorldPosition.y) / totalWeight;
                    otherCloud.forcePositionUpdate();
                    // Depth order and scale are refreshed only when the pull moved the cloud more
                    // than one unit vertically.
                    if (Math.abs(backup - otherCloud.mWorldPosition.y) > 1) {
                        otherCloud.forceScaleUpdate();
                    }
                }
            }
        }
        // Cleared every frame so the next collision pass starts the nearest-cloud search afresh.
        mCollider = null;
        mColliderDistanceSquare = Float.MAX_VALUE;
    }

    /**
     * Runs every frame, held or not, so frames without dragging log zero movement.
     */
    private void resolveDrag(float dt) {
        // store own speed
        int idx = mDragLogIndex % mDragLog[X].length;
        mDragLog[X][idx] = mLastDrag.x;
        mDragLog[Y][idx] = mLastDrag.y;
        mDragLog[T][idx] = dt;
        mDragLogIndex++;

        // check for single movement split
        if (mMayMove) {
            checkSplitShake(dt);
        }

        // clear multi move split
        mLastDrag.set(0, 0);
    }

    /**
     * Leave hooks see the old state before it changes, and enter hooks run after mTimeInState is
     * reset.
     */
    private void setState(int state) {
        onLeaveState(mState, state);
        int oldState = mState;
        this.mState = state;
        mTimeInState = 0;
        onEnterState(oldState, state);
    }


    /**
     * Breaks the cloud into 2 to 4 pieces. The largest piece stays in this cloud and the others
     * are spawned nearby with speeds pointing along dX. Category-1 clouds cannot split.
     */
    private void splitCloud(float dX) {
        if (mCloudView.getSizeCategory() == 1) {
            return; // we are already small
        }

        // feedback
        mScene.signManager.solveSign(7, mWorldPosition.x, mWorldPosition.y, mOffsetY);
        rainStop();

        // determine distribution
        final int SIZE = mCloudView.getSize();
        final int OLD_SIZE_CATEGORY = mCloudView.getSizeCategory();
        if (OLD_SIZE_CATEGORY >= 16) {
            // challenge
            mScene.challengeController.addSuccess(13);
        }

        // Three or four pieces are only possible from size SPLITTED_CLOUDS_MAX upward; smaller
        // clouds give exactly two.
        int count = SPLITTED_CLOUDS_MIN;
        if (SIZE >= SPLITTED_CLOUDS_MAX) {
            count += mScene.random.nextInt(SPLITTED_CLOUDS_MAX - count + 1);
        }
        // Each piece starts with size 1 and the remaining units are handed out one by one. A
        // random start index is chosen among the first count - distributionPtr pieces. The first
        // distributionPtr pieces from that index are scanned for one still under the cap of the
        // old category minus one. A piece that reaches the cap increases distributionPtr.
        int[] distribution = new int[count];
        int newSize = SIZE;
        for (int i = 0; i < count; i++) {
            distribution[i] = 1;
            newSize--;
        }
        int distributionPtr = 0;
        final int SIZE_CATEGORY_MINUS_ONE = OLD_SIZE_CATEGORY - 1;
        while (newSize > 0) {
            newSize --;
            // randomly low values
            int index = 0;
            if (distributionPtr < count) {
                index = mScene.random.nextInt(count - distributionPtr);
            }
            for (int i = 0; i < distributionPtr; i++) {
                int realIndex = (index + i) % count;
                if (distribution[realIndex] < SIZE_CATEGORY_MINUS_ONE) {
                    index = realIndex;
                    break;
                }
            }
            distribution[index] ++;
            if (distribution[index] >= SIZE_CATEGORY_MINUS_ONE) {
                distributionPtr++;
            }
        }
        // find largest part, it stays with this cloud
        int happyCloudIndex = 0;
        int happyCloudSize = distribution[0];
        for (int i = 1; i < count; i++) {
            if (distribution[i] > happyCloudSize) {
                happyCloudIndex = i;
                happyCloudSize = distribution[i];
            }
        }
        // shrink old cloud
        mCloudView.shrinkBy(SIZE - happyCloudSize);
        final int NEW_SIZE_CATEGORY = mCloudView.getSizeCategory();
        if (NEW_SIZE_CATEGORY < OLD_SIZE_CATEGORY) {
            mScene.generalTracker.removeCloudBySizeCategory(OLD_SIZE_CATEGORY);
            mScene.generalTracker.addCloudBySizeCategory(mCloudView.getSizeCategory());
        }

        // fork to new clouds
        CGPoint worldPos = new CGPoint();
        CGPoint newPos = new CGPoint();
        for (int i = 0; i < count; i++) {
            if (i != happyCloudIndex) {
                // adjust position
                Cloud newCloud = new Cloud(mScene, mFrameSupply);
                // New pieces land within ±radius of this cloud on screen; their y is clamped into
                // the sky band before conversion to world coordinates.
                float x = mScene.random.nextFloat() * mRadius * 2.f - mRadius;
                float y = mScene.random.nextFloat() * mRadius * 2.f - mRadius;
                // keep inside the sky
                newPos.set(mScreenPos.x + x, mScreenPos.y + y);
                newPos.y = Math.max(mScene.getSkyScreenOffsetY(), Math.min(newPos.y, mScene.getSkyScreenOffsetY() + mScene.getSkyHeight()));
                newPos.y = newPos.y - mScene.getSkyScreenOffsetY();
                // split pos to world
                mScene.camera.sceneToWorld(newPos.x, newPos.y, worldPos);
                mScene.addCloud(newCloud, worldPos.x, worldPos.y, distribution[i], false);
                // dX is the sign of the last shake stroke, so the new pieces fly in the direction
                // of the final flick.
                newCloud.mSpeedX *= dX;
                newCloud.startBounce();
            }
        }
        delayWarning();
        // sound
        mSound = Sounds.getInstance().playSoundRandom(Sounds.LIST_SPLIT_CLOUDS, false, this, 0.25f, 0f, 90);
        mSoundTime = mTimeInExistence;
        //haptics
        stopHapticLoop();
        HapticPlayer.createWithEffectId(-1, -1, 88, 6, 0f).play();
        // shadows
        if (OLD_SIZE_CATEGORY >= 4 && mCloudView.getSize() < 4) {
            mCollisionShadow.disappear();
        }
    }

    /**
     * A new loop starts at fade factor 0 with fade state 1. A loop that is fading out (state 2) is
     * switched back to state 1 instead of starting a second one.
     */
    private void startRainLoop() {
        if (mRainLoop == null) {
            Sounds sounds = Sounds.getInstance();
            int priority = sounds.calculatePriority(this, 50);
            mRainLoop = sounds.playSoundRandom(Sounds.LIST_RAIN_LOOP, true, this, 0.2f, 0.f, priority);
            if (mRainLoop != null) {
                mRainLoop.setFadeFactor(0.f);
                mRainLoop.setFade(1);
                mRainLoop.updateSoundFadeOut();
                mRainLoop.updateSoundPosition();
            }
        } else if (mRainLoop.getFade() == 2) {
            mRainLoop.setFade(1);
        }
    }

    /**
     * Starts at volume 0; updateDrag raises it through updateWindLoop. A fading loop is revived
     * instead of duplicated.
     */
    private void startWindLoop() {
        if (PastureScene.CLOUD_HAS_WINDLOOP) {
            if (mWindLoop == null) {
                mWindLoop = Sounds.getInstance().playSoundRandom(Sounds.LIST_WIND_LOOP, true, this, 0, 0.f, 90);
            } else if (mWindLoop.getFade() == 2) {
                mWindLoop.setFade(0);
            }
        }
    }

    /**
     * Prematurely end haptic loop
     */
    private void stopHapticLoop() {
        if (mHapticLoop != null) {
            mHapticLoop.stop();
            mHapticLoop = null;
        }
    }

    /**
     * Schedules the next cycle first, then finishes the special. For category 8 it stops the rain.
     * For category 16 it hides the flash, whitens the screen only when the cloud is inside the
     * viewport, and strikes either the chosen rod or the objects found below the cloud.
     */
    private void triggerEnd() {
        // reset timer
        resetWarning();
        // perform end triggers
        switch (mCloudView.getSizeCategory()) {
            case 8:
                rainStop();
                break;
            case 16:
                mExtraSprite.setVisible(false);
                if (0 < mScreenPos.x && mScreenPos.x < mScene.getViewPortSize().width) {
                    mScene.startFadeToWhite();
                }
                if (mLightningRod != null) {
                    mLightningRod.strikeByLightning();
                } else {
                    // Two ground queries at the same spot differ only in their last argument.
                    // Sheep are struck from the first list and any IAlterableObject from the
                    // second, all sharing one lightning ID.
                    ArrayList<ICollisionObject> protectedObjects = mScene.collisionCheckerGround.externalCollision(
                            mWorldPosition.x,
                            mWorldPosition.y + 10f - 16.800001f,
                            50.4f,
                            1.5f,
                            0
                    );
                    ArrayList<ICollisionObject> nonProtectedObjects = mScene.collisionCheckerGround.externalCollision(
                            mWorldPosition.x,
                            mWorldPosition.y + 10f - 16.800001f,
                            50.4f,
                            1.5f,
                            1
                    );
                    int lightningGeneration = mScene.requestNextLightningID();
                    for (ICollisionObject object : nonProtectedObjects) {
                        if (object instanceof IAlterableObject) {
                            IAlterableObject alterable = (IAlterableObject) object;
                            alterable.strikeByLightning(lightningGeneration, mScene.getLightningMaxCharge(), 1);
                        }
                    }
                    boolean protectedObjectHit = false;
                    for (ICollisionObject object : protectedObjects) {
                        if (object instanceof Sheep) {
                            Sheep sheep = (Sheep) object;
                            sheep.strikeByLightning(lightningGeneration, mScene.getLightningMaxCharge(), 1);
                            protectedObjectHit = true;
                        }
                    }
                    // When no sheep in the first list was hit, a ground effect is spawned under
                    // the cloud instead.
                    if (protectedObjectHit == false) {
                        mScene.spawnSimpleFx(mWorldPosition.x, mWorldPosition.y - 10f, -5f, false, 1, false, 1f);
                    }
                }
                mLightningRod = null;
                break;
        }
    }

    /**
     * Shows the flash hanging from its top-centre anchor, starting with zero height, and plays
     * animation tag 4 on it. If a rod is within range it aims and stretches the flash toward it;
     * otherwise it points straight down in front of the cloud.
     */
    private void triggerLightning() {
        mExtraSprite.stopAllActions();
        mExtraSprite.setAnchorPoint(0.5f, 1);
        CCSpriteFrame frame = mFrameSupply.getLightningFlashFrame();
        mExtraNode.setPosition(contentSize().width / 2f, 30f);
        mExtraSprite.setVisible(true);
        mExtraSprite.setDisplayFrame(frame);
        mExtraSprite.setScaleX(0.5f);
        mExtraSprite.setScaleY(0);
        mAnimMap.get(4).start(mExtraSprite);
        // sound
        Sounds sounds = Sounds.getInstance();
        mSound = sounds.playSoundRandom(
                Sounds.LIST_LIGHTNING,
                false,
                this, 0.75f,
                0f, 90
        );
        mSoundTime = mTimeInExistence;
        if (mSound != null) {
            mSound.updateSoundPosition();
        }
        // haptics
        stopHapticLoop();
        // The haptic gets a duration of 10 only while the cloud is on screen; otherwise -1 is
        // passed.
        int duration = -1;
        if (0 < mScreenPos.x && mScreenPos.x < mScene.getViewPortSize().width) {
            duration = 10;
        }
        HapticPlayer.createWithEffectId(duration, duration, 81, 7, 0f).play();
        // effects
        mLightningRod = mScene.generalTracker.getNextLightningRod(mWorldPosition.x, mWorldPosition.y, 134.40001f);
        if (mLightningRod != null) {
            // sprite rotation
            CGPoint thisPos = new CGPoint();
            mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, thisPos);
            thisPos.y += mOffsetY;
            CGPoint rodPos = new CGPoint();
            mScene.camera.worldToScene(mLightningRod.getWorldPositionX(), mLightningRod.getWorldPositionY(), rodPos);
            rodPos.y += 50f;
            // atan2 gives the angle in radians counter-clockwise from +x. It is converted to
            // degrees and negated for the node's clockwise rotation, and 90° are subtracted so the
            // downward-hanging flash points at the rod.
            float angle = (float) (-Math.atan2(rodPos.y - thisPos.y, rodPos.x - thisPos.x) * 180.d / Math.PI) -90f;
            mExtraNode.setRotation(angle);
            // sprite stretching
            float x1 = thisPos.x - rodPos.x;
            float y1 = thisPos.y - rodPos.y;
            float distance = (float) Math.sqrt(x1 * x1 + y1 * y1);
            // The flash is stretched by distance / sky offset, so a rod exactly one sky offset
            // away keeps scale 1.
            mExtraNode.setScale(distance / mScene.getSkyScreenOffsetY());
            // Puts the flash behind the cloud sprite while it reaches toward a rod.
            reorderChild(mExtraNode, -1);
        } else {
            mExtraNode.setRotation(0);
            mExtraNode.setScale(1);
            reorderChild(mExtraNode, 1);
        }
    }

    /**
     * For category 16 it locks movement, fires the flash, and ends the special after the tag-3
     * animation's duration. For category 8 it starts rain and leaves mTimeTriggerEnd as set by the
     * caller, which is infinite in every shown call. Other categories change nothing.
     */
    private void triggerStart(boolean byPlayer) {
        // visual markings
        CloudGraphics.CloudAnimation anim;
        int animType = -1;
        boolean setEndTime = false;
        switch (mCloudView.getSizeCategory()) {
            case 16: // large cloud
                // A lightning charge already in progress is not restarted.
                if (mAnimRunning.contains(3)) {
                    return;
                }
                animType = 3;
                setEndTime = true;
                mMayMove = false;
                if (byPlayer) {
                    mScene.incrementAchievement("ACHIEVEMENT_ID_LIGHTNING_PLACEHOLDER", 1);
                }
                triggerLightning();
                break;
            case 8:
                if (!mAnimRunning.contains(5)) {
                    animType = 5;
                }
                if (byPlayer) {
                    mScene.incrementAchievement("ACHIEVEMENT_ID_RAIN_PLACEHOLDER", 1);
                    stopHapticLoop();
                    HapticPlayer.createWithEffectId(-1, 26, 25, 4, 0f).play();
                }
                rainStart();
                break;
        }
        // Only the chosen animation stays active after animationReset, and its tag is recorded for
        // the next reset.
        if (animType != -1) {
            animationReset();
            anim = mAnimMap.get(animType);
            if (anim != null) {
                anim.start(this);
                if (setEndTime) {
                    mTimeTriggerEnd = mTimeInExistence + anim.duration;
                }
                mAnimRunning.add(anim.tag);
            }
        }
    }

    /**
     * While carried, the screen position is the tap position plus all finger movement, with y
     * clamped into the sky band. The world position is derived from it, and the wind volume, rain
     * trail and satellites follow this frame's delta.
     */
    private void updateDrag(float dt) {
        float oldWorldY = mWorldPosition.y;
        // use speed modifier to rate display drag
        mMaxDragX = Math.max(mCurrentDragX / dt, mMaxDragX);
        mMinDragX = Math.min(mCurrentDragX / dt, mMinDragX);
        // for log
        mDragVec.x += mCurrentDragX;
        mDragVec.y += mCurrentDragY;
        // intensity
        updateWindLoop(Math.max(0.1f,
                Math.min(1f,
                        (float) Math.sqrt(mCurrentDragX * mCurrentDragX + mCurrentDragY * mCurrentDragY) * dt * 4f)));
        float oldScreenY = mScreenPos.y;
        mScreenPos.set(
                mDragVec.x + mScreenPositionBeforeDrag.x,
                mDragVec.y + mScreenPositionBeforeDrag.y
        );
        mScreenPos.y = Math.max(mScene.getSkyScreenOffsetY(), Math.min(mScreenPos.y, mScene.getSkyScreenOffsetY() + mScene.getSkyHeight()));
        // Recomputed as the actual clamped movement, so satellites do not shift when the finger
        // pushes beyond the sky border.
        mCurrentDragY = mScreenPos.y - oldScreenY;
        if (mIsRaining) {
            rainAdjustBy(-mCurrentDragX / mScaleFactor);
        }
        // Satellites are moved half the delta against the drag, so they lag behind the cloud.
        mCloudView.moveSatellites(-mCurrentDragX / 2, -mCurrentDragY / 2);
        mCurrentDragX = 0;
        mCurrentDragY = 0;
        // The sky offset is removed before sceneToWorld, mirroring the offset added in
        // forcePositionUpdate.
        mPointBuf.set(mScreenPos.x, mScreenPos.y - mScene.getSkyScreenOffsetY());
        mScene.camera.sceneToWorld(mPointBuf.x, mPointBuf.y, mWorldPosition);
        // Scale and depth order are refreshed only when the rounded world y changes.
        if (Math.round(mWorldPosition.y) != Math.round(oldWorldY)) {
            forceScaleUpdate();
        }
        stopHapticLoop();
        doPositionUpdate();
    }

    /**
     * Limits lean-frame changes to one per 0.05 s. Categories 1 and 2 have no lean frames, so
     * their mMoveX is never consumed here.
     */
    private void updateFrames(float dt) {
        if (mTimeTillNextFrame > 0) {
            mTimeTillNextFrame -= dt;
            return; // we only update after frames, please
        }
        final int SIZE = mCloudView.getSizeCategory();
        switch(SIZE) {
            case 1:
            case 2:
                return;
        }
        int oldFrameCount = mMovingFrameCount;
        // setup
        calculateMovingFrames();
        CCSpriteFrame frame = mFrameSupply.getMovingFrame(
                SIZE, mMovingFrameCount
        );
        // apply
        if (oldFrameCount != mMovingFrameCount) {
            setDisplayFrame(frame);
            mTimeTillNextFrame = 0.05f;
        }
    }

    /**
     * Slows player-given speed toward the wind by size-based friction, eases mSpeedX to the wind
     * by mAccelerationX, moves the cloud, damps vertical speed, and removes the cloud half a
     * viewport outside the pasture.
     */
    private void updateIdleMovement(float dt) {
        // slow down player induced speed towards wind speed
        if (Math.abs(mDragSpeed.x - mScene.getWindSpeed()) > 10f) {
            if (mDragSpeed.x > mScene.getWindSpeed()) {
                mDragSpeed.x = Math.max(Math.max(mScene.getWindSpeed(), 0), mDragSpeed.x - mCloudView.getFrictionBySize() * dt);
                if (mDragSpeed.x > 0) {
                    mSpeedX = mDragSpeed.x;
                }
            } else if (mDragSpeed.x < mScene.getWindSpeed()) {
                mDragSpeed.x = Math.min(Math.min(mScene.getWindSpeed(), 0), mDragSpeed.x + mCloudView.getFrictionBySize() * dt);
                if (mDragSpeed.x < 0) {
                    mSpeedX = mDragSpeed.x;
                }
            }
        }
        // Snaps to the wind when one step would pass it, so the speed does not oscillate around
        // it.
        if (Math.abs(mSpeedX - mScene.getWindSpeed()) < mAccelerationX * dt) {
            mSpeedX = mScene.getWindSpeed();
        } else if (mSpeedX < mScene.getWindSpeed()) {
            mSpeedX = mSpeedX + mAccelerationX * dt;
        } else if (mSpeedX > mScene.getWindSpeed()) {
            mSpeedX = mSpeedX - mAccelerationX * dt;
        }

        // actual movement
        float NEW_POSITION = mWorldPosition.x + mSpeedX * dt;
        mWorldPosition.x = NEW_POSITION;
        if (mIsRaining) {
            // Rain shifts opposite the drift, scaled by depth, so drops trail behind the cloud.
            rainAdjustBy(-mSpeedX * dt * mScaleFactor);
        }

        // y damping
        if (Math.abs(mSpeedY) < mAccelerationY * dt) {
            mSpeedY = 0f;
        }
        if (mSpeedY < 0) {
            mSpeedY += mAccelerationY * dt;
        } else if (mSpeedY > 0) {
            mSpeedY -= mAccelerationY * dt;
        }

        // deletion
        if (mWorldPosition.x > mScene.getPastureWidth() + mScene.getViewPortSize().width / 2f) {
            mScene.removeCloud(this, true);
            if (mCloudView.getSizeCategory() == 16) {
                mScene.challengeController.addSuccess(13);
            }
        } else if (mWorldPosition.x < -mScene.getViewPortSize().width / 2f) {
            mScene.removeCloud(this, true);
            if (mCloudView.getSizeCategory() == 16) {
                mScene.challengeController.addSuccess(13);
            }
        } else {
            forcePositionUpdate();
        }
    }

    /**
     * Runs the idle special cycle in order of priority: end an expired special, resolve a special
     * left without an end time, start a special once its time has come, or play the warning.
     */
    private void updateIdleTrigger(float dt) {
        if (mTriggered && mTimeInExistence > mTimeTriggerEnd) {
            // disarm
            mTriggered = false;
            triggerEnd();
            animationReset();
        } else if (mTriggered && Float.isInfinite(mTimeTriggerEnd)) {
            int sizeCategory = mCloudView.getSizeCategory();
            if (sizeCategory == 8) {
                mTimeTriggerEnd = mTimeInExistence + 9f + mScene.random.nextFloat() * 2f;
            } else {
                mTriggered = false;
                resetWarning();
            }
        } else if (!mTriggered && mTimeInExistence > mTimeNextSpecial) {
            // special actions
            mTriggered = true;
            mTimeTriggerEnd = Float.POSITIVE_INFINITY;
            triggerStart(false);
            if (Float.isInfinite(mTimeTriggerEnd)) {
                if (mCloudView.getSizeCategory() == 8) {
                    mTimeTriggerEnd = mTimeInExistence + 9f + mScene.random.nextFloat() * 2f;
                } else {
                    mTriggered = false;
                    resetWarning();
                }
            }
        } else if (!mTriggered && mTimeInExistence > mTimeNextWarning) {
            int[] sound = null;
            int animType = -1;
            CloudGraphics.CloudAnimation anim;
            switch (mCloudView.getSizeCategory()) {
                case 16:
                    sound = Sounds.LIST_THUNDER;
                    animType = 2;
                    break;
            }
            anim = mAnimMap.get(animType);
            if (anim != null && !mAnimRunning.contains(animType)) {
                anim.start(this);
                mAnimRunning.add(animType);
                if (sound != null) {
                    mHapticLoop = HapticPlayer.createWithEffectId(-1, -1, 108, 2, 0f);
                    mHapticLoop.play();
                    mSound = Sounds.getInstance().playSoundRandom(sound, false, this, 0.75f, 0f, 40);
                    mSoundTime = mTimeInExistence;
                }
            }
        }
    }

    /**
     * Advances the manually driven emitter, spawns mud on its timer, follows the scene's
     * low-effects setting, and clears mIsRaining once the rain is over.
     */
    private void updateRain(float dt) {
        // A cloud already detached from the scene stops raining immediately.
        if (parent_ == null) {
            if (mIsRaining) {
                rainStop();
                mIsRaining = false;
            }
            return;
        }
        if (mIsRaining) {
            mTimeNextRainSpawn -= dt;
            if (mTimeNextRainSpawn <= 0) {
                mTimeNextRainSpawn = TIME_RAIN_SPAWN_CONSTANT + mScene.random.nextFloat() * TIME_RAIN_SPAWN_VARIATION;
                rainSpawnProp(dt);
            }
            if (!mRainQualityLow && mScene.lowEffects) {
                mRainQualityLow = true;
                // Emission rate = particle count / particle life, so the pool stays about full: 20
                // particles when effects are low, 65 otherwise.
                mRainEmitter.setTotalParticles(20);
                mRainEmitter.setEmissionRate(20f / mRainEmitter.life());
            } else if (mRainQualityLow && !mScene.lowEffects) {
                mRainQualityLow = false;
                mRainEmitter.setTotalParticles(65);
                mRainEmitter.setEmissionRate(65f / mRainEmitter.life());
            }
            mRainEmitter.update(dt);
            // The trail shift applies to one update only and is collected again from movement each
            // frame.
            mRainEmitter.setNextChangeX(0);
            // After a special ends, raining continues until the last particle dies. If the cloud
            // leaves category 8 while still emitting, it stops at once.
            if (!mTriggered && mRainEmitter.particleCount() == 0) {
                mIsRaining = false;
            } else if (mCloudView.getSizeCategory() != 8 && mRainEmitter.active()) {
                rainStop();
                mIsRaining = false;
            }
        }
    }

    /**
     * Keeps loop positions and fades current, and drops any player that reports fade state 3. The
     * one-shot handle is only forgotten after 5 s, not stopped.
     */
    private void updateSounds() {
        if (mRainLoop != null) {
            mRainLoop.updateSoundFadeOut();
            mRainLoop.updateSoundPosition();
            if (mRainLoop.getFade() == 3) {
                mRainLoop.stop();
                mRainLoop = null;
            }
        }
        if (mWindLoop != null) {
            mWindLoop.updateSoundFadeOut();
            mWindLoop.updateSoundPosition();
            if (mWindLoop.getFade() == 3) {
                mWindLoop.stop();
                mWindLoop = null;
            }
        }
        if (mSound != null) {
            mSound.updateSoundFadeOut();
            mSound.updateSoundPosition();
            if (mSound.getFade() == 3 || mTimeInExistence - mSoundTime > 5) {
                mSound = null;
            }
        }
    }

    private void updateStateBased(float dt) {
        switch(mState) {
            case STATE_CARRIED:
                updateDrag(dt);
                break;
            case STATE_IDLE:
                updateIdleMovement(dt);
                updateIdleTrigger(dt);
                break;
            case STATE_TAPPED:
                updateTapped(dt);
                break;
        }
    }

    /**
     * While held and movable, compares the finger position with the cloud's projected position;
     * once they differ by more than 10 px the tap becomes a carry. Otherwise, holding past 0.3 s
     * starts the special, and release or timer expiry ends the tap.
     */
    private void updateTapped(float dt) {
        if (mHeld && mMayMove) {
            mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mPointBuf);
            mPointBuf.y += mScene.getSkyScreenOffsetY();
            // check move before tap ended
            float x = mScreenPos.x - mPointBuf.x + mCurrentDragX;
            float y = mScreenPos.y - mPointBuf.y + mCurrentDragY;
            float dragSquare = x * x + y * y;
            if (dragSquare > DRAG_DISTANCE_MIN) {
                // Undoes the 1.1 enlargement that onTap applied for the tap.
                setScale(mScaleFactor);
                setState(Cloud.STATE_CARRIED);
                stopHapticLoop();
                return;
            }
        }
        if (mTimeInState > TAP_TIME_TO_TRIGGER && !mTriggered) {
            mTriggered = true;
            mTimeTriggerEnd = Float.POSITIVE_INFINITY;
            triggerStart(true);
            if (mCloudView.getSizeCategory() == 8) {
                // A player-started rain drops its first mud prop within 2.9 s.
                mTimeNextRainSpawn = Math.min(mTimeNextRainSpawn, 2.9f);
            }
        } else if (mTriggered && mTimeInExistence > mTimeTriggerEnd) {
            mHeld = false;
            forceScaleUpdate(); // reset scale
            triggerEnd();
            mTriggered = false;
            setState(STATE_IDLE);
        } else if (mTriggered && Float.isInfinite(mTimeTriggerEnd) && !mHeld) {
            if (mCloudView.getSizeCategory() == 8) {
                mTimeTriggerEnd = mTimeInExistence + Math.max(SPECIAL_TIME_RAIN_TRIGGER_MINIMUM, mTimeInState * SPECIAL_TIME_RAIN_TRIGGER_FACTOR);
            } else {
                triggerEnd();
            }
            setState(STATE_IDLE);
        }
    }

    /**
     * Eases volume by at most 0.05 per frame toward the target: from 0.2 toward 0.8 it sets 0.25.
     */
    private void updateWindLoop(float targetVolume) {
        if (mWindLoop != null) {
            float currentVolume = mWindLoop.getVolume();
            if (currentVolume < targetVolume - 0.05f) {
                targetVolume = currentVolume + 0.05f;
            } else if (currentVolume > targetVolume + 0.05f) {
                targetVolume = currentVolume - 0.05f;
            }
            mWindLoop.setVolume(targetVolume);
        }
    }

    /**
     * Unregisters from the sky grid with the last chunk token, removes both shadows, and stops the
     * loops without a fade.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        mScene.collisionCheckerSky.remove(this, mCurrentWorldChunk, 0);
        mCollisionShadow.disappear();
        mShadowSprite.removeFromParentAndCleanup(true);
        if (mRainLoop != null) {
            mRainLoop.stop();
        }
        if (mWindLoop != null) {
            mWindLoop.stop();
        }
        mRainLoop = null;
        mWindLoop = null;
    }

    /**
     * Starts a fade-out; updateSounds releases the players once the fade finishes.
     */
    public void fadeOutAllLoops() {
        // force fade out
        fadeOutLoop(mWindLoop);
        fadeOutLoop(mRainLoop);
    }

    /**
     * While held and movable the finger owns mScreenPos, so world moves such as a merge pull only
     * add to mMoveX for lean frames. Otherwise the world position is projected to the screen and
     * everything is repositioned.
     */
    @Override
    public void forcePositionUpdate() {
        if (mHeld && mMayMove) {
            mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mPointBuf);
            mPointBuf.y += mScene.getSkyScreenOffsetY();
            mMoveX += mScreenPos.x - mPointBuf.x;
        } else {
            mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPos);
            mScreenPos.y += mScene.getSkyScreenOffsetY();
            doPositionUpdate();
        }
    }

    /**
     * Lower world y draws in front and scales larger: at half pasture height the scale is 1.1 -
     * 0.125 = 0.975. The shadow is rescaled with the result.
     */
    public void forceScaleUpdate() {
        float posY = mWorldPosition.y;

        // order
        mScene.reorderChild(this, -Math.round(posY));
        // scale
        mScaleFactor = SCALE_FACTOR_FRONT;
        mScaleFactor = SCALE_FACTOR_FRONT - posY * SCALE_FACTOR_DEPTH_INFLUENCE / mScene.getPastureHeight();
        setScale(mScaleFactor);

        // shadow
        forceShadowScaleUpdate(mScaleFactor);
    }

    /**
     * Used after a size change, when the world y and thus the scale have not changed.
     */
    public void forceShadowScaleUpdate() {
        float posY = mWorldPosition.y;

        // order
        mScene.reorderChild(this, -Math.round(posY));

        // shadow
        forceShadowScaleUpdate(mScaleFactor);
    }


    @Override
    public float getRadius() {
        return mRadius;
    }

    /**
     * Shadow size per category: 0.2 for 1, 0.2 + size * 0.1 for 2, 0.6 + size * 0.05 for 4, 0.8 +
     * (size - 4) * 0.05 for 8 (size 6 gives 0.9), 0.8 for 16, and 1 otherwise; the result is
     * multiplied by the depth scale.
     */
    public void forceShadowScaleUpdate(float scaleFactor) {
        int size = mCloudView.getSize();
        int sizeCategory = mCloudView.getSizeCategory();
        switch (sizeCategory) {
            case 1:
                mShadowScale = 0.2f;
                break;
            case 2:
                mShadowScale = 0.2f + size * 0.1f;
                break;
            case 4:
                mShadowScale = 0.6f + size * 0.05f;
                break;
            case 8:
                mShadowScale = 0.8f + (size - 4) * 0.05f;
                break;
            case 16:
                mShadowScale = SHADOW_SCALE_THUNDER_CLOUD;
                break;
            default:
                mShadowScale = 1.f;
                break;
        }
        mShadowSprite.setScaleX(scaleFactor * mShadowScale);
        mShadowSprite.setScaleY(scaleFactor * mShadowScale);
    }

    @Override
    public CGPoint getScreenPosition() {
        return mScreenPos;
    }

    public int getSize() {
        return mCloudView.getSize();
    }

    public int getSizeCategory() {
        return mCloudView.getSizeCategory();
    }

    @Override
    public CGSize getSizeOnScreen() {
        return contentSize();
    }

    @Override
    public float getSquareRadius() {
        return mSquareRadius;
    }

    /**
     * Relative height of the visual centre, correcting for the 30 px drawing offset; with a
     * content height of 120 it is 0.375.
     */
    @Override
    public float getTouchAnchorY() {
        return CLOUD_GRAPHIC_OFFSET_Y / (contentSize().height * 2f) + 0.5f;
    }

    /**
     * Elliptical hit test that counts vertical distance double. It returns the squared distance
     * when inside half the width and infinity otherwise. For example, with width 100 the limit is
     * 2500, and a touch 30 px across and 20 px up rates 900 + 800 = 1700.
     */
    @Override
    public float getTouchRating(float x, float y) {
        CGPoint position = mScreenPos;
        CGSize size = getSizeOnScreen();
        x -= position.x;
        y = y - position.y - size.height * getTouchAnchorY();
        float squareDistance = y * y * 2f + x * x;
        float maxDistance = size.width * size.width / 4f;
        return squareDistance < maxDistance ? squareDistance : Float.POSITIVE_INFINITY;
    }

    @Override
    public CGPoint getWorldPosition() {
        return mWorldPosition;
    }

    @Override
    public float getCollisionHeight() {
        return 0;
    }

    @Override
    public int getCollisionType() {
        return 0;
    }

    @Override
    public int getSaveKey() {
        return 3;
    }

    public boolean isFree() {
        return !mConsumed && !mHeld;
    }

    public boolean isFreeButHeld() {
        return !mConsumed && mHeld;
    }

    @Override
    public boolean isHeld() {
        return mHeld;
    }

    @Override
    public boolean isSolid() {
        return true;
    }

    /**
     * Keeps only the nearest qualifying cloud reported in this pass, for resolveCollision on the
     * next update. It skips category-16 clouds, and clouds at the scene's maximum category unless
     * one of the two is held.
     */
    @Override
    public void onCollide(ICollisionObject object) {
        if (mMergable == false) {
            return;
        }
        if (mTimeInExistence < MIN_TIME_TO_COLLIDE) {
            return; // ignore collisions immediately after creation
        }
        if (object == this) {
            return;
        }
        if (object instanceof Cloud) {
            Cloud cloud = (Cloud) object;
            if (cloud.mCloudView.getSizeCategory() >= mScene.flockPermissions.getMaxCloudSizeCategory() && !cloud.mHeld && !mHeld) {
                return;
            } else if (cloud.mCloudView.getSizeCategory() >= 16) {
                return;
            }
            // keep the closest collider
            CGPoint p = object.getWorldPosition();
            float x = p.x - mWorldPosition.x;
            float y = p.y - mWorldPosition.y;
            if (mCollider == null) {
                mCollider = object;
                mColliderDistanceSquare = x * x + y * y;
            } else {
                float newDistance = x * x + y * y;
                if (newDistance < mColliderDistanceSquare) {
                    mCollider = object;
                    mColliderDistanceSquare = newDistance;
                }
            }
        }
    }

    /**
     * Releases any hold before update is unscheduled, so the state does not stay carried or
     * tapped.
     */
    @Override
    public void onExit() {
        super.onExit();
        onRelease();
        unscheduleUpdate();
    }


    /**
     * Always stops the haptic loop. If held, it restores the normal scale, and a carried cloud
     * goes idle with a delayed warning and momentum from the drag log. A tapped cloud is finished
     * by updateTapped, which sees mHeld cleared.
     */
    @Override
    public void onRelease() {
        if (mHapticLoop != null) {
            mHapticLoop.stop();
            mHapticLoop = null;
        }
        if (!mHeld) {
            return;
        }
        mHeld = false;
        mMaxDragX = 0f;
        mMinDragX = 0f;
        forceScaleUpdate(); // reset scale
        switch(mState) {
            case STATE_CARRIED:
                delayWarning();
                setState(STATE_IDLE);
                // Runs after setState, so the release speed is what idle movement starts from.
                calculateDragEndSpeed();
                break;
        }
    }

    @Override
    public void onTappedCancel() {
    }

    /**
     * Claims the touch unless the cloud is already held or consumed. Only a fresh tap recomputes
     * mMayMove: a charged lightning cloud stays locked, and categories other than 8 and 16 drop
     * any running special. Speeds are zeroed so the finger alone moves the cloud.
     */
    @Override
    public boolean onTap(float x, float y) {
        if (mHeld || mConsumed) {
            return false;
        }
        mHeld = true;
        if (mState != STATE_TAPPED) {
            switch (mCloudView.getSizeCategory()) {
                case 8:
                    mMayMove = true;
                    break;
                case 16:
                    mMayMove = !mTriggered;
                    break;
                default:
                    mMayMove = true;
                    mTriggered = false;
                    break;
            }
        }
        mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y);
        mSpeedX = 0;
        mDragSpeed.set(0, 0);
        if (mState == STATE_IDLE) {
            // set update relevant position information
            mScreenTarget.set(mScreenPositionBeforeDrag);
            // state
            setState(STATE_TAPPED);
            mCurrentDragX = 0;
            mCurrentDragY = 0;
            mMoveX = 0f;
            // The tap enlargement is undone when the drag starts in updateTapped or on release
            // through forceScaleUpdate.
            setScale(scaleX() * SCALE_FACTOR_FRONT);
        }
        mLastDrag.set(0, 0);
        mDragVec.set(0, 0);
        return true;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        scheduleUpdate();
    }

    /**
     * Reads exactly the field order of write. It rebuilds the cloud with spawnAt, then overwrites
     * the motion and timers. A saved special is restarted, and an infinite saved end time becomes
     * 3 s from now.
     */
    @Override
    public boolean read(DataInputStream reader) throws IOException {
        mVariation = reader.readInt();

        // local variables
        float x = reader.readFloat();
        float y = reader.readFloat();
        int size = reader.readByte();
        float accelerationX = reader.readFloat();
        float accelerationY = reader.readFloat();
        float speedX = reader.readFloat();
        float speedY = reader.readFloat();
        float dragSpeedX = reader.readFloat();
        float dragSpeedY = reader.readFloat();

        spawnAt(x, y, size);

        mAccelerationX = accelerationX;
        mAccelerationY = accelerationY;
        mSpeedX = speedX;
        mSpeedY = speedY;
        mDragSpeed.x = dragSpeedX;
        mDragSpeed.y = dragSpeedY;
        mTimeInExistence = reader.readFloat();
        mTimeNextWarning = reader.readFloat();
        // The special time is not stored; it is derived again from the warning time.
        mTimeNextSpecial = calculateSpecialTime(mTimeNextWarning);
        float timeCloudEnd = reader.readFloat();
        boolean triggered = reader.readBoolean();
        if (triggered) {
            mTimeTriggerEnd = Float.POSITIVE_INFINITY;
            triggerStart(false);
            if (Float.isInfinite(timeCloudEnd)) {
                mTimeTriggerEnd = mTimeInExistence + 3f;
            } else {
                mTimeTriggerEnd = timeCloudEnd;
            }
            mTriggered = true;
        }

        // The cloud adds itself to the scene at z 1 and then fixes its depth order and scale.
        mScene.addChild(this, 1);
        forceScaleUpdate(); // correct scale after load
        return true;
    }

    /**
     * Clears the matching loop handle so this cloud does not stop or update a player the sound
     * system has dropped.
     */
    @Override
    public void releaseSound(AbstractAudioPlayer player) {
        if (player == mWindLoop) {
            mWindLoop = null;
        }
        if (player == mRainLoop) {
            mRainLoop = null;
        }
    }

    /**
     * Reapplies the default frame for the current size and recomputes the radius from the new
     * width: width 200 gives radius 80 and square radius 6400.
     */
    public void resetFrame() {
        this.setDisplayFrame(mFrameSupply.getDefaultFrame(mCloudView.getSizeCategory(), mVariation));
        mRadius = contentSize().width * 0.4f;
        mSquareRadius = mRadius * mRadius;
    }

    /**
     * Releases any hold, marks the cloud consumed so taps and merges ignore it, and stops all
     * motion; unseize clears only the consumed flag.
     */
    public void seize() {
        if (mHeld) {
            onRelease();
        }
        mConsumed = true;
        mSpeedX = 0;
        mSpeedY = 0;
        mDragSpeed.set(0, 0);
    }

    public void spawnAt(float x, float y, int size) {
        // The frame comes from the category of the given size, since the view's size is only set
        // below.
        this.initWithSpriteFrame(mFrameSupply.getDefaultFrame(mCloudView.getSizeCategory(size), mVariation));
        mShadowSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getCloudShadow());
        mShadowSprite.setAnchorPoint(0.5f, 1);
        mShadowSprite.setColor(new CCTypes.ccColor3B(0, 0, 0));
        mShadowSprite.setOpacity(SHADOW_MAX_OPACITY);
        mShadowSprite.setOpacityModifyRGB(true);
        // The shadow's z-order in the shadow layer is the spawn world y.
        mScene.shadowLayer.addChild(mShadowSprite, (int) y);
        mCloudView.setSize(size);
        mScene.generalTracker.addCloudBySizeCategory(mCloudView.getSizeCategory());
        float windSpeed = mScene.getWindSpeed();
        // Starting speed is 0.75 to 1.25 times the wind speed.
        mSpeedX = windSpeed * 0.75f + mScene.random.nextFloat() * windSpeed * 0.5f;
        mAccelerationX = 0.25f + mScene.random.nextFloat() * 0.5f;
        mAccelerationY = 0.1f + mScene.random.nextFloat() * 0.2f;
        // Assigned directly, so no state hooks run on spawn.
        mState = STATE_IDLE;

        setAnchorPoint(0.5f, 0f);
        mWorldPosition.set(x, y);
        mRadius = contentSize().width * 0.4f;
        mSquareRadius = mRadius * mRadius;
        // The collision shadow must exist before forcePositionUpdate, because doPositionUpdate may
        // move it.
        mCollisionShadow = new Shadow(mScene, mRadius);
        mTimeInExistence = 0f;
        forcePositionUpdate();

        // initialisations
        animationInit();
        mExtraSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getLightningFlashFrame());
        mExtraNode = CCNode.node(CCNode.class);
        mExtraNode.addChild(mExtraSprite);
        this.addChild(mExtraNode, 1);
        mExtraSprite.setVisible(false);
        // Schedules the first warning and special for this size.
        resetWarning();

        if (!createdByPasture) {
            startBounce();
        }
    }

    /**
     * A scale-by of 1.15 × 0.85 over 0.12 s followed by its reverse, giving a 0.24 s squash. Tag 0
     * prevents stacking bounces.
     */
    public void startBounce() {
        // already bouncing?
        if (this.getActionByTag(0) != null) {
            return;
        }
        CCActionInterval.CCScaleBy bounce = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.12f, 1.15f, 0.85f);
        CCAction action = CCActionInterval.CCSequence.actions(
                // micro bounce and back to original size
                bounce,
                bounce.reverse()
        );
        action.setTag(0);
        runAction(action);
    }

    /**
     * Feeds four accumulators consumed by different steps: carry position, lean frames, shake
     * detection and merge pull direction.
     */
    @Override
    public void touchDragBy(float dragX, float dragY) {
        if (!mHeld) {
            return;
        }
        mCurrentDragX += dragX;
        mCurrentDragY += dragY;
        mMoveX += dragX;
        mLastDrag.x += dragX;
        mLastDrag.y += dragY;
    }

    /**
     * Returns 1 when a movable cloud on the left half was dragged left faster than 25 px/s this
     * hold, or one on the right half was dragged right that fast.
     */
    @Override
    public int touchScrollAllowance() {
        if (mScreenPos.x < mScene.getViewPortSize().width / 2f && mMinDragX < -DRAG_BORDER_MIN ||
                mScreenPos.x > mScene.getViewPortSize().width / 2f && mMaxDragX > DRAG_BORDER_MIN) {
            if (mMayMove) {
                return 1;
            }
        }
        return 0;
    }

    public void unseize() {
        mConsumed = false;
    }

    /**
     * The order matters. Collisions from the last pass are resolved while mLastDrag still holds
     * this frame's drag; resolveDrag then logs and clears it; frames and state-based motion
     * follow; rain runs last so the emitter sees this frame's trail shift.
     */
    @Override
    public void update(float dt) {
        // * store local intelligence
        mTimeInState += dt;
        mTimeInExistence += dt;

        // effects
        if (mShadowOpacity < SHADOW_MAX_OPACITY && !createdByPasture) {
            fadeInShadow(dt);
        }

        // * act upon input
        // check collision
        resolveCollision(dt);
        resolveDrag(dt);
        // sounds
        updateSounds();

        // * animate changes
        if (mMayMove) {
            updateFrames(dt);
        }

        // * update movement and flight
        // state dependant
        updateStateBased(dt);

        // clouds ...
        mCloudView.update(dt, 0f, 0f);

        // rain
        updateRain(dt);
    }

    /**
     * The field order must match read: variation, position, size as a byte, accelerations, speeds,
     * drag speeds, existence time, warning time, trigger end and the triggered flag.
     */
    @Override
    public void write(DataOutputStream writer) throws IOException {
        writer.writeInt(mVariation);
        // position
        writer.writeFloat(mWorldPosition.x);
        writer.writeFloat(mWorldPosition.y);
        // size
        writer.writeByte(mCloudView.getSize());
        // speed
        writer.writeFloat(mAccelerationX);
        writer.writeFloat(mAccelerationY);
        writer.writeFloat(mSpeedX);
        writer.writeFloat(mSpeedY);
        writer.writeFloat(mDragSpeed.x);
        writer.writeFloat(mDragSpeed.y);
        // time triggers
        writer.writeFloat(mTimeInExistence);
        writer.writeFloat(mTimeNextWarning);
        writer.writeFloat(mTimeTriggerEnd);
        writer.writeBoolean(mTriggered);
    }
}
