/*
 * Models one sheep on the pasture as a cocos2d sprite with head, eyes, tail, head-fx and extra
 * child sprites. Each frame, update() advances the timers, applies drag and release input,
 * resolves the collisions that onCollide collected, updates wetness and shading, lets SheepMind
 * think, runs the handler for the current state, and finally starts any scheduled animation. Every
 * state change goes through setState, which calls onLeaveState, clears the per-state flags and
 * then calls onEnterState; the leave handler's return value decides whether running animations and
 * part positions are reset. Animation sets come from mAnimMap and are merged in the shared
 * mMergedAnimation. They are queued in mAnimationScheduled and only started in animationUpdate.
 * write and read persist type, position, name, affection, age, a mind blob and a short state
 * record.
 */
package com.hg.cloudsandsheep.objects.sheep;
import android.util.Log;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.hapticlayer.HapticPlayer;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.fx.OverlayFx;
import com.hg.cloudsandsheep.objects.fx.SleepFx;
import com.hg.cloudsandsheep.objects.fx.SmokeFx;
import com.hg.cloudsandsheep.objects.props.BeeHiveProp;
import com.hg.cloudsandsheep.objects.props.CandyProp;
import com.hg.cloudsandsheep.objects.props.EdibleProp;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ControlSchemeSheep;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
                                      Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {

	/**
	 * Values of mDirection. scaleUpdate leaves the body unmirrored for LEFT and flips the X scale
	 * for RIGHT, and the shadow and name label follow the same rule.
	 */
	public static final int RIGHT = 1;
	public static final int LEFT = -1;
	
	private static final boolean DEBUG_SHEEP_DANCE = false;
	private static final boolean LOG_DETAIL_FLIGHT = false;

	public static final float SHEEP_SIZE = 20f;
	public static final float SHEEP_SIZE_SQUARE = SHEEP_SIZE * SHEEP_SIZE;
	
	private static final float NAME_LABEL_OFFSET_X = 52.0f;
	private static final float NAME_LABEL_OFFSET_Y = 60.0f;
	
	private static final float WALKING_IGNORE_COLLISION_SQ_RADIUS = 20f * 20f;

	private static final float TAPPED_MIN_HEAD_DURATION = 0.25f;
	private static final float TAILSHOT_SNAP_SPEED = 560f;
	private static final float TAILSHOT_NON_TOUCH_RADIUS = 10f;
	private static final float TAILSHOT_MAX_DRAG_FACTOR = 1.5f;
	/**
	 * Lightning sources passed to strikeByLightning. That method records a self strike (0) as 2
	 * and a black-sheep strike (2) as 3 in mLastLightningSource. The recorded value is what the
	 * sheep hands on to its neighbours when it passes the charge along.
	 */
	public static final int LIGHTNING_SOURCE_SELF = 0;
	public static final int LIGHTNING_SOURCE_CLOUD = 1;
	public static final int LIGHTNING_SOURCE_BLACK_SHEEP = 2;
	public static final int LIGHTNING_SOURCE_CHAIN = 3;

	/**
	 * Keys for the affection memory in changeAffection: the same key repeated inside its memory
	 * window has its effect damped, while key 0 bypasses the memory. Callers pass these values as
	 * literals, e.g. changeAffection(5f, 3) when a tail shot fires.
	 */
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
	/**
	 * Column indexes of a drag-log row: setLastPointerMoves writes the pointer delta into columns
	 * 0 and 1 and the elapsed interval into column 2.
	 */
	private static final int X = 0;
	private static final int Y = 1;
	private static final int T = 2;

	private static final float MAX_SHEEP_TAP_WALK_FACTOR = 15f;

	private static final float MIN_CARRY_HEIGHT_FOR_MOVE = 30f;
	/**
	 * onTap sets mHeightToLift to screen y + this distance - tap y. Example: a sheep based at y
	 * 100 and tapped at y 110 gets a lift height of 15.
	 */
	public static float LIFT_FINGER_DISTANCE = 25f;
	/**
	 * Upper bound for mDangleHeight, multiplied by mScaleFactor in updateDrag; at scale 1.1 the
	 * sheep can sag at most 82.5 units below the finger.
	 */
	private static final float LIFT_MAX_DANGLE_DISTANCE = 75f;
	/**
	 * Rate per second at which mDangleHeightSpeed grows while a dragged sheep sags toward its
	 * dangle limit.
	 */
	private static final float LIFT_DANGLE_FALL_ACCELERATION = 500f;
	/** DRAGGING <br>
	 * factor of the lift height up to which a slowly dragged sheep is lifted. */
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
	 * Clamps that resolveRelease applies to the throw speeds; the horizontal limit is twice the
	 * vertical one.
	 */
	private static final float FALLING_SPEED_X_LIMIT = 750f;
	private static final float FALLING_SPEED_Y_LIMIT = 375f;
	private static final float POUNCE_GRAVITY_FACTOR = 0.2f;

	private static final float MIN_TIME_BETWEEN_COLLISIONS = 0.3f;
	
	private static final float DELAY_FOR_TAPPED_FACE = 0.15f;

	
	private static final float MIN_TIME_TO_NEXT_BLINK = 1f;
	private static final float MAX_TIME_VARIANCE_TO_NEXT_BLINK = 7f;
	
	/**
	 * Clamp for the rear-part angle while a tail shot is charged. An angle computed beyond the
	 * overload limits of plus or minus 25 degrees raises the warning that ends the charge.
	 */
	private static final float TAILSHOT_ANGLE_MAX = 8f;
	private static final float TAILSHOT_ANGLE_MIN = -8f;
	private static final float TAILSHOT_SNAP_OVERLOAD_TOLERANCE = 1.2f;
	private static final float TAILSHOT_ANGLE_MAX_OVERLOAD = 25f;
	private static final float TAILSHOT_ANGLE_MIN_OVERLOAD = -25f;
	/**
	 * The fire state lasts |speed| * 0.005 * 0.13 seconds before the roll starts; a shot at 240
	 * units/s stays in it for about 0.156 s.
	 */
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
	
	/**
	 * Values of mState. Changes go through setState; only init writes STATE_IDLE directly.
	 * STATE_DEAD is final, because setState ignores every request once it has been reached.
	 */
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

	/**
	 * Values of mTouchState. onTap sets PRESSED, onRelease turns PRESSED into RELEASED, and
	 * resolveRelease handles RELEASED on the next update and sets NONE again.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_PRESSED = 1;
	private static final int TOUCH_RELEASED = 2;

	private static final int DRAG_LOG_VALUES = 3; //save 0: timestamp, 1: x, 2: y
	private static final int DRAG_LOG_POINTER_MOVES = 5;

	/** default scale for sheep without any special effect */
	private static final float GROWFACTOR_ADULT = 1f;

	private static final float DURATION_LOVE_AFTER_GLOW = 3f;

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

	private static final float AFFECTION_MAX = + 30f;
	private static final float AFFECTION_MIN = - 20f;
	
	/** affection change per second at the end of AFFECTION_MEMORY_TIME */
	private static final float AFFECTION_CHANGE_MIN = 1f;
	
	/** Affection score needed to enter respective group */
	private static final float AFFECTION_VALUE_GOOD = 9f;
	private static final float AFFECTION_VALUE_BAD = -9f;

	/**
	 * Values of mAffectionState. updateAffections moves between them when mAffection crosses plus
	 * or minus 9, and a single update never goes straight from happy to angry or back.
	 */
	static final int AFFECTION_HAPPY = 1;
	static final int AFFECTION_ANGRY = 2;
	static final int AFFECTION_INDIFFERENT = 0;

	private static final float SHADOW_OFFSET = -2.5f;
	private static final int SHADOW_MAX_OPACITY = 50;

	/**
	 * Radius around a struck sheep within which its remaining lightning charge is passed on; see
	 * case 12 of updateStateBased.
	 */
	public static float LIGHTNING_PASS_RADIUS = 50f;
	/**
	 * A struck sheep stays in state 12 for at least TIME_STRUCK_BY_LIGHTNING. It passes its charge
	 * on once mTimeInState exceeds that time multiplied by TIME_LIGHTNING_PASS_FACTOR, which is
	 * 0.16 s with these values.
	 */
	public static float TIME_STRUCK_BY_LIGHTNING = 0.8f;
	public static float TIME_LIGHTNING_PASS_FACTOR = 0.2f;

	private static final float CHEW_TIME = 2.5f;
	private static final float TIME_TO_EXIST_BEFORE_GROWING_UP = 15f;
	private static final float SPEED_POUNCE = 100f;
	private static final float HEALTH_REDUCE_LIGHTNING = 30f;

	private static final float MIN_SPEED_FOR_HAPPY_FLYING = 1.5f;
	private static final float MAX_SPEED_FOR_GUESS_INTENT = 125f;

	private static final float MIN_SQUARE_DRAG_DISTANCE = 81f;
	private static final float MIN_DRAG_LENGTH = 5.0f;
	/** squared drag speed above which the drag lift follows the finger directly */
	public static float MIN_SPEED_TO_CHANGE_DRAG_LIFT = 250000f;

	private static final float TIME_SNORE_SOUND_VARIATION = 5f;
	private static final float TIME_TO_NEXT_SNORE_SOUND_MIN = 7f;

	private static final float GROWFACTOR_BABY = 0.66f;
	private static final float MAX_DANCE_TIME = 15f;
	private static final float MIN_TIME_TO_NEXT_DANCE = 5f;

	/**
	 * Shared set of states in which mayShowEmoticon returns true; prepareEmoticonStates fills it
	 * when the first sheep is constructed.
	 */
	private static HashSet<Integer> sEmoticonStates = null;
	
	/**
	 * Length of the charge-flash state. onEnterState(26) sets mTimeChargeFlashEnd this far ahead,
	 * and after that updateChargeFlash makes the sheep strike itself.
	 */
	private static float TIME_CHARGE_FLASH = 3f;
	/* how often to check for surrounding sheep when charged */
	private static float TIME_CHARGE_ALARM_INTERVAL = 0.5f;

	/** speed a sheep gets when it starts rolling after being dragged against its direction. */
	public static float ROLL_SPEED_START_FACTOR = 1.5f;
	/**
	 * resolveRelease starts a fired tail shot at -drag * ROLL_SPEED_START_FACTOR - sign(drag) *
	 * this constant. The roll then loses ROLL_SPEED_FRICTION per second and ends once its speed
	 * falls below ROLL_SPEED_MIN.
	 */
	public static float ROLL_SPEED_START_CONSTANT = 150f;
	public static float ROLL_SPEED_FRICTION = 50f;
	public static float ROLL_SPEED_MIN = 200f;

	/**
	 * The number of balloons carrying the sheep.
	 */
	private float mBalloonCount;
	
	/**
	 * Holder for the result of mergeAnimationsInit() and mergeAnimationsAppend().
	 */
	private SheepGraphics.SheepAnimation mMergedAnimation;

	/**
	 * Idle, fall, love or tail-shot set currently owned by the state logic. Several states treat
	 * null as "not started yet" and pick a set on their next update.
	 */
	private SheepGraphics.SheepAnimation mCurrentAnimIdle;

	/**
	 * Blink set currently scheduled by updateEyeAnimation, or null during the pause between
	 * blinks.
	 */
	private SheepGraphics.SheepAnimation mCurrentEyeAnim;

	/**
	 * Lets updateHappypointGain spawn exactly one happy point per jump. It is cleared right after
	 * the spawn, and the surprise-cake jump clears it on entry.
	 */
	private boolean mHappyPointMaySpawn;
	/**
	 * Control scheme that requested the highlight. highlightUpdate polls it every frame and drops
	 * it as soon as it stops updating.
	 */
	private ControlSchemeSheep mHighlightSource;
	/**
	 * Source value handed on with the charge when a struck sheep passes lightning to its
	 * neighbours.
	 */
	private int mLastLightningSource;

	/** logged drag samples, each holding DRAG_LOG_VALUES values */
	// TOSS AND DRAG
	public float[][] mDragLog = new float[5][3];
	/**
	 * Count of samples written to mDragLog; the slot used is index % 5. setLastPointerMoves lowers
	 * the count by 5 once it passes 500, which keeps the modulo position unchanged.
	 */
	private int mDragLogIndex = 0;
	/**
	 * Wall-clock time of the last pointer sample, used to compute the interval stored with the
	 * next sample.
	 */
	private long mDragLogTime = 0;
	/**
	 * Per-frame screen movement while dragged or rising, with the frame time in column 2.
	 * updateDrag writes it and getLastPointerMovesSum reads it to set the throw strength.
	 */
	private float[][] mDragMoveBackLog = new float[5][3];
	/** Index of the latest entry in mDragMoveBackLog; index + 1 caps the number of entries summed. */
	private int mDragLogMoveIndex = 0;
	
	/* sheep sprites */
	
	// Child sprites
	/**
	 * Tail sprite. Hidden while rolling.
	 */
	private CCSprite mTail = null;
	/**
	 * Head sprite. Hidden while rolling.
	 */
	private CCSprite mHead = null;
	/**
	 * The shadow under the sheep.
	 */
	// drawing
	private CCSprite mShadow = null;
	/* private variables */
	private CCSprite mEyes = null;
	/**
	 * Rear body part shown only while a tail shot is charged. It carries mExtraTail as a child and
	 * is rotated by the drag.
	 */
	private CCSprite mExtra = null;
	/**
	 * Stretchable tail segment. updateTailShot scales it along X to bridge the gap between the
	 * rear part and the tail sprite.
	 */
	private CCSprite mExtraTail = null;
	// to be used by special items
	//Extra item node attached to the sheep (balloon, broom)
	private CCNode mItemAnimExtra = null;
	/**
	 * Overlay sprite on the head; the showHeadFx flag of each started set decides whether it is
	 * visible.
	 */
	private CCSprite mHeadFx = null;
	
//-------------------------------------------------------------------------------------------------------------
	/** Various data types */
	
	// fields for animation timing
	//Which animation is used for being idle by default?
	private SheepGraphics.SheepAnimation mDefaultAnim;
	/**
	 * Head and tail positions that resetContentPositions restores. That method creates them
	 * lazily, and contentPositionsDefaultSet writes into them, so resetContentPositions must have
	 * run before any default set is applied.
	 */
	private CGGeometry.CGPoint mDefaultHeadPos;
	private CGGeometry.CGPoint mDefaultTailPos;
	
	/**
	 * Sleep or smoke overlay. addOverlayFx fades the previous one out before replacing it, and
	 * updateOverlayFx drops the reference once the overlay reports itself finished.
	 */
	private OverlayFx mOverlayFx = null;

	/**
	 * Name label child. setName creates it on the first non-empty name and removes it again when
	 * the name becomes empty.
	 */
	private LabelTTF mNameLabel = null;
	private boolean mNameIsVisible = true;

	/**
	 * When set, onTap stays silent and the shocked sound plays instead when a plain tap is
	 * released.
	 */
	private boolean mShockedSoundsOnlyOnRelease = false;

	/**
	 * The type of this sheep.
	 */
	// flock information
	int mType = -1;

	/**
	 * The ground collision chunk the sheep is registered in.
	 */
	//positional bookkeeping
	CollisionChecker.CollisionInfo mCurrentWorldChunk = CollisionChecker.JUST_SPAWNED;
	
	/** Location in world coordinates towards which the sheep walks, or which is being dragged at (X and Y) */
	// target
	// the current in-world target destination (not pixel goal!) in x-y
	/* sheep position and movement */
	private CGGeometry.CGPoint mTarget = new CGGeometry.CGPoint();
	
	/** the position used for all per-frame computations of the Sheep */
	// WALKING AND MOVING
	/* position in the pasture world */
	//Cached position
	/**
	 * In-world Position on the ground plane.
	 */
	private CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();

	/* screen position before the sheep is getting dragged */
	private CGGeometry.CGPoint mScreenPositionBeforeDrag = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mWorldPositionBeforeDrag = new CGGeometry.CGPoint();
	/**
	 * Walking velocity in world units per second toward the current path waypoint.
	 * updateCurrentStep recomputes it every one to two seconds and whenever a new target is set.
	 */
	private CGGeometry.CGPoint mCurrentStep = new CGGeometry.CGPoint();
	/** Buffer for operations on points that would need to allocate a new point otherwise. */
	private CGGeometry.CGPoint mPointBuffer = new CGGeometry.CGPoint();
	/* a lagged position that follows the actual position on screen with physics,
	 * used to calculate the swinging effect that is visible when the user drags a sheep */
	private CGGeometry.CGPoint mScreenDragLag = new CGGeometry.CGPoint();
	/* speed at which the mScreenDragLag is approaching mScreenPos */
	private float mScreenDragLagChange = 0.0f;

	/**
	 * Angle around the Z axis.
	 */
	// animation variables
	/* Z-rotation, directly taken as rotation on screen */
	private float mCurrentAngle = 0.0f;
	// Scale factor of the sheep
	private float mScaleFactor = 1.1f;

	/**
	 * The direction the sheep is facing.
	 */
	/* integer direction: 1 means right */
	//What Direction (right/left)?
	int mDirection = -1;

	/**
	 * An unassigned mState is 0, which is STATE_UNKNOWN; the defined states run from 0 to 42.
	 */
	// Current state
	/**
	 * The current state of the sheep.
	 */
	//Which state?
	//@see ISheepConstants
	int mState = 0;
	
	// Currently consumed prop (sprite)
	/**
	 * The prop the sheep is eating or drinking from.
	 */
	// object the sheep consumes
	PropSprite mConsumeObject = null;
	
	/**
	 * Collision suppression for the current state. setState clears it before onEnterState, so
	 * every state that needs it must set it again on entry.
	 */
	private boolean mIgnoreCollisions = false;

	/** this flag causes this sprite to be frozen at its current position */
	/**
	 * While this flag is set, position updates are skipped.
	 */
	// overrides mTouchState in terms of position updates
	private boolean mIgnorePositionUpdates = false;

	// Whether the sheep walks while idling
	boolean mIdleWalking = true;
	
	// scene reference
	/* reference to the scene this sheep is added to */
	// state and event handling
	//Scene scene in which this sheep is active
	PastureScene mScene = null;

	// frames of default state
	private CCSpriteFrame mDefaultFrameBody = null;
	/* default eye sprite frame */
	private CCSpriteFrame mDefaultFrameEyes = null;
	private CCSpriteFrame mDefaultFrameTail = null;
	/* default head sprite frame */
	private CCSpriteFrame mDefaultFrameHead = null;
	private CCSpriteFrame mDefaultFrameHeadFx = null;

	/**
	 * Whether mEyes is shown when the eyes are reset; setEyeVisibility sets it to true for every
	 * state.
	 */
	private boolean mHasSeparateEyes = false;
	
//-------------------------------------------------------------------------------------------------------------
	
	/** information about what type of touch interaction currently happens on the sheep. */
	// ***** State variables/helpers

	// Touch state
	/* interaction-state */
	// interaction
	private int mTouchState = 0;

	/** inner timer timing the consumables and other interactions */
	// How long the sheep is in the current state already
	/* time in the current state */
	//Time spent in state
	private float mTimeInState = 0.0f;
	
	// Current size of the sheep, expressed as scale factor relative to normal
	// size
	/**
	 * Scale factor, reset when the sheep grows up.
	 */
	// grow variables
	/* current scale of the sheep (when growing) */
	/**
	 * Size modification for younger sheep
	 */
	/* sheep appearance */
	private float mGrowFactor = 0.66f;

	// How long will the sheep stand still/idle?
	private float mTimeToNextMove = 0.0f;

	// Blinking helper: How long since the last blink?
	/* time until the next blink starts or the current blink ends */
	private float mTimeSinceLastBlink = 0.0f;

	/**
	 * Used as a general state timer.
	 */
	/* timer used by several states */
	private float mTimer = 0.0f;

	/** current flying speed */
	/**
	 * Horizontal speed of the sheep.
	 */
	// falling related variable
	/**
	 * horizontal falling speed, also used when bouncing on a trampoline
	 */
	/*
	 * Movement relevant data
	 */
	private float mSpeedFallingX = 0.0f;
	/**
	 * vertical falling speed, also used when bouncing on a trampoline
	 */
	private float mSpeedFallingY = 0.0f;

	/** Current factor of speed the sheep has while dangling. */
	/**
	 * speed factor on the x axis while bouncing
	 */
	private float mSpeedFactorX;
	/**
	 * speed factor on the y axis while bouncing
	 */
	private float mSpeedFactorY;
	
	// Points where the sheep was tapped, in screen coordinates.
	private float mTappedScreenPosX = 0.0f;
	/**
	 * Screen position of the last tap. It is used to aim the step away from the finger and as the
	 * reference for tail-shot drags.
	 */
	private float mTappedScreenPosY = 0.0f;

	/** Is sheep currently used as HotSpot for an item */
	/** Set while a control scheme highlights this sheep. */
	boolean mHighlighted = false;

	// Haptic loop
	private HapticPlayer mHapticLoop = null;

	// name
	private String mName = "";

	/**
	 * Used during broom riding.
	 */
	private float mBroomMovementTimer = 0.0f;
	/**
	 * The current acceleration on the x axis.
	 */
	private float mCurrentAccelerationX = 0.0f;

	/**
	 * The current affection state.
	 */
	// AFFECTION
	//Affection state of this sheep
	// 0 indifferent, 1 happy, 2 angry
	/* sheep states */
	private int mAffectionState = 0;

	/**
	 * Dirty flag set by changeAffection; updateAffections reevaluates the affection state only
	 * while it is set.
	 */
	private boolean mAffectionChanged = false;
	/** Current id of the flash object that caused the strike at the sheeps position */
	// lightning handling
	private int mLastFlashID = -1;
	/**
	 * Chain count of the current strike. Each pass hands on this value minus one and then clears
	 * it. A strike with charge 1 therefore gives neighbours 0, which they keep but do not pass on.
	 */
	private int mLightningCharge = 0;

	/**
	 * The bigger the happier the sheep is.
	 */
	/**
	 * affection toward the player
	 */
	private float mAffection = 0.0f;

	/**
	 * Map of the animations used by the sheep.
	 */
	/**
	 * animations by key
	 */
	//Map from animation ids to animations
	private SparseArray<SheepGraphics.SheepAnimation> mAnimMap = new SparseArray<SheepGraphics.SheepAnimation>();

	/**
	 * save last used state for which an affection was saved to perform check
	 * if affection for this type already has been saved
	 */
	/**
	 * The affection state the current animations were chosen for.
	 */
	private int mUsedAffectionState = 0;
	// Tags of the animations currently running
	// tags of the running content animations
	/* animation control */
	private HashSet<Integer> mAnimRunningSet = new HashSet<Integer>();
	/* screen position of the sheep, these coordinates need to match the 2D camera projection */
	// sprite position
	/**
	 * Current state of the sheep's position onscreen
	 */
	private CGGeometry.CGPoint mScreenPos = new CGGeometry.CGPoint();

	/** Offset from the screen position before the drag to the current screen position during a tailshot. */
	private CGGeometry.CGPoint mTailShotLastDrag = new CGGeometry.CGPoint();
	/**
	 * Screen offsets of the sheep.
	 */
	/**
	 * vertical offset on screen above the ground position of the sheep
	 */
	// Amount the object is lifted off the ground (rendering only)
	private float mScreenOffsetY = 0.0f;
	// sheep are shifted on some occasions
	/**
	 * horizontal offset on screen caused by the rotation of the sheep
	 */
	/**
	 * Positional offset added to the screen position while position updates are ignored.
	 */
	private float mScreenOffsetX = 0.0f;
	// Timers for the poison and waterdrop fx
	private float mTimeToNextPoisonFx = 0.0f;
	/**
	 * These final fields are assigned by their initializers, so no constructor may assign them
	 * again, or the class does not compile.
	 */
	// Final fields
	// default interval for poison fx
	private final float POISON_FX_INTERVAL = 0.25f;
	// randomize interval by this much
	private final float POISON_FX_RANDOM = 0.25f;
	/**
	 * Countdowns for the drip effect of a drenched sheep and for the splash effect while it is
	 * rained on.
	 */
	private float mTimeToNextWaterdropFx = 0.0f;
	private float mTimeToNextWaterdropHitFx = 0.0f;
	// default interval for waterdrop fx
	private final float WATERDROP_FX_INTERVAL = 0.25f;
	// randomize interval by this much
	private final float WATERDROP_FX_RANDOM = 0.25f;
	/**
	 * Seconds of uninterrupted rain; rain-hit splashes start only after 0.75 s.
	 */
	private float mRainTime = 0.0f;
	// minimum rain time
	private final float RAINTIME_MIN = 0.75f;
	/**
	 * Time held in the tapped state. updateHold toggles the shading once when it passes 1 s and
	 * then jumps it to 2, so the toggle happens once per hold.
	 */
	private float mTimeTapped = 0.0f;
	// Lifetracking
	/* time since this sheep was born */
	// general info
	float mTimeInExistence = 0.0f;
	/**
	 * Time in existence at which the charge-flash state releases its own strike.
	 */
	float mTimeChargeFlashEnd = 0.0f;
	/**
	 * Blend weight between 0 and 1 for the condition tint in setShading; it moves by 2 per second
	 * in either direction.
	 */
	private float mTintFactor = 0.0f;
	/**
	 * Current grey level, which setShading eases toward its target.
	 */
	private int mCurrentShading = 255;
	/**
	 * Drag offset at the last charge sound; another charge sound starts only after the drag has
	 * moved more than 10 units from it.
	 */
	private CGGeometry.CGPoint mLastSoundDrag = new CGGeometry.CGPoint();
	/**
	 * Distance covered while rolling.
	 */
	private float mRollDistance = 0.0f;

	/**
	 * Set waiting for animationUpdate to start it. animationScheduleSet replaces it only with a
	 * set of equal or higher priority.
	 */
	private SheepGraphics.SheepAnimation mAnimationScheduled = null;
	/**
	 * Indicates if the eye graphics need to be reset.
	 */
	// true if the default eye position needs to be reset
	/** if we need to reset the eyes next update */
	private boolean mResetEyes = false;
	// true if the default frames need to be reset
	private boolean mResetFrames = false;

	/**
	 * Timer for idle animations.
	 */
	private float mTimeIdleAnim = -2.0f;
	/** 0=we waited with an idle anim, 1=we triggered an idle anim */
	//Which idle animation?
	private int mIdleAnim = 0;
	/* currently scheduled walking path */
	private SheepWalkPath mPath = null;
	/* when the sheep gets dragged, this is the horizontal distance the finger moved */
	/** Drag coordinates of the user-held sheep. */
	private float mDragX = 0.0f;
	/* when the sheep gets dragged, this is the vertical distance the finger moved */
	private float mDragY = 0.0f;
	/** currently playing sounds */
	/* sound players, indexed by channel */
	private AbstractAudioPlayer[] mSound = new AbstractAudioPlayer[] { null, null, null };
	/** start times of currently playing sounds. */
	private float[] mSoundTime = new float[mSound.length];
	/**
	 * Shared tap timer. It holds the time already spent in the previous state when a tap arrives,
	 * counts up while the sheep is held, and is set to an infinity once the grab or pick-up
	 * reaction has fired.
	 */
	private float mTimeWasTapped = 0.0f;
	/** collider this sheep is colliding with */
	/**
	 * The object this sheep currently collides with.
	 */
	private ICollisionObject mCollider = null;
	/**
	 * Set by onTap when the tap lands behind the sheep, so that a drag in that direction can start
	 * a tail-shot charge.
	 */
	private boolean mPotentialTailShot = false;
	// the amount the object is held above the point
	// where it was initially clicked
	private float mHeightToLift = 0.0f;
	/* current dangling height while dragged */
	private float mDangleHeight = 0.0f;
	/**
	 * Sag speed of the dangle height; it is reset when the limit is reached or the finger lets go.
	 */
	private float mDangleHeightSpeed = 0.0f;
	/** last drag vector */
	/** Previous drag input. */
	private CGGeometry.CGPoint mLastDrag = new CGGeometry.CGPoint();
	/** how far is this sheep dragged up into the air? */
	private float mDragLift = 0.0f;
	/**
	 * Set when new drag input has arrived, so that updateDrag recomputes the screen position only
	 * on those frames.
	 */
	private boolean mHadTouchInput = false;
	/**
	 * Value returned by isSolid; no code in this class changes it.
	 */
	private boolean mIsSolid = true;
	// COLLISION
	/** time passed since last collision handled, in seconds. */
	private float mTimeSinceLastCollision = 0;
	/** collision vector is a sum of X and Y exertion values, occurring when colliding with objects */
	/*
	 * Interaction tracking
	 */
	private CGGeometry.CGPoint mCollisionVector = new CGGeometry.CGPoint();
	/**
	 * Number of solid colliders summed into mCollisionVector during the current frame.
	 */
	private int mCollisionCount = 0;
	/**
	 * Cleared for self-discharges, which then skip the health damage and the panic that normally
	 * follow a strike.
	 */
	private boolean mHurtWithLightning = true;
	/**
	 * Countdown to the next snore sound while the sheep sleeps.
	 */
	private float mTimeNextSnoreSound = 0.0f;
	// SHADING
	private int mShadowDepth = 0;
	/**
	 * Collects rain hits from tickShadow during a frame; resolveShading copies it into mRainedOn
	 * and then clears it.
	 */
	private boolean mRainedOnThisFrame = false;
	boolean mRainedOn = false;
	boolean mInShadow = false;
	boolean mInSunray = false;
	//Set when the drench status has changed
	boolean mDrenchUpdate = false;
	/**
	 * Strongest rain coverage reported this frame, with its direction. updateWaterdropFx uses both
	 * to place hit splashes and then resets them.
	 */
	private float mRainCoverage = 0.0f;
	private int mRainDirection = 0;
	/**
	 * Fastest leftward and rightward drag speeds of the current hold, in screen units per second.
	 * touchScrollAllowance uses them to let the view scroll when a sheep is pulled fast toward a
	 * screen side.
	 */
	private float mMaxDragX = 0.0f;
	private float mMinDragX = 0.0f;
	/**
	 * Nesting count for scheduleUpdate and unscheduleUpdate, so that the frame update is
	 * registered only once.
	 */
	private int mScheduleCounter = 0;
	/**
	 * Mirror of the flying flag counted in the scene's sheepTracker; setFlying keeps the flag and
	 * the count in step.
	 */
	private boolean mIsFlying = false;
	// for adjusting the eye frame for having eye contact
	private boolean mIsLookingIntoCamera = false;
	
	/**
	 * The mind of the sheep.
	 */
	//Game State
	final SheepMind mMind;
	/**
	 * Emoticon logic, constructed after mMind.
	 */
	final SheepEmoticonHandler mEmoticonHandler;
	
	// The graphics supply for sheep
	// -Sprite-----------------------------------

	/**
	 * Supplies the animations and frames of the sheep.
	 */
	/** Sheep graphics supply */
	SheepGraphics mAnimationSupply;
	/** Item graphics supply */
	ItemGraphics mItemFrameSupply;

	/** Object id mapped to the time in existence until which affection from this object is damped. */
	SparseArray<Float> mAffectionMemory;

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
		// Only links the collaborators. Sprites and animations are created later in init, and the
		// position is set by one of the spawn methods.
		mAnimationSupply = graphicsSupply;
		mScene = scene;

		mMind = new SheepMind(this);
		prepareEmoticonStates();
		mEmoticonHandler = new SheepEmoticonHandler(this);

		mType = type;
		// A new sheep counts as indifferent, which matches mAffectionState 0. updateAffections and
		// die later move it between the tracker groups or remove it.
		mScene.sheepTracker.addIndifferentSheep();

		mItemFrameSupply = itemFrameSupply;

		mAffectionMemory = new SparseArray<Float>();
		// The name label starts hidden; read and setNameVisible can show it.
		mNameIsVisible = false;
	}

	/**
	 * Add an effect as overlay sprite which plays until the end of the
	 * animation.
	 * @param animID
	 * 			ID of the animation to use.
	 */
	private void addOverlayFx(int animID) {
		// Passes an infinite velocity argument, which only the smoke overlays use.
		addOverlayFx(animID, Float.POSITIVE_INFINITY);
	}

	/**
	 * Sets the default animation with the specified ID.
	 * @param animID
	 * 			the ID of the animation set as default.
	 */
	private void animationDefaultSet(int animID) {
		// The ID must exist in mAnimMap, because the looked-up set is dereferenced when its frames
		// and positions are copied.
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
		// Bits 0 to 4 of the tag mark a set that uses actions. Example: tag 0x12 has bit 1 set and
		// counts as action-based, while tag 0x20 does not.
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
		// A set counts as running either while an action with its tag is on the body sprite or
		// while its tag is still recorded in mAnimRunningSet.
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
			// Starting a set that is already running is ignored, so scheduling the same default
			// set again does not restart it.
			return;
		}

		// Should this set of animations be run as actions or just frames?
		if (animationHasActions(anim)) {
			// Only action-based sets are recorded; animationStopTag and resetContentAnimations
			// rely on this set to find what they must stop.
			mAnimRunningSet.add(anim.tag);
		}

		// for handling frames
		animationStartSprite(this, anim.body, anim.bodyFrame);
		animationStartSprite(mHead, anim.head, anim.headFrame);
		animationStartSprite(mTail, anim.tail, anim.tailFrame);
		animationStartSprite(mEyes, anim.eyes, anim.eyesFrame);
		animationStartSprite(mHeadFx, anim.headFx, anim.headFxFrame);

		// Part positions come from the set; a null position leaves the part where it is.
		if (anim.headPos != null) {
			setHeadPosition(anim.headPos);
		}
		if (anim.tailPos != null) {
			setTailPosition(anim.tailPos);
		}

		// for handling actions below
		SheepAction sA = new SheepAction();

		sA.setTag(anim.tag);
		sA.setNodes(this, mTail, mHead, mHeadFx, mEyes);
		sA.setActionLists(anim);

		runAction(sA);

		// The eyes are made visible on every start, even when the preceding eye reset hid them.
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
		// Only the frame is applied here; the action list is driven by the SheepAction that
		// animationStart creates.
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
		// Only tags present in the running set are stopped, and on each part every action sharing
		// that tag is removed.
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

		// The resets run before the scheduled set starts, so its frames overwrite the defaults in
		// the same frame instead of being overwritten by them.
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

		if (mAnimationScheduled != null) {

			// Start the scheduled animation
			animationStart(mAnimationScheduled);
			mAnimationScheduled = null;
		}
	}

	/**
	 * Initializes all animations.
	 */
	private void animationsInit() {
		// Clears the cached choices and lets the graphics supply fill mAnimMap with every set this
		// sheep can play.
		mCurrentAnimIdle = null;

		mDefaultAnim = null;

		mAnimationSupply.fillAnimationMap(mAnimMap, mScene);
	}

	/**
	 * Checks various aspects for whether the label should be shown.
	 */
	private void checkNameVisibility() {
		// No label exists until a non-empty name has been set.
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
		// The label is hidden while the sheep is carried, airborne, firing, snapping, rolling,
		// dying, dead, on balloons, leaping through the ring, on a broom or hidden in the cake.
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
		// Builds a part sprite from a frame with the given anchor. init uses it for the shadow,
		// tail, head, eyes, head fx and extra parts.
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
		// Expects mScreenPos to hold the ground position without any offsets. The shadow stays on
		// the ground, moved by the swing offset and 2.5 units down, and mScreenPos then gains both
		// offsets. A caller that runs this again must first subtract the offsets, as updateFall
		// and updateDrag do.
		mShadow.setPosition(mScreenPos.x + mScreenOffsetX,
				mScreenPos.y + -2.5f);
		mScreenPos.set(
				mScreenPos.x + mScreenOffsetX,
				mScreenPos.y + getScreenOffsetY());
		// The body is drawn 2 units per unit of scale below the offset position, e.g. 2.2 units at
		// scale 1.1.
		super.setPosition(mScreenPos.x, mScreenPos.y
				+ mScaleFactor * -2.0f);
	}

	/**
	 * Fades out the overlay fx delivered through mOverlayFx.
	 */
	private void fadeOutOverlayFx() {
		// The overlay keeps running its fade; updateOverlayFx drops the reference once the overlay
		// reports itself finished.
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

		// Uses mUsedAffectionState, the affection state captured when the idle animations were set
		// up, not the live value.
		switch (mUsedAffectionState) {
			case 1:
				if (mScene.flockPermissions
						.getPermissionHappySheep()) {
					// With fewer than three happy points in total, counting held points and points
					// lying in the scene, only the gaining list is offered. Example: one held and
					// one lying makes 2, which forces the gain list.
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
		return SheepGraphics.IDLE_ANIMATIONS_EMPTY;
	}

	/**
	 * Returns a pointer to an idle animation list depending on the
	 * current condition.
	 * @return
	 * 			pointer to an array of animation IDs.
	 */
	private int[][] getConditionList() {
		// Maps the mind's condition code to that condition's idle list. An unlisted code gives the
		// empty list, which adds no weight in updateIdleAnims.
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
			// A charged sheep picks its list by affection: an angry sheep gets the angry variant,
			// and happy or indifferent sheep get the happy one.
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

		// The drench overlay goes on first, so a condition overlay appended afterwards wins
		// wherever both define a part.
		if (isDrenched()) {
			mergeAnimationsAppend(58);
		}

		// Update the condition so that the appearance matches the current
		// condition
		mMind.updateCondition();

		int cond = mMind.getCondition();

		// At most one condition overlay is added; the affection overlay is used only when none of
		// these conditions applies.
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

	/**
	 * Returns animation 18 for every consumed prop.
	 */
	private int getFittingEatingAnimation() {
		ProtoProp prop = mConsumeObject.prop;
		if(prop instanceof EdibleProp && !((EdibleProp)prop).usesEatingAnimation()) {
			boolean isCandy = mConsumeObject.prop instanceof CandyProp;
		}
		return 18;
	}

	private void growUp() {
		// Baby types 0, 1, 4 and 5 become adult types 2, 3, 6 and 7; any other type keeps its
		// value.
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
		// Full size takes effect at once, and the squash-and-stretch bounce marks the change.
		mGrowFactor = 1f;
		scaleUpdate();
		bounceWhileGrowing();
	}

	private void highlightUpdate(float dt) {
		// Polls the control scheme. A false answer only forgets the source; mHighlighted stays set
		// until highlightStop is called.
		if(mHighlightSource == null) {
			return;
		} else if(mHighlightSource.updateHighlight(dt, this) == false) {
			mHighlightSource = null;
		}
		
		// Only idle or walking sheep switch into the highlighted state; a sheep in any other state
		// switches once it returns to one of these two.
		if(mHighlighted == true) switch(mState) {
		
		case 27:
			break;
		
		case 1:
		case 2:
			setState(27);
			break;
		
		} 
	}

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
	 * Runs after mState has been set and the ignore flags cleared. Each case prepares animations,
	 * flags and timers for the state being entered, and some cases use fromState to avoid
	 * repeating work on re-entry.
	 */
	private void onEnterState(final int fromState, final int toState) {
		
		switch (toState) {
			// Refreshes the affection state and captures it before building the default set, so
			// the idle lists and the animations agree. The idle timer is raised to at least 0.5 s
			// so that an idle animation does not start immediately.
			case 1:
				updateAffections();
				if(mTimeIdleAnim < 0.5f) mTimeIdleAnim = 0.5f;
				mUsedAffectionState = mAffectionState;
				animationScheduleSet(mDefaultAnim = getDefaultSetByNeedConditions(), 30);
				animationDefaultSet(mDefaultAnim);
				
				mCurrentEyeAnim = null;
				mCurrentAnimIdle = null;
				mIdleAnim = 0;
				break;
			
			// The walking animation is rebuilt only when arriving from another state. An mTimer of
			// 1 to 2 s is the countdown until updateWalking recomputes the step.
			case 2:
				updateAffections();
				
				mCurrentEyeAnim = null;
				
				reconsiderWalkingAnimation(fromState != 2);
				
				mTimer = 1 + mScene.random.nextFloat() * 1f;
				break;
				
			// A pick-up marks the mind busy, fades overlays, disables collisions and counts the
			// sheep as flying until it leaves the state.
			case 3:
				mMind.mIsBusy = true;
				fadeOutOverlayFx();
				mIgnoreCollisions = true;
				resetCarriedAnimation();
				setFlying(true);
				break;
			
			case 4:
				mMind.resetGuessUserIntent();
				// A repeated tap leaves the current look unchanged.
				if(fromState == 4) break;
				mIsLookingIntoCamera = true;
				mIgnoreCollisions = true;
				mScreenOffsetX = 0f;
				mCurrentAngle = 0f;
				
				// The full reaction, including grab animation 7, plays unless the sheep came from
				// idle, after-dancing, walking or intent walking and the time recorded by
				// onLeaveState is at most 0.15 s. mTimeWasTapped is then set to infinity so that
				// updateHold does not play the reaction again.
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
				// The short path only stops a running blink and swaps in the selected head frame
				// with empty eyes.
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
				
			// Landing: the sheep is registered again in its ground collision chunk, turned
			// upright, and given the landing set, sound, dust effects and haptic feedback.
			case 6:
				mMind.mIsBusy = true;
				mIgnoreCollisions = false;
				animationStop(8, true);
				animationStop(62, true);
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
				
			// A strike ends any hold, so a dragged sheep stays where it was hit.
			case 12:
				fadeOutOverlayFx();
				if(mTouchState != 0) {
					mTouchState = 0;
				}
				mIgnoreCollisions = true;
				mMind.informUserAction();
				animationDefaultSet(getDefaultSetByNeedConditions());
				break;
				
			// The sound and the eating animation start only on the first entry, but every entry
			// turns the sheep toward the consumed object. Example: an object at x 120 and a sheep
			// at x 100 give direction 1, facing right.
			case 13:
				if (fromState != 13) {
					playSound(Sounds.LIST_EATING, 1, 0.5f, 30);
					animationDefaultSet(getDefaultSetByNeedConditions());
					animationScheduleSet(getFittingEatingAnimation(), 30);
				}
				int eatingDirection = mConsumeObject . getWorldPosition().x > mWorldPosition.x ? 1 : -1;
				if(eatingDirection != mDirection) {
					mDirection = eatingDirection;
					forceScaleUpdate();
				}
				break;
				
			// A dying sheep frees the toy sheep only if it is that toy's current interactor.
			case 14:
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
				
			// Entering the final state removes the sheep from the scene.
			case 15:
				mScene.removeSheep(this, true);
				break;
			
			// The kiss sound plays only for the first sheep of a pair, the one whose partner is
			// not kissing yet.
			case 16:
				mIgnoreCollisions = true;
				
				animationDefaultSet(mAnimMap.get(1));
				mCurrentAnimIdle = null;
				
				Sheep mOther = mMind.mSignificantOther;
				if(mOther != null && mOther != this && mOther . isKissing() == false) {
					playSound(Sounds.LIST_KISSES, 0, 0.75f, 60);
				}
				break;
				
			case 18:
				animationScheduleSet(21, 30);
				break;
				
			// Intent walking waits until mTimeInState exceeds mTimer. Zero lets walking resume at
			// once, unless a caller sets a longer pause after setState, as resolveCollisions does.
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
				
			// Sleeping combines animation 24 with overlay 56 when drenched, using the shared
			// merged set; case 21 of updateStateBased rebuilds it when the drench state changes.
			case 21:
				animationStop(23, false);
				animationStop(67, false);
				startSnoreSound();
				addOverlayFx(10);
				animationDefaultSet(getDefaultSetByNeedConditions());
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
				
			// The happy-point jump may spawn one point; updateHappypointGain consumes
			// mHappyPointMaySpawn when it does.
			case 24:
				mIsLookingIntoCamera = true;
				mHappyPointMaySpawn = true;
				mMind.mIsBusy = true;
				playSound(Sounds.LIST_HAPPY_POINT_JUMP, 1, 0.5f, 60);
				setFlying(true);
				break;
				
			// When the sheep grows while walking, walking animation 3 is stopped explicitly.
			case 25:
				if (fromState == 2) {
					animationStop(3, true);
				}
				playSound(Sounds.LIST_HAPPY_POINT_JUMP, 1, 0.5f, 60);
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
				break;
				
			// The flash lasts TIME_CHARGE_FLASH from now. mTimer 0 makes the first alarm to the
			// neighbours happen on the next update.
			case 26:
				mMind.mIsBusy = true;
				mTimeChargeFlashEnd = mTimeInExistence + TIME_CHARGE_FLASH;
				mTimer = 0f;
				playSound(Sounds.LIST_THUNDER, 1, 0.5f, 60);
				
				HapticPlayer.createWithEffectId(-1, -1, 108, 2, 0.0f ).play();
				break;
				
			// mTimer gives a 0.5 s linger after the highlight ends; updateStateItems counts it
			// down.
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
				
			// A balloon flight starts with three balloons; updateStateItems then reads the actual
			// count from the ItemBalloon every frame.
			case 29:
				mMind.informUserAction();
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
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
				
			// In the pool the position is frozen, and the sheep floats 4 units high without a
			// shadow. It looks drenched plus angry when angry, and drenched plus happy otherwise,
			// indifferent included.
			case 30:
				mIgnoreCollisions = true;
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
				
			// Dancing gives 5/3 affection now and again every 4 s through mTimer. The sheepTracker
			// counts the dancer until onLeaveState removes it.
			case 32:
				mIgnoreCollisions = true;
				mTimer = 4f;
				changeAffection(1.6666666f, 6);
				mScene . sheepTracker.addDancingSheep();
				
				boolean isDancingRight = mScene.random.nextBoolean();
				int dancingAnimID = isDancingRight ? 95 : 97;
				if(isDrenched() == true) {
					dancingAnimID = isDancingRight ? 96 : 97;
				}
				animationScheduleSet(dancingAnimID, 30);
				break;
			
			// After-dancing is set up like idle; updateStateItems returns the sheep to idle after
			// 5 s.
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
				
			// The broom flight resets both timers: mTimer drives the climb and mBroomMovementTimer
			// the sway.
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
				
			// Jumping out of the cake plays animation 118 and, unlike the happy-point jump, spawns
			// no point.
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

		// Both roll states start with zero roll distance; updateTailShot adds to it and awards a
		// challenge once it reaches 200.
		mRollDistance = 0f;
		
		switch(toState) {
		default:
			break;
		// The roll animation draws the whole body, so head and tail stay hidden until
		// onLeaveStateTailShot shows them again.
		case 10:
			mTail.setVisible(false);
			mHead.setVisible(false);
			animationScheduleSet(11, 30);
			break;
		
		case 11:
			mIgnoreCollisions = true;
			mCurrentAnimIdle = null;
			// Sign 2 is solved only when an actual roll ends, not when the roll end follows a snap
			// or a collision.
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
			// Start of a ride: speed 175 in the facing direction and an acceleration of 100, which
			// updateSled lowers by 200 per second. After 0.5 s the acceleration turns negative and
			// the riding state begins.
			case 37:
				mIgnoreCollisions = true;
				mMind.mIsBusy = true;
				int sledgeAnimID = 109;
				if(isDrenched()) sledgeAnimID = 110;
				animationDefaultSet(mAnimMap.get(sledgeAnimID));
				animationScheduleSet(sledgeAnimID, 30);
				mCurrentAccelerationX = 100f;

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

    private void onEnterStateTailShot(int prevState, int currentState) {
        switch(currentState) {
            case 7:
            {
                mIgnoreCollisions = true;

                // Charging swaps body, head and eyes to the tail-shot frames through the default
                // frames and mResetFrames, so resetFrames applies them on the next
                // animationUpdate.
                CCSpriteFrame body = mAnimationSupply.mFrameSupply.getTailShotMain();
                CCSpriteFrame tail = mAnimationSupply.mFrameSupply.getTailShotMainRear();
                if (this.isDrenched()) {
                    body = mAnimationSupply.mFrameSupply.getDrenchedTailShotMain();
                    tail = mAnimationSupply.mFrameSupply.getDrenchedTailShotMainRear();
                }
                mExtra.setVisible(true);
                mExtraTail.setVisible(true);
                mExtraTail.setDisplayFrame(mAnimationSupply.mFrameSupply.getTailShotMainTailExtend());

                CGGeometry.CGPoint rearTailOrigin = mAnimationSupply.mFrameSupply.getTailShotMainRearAnchor();
                CGGeometry.CGSize size = this.contentSize();
                this.mExtra.setAnchorPoint(rearTailOrigin.x, rearTailOrigin.y);
                // The rear part sits at its own anchor inside the body. With anchor (0.8, 0.4) and
                // an 80 by 60 body it is placed at (64, 24).
                this.mExtra.setPosition(rearTailOrigin.x * size.width, rearTailOrigin.y * size.height);
                this.mExtra.setDisplayFrame(tail);
                this.mExtra.setRotation(0f);
                this.mDefaultFrameBody = body;
                this.mDefaultFrameHead = mAnimationSupply.mFrameSupply.getTailShotMainHead();
                this.mDefaultFrameEyes = mAnimationSupply.mFrameSupply.getTailShotMainEyes();
                mResetFrames = true;
                this.playSound(Sounds.LIST_TAILSHOT_CHARGE, 1, 1f, 90);
                break;
            }
            case 8:
            {
                // Collisions are enabled while firing, so the flying sheep can hit others;
                // resolveCollisions turns such a hit into the roll end.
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
                changeAffection(5f, 3);

                // The smoke spawns 20 units behind the sheep.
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
                // A snap-back costs affection under its own memory key 4.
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
        // Side effects of the idle animations chosen by updateIdleAnims, keyed by animation ID
        // before any drench replacement.
        switch (tagInt) {
            case 46:
                this.playSound(Sounds.LIST_HUNGRY, 0, 0.75f, 30);
                break;
            case 84:
            case 85:
                // Animations 84 and 85 hand over to the charge-flash state.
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
            // 44 first makes the sheep look into the camera and then continues into the shared
            // happy branch.
            case 44:
                mIsLookingIntoCamera = true;
                // falls through to the happy reaction
            case 36:
            case 55:
                this.playSound(Sounds.LIST_SHEEP_HAPPY, 0, 0.5f, 30);
                // 55 also starts the happy-point jump and costs twice the affection that 36 and 44
                // cost.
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
     * Cleans up the state being left. The return value tells setState whether to reset running
     * animations, part positions and eyes; false lets an animation carry on into the next state.
     */
    private boolean onLeaveState(int currentState, int nextState) {
        boolean ret = true;

        // The camera gaze ends on every transition; onEnterState, which runs afterwards, may set
        // it again.
        mIsLookingIntoCamera = false;
        switch (currentState) {
            case 1:
            case 33:
                // Going from idle to intent walking, a happy-point jump, a charge flash or a cake
                // jump keeps the animations. A tap records the time already spent idle, so
                // onEnterState(4) can choose between the short and the full reaction.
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

            // Leaving walking stops the walk set and sets the target to the current position.
            // Callers that still need the old target, such as resolveCollisions and startBounce,
            // restore it after setState.
            case 2:
                if (nextState != 2) {
                    animationStopTag(mDefaultAnim.tag);
                    mTarget.set(mWorldPosition);
                }
                if (nextState == 4) {
                    mTimeWasTapped = mTimeInState;
                    ret = false;
                }
                break;

            // Unless the sheep drops into falling, the swing offset is folded into world x so that
            // it stays where it was drawn.
            case 3:
                mMind.mIsBusy = false;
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
                if (nextState != 3 && nextState != 5) {
                    mCurrentAngle = 0;
                }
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
                // A sheep grabbed again in mid-air stops its fall animation, while the carried
                // animation keeps running.
                if (nextState == 3) {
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
                    mWorldPosition.x += mScreenOffsetX;
                    mScreenOffsetX = 0;
                }
                mCurrentAnimIdle = null;
                setFlying(false);
                break;

            // Ending a landing stops all three sound channels.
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
                // Damage applies only to strikes the sheep did not cause itself: 15 health for
                // types that can charge-flash, 30 for the others, plus 25 energy either way. The
                // smoke overlay then lasts 3 to 7 s.
                if (mHurtWithLightning) {
                    if (this.canChargeFlash(this.mType)) {
                        this.mMind.reduceHealthBy(15f);
                    }
                    else {
                        this.mMind.reduceHealthBy(30f);
                    }
                    this.mMind.gainEnergyBy(25f);
                }

                this.addOverlayFx(5, (float) Math.random() * 4 + 3);
                this.stopSound(0);
                // Tells the controller that the strike for this flash ID has ended.
                mScene.lightningController.informSheepStrikeEnd(mLastFlashID);
                ret = true;
                break;

            case 13:
            case 23:
            {
                // Signs and the bee-hive challenge are checked on every exit from eating or
                // drinking.
                if (mMind.mExecutingUserIntent) {
                    mScene.signManager.solveSign(25, mConsumeObject.getWorldPosition().x,
                            mConsumeObject.getWorldPosition().y, 20f);
                }
                if (mConsumeObject.prop instanceof FlowerProp) {
                    mScene.signManager.solveSign(10, mWorldPosition.x, mWorldPosition.y, mScreenOffsetY + 20f);
                }
                ProtoProp prop = mConsumeObject.prop;
                if (prop instanceof BeeHiveProp && !((BeeHiveProp) prop).isProtectedByBees()) {
                    mScene.challengeController.addSuccess(88);
                }

                // Switching between eating and drinking keeps the consumed object. The animations
                // are reset only when the state really changes; re-entering the same state keeps
                // them.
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

            // Dying keeps its animation running into the dead state.
            case 14:
                ret = false;
                break;

            case 16:
            {
                stopSound(0);
                mScene.signManager.solveSign(24, mWorldPosition.x, mWorldPosition.y, mScreenOffsetY + 20f);
                ItemToySheep toySheep = mMind.mToySheep;
                if (toySheep != null) {
                    if (toySheep.getInteractor() == this) {
                        mMind.mToySheep.setInteractor(null);
                        mMind.mToySheep = null;
                    }
                    mMind.mIsBusy = false;
                }
                ret = true;
                break;
            }

            // The love links are cleared on both sides only while the partner still points back at
            // this sheep.
            case 17:
            {
                Sheep other = mMind.mSignificantOther;
                if (other != null) {
                    if (other.mMind.mSignificantOther == this) {
                        other.mMind.mSignificantOther = null;
                    }
                    mMind.mIsBusy = false;
                    mMind.mSignificantOther = null;
                }
                ret = true;
                break;
            }

            // Turns toward the next waypoint before walking resumes.
            case 19:
                setTargetDirection();
                ret = true;
                break;

            // When sleep follows, the falling-asleep animation is kept. For any other next state
            // the sleep animations are stopped and the default body frame is restored.
            case 20:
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

            // A growth interrupted early is completed at once, so no sheep stays half grown.
            case 25:
                this.mMind.mIsBusy = false;
                if (mGrowFactor < 1f) {
                    mGrowFactor = 1f;
                    growUp();
                    scaleUpdate();
                }
                ret = true;
                break;

            // Returning to idle keeps the charge animation; any haptic loop is stopped.
            case 26:
                if (nextState == 1) {
                    ret = false;
                }
                updateShadow();
                this.mMind.mIsBusy = false;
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

            // The lift is kept when the balloon ride ends in a hold or a fall, so those states
            // continue from the current height.
            case 29:
                mMind.mIsBusy = false;
                animationStop(91, true);
                animationStop(92, true);
                if (nextState != 4 && nextState != 3 && nextState != 5) {
                    mScreenOffsetY = 0f;
                }
                mItemAnimExtra.removeFromParentAndCleanup(true);
                setFlying(false);
                ret = true;
                break;

            case 30:
            {
                // The pool is told it is free again and the interaction item is cleared; frozen
                // position updates resume.
                mMind.mIsBusy = false;
                mScreenOffsetY = 0f;
                mIgnorePositionUpdates = false;
                ((ItemPool) mMind.mInteractItem.gameItem).setSheep(null);
                ItemSprite item = mMind.mInteractItem;
                if (item != null && item.gameItem instanceof ItemPool) {
                    mMind.mInteractItem = null;
                }
                mShadow.setVisible(true);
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
                // Stops all four dance variants, whichever one ran, and clears a gramophone
                // interaction.
                mScene.sheepTracker.removeDancingSheep();
                this.mIgnoreCollisions = false;
                animationStop(95, true);
                animationStop(96, true);
                animationStop(97, true);
                animationStop(98, true);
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
                // Ending the broom ride removes the broom and schedules a fresh default set.
                mMind.mIsBusy = false;
                animationStop(101, true);
                if(nextState != 4 && nextState != 3 && nextState != 5) {
                    mScreenOffsetY = 0f;
                }
                mItemAnimExtra.removeFromParentAndCleanup(true);

                setFlying(false);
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

	/**
	 * interruption mechanisms for the sled states
	 */
	private boolean onLeaveStateSled(int myState, int newState) {
		// Moving between the three sled states keeps the sled attached and returns false, so the
		// animation carries on. Leaving to any other state stops the acceleration, drops the sled
		// at the current position, removes its sprite, restores the shadow and credits challenge
		// 75.
		switch (myState) {
		case 37: {
			mIgnoreCollisions = false;
			if (newState == 38 || newState == 39) {
				// the sled is kept when switching between the sled states
				return false;
			}
			mCurrentAccelerationX = 0.0f;
			mMind.mIsBusy = false;

			mScreenOffsetY = 0.0f;
			mIgnorePositionUpdates = false;

			AbstractItem object = mMind.mInteractItem != null ? mMind.mInteractItem.gameItem : null;
			if (object instanceof ItemSled) {
				ItemSled sled = (ItemSled) object;
				sled.setSheep(null);
				sled.setWorldPosition(mWorldPosition.x, mWorldPosition.y);

				mItemAnimExtra.removeFromParentAndCleanup(true);
				mItemAnimExtra = null;
			}
			if (mMind.mInteractItem != null && mMind.mInteractItem.gameItem instanceof ItemSled) {
				mMind.mInteractItem = null;
			}
			mShadow.setVisible(true);
			// An amount of 0 adds nothing, but when no memory for key 11 is active it opens a new
			// damping window for that key.
			changeAffection(0.0f, 11);
			mScene.challengeController.addSuccess(75);
			mDefaultAnim = getDefaultSetByNeedConditions();
			animationScheduleSet(mDefaultAnim, 30);
			animationDefaultSet(mDefaultAnim);
			break;
		}

		case 38: {
			mIgnoreCollisions = false;
			if (newState == 38 || newState == 39) {
				// the sled is kept when switching between the sled states
				return false;
			}
			mCurrentAccelerationX = 0.0f;
			mMind.mIsBusy = false;

			mScreenOffsetY = 0.0f;
			mIgnorePositionUpdates = false;

			if (mMind.mInteractItem != null && mMind.mInteractItem.gameItem instanceof ItemSled) {
				ItemSled sled = (ItemSled) mMind.mInteractItem.gameItem;
				sled.setSheep(null);
				sled.setWorldPosition(mWorldPosition.x, mWorldPosition.y);

				mItemAnimExtra.removeFromParentAndCleanup(true);
				mItemAnimExtra = null;
			}
			if (mMind.mInteractItem != null && mMind.mInteractItem.gameItem instanceof ItemSled) {
				mMind.mInteractItem = null;
			}
			mShadow.setVisible(true);
			changeAffection(0.0f, 11);
			mScene.challengeController.addSuccess(75);
			mDefaultAnim = getDefaultSetByNeedConditions();
			animationScheduleSet(mDefaultAnim, 30);
			animationDefaultSet(mDefaultAnim);
			break;
		}

		// The stopping state releases the sled whatever state follows.
		case 39: {
			mIgnoreCollisions = false;
			mMind.mIsBusy = false;
			mCurrentAccelerationX = 0.0f;
			mIgnorePositionUpdates = false;

			AbstractItem object = mMind.mInteractItem != null ? mMind.mInteractItem.gameItem : null;
			if (object instanceof ItemSled) {
				ItemSled sled = (ItemSled) object;
				sled.setSheep(null);
				sled.setWorldPosition(mWorldPosition.x, mWorldPosition.y);

				mItemAnimExtra.removeFromParentAndCleanup(true);
				mItemAnimExtra = null;
				mMind.mInteractItem = null;
			}
			mShadow.setVisible(true);
			mScene.challengeController.addSuccess(75);
			changeAffection(0.0f, 11);
			mDefaultAnim = getDefaultSetByNeedConditions();
			animationScheduleSet(mDefaultAnim, 30);
			animationDefaultSet(mDefaultAnim);
			break;
		}
		}
		return true;
	}

	/**
	 * interruption mechanisms for the tail shot states
	 */
	private boolean onLeaveStateTailShot(int myState, int newState) {
		// Returns whether setState should reset the animations; each case restores the parts that
		// its tail-shot state hid.
		switch (myState) {
		case 7:
			mExtra.setVisible(false);
			mExtraTail.setVisible(false);
			animationDefaultSet(getDefaultSetByNeedConditions());
			// Charging hands its look on to firing and snapping without a reset.
			return newState != 8 && newState != 9;

		case 8:
			mTail.setVisible(true);
			mHead.setVisible(true);
			// back to default look
			setDisplayFrame(mDefaultFrameBody);
			mHead.setDisplayFrame(mDefaultFrameHead);
			mTail.setDisplayFrame(mDefaultFrameTail);
			mResetFrames = true;

			// initialize falling
			if (newState == 11) {
				// A fire that ends in a roll end gets a random drift of 10 to 30 units per second.
				mSpeedFallingX = mScene.random.nextFloat() * 20.0f + 10.0f;
			}
			return newState != 11;

		case 9:
			mHead.setVisible(true);
			mTail.setVisible(true);
			animationStop(14, true);
			animationStop(65, true);
			return newState != 11;

		case 10:
			mHead.setVisible(true);
			mTail.setVisible(true);
			animationDefaultSet(getDefaultSetByNeedConditions());
			// The frames are reset unless the roll end follows, which takes over the roll look.
			animationStop(11, newState != 11);

			// Leaving a roll keeps a horizontal speed of 25 for each second spent rolling; e.g. 2
			// s gives 50.
			mSpeedFallingX = mTimeInState * 25.0f;
			return true;

		case 11:
			animationDefaultSet(getDefaultSetByNeedConditions());
			animationStop(10, false);
			animationStop(61, false);
			animationStop(13, true);
			animationStop(64, true);
			mTail.setDisplayFrame(mAnimationSupply.mFrameSupply.getTailWalking());

			// sounds reset
			stopSound(0);
			stopSound(1);
			stopSound(2);
			return true;
		}
		return true;
	}

	/**
	 * Plays a random sound from the list on channel index 0 to 2, since mSound has three slots. A
	 * channel is reused only when it is empty or its sound has finished, and the start time lets
	 * updateSounds forget the handle after 5 s.
	 */
	private void playSound(int[] soundIds, int index, float delay, int prio) {
		boolean playSound = false;

		// Baby sheep use the baby list, with half the delay, for emotional sounds, and stay silent
		// while falling or flying.
		if (isBaby()) {
			// baby sheep use their own voice for emotional sounds
			if ((soundIds == Sounds.LIST_SHEEP_ANGRY)
					|| (soundIds == Sounds.LIST_SHEEP_HAPPY)
					|| (soundIds == Sounds.LIST_SHEEP_SHOCKED)
					|| (soundIds == Sounds.LIST_SHEEP_UNHAPPY)) {
				soundIds = Sounds.LIST_BABY_SHEEP;
				delay *= 0.5f;
			}
			else if ((soundIds == Sounds.LIST_SHEEP_FALLING)
					|| (soundIds == Sounds.LIST_SHEEP_FLYING)) {
				// skip
				return;
			}
		}

		AbstractAudioPlayer s = mSound[index];
		playSound = (null == s) || !s.isPlaying();

		if (playSound) {
			mSound[index] = null;
			Sounds sounds = Sounds.getInstance();
			if ((s = sounds.playSoundRandom(soundIds, false, this, delay, 0.0f,
					sounds.calculatePriority(this, prio))) != null) {
				mSound[index] = s;
				mSoundTime[index] = mTimeInExistence;
			}
		}
	}

	private static void prepareEmoticonStates() {
		// States where emoticons may show: walking, idle, eating, chewing, going to sleep, struck
		// by lightning, love end, drinking and after dancing.
		if (sEmoticonStates == null) {
			sEmoticonStates = new HashSet<Integer>();
			int[] states = new int[] { 2, 1, 13, 18, 20, 12, 17, 23, 33 };
			for (int state : states) {
				sEmoticonStates.add(state);
			}
		}
	}

	private void readState(DataInputStream stream) throws IOException {
		// Reads the record written by writeState: an int type followed by type-specific floats.
		// Types not listed here, such as 1 for idle, read nothing and leave the state that
		// spawning set.
		switch (stream.readInt()) {
		case 2:
			setTarget(stream.readFloat(), stream.readFloat());
			break;
		// Resumes sleeping under the find-place-to-sleep plan and restores its saved time.
		case 21:
			// resume sleeping
			setState(21);
			mMind.setPlan(5);
			((PlanFindPlaceToSleep) mMind.mPlan).gotoSleep(stream.readFloat());
			break;
		case 29:
			float tempf = stream.readFloat();
			// A negative saved timer means the balloon ride cannot resume, so the sheep idles
			// instead.
			if (tempf >= 0.0f) {
				triggerItemBalloons(mItemFrameSupply);
				mTimer = tempf;
				ItemBalloon balloon = ((ItemBalloon) mItemAnimExtra);
				balloon.setTimer(tempf);
				// The lift is the smaller of 20 per balloon and 10 per second flown; e.g. 3
				// balloons after 4 s give min(60, 40) = 40.
				mScreenOffsetY = Math.min(
						20.0f * (mBalloonCount = balloon.getBalloonCount()),
						(mTimer * 10.0f));
				forcePositionUpdate();
			}
			else {
				setState(1);
			}
			break;

		case 36:
			tempf = stream.readFloat();
			if (tempf >= 0.0f) {
				triggerItemBroom(mItemFrameSupply);
				mTimer = tempf;
				((ItemBroom) mItemAnimExtra).setTimer(tempf);
				// Broom lift: up to 75 units climbed at 10 per second, plus a sway of 5 * sin(t).
				mScreenOffsetY = (Math.min(75.0f, mTimer * 10.0f) + (5.0f * (float) Math
						.sin(tempf)));
				forcePositionUpdate();
			}
			else {
				setState(1);
			}
			break;

		// Falling restores speeds and both offsets. A carried sheep is saved in this form, so
		// after loading it falls from where it was held.
		case 5:
			mSpeedFallingX = stream.readFloat();
			mSpeedFallingY = stream.readFloat();
			mScreenOffsetX = stream.readFloat();
			mScreenOffsetY = stream.readFloat();
			setState(5);
			break;

		// Tail-shot, roll and landing states all load as a fresh landing with a small drift.
		case 6:
			mSpeedFallingX = mScene.random.nextFloat() * 0.5f;
			setState(6);
			break;
		}
	}

	private int replaceAnimationId(int id) {
		// While the sheep is drenched, IDs 54 and 55 are swapped for their drenched versions 66
		// and 60.
		if (isDrenched()) {
			switch (id) {
			case 54:
				id = 66;
				break;
			case 55:
				id = 60;
				break;
			}
		}
		return id;
	}

	private void resetCarriedAnimation() {
		// Carried animation 8, or 62 when drenched. The picked-up head shows at once if the sheep
		// was held for more than 0.25 s before being lifted.
		int animationSet = 8;
		if (isDrenched()) {
			animationSet = 62;
		}

		animationScheduleSet(animationSet, 30);
		animationDefaultSet(animationSet);
		if (mTimeWasTapped > 0.25f) {
			mHead.setDisplayFrame(mAnimationSupply.mFrameSupply.getHeadPickedUp());
		}
	}

	private void resetContentAnimations() {
		// Stops every recorded set on all parts and empties the record; the frame and eye resets
		// then apply in the next animationUpdate.
		for (int i : mAnimRunningSet) {
			stopMultiActionsByTag(this, i);
			stopMultiActionsByTag(mHead, i);
			stopMultiActionsByTag(mHeadFx, i);
			stopMultiActionsByTag(mEyes, i);
			stopMultiActionsByTag(mTail, i);
		}
		mAnimRunningSet.clear();
		mResetFrames = true;
		mResetEyes = true;
	}

	private void resetContentPositions() {
		
		// Creates the default part positions on first use. They must exist before
		// contentPositionsDefaultSet writes into them, which is why the spawn methods call this
		// method first.
		if (null == mDefaultHeadPos) {
			mDefaultHeadPos = new CGGeometry.CGPoint();
			mDefaultHeadPos.set(SheepGraphics.AFFECTION_BASED_POINT);
			mDefaultTailPos = new CGGeometry.CGPoint();
			mDefaultTailPos.set(SheepGraphics.AFFECTION_BASED_POINT);
		}
		
		setHeadPosition(mDefaultHeadPos);
		mHead.setRotation(0.0f);
		setTailPosition(mDefaultTailPos);
		mTail.setRotation(0.0f);
		mHeadFx.setScale(1.0f);
		setRotation(mCurrentAngle);
	}

	private void resetEyes() {
		// Puts the eye sprite back at (35, 35) inside the head with a centred anchor.
		mEyes.setPosition(35.0f, 35.0f);
		mEyes.setAnchorPoint(.5f, .5f);
	}

	private void resetFrames() {
		// A null default frame leaves that part's current frame unchanged.
		if (mDefaultFrameBody != null) {
			setDisplayFrame(mDefaultFrameBody);
		}
		if (mDefaultFrameHead != null) {
			mHead.setDisplayFrame(mDefaultFrameHead);
		}
		if (mDefaultFrameEyes != null) {
			mEyes.setDisplayFrame(mDefaultFrameEyes);
		}
		if (mDefaultFrameTail != null) {
			mTail.setDisplayFrame(mDefaultFrameTail);
		}
		if (mDefaultFrameHeadFx != null) {
			mHeadFx.setDisplayFrame(mDefaultFrameHeadFx);
		}
	}

	/**
	 * resolve collision between ItemSprite and Sheep
	 */
	private void resolveCollisionInAir() {

		// Handles the collider that onCollide stored while the sheep was falling or landing. Only
		// items at least as high as the sheep's lift count, and the stored collider is cleared
		// afterwards in every case.
		if (null != mCollider) {
			if (mCollider.getCollisionHeight() >= mScreenOffsetY && mCollider instanceof ItemSprite) {
				ItemSprite item = (ItemSprite) mCollider;
				if (item.gameItem instanceof ItemPool) {
					CGGeometry.CGPoint otherPt = item.getWorldPosition();
					float deltaX = otherPt.x - mWorldPosition.x;
					float deltaY = otherPt.y - mWorldPosition.y;
					float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
					float minDistance = item.getRadius();

					// Outside the pool radius, or with the pool already taken, the sheep is pushed
					// out along the line from the pool centre to radius plus 40. The depth
					// distance is halved to fit the ground perspective, and the result is clamped
					// to the pasture.
					if (distance > minDistance || ((ItemPool) item.gameItem).getSheep() != null) {
						// avoid a division by zero when both positions coincide
						if (deltaY == 0 && deltaX == 0) {
							// Coinciding centres get a random horizontal direction with magnitude
							// between 0.5 and 1, positive or negative, which avoids a division by
							// zero.
							deltaX = mScene.random.nextFloat() + 0.5f;
							if (deltaX > 1.0f) {
								deltaX = 0.5f - deltaX;
							}
							distance = Math.abs(deltaX);
						}

						// push the sheep out of the pool, clamped to the pasture
						float toX = otherPt.x - (minDistance + 40) * deltaX / distance;
						float toY = otherPt.y - 0.5f * (minDistance + 40) * deltaY / distance;
						toX = Math.max(0.0f, Math.min(toX, mScene.getPastureWidth()));
						toY = Math.max(0.0f, Math.min(toY, mScene.getPastureHeight()));

						mMind.mInteractItem = null;

						// The bounce happens only if the new spot lies farther from the pool
						// centre than the sheep does on at least one axis.
						if (Math.abs(otherPt.x - toX) > Math.abs(deltaX)
								|| Math.abs(otherPt.y - toY) > Math.abs(deltaY)) {
							startBounce(item, 1, toX, toY, 0.0f);
						}
					}
					else {
						// land in the free pool
						startBounce(item, 0, otherPt.x, otherPt.y, 14.0f);
					}
				}
				else if (item.gameItem instanceof ItemTrampoline) {
					// ignore item when rising
					if (mSpeedFallingY < 0.0f) {
						// Only a descending sheep uses the trampoline, and it hits it with a
						// downward speed of at least 275.
						float speedY = mSpeedFallingY <= -275.0f ? mSpeedFallingY : -275.0f;
						startTrampoline(item, mSpeedFallingX, speedY);
					}
				}
			}
			mCollider = null;
		}
	}

	/**
	 * Consumes the collider and crowd vector that onCollide collected during the frame. First the
	 * mind decides what to do with the single stored collider; then, if solid neighbours were
	 * counted, the sheep steps away from their average direction.
	 */
	private void resolveCollisions(float timeElapsed) {
		// in-air states resolve their collisions separately.
		if (!mIgnoreCollisions)
		switch (mState) {
		case 5:
		case 6:
			resolveCollisionInAir();
			break;

		default:
			mTimeSinceLastCollision += timeElapsed;

			if (mCollider != null) {
				// Action codes: 1 eat, 2 love, 3 drink, 5 panic, 6 and 8 bounce onto an item, 7
				// dance, 9 and 13 start an item plan when none runs, 10 toy sheep, 12 stop a sled
				// and bounce onto it. Most codes return at once and clear the crowd data.
				switch (mMind.decideCollisionAction(mCollider)) {
				case 1:
					if (mState != 13) {
						mConsumeObject = (PropSprite)mCollider;
						setState(13);
						mCollider = null;
			            mCollisionVector.x = 0;
			            mCollisionVector.y = 0;
						mCollisionCount = 0;
						return;
					}
					break;

				case 2:
					resolveLoveCollision();
					break;

				case 3:
					if (mState != 23) {
						mConsumeObject = (PropSprite)mCollider;
						setState(23);
						mCollider = null;
			            mCollisionVector.x = 0;
			            mCollisionVector.y = 0;
						mCollisionCount = 0;
						return;
					}
					break;

				case 5:
					startPanic(mCollider);
					mCollider = null;
		            return;
					
				case 6:
					startBounce(mMind.mInteractItem, 0, mCollider.getWorldPosition().x, mCollider.getWorldPosition().y, 14.0f);
					mCollider = null;
					return;
					
				case 7:
					if (mState != 32) {
						setState(32);
					}
					mCollider = null;
					return;
					
				case 8:
					startBounce((ItemSprite)mCollider, 0, mCollider.getWorldPosition().x, mCollider.getWorldPosition().y, 20.0f);
					mCollider = null;
					return;

				case 9:
					// pick plan for item interaction
					if (mMind.mPlanId == 0) {
						mMind.setPlan(10);
						mMind.mPlan.start(0.0f);
						mMind.mPlan.setPlanObject(mCollider);
					}
					mCollider = null;
					return;

				case 10:
					resolveLoveToyCollision();
		            mCollisionVector.x = 0;
		            mCollisionVector.y = 0;
					mCollisionCount = 0;
					break;
					
				case 12:
					// stop the sled
					ItemSprite itemSprite = (ItemSprite)mCollider;
					if (itemSprite.gameItem instanceof ItemSled) {
						((ItemSled)itemSprite.gameItem).stopMovement();
					}
					startBounce(itemSprite, 0, mCollider.getWorldPosition().x, mCollider.getWorldPosition().y, 4.0f);
					mCollider = null;
					mCollisionVector.x = 0;
					mCollisionVector.y = 0;
					mCollisionCount = 0;
					return;

				case 13:
					// pick plan for item interaction
					if (mMind.mPlanId == 0) {
						mMind.setPlan(13);
						mMind.mPlan.start(0.0f);
						mMind.mPlan.setPlanObject(mCollider);
					}
					mCollider = null;
					return;

				default:
					break;
				}
				mCollider = null;
			}

			// No solid neighbours were counted this frame.
			if (mCollisionCount == 0) {
				return;
			}

			switch (mState) {
			// A firing or rolling sheep that hits something stops rolling.
			case 8:
			case 10:
	            mCollisionVector.x = 0;
	            mCollisionVector.y = 0;
				mCollisionCount = 0;
	            setState(11);
	            return;

			case 37:
			case 38:
			case 39:
	            mCollisionVector.x = 0;
	            mCollisionVector.y = 0;
				mCollisionCount = 0;
				stopSled();
				return;

			// Reactions are at least 0.3 s apart, and neighbours counted during the cooldown are
			// discarded.
			default:
				// in all other states, the sheep moves and now reacts to the collision.
				if (mTimeSinceLastCollision < 0.3f) {
					// wait until the next collision can be handled.
					// until then, cut off the current crowd vector.
		            mCollisionVector.x = 0;
		            mCollisionVector.y = 0;
		            mCollisionCount = 0;
		            return;
				}
				
				int resolution = mMind.getCollisionResolution();
				
				if (resolution != 0) {

		            mCollisionVector.x = 0;
		            mCollisionVector.y = 0;
		            mCollisionCount = 0;

	            	// When the mind blocks the step, a walking sheep pauses in intent walking for
	            	// 0.6 s and keeps its target, which has to be saved because leaving walking
	            	// overwrites mTarget.
	            	if (resolution == 1 && mState == 2) {
		            	float tx = mTarget.x, ty = mTarget.y;
		            	setState(19);
		            	mUsedAffectionState = mAffectionState;
		            	mDefaultAnim = getDefaultSetByNeedConditions();
		            	animationScheduleSet(mDefaultAnim, 30);
		            	animationDefaultSet(mDefaultAnim);
		        		mTimer = 0.6f;
						mTarget.set(tx, ty);
	            	}

					return;
				}
	            
				// waiting passed
				mTimeSinceLastCollision = -mScene.random.nextFloat() * 0.3f;
	            
	            // The cooldown is restarted at a random negative value, so the next reaction comes
	            // 0.3 to 0.6 s later and neighbours do not all react in the same frame. The vector
	            // is the average offset to the neighbours: two neighbours 10 and 20 units to the
	            // right give (15, 0), and the sheep targets 30 units to the left, give or take 2
	            // units of jitter.
	            float vx = mCollisionVector.x / mCollisionCount,
	            	vy = mCollisionVector.y / mCollisionCount;
	            float vl = (float)Math.sqrt(vx * vx + vy * vy);
	            if (vl <= 0) {
	            	vx = 0.5f - mScene.random.nextFloat();
	            	vy = 0.5f - mScene.random.nextFloat();
	            	vl = (float)Math.sqrt(vx * vx + vy * vy);
	            }
	            
	            if (vl > 0) {
	            	// move away from the crowd, with a small random offset.
		            float tx = mWorldPosition.x - vx / vl * 30.0f + mScene.random.nextInt(5) - 2.0f;
		            float ty = Math.max(0, Math.min(mWorldPosition.y - vy / vl * 27.0f + mScene.random.nextInt(5) - 2.0f, mScene.getPastureHeight()));

		            // The sideways step is made at least as large as the depth step, so the sheep
		            // never moves straight up or down the pasture.
		            if (Math.abs(tx - mWorldPosition.x) < Math.abs(ty - mWorldPosition.y)) {
		            	// make the x-change at least as big as the y-change, keeping its sign.
		            	if (tx - mWorldPosition.x < 0) {
			            	tx = mWorldPosition.x - Math.abs(ty - mWorldPosition.y);
		            	} else {
			            	tx = mWorldPosition.x + Math.abs(ty - mWorldPosition.y);
		            	}
		            }
		            
		            mMind.informCollision();
		            // Eating and sleeping sheep report the collision to the mind but do not move.
		            if (mState != 13 && mState != 21) {
		            	setTarget(tx, ty, false);
		            }
	            }

	            // cut off the used-up sum.
	            mCollisionVector.x = 0;
	            mCollisionVector.y = 0;
	            mCollisionCount = 0;
			}
			break;
		}
	}

	private void resolveDrag(float timeElapsed) {
		// Runs every frame before the state update. A fast vertical drag, meaning the squared
		// frame distance over dt squared exceeds MIN_SPEED_TO_CHANGE_DRAG_LIFT (500 units/s),
		// changes the lift directly. Slower drags can only raise it up to mHeightToLift *
		// LIFT_GROUND_FACTOR.
		float lastDragLength2 = mLastDrag.x * mLastDrag.x + mLastDrag.y * mLastDrag.y;

		// A zero frame time would divide by zero in the speed test.
		if (timeElapsed <= 0) {
			timeElapsed = 0.01f;
		}
		
		if (lastDragLength2 / timeElapsed / timeElapsed > MIN_SPEED_TO_CHANGE_DRAG_LIFT) {
			mDragLift += mLastDrag.y;
			if (mDragLift <= 0) {
				mDragLift = 0;
			}
			
		} else if (mDragLift < mHeightToLift * LIFT_GROUND_FACTOR) {
			mDragLift += mLastDrag.y;
			mDragLift = Math.max(0, Math.min(mDragLift, mHeightToLift * LIFT_GROUND_FACTOR));
		}

		// The consumed drag is cleared so the next frame sees only new input, and updateDrag is
		// told to reposition the sheep.
		if (mLastDrag.x != 0 || mLastDrag.y != 0) {
			mHadTouchInput = true;
			mLastDrag.x = 0;
			mLastDrag.y = 0;
		}

		resolveRelease();
	}

	private void resolveRelease() {
		// Runs once after the finger lifts, when mTouchState is 2, and decides what the sheep does
		// next.
		if (mTouchState != 2) {
			return;
		}
		
		mTimeTapped = 0;
		mTouchState = 0;
		mMinDragX = 0;
		mMaxDragX = 0;
		
		switch (mState) {
		// Sheep on balloons, on a broom or jumping out of the cake continue their own state.
		case 29:
		case 36:
		case 41:
			return;
			
		case 4:
			if (mShockedSoundsOnlyOnRelease)
				playSound(Sounds.LIST_SHEEP_SHOCKED, 0, 1f, 60);
			return;
			
		// A charge released after dragging against the facing fires the shot. Example: facing
		// right with mDragX -60 gives 60 * 1.5 + 150 = 240 units per second.
		case 7:
			if (mDirection == 1 && mDragX < 0 || mDirection == -1 && mDragX > 0) {
				// start rolling against the drag direction
				mSpeedFallingX = -mDragX * ROLL_SPEED_START_FACTOR - Math.signum(mDragX) * ROLL_SPEED_START_CONSTANT;
				setState(8);
				return;

			} else {
				setState(1);
				return;
			}
			
		default:

			// continue with falling
			boolean shock;

			// A sheep lifted more than 5 units gets its world position recomputed from the screen
			// position without offsets, and then falls. The throw counts as a fresh toss only if
			// the sheep was not already falling.
			if (getScreenOffsetY() > 5) {

				// shock falling before drag-falling
				mScene.camera.sceneToWorld(mScreenPos.x - mScreenOffsetX, mScreenPos.y - mScreenOffsetY, mWorldPosition);

				shock = mState != 5;
				setState(5);

			} else {
				shock = false;
				mScreenOffsetY = 0;
				setState(6);
			}

			// The index points past the newest sample, so stepping back reads the latest one;
			// empty samples are then skipped backward, at most across the whole log.
			if (mDragLogIndex > 0) {
				mDragLogIndex--;
			}
			float dx = mDragLog[mDragLogIndex % mDragLog.length][0];
			float dy = mDragLog[mDragLogIndex % mDragLog.length][1];

			// skip empty drag log entries, going back in time.
			for (int i = 1; i < mDragLog.length && dx == 0 && dy == 0; i++) {
				int index = (mDragLogIndex - i) % mDragLog.length;
				if (index < 0) {
					break;
				}
				
				dx = mDragLog[index][0];
				dy = mDragLog[index][1];
			}
			
			float[] sum = getLastPointerMovesSum();
			float totalSum = (float)Math.sqrt(sum[0] * sum[0] + sum[1] * sum[1]);

			// 12 ms is added so that a very short gesture cannot divide by a tiny time. The
			// strength is the summed movement length, at least 5, times 0.5 divided by that time;
			// e.g. 60 units over 0.1 s gives 60 * 0.5 / 0.112, about 268.
			sum[2] += 0.012f;

			// adjust strength depending on the length of the last gesture.
			float factor = Math.max(5.0f, totalSum) * 50.0f * 0.01f / sum[2];

			// The direction mixes 80% of the last pointer move with 20% of the summed movement. A
			// total movement under 2 units drops the sheep without any throw.
			if (totalSum >= 2) {
				float l = (float)Math.sqrt(dx * dx + dy * dy);
				if (l == 0) {
					l = 1;
				}

				// interpolate the full vector.
				dx = dx / l * 0.8f + sum[0] * 0.2f / totalSum;
				dy = dy / l * 0.8f + sum[1] * 0.2f / totalSum;
			} else {
				dx = 0;
				dy = 0;
			}
			
			mSpeedFallingX = dx * factor;
			if (mSpeedFallingX >= 750.0f) {
				mSpeedFallingX = 750.0f;
			}
			if (mSpeedFallingX <= -750.0f) {
				mSpeedFallingX = -750.0f;
			}
			
			mSpeedFallingY = dy * factor;
			if (mSpeedFallingY >= 375.0f) {
				mSpeedFallingY = 375.0f;
			}
			if (mSpeedFallingY <= -375.0f) {
				mSpeedFallingY = -375.0f;
			}
			
			int oldDirection = mDirection;
			if (mSpeedFallingX > 0) {
				mDirection = 1;
			} else if (mSpeedFallingX < 0) {
				mDirection = -1;
			}
			if (oldDirection != mDirection) {
				forceScaleUpdate();
			}
			
			// Any throw faster than 1.5 counts as flying and earns toss affection.
			if (Math.abs(mSpeedFallingX) + Math.abs(mSpeedFallingY) > 1.5f) {
				playSound(Sounds.LIST_SHEEP_FLYING, 1, 1.0f, 60);
				changeAffection(5, 5);
			} else if (getScreenOffsetY() > 30) {
				playSound(Sounds.LIST_SHEEP_FALLING, 1, 1.0f, 60);
			} else {
				playSound(Sounds.LIST_SHEEP_FALLING, 1, 1.0f, 60);
			}
			
			// Only a fresh toss is reported, and a strong horizontal throw over 125 also resets
			// the mind's guess of what the player intends.
			if (shock) {
				mScene.notificationController.updateToss(mSpeedFallingX, mSpeedFallingY, mWorldPosition.x, mWorldPosition.y, mScreenOffsetY);
				if (Math.abs(mSpeedFallingX) > 125) {
					mMind.resetGuessUserIntent();
				}
			}
		}
	}

	private void resolveLoveCollision() {
		// Handles a collision with the partner. The sheep with the smaller y, or the one meeting a
		// partner already in love, walks to a spot 15 units beside and 9 below the partner; the
		// other one waits in the love state with the same facing.
		if (isKissing()) {
			return;
		}
		
		Sheep significantOther = mMind.mSignificantOther;
		if (significantOther == null) {
			return;
		}
		
		boolean requestKiss = mWorldPosition.y < significantOther.mWorldPosition.y || mWorldPosition.y == significantOther.mWorldPosition.y && significantOther.mState == 16; 

		if (requestKiss) {
			// move next to the partner
			float targetX = significantOther.mWorldPosition.x + (mWorldPosition.x < significantOther.mWorldPosition.x ? -15.0f : 15.0f);
			float targetY = significantOther.mWorldPosition.y + -9.0f;

			// Within 2 units on both axes the sheep stops, turns to face the partner, and both
			// take the same direction.
			if (Math.abs(targetX - mWorldPosition.x) > 2 || Math.abs(targetY - mWorldPosition.y) > 2) {
				if (mState == 2) {
					setTarget(targetX, targetY, false);
					
					if (mMind.mSignificantOther.mState == 16 && mDirection != mMind.mSignificantOther.mDirection) {
						mMind.mSignificantOther.mDirection = mDirection;
						mMind.mSignificantOther.forceScaleUpdate();
					}
				}
				
			} else {
				
				if (mDirection == 1 && mWorldPosition.x > mMind.mSignificantOther.mWorldPosition.x) {
					mDirection = -1;
					forceScaleUpdate();
				} else if (mDirection == -1 && mWorldPosition.x < mMind.mSignificantOther.mWorldPosition.x) {
					mDirection = 1;
					forceScaleUpdate();
				}
				
				// align directions with the sheep partner
				if (mMind.mSignificantOther.mDirection != mDirection) {
					mMind.mSignificantOther.mDirection = mDirection;
					mMind.mSignificantOther.forceScaleUpdate();
				}

				if (mState != 16) {
					setState(16);
				}
			}
		} else {
			if (mState != 16) {
				// take over the partner's direction
				if (significantOther.mState == 16 && mDirection != significantOther.mDirection) {
					mDirection = significantOther.mDirection;
					forceScaleUpdate();
				}
				setState(16);
			}
		}
	}

	private void resolveShading(float timeElapsed) {
        // manage wetness
		float drench = mMind.mDrench;
		
        mRainedOn = mRainedOnThisFrame;
        if (mRainedOn) {
        	mMind.mDrench = 0.2f * timeElapsed + drench; 
        
        } else if (mShadowDepth >= 2) {
        	mMind.mDrench = -0.001f * timeElapsed + drench;

        } else if (mState == 10){
        	mMind.mDrench = -0.03f * timeElapsed + drench;

        } else {
        	mMind.mDrench = -0.01f * timeElapsed + drench;
        }
        
        if (mShadowDepth == -1 || mScreenOffsetY > 0){
        	mMind.mDrench += -0.2f * timeElapsed;
        }
        mMind.mDrench = Math.max(0, Math.min(mMind.mDrench, 1.0f));

        // Crossing 0.5 adds or removes another 0.1, so that small changes do not flip the state
        // straight back; e.g. 0.49 rising to 0.51 becomes 0.61. mDrenchUpdate tells the states to
        // swap to the matching animations.
        if (drench < 0.5f && mMind.mDrench >= 0.5f) {
        	mMind.mDrench = mMind.mDrench + 0.1f;
        	mDrenchUpdate = true;
        	mScene.challengeController.addSuccess(12);
			if (isSleeping())mScene.challengeController.addSuccess(21);
        } else if (drench >= 0.5f && mMind.mDrench < 0.5f) {
        	mMind.mDrench = mMind.mDrench - 0.1f;
        	mDrenchUpdate = true;
        	mScene.challengeController.addSuccess(15);
        }

        // finalize
        mRainedOnThisFrame = false;
        // Shade darkens the sheep to 235 at depth 1 and 215 at depth 2 or more; a struck sheep
        // keeps full colour.
        int shading = 255; // full color
        if (mState != 12) {
        	if (mShadowDepth >= 2) {
        		shading = 215;
	        } else if (mShadowDepth >= 1) {
        		shading = 235;
        	}
        }
		setShading(shading, timeElapsed);
		
		boolean wasInShadow = mInShadow;
		mInShadow = shading != 255;
		
		if (wasInShadow && !mInShadow) {
			mScene.sheepTracker.removeSheepInShadow();
		} else if (!wasInShadow && mInShadow) {
			mScene.sheepTracker.addSheepInShadow();
		}
		
		// Depth -1 marks sunlight. The depth is reset each frame so that tickShadow calls add up
		// afresh.
		mInSunray = mShadowDepth == -1;
        
        // reset
        mShadowDepth = 0;

	}

	private void scaleUpdate() {
		// Scale shrinks with depth: (1.1 - 0.25 * y / pasture height) * grow factor. y 0 gives
		// 1.1, full height gives 0.85, and a baby at the front gets 0.726. The head is scaled by 1
		// / grow factor so it keeps its size on small sheep.
		float scale =
			(1.1F - mWorldPosition.y * 0.25F
					/ mScene.getPastureHeight()) * mGrowFactor;
		mScaleFactor = scale;
		if (mDirection == -1) {
			setScaleX(scale);
			if (mNameLabel != null) {
				mNameLabel.setScaleX(scale);
			}
		} else {
			setScaleX(-scale);
			if (mNameLabel != null) {
				mNameLabel.setScaleX(-scale);
			}
		}
		setScaleY(scale);
		mHead.setScale(1 / mGrowFactor);
		updateShadow();
	}

	private void setEyeVisibility(int state) {
		// Sets mHasSeparateEyes to true whatever state is passed in.
		mHasSeparateEyes = true;
	}

	private void setHeadPosition(CGGeometry.CGPoint point) {
		// An infinite x selects a pose based on affection; a is the head's y and b its x.
		// Indifferent sheep blend between poses using affection / 9, capped at 1; e.g. affection
		// 4.5 gives f 0.5, x 37.75 and y 37.5.
		if (Float.isInfinite(point.x)) {
			float a,b;
			switch (mAffectionState) {
			case 1:
				a = 40;
				b = 38;
				break;
			case 2:
				a = 30;
				b = 36.5f;
				break;
			default:
				if (mAffection > 0) {
					float f = mAffection / 9f;
					if (f > 1f) {
						f = 1;
					}
					float oppositeF = 1f - f;
					b = oppositeF * 38f + f * 37.5f;
					a = f * 35f + oppositeF * 40f;
				} else if (mAffection < 0) {
					float f = mAffection / -9f;
					if (f > 1f) {
						f = 1;
					}
					float oppositeF = 1f - f;
					b = f * 37.5f + oppositeF * 36.5f;
					a = f * 35f + oppositeF * 30f;
				} else {
					a = 35f;
					b = 37.5f;
				}
				break;
			}
			mHead.setPosition(b, a);
		} else {
			mHead.setPosition(point.x, point.y);
		}
	}

	private void setRandomTarget() {
		// Picks a walking target. Against an edge the sheep walks away from it; otherwise the
		// direction is random. The x step is the body width plus up to half the pasture width, the
		// y step is random within plus or minus the x step capped at half the pasture height, and
		// both are clamped to the pasture.
		CGGeometry.CGSize contentSize = contentSize();
		float minX = contentSize.width / 2;
		float maxX = mScene.getPastureWidth() - minX;
		float maxY = mScene.getPastureHeight();
		float minStepsize = contentSize.width;
		
		float maxStepsize = mScene.getPastureWidth() / 2;
		float maxHeight = mScene.getPastureHeight() / 2;

		float directionX = mWorldPosition.x == minX ? 1 : ((mWorldPosition.x == maxX) ? -1
				: (mScene.random.nextBoolean() ? 1 : -1));
		float directionY = mWorldPosition.y == 0 ? 1 : ((mWorldPosition.y == maxY) ? -1
				: (mScene.random.nextBoolean() ? 1 : -1));
		float targetX = mWorldPosition.x + directionX
				* (minStepsize + mScene.random.nextFloat() * maxStepsize);
		if (targetX < minX) {
			targetX = minX;
		}
		if (targetX > maxX) {
			targetX = maxX;
		}
		
		float ystepsize = (targetX - mWorldPosition.x) / directionX;
		if (ystepsize > maxHeight) {
			ystepsize = maxHeight;
		}
		float targetY = mWorldPosition.y + directionY
				* (ystepsize * 2 * mScene.random.nextFloat() - ystepsize);
		if (targetY < 0) {
			targetY = 0;
		}
		if (targetY > maxY) {
			targetY = maxY;
		}
		setTarget(targetX, targetY);
	}

	private void setShading(int targetShading, float dt) {
		// Eases the grey level toward the target by 10% per frame plus dt. Example: 255 toward 215
		// with dt 0.016 gives about 250.
		int currentShading = mCurrentShading;
		int shading = (int) (currentShading * (0.9f - dt) + targetShading * (0.1f + dt));
		mCurrentShading = shading;

		float tintFactor = mTintFactor;
		if (tintFactor < 1f - dt * 2) {
			mTintFactor += dt * 2;
		} else {
			mTintFactor = 1;
		}

		int r, g, b;
		SheepMind mind = mMind;
		// Tints pulse with sin(4t) - 1, which lies between -2 and 0. Poisoned sheep lose up to 20%
		// red and 40% blue; a heat need below -50 costs up to 12% red and 6% green, and one above
		// 50 costs up to 6% green and 12% blue.
		if (mind.mNeedPoisoned < -50f) {
			float factor =
				((float) Math.sin(mTimeInExistence * 4) - 1) * mTintFactor;
			r = shading * (100 + (int) (factor * 10)) / 100;
			g = shading * (100 + (int) (factor * 1)) / 100;
			b = shading * (100 + (int) (factor * 20)) / 100;
		} else if (mind.mNeedHeat < -50f) {
			float factor =
				((float) Math.sin(mTimeInExistence * 4) - 1) * mTintFactor;
			r = shading * (100 + (int) (factor * 6)) / 100;
			g = shading * (100 + (int) (factor * 3)) / 100;
			b = shading * 100 / 100;
		} else if (mind.mNeedHeat > 50f) {
			float factor =
				((float) Math.sin(mTimeInExistence * 4) - 1) * mTintFactor;
			r = shading * 100 / 100;
			g = shading * (100 + (int) (factor * 3)) / 100;
			b = shading * (100 + (int) (factor * 6)) / 100;
		} else {
			r = g = b = shading;
			if (mTintFactor > 0 + dt * 2) {
				mTintFactor -= dt * 2;
			} else {
				mTintFactor = 0;
			}
		}
		// Colours are pushed to the parts only when the level changed or a tint is still active.
		if (currentShading != mCurrentShading || tintFactor > 0) {
			setColor(r, g, b);
			mHead.setColor(r, g, b);
			mTail.setColor(r, g, b);
			mHeadFx.setColor(r, g, b);

			mExtra.setColor(r, g, b);
			mExtraTail.setColor(r, g, b);
			
			mEyes.setColor(r, g, b);
		}
	}

	private void setState(int state) {
		// The single entry point for state changes; nothing leaves the dead state.
		int previousState = mState;
		if (previousState == 15) {
			return;
		}
		// The scheduled set is cleared before onLeaveState, so sets that the leave handler
		// schedules survive into the new state.
		mAnimationScheduled = null;
		if (onLeaveState(previousState, state)) {
			resetContentAnimations();
			resetContentPositions();
			setEyeVisibility(state);
			
			mResetEyes = true;
		}

		// These flags are cleared before onEnterState, so each entered state decides them anew.
		mIgnoreCollisions = false;
		mIgnorePositionUpdates = false;

		previousState = mState;
		mState = state;
		mTimeInState = 0;
		mDrenchUpdate = false;

		checkNameVisibility();

		onEnterState(previousState, state);
	}

	private void setTailPosition(CGGeometry.CGPoint point) {
		// Tail counterpart of setHeadPosition; a is the tail's y and b its x.
		if (Float.isInfinite(point.x)) {
			float a,b;
			switch (mAffectionState) {
			case 1:
				a = 31;
				b = 79;
				break;
			case 2:
				a = 23;
				b = 79;
				break;
			default:
				if (mAffection > 0) {
					float f = mAffection / 9f;
					if (f > 1f) {
						f = 1;
					}
					float oppositeF = 1f - f;
					b = oppositeF * 79f + f * 80f;
					a = f * 25f + oppositeF * 31f;
				} else if (mAffection < 0) {
					float f = mAffection / -9f;
					if (f > 1f) {
						f = 1;
					}
					float oppositeF = 1f - f;
					b = oppositeF * 79f + f * 80f;
					a = f * 25f + oppositeF * 23f;
				} else {
					a = 25f;
					b = 80f;
				}
				break;
			}
			mTail.setPosition(b, a);
		} else {
			mTail.setPosition(point.x, point.y);
		}
	}

	private void setTappedTarget() {
		// After 0.25 s in the tapped state with the finger lifted, the sheep steps away from where
		// it was tapped, so a tap on its right sends it left. The step is worked out on screen and
		// converted to world coordinates before it is used.
		if (mTouchState != 0 || !(mTimeInState > 0.25f)) {
			return;
		}
		float factorX, factorY, offsetX, offsetY;
		float minX, maxX, maxY;

		CGGeometry.CGSize contentSize = contentSize();
		minX = contentSize.width / 2;
		maxX = mScene.getPastureWidth() - minX;
		maxY = mScene.getPastureHeight();

		// Is target to left or to right
		factorX = mTappedScreenPosX - mScreenPos.x >= 0 ? -1 : 1;
		factorY = mTappedScreenPosY - contentSize.height / 2 - mScreenPos.y >= 0 ? -1
				: 1;

		offsetX =
			factorX
					* (contentSize.width / 2 + mScene.random.nextFloat() * 15);
		offsetY = factorY * (mScene.random.nextFloat() * 15 * 2);

		// enlarge the x offset when the y offset is larger
		if (Math.abs(offsetX) < Math.abs(offsetY)) {
			offsetX += contentSize.width;
		}

		float targetX = mScreenPos.x + offsetX;
		float targetY = mScreenPos.y + offsetY;

		// make sure, x target lies in screen
		if (targetX > maxX) {
			targetX = maxX;
		}
		if (targetX < minX) {
			targetX = minX;
		}

		if (targetY > maxY) {
			targetY = maxY;
		}
		if (targetY < 0) {
			targetY = 0;
		}

		mScene.camera.sceneToWorld(targetX, targetY, mPointBuffer);
		setTarget(mPointBuffer.x, mPointBuffer.y);
	}

	private void setTargetDirection() {
		// Faces the current path waypoint; an equal x keeps the current facing.
		int dir;
		if (mPath.mCurrentX > mWorldPosition.x) {
			dir = 1;
		} else if (mPath.mCurrentX == mWorldPosition.x) {
			dir = mDirection;
		} else {
			dir = -1;
		}
		if (mDirection != dir) {
			mDirection = dir;
			forceScaleUpdate();
		}
	}

	private void showBees() {
		// swarm of bees circling the sheep
		CCSpriteFrame[] frames = mScene.itemFrameSupply.getBeehiveSwarmFrames();
		CCAnimation animation =
			CCAnimation.animation(CCAnimation.class);
		animation.setDelay(0.13f);
		for (int i = 0; i < frames.length; i++) {
			animation.addFrame(frames[i]);
		}
		CCSprite animBee = CCSprite.spriteWithSpriteFrame(frames[0]);
		animBee.runAction(CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(
						CCActionInterval.CCAnimate.class,
						animation,
						false)));
		CCActionInstant mRemove = new CCActionInstant() {
			@Override
			public void startWithTarget(NSObject aTarget) {
				super.startWithTarget(aTarget);
				if (aTarget instanceof CCNode) {
					((CCNode) aTarget).removeFromParentAndCleanup(true);
				}
			}
		};
		// The swarm removes itself after mBeeAmount / 0.2 s. update lowers mBeeAmount by 0.2 per
		// second, so a value of 1.0 lasts 5 s either way.
		animBee.runAction(CCActionInterval.CCSequence
				.actionOne(
						CCActionInterval.actionWithDuration(
								CCActionInterval.CCDelayTime.class,
								mMind.mBeeAmount / 0.2f), mRemove));
		float width = contentSize().width;
		float height = contentSize().height;
		animBee.setPosition(width * 0.5f, height * 0.5f);
		CCActionInterval.CCMoveTo moveLeft =
			CCActionInterval.CCMoveTo.actionWithDuration(
					CCActionInterval.CCMoveTo.class, 1f, width * 0.2f, height * 0.5f);
		CCActionInterval.CCMoveTo moveRightCenter =
			CCActionInterval.CCMoveTo.actionWithDuration(
					CCActionInterval.CCMoveTo.class, 1f, width * 0.75f, height * 0.5f);
		CCActionInterval.CCMoveTo moveLeftover =
			CCActionInterval.CCMoveTo.actionWithDuration(
					CCActionInterval.CCMoveTo.class, 1f, width * 0.45f, height * 0.4f);
		animBee.runAction(CCActionInterval.CCSequence.actions(moveLeft, moveRightCenter,
				moveLeftover, moveRightCenter, moveLeftover, moveLeft, moveLeftover));
		addChild(animBee, 10);
	}

	private float smoothAngle(float angle) {
		// Clamps the angle to plus or minus 180 and compresses the part beyond 30 to a tenth.
		// Example: 80 becomes 35 and -130 becomes -40.
		if (angle > 180f) {
			angle = 180f;
		}
		if (angle < -180f) {
			angle = -180f;
		}
		if (Math.abs(angle) > 30) {
			if (angle < 0) {
				angle = -30 + (angle + 30) / 10;
			} else {
				angle = 30 + (angle - 30) / 10;
			}
		}
		return angle;
	}

	private void startBounce(
			ItemSprite item,
			int type,
			float targetX,
			float targetY,
			float rangeY) {
		// Hops the sheep in an arc to a target. Type 0 lands on the item at height rangeY, type 1
		// on the ground, and a sheep already pouncing ignores new requests.
		if (mState == 31) {
			return;
		}
		SheepMind mind = mMind;
		if (mind.mInteractItem != item && type == 0) {
			mind.mInteractItem = item;
		}
		mTarget.x = targetX;
		mTarget.y = targetY;

		switch (type) {
		case 0:
			mTimer = rangeY;
			break;
		case 1:
			mTimer = 0;
			break;
		}

		// Vertical speed that points away from the landing height is dropped.
		if (mScreenOffsetY > mTimer && mSpeedFallingY > 0 ||
				mScreenOffsetY < mTimer && mSpeedFallingY < 0) {
			mSpeedFallingY = 0;
		}
		mSpeedFallingX = 100f;

		float width = targetX - mWorldPosition.x;
		float height = targetY - mWorldPosition.y;
		float distance = (float) Math.sqrt(width * width + height * height);
		if (distance == 0) {
			distance = 1;
		}
		mSpeedFactorX = Math.abs(width / distance);
		mSpeedFactorY = Math.abs(height / distance);

		// The take-off speed is gravity * distance / 100, times 0.11 when rising toward the
		// landing height and 0.09 when already above it. The horizontal speed stays a fixed 100.
		if (mScreenOffsetY < mTimer) {
			mSpeedFallingY = mScene.getGravity() * distance / mSpeedFallingX
					* 0.11000001f;
		} else {
			mSpeedFallingY = mScene.getGravity() * distance / mSpeedFallingX
					* 0.089999996f;
		}

		// setState runs leave handlers that can change speeds and target (leaving walking resets
		// mTarget), so both are written again after it.
		float speedX = mSpeedFallingX;
		float speedY = mSpeedFallingY;

		setState(31);

		mSpeedFallingX = speedX;
		mSpeedFallingY = speedY;

		mTarget.x = targetX;
		mTarget.y = targetY;

		int direction = mDirection;

		if (width < 0) {
			direction = -1;
		} else if (width > 0) {
			direction = 1;
		}

		if (direction != mDirection) {
			mDirection = direction;
			forceScaleUpdate();
		}
	}

	private void startPanic(ICollisionObject target) {
		// Ignored while the player interacts with the sheep or collisions are off. Otherwise plan
		// 9 replaces the current plan, aimed at the given source.
		if (mMind.mUserInteraction || mIgnoreCollisions) {
			return;
		}
		playSound(Sounds.LIST_SHEEP_PANIC, 0, 0.8f, 60);
		mMind.mPlan.end();
		mMind.setPlan(9);
		mMind.mPlan.setPlanObject(target);
		mMind.mPlan.start(mMind.mPlanIntelligence[9]);
	}

	private void startPool() {
		// Tries to occupy the pool. On success the sheep is fully drenched and placed at the pool
		// centre, 4 units up; if the pool refuses, the interaction is cleared and the sheep idles.
		if (mState == 30) {
			return;
		}
		ItemSprite item = mMind.mInteractItem;
		if (((ItemPool) item.gameItem).setSheep(this)) {
			if (mMind.isDrenched() == false) {
				mDrenchUpdate = true;
			}
			mMind.mDrench = 1f;
			setState(30);
			((ItemPool) mMind.mInteractItem.gameItem).startSplash();
			changeAffection(5f, 7);
			item = mMind.mInteractItem;
			if (item == null) {
				return;
			}
			
			mWorldPosition.set(item.getWorldPosition());
			mScreenOffsetY = 4f;
		} else {
			item = mMind.mInteractItem;
			if (item != null && item.gameItem instanceof ItemPool) {
				mMind.mInteractItem = null;
			}
			setState(1);
		}
	}

	private void startSled() {
		// Mounts the sled when it accepts the sheep: the sled sprite goes under the body, the
		// sheep is lifted 4 units, and the start state begins.
		int state = mState;
		if (state == 37 ||
				state == 38 ||
				state == 39) {
			return;
		}
		ItemSprite item = mMind.mInteractItem;
		if (((ItemSled) item.gameItem).setSheep(this)) {
			if (mMind.isDrenched() == false) {
				mDrenchUpdate = true;
			}
			mMind.mDrench = 1f;
			item = mMind.mInteractItem;
			if (item == null) {
				return;
			}
			ItemSled sled = ((ItemSled) item.gameItem);
			if (sled == null) {
				return;
			}
			
			CCSprite sledAnim =
				CCSprite.spriteWithSpriteFrame(
						mItemFrameSupply.getSled());
			addChild(sledAnim, -5);
			sledAnim.setPosition(40, 32.5f);
			mItemAnimExtra = sledAnim;
			mScreenOffsetY = 4f;
			forcePositionUpdate();
			setState(37);
		} else {
			item = mMind.mInteractItem;
			if (item != null && item.gameItem instanceof ItemSled) {
				mMind.mInteractItem = null;
			}
			setState(1);
		}
	}

	private void startSnoreSound() {
		// The next snore follows 7 to 12 s later.
		mTimeNextSnoreSound = 7f + mScene.random.nextFloat() * 5f;
		int priority =
			Sounds.getInstance().calculatePriority(this, 50);
		playSound(Sounds.LIST_SLEEPING, 1, 0.5f, priority);
	}

	private boolean startTrampoline(ItemSprite tramp, float x, float y) {
		// Rejects a sheep already bouncing, one flying past by more than 20 units in its direction
		// of travel, and one more than 40 units away (1600 squared).
		if (mState == 34) {
			return false;
		}
		CGGeometry.CGPoint bouncerPos = tramp.getWorldPosition();
		float distX = bouncerPos.x - mWorldPosition.x;
		float distY = bouncerPos.y - mWorldPosition.y;
		if (mState == 5 && ((mSpeedFallingX > 0 && distX > 20) ||
				(mSpeedFallingX < 0 && distX < -20))) {
			return false;
		}

		// only accept a trampoline that is close enough
		if (distX * distX + distY * distY > 1600) {
			return false;
		}
		// mTimer keeps the rebound speed for the end of the bounce, three quarters of the incoming
		// speed; e.g. -600 gives 450 upward.
		mTimer = -0.75f * y;
		mScreenOffsetX = 0;
		mSpeedFactorX = 1;
		mSpeedFactorY = 0;

		int lastFrameY = Math.round(mWorldPosition.y);
		mWorldPosition.set(tramp.getWorldPosition());
		mWorldPosition.y += -11;
		forcePositionUpdate();
		if (lastFrameY != Math.round(mWorldPosition.y)) {
			forceScaleUpdate();
		}
		mMind.mInteractItem = tramp;
		setState(34);

		// When the trampoline accepts the bounce, horizontal motion under 180 is removed.
		// Otherwise the sheep leaves with at least 180 units per second in its direction.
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
		// Ends a sled ride with a hop 50 units ahead onto the ground.
		this.startBounce(null, 1, (mDirection == 1 ? mWorldPosition.x + 50 : mWorldPosition.x - 50), mWorldPosition.y, 0);
	}

	private void stopSnoreSound() {
		stopSound(1);
	}

	private void stopSound(int index) {
		// Fade mode 2 fades the sound out; updateSounds frees the channel once the fade reports 3.
		AbstractAudioPlayer sound = mSound[index];
		if (sound != null) {
			sound.setFade(2);
		}
	}

	private void updateAffections(float dt) {
		// Happy sheep with condition 1, 2 or 6 lose 5 affection per second.
		if (mAffection > 9.0f) {
			if (mMind.mCondition == 1 || mMind.mCondition == 2
					|| mMind.mCondition == 6) {
				changeAffection(-5 * dt, 0);
			}
		}
		updateAffections();
	}

	private void updateChargeFlash(float dt) {
		// When the flash time is over, the sheep strikes itself with the scene's maximum charge
		// and source 0. Until then, every 0.5 s, sheep in its own collision chunk and the chunks
		// on either side are told to panic if they are close enough.
		if (mTimeInExistence > mTimeChargeFlashEnd) {
			strikeByLightning(mScene.requestNextLightningID(), mScene.getLightningMaxCharge(), 0);
		} else {
			mTimer -= dt;
			if (mTimer < 0) {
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
		// Jump height, with x = t / 0.13, follows -7 * (x² - 9x + 11.25). It is above ground for x
		// between 1.5 and 7.5 and peaks at 63 when x is 4.5. One happy point spawns 15 units ahead
		// after x 5 (0.65 s), and the state ends after x 10 (1.3 s).
		updateIdleAnims(dt);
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
		// While the sheep is held, the grab animation starts once more than 0.15 s have passed.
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
		if (mTimeTapped > 1 && mTimeTapped < 2) {
			mTimeTapped = 2;
			int color = this.color().b == 235 ? 255 : 235;
			setShading(color, dt);
		}
	}

	private void updateIdleAnims(float dt) {
		// Alternates between a pause of 2 to 5 s and an idle animation. The choice is weighted by
		// column 1 of the list entries: with weights 3 and 1, a roll of 3 passes the first entry
		// (3 - 3 = 0) and picks the second.
		mTimeIdleAnim -= dt;
		if (mTimeIdleAnim <= 0) {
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
				// For these conditions only their own list is used. A bee-stung sheep just waits 5
				// s; all others draw from the affection and condition lists combined.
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

				mCurrentAnimIdle = mAnimMap.get(replacedId);
				// A set with a finite duration times its own end; otherwise the random pause also
				// serves as its length.
				if (!Float.isInfinite(mCurrentAnimIdle.duration)) {
					mTimeIdleAnim = mCurrentAnimIdle.duration;
				}
				resetEyes();
				animationScheduleSet(mCurrentAnimIdle, 30);
			}
		}
	}

	private void updateFall(float dt) {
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
		// Tilts the falling sheep toward its direction of travel, easing 1% per frame, and shifts
		// it sideways as if swinging around its lift height.
		final float speed = (float) Math.sqrt(mSpeedFallingX * mSpeedFallingX + mSpeedFallingY * mSpeedFallingY);
		float angle = smoothAngle(-(float) Math.toDegrees(Math.asin(mSpeedFallingX / speed)));

		if (angle != mCurrentAngle) {
			mCurrentAngle = 0.99f * mCurrentAngle + 0.01f * angle;
			setRotation(mCurrentAngle);
			float screenOffsetBefore = mScreenOffsetX;
			mScreenOffsetX = -(float) Math.sin((float) Math.toRadians(mCurrentAngle))
					* (Math.min(getScreenOffsetY(), mHeightToLift + 5) + this.contentSize().width / 2);
			// mScreenPos still contains the previous offsets, so they are removed before
			// doPositionUpdate adds the new ones.
			if (screenOffsetBefore != mScreenOffsetX) {
				mScreenPos.x -= screenOffsetBefore;
				mScreenPos.y -= getScreenOffsetY();
				doPositionUpdate();
			}
		}
	}

	private void updateFallingPosition(float dt) {
		// Gravity lowers the vertical speed, and horizontal speed fades by 40 per second down to
		// zero. A rising sheep uses the drag swing and a descending one the fall tilt; reaching
		// the ground lands it.
		mSpeedFallingY -= mScene.getGravity() * dt;

		// slow down the horizontal speed by 40 units per second until it reaches zero
		if (mSpeedFallingX > 0) {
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

		if (mSpeedFallingY > 0) {
			updateDrag(dt);
		} else {
			updateFall(dt);
		}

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
		// Babies grow once 15 s have passed, and only while idle or walking, so no other state is
		// interrupted.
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

		// Velocity toward the waypoint is 30 * speed factor along x and 27 along y, split by
		// direction. Example: a waypoint 30 to the right and 40 up with factor 1 gives (18, 21.6).
		final float xDist = (mPath.mCurrentX - mWorldPosition.x);
		final float yDist = (mPath.mCurrentY - mWorldPosition.y);
		final float distance = (float) Math.sqrt(xDist * xDist + yDist * yDist);
		final float speed = mMind.getSpeedFactor();

		mCurrentStep.set(30 * speed * xDist / distance, speed * 27 * yDist / distance);
	}

	private void updateDrag(float dt) {
		// Positions a held or rising sheep. The finger offset mDragX/mDragY is added to the screen
		// position from before the drag, minus the dangle and extra lift. A spring-damped lag
		// point then produces the swing angle.
		boolean screenMove = false;

		final float savedY = mWorldPosition.y;

		// mPointBuffer still holds the previous frame's drag point, so these values are the
		// horizontal drag speed that touchScrollAllowance checks.
		mMaxDragX = Math.max((mScreenPositionBeforeDrag.x + mDragX - mPointBuffer.x) / dt, mMaxDragX);
		mMinDragX = Math.min((mScreenPositionBeforeDrag.x + mDragX - mPointBuffer.x) / dt, mMinDragX);

		final float oldX = mScreenPos.x;

		final float oldY = mScreenPos.y;

		if (mTouchState == 1) {
			// The sheep sags below the finger with the sag speed growing by 500 per second, until
			// it reaches the lift or 75 units times the scale.
			if (mDangleHeight < mDragLift && mDangleHeight < mScaleFactor * LIFT_MAX_DANGLE_DISTANCE) {
				mDangleHeightSpeed += LIFT_DANGLE_FALL_ACCELERATION * dt;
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
			// A point beyond the pasture's screen height is clamped, and the overflow is moved
			// into the lift.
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

			// The lift is at least 5 units and excludes the height at which the sheep was grabbed
			// above its base.
			mScreenOffsetY = Math.max(5, getScreenOffsetY() - 5 - mHeightToLift);

			mScreenPos.set(mPointBuffer);
			updateShadow();
		}

		final float dx = mScreenPos.x - mScreenDragLag.x;

		float changeX = dx;
		if (!screenMove) {
			changeX -= mScreenOffsetX;
		}
		// The lag point keeps 85% of its speed and gains 1.5 * dt of the remaining gap. The sheep
		// tilts with the gap, so fast sideways drags swing it.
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
			// The swing shifts the sheep sideways by sin(angle) times the lift plus half its
			// width, as if it pivoted at the finger.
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

		// Records this frame's screen movement and time in the back log; the index restarts at 0
		// once it passes the drag-log count.
		mDragLogMoveIndex++;
		if (mDragLogMoveIndex > mDragLogIndex) {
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
		// Alternates between a blink that lasts the set's duration and an open-eye pause of 1 to 8
		// s.
		mTimeSinceLastBlink -= dt;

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

    /**
     * Every 15 to 21 s an idle sheep walks to a random target. Energy scales the pause: above 50
     * to a quarter, from 25 to 50 linearly from 1 down to 0.25 (37.5 gives 0.625), below -50 to
     * three times, and from -50 to -25 from 3 down to 1.
     */
    private void updateIdleMovement(float dt) {
        if (!mIdleWalking) {
            return;
        }
        // The mTimeInState > dt check skips the first frame after entering the state.
        if (mTimeToNextMove <= 0 && mTimeInState > dt) {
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
                mOverlayFx = null;
            }
        }
    }

    /**
     * Poison bubbles rise beside the head at intervals of mNeedPoisoned / 50 + 2.25 s plus up to
     * 0.25 s; e.g. -100 gives 0.25 to 0.5 s.
     */
    private void updatePoisonFx(float dt) {
        if (mMind.mNeedPoisoned < -50) {
            mTimeToNextPoisonFx -= dt;
            if (mTimeToNextPoisonFx < 0) {
                float x = mScene.random.nextFloat() * 20 - 35;
                if (mDirection == 1) {
                    x *= -1;
                }
                float y = mHead.position.y - 15 + mScene.random.nextFloat() * 20;
                mScene.spawnPoisonFx(mWorldPosition.x + x, mWorldPosition.y, mScreenOffsetY + y);
                mTimeToNextPoisonFx = mMind.mNeedPoisoned / 50 + 2 + 0.25f + mScene.random.nextFloat() * 0.25f;
            }
        }

    }

    /**
     * As the sheep rises, the shadow fades from opacity 50 by up to 15 and shrinks by up to a
     * quarter over the sky height.
     */
    private void updateShadow() {
        mShadow.setOpacity(Math.round(Math.max(0, 50 - (15f / mScene.getSkyHeight()) * mScreenOffsetY)));
        float shadowScale = Math.max(0, 1 - (0.25f / mScene.getSkyHeight()) * mScreenOffsetY);
        if (mDirection == -1) {
            mShadow.setScaleX(mScaleFactor * shadowScale);
        } else {
            mShadow.setScaleX(-mScaleFactor * shadowScale);
        }
        mShadow.setScaleY(mScaleFactor * shadowScale);
    }

    /**
     * The sled follows the sheep. Acceleration drops 200 per second in every sled state: starting
     * turns into riding when it goes negative, riding into stopping below 15 units per second, and
     * stopping ends at zero speed. Coming within 20 units of a pasture edge ends the ride early.
     */
    private void updateSled(float dt) {
        if (mMind.mInteractItem != null && mMind.mInteractItem.gameItem instanceof ItemSled) {
            ItemSled sled = (ItemSled) mMind.mInteractItem.gameItem;
            sled.setWorldPosition(mWorldPosition.x, mWorldPosition.y);
        }
        switch (mState) {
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
                    if (mSpeedFallingX < 0) {
                        mSpeedFallingX = 0;
                    }
                } else if (mSpeedFallingX < 0) {
                    mSpeedFallingX -= mCurrentAccelerationX * dt;
                    if (mSpeedFallingX > 0) {
                        mSpeedFallingX = 0;
                    }
                }
                // Collisions return 0.25 s into the riding state.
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

    /**
     * Handles older than 5 s are forgotten. With low effects on, only fading sounds are updated,
     * and a fade status of 3 frees the channel.
     */
    private void updateSounds() {
        AbstractAudioPlayer sound;
        for (int i = 0; i < mSound.length; i++) {
            sound = mSound[i];
            if (sound != null) {
                if (mTimeInExistence - mSoundTime[i] > 5f) {
                    mSound[i] = null;
                }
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

    /**
     * Per-state step of update, run after collisions and the mind; each case advances its timers
     * and chooses the next state.
     */
    private void updateStateBased(float dt) {
        switch (mState) {
            case 1:
                updateAffections(dt);
                // A drench change while idle rebuilds the default set, but only between idle
                // animations.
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
                // After 0.25 s held the picked-up head shows once, and the timer is parked at
                // negative infinity.
                if (mTimeWasTapped > 0.25f) {
                    mHead.setDisplayFrame(mAnimationSupply.mFrameSupply.getHeadPickedUp());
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
                // Landing ends after the landing animation's length. A sheep outside the pasture
                // then walks back to its corrected position instead of idling.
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
                animationStop(mCurrentAnimIdle, true);
                setState(1);
                if (mHurtWithLightning) {
                    playSound(Sounds.LIST_SHEEP_PANIC, 0, 0.8f, 60);
                    mMind.setPlan(9);
                    mMind.mPlan.setPlanObject(this);
                    mMind.mPlan.start(1);
                }
                break;
            case 13:
                // Eating lasts at most 3 s or until the food runs out, and chewing follows.
                mConsumeObject.prop.consume(dt);
                changeAffection(dt / 2, 0);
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
                // After 3 s, only the first sheep of a pair to get here still finds its partner in
                // love, so a single lamb spawns between them while the flock has fewer than 100
                // sheep.
                if (mTimeInState > 3.0f) {
                    if (other != null && other.mState == 16
                            && mScene.sheepTracker.getFlockSize() < 100) {
                        // place the new lamb between both sheep
                        mScene.addBreedSheep((mWorldPosition.x + other.mWorldPosition.x) / 2,
                                (mWorldPosition.y + other.mWorldPosition.y) / 2, mScaleFactor);
                    }
                    setState(17);
                    break;
                }
                // On the first frame, a partner not yet in love restarts this sheep's timer, so
                // both count from the same moment.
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

                    // The kiss animation depends on whether the partner or toy stands in front
                    // (smaller y) or behind.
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
                // After 3 s, a sheep that is still thirsty drinks another 2 s because the timer is
                // rewound to 1.
                if (mTimeInState > 3) {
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
                // Growing waits 0.5 s and then adds 1.5 per second; from 0.66 that takes about
                // 0.23 s.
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

	/**
	 * Per-state step for the item-related states and the highlight, pool, pounce, dance and
	 * after-dance states.
	 */
	private void updateStateItems(float deltaTime) {
		ItemSprite cprItem;
		switch(mState) {
		//Slot machine
		case 42:
			// The slot machine returns the sheep to idle before the prize is handed over.
			AbstractItem item = mMind.mInteractItem.gameItem;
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
				// The balloon lift aims at min(10 per second flown, 20 per balloon) and moves
				// toward it at 10 per second, so popping balloons lowers the sheep gradually.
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
				// With no balloons left, the sheep waits 0.5 s and then falls, or goes into the
				// carried state if it is held.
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
					// The broom lift climbs to 75 units with a sway of 5 * sin, while a cosine
					// drives a side drift of up to 3.5 units per frame that also turns the sheep.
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
			// The sheep bobs 1.5 units around 4 and stays soaked; after 30 s it hops 87.5 units
			// ahead out of the pool.
			mScreenOffsetY = 4 + 1.5f * (float)Math.sin(mTimer * 2);
			//sheep soaks up water
			mMind.mDrench = 1.0f;
			if (mTimeInState >= 30) {
				CGGeometry.CGPoint worldPos = mWorldPosition;
				startBounce(null, 1,
						(mDirection == 1) ? (worldPos.x + 87.5f) : (worldPos.x - 87.5f),
						worldPos.y,
						0.0f);
				// Affection is granted only if the hop actually started.
				if (mState != 30) {
					changeAffection(5.0f, 7);
				}
			}
			break;
		//Flying towards the target
		case 31:
			// Pounce gravity is 20% of normal. Each axis moves toward the target at the horizontal
			// speed times its share of the direction and stops on the target.
			mSpeedFallingY -= mScene.getGravity()*0.2f*deltaTime;
			mScreenOffsetY += mSpeedFallingY*deltaTime;
			if (mScreenOffsetY < 0)
				mScreenOffsetY = 0;
			if (mWorldPosition.x < mTarget.x) {
				mWorldPosition.x += mSpeedFallingX*deltaTime*mSpeedFactorX;
				if (mWorldPosition.x > mTarget.x)
					mWorldPosition.x = mTarget.x;
			} else if (mWorldPosition.x > mTarget.x) {
				mWorldPosition.x -= mSpeedFallingX*deltaTime*mSpeedFactorX;
				if (mWorldPosition.x < mTarget.x)
					mWorldPosition.x = mTarget.x;
			}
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
			// On the way down at the landing height: a positive height lands on the item, where a
			// pool, trampoline or sled each start their state and anything else falls; a height of
			// zero lands on the ground.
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
			// Dancing ends when energy drops below -70, after 15 s, or when the gramophone stops
			// playing.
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
			// For the first 0.09 s the sheep sinks to no lower than 10 units, for the next 0.09 s
			// it rises back to 20, and then it is launched with the stored rebound speed.
			// Meanwhile the trampoline is pressed down by 20 minus the sheep's height.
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
				break;
			}
			//Tramp is depressed depending on sheep's height
			((ItemTrampoline)mMind.mInteractItem.gameItem).setDepressionDepth(20-mScreenOffsetY);
			forcePositionUpdate();
			break;
		//Sled takeoff
		case 35:
			// Ring leap: a 0.2 s rise along progress * 40 plus an arch, after which the sheep
			// falls onward with an upward speed of 200.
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
		// The curve starts at 32.5, peaks at 122.5 when jumpProgress is 3, and reaches the ground
		// at 6.5 (0.845 s); the state ends after 9 (1.17 s).
		float jumpProgress = (mTimeInState/0.13f);
		mScreenOffsetY = Math.max(((jumpProgress*jumpProgress)-(6*jumpProgress)-3.25f)*-10, 0);
		
		if (jumpProgress > 9) {
			setState(1);
			return;
		}
		updateShadow();
		forcePositionUpdate();
	}

	// update tail shot
	private void updateTailShot(final float dt) {
		// Per-state step for charging, firing, snapping, rolling and the roll end.
		switch (mState) {
		case 7:
			boolean warn = false;
			// Charging: the backward pull is clamped to 1.5 body widths, and a pull beyond 1.2
			// times that raises the warning.
			float outX = mDragX;
			float maxDragDist = 1.5f;

			if (mDirection == -1) {
				warn = mDragX > contentSize().width * maxDragDist * 1.2f;
				outX = Math.min(mDragX, contentSize().width * maxDragDist);
			} else if (mDirection == 1) {
				warn = mDragX < -contentSize().width * maxDragDist * 1.2f;
				outX = Math.max(mDragX, -contentSize().width * maxDragDist);
			}

			CGGeometry.CGPoint anchor = mExtra.anchorPoint();
			CGGeometry.CGSize anchSize = mExtra.contentSize();
			final CGGeometry.CGSize contSize = contentSize();
			final CGGeometry.CGSize tailSize = mTail.contentSize();

			float outY = mDragY - mTappedScreenPosY +
					mScreenPositionBeforeDrag.y +
					(anchor.y * contSize.height) * 0.75f;

			final float d = (float) Math.sqrt(outX * outX + outY * outY);

			// The rear part's angle is half the pitch of the pull. It is flat once the pull goes
			// half a body width past the sheep's front, and it is clamped to plus or minus 8
			// degrees.
			float outAngle = (float) Math.toDegrees(-Math.asin(outY / d));

			outAngle *= 0.5f;

			if ((mDirection == -1 && outX < -contSize.width * 0.5f) ||
					(mDirection == 1 && outX > contSize.width * 0.5f)) {
				outAngle = 0;
			}

			if (outAngle > TAILSHOT_ANGLE_MAX) {
				if (outAngle > TAILSHOT_ANGLE_MAX_OVERLOAD) {
					warn = true;
				}
				outAngle = TAILSHOT_ANGLE_MAX;
			} else if (outAngle < TAILSHOT_ANGLE_MIN) {
				if (outAngle < TAILSHOT_ANGLE_MIN_OVERLOAD) {
					warn = true;
				}
				outAngle = TAILSHOT_ANGLE_MIN;
			}

			mExtra.setRotation(outAngle);
			mExtraTail.setRotation(outAngle);

			// Pulling more than a tenth of the width forward cancels the charge.
			if ((mDirection == -1 && mDragX < -contentSize().width * 0.1f)
					|| (mDirection == 1 && mDragX > contentSize().width * 0.1f)) {
				mTouchState = 0;
				setState(1);
				return;
			}

			// warning or not?
			if (warn) {
				// A warning after a short pull cancels the charge. A long one snaps back after a
				// delay that shrinks in proportion for pulls under 100 units.
				if ((mDirection == -1 && mDragX < contentSize().width * 0.5f)
						|| (mDirection == 1 && mDragX > -contentSize().width * 0.5f)) {
					mTouchState = 0;
					setState(1);
				} else {
					setState(9);
					mTimeIdleAnim = 0.3f;
					if (Math.abs(mDragX) < 100) {
						mTimeIdleAnim *= Math.abs(mDragX) / 100.0f;
					}
					mCurrentAnimIdle = null;
					mTouchState = 0;
				}
				return;
			}

			final float xf = mTappedScreenPosX - mScreenPositionBeforeDrag.x;
			final float yf = mTappedScreenPosY - mScreenPositionBeforeDrag.y;

			// find intersection of tail with extra
			float soef = anchor.x * contSize.width + (1 - anchor.x) *
					anchSize.width * (Math.abs(outX) / d);
			float inter = anchor.y * contSize.height + (1 - anchor.y) *
					anchSize.height * (outY / d);

			outX += xf;
			outY += yf;

			if (mDirection == 1) {
				outX = -outX;
			}

			outX += tailSize.width * 0.5f;

			outX -= soef;
			outY -= inter;

			// The extra tail is stretched across the gap in quarters of its width, and it is
			// thinned once it passes twice its length.
			float extraTailScale = 0;
			if (outX > 0) {
				extraTailScale = (float) Math.sqrt(outX * outX + outY * outY) / (mExtraTail.contentSize().width * 0.25f);
			}

			mExtraTail.setScaleX(extraTailScale);
			if (extraTailScale > 2.0f) {
				mExtraTail.setScaleY(2.0f / extraTailScale);
			} else {
				mExtraTail.setScaleY(1.0f);
			}

			// tail position at the end of the stretched extra tail
			extraTailScale = Math.max(0.25f, extraTailScale);

			outX = (float) (anchor.x * contSize.width +
					(1 - anchor.x) * anchSize.width *
					Math.cos(Math.toRadians(outAngle)));

			outY = (float) (anchor.y * contSize.height -
					(1 - anchor.x) * anchSize.width *
					Math.sin(Math.toRadians(outAngle)));

			outX += (float) (mExtraTail.contentSize().width * extraTailScale * 0.25f -
					tailSize.width * 0.25f) * Math.cos(Math.toRadians(outAngle) * 2);

			outY -= (float) ((mExtraTail.contentSize().width * extraTailScale * 0.25f -
					tailSize.width * 0.25f) *
					Math.sin(Math.toRadians(outAngle) * 2)) +
					tailSize.height * 0.05f * Math.cos(Math.toRadians(outAngle) * 2);
			mTail.setPosition(outX, outY);

			// The charge sound repeats once the drag has moved more than 10 units, and at most
			// every 1.5 s.
			if (mSound[1] == null) {
				if (Math.abs((mDragX - mLastSoundDrag.x) * (mDragX - mLastSoundDrag.x) +
						(mDragY - mLastSoundDrag.y) * (mDragY - mLastSoundDrag.y)) > 100) {
					playSound(Sounds.LIST_TAILSHOT_CHARGE, 1, 1, 90);
				}
			} else if (!mSound[1].isPlaying() ||	mTimeInExistence - mSoundTime[1] >= 1.5f) {
				mSound[1] = null;
			} else {
				mLastSoundDrag.set(mDragX, mDragY);
			}

			break;
		case 8:
			// Firing moves at the release speed until the fire-frame time is over, then the roll
			// begins.
			if (mTimeInState >= Math.abs(mSpeedFallingX * DURATION_OF_TAILSHOT_FIRE_FRAME_SPEED_FACTOR) * DURATION_OF_TAILSHOT_FIRE_FRAME) {
				setState(10);
			}

			mWorldPosition.x += mSpeedFallingX * dt;
			forcePositionUpdate();
			break;

		// Snap-back: until mTimeIdleAnim the sheep shoots back at 560 units per second against its
		// facing. It then plays the shocked set with smoke and ends in the roll end.
		case 9:
			if (mTimeInState >= mTimeIdleAnim) {
				if (mCurrentAnimIdle == null) {
					animationStop(14, false);
					animationStop(65, false);

					if (isDrenched()) {
						mCurrentAnimIdle = mAnimMap.get(71);
					} else {
						mCurrentAnimIdle = mAnimMap.get(15);
					}

					animationScheduleSet(mCurrentAnimIdle, 30);
					mTimeIdleAnim = mTimeInState + mCurrentAnimIdle.duration;

					float smokex = 25;
					if (mDirection == 1) {
						smokex = -smokex;
					}
					final int variant = 4;
					mScene.spawnSimpleFx(mWorldPosition.x + smokex,
							mWorldPosition.y, 5, mDirection == 1, variant,
							false, 1);

				} else if (mCurrentAnimIdle == mAnimMap.get(15)
						|| mCurrentAnimIdle == mAnimMap.get(71)) {
					resetContentPositions();
					setState(11);
					mSpeedFallingX = 0;
				}
			} else if (mCurrentAnimIdle == null) {
				float speedLookShock = TAILSHOT_SNAP_SPEED * (mDirection == 1 ? -1 : 1);
				mWorldPosition.x += speedLookShock * dt;
				forcePositionUpdate();
			}

			forcePositionUpdate();

		 break;

		 // roll after tailshot
		case 10:
			// Friction takes 50 per second. The roll ends below 200 units per second or near an
			// edge, and rolling 200 units awards a challenge.
			if (mSpeedFallingX > 0) {
				mSpeedFallingX -= ROLL_SPEED_FRICTION * dt;
				if (mSpeedFallingX < 0) {
					mSpeedFallingX = 0;
				}
			} else if (mSpeedFallingX < 0) {
				mSpeedFallingX += ROLL_SPEED_FRICTION * dt;
				if (mSpeedFallingX > 0) {
					mSpeedFallingX = 0;
				}
			}

			mWorldPosition.x += mSpeedFallingX * dt;
			if (mRollDistance < 200) {
				mRollDistance += Math.abs(mSpeedFallingX * dt);
				if (mRollDistance >= 200) {
					mScene.challengeController.addSuccess(28);
				}
			}
			if (Math.abs(mSpeedFallingX) < ROLL_SPEED_MIN) {
				setState(11);
			} else if (mWorldPosition.x < 20 || mWorldPosition.x >
					mScene.getPastureWidth() - 20) {
				setState(11);
				mScene.challengeController.addSuccess(26);
			}
			forcePositionUpdate();

		 break;

		// Roll end: after the roll-end animation comes a dizzy set that lasts longer the more
		// speed remains, then the landing set, then idle.
		case 11:
			if (mTimeInState >= mAnimMap.get(12).duration) {
				if (mCurrentAnimIdle == null) {
					if (isDrenched()) {
						mCurrentAnimIdle = mAnimMap.get(64);
					} else {
						mCurrentAnimIdle = mAnimMap.get(13);
					}
					animationStop(12, false);
					animationStop(63, false);
					animationScheduleSet(mCurrentAnimIdle, 30);

					mTimeIdleAnim = mTimeInState + Math.abs(mSpeedFallingX) *
							0.02f + 0.3f + mScene.random.nextFloat() * 0.5f;
				} else if (mTimeInState >= mTimeIdleAnim &&
							(mCurrentAnimIdle == mAnimMap.get(13) ||
							 mCurrentAnimIdle == mAnimMap.get(64))) {
					if (isDrenched()) {
						mCurrentAnimIdle = mAnimMap.get(61);
					} else {
						mCurrentAnimIdle = mAnimMap.get(10);
					}
					animationStop(13, false);
					animationStop(64, false);
					animationScheduleSet(mCurrentAnimIdle, 30);

					resetContentPositions();

					mTail.setDisplayFrame(
							getDefaultSetByNeedConditions().tailFrame);

					mTimeIdleAnim = mTimeInState + mCurrentAnimIdle.duration;
				} else if (mTimeInState >= mTimeIdleAnim) {
					if (mCurrentAnimIdle == mAnimMap.get(10) ||
							mCurrentAnimIdle == mAnimMap.get(61)) {
						setState(1);
					}
				}
			}
			break;

		default:
			break;
	}
}

	// normal walk up/down/leftright
	private void updateWalking(final float dt) {

		// Walking moves by mCurrentStep each frame. Overshooting a waypoint steps back and
		// advances the path, and finishing the path checks whether a partner stands in kissing
		// distance.
		if (mTarget.x == mWorldPosition.x && mTarget.y == mWorldPosition.y) {
			setState(1);
		} else {
			// Get progress
			float x = mWorldPosition.x;
			float y = mWorldPosition.y;

			// store old distance
			float oldDx = mPath.mCurrentX - x;
			float oldDy = mPath.mCurrentY - y;

			// move sheep
			mWorldPosition.set(x + mCurrentStep.x * dt, y + mCurrentStep.y * dt);
			float newX = mWorldPosition.x;
			float newY = mWorldPosition.y;

			// now compare new distance and old distance
			float newDx = mPath.mCurrentX - newX;
			float newDy = mPath.mCurrentY - newY;

			boolean targetPassed = oldDx * oldDx + oldDy * oldDy <
					newDx * newDx + newDy * newDy;
			if (targetPassed) { // Sheep has passed target
				mWorldPosition.set(newX - mCurrentStep.x * dt, newY - mCurrentStep.y * dt);
				targetPassed = !mPath.advanceStep();
				if (!targetPassed) {
					// new step exists, update direction of movement
					setTargetDirection();
				}
				mTimer = -1f;
			}

			// if all steps are done, end state
			if (targetPassed) {
				// make sure sheep is at target and end state
				mWorldPosition.set(mTarget);
				Sheep partner = mMind.mSignificantOther;

				if (partner != null) {
					float distX = Math.abs(mWorldPosition.x - partner.mWorldPosition.x);
					float distY = Math.abs(mWorldPosition.y - mMind.mSignificantOther.mWorldPosition.y);

					// A partner 12 to 18 units away on x and 7.2 to 10.8 on y, which is 15 and 9
					// within 20%, counts as in position for love; both sheep then face the same
					// way.
					if (12.0f <= distX && distX <= 18.0f &&
							7.2000003f <= distY && distY <= 10.8f) {

						int dir = mDirection;

						if (mWorldPosition.y < partner.mWorldPosition.y) {
							if (mWorldPosition.x < partner.mWorldPosition.x) {
								dir = 1;
							} else {
								dir = -1;
							}
						} else {
							if (partner.mWorldPosition.x < mWorldPosition.x) {
								dir = 1;
							} else {
								dir = -1;
							}
						}

						if (mDirection != dir || partner.mDirection != dir) {
							mDirection = dir;
							partner.mDirection = dir;

							forceScaleUpdate();
							mMind.mSignificantOther.forceScaleUpdate();
						}

						setState(16);
					} else {
						setState(1);
						mMind.informCollision();
					}
				} else {
					setState(1);
				}
			}

			forcePositionUpdate();
			float oldYround = (float) Math.round(y);

			if (oldYround != Math.round(mWorldPosition.y)) {
				// rounded y changed
				forceScaleUpdate();
			}
		}

		// After the first frame a blink runs with the animation for the current condition or
		// affection; some conditions show no blink.
		if (mTimeInState > dt) {
			SheepGraphics.SheepAnimation requestedAnimation = mAnimMap.get(4);

			final int cond = mMind.getCondition();
			switch(cond) {
			case 2:
			case 10:
			case 15:
			case 6:
			case 12:
			case 13:
				requestedAnimation = null;
				break;

			case 8:
				requestedAnimation = mAnimMap.get(50);
				break;

			case 5:
				requestedAnimation = mAnimMap.get(6);
				break;

			default:
				switch (mUsedAffectionState) {
				case 1:
					requestedAnimation = mAnimMap.get(29);
					break;

				case 2:
					requestedAnimation = mAnimMap.get(32);
					break;
				}
			}

			if (requestedAnimation != null) {
				updateEyeAnimation(dt, requestedAnimation);
			}
		}
		// Every 1 to 2 s, and right after a waypoint is passed, the step is recomputed for the
		// current waypoint.
		if (mTimer < 0) {
			mTimer = 1 + mScene.random.nextFloat() * 1;

			updateCurrentStep();
		} else {
			mTimer -= dt;
		}
	}

	/**
	 * Drips spawn only while the sheep is in the air and its drench is over 0.5; the wetter it is,
	 * the more often, e.g. drench 1 gives every 0.25 to 0.5 s. Rain splashes start after 0.75 s of
	 * rain, on the side the rain comes from.
	 */
	private void updateWaterdropFx(float dt) {
		mTimeToNextWaterdropFx -= dt;

		if (mTimeToNextWaterdropFx < 0 && mMind.mDrench > 0.5f) {
			float fxx = mScene.random.nextFloat() * 50 - 25;
			float fxy = 20 + mScene.random.nextFloat() * 10;

			if (mScreenOffsetY > 0) {

				mScene.spawnWaterdropFx(mWorldPosition.x + fxx,
								  mWorldPosition.y, fxy + mScreenOffsetY + 5);
			}

			mTimeToNextWaterdropFx = 2.0f - mMind.mDrench * 2.0f + 0.25f +
			mScene.random.nextFloat() * 0.25f;
		}

		mTimeToNextWaterdropHitFx -= dt;

		if (mRainedOn) {
			mRainTime += dt;
		} else {
			mRainTime = 0;
		}

		if (mRainTime > 0.75f && mTimeToNextWaterdropHitFx < 0) {
			float fxx = mRainDirection == 1 ?
					-25 + mScene.random.nextFloat() * 50 * mRainCoverage :
					25 - mScene.random.nextFloat() * 50 * mRainCoverage;

			float fxy = 20 + mScene.random.nextFloat() * 10;

			mScene.spawnSimpleFx(mWorldPosition.x + fxx, mWorldPosition.y,
					fxy, false, 13, true, 0.5f);

			mTimeToNextWaterdropHitFx =
					mScene.random.nextFloat() * 0.25f + 0.25f;
		}

		mRainCoverage = 0;
		mRainDirection = 0;
	}

	/**
	 * Writes one record type and its data for readState. Walking keeps its target, carried and
	 * falling save as falling, tail-shot, roll and landing states save as landing, balloon and
	 * broom save their timers, and every other state saves as idle (1).
	 */
	private void writeState(DataOutputStream dos) throws IOException {
		switch (mState) {
		case 2:
			dos.writeInt(2);
			dos.writeFloat(mTarget.x);
			dos.writeFloat(mTarget.y);
			break;

		case 3:
		case 5:
			dos.writeInt(5);
			dos.writeFloat(mSpeedFallingX);
			dos.writeFloat(mSpeedFallingY);
			dos.writeFloat(mScreenOffsetX);
			dos.writeFloat(mScreenOffsetY);
			break;

		case 21:
			dos.writeInt(21);
			Plan plan = mMind.mPlan;
			dos.writeFloat(plan instanceof PlanFindPlaceToSleep ?
					((PlanFindPlaceToSleep) plan).getTime() : 0.0f);
			break;
			
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			dos.writeInt(6);
			break;

		case 29:
			dos.writeInt(29);
			if (mItemAnimExtra instanceof ItemBalloon) {
				ItemBalloon balloon = (ItemBalloon) mItemAnimExtra;
				dos.writeFloat(balloon.getTimer());
			} else {
				dos.writeFloat(mTimer);
			}
			break;
			
		case 36:
			dos.writeInt(36);
			dos.writeFloat(mTimer);
			break;
			
		default:
			dos.writeInt(1);
			break;
		}
	}

	/**
	 * Adds to the charge need; startDischarge acts only when it is positive.
	 */
	public void addCharge(float charge) {
		mMind.mNeedCharged += charge;
	}

    /**
     * The bounce scales to 1.15 by 0.85 over 0.13 s and back, under action tag 0, so a second call
     * while it runs does not stack another.
     */
    public void bounceWhileGrowing() {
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
        // Only a sheep hidden in the cake is returned to idle, at ground height.
        if (mState == 40) {
            setState(1);
            mScreenOffsetY = 0;
        }
    }

    /**
     * Carried, falling, item-animated, trampoline, cake, dying and dead sheep cannot be struck;
     * otherwise column 1 of the type's permissions decides.
     */
    @Override
    public boolean canBeFlashed(int type) {
        if (mState == 3 || mState == 5
                || mState == 28 || mState == 34
                || mState == 40
                || mState == 14
                || mState == 15) {
            return false;
        }
        return ISheepPermissions.permissions[type][1];
    }

    @Override
    public boolean canBeTailshotted(int type) {
        // Tail shots need the flock permission as well as column 0 of the type's permissions.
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
        // Positive amounts are doubled while held plus lying happy points are fewer than bought
        // happy points plus 3 and sign 3 is not in state 6. With the happy-sheep permission off,
        // nothing changes.
        if (affection > 0) {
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
        
        // Memory per key: the first event opens a window ending 19.8 s later. Repeats inside it
        // are scaled by 1 - (remaining / 60)², e.g. 19.8 s left gives 0.891 and turns 5 into about
        // 4.46; the window then grows by 19.8 s, capped at 60 s ahead. A scaled amount under 1 is
        // dropped.
        if (id != 0) {
            Float liked = mAffectionMemory.get(id);
            if (liked == null || liked <= mTimeInExistence) {
                // set up for new entries
                mAffectionMemory.put(id, mTimeInExistence + 19.800001f);
            } else {
                // damp repeated affection from the same object
                float delta = (liked - mTimeInExistence) / 60.0f;
                affection *= 1 - delta * delta;
                if (Math.abs(affection) < 1) { // filter out values below -1/1 including total 0
                    affection = 0;
                } else {
                    liked = Math.min(mTimeInExistence + 60.0f, liked + 19.800001f);
                    mAffectionMemory.put(id, liked);
                }
            }
        }

        // Clamped to -20 through 30; updateAffections acts on the change later.
        mAffection += affection;
        if (mAffection > 30.0f)
            mAffection = 30.0f;
        if (mAffection < -20.0f)
            mAffection = -20.0f;
        
        mAffectionChanged = true;
    }

    @Override
    public void cleanup() {
        // Leaving the scene removes the sheep from its collision chunk and frees the shadow, which
        // lives in the scene's shadow layer.
        super.cleanup();
        mMind.informUserAction();
        mEmoticonHandler.exiting();
        mScene.collisionCheckerGround.remove(this, mCurrentWorldChunk, 0);
        mShadow.removeFromParentAndCleanup(true);
    }

    /**
     * Requires resetContentPositions to have created the default positions.
     */
    public void contentPositionsDefaultSet(SheepGraphics.SheepAnimation currentAnimation) {
        if (currentAnimation.headPos != null) {
            mDefaultHeadPos.set(currentAnimation.headPos);
        }
        if (currentAnimation.tailPos != null) {
            mDefaultTailPos.set(currentAnimation.tailPos);
        }
    }

    void die() {
        // Dying removes the sheep from every tracker group it was counted in.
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
        // Four cases. Frozen states only recompute the screen position. A free sheep maps world to
        // screen, updates its collision chunk and redraws. A charging sheep does the same and
        // shifts the drag by the screen movement, so the tail stays under the finger. Any other
        // held sheep keeps its screen position and moves the drag reference by the camera's
        // horizontal shift.
        if (mIgnorePositionUpdates) {
            mScene.camera.worldToScene(mWorldPosition, mScreenPos);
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
        // The z order follows -round(y), so sheep with a larger y are drawn behind; frozen states
        // skip it.
        if (mIgnorePositionUpdates)
            return;
        mScene.reorderChild(this, -Math.round(mWorldPosition.y));
        scaleUpdate();
    }

    public int getAffectionState() {
        return mAffectionState;
    }

    public PropSprite getConsumeObject() {
        if (mState == 13 || mState == 23) {
            return mConsumeObject;
        }
        return null;
    }

    public int getDirection() {
        return mDirection;
    }

    public int getGender() {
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
        // Sums up to min(index + 1, 5) back-log rows, newest first; column 2 of the result is the
        // time they covered.
        float ret[] = new float[3];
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
        // Need 1 is health and 5 is heat; any other need returns positive infinity.
        switch (need) {
        case 1:
            return mMind.mHealth;
        case 5:
            return mMind.mNeedHeat;
        default:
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
        // The rating is the squared distance to a point 0.35 of the height up, with y weighted by
        // 2. Only a rating within half the width counts, and lower means closer. A touch about 65
        // units above a balloon rider, within 40, pops a balloon and still reports a miss.
        CGGeometry.CGPoint sceneSheepPos = mScreenPos;
        CGGeometry.CGSize sceneSheepSize = getSizeOnScreen();
        // position relative to the touch anchor of the sheep
        float posRelX = touchX - sceneSheepPos.x;
        float posRelY = touchY - sceneSheepPos.y
                - sceneSheepSize.height * getTouchAnchorY();
        
        float scale = 2.0f;
        float d_sq = posRelX * posRelX + scale * posRelY * posRelY;
        
        // the origin is nearer than half the sprite width
        if (d_sq < (sceneSheepSize.width * sceneSheepSize.width) / 4.0f) {
            return d_sq;
        }
        // touching the balloon pops it
        if (mState == 29) {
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
        // Busy sheep and sheep that are held, airborne, rolling, item-animated, bouncing, pooled
        // or pouncing cannot be highlighted.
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
        mHighlighted = false;
    }

    public void increaseHappinessOnUsingGoblet() {
        if (mAffection < 15.0f) {
            mAffection = 15.0f;
        }
    }

    public void inflictWithBees(ICollisionObject bees) {
        // Bees set the bee amount to 1, refresh the condition, start a panic and show a swarm that
        // lasts 5 s.
        if (mMind.mUserInteraction || mIgnoreCollisions)
            return;
        mMind.mBeeAmount = 1.f;
        mMind.updateCondition();
        startPanic(bees);
        showBees();
    }

    @Override
    public void init() {
        // Builds the part sprites after construction: the tail under the body, the extra rear part
        // further under, and the head above, with eyes and head fx as its children. The shadow
        // goes into the scene's shadow layer, not onto the sheep. The state is set to STATE_IDLE
        // directly, without onEnterState.
        super.init();
        mState = 1;
        mTimeIdleAnim = 0.5f;
        mHasSeparateEyes = true;
        mTimeToNextMove = 0.0f;
        // The first blink comes 1 to 8 s after spawning.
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
        mExtra.addChild(mExtraTail, -1);
        mExtraTail.setPosition(92.0f, 30.0f);
        mExtra.setVisible(false);
        
        mHeadFx = createChildSprite(mAnimationSupply.mFrameSupply.getEmptyFrame(), 0.f, 0.f);
        
        resetEyes();
        
        mHead.addChild(mEyes);
        mHead.addChild(mHeadFx);
        mEmoticonHandler.prepare();
        addChild(mTail, -1);
        addChild(mExtra, -2);
        addChild(mHead, 2);
        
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
        // Both halves of the body width must fit; with width 40 on a pasture 800 wide, x must lie
        // between 20 and 780.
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
        return sEmoticonStates.contains(mState);
    }

	@Override
	public void onCollide(ICollisionObject collider) {
		
		//---[1] Sanity check: Ignore collisions at certain instances---
		if (mIgnoreCollisions) return;
		
		// Called by the collision checker. It only records colliders, and resolveCollisions reacts
		// on the next update.
		if (mMind.getGuessUserIntent()) {
			return;
		}
		
		// the falling sheep ignores others that are not slung shots
		//------------
		if (mState == 5 || mState == 6) {
			// In the air, only colliders higher than the sheep's lift are kept, for
			// resolveCollisionInAir.
			if (collider.getCollisionHeight() > mScreenOffsetY) {
				mCollider = collider;
			}
			return;
		}
		//------------


		//---[2] First give challenge-hints---

		if(collider instanceof Sheep){
			Sheep shp = (Sheep) collider;
			if(shp != null  && canHaveCollision(mType)){
				// A falling sheep is ignored, while a landing one knocks this sheep into the roll
				// end at an affection cost.
				if (shp.mState == 5) return; // can sometimes collide while falling
				if(shp.mState == 6){
					if(mState!=11){
						mScene.challengeController.addSuccess(25);
						changeAffection(-5,2);
						setState(11);
						mSpeedFallingX = 0.0f;
					}
				}
				else if(shp.mState == 29 || shp.mState == 36){
					return;
				}
				else {

					// The cases run on into the next, so a hit by a rolling sheep also runs the
					// firing and snapping steps and sends this sheep into the roll end.
					switch(shp.mState){
					case 10:
						if(this.mState==10||this.mState==8) {
							shp.setState(11);
							mScene.challengeController.addSuccess(32);
						}
					case 8:
						if(this.mState!=11) {
							mScene.challengeController.addSuccess(6);
							if(this.mState==10||this.mState==8) {
								shp.setState(11);
								mScene.challengeController.addSuccess(32);
							}
						}
					case 9:
						if(this.mState!=11) {
							changeAffection(-5, 2);
							setState(11);
						}
						break;
					}

				}
			}
		} 
		int notAvoiding = mState;
		// Eating, sleeping, drinking, happy-point-jumping, cake-jumping and charging sheep ignore
		// crowds.
		if (notAvoiding != 13 && notAvoiding != 21 && notAvoiding != 23 && notAvoiding != 24 && notAvoiding != 41 && notAvoiding != 26) {
			if(notAvoiding ==2){
				// A walking sheep close to its plan object ignores other colliders, so crowds do
				// not keep it away from its goal.
				ICollisionObject obj = mMind.mPlan.getPlanObject();
				if(obj!=null && collider != obj) {
					float dx = obj.getWorldPosition().x - mWorldPosition.x;
					float dy = (obj.getWorldPosition().y - mWorldPosition.y)/2;
					float sqrRadius=  dx*dx + dy*dy;
					float collRadius = obj.getSquareRadius();
					if(sqrRadius < collRadius + 400) {
						return;
					}

				}
			}
			
			
			if (collider == mMind.mSignificantOther) {
				mCollider = collider;
				// and let the mind decide what to do with it.
				return;
			}
			
			// Register collisions
			if (collider.isSolid()) {
				// Solid colliders add their offset to the crowd vector. A rock hit while rolling
				// counts as a collision even when it is not solid.
				mCollisionCount++;	
				CGGeometry.CGPoint s = collider.getWorldPosition();
				mCollisionVector.x+= s.x - mWorldPosition.x;
				mCollisionVector.y+= s.y - mWorldPosition.y;

				if(mState ==10|| mState==8){
					if(collider instanceof  PropSprite){
						PropSprite prop = ((PropSprite) collider);
						if(prop.isRock()){
							mScene.challengeController.addSuccess(26);
						}
					}
				}
			} else {
				//Collision with items that are not solid objects.
				if(mState ==10|| mState==8) {
					if (collider instanceof PropSprite) {
						PropSprite prop = ((PropSprite) collider);
						if (prop.isRock()) {
							mScene.challengeController.addSuccess(26);
							mCollisionCount++;
						}
					}
				}
			}

			
			// as first insight as main landmarks: set collider
			if (mMind.decideCollisionAction(collider) != 0) {
				// Anything the mind would act on is stored; a later collider in the same frame
				// replaces it.
				mCollider = collider;
			}
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// scheduleUpdate is counted, so nested registrations do not stack.
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();

		// Leaving the scene releases any hold.
		onRelease();


	}

	public void onNewLevelEnter() {
		// The chunk is reset so that the next position update registers the sheep afresh.
		mCurrentWorldChunk = CollisionChecker.JUST_SPAWNED;
		// keeps the sheep inside the pasture
		if (mWorldPosition.x > mScene.getPastureWidth()) {
			mWorldPosition.x = mScene.getPastureWidth();
		}
		mMind.onNewLevelEnter();
	}

	@Override
	public void onRelease() {
		// Only a pressed sheep becomes released; resolveRelease acts on it in the next update.
		if(mTouchState == 1) {
			mTouchState = 2;
		}

	}

	@Override
	public boolean onTap(float x, float y) {
		// A tap starts a hold unless the sheep is already held, dying, dead, playing an item
		// animation, or hidden in the cake.
		if (mTouchState != 0) return false;
		if (mState == 14 || mState == 15 || mState == 28 || mState == 40) return false;
		HapticLayer.getInstance().playDefaultButton();
		mMind.informUserAction();
		mPotentialTailShot = false;
		
		mTappedScreenPosX = x;
		mTappedScreenPosY = y;
		// mHeightToLift is how far the sheep must rise so that its base sits LIFT_FINGER_DISTANCE
		// above the touch point.
		mHeightToLift = mScreenPos.y + LIFT_FINGER_DISTANCE - mTappedScreenPosY;
		if(mState==29) {
			mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
			mDragX = 0.0f;
			mDragY = getScreenOffsetY() + mHeightToLift;
			mDragLift =  mDragY;
		} else if(mState==36){

			mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
			mDragX = 0.0f;
			mDragY = getScreenOffsetY() + mHeightToLift;
			mDragLift =  mDragY;
		}

		else if (mState == 5 || mState == 3 || mScreenOffsetY > 0) {
			// An airborne or already carried sheep is grabbed directly, and the drag starts at its
			// current lift.
			mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
			mDragX = 0.0f;
			mDragLift=  mDragY = getScreenOffsetY() + mHeightToLift;
			if (isBaby() && mTimeInExistence < 2.0f) {
				mScene.challengeController.addSuccess(16);
				mScene.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
			}
			setState(3);

		} else {
			mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
			// A tap behind the sheep, more than 10 units times the scale on its tail side, may
			// start a tail shot.
			if (canBeTailshotted(mType)) {
				if (mDirection == -1) {
					mPotentialTailShot = (mTappedScreenPosX - mScreenPositionBeforeDrag.x) > 10*mScaleFactor;
				} else if (mDirection == 1) {
					mPotentialTailShot = (mTappedScreenPosX - mScreenPositionBeforeDrag.x) < -10*mScaleFactor;
				}
			}
			
			// if the sheep is busy already, the affection is slightly affected
			if (mState == 13 || mState == 23 || mState == 16) changeAffection(-5, 9);
			// Interrupting eating, drinking or love costs affection before the tapped state
			// begins.
			setState(4);
			mDragX = 0.0f; 
			mDragY = 0.0f;
			mDragLift = 0.0f;
		}

		mDragLogIndex = 0;
		mDragLogTime = System.currentTimeMillis();
		
		mScreenDragLag.set(mScreenPositionBeforeDrag);
		mScreenDragLagChange = 0.0f;
		mTouchState = 1;
		mWorldPositionBeforeDrag.set(mWorldPosition);
		
		if (!mShockedSoundsOnlyOnRelease) {
			playSound(Sounds.LIST_SHEEP_SHOCKED, 0, 1, 60);
		}
		return true;
	}

	public void poolEmergencyExit() {
		if (mState == 30) {
			setState(1);
			mScreenOffsetY = 0.0f;
		}
	}

	@Override
	public boolean read(DataInputStream dis) throws IOException {
		// The read order must match write: type, position, name, name flag, affection, age, mind
		// blob and state record.
		mType = dis.readInt();
		mAnimationSupply = mScene.requestSheepGraphics(mType);
		float x = dis.readFloat();
		float y = dis.readFloat();
		this.mName = dis.readUTF();
		mNameIsVisible = dis.readBoolean();
		spawnAt(x, y);
		if (mNameIsVisible) {
			setName(this.mName);
			mScene.sheepTracker.addNamedSheep();
		}
		if (isBaby()) mGrowFactor = GROWFACTOR_BABY;
		mScene.addChild(this, -(Math.round(y)));
		forceScaleUpdate();
		
		mAffection = dis.readFloat();
		mTimeInExistence= dis.readFloat();

		// The mind blob is always read so the stream stays aligned, but it is restored only when
		// it carries id 11, the id that write stores.
		int mindSize = dis.readShort();
		int mindId = dis.readShort();
		byte[] mindData = new byte[mindSize];
		dis.read(mindData);
		// the mind data is only restored when its id matches
		if (mindId == 11) {
			ByteArrayInputStream bais = new ByteArrayInputStream(mindData);
			DataInputStream data = new DataInputStream(bais);
			mMind.restoreFrom(data);
		}

		readState(dis);
		return true;
	}

	void reconsiderWalkingAnimation(boolean forceUpdate) {
		// state 19 keeps its own animation
		if (mState == 19) {
			return;
		}

		int previousTag = mDefaultAnim == null ? -1 : mDefaultAnim.tag;

		// basic walking by default
		SheepGraphics.SheepAnimation choice = mAnimMap.get(3);

		// different affection states
		switch (mAffectionState) {
			case 1 :
				mergeAnimations(3, 27);
				choice = mMergedAnimation;
				break;
			case 2 :
				mergeAnimations(3, 31);
				choice = mMergedAnimation;
				break;
		}

		// special animation depending on conditions
		mMind.updateCondition();

		if (mMind.getCondition() != 2 && mMind.mSignificantOther != null) {
			choice = mAnimMap.get(6);
		}
		switch (mMind.getCondition()) {
		case 2:
			mergeAnimations(3, 75);
			choice = mMergedAnimation;
			break;
		case 10:
			mergeAnimations(3, 73);
			choice = mMergedAnimation;
			break;
		case 6:
			mergeAnimations(3, 77);
			choice = mMergedAnimation;
			break;
		case 8:
			mergeAnimations(3, 49);
			choice = mMergedAnimation;
			break;
		case 5:
			mergeAnimations(3, 79);
			choice = mMergedAnimation;
			break;
		case 12:
			mergeAnimations(3, 83);
			choice = mMergedAnimation;
			break;
		case 13:
			mergeAnimations(3, 81);
			choice = mMergedAnimation;
			break;
		case 15:
			mergeAnimations(3, 116);
			choice = mMergedAnimation;
			break;
		default:
			mUsedAffectionState = mAffectionState;
		}

		// If the choice is already the merged set, the drench overlay is appended to it. A plain
		// set from the map is merged into mMergedAnimation first, so the map's own entry stays
		// unchanged.
		if (mMind.mDrench >= 0.5f) {
			SheepGraphics.SheepAnimation waterAnim = mAnimMap.get(57);
			if (choice == mMergedAnimation) {
				mergeAnimationsAppend(waterAnim);
			} else {
				mergeAnimations(choice, waterAnim);
				choice = mMergedAnimation;
			}
		}

		// The previous walking set is stopped by tag before the new one is scheduled.
		animationStopTag(previousTag);
		mDefaultAnim = choice;
		animationDefaultSet(mDefaultAnim);
		animationScheduleSet(mDefaultAnim, 30);
		mDefaultFrameBody = null;
	}

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
		for (int i = 0; i < mSound.length; i++) {
			if (mSound[i] == player) {
				mSound[i] = null;
			}
		}
	}

	public void resolveLoveToyCollision() {
		// The toy's love area starts plan 11 for a sheep without a partner or toy. A sheep already
		// bonded must be within about 32 units (1000 squared, with y doubled). Touching the toy
		// itself starts love unless the toy is in use.
		if (isKissing() || mMind.mNeedSocial <= 0) {
			return;
		}
		ItemToySheep ball = null;

		if (mCollider instanceof ItemToySheep.LoveArea) {
			ItemSprite obj = ((ItemToySheep.LoveArea)mCollider).getObject();
			float dx = obj.getWorldPosition().x - getWorldPosition().x;
			float dy = 2*(obj.getWorldPosition().y - getWorldPosition().y);
			float sqrDistance = dx*dx + dy*dy;

			if (mMind.mSignificantOther != null || mMind.mToySheep != null) {
				if (sqrDistance <= 1000) {
					ball = (ItemToySheep)obj.gameItem;
				}
			} else {
				if (mMind.mPlanId != 11) {
					mMind.mToySheep = (ItemToySheep)obj.gameItem;
					mMind.mPlan.end();
					mMind.setPlan(11);
					mMind.mPlan.start(0);
					return;
				}
			}
		} else if (mState != 16) {
			if (mMind.mToySheep == null || mMind.mToySheep.getItemSprite() == mCollider) {
				ball = (ItemToySheep)((ItemSprite)mCollider).gameItem;
			}
		}

		if (ball != null) {
			if (ball.isInUse()) {
				mMind.mToySheep = null;
			} else {
				mMind.mToySheep = ball;
				setState(16);
			}
		}
	}

	public void resolvePanic(ICollisionObject source) {
		// Panics when the source is within 500 times the panic plan's intelligence.
		float dx = getWorldPosition().x - source.getWorldPosition().x;
		float dy = getWorldPosition().y - source.getWorldPosition().y;
		float range = 500.0f * mMind.mPlanIntelligence[9];
		if (dx*dx + dy*dy < range*range) {
			startPanic(source);
		}
	}

	public void respawnAt(float x, float y, float screenOffsetY) {
		// Respawns at full size, and falls from the given height when it is positive.
		initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
		resetContentPositions();
		mWorldPosition.set(x,y);
		float width = contentSize().width;
		mWorldPosition.x = mScene.boundaryCorrected(mWorldPosition.x, mWorldPosition.y, width/2, width/2);
		mGrowFactor = 1.0f;
		mTarget.set(mWorldPosition);
		forcePositionUpdate();
		if (screenOffsetY > 0.0f) {
			mDirection = 1;
			mScreenOffsetY = screenOffsetY;
			setState(5);
		}
		updateShadow();
	}

	/**
	 * Counts the scheduling requests; the update is only scheduled on the first one.
	 */
	@Override
	public void scheduleUpdate() {
		// Only the first nested call registers the update.
		if (mScheduleCounter == 0)
			super.scheduleUpdate(); 
		++mScheduleCounter;
	}

	// --- specific state settings after interaction with user/other creatures
	public void setConsumeObject(PropSprite obj) {
		// Only a sheep standing beside the object eats or drinks: at least 0.75 of the radius away
		// on x, inside the radius with y counted four times, and more sideways than deep (y under
		// a third of x). The radius is 20 plus half the object's width. More food than water
		// chooses eating.
		CGGeometry.CGPoint objectPos = obj.getWorldPosition();
		float dx = objectPos.x - mWorldPosition.x;
		float dy = (objectPos.y - mWorldPosition.y);
		float objRadius = 20 + obj.contentSize().width/2;
		if (Math.abs(dx) < objRadius*0.75f || dx*dx+dy*dy*2*2 > objRadius*objRadius || Math.abs(dx)*0.33f <= Math.abs(dy)) {
			// the sheep is not placed beside the object
			return;
		}
		mConsumeObject = obj;
		if (obj.prop.getFoodSupply() > mConsumeObject.prop.getWaterSupply()) {
			setState(13);
		} else {
			setState(23);
		}
	}

	public void setDrench(float value) {
		mMind.mDrench = value;
	}

	void setFlying(boolean flying) {
		mIsFlying  = flying;
		if (flying) {
			mScene.sheepTracker.addFlyingSheep();
		} else {
			mScene.sheepTracker.removeFlyingSheep();
		}
		

	}

	public void setLastPointerMoves(float x, float y) {
		// Logs a pointer delta with the seconds since the previous sample. Past 500 the index is
		// lowered by 5, which keeps the ring position unchanged.
		float interval = (System.currentTimeMillis() - mDragLogTime) / 1000.0f;
		mDragLogTime = System.currentTimeMillis();
		mDragLog[mDragLogIndex % mDragLog.length][0] = x;
		mDragLog[mDragLogIndex % mDragLog.length][1] = y;
		mDragLog[mDragLogIndex % mDragLog.length][2] = interval;
		++mDragLogIndex;
		if (mDragLogIndex > mDragLog.length*100) {
			mDragLogIndex -= mDragLog.length;
		}
	}

	public void setLift(float value) {
		// Redraws only when the lift actually changes.
		if (value != mScreenOffsetY) {
			mScreenOffsetY = value;
			forcePositionUpdate();
		}
	}

	/** Sets the name and returns whether the name is not empty. */
	public boolean setName(String name) {
		// The name is trimmed, and an empty result removes the label. The label colour follows
		// getGender: gender 1 gets light blue, anything else pink.
		if (name == null) name = "";
		this.mName = name.trim();
		if (this.mName.equals("")) {
			mNameIsVisible = false;
			if (mNameLabel != null) {
				mNameLabel.setVisible(false);
				mNameLabel.removeFromParentAndCleanup(true);
				mNameLabel = null;	
			}
			return false;
		} 
		if (mNameLabel == null) {
			mNameLabel = LabelTTF.labelWithString("" + mName, mScene.constants.fontRegular, 12, new CCTypes.ccColor3B(0, 0, 0));
			mNameLabel.setAnchorPoint(0.5f, 0.5f);
			mNameLabel.setPosition(NAME_LABEL_OFFSET_X, NAME_LABEL_OFFSET_Y);
			mNameLabel.setVisible(mNameIsVisible);
			scaleUpdate();
			addChild(mNameLabel, 100);
		} else {
			mNameLabel.setString(mName);
		}
		if (getGender() == 1) {
			mNameLabel.setColor(150, 225, 255);
		} else {
			mNameLabel.setColor(255, 200, 255);
		}

		
		return true;

	}

	/**
	 * Sets the visibility of the nametag.
	 * @param visible - show/hide the nametag
	 */
	public void setNameVisible(boolean visible) {
		// The tracker count changes only when visibility actually changes, while challenge 27 is
		// credited on every request to show.
		if (mNameIsVisible != visible) {
			if (visible) {
				mScene.sheepTracker.addNamedSheep();
			} else {
				mScene.sheepTracker.removeNamedSheep();
			}
		}
		mNameIsVisible = visible;
		if (visible) {
			mScene.challengeController.addSuccess(27);
		}
		checkNameVisibility();
	}

    public void setShockedSoundsOnlyOnRelease(boolean bool) {
        this.mShockedSoundsOnlyOnRelease = bool;
    }

    public void setTarget(float x, float y) {
        setTarget(x, y, true);
    }

    boolean setTargetProp(PropSprite prop) {
        // Targets the side of the prop the sheep is on, at 0.8 of half its width plus 20, and
        // switches sides if that lands within 50 of a pasture edge.
        CGGeometry.CGPoint objectPosition = prop.getWorldPosition();
        float targetX;
        if (mWorldPosition.x > objectPosition.x) {
            targetX = objectPosition.x + ((prop.contentSize().width / 2.0f) + 20.0f) * 0.8f;
        } else {
            targetX = objectPosition.x - ((prop.contentSize().width / 2.0f) + 20.0f) * 0.8f;
        }
        // keep the target away from the pasture edges
        if (targetX <= 50.0f) {
            targetX = objectPosition.x + ((prop.contentSize().width / 2.0f) + 20.0f) * 0.8f;
        } else if (targetX >= mScene.getPastureWidth() - 50.0f) {
            targetX = objectPosition.x - ((prop.contentSize().width / 2.0f) + 20.0f) * 0.8f;
        }
        setTarget(targetX, objectPosition.y, true);
        return true;
    }

    public boolean showsChewingAnimation() {
        boolean isOnMouth;
        // Chewing shows while eating, while chewing, or while the merged set uses the chewing
        // head.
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
        // Takes the sheep off the sled at ground height and returns it to idle, without going
        // through the sled leave logic first.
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
        // Copies position, affection and mind, the mind through a storeTo/restoreFrom round trip;
        // if that fails, the sheep keeps its own mind.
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
        if (optionalCSOffsetY > 0.0f) {
            this.mDirection = 1;
            this.mScreenOffsetY = optionalCSOffsetY;
            setState(5);
        }
        Log.d("C&S", "Sheep '" + this.mName + "' spawned as clone!");
        updateShadow();
    }

    public void spawnAt(float targetX, float targetY) {
        // Spawns at full size, with x corrected to stay inside the pasture.
        initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
        resetContentPositions();
        mGrowFactor = 1.0f;
        mWorldPosition.set(targetX, targetY);
        mWorldPosition.x = mScene.boundaryCorrected(mWorldPosition.x,
                mWorldPosition.y, contentSize().width / 2.0f, contentSize().width / 2.0f);
        mTarget.set(mWorldPosition);
        forcePositionUpdate();
    }

    public void startDischarge() {
        // Needs a chargeable type with positive charge. Angry sheep get animation 84, happy ones
        // 85 and indifferent ones either at random; the set runs as the current idle animation.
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
        if (!Float.isInfinite(mCurrentAnimIdle.duration)) {
            mTimeIdleAnim = mCurrentAnimIdle.duration;
        }
        resetEyes();
        animationScheduleSet(mCurrentAnimIdle, 30);
    }

    public void startRingLeap(ItemSprite ringOfFire) {
        // Leaps toward the ring at 150 units per second. A burning ring adds 5 heat while the heat
        // need is below 50.
        if (!(ringOfFire.gameItem instanceof ItemRingOfFire)) {
            return;
        }
        ItemRingOfFire ring = (ItemRingOfFire) ringOfFire.gameItem;
        this.mMind.mInteractItem = ringOfFire;
        mSpeedFallingX = 150.0f;
        if (ring.isBurning() && this.mMind.mNeedHeat < 50.0f) {
            this.mMind.mNeedHeat += 5.0f;
        }
        int direction;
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
        // Starts the gamble, faces the machine, and waits in state 42 until a prize is available.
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
        // Lifted sheep are not struck, except in the pool.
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
        // A self strike skips damage and panic.
        if (source == 0) {
            this.mHurtWithLightning = false;
        } else {
            this.mHurtWithLightning = true;
        }

        if (mState == 10 || mState == 8) {
            mScene.challengeController.addSuccess(8);
            mScene.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
        }
        if (isSleeping()) {
            mScene.challengeController.addSuccess(19);
        }
        setState(12);
        // mState stays unchanged if the sheep was dead, because setState ignores requests then.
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
            mTimeIdleAnim = (mScene.random.nextFloat() * 0.3f) + 0.3f;
            playSound(Sounds.LIST_SHEEP_HIT_BY_LIGHTNING, 2, 0.5f, 60);
            HapticPlayer.createWithEffectId(-1, -1, 78, 7,
                    0.0f).play();
            // Types that cannot charge just lose affection. Chargeable types lose 50 charge on a
            // self strike, and otherwise gain 10 charge and lose affection.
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
        // A tornado throws the sheep up at 1500 unless it is busy.
        if (this.mMind.mIsBusy) {
            return;
        }
        setState(5);
        mSpeedFallingY = 1500.0f;
    }

    @Override
    public void tickShadow(int dir, boolean isByRain, float coverage, int rainDirection) {
        // Called once per source per frame. Depth counts overlapping shade, but sunlight (-1)
        // overrides it for the rest of the frame, and only sheep below the sky offset are
        // affected.
        if (mRainCoverage < coverage) {
            mRainCoverage = coverage;
            mRainDirection = rainDirection;
        }
        if (mShadowDepth == -1) {
            dir = -1;
        }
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
        // Adds drag deltas while held. A tapped sheep becomes a tail-shot charge when dragged 0.2
        // widths toward its back, waits while within a small zone, and is picked up after moving 9
        // units (81 squared).
        if (mTouchState == 0) {
            return;
        }
        setLastPointerMoves(targetX, targetY);
        mDragX += targetX;
        mDragY += targetY;
        mLastDrag.x += targetX;
        mLastDrag.y += targetY;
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
            if ((mDragX * mDragX) + (mDragY * mDragY) >= 81.0f) {
                mTimeWasTapped = mTimeInState;
                this.mMind.setGuessUserIntent();
                setState(3);
            }
        }
    }

    @Override
    public int touchScrollAllowance() {
        // Allows scrolling when a sheep on one half of the screen is dragged faster than 25 units
        // per second toward that side, except during a tail shot.
        if (((mScreenPos.x < mScene.getViewPortSize().width / 2.0f && mMinDragX < -25.0f)
                || (mScreenPos.x > mScene.getViewPortSize().width / 2.0f && mMaxDragX > 25.0f))
                && !isTailshot()) {
            return 1;
        }
        return 0;
    }

    public void triggerItem(int index, int x, int y) {
        // Index 0 changes affection directly, x 1 gaining 5 and x 2 losing 5; other indexes go to
        // the mind.
        switch (index) {
            case 0:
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
        // Starts the balloon state first, then attaches the balloons above the sheep as the item
        // node.
        setState(29);
        CCNode balloon = ItemBalloon.initWithSheep(this, gfx);
        addChild(balloon, -5);
        balloon.setPosition(52.0f, 65.0f);
        mItemAnimExtra = balloon;
        return true;
    }

    public boolean triggerItemBroom(ItemGraphics gfx) {
        // Starts the broom state first, then attaches the broom as the item node.
        setState(36);
        ItemBroom broom = ItemBroom.initWithSheep(this, gfx);
        addChild(broom, -5);
        mItemAnimExtra = broom;
        return true;
    }

    public void triggerItemSurpriseCake() {
        // Hiding in the cake cancels any highlight and releases a hold.
        setState(40);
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
        // Unregisters only when the last nested registration is removed, and never lets the count
        // go below 0.
        this.mScheduleCounter--;
        if (this.mScheduleCounter <= 0) {
            super.unscheduleUpdate();
            this.mScheduleCounter = 0;
        }
    }

    @Override
    public void update(float delta) {
        // Order matters: timers first, then drag and release, collisions, shading, highlight, the
        // mind and the state step, then sounds. Animations start last, so everything scheduled
        // this frame shows at once.
        mTimeInExistence += delta;
        updateGrowth();
        mTimeInState += delta;

        mEmoticonHandler.update(delta);

        if (mMind.mBeeAmount > 0.0f) {
            // Bees fade by 0.2 per second, which matches the swarm lifetime in showBees.
            mMind.mBeeAmount -= 0.2f * delta;
        }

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

    @Override
    public void write(DataOutputStream buf) throws IOException {
        // The mind data is prefixed with its length and id 11 as shorts, so read can skip or
        // restore it.
        buf.writeInt(mType);
        buf.writeFloat(mWorldPosition.x);
        buf.writeFloat(mWorldPosition.y);
        buf.writeUTF(mName);
        buf.writeBoolean(mNameIsVisible);
        buf.writeFloat(mAffection);
        buf.writeFloat(mTimeInExistence);
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(memStream);
        mMind.storeTo(dout);
        byte[] mindArray = memStream.toByteArray();
        buf.writeShort(mindArray.length);
        buf.writeShort(11);
        buf.write(mindArray);
        writeState(buf);
    }

    private void addOverlayFx(int fxID, float velocity) {
        // Effect 10 is the sleep overlay; 5 and 6 are smoke drifting with or against the wind
        // relative to the facing.
        if (mOverlayFx != null) {
            fadeOutOverlayFx();
        }
        if (fxID == 10) {
            mOverlayFx = new SleepFx(mScene.getFxFrameSupply(), mDirection == 1);
            addChild(mOverlayFx, 2);
        } else if (fxID == 5 || fxID == 6) {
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
        // Clamps x to the pasture, plans a path or a straight line, and enters intent walking from
        // idle, walking from other states, or keeps walking. A target within half a unit makes the
        // sheep idle instead.
        mTarget.set(targetX, targetY);
        mTarget.x = mScene.boundaryCorrected(targetX, targetY, contentSize().width / 2.0f,
                contentSize().width / 2.0f);
        if (mPath == null) {
            mPath = new SheepWalkPath(this);
        }
        if (usePlot) {
            mPath.plot(mWorldPosition.x, mWorldPosition.y, mTarget.x, mTarget.y);
        } else {
            mPath.set(mTarget.x, mTarget.y);
        }
        updateCurrentStep();
        if (Math.abs(mTarget.x - mWorldPosition.x) < 0.5f
                && Math.abs(mTarget.y - mWorldPosition.y) < 0.5f) {
            setState(1);
            return;
        }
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
        // The set lasts its own duration, or 0.5 to 3.5 s if infinite, but at least the given
        // duration.
        setState(28);
        mergeAnimationsInit(getDefaultSetByNeedConditions());
        mergeAnimationsAppend(animationID);
        animationScheduleSet(this.mMergedAnimation, 30);
        SheepGraphics.SheepAnimation animation = mAnimMap.get(animationID);
        mTimer = animation.duration;
        if (Float.isInfinite(mTimer)) {
            mTimer = (mScene.random.nextFloat() * 3.0f) + 0.5f;
        }
        if (!Float.isInfinite(duration) && duration > 0.0f) {
            mTimer = Math.max(mTimer, duration);
        }
        if (fx != null) {
            addChild(fx, 2);
        }
        this.mItemAnimExtra = fx;
    }

    private void animationScheduleSet(SheepGraphics.SheepAnimation animation, int prio) {
        // an already scheduled animation with a higher priority wins
        if (this.mAnimationScheduled != null && this.mAnimationScheduled.prio > prio) {
            return;
        }
        this.mAnimationScheduled = animation;
        this.mAnimationScheduled.prio = prio;
    }

	private void animationStop(SheepGraphics.SheepAnimation animation, boolean alwaysReset)
	{
	
		/* check if animation is actually running */
		/* if not, remove it from the queue */
		if (mAnimationScheduled == animation)
		{
			mAnimationScheduled = null;
			return;
		}
	
		mResetFrames |= alwaysReset;
		mResetEyes |= alwaysReset;

		/* stop the running animation and forget it */
		this.stopActionByTag(animation.tag);
		mAnimRunningSet.remove(animation.tag);

	}

	private void mergeAnimationsAppend(SheepGraphics.SheepAnimation animation)
	{

		/* handle body animation */
		if (animation.body != null)
			mMergedAnimation.body= animation.body;
		if (animation.bodyFrame != null)
			mMergedAnimation.bodyFrame = animation.bodyFrame;

		/* handle eye animation */
		if (animation.eyes != null)
			mMergedAnimation.eyes = animation.eyes;
	
		/* handle head animation */
		if (animation.head != null || animation.headFrame != null)
		{
			mMergedAnimation.head = animation.head;
			mMergedAnimation.headFrame = animation.headFrame;

			if (animation.eyesFrame != null)
				mMergedAnimation.eyesFrame = animation.eyesFrame;

			if (animation.headFx != null || animation.headFxFrame != null)
			{
				mMergedAnimation.headFxFrame = animation.headFxFrame;
				mMergedAnimation.headFx = animation.headFx;
				mMergedAnimation.showHeadFx = animation.showHeadFx;
			}
		}

		/* handle head position */
		if (animation.headPos != null)
			mMergedAnimation.headPos = animation.headPos;
	
		/* handle tail animation */
		if (animation.tail != null)
			mMergedAnimation.tail = animation.tail;

		/* handle tail frame */
		if (animation.tailFrame != null)
			mMergedAnimation.tailFrame = animation.tailFrame;

		/* handle tail position */
		if (animation.tailPos != null)
			mMergedAnimation.tailPos = animation.tailPos;

	}

	private void mergeAnimationsInit(SheepGraphics.SheepAnimation animation)
	{
		// Copies every part of the base set into the shared merged set and creates that set on
		// first use.
		if (mMergedAnimation == null)
		{
			mMergedAnimation = new SheepGraphics.SheepAnimation(Float.POSITIVE_INFINITY, true, false);
		}
	
		mMergedAnimation.tag = animation.tag;

		mMergedAnimation.body = animation.body;
		mMergedAnimation.bodyFrame = animation.bodyFrame;
			
		mMergedAnimation.eyes = animation.eyes;
		mMergedAnimation.eyesFrame = animation.eyesFrame;
			
		mMergedAnimation.head = animation.head;
		mMergedAnimation.headFrame = animation.headFrame;

		mMergedAnimation.headPos = animation.headPos;
			
		mMergedAnimation.tail = animation.tail;
		mMergedAnimation.tailFrame = animation.tailFrame;

		mMergedAnimation.tailPos = animation.tailPos;

		mMergedAnimation.headFx = animation.headFx;
		mMergedAnimation.headFxFrame = animation.headFxFrame;
		mMergedAnimation.showHeadFx = animation.showHeadFx;
	}

	public void animationDefaultSet(SheepGraphics.SheepAnimation theAnimation)
	{
		// Null frames leave the parts unchanged later in resetFrames.
		mDefaultFrameHead = theAnimation.headFrame;
		mDefaultFrameBody = theAnimation.bodyFrame;
		mDefaultFrameTail = theAnimation.tailFrame;
		mDefaultFrameEyes = theAnimation.eyesFrame;
		mDefaultFrameHeadFx = theAnimation.headFxFrame;


		contentPositionsDefaultSet(theAnimation);
	}

	private void mergeAnimations(SheepGraphics.SheepAnimation animationA, SheepGraphics.SheepAnimation animationB)
	{
		// Copies set A into the shared merged set and overlays the parts set B defines, as
		// mergeAnimationsAppend does.
		if (mMergedAnimation == null)
			mMergedAnimation = new SheepGraphics.SheepAnimation(Float.POSITIVE_INFINITY, true, false);

		mMergedAnimation.tag = animationA.tag;

		mMergedAnimation.body = animationA.body;
		mMergedAnimation.bodyFrame = animationA.bodyFrame;
			
		mMergedAnimation.eyes = animationA.eyes;
		mMergedAnimation.eyesFrame = animationA.eyesFrame;
			
		mMergedAnimation.head = animationA.head;
		mMergedAnimation.headFrame = animationA.headFrame;

		mMergedAnimation.headPos = animationA.headPos;
			
		mMergedAnimation.tail = animationA.tail;
		mMergedAnimation.tailFrame = animationA.tailFrame;

		mMergedAnimation.tailPos = animationA.tailPos;

		mMergedAnimation.headFx = animationA.headFx;
		mMergedAnimation.headFxFrame = animationA.headFxFrame;
		mMergedAnimation.showHeadFx = animationA.showHeadFx;
			
		/* overwrite with animation b */
		if (animationB.body != null)
			mMergedAnimation.body= animationB.body;

		if (animationB.bodyFrame != null)
			mMergedAnimation.bodyFrame = animationB.bodyFrame;

		if (animationB.eyes != null)
			mMergedAnimation.eyes = animationB.eyes;

		if (animationB.head != null || animationB.headFrame != null)
		{
			mMergedAnimation.head = animationB.head;
			mMergedAnimation.headFrame = animationB.headFrame;

			if (animationB.eyesFrame != null)
				mMergedAnimation.eyesFrame = animationB.eyesFrame;

			if (animationB.headFx != null || animationB.headFxFrame != null)
			{
				mMergedAnimation.headFxFrame = animationB.headFxFrame;
				mMergedAnimation.headFx = animationB.headFx;
				mMergedAnimation.showHeadFx = animationB.showHeadFx;
			}
		}

		if (animationB.headPos != null)
			mMergedAnimation.headPos = animationB.headPos;
			
		if (animationB.tail != null)
			mMergedAnimation.tail = animationB.tail;

		if (animationB.tailFrame != null)
			mMergedAnimation.tailFrame = animationB.tailFrame;
	}

	/* affection states: 0 = indifferent, 1 = happy, 2 = angry */
	private void updateAffections()
	{
		// Above 9 the state moves one step toward happy, below -9 one step toward angry, and in
		// between it returns to indifferent, keeping the tracker groups in step.
		if (!mAffectionChanged)
			return;
		mAffectionChanged = false;

		if (mAffection > 9)
		{
			if (mAffectionState == 0)
		{
				mAffectionState = 1;
				mScene.sheepTracker.removeIndifferentSheep();
				mScene.sheepTracker.addHappySheep();
		}
			else if (mAffectionState == 2)
	    {
				mAffectionState = 0;
				mScene.sheepTracker.removeAngrySheep();
				mScene.sheepTracker.addIndifferentSheep();
	    }
		}
		else if (mAffection < -9)
		{
			if (mAffectionState == 0)
	    {
				mAffectionState = 2;
				mScene.sheepTracker.removeIndifferentSheep();
				mScene.sheepTracker.addAngrySheep();
	    }
			else if (mAffectionState == 1)
	    {
				mAffectionState = 0;
				mScene.sheepTracker.removeHappySheep();
				mScene.sheepTracker.addIndifferentSheep();
	    }
		}
	    else
		{
			if (mAffectionState == 2)
	    {
				mAffectionState = 0;
				mScene.sheepTracker.removeAngrySheep();
				mScene.sheepTracker.addIndifferentSheep();
	    }
			else if (mAffectionState == 1)
	    {
				mAffectionState = 0;
				mScene.sheepTracker.removeHappySheep();
				mScene.sheepTracker.addIndifferentSheep();
	    }
		}


	}

	public void spawnAt(float x, float y, float screenOffset)
	{
		// Spawns at baby size, with a fall when given a height.
		initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
	    resetContentPositions();
	    mWorldPosition.set(x, y);
		mWorldPosition.x = mScene.boundaryCorrected(mWorldPosition.x, mWorldPosition.y, contentSize().width / 2, contentSize().width / 2);
	    mGrowFactor = GROWFACTOR_BABY;
	    mTarget.set(mWorldPosition);
	    forcePositionUpdate();
    
	    if (screenOffset > 0)
	    {
	    	mDirection = 1;
	    	mScreenOffsetY = screenOffset;
	    	setState(5);
	    }
    
		updateShadow();
	}

	@Override
	public int getCollisionType() {
		return 0;
	}

	@Override
		public float getTouchAnchorY()
	{
		return 0.35f;
	}

	@Override
	public void onTappedCancel()
	{

	}

	@Override
	public float getCollisionHeight() {
		return 0.0f;
	}

	@Override
	public float getRadius()
	{
		return 20;
	}

	@Override
	public float getSquareRadius()
	{
		return 400;
	}

	@Override
	public int getSaveKey() {
		return 1;
	}
}
