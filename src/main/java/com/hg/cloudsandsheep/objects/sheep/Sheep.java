package com.hg.cloudsandsheep.objects.sheep;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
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
import com.hg.cloudsandsheep.shop.ControlSchemeSheep;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import java.util.HashSet;

/**
 * The sheep sprite on the pasture. Its current behaviour is one of the STATE_ constants held in
 * mState, and through its interfaces it acts as a collision, interactive, shadow-receiving and
 * sound object.
 */
public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
                                      Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {

	public static final int RIGHT = 1;
	public static final int LEFT = -1;
	
	/**
	 * While these flags stay false, code guarded by them never runs.
	 */
	private static final boolean DEBUG_SHEEP_DANCE = false;
	private static final boolean LOG_DETAIL_FLIGHT = false;

	public static final float SHEEP_SIZE = 20f;
	/**
	 * Stored squared (20 × 20 = 400) so that squared distances can be compared against it without
	 * taking a square root.
	 */
	public static final float SHEEP_SIZE_SQUARE = SHEEP_SIZE * SHEEP_SIZE;
	
	private static final float NAME_LABEL_OFFSET_X = 52.0f;
	private static final float NAME_LABEL_OFFSET_Y = 60.0f;
	
	/**
	 * Also a squared value: a radius of 20 stored as 400.
	 */
	private static final float WALKING_IGNORE_COLLISION_SQ_RADIUS = 20f * 20f;

	private static final float TAPPED_MIN_HEAD_DURATION = 0.25f;
	private static final float TAILSHOT_SNAP_SPEED = 560f;
	private static final float TAILSHOT_NON_TOUCH_RADIUS = 10f;
	private static final float TAILSHOT_MAX_DRAG_FACTOR = 1.5f;
	public static final int LIGHTNING_SOURCE_SELF = 0;
	public static final int LIGHTNING_SOURCE_CLOUD = 1;
	public static final int LIGHTNING_SOURCE_BLACK_SHEEP = 2;
	public static final int LIGHTNING_SOURCE_CHAIN = 3;

	static final int AFFECTION_TYPE_UNKNOWN = 0;
	static final int AFFECTION_TYPE_LIGHTNING = 1;
	static final int AFFECTION_TYPE_OVERRUN = 2;
	static final int AFFECTION_TYPE_TAILSHOT = 3;
	static final int AFFECTION_TYPE_TAILSHOT_SNAP = 4;
	static final int AFFECTION_TYPE_TOSS = 5;
	static final int AFFECTION_TYPE_DANCE = 6;
	static final int AFFECTION_TYPE_POOL = 7;
	public static final int AFFECTION_TYPE_BALL = 8;
	static final int AFFECTION_TYPE_INTERRUPT = 9;
	static final int AFFECTION_TYPE_TRAMPOLINE = 10;
	static final int AFFECTION_TYPE_SLED = 11;
	public static final int AFFECTION_TYPE_SURPRISE_CAKE = 12;
	private static final int X = 0;
	private static final int Y = 1;
	private static final int T = 2;

	private static final float MAX_SHEEP_TAP_WALK_FACTOR = 15f;

	private static final float MIN_CARRY_HEIGHT_FOR_MOVE = 30f;
	/**
	 * Public, static and not final, so one assignment anywhere applies to all sheep.
	 */
	public static float LIFT_FINGER_DISTANCE = 25f;
	private static final float LIFT_MAX_DANGLE_DISTANCE = 75f;
	private static final float LIFT_DANGLE_FALL_ACCELERATION = 500f;
	/**
	 * No initializer, so this is 0f until some code assigns it. It is public, static and not
	 * final, so an assignment changes it for every sheep at once.
	 */
	public static float LIFT_GROUND_FACTOR;

	private static final float HORIZONTAL_FLIGHT_RESISTANCE = 40f;

	private static final float OFFSET_DRAG_Y = 5f;
	private static final float DRAG_SPEED_FACTOR = 0.01f;

	private static final float SOUND_TIME_MAX_DURATION = 5f;

	private static final float SHEEP_SPEED_X = 30f;
	private static final float SHEEP_SPEED_Y = 27f;
	
	private static final float MIN_TIME_BETWEEN_MOVES = 15f;
	private static final float MAX_TIME_VARIANCE_BETWEEN_MOVES = 6f;

	/**
	 * The horizontal falling limit is twice the vertical one: 750 against 375.
	 */
	private static final float FALLING_SPEED_X_LIMIT = 750f;
	private static final float FALLING_SPEED_Y_LIMIT = 375f;
	private static final float POUNCE_GRAVITY_FACTOR = 0.2f;

	private static final float MIN_TIME_BETWEEN_COLLISIONS = 0.3f;
	
	private static final float DELAY_FOR_TAPPED_FACE = 0.15f;

	
	private static final float MIN_TIME_TO_NEXT_BLINK = 1f;
	private static final float MAX_TIME_VARIANCE_TO_NEXT_BLINK = 7f;
	
	private static final float TAILSHOT_ANGLE_MAX = 8f;
	private static final float TAILSHOT_ANGLE_MIN = -8f;
	private static final float TAILSHOT_SNAP_OVERLOAD_TOLERANCE = 1.2f;
	private static final float TAILSHOT_ANGLE_MAX_OVERLOAD = 25f;
	private static final float TAILSHOT_ANGLE_MIN_OVERLOAD = -25f;
	private static final float DURATION_OF_TAILSHOT_FIRE_FRAME = 0.13f;
	private static final float DURATION_OF_TAILSHOT_FIRE_FRAME_SPEED_FACTOR = 0.005f;
	private static final float TAILSHOT_SNAP_DURATION = 0.3f;

	private static final float TIME_WAIT_TO_GROW = 0.5f;
	
	private static final float ADDITIONAL_TICK_TIME = 0.012f;
	
	private static final int DRAG_BORDER_MIN = 25;

	private static final int BOUNCE_IN = 0;
	private static final int BOUNCE_OUT = 1;

	private static final int UP = +1;
	private static final int DOWN = -1;

	private static final int ANIM_NONE = 0;
	
	private static final int ANIM_RANDOM = 1;
	
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_IDLE = 1;
	private static final int STATE_WALKING = 2;
	private static final int STATE_CARRIED = 3;
	private static final int STATE_TAPPED = 4;
	private static final int STATE_FALLING = 5;
	private static final int STATE_FALLING_END = 6;
	private static final int STATE_TAILSHOT_CHARGE = 7;
	private static final int STATE_TAILSHOT_FIRE = 8;
	private static final int STATE_TAILSHOT_SNAP = 9;
	private static final int STATE_ROLL = 10;
	private static final int STATE_ROLL_END = 11;
	private static final int STATE_STRUCK_BY_LIGHTNING = 12; 
	private static final int STATE_EATING = 13;
	private static final int STATE_DYING = 14;
	private static final int STATE_DEAD = 15;
	private static final int STATE_LOVE = 16;
	private static final int STATE_LOVE_END = 17;
	private static final int STATE_CHEW = 18;
	private static final int STATE_INTENT_WALKING = 19;
	private static final int STATE_GO_TO_SLEEP = 20;
	private static final int STATE_SLEEPING = 21;
	private static final int STATE_WAKEUP = 22;
	private static final int STATE_DRINKING = 23;
	private static final int STATE_HAPPYPOINT_GAIN = 24;
	private static final int STATE_GROWING = 25;
	private static final int STATE_CHARGE_FLASH = 26;
	private static final int STATE_HIGHLIGHTED = 27;
	private static final int STATE_ITEMANIM = 28;
	private static final int STATE_ITEM_BALLOON = 29;
	private static final int STATE_ITEM_POOL = 30;
	private static final int STATE_ITEM_POUNCE = 31;
	private static final int STATE_DANCING = 32;
	private static final int STATE_AFTER_DANCING = 33;
	private static final int STATE_ITEM_TRAMPOLINE = 34;
	private static final int STATE_ITEM_RING_OF_FIRE = 35;
	private static final int STATE_ITEM_BROOM = 36;
	private static final int STATE_ITEM_SLED_STARTING = 37;
	private static final int STATE_ITEM_SLED_RIDING = 38;
	private static final int STATE_ITEM_SLED_STOPPING = 39;
	private static final int STATE_ITEM_SURPRISE_CAKE_HIDING = 40;
	private static final int STATE_ITEM_SURPRISE_CAKE_JUMP = 41;
	private static final int STATE_ITEM_SLOT_MACHINE = 42;

	/** Just a list of state names to output good toString() strings */
	private static final String[] STATE_NAMES = {
		"STATE_UNKNOWN", "STATE_IDLE", "STATE_WALKING", "STATE_CARRIED", "STATE_TAPPED", "STATE_FALLING", "STATE_FALLING_END",
		"STATE_TAILSHOT_CHARGE", "STATE_TAILSHOT_FIRE", "STATE_TAILSHOT_SNAP", "STATE_ROLL", "STATE_ROLL_END", "STATE_STRUCK_BY_LIGHTNING",
		"STATE_EATING", "STATE_DYING", "STATE_DEAD", "STATE_LOVE", "STATE_LOVE_END", "STATE_CHEW", "STATE_INTENT_WALKING", "STATE_GO_TO_SLEEP",
		"STATE_SLEEPING", "STATE_WAKEUP", "STATE_DRINKING", "STATE_HAPPYPOINT_GAIN", "STATE_GROWING", "STATE_CHARGE_FLASH", "STATE_HIGHLIGHTED",
		"STATE_ITEMANIM", "STATE_ITEM_BALLOON", "STATE_ITEM_POOL", "STATE_ITEM_POUNCE", "STATE_DANCING", "STATE_AFTER_DANCING", "STATE_ITEM_TRAMPOLINE",
		"STATE_ITEM_RING_OF_FIRE", "STATE_ITEM_BROOM", "STATE_ITEM_SLED", "STATE_ITEM_SURPRISE_CAKE", "STATE_ITEM_SURPRISE_CAKE_JUMP",
		"STATE_ITEM_SLOT_MACHINE" };

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_PRESSED = 1;
	private static final int TOUCH_RELEASED = 2;

	private static final int DRAG_LOG_VALUES = 3; //save 0: timestamp, 1: x, 2: y
	private static final int DRAG_LOG_POINTER_MOVES = 5;

	/** default scale for sheep without any special effect */
	private static final float GROWFACTOR_ADULT = 1f;

	private static final float DURATION_LOVE_AFTER_GLOW = 3f;

	/**
	 * Small steps are a third of a full step: 5/3 ≈ 1.67 against 5. The happy-point loss is two
	 * thirds of a full loss: -10/3 ≈ -3.33.
	 */
	static final float AFFECTION_GAIN_SMALL = 5f / 3f;
	static final float AFFECTION_GAIN = 5f;
	static final float AFFECTION_PING = 0f;
	static final float AFFECTION_LOSS_SMALL = -5f / 3f;
	static final float AFFECTION_LOSS_HAPPYPOINT = -10f / 3f;
	static final float AFFECTION_LOSS = -5f;

	static final float AFFECTION_GAIN_EAT = 0.5f;
	public static final float AFFECTION_GAIN_BALL = 1f;
	public static final float AFFECTION_GAIN_SURPRISE_CAKE_WATCHER = 10f;
	public static final float AFFECTION_GAIN_SURPRISE_CAKE_USER = 10f;

	/** max seconds without new affection feed before value slowly starts to shift towards indifferent */
	private static final float AFFECTION_MEMORY_TIME = 60f;

	/**
	 * Affection runs from -20 to +30, a span of 50 that leans toward happy. Starting from zero,
	 * six AFFECTION_GAIN steps of 5 reach the top, and four AFFECTION_LOSS steps of -5 reach the
	 * bottom.
	 */
	private static final float AFFECTION_MAX = + 30f;
	private static final float AFFECTION_MIN = - 20f;
	
	/** affection change per second at the end of AFFECTION_MEMORY_TIME */
	private static final float AFFECTION_CHANGE_MIN = 1f;
	
	/** Affection score needed to enter respective group */
	private static final float AFFECTION_VALUE_GOOD = 9f;
	/**
	 * Starting from zero, two AFFECTION_GAIN steps (10) pass the good threshold of 9. With
	 * AFFECTION_GAIN_SMALL it takes six steps (6 × 5/3 = 10). The losses mirror this toward -9.
	 */
	private static final float AFFECTION_VALUE_BAD = -9f;

	/**
	 * INDIFFERENT is 0 even though it is listed last, so the int default of an affection state
	 * means no strong feeling.
	 */
	static final int AFFECTION_HAPPY = 1;
	static final int AFFECTION_ANGRY = 2;
	static final int AFFECTION_INDIFFERENT = 0;

	private static final float SHADOW_OFFSET = -2.5f;
	private static final int SHADOW_MAX_OPACITY = 50;

	/**
	 * Public, static and not final: these lightning values are shared by all sheep, and any class
	 * may change them while the game runs.
	 */
	public static float LIGHTNING_PASS_RADIUS = 50f;
	public static float TIME_STRUCK_BY_LIGHTNING = 0.8f;
	public static float TIME_LIGHTNING_PASS_FACTOR = 0.2f;

	private static final float CHEW_TIME = 2.5f;
	private static final float TIME_TO_EXIST_BEFORE_GROWING_UP = 15f;
	private static final float SPEED_POUNCE = 100f;
	private static final float HEALTH_REDUCE_LIGHTNING = 30f;

	private static final float MIN_SPEED_FOR_HAPPY_FLYING = 1.5f;
	private static final float MAX_SPEED_FOR_GUESS_INTENT = 125f;

	/**
	 * Also squared: 81 corresponds to a distance of 9.
	 */
	private static final float MIN_SQUARE_DRAG_DISTANCE = 81f;
	private static final float MIN_DRAG_LENGTH = 5.0f;
	/**
	 * Public, static and not final, so any class may change this shared value.
	 */
	public static float MIN_SPEED_TO_CHANGE_DRAG_LIFT = 250000f;

	private static final float TIME_SNORE_SOUND_VARIATION = 5f;
	private static final float TIME_TO_NEXT_SNORE_SOUND_MIN = 7f;

	/**
	 * Roughly two thirds of GROWFACTOR_ADULT (1).
	 */
	private static final float GROWFACTOR_BABY = 0.66f;
	private static final float MAX_DANCE_TIME = 15f;
	private static final float MIN_TIME_TO_NEXT_DANCE = 5f;

	/**
	 * Static, so a single set is shared by every sheep. It starts as null and has to be created
	 * before it is used.
	 */
	private static HashSet<Integer> sEmoticonStates = null;
	
	private static float TIME_CHARGE_FLASH = 3f;
	private static float TIME_CHARGE_ALARM_INTERVAL = 0.5f;

	/**
	 * The roll values are shared and mutable in the same way, so a change affects every sheep.
	 */
	public static float ROLL_SPEED_START_FACTOR = 1.5f;
	public static float ROLL_SPEED_START_CONSTANT = 150f;
	public static float ROLL_SPEED_FRICTION = 50f;
	public static float ROLL_SPEED_MIN = 200f;

	private float mBalloonCount;
	
	private SheepGraphics.SheepAnimation mMergedAnimation;

	private SheepGraphics.SheepAnimation mCurrentAnimIdle;

	private SheepGraphics.SheepAnimation mCurrentEyeAnim;

	private boolean mHappyPointMaySpawn;
	private ControlSchemeSheep mHighlightSource;
	private int mLastLightningSource;

	/** logged drag samples, each holding DRAG_LOG_VALUES values */
	public float[][] mDragLog;
	private int mDragLogIndex;
	private long mDragLogTime;
	private float[][] mDragMoveBackLog;
	private int mDragLogMoveIndex;
	
	/* sheep sprites */
	
	private CCSprite mTail;
	private CCSprite mHead;
	private CCSprite mShadow;
	private CCSprite mEyes;
	private CCSprite mExtra;
	private CCSprite mExtraTail;
	private CCNode mItemAnimExtra;
	private CCSprite mHeadFx;
	
//-------------------------------------------------------------------------------------------------------------
	/** Various data types */
	
	private SheepGraphics.SheepAnimation mDefaultAnim;
	private CGGeometry.CGPoint mDefaultHeadPos;
	private CGGeometry.CGPoint mDefaultTailPos;
	
	private OverlayFx mOverlayFx;

	private LabelTTF mNameLabel;
	private boolean mNameIsVisible;

	private boolean mShockedSoundsOnlyOnRelease;

	int mType;

	CollisionChecker.CollisionInfo mCurrentWorldChunk;
	
	/** Location in world coordinates towards which the sheep walks, or which is being dragged at (X and Y) */
	private CGGeometry.CGPoint mTarget;
	
	/** the position used for all per-frame computations of the Sheep */
	private CGGeometry.CGPoint mWorldPosition;

	private CGGeometry.CGPoint mScreenPositionBeforeDrag;
	private CGGeometry.CGPoint mWorldPositionBeforeDrag;
	private CGGeometry.CGPoint mCurrentStep;
	private CGGeometry.CGPoint mPointBuffer;
	private CGGeometry.CGPoint mScreenDragLag;
	private float mScreenDragLagChange;

	private float mCurrentAngle;
	private float mScaleFactor;

	int mDirection;

	/**
	 * An unassigned mState is 0, which is STATE_UNKNOWN; the defined states run from 0 to 42.
	 */
	int mState;
	
	PropSprite mConsumeObject;
	
	private boolean mIgnoreCollisions;

	/** this flag causes this sprite to be frozen at its current position */
	private boolean mIgnorePositionUpdates;

	boolean mIdleWalking;
	
	PastureScene mScene;

	private CCSpriteFrame mDefaultFrameBody;
	private CCSpriteFrame mDefaultFrameEyes;
	private CCSpriteFrame mDefaultFrameTail;
	private CCSpriteFrame mDefaultFrameHead;
	private CCSpriteFrame mDefaultFrameHeadFx;

	private boolean mHasSeparateEyes;
	
//-------------------------------------------------------------------------------------------------------------
	
	/** information about what type of touch interaction currently happens on the sheep. */
	private int mTouchState;

	/** inner timer timing the consumables and other interactions */
	private float mTimeInState;
	
	private float mGrowFactor;

	private float mTimeToNextMove;

	private float mTimeSinceLastBlink;

	private float mTimer;

	/** current flying speed */
	private float mSpeedFallingX;
	private float mSpeedFallingY;

	/** Current factor of speed the sheep has while dangling. */
	private float mSpeedFactorX;
	private float mSpeedFactorY;
	
	private float mTappedScreenPosX;
	private float mTappedScreenPosY;

	/** Is sheep currently used as HotSpot for an item */
	boolean mHighlighted;

	private HapticPlayer mHapticLoop;

	private String mName;

	private float mBroomMovementTimer;
	private float mCurrentAccelerationX;

	/**
	 * Java starts an int field at 0, which equals AFFECTION_INDIFFERENT, so a sheep whose state
	 * was never assigned reads as indifferent.
	 */
	private int mAffectionState;

	private boolean mAffectionChanged;
	private int mLastFlashID;
	private int mLightningCharge;

	/**
	 * The bigger the happier the sheep is.
	 */
	private float mAffection;

	/**
	 * Map of the animations used by the sheep.
	 */
	private SparseArray<SheepGraphics.SheepAnimation> mAnimMap;

	/**
	 * save last used state for which an affection was saved to perform check
	 * if affection for this type already has been saved
	 */
	private int mUsedAffectionState;
	private HashSet<Integer> mAnimRunningSet;
	private CGGeometry.CGPoint mScreenPos;

	private CGGeometry.CGPoint mTailShotLastDrag;
	private float mScreenOffsetY;
	private float mScreenOffsetX;
	private float mTimeToNextPoisonFx;
	/**
	 * These final fields have no initializer, so every constructor must assign each of them
	 * exactly once before it returns, or the class does not compile.
	 */
	private final float POISON_FX_INTERVAL;
	private final float POISON_FX_RANDOM;
	private float mTimeToNextWaterdropFx;
	private float mTimeToNextWaterdropHitFx;
	private final float WATERDROP_FX_INTERVAL;
	private final float WATERDROP_FX_RANDOM;
	private float mRainTime;
	private final float RAINTIME_MIN;
	private float mTimeTapped;
	float mTimeInExistence;
	float mTimeChargeFlashEnd;
	private float mTintFactor;
	private int mCurrentShading;
	private CGGeometry.CGPoint mLastSoundDrag;
	private float mRollDistance;

	private SheepGraphics.SheepAnimation mAnimationScheduled;
	private boolean mResetEyes;
	private boolean mResetFrames;

	private float mTimeIdleAnim;
	private int mIdleAnim;
	private SheepWalkPath mPath;
	private float mDragX;
	private float mDragY;
	private AbstractAudioPlayer[] mSound;
	private float[] mSoundTime;
	private float mTimeWasTapped;
	private ICollisionObject mCollider;
	private boolean mPotentialTailShot;
	private float mHeightToLift;
	private float mDangleHeight;
	private float mDangleHeightSpeed;
	private CGGeometry.CGPoint mLastDrag;
	private float mDragLift;
	private boolean mHadTouchInput;
	private boolean mIsSolid;
	private float mTimeSinceLastCollision;
	private CGGeometry.CGPoint mCollisionVector;
	private int mCollisionCount;
	private boolean mHurtWithLightning;
	private float mTimeNextSnoreSound;
	private int mShadowDepth;
	private boolean mRainedOnThisFrame;
	boolean mRainedOn;
	boolean mInShadow;
	boolean mInSunray;
	boolean mDrenchUpdate;
	private float mRainCoverage;
	private int mRainDirection;
	private float mMaxDragX;
	private float mMinDragX;
	private int mScheduleCounter;
	private boolean mIsFlying;
	private boolean mIsLookingIntoCamera;
	
	/**
	 * Final with no initializer, so each constructor must set them, and a sheep keeps the same
	 * mind and emoticon handler for its whole life.
	 */
	final SheepMind mMind;
	final SheepEmoticonHandler mEmoticonHandler;
	
	SheepGraphics mAnimationSupply;
	ItemGraphics mItemFrameSupply;

	/**
	 * SparseArray.get returns null for a missing key, so unboxing a missing entry into a float
	 * throws. Use get(key, default) when the key may be absent.
	 */
	SparseArray<Float> mAffectionMemory;

}
