/*
 * Runs the main pasture game scene. It owns the lists of sheep, clouds, props, sunrays and other
 * pasture objects, builds them for a new world or restores them from a save stream, and advances
 * them on each frame. setMain supplies mMain, constants and random, which most methods rely on,
 * and fillWorld then either loads the stream handed to connectWithSave or creates a fresh world.
 * Each update tick runs timers for autosave, achievements, sunrays, clouds and scene effects,
 * moves the camera and runs both collision checkers. Touches go first to popups, notifications,
 * challenges and the two corner buttons, then to a cloud, then to the best ground object, and
 * otherwise start finger scrolling. save and load use a stream of blocks, each with a length and a
 * numeric tag.
 */
package com.hg.cloudsandsheep.scenes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.opengl.GLES10;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.UI.UIAccelerometerDelegate;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.Settings;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.background.BackgroundLayer;
import com.hg.cloudsandsheep.background.Gradient;
import com.hg.cloudsandsheep.background.Plane;
import com.hg.cloudsandsheep.menu.GamePauseScreen;
import com.hg.cloudsandsheep.menu.MenuGraphics;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.BlackSheepTransformingGraphics;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.CloudGraphics;
import com.hg.cloudsandsheep.objects.CloudSprite;
import com.hg.cloudsandsheep.objects.Gift;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemBall;
import com.hg.cloudsandsheep.objects.ItemBallSoccer;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemLevelchangeSign;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemTombStone;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.TransformingGraphics;
import com.hg.cloudsandsheep.objects.fx.ExclamationFx;
import com.hg.cloudsandsheep.objects.fx.FxFrameSupply;
import com.hg.cloudsandsheep.objects.fx.HappyPointFx;
import com.hg.cloudsandsheep.objects.fx.ParticleEffectManager;
import com.hg.cloudsandsheep.objects.fx.PoisonFx;
import com.hg.cloudsandsheep.objects.fx.SimpleFx;
import com.hg.cloudsandsheep.objects.fx.WaterdropFx;
import com.hg.cloudsandsheep.objects.props.BeeHiveProp;
import com.hg.cloudsandsheep.objects.props.ChristmasTreeProp;
import com.hg.cloudsandsheep.objects.props.HauntedHouseProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.SignProp;
import com.hg.cloudsandsheep.objects.props.SurpriseCakeProp;
import com.hg.cloudsandsheep.objects.sheep.BreedSheep;
import com.hg.cloudsandsheep.objects.sheep.DyingSheep;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.objects.sheep.SheepMind;
import com.hg.cloudsandsheep.objects.sheep.SheepWalkPath;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.BlackSheepFramesFemale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.BlackSheepFramesMale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepFramesFemale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepFramesMale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.objects.specials.HalloweenBat;
import com.hg.cloudsandsheep.objects.specials.HiveBees;
import com.hg.cloudsandsheep.player.FlockPermissions;
import com.hg.cloudsandsheep.player.Hud;
import com.hg.cloudsandsheep.player.HudGraphics;
import com.hg.cloudsandsheep.player.LightningController;
import com.hg.cloudsandsheep.player.PlayerCamera;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.player.achievements.NotificationController;
import com.hg.cloudsandsheep.player.achievements.NotificationPopup;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.saves.SaveGame;
import com.hg.cloudsandsheep.shop.ActionGobletOfLife;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.QuickslotBar;
import com.hg.cloudsandsheep.shop.RaisingWool;
import com.hg.cloudsandsheep.shop.ShopFrameSupply;
import com.hg.cloudsandsheep.shop.ShopGui;
import com.hg.cloudsandsheep.shop.ShopItem;
import com.hg.cloudsandsheep.sound.Sounds;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.FrameworkWrapperPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Registered as a targeted touch delegate, an accelerometer delegate and a settings listener.
 * Children are kept in z order. Ground objects get z equal to minus their rounded world y, so an
 * object with a smaller y draws over one with a larger y.
 */
public class PastureScene extends CCScene
implements CCTouchDelegateProtocol.CCTargetedTouchDelegate,
UIAccelerometerDelegate,
Settings.SettingsListener {
	/**
	 * Mutable. readSettingsValues overwrites it from settings, but mLightningMaxCharge copies it
	 * only once, when the scene object is created.
	 */
	public static int MAX_CHARGE_FOR_LIGHTNING = 10;

	/**
	 * These cloud odds are static and mutable. readSettingsValues overwrites every one of them
	 * from the settings values each time it runs.
	 */
	public static float CLOUD_CHANCE_SMALL_SAT = 45;
	public static float CLOUD_CHANCE_BIG_SAT = 22;
	public static boolean CLOUD_HAS_WINDLOOP = true;
	public static float CLOUD_CHANCE_SHADOW = 10;
	public static float CLOUD_CHANCE_RAIN = 15;
	public static float CLOUD_CHANCE_THUNDER = 8;

	/**
	 * When the settings value differs from this one, readSettingsValues stores the new value and
	 * forces a full world rebuild.
	 */
	public static float PROPS_COUNT_ODDS = 2;

	// public z-orders
	public static final int LAYER_SHEEP = 0;
	public static final int LAYER_PROPS = 1;

	private static final int LAYER_COUNT = 2;

	// private z-orders
	public static final int LAYER_OFFSET_GROUND_GRADIENT = -5 * LAYER_COUNT;
	public static final int LAYER_OFFSET_SKY_GRADIENT = -10 * LAYER_COUNT;

	/**
	 * As maxSize for setupClouds, this value means that each cloud gets a random size from
	 * generateRandomCloudSize.
	 */
	public static final int UNDEFINED = -1;

	/**
	 * Floor for the squared touch distance in getCurrentCloud. Any touch within 40 units of a
	 * cloud's touch point scores the same, and only the cloud's height then separates the
	 * candidates.
	 */
	private static final float CLOUD_SELECTION_MIN_SQUARE_RADIUS = 1600;

	/**
	 * Base and random parts of the cloud respawn delay. update scales the random part by 30 /
	 * (|wind| + 1), so calm weather spreads new clouds much further apart.
	 */
	private static float TIME_TO_CLOUD_RESPAWN = 3;
	private static float TIME_TO_CLOUD_RESPAWN_RANDOM = 5;

	private static final float CLOUD_WIDTH = 140;
	private static final float SHEEP_WIDTH = 100;

	/**
	 * Counted down in update. When it runs out while an action tagged TAG_BLOCKING_ACTION is still
	 * running, the save waits for a later frame.
	 */
	private static final float AUTOSAVE_TIMER = 10*60; // autosave every 10 minutes

	private static final float GRAVITY = 1250;

	private static final float SUNRAY_MIN_DISTANCE = 500;

	private static final float COLLISION_CHECK_FACTOR = 1.2f;
	/**
	 * Side of the square hit boxes for the screenshot button (bottom left) and the pause button
	 * (top left, under the ad), both shifted right by the left safe-area inset.
	 */
	private static final float SCREENSHOT_BUTTON_SIZE = 48;

	private static final int STANDARD_HAPPYPOINT_VALUE = 1;

	/**
	 * The white flash rises to alpha 176 in 0.05 s, holds for 0.1 s and fades in 0.1 s, so a full
	 * flash lasts 0.25 s.
	 */
	private static final int COLOR_FADE_ALPHA_CHANGE = 176;
	private static final float COLOR_FADE_IN_DURATION = 0.05f;
	private static final float COLOR_FADE_PEAK_DURATION = 0.1f;
	private static final float COLOR_FADE_OUT_DURATION = 0.1f;

	/**
	 * Tags the delayed tombstone action and the deferred accelerometer switch. Autosave is held
	 * back while one of them runs, and setAccelerometerEnabled stops a pending one before queueing
	 * a new one.
	 */
	public static final int TAG_BLOCKING_ACTION = 99;

	/**
	 * Screen strips reserved at the top and in the middle. init derives the world height from
	 * them: for a 480-high screen, (480 - 50 - 37.5 - 30) / 2 = 181.25.
	 */
	public static final float SIZE_TOP_AD = 50;
	public static final float SIZE_MIDDLE_BORDER = 30;
	public static final float SIZE_TOP_LIMIT = 37.5f;

	/**
	 * While a screenshot is being grabbed, only children with z below this value are drawn first,
	 * so the HUD, quick bar, challenge HUD and buttons (z 90 to 110) stay out of the image.
	 */
	private static final int SCREENSHOT_Z_LIMIT = 10;

	/**
	 * After a scene effect is reset, the next one is due after 10 s plus a random part of up to 60
	 * s.
	 */
	private static final float TIME_BETWEEN_SCENEFX_FIX = 10;
	private static final float TIME_BETWEEN_SCENEFX_VAR = 60;

	/**
	 * Seconds between batched pushes of achievement increments.
	 */
	private static final int ACHIEVEMENT_TIMER_DELAY = 5;

	private static final float LEVELCHANGE_SIGN_OFFSET_X = 10f;

	private static final int TIME_TO_CREATE_TOMBSTONE = 4000;

	private static final boolean USE_SPEECHBUBBLE = true;

	/**
	 * Screenshot flow. A press on the camera button moves NONE to POTENTIAL, releasing it gives
	 * TRIGGER, and update then pushes the screenshot scene. visit turns WAIT_ONE_TICK into GRAB on
	 * one frame, and on the next frame it draws the lower children, grabs the pixels and returns
	 * to NONE.
	 */
	static final int SCREENSHOT_NONE = 0;
	static final int SCREENSHOT_POTENTIAL = 1;
	static final int SCREENSHOT_TRIGGER = 2;
	static final int SCREENSHOT_GRAB = 3;
	static final int SCREENSHOT_UNAVAILABLE = 4; // not allowed in current scene, cannot be re-triggered.
	static final int SCREENSHOT_WAIT_ONE_TICK = 5;

	/**
	 * POTENTIAL means the pause button is held down. Releasing it opens the pause screen, while
	 * dragging off it cancels the press.
	 */
	static final int PAUSE_NONE = 0;
	static final int PAUSE_POTENTIAL = 1;

	/**
	 * Scroll modes of the scene. The same values are compared with each held object's
	 * touchScrollAllowance.
	 */
	private static final int SCROLLTYPE_NONE = 0;
	private static final int SCROLLTYPE_FINGER = 1;
	private static final int SCROLLTYPE_BORDER = 2;

	/**
	 * Checked in updateTouchImplications against the mTimeInLevel stamp of each pointer's last
	 * touch event.
	 */
	private static final float TOUCH_AGE_MAXIMUM = 15; // if a touch was not released for that time, unregister it from this object
	/**
	 * Clamp for accelGoalHorizontal in accelerometer. The vertical goal has no clamp.
	 */
	private static final float ACCEL_HORIZONTAL_MAX = 50f;

	/**
	 * Set to null in init and in cleanup. setMain fills it, and methods such as onEnter, onExit
	 * and the achievement calls dereference it.
	 */
	private MainGroup mMain;
	public Constants constants;
	public MenuGraphics menuFrameSupply;
	public ShopFrameSupply shopFrameSupply;
	public ItemGraphics itemFrameSupply;
	public LevelController levelControl;
	private MapGenerator mMapGenerator;

	public MushroomSpawner mushroomSpawner;
	public CollisionChecker collisionCheckerGround;
	public CollisionChecker collisionCheckerSky;

	public CCLayer shadowLayer;

	public EmoticonManager emoticonManager;

	private CloudGraphics mCloudFrameSource;
	private FxFrameSupply mFxFrameSupply;
	/**
	 * Keyed by graphic id. Sheep frames use 2, 3, 6 and 7, transforming frames use 4, 8 and 16,
	 * and these keys must match requestSheepGraphics and requestTransformingGraphics.
	 */
	private SparseArray<SheepGraphics> mSheepFrameSource;
	private SparseArray<TransformingGraphics> mTransformFrameSource;

	public FlockPermissions flockPermissions;

	private IngameOverlayAdController mOverlayAdController;

	/**
	 * Starts at -1 so that the first requestNextLightningID call returns 0.
	 */
	private int mLightningID;

	/**
	 * Set by setAdSize. mAdHeight moves the pause button, the challenge HUD and the pause hit box
	 * down by the ad's height.
	 */
	private float mAdHeight = 0;
	private float mAdWidth = 0;
	private boolean mAdAlignRight = false;
	int mScreenshotState = SCREENSHOT_NONE;
	int mPauseState = PAUSE_NONE;

	private int mResurrections = 0;

	/**
	 * Holds the increments gathered while mAchievementTimer runs. Entries are set to zero after a
	 * push rather than removed.
	 */
	private HashMap<String, Integer> mAchievementMap = new HashMap<String, Integer>();
	private float mAchievementTimer = 0;

	private boolean mHasAnimatedAd = false;

	ArrayList<Sheep> mSheep = null;
	ArrayList<Cloud> mClouds = null;
	/**
	 * Sum of the sizes of clouds that were added with countTowardMass. update compares it with the
	 * level's cloudMassLimit to slow cloud respawning.
	 */
	private int mCloudMass = 0;
	private ArrayList<PropSprite> mProps = null;

	private CCLayer.CCLayerColor mColorLayer = null;
	private int mColorOpacity = 0;
	/**
	 * -1 means no flash is running. startFadeToWhite sets it to 0, and updateColorOverlay then
	 * advances it by delta.
	 */
	private float mColorFadeTime = -1;

	private Gradient mGrassGradient = null;
	private Gradient mSkyGradient = null;

	private CGGeometry.CGSize mScreenSize = null;

	public Random random = null;

	/**
	 * init sets it to minus the rounded world height minus 4. visit draws every child at or below
	 * it without culling.
	 */
	private int mShadowLayerZ = 0;

	public PlayerCamera camera = null;
	public Hud hud = null;
	public ShopGui shopGui = null;
	public QuickslotBar qBar = null;
	public NotificationController notificationController = null;

	// save the seed for border generation, that serialization takes up less space
	private long mBorderSeed;

	/**
	 * Master list of active world objects. The camera forces a position update on each of them,
	 * SaveGame writes them, and cleanup runs node cleanup on them.
	 */
	private ArrayList<IPastureObject> mPastureObjects = new ArrayList<IPastureObject>();
	private ArrayList<ChristmasTreeProp> mChristmasTrees = new ArrayList<ChristmasTreeProp>();
	private ArrayList<ItemTombStone> mPastureTombstones = new ArrayList<ItemTombStone>();

	private ArrayList<HappyPointFx> mHappyPoints = new ArrayList<HappyPointFx>();

	private ArrayList<Sunray> mSunrays = new ArrayList<Sunray>();

	/**
	 * Bee hives keyed by hive id. mBeeHiveId is the last id handed out by addBeeHive.
	 */
	private SparseArray<PropSprite> mBeeHives = new SparseArray<PropSprite>();
	private int mBeeHiveId = 0;

	boolean mAccelerometerEnabled = false;

	/**
	 * The width is the screen width times the settings factor, or the level's width after
	 * prepareNewLevel. The height is half the screen height left after the reserved strips.
	 */
	private float mWorldWidth, mWorldHeight; // controlled by Settings.getInstance().pastureWidthFactor
	private int mScenario = 0;

	/**
	 * Also the clock used for touch-age stamps, so stale touches can be ended after
	 * TOUCH_AGE_MAXIMUM seconds.
	 */
	float mTimeInLevel = 0;

	private int mLightningMaxCharge = MAX_CHARGE_FOR_LIGHTNING;

	HudGraphics mHudGfx = null;

	/**
	 * Its sign picks the side from which border clouds enter in setupClouds. A negative value
	 * spawns them past the right end of the world, any other value past the left end.
	 */
	private float mWindSpeed = Settings.getInstance().pastureWindSpeed;

	private ISceneFx mSceneFx = null;
	private float mTimeToNextSceneFx = TIME_BETWEEN_SCENEFX_FIX;

	public SignManager signManager = null;
	public ScreenshotAnalyser screenshotAnalyser = null;
	public LightningController lightningController = null;
	public SheepTracker sheepTracker = null;
	public GeneralTracker generalTracker = null;
	public ChallengeController challengeController;

	CCSprite mCameraSprite = null;
	CCSprite mPauseSprite = null;

	public HauntedHouseProp hauntedHouse;

	public ParticleEffectManager mParticleEffectManager = null;

	private ScreenshotScene screenshotScene;

	private FrameworkWrapperPlatform.SafeAreaChangeListener safeAreaChangeListener;

	private float mTimeToSunrayRespawn = 5;
	private float mTimeToCloudRespawn = TIME_TO_CLOUD_RESPAWN;
	private float mTimeToNextSave = AUTOSAVE_TIMER;

	private float mTimeSinceLastSave = 0;
	/**
	 * update sets this to -20000 when the rewarded-video bubble cannot be offered, which postpones
	 * the next check for a long time.
	 */
	private float mTimeSinceLastSpeechBubbleFree = 0;

	/**
	 * Frames are counted over windows of at least 3 seconds. update derives mFps from each window
	 * and switches lowEffects from it.
	 */
	private int mFpsCount = 0;
	private float mFpsTime = 0;
	private float mFps = 50;

	public boolean lowEffects = false;

	/**
	 * Map each pointer id to the sky object or ground object it holds, and to the mTimeInLevel of
	 * its last event.
	 */
	private TreeMap<Integer, IInteractiveObject> mCurrentGroundIObject = new TreeMap<>();
	private TreeMap<Integer, IInteractiveObject> mCurrentSkyIObject = new TreeMap<>();
	private SparseArray<Float> mCurrentTouchAge = new SparseArray<>();
	private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();

	/**
	 * Border-scroll suggestion for the current frame. Positive infinity marks an instant scroll
	 * that suppresses border scrolling. The old value lets border scrolling go on while no touch
	 * event arrives.
	 */
	private float mTouchScrollSuggest = 0;
	private float mTouchScrollSuggestOld = 0;
	private boolean mWasTouchUpdated = false;
	private int mTouchScrollState = SCROLLTYPE_NONE;

	/**
	 * axis receives the rotation axis written by cross. The goal values gather tilt in
	 * accelerometer, and updateAccel eases the camera values toward them.
	 */
	UIAcceleration lastAccel = new UIAcceleration();  // Last acceleration
	UIAcceleration axis = new UIAcceleration();  // Axis of rotation
	public float accelCameraVertical = 0;    // Camera behavior
	public float accelCameraHorizontal = 0;
	public float accelGoalVertical = 0;    // Goal
	public float accelGoalHorizontal = 0;

	/**
	 * Stream from connectWithSave. fillWorld consumes it and sets it back to null.
	 */
	private InputStream mInputStream = null;

	private int mSaveGameVersionCode = -1;

	/**
	 * load counts the layers through onBackgroundRead, and fewer than 3 marks the save as
	 * incomplete.
	 */
	private int mBgLayerCount = 0; // for broken save games protection

	// ****************************************************************************************************
	// METHODS
	// ****************************************************************************************************

	public PastureScene() {
	}

	/**
	 * Returning to NONE lets ccTouchBegan accept a new press on the camera button.
	 */
	public void activateScreenshotCamera() {
		mCameraSprite.setVisible(true);
		mScreenshotState = SCREENSHOT_NONE;
	}
	/**
	 * Placed one z step below the shadow layer, so background layers draw under shadows and ground
	 * objects.
	 */
	public void addBackgroundLayer(BackgroundLayer bg, int shadowZ) {
		addChild(bg, shadowZ - 1);
		mPastureObjects.add(bg);
	}
	/**
	 * A hive with no id yet (0 or less) gets the next id. If the counter is not positive, it is
	 * first raised to the highest stored key. Example: hives with ids 3 and 7 were loaded and the
	 * counter is 0, so the counter becomes 7 and the new hive gets 8. Props that are not bee hives
	 * are ignored.
	 */
	public void addBeeHive(PropSprite prop) {
		if (!(prop.prop instanceof BeeHiveProp))
			return;
		BeeHiveProp beeHive = ((BeeHiveProp)prop.prop);
		int id = beeHive.getHiveId();
		if (id <= 0) {
			if (mBeeHiveId <= 0) {
				int as = mBeeHives.size();
				for (int i=0; i<as; i++) {
					int key = mBeeHives.keyAt(i);
					if (key > mBeeHiveId)
						mBeeHiveId = key;
				}
			}
			mBeeHiveId++;
			((BeeHiveProp) prop.prop).setHiveId(mBeeHiveId);
			id = mBeeHiveId;
		}

		// A hive whose id is already stored replaces the earlier entry under that key.
		mBeeHives.put(id, prop);
	}
	/**
	 * Only registered in mPastureObjects here. No addChild call happens in this method.
	 */
	public void addBreedSheep(float x, float y, float dir) {
		BreedSheep bs = new BreedSheep(this, mFxFrameSupply);
		bs.spawnAt(x, y, dir);
		mPastureObjects.add(bs);
	}
	/**
	 * Clouds go in at z 1, above every ground object (z of 0 or less), so visit draws them after
	 * the scene itself. forceScaleUpdate applies the scale for the spawn position at once.
	 */
	public void addCloud(Cloud c, float x, float y, int size, boolean countTowardMass) {
		mClouds.add(c);
		if (countTowardMass)
			mCloudMass += size;
		c.spawnAt(x, y, size);
		mPastureObjects.add(c);
		addChild(c, 1);
		c.forceScaleUpdate();
	}
	/**
	 * Clouds made from sheep, wool or respawning are flagged as not created by the pasture and
	 * always count toward the cloud mass.
	 */
	public void addCloudForOther(Cloud c, float x, float y, int size) {
		c.createdByPasture = false;
		addCloud(c, x, y, size, true);
	}

	public void addCloudMass(int increase) {
		mCloudMass += increase;
	}

	/**
	 * The cloud size comes from the sheep's type: 16 for black, 8 for drenched and 4 otherwise.
	 * removeDyingSheep later turns this into a cloud.
	 */
	public void addDyingSheep(Sheep s, float x, float y, int z, int dir) {
		DyingSheep ds = new DyingSheep(getCloudSizeForDyingSheep(s), this);
		mPastureObjects.add(ds);
		ds.spawnAt(x, y, dir);
		addChild(ds, z);
	}
	public void addGobletRays(ActionGobletOfLife tb) {
		mPastureObjects.add(tb);
	}
	public void addHappyPoint(HappyPointFx hp) {
		mHappyPoints.add(hp);
	}
	public void addPlaneToPastureObjects(Plane plane) {
		mPastureObjects.add(plane);
	}
	public void addProp(PropSprite prop) {
		addProp(prop, false);
	}
	/**
	 * The new ray goes after every ray with a smaller x, which keeps the list sorted for
	 * spawnSunray. Example: rays at x 100 and 300, new ray at 200, so the index is 1. A ray with
	 * equal x goes before the existing one.
	 */
	public void addToSunrays(Sunray ray) {
		// keep the sunray list sorted by x position
		int index = 0;
		for (int i=0; i<mSunrays.size(); i++) {
			if (ray.getWorldPosition().x > mSunrays.get(i).getWorldPosition().x) {
				index = i+1;
			}
		}
		mSunrays.add(index, ray);
	}
	public void addTombStone(float x, float y, Sheep sheep) {
		spawnItem(x, y, new ItemTombStone(this, itemFrameSupply, sheep, x, y));
	}
	/**
	 * Wool gets z one above the sheep's own z, so it draws over a sheep at the same y.
	 */
	public void addWoolNode(Sheep s) {
		float x = s.getWorldPosition().x;
		float y = s.getWorldPosition().y;
		int z = -Math.round(y);
		int dir = s.getDirection();
		RaisingWool w = new RaisingWool(mCloudFrameSource, this, s);
		mPastureObjects.add(w);
		w.spawnAt(x, y, dir);
		addChild(w, z+1);
	}

	/**
	 * Grows or shrinks the sheep, cloud and prop lists to the counts in settings, removing from
	 * the end. Example: 8 sheep and a setting of 5 remove the entries at indexes 7, 6 and 5.
	 * forceNewWorld replaces the lists and rebuilds the sheep tracker before the objects are set
	 * up again.
	 */
	public void adjustLists(Settings s, boolean forceNewWorld) {
		if (mSheep == null || (forceNewWorld)) {
			mSheep = new ArrayList<Sheep>();
			sheepTracker = new SheepTracker(this);
			setupSheep(s.pastureSheepCount);
		}
		else { // adjust existing sheep
			if (s.pastureSheepCount < mSheep.size()) {
				int index = mSheep.size();
				while (index > s.pastureSheepCount) {
					Sheep sheep = mSheep.get(index-1);
					if (sheep != null)
						removeSheep(sheep, false);

					index--;
				}
			}
			else if (s.pastureSheepCount > mSheep.size()) {
				setupSheep(s.pastureSheepCount - mSheep.size());
			}
		}

		if (mClouds == null || (forceNewWorld)) {
			mClouds = new ArrayList<Cloud>();
			setupClouds(s.pastureCloudCount, false, -1);
		}
		else { // adjust existing clouds
			if (s.pastureCloudCount < mClouds.size()) {
				int index = mClouds.size();
				while (index > s.pastureCloudCount) {
					Cloud cloud = mClouds.remove(index-1);
					mPastureObjects.remove(cloud);
					if (cloud != null)
						cloud.removeFromParentAndCleanup(true);

					index--;
				}
			}
			else if (s.pastureCloudCount > mClouds.size()) {
				setupClouds(s.pastureCloudCount - mClouds.size(), false, -1);
			}
		}

		if (mProps == null || (forceNewWorld)) {
			mProps = new ArrayList<PropSprite>();
			mMapGenerator.setupProps(mScenario, s.pasturePropCount);
		} else { // adjust existing props
			if (s.pasturePropCount < mProps.size()) {
				int index = mProps.size();
				while (index > s.pasturePropCount) {
					PropSprite prop = mProps.remove(index-1);
					mPastureObjects.remove(prop);
					if (prop != null)
						prop.removeFromParentAndCleanup(true);

					index--;
				}
			}
			else if (s.pasturePropCount > mProps.size()) {
				mMapGenerator.setupProps(mScenario, s.pasturePropCount - mProps.size());
			}
		}
	}

	/**
	 * time is taken from the values as passed in, before they are adjusted. Example: delay 0.5 and
	 * duration 1 give time 2.5; the delay then becomes 0.4 and the duration 0.9 for the HUD and
	 * quick bar.
	 */
	public void animateAdIn(float delay, float duration) {
		mHasAnimatedAd = true;
		float time = duration*2+delay;
		if (delay > 0.1f) {
			delay -= 0.1f;
		}
		duration *= 0.9f;
		if (hud != null)
			hud.animateInWithBar(delay, duration, time);
		if (qBar != null)
			qBar.animateIn(delay, duration);
	}

	/**
	 * Each cycle shrinks the button to 0.8 and back in 0.25 s each way, so one repeat lasts 0.5 s.
	 * Running actions are stopped first, so pulses do not stack.
	 */
	public void animateCameraButton(int repeat) {
		CCActionEase.CCEaseSineInOut a = CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 0.8f));
		CCActionEase.CCEaseSineInOut b = CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 1.0f));
		CCActionInterval.CCRepeat m = CCActionInterval.CCRepeat.actionWithAction(CCActionInterval.CCRepeat.class,
				CCActionInterval.CCSequence.actions(a, b), repeat);
		mCameraSprite.stopAllActions();
		mCameraSprite.runAction(m);
	}

	/**
	 * true shrinks the button to show it is pressed, and false restores full scale.
	 */
	private void animatePauseButton(boolean b) {
		CCActionEase.CCEaseSineInOut a;
		if (b)
			a = CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 0.8f));
		else
			a = CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 1.0f));
		mPauseSprite.stopAllActions();
		mPauseSprite.runAction(a);
	}

	/**
	 * The flock size after the birth triggers sign and achievement steps at 5, 12 and 25. A
	 * sheepType of 16 or more gives kind 4 (male) or 5 (female), which requestSheepGraphics maps
	 * to the black sheep frames. A type from 8 to 15 starts the sheep drenched at 0.75.
	 */
	public Sheep birthSheep(float x, float y, float w, int sheepType) {
		incrementAchievement("CgkIzeTH_OgZEAIQCw", 1);
		int newSize = sheepTracker.getFlockSize() + 1;
		if (newSize >= 5) signManager.solveSign(22, x, y, 20f);
		if (newSize >= 12) {
			signManager.unlockSign(36);
			unlockAchievement("CgkIzeTH_OgZEAIQDA");
		}
		if (newSize >= 25) {
			unlockAchievement("CgkIzeTH_OgZEAIQDQ");
		}
		challengeController.addSuccess(3);
		int sheepSpecial = 0;
		if (sheepType >= 16) {
			signManager.unlockSign(20);
			challengeController.addSuccess(5);
			mMain.googlePlusHelper.unlockAchievement("CgkIzeTH_OgZEAIQBA");
			sheepSpecial = 4;
		}
		// choose graphics
		int kind;
		// calculateGender returning 2 selects the female kinds 1 or 5; otherwise the male kinds 0
		// or 4 are used.
		if (calculateGender() == 2) {
			kind = (sheepSpecial == 4) ? 5 : 1;
		} else {
			kind = sheepSpecial;
		}

		Sheep sheep = new Sheep(requestSheepGraphics(kind), itemFrameSupply, this, kind);
		mPointBuf.set(x, y);
		if (sheepType >= 8 && sheepType < 16)
			sheep.setDrench(0.75f);
		sheep.spawnAt(x, y, w);
		sheep.setName(getRandomSheepName(sheep.getGender()));
		mSheep.add(sheep);
		mPastureObjects.add(sheep);
		// The z follows the world y, as for every ground object, so depth sorting works at once.
		addChild(sheep, -Math.round(sheep.getWorldPosition().y));
		sheep.forceScaleUpdate();

		notificationController.updateFlockSize(mSheep.size());

		return sheep;
	}

	/**
	 * Clamps x into [border * f, worldWidth - borderRight * f], where f is the camera's parallax
	 * factor at that height. Example: width 1000, borders 40 and f 0.5 give [20, 980].
	 */
	public float boundaryCorrected(float oldX, float localHeight, float border, float borderRight) {
		float factor = camera.getParallaxFactorAt(localHeight);
		return Math.max(border*factor, Math.min(oldX, mWorldWidth-borderRight*factor));
	}

	/**
	 * Returns 2 with probability male² / (male² + female²), so the rarer gender grows more likely.
	 * Example: 3 males and 1 female give female with 9/10. With an empty flock the comparison 0 >
	 * 0 fails, so it returns 1.
	 */
	private int calculateGender() {
		int male = 0, female = 0;
		for (Sheep s : mSheep) {
			if (s.getGender() == 2)
				female++;
			if (s.getGender() == 1)
				male++;
		}

		// the rarer gender is more likely to be chosen
		int femaleSquare = female*female;
		return (random.nextFloat() * (male*male + femaleSquare) > femaleSquare) ? 2 : 1;
	}

	/**
	 * Claiming the back key on key down lets ccKeyUp handle it.
	 */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// Ignores the key when a touch happened very recently, as reported by the dispatcher's
		// last touch age.
		if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200 ) return;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GamePauseScreen pause = new GamePauseScreen(mMain, this, menuFrameSupply, constants, null);
			pause.init();
			CCDirector.sharedDirector().pushScene(pause);
		}
	}

	/**
	 * Measures the angle between the previous and current acceleration vectors and adds it to the
	 * camera goals, weighted by the rotation axis components. The +0.1 in the divisor keeps the
	 * ratio inside acos's domain, and ratios of exactly ±1 are skipped. If no new axis is
	 * computed, the axis from the previous call is used.
	 */
	@Override
	public void accelerometer(Sensor sensor, UIAcceleration acceleration) {
		UIAcceleration accel = acceleration;

		// angle between the previous and the current acceleration vector
		double oldLength = len(lastAccel);
		double newLength = len(acceleration);
		double alpha = 0;
		if (oldLength != 0 && newLength != 0)
		{
			double alpha2Val = (dot(lastAccel, acceleration) / (oldLength*newLength+0.1));
			if ( ((alpha2Val >= 0) && (alpha2Val < 1.0)) || ((alpha2Val <= 0) && (alpha2Val > -1.0)) )
			{
				alpha = Math.acos(alpha2Val);
				// Determine the axis of rotation
				cross(lastAccel, acceleration);
			}
		}
		accelGoalVertical += ((alpha*-12)*axis.x + (alpha*-6)*axis.z);
		accelGoalHorizontal += ((alpha*12)*axis.y + (alpha*6)*axis.z);
		if (accelGoalHorizontal > ACCEL_HORIZONTAL_MAX) {
			accelGoalHorizontal = ACCEL_HORIZONTAL_MAX;
		} else if (accelGoalHorizontal < -ACCEL_HORIZONTAL_MAX) {
			accelGoalHorizontal = -ACCEL_HORIZONTAL_MAX;
		}
		// Copies the components instead of keeping the reference, because the caller's object may
		// be reused.
		lastAccel.x = accel.x;
		lastAccel.y = accel.y;
		lastAccel.z = accel.z;
	}

	/**
	 * Grants one gift worth one reward per two hours since the last gift, capped at 10, and only
	 * when the value is above 1, so at least 4 hours must pass. Example: 9 hours give 4, and 30
	 * hours give 15, capped to 10.
	 */
	public void checkGift(long lastGiftTime) {
		long gifts = mMain.getHoursSinceLastGift(lastGiftTime)/2;
		int capped = Math.min((int) gifts, 10);

		if (capped > 1) {
			mMain.updateTimeSinceLastGift(lastGiftTime);
			float y = 10;
			// Takes the world point under the screen's horizontal middle at scene y 10, which lies
			// just above the horizon.
			camera.sceneToWorld(getViewPortSize().width * 0.5f, y, mPointBuf);
			// found a raw-world-point at the middle of the screen, but directly above the horizon
			// adjust this to a position between two signs
			float middleX = mPointBuf.x;
			middleX = mMapGenerator.getBestSignPositionX(middleX);
			mPointBuf.set(middleX, mPointBuf.y);

			Gift gift = new Gift(itemFrameSupply);
			gift.setReward(capped);
			spawnItem(mPointBuf.x, mPointBuf.y, gift);
		}
	}

	/**
	 * Pending achievement increments are pushed first, with the timer cleared. The accelerometer
	 * delegate, the main group link, the settings listener and the safe-area listener are then
	 * released.
	 */
	@Override
	public void cleanup() {
		mAchievementTimer = 0;
		pushAchievements();
		super.cleanup();
		if (mAccelerometerEnabled)
			UIAccelerometer.sharedAccelerometer().setDelegate(null);
		if (mMain != null) {
			mMain.onLeavingPasture();
			mMain = null;
		}
		Settings.getInstance().unregisterListener(this);
		// Walks backward and checks the bound again, because cleaning one node can remove other
		// entries from the list.
		for (int i=mPastureObjects.size()-1; i>=0; i--) {
			if (i >= mPastureObjects.size()) continue;
			IPastureObject o = mPastureObjects.get(i);
			if (o instanceof CCNode) {
				CCNode cleanup = (CCNode)o;
				if (cleanup.children() != null)
					cleanup.cleanup();
			}
		}
		FrameworkWrapperPlatform.removeSafeAreaChangeListener(safeAreaChangeListener);
	}

	/**
	 * Removes the per-level world: background, gradients, and the props, items, clouds, sunrays,
	 * dying and breeding sheep, planes and bees among the children. Sheep in mSheep stay for the
	 * next level.
	 */
	void cleanupAfterLevel() {
		removeBackground();
		removeGradients();

		ArrayList<CCNode> toDelete = new ArrayList<CCNode>();
		int zTarget = 50;
		for (CCNode n : children_) {
			// Children are sorted by z, so the scan stops at the first child above z 50 and never
			// reaches the HUD nodes at z 90 and higher.
			if (n.zOrder() > zTarget) break;
			if (n instanceof PropSprite
				|| n instanceof ItemSprite
				|| n instanceof Cloud
				|| n instanceof Sunray
				|| n instanceof DyingSheep
				|| n instanceof BreedSheep
				|| n instanceof Plane
				|| n instanceof HiveBees
				) {
				toDelete.add(n);
			}
		}
		// Nodes are collected first and removed afterwards, so children_ is not changed while it
		// is being iterated.
		for (CCNode node : toDelete) {

			// scene/layer-specific cleanup
			if (node instanceof  ItemSprite) {
				AbstractItem item = ((ItemSprite)node).gameItem;
				// Sheep inside a pool or on a sled are released before the item disappears, so no
				// sheep stays attached to a removed item.
				if (item instanceof ItemPool) {
					ItemPool pool = (ItemPool)item;
					if (pool.getSheep() != null) {
						pool.getSheep().poolEmergencyExit();
					}
				} else if (item instanceof ItemSled) {
					ItemSled sled = (ItemSled)item;
					if (sled.getSheep() != null) {
						sled.getSheep().sledEmergencyExit();
					}
				}
			}

			// regular cleanup
			node.removeFromParentAndCleanup(true);
			if(node instanceof IPastureObject)
				mPastureObjects.remove(node);
			if(node instanceof Cloud)
				mClouds.remove(node);
			if (node instanceof PropSprite) {
				mProps.remove(node);
				ProtoProp p = ((PropSprite)node).prop;
				if (p instanceof SurpriseCakeProp) {
					((SurpriseCakeProp) p).emergencyReleaseSheep();
				}
			}
		}
		// Props still left in mProps after the child scan are removed as well, so the prop list
		// ends up empty.
		for (PropSprite prop : mProps) {
			prop.removeFromParentAndCleanup(true);
			mPastureObjects.remove(prop);
		}
		mProps.clear();
		mCloudMass = 0;
		mushroomSpawner.reset();
		generalTracker.resetClouds();

		mPastureTombstones.clear();

		if (hauntedHouse != null) {
			hauntedHouse.killBats();
			hauntedHouse = null;
		}
	}

	/**
	 * fillWorld reads this stream on its next call. Until then the stream is only stored.
	 */
	public void connectWithSave(InputStream input) {
		mInputStream = input;
	}

	/**
	 * Maps a saved type code to a new, empty object for SaveGame to fill. Sheep, props and clouds
	 * are also added to their own lists. Codes not listed return null, and so does code 25 outside
	 * scenario 15. Sheep start with no graphics here.
	 */
	public IPastureObject createProperInstance(int objectType) {
		IPastureObject o = null;
		switch (objectType) {
			case 1:
				Sheep s = new Sheep(null, itemFrameSupply, this, -1);
				mSheep.add(s);
				o = s;
				break;
			case 2:
				o = new PropSprite(this);
				mProps.add((PropSprite)o);
				break;
			case 3:
				Cloud c = new Cloud(this, mCloudFrameSource);
				o = c;
				mClouds.add(c);
				break;
			case 4:
				o = new Sunray(this, mCloudFrameSource);
				break;
			case 5:
				o = new BackgroundLayer(this, new CCTypes.ccColor3B(145, 197, 0));
				break;
			case 7:
				o = new BreedSheep(this, mFxFrameSupply);
				break;
			case 8:
				o = new DyingSheep(-1, this);
				break;
			case 14:
				o = new ItemSprite(this, itemFrameSupply);
				break;
			case 23:
				o = new HalloweenBat(this, itemFrameSupply);
				break;
			case 24:
				o = new HiveBees(this, itemFrameSupply);
				break;
			case 25:
				if (mScenario == 15)
					o = new Plane(this);
				break;
			default:
				break;
		}

		return o;
	}

	/**
	 * UNAVAILABLE hides the button and keeps presses on it from starting a screenshot until
	 * activateScreenshotCamera is called.
	 */
	public void deactivateScreenshotCamera() {
		mCameraSprite.setVisible(false);
		mScreenshotState = SCREENSHOT_UNAVAILABLE;
	}

	public void decreaseResurrectionCount() {
		mResurrections--;
	}

	private float dot(UIAcceleration u, UIAcceleration v)
	{
		return u.x*v.x + u.y*v.y + u.z*v.z;
	}

	/**
	 * Writes the cross product u × v into the axis field instead of returning it. The result is
	 * not normalized.
	 */
	private void cross(UIAcceleration u, UIAcceleration v)
	{
		axis.x = u.y*v.z - v.y*u.z;
		axis.y = u.z*v.x - v.z*u.x;
		axis.z = u.x*v.y - u.y*v.x;
	}

	private float len(UIAcceleration v)
	{
		return (float) Math.sqrt(v.x*v.x + v.y*v.y + v.z*v.z);
	}

	/**
	 * Creates a new world or loads the connected save game.
	 */
	public void fillWorld(Settings s) {
		// The frame sources are created before loading or world creation, because both build
		// clouds and sheep from them.
		if (mCloudFrameSource == null)
			mCloudFrameSource = new CloudGraphics();
		if (mSheepFrameSource == null)
			fillSheepFrameSource();

		if (mInputStream != null) {
			try {
				load(mInputStream, s);
				MainGroup.getMainGroupInstance().setPlayedGame(true);
			} catch (IOException e) {
				Log.e("C&S", "Pasture#fillWorld: savegame could not be read", e);
				createNewWorld(s);
				sheepTracker.onBeginLevel();
			}
			mInputStream = null;
		} else {
			createNewWorld(s);

			sheepTracker.onBeginLevel();

			MainGroup.getMainGroupInstance().setPlayedGame(true);
		}

		qBar.onChange();

		if (mMain != null && mMain.isEligibleForPremiumGift()) {
			notificationController.display.showPremiumReward();
			mMain.setPremiumGiftReceived();
		}
	}

	/**
	 * Loads the textures with id 10, then lays out the background under the shadow layer, the
	 * props, sheep and clouds for the current scenario and settings.
	 */
	private void createNewWorld(Settings s) {
		TextureWatch tw = TextureWatch.getInstance();

		tw.load(10);

		mMapGenerator.setupBackground(null, mShadowLayerZ - 1);
		mMapGenerator.setupProps(mScenario, s.pasturePropCount);

		setupSheep(s.pastureSheepCount);
		setupClouds(s.pastureCloudCount, false, UNDEFINED);
	}

	/**
	 * Keys 2, 3, 6 and 7 are the sheep graphic ids from requestSheepGraphics. Keys 4, 8 and 16 are
	 * the buckets from requestTransformingGraphics.
	 */
	private void fillSheepFrameSource() {
		mSheepFrameSource = new SparseArray<SheepGraphics>();

		mSheepFrameSource.put(2, new SheepGraphics(new SheepFramesMale()));
		mSheepFrameSource.put(3, new SheepGraphics(new SheepFramesFemale()));
		mSheepFrameSource.put(6, new SheepGraphics(new BlackSheepFramesMale()));
		mSheepFrameSource.put(7, new SheepGraphics(new BlackSheepFramesFemale()));

		mTransformFrameSource = new SparseArray<TransformingGraphics>();
		mTransformFrameSource.put(4, new TransformingGraphics());
		mTransformFrameSource.put(8, new TransformingGraphics());
		mTransformFrameSource.put(16, new BlackSheepTransformingGraphics());
	}

	/**
	 * Draws a percentage and walks the level's cumulative chances: tiny gives 1, small 2, shadow
	 * 4, rain 8 and the rest 16. Example: tiny 30 and small 40 with a roll of 55 give 55 - 30 =
	 * 25, which is at most 40, so size 2. The result is then capped by the flock's largest allowed
	 * size.
	 */
	private int generateRandomCloudSize() {
		float cloudSizeRandom = random.nextFloat() * 100;
		int cloudSize;
		LevelController.LevelInfo info = levelControl.mInfo;
		if (cloudSizeRandom <= info.cloudChanceTiny)
			cloudSize = 1;
		else {
			cloudSizeRandom-= info.cloudChanceTiny;
			if (cloudSizeRandom <= info.cloudChanceSmall)
				cloudSize = 2;
			else {
				cloudSizeRandom-= info.cloudChanceSmall;
				if (cloudSizeRandom <= info.cloudChanceShadow)
					cloudSize = 4;
				else {
					cloudSizeRandom-= info.cloudChanceShadow;
					if (cloudSizeRandom <= info.cloudChanceRain) {
						cloudSize = 8;
					} else
						cloudSize = 16;
				}
			}
		}

		// never exceed the largest cloud size the flock permits
		int maxCloudSize = flockPermissions.getMaxCloudSizeCategory();
		cloudSize = Math.min(cloudSize, maxCloudSize);

		return cloudSize;
	}

	private int getCloudSizeForDyingSheep(Sheep s) {
		if (s.isBlack())
			return 16;
		else if (s.isDrenched())
			return 8;
		else
			return 4;
	}

	/**
	 * Returns the cloud that should be affected by a touch at the given point.
	 * Lower clouds are preferred, and a cloud must be near enough to the point.
	 */
	private Cloud getCurrentCloud(CGGeometry.CGPoint point) {
		Cloud c;
		float dist, dox, doy, bestDist = Float.MAX_VALUE;

		Cloud bestCloud = null;
		for (int i=0, s=mClouds.size(); i<s; ++i) {
			c = mClouds.get(i);

			if (c.isHeld())
				continue;

			CGGeometry.CGPoint p = c.getScreenPosition();
			// The vertical offset is measured from the cloud's touch anchor, a fraction of its
			// content height above its screen position.
			dox = point.x - p.x;
			doy = point.y - p.y
					- c.contentSize().height*c.getTouchAnchorY();

			// The score is the squared distance (at least 1600) plus the cloud's world y. Example:
			// squared distance 900 and y 50 give 1650, which a 140-wide cloud accepts because 1650
			// < max(1800, 140² / 4 = 4900).
			dist = Math.max(CLOUD_SELECTION_MIN_SQUARE_RADIUS, (dox*dox + doy*doy)) + c.getWorldPosition().y;
			if (dist < Math.max(1800f, c.contentSize().width * c.contentSize().width / 4)
					&& (bestCloud == null || dist < bestDist)) {
				bestDist = dist;
				bestCloud = c;
			}
		}

		return bestCloud;
	}

	public boolean getAdAlignRight() {
		return mAdAlignRight;
	}

	public float getAdHeight() {
		return mAdHeight;
	}

	public float getAdWidth() {
		return mAdWidth;
	}

	public PropSprite getBeeHiveById(int id) {
		return mBeeHives.get(id);
	}

	/**
	 * Converts the touch to world space, with y capped at the pasture height, and scans the ground
	 * checker's chunks for the touched column and its neighbours on each side. The lowest finite
	 * rating wins. A replaced leader gets onTappedCancel.
	 */
	public IInteractiveObject getBestInteractiveObject(float x, float y, boolean callOnTap) {
		camera.sceneToWorld(x, Math.min(getPastureScreenHeight(), y), mPointBuf);
		float bestPriority = Float.MAX_VALUE;
		ArrayList<ArrayList<ICollisionObject>> chunks;
		IInteractiveObject best = null;

		// check the touched chunk and its neighbours
		for (int h=-1; h<=1; h++) {
			chunks = collisionCheckerGround.getChunkFor(mPointBuf.x, h);
			for (int j = 0, t = chunks.size(); j < t; ++j) {
				ArrayList<ICollisionObject> chunk = chunks.get(j);
				for (int i = 0, s = chunk.size(); i < s; ++i) {
					ICollisionObject o = chunk.get(i);
					if (o instanceof  IInteractiveObject) {
						IInteractiveObject io = (IInteractiveObject) o;
						if (!io.isHeld()) {
							float val = io.getTouchRating(x, y);
							if (!Float.isInfinite(val)) { // infinite rating means touch not possible

								// Sheep compete on their rating alone. Other objects are called
								// with onTap during the search and only count if they accept it,
								// so with callOnTap false they are never chosen.
								if (io instanceof  Sheep) {
									if (val < bestPriority) {
										if (best != null)
											best.onTappedCancel();
										best = io;
										bestPriority = val;
									}

								} else if(callOnTap){
									// other objects are only chosen if they accept the tap
									if (io.onTap(x, y)) {
										if (val < bestPriority) {
											if (best != null)
												best.onTappedCancel();
											best = io;
											bestPriority = val;
										}
									}

								}
							}
						}
					}
				}
			}
		}

		return best;
	}

	public long getBorderSeed() {
		return mBorderSeed;
	}

	public int getChristmasTreeCount() {
		return mChristmasTrees.size();
	}

	/**
	 * Created on demand, because objects may ask for it before init creates its own instance.
	 */
	public FxFrameSupply getFxFrameSupply() {
		if (mFxFrameSupply == null)
			mFxFrameSupply = new FxFrameSupply();
		return mFxFrameSupply;
	}

	public int getHappyPointCount() {
		return mHappyPoints.size();
	}

	public ArrayList<HappyPointFx> getHappyStars() {
		return mHappyPoints;
	}

	public int getLightningMaxCharge() {
		return mLightningMaxCharge;
	}

	public MainGroup getMain() {
		return mMain;
	}

	public MapGenerator getMapGenerator() {
		return mMapGenerator;
	}

	public float getPastureHeight() {
		return mWorldHeight;
	}
	/**
	 * Screen height and world height of the pasture are the same value here. getSkyHeight also
	 * returns the world height.
	 */
	public float getPastureScreenHeight() {
		return getPastureHeight();
	}

	public ArrayList<IPastureObject> getPastureObjects() {
		return mPastureObjects;
	}

	public ArrayList<ItemTombStone> getPastureTombstones() {
		return mPastureTombstones;
	}
	public float getPastureWidth() {
		return mWorldWidth;
	}

	public int getPropCount() {
		return mProps.size();
	}
	/**
	 * Expects at least 50 names in each of the constants' name arrays. Names used by current sheep
	 * are removed from the first 50. When all of them are taken, any name from the full array is
	 * returned, even one already in use.
	 */
	public String getRandomSheepName(int gender) {
		String [] sources;
		ArrayList<String> source = new ArrayList<>();

		sources = constants.namesMale;
		if (gender == 2)
			sources = constants.namesFemale;

		for (int i = 0; i < 50; i++) {
			source.add(sources[i]);
		}
		for (Sheep s : mSheep) {
			source.remove(s.getName());
		}


		if (source.size() > 0) {
			int chosen = random.nextInt(source.size());
			return source.get(chosen);
		} else { // no names left!
			return sources[random.nextInt(sources.length)];
		}
	}

	public int getResurrectionCount() {
		return mResurrections;
	}

	public int getScenario() {
		return mScenario;
	}

	public ScreenshotScene getScreenshotScene() {
		return screenshotScene;
	}

	public int getShadowLayerZ() {
		return mShadowLayerZ;
	}

	public ArrayList<Sheep> getSheepList() {
		return mSheep;
	}

	public int getSignCount() {
		int signCount = 0;
		int propCount = mProps.size();
		for (int i=0; i<propCount; i++) {
			ProtoProp prop = mProps.get(i).prop;
			if (prop instanceof SignProp)
				signCount++;
		}
		return signCount;
	}

	public float getSkyHeight() {
		return mWorldHeight;
	}
	/**
	 * The sky starts SIZE_MIDDLE_BORDER above the top of the pasture.
	 */
	public float getSkyScreenOffsetY() {
		return getPastureScreenHeight() + SIZE_MIDDLE_BORDER;
	}

	/**
	 * Compares squared distances, so no square root is needed. Returns null when there are no
	 * sunrays.
	 */
	public Sunray getSunrayNearest(float x, float y) {
		Sunray need = null;
		float bestDistance = Float.MAX_VALUE;
		float xDis, yDis;
		CGGeometry.CGPoint p;
		float distance;
		if (mSunrays.size() <= 0) return null;

		for (Sunray r : mSunrays) {
			p = r.getWorldPosition();
			xDis = p.x - x;
			yDis = p.y - y;
			distance = xDis * xDis + yDis * yDis;
			if (distance < bestDistance) {
				bestDistance = distance;
				need = r;
			}
		}

		return need;
	}

	public float getTimeInLevel() {
		return mTimeInLevel;
	}

	public float getTimeSinceLastSave() {
		return mTimeSinceLastSave;
	}

	public CGGeometry.CGSize getViewPortSize() {
		return mScreenSize;
	}

	public float getWindSpeed() {
		return mWindSpeed;
	}

	public void increaseResurrectionCount() {
		mResurrections++;
	}

	/**
	 * With the timer idle, the increment is sent at once and a 5-second timer starts. Increments
	 * arriving while it runs are summed per id and pushed by updateAchievements. Example: three
	 * increments of 1 within 5 s send 1 at once and 2 later.
	 */
	public void incrementAchievement(String uid, int amount) {
		if (mAchievementTimer == 0) {
			mMain.googlePlusHelper.incrementAchievement(uid, amount);
			mAchievementTimer = ACHIEVEMENT_TIMER_DELAY;
		} else {
			int add = amount;
			if (mAchievementMap.containsKey(uid))
				add += mAchievementMap.get(uid);
			mAchievementMap.put(uid, add);

		}
	}

	@Override
	public void init() {
		super.init();
		// setMain must run after init, because init clears the link.
		mMain = null;

		levelControl = new LevelController();
		levelControl.setScene(this);

		Settings s = Settings.getInstance();
		s.registerListener(this);

		mScreenSize = CCDirector.sharedDirector().winSize();

		// Example: a 800-wide screen and a width factor of 3 give a 2400-wide world.
		mWorldWidth = mScreenSize.width * s.pastureWidthFactor;
		mWorldHeight = (mScreenSize.height - SIZE_TOP_AD - SIZE_TOP_LIMIT - SIZE_MIDDLE_BORDER) * 0.5f;

		collisionCheckerGround = new CollisionChecker(this, 120.00001f, 2);
		collisionCheckerSky = new CollisionChecker(this, 168.0f, 1);

		camera = new PlayerCamera(this);

		mHudGfx = new HudGraphics();
		hud = new Hud(this, mHudGfx);

		if (shopFrameSupply == null)
			shopFrameSupply = new ShopFrameSupply();
		if (itemFrameSupply == null)
			itemFrameSupply = new ItemGraphics();

		itemFrameSupply.setScenario(mScenario);

		shopGui = new ShopGui(this, shopFrameSupply);
		qBar = new QuickslotBar(this, shopFrameSupply, itemFrameSupply);

		mushroomSpawner = new MushroomSpawner(this);

		notificationController = new NotificationController(this);
		emoticonManager = new EmoticonManager(this);

		mMapGenerator = new MapGenerator(this, itemFrameSupply);

		// Ground objects with y up to the world height get z of at least minus the rounded height,
		// so a shadow layer 4 below that draws under all of them.
		int shadowLayerZ = -Math.round(mWorldHeight);

		Sounds so = Sounds.getInstance();
		so.setScreenWidth(mScreenSize.width);
		so.startAmbient();

		// preload textures
		TextureWatch tw = TextureWatch.getInstance();
		tw.load(3);
		tw.load(4);
		tw.load(1);
		tw.load(6);
		tw.load(5);
		tw.load(7);

		mCameraSprite = CCSprite.spriteWithSpriteFrameName("but_screenshot.png");
		mCameraSprite.setPosition(SCREENSHOT_BUTTON_SIZE*0.5f + FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal()), SCREENSHOT_BUTTON_SIZE*0.5f);
		mCameraSprite.setAnchorPoint(0.5f, 0.5f);
		addChild(mCameraSprite, 110);

		// The screenshot button starts hidden and blocked until activateScreenshotCamera is
		// called.
		deactivateScreenshotCamera();

		mPauseSprite = CCSprite.spriteWithSpriteFrameName("but_pause.png");
		// The pause button sits top left, one half button below the ad strip and right of the
		// safe-area inset.
		mPauseSprite.setPosition(
				SCREENSHOT_BUTTON_SIZE * 0.5f + FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal()),
				mScreenSize.height - mAdHeight - SCREENSHOT_BUTTON_SIZE * 0.5f
		);
		mPauseSprite.setAnchorPoint(0.5f, 0.5f);
		addChild(mPauseSprite, 110);

		// flock management
		flockPermissions = new FlockPermissions(this);
		screenshotAnalyser = new ScreenshotAnalyser(this);
		signManager = new SignManager(this);
		sheepTracker = new SheepTracker(this);
		generalTracker = new GeneralTracker(this);
		challengeController = new ChallengeController(this);
		lightningController = new LightningController(this);

		// The challenge HUD is anchored at its top-left corner, just right of the pause button and
		// under the ad strip.
		CCNode challengeHud = challengeController.getHudNode();
		challengeHud.setPosition(
				mPauseSprite.contentSize().width/5f + SCREENSHOT_BUTTON_SIZE + FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal()),
				mScreenSize.height - mAdHeight - mPauseSprite.contentSize().height/5f);
		challengeHud.setAnchorPoint(0, 1);
		addChild(challengeHud, 95);

		mFxFrameSupply = new FxFrameSupply();

		mShadowLayerZ = shadowLayerZ - 4;
		shadowLayer = CCNode.node(CCLayer.class);
		addChild(shadowLayer, mShadowLayerZ);

		mSheep = new ArrayList<Sheep>();

		mClouds = new ArrayList<Cloud>();

		mLightningID = -1;

		mProps = new ArrayList<PropSprite>();
		setupGradients(levelControl.getInfo());

		// fade overlay
		mColorLayer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new CCTypes.ccColor4B(255, 255, 255, 0));
		addChild(mColorLayer, 255);
		mColorLayer.setVisible(false);

		hud.prepareNode();
		addChild(hud.getNode(), 100);

		shopGui.init();
		qBar.init();

		addChild(qBar.getNode(), 90);

		// only show if initially on
		if (SheepWalkPath.DEBUGGING) {
			SheepWalkPath.DebugNode pathnode = SheepWalkPath.getDebugNode();
			pathnode.initWithSize(mScreenSize, mWorldWidth, mWorldHeight);
			pathnode.generatePropMap(mProps);
			addChild(pathnode, 200);
		}

		mParticleEffectManager = new ParticleEffectManager(this);

		// Repositions the left-side buttons, the challenge HUD, the HUD and the quick bar whenever
		// the safe-area insets change. The listener is kept so that cleanup can remove it.
		FrameworkWrapperPlatform.addSafeAreaChangeListener(safeAreaChangeListener = () -> {
			mCameraSprite.setPosition(
					SCREENSHOT_BUTTON_SIZE * 0.5f + FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal()),
					SCREENSHOT_BUTTON_SIZE * 0.5f);

			mPauseSprite.setPosition(
					SCREENSHOT_BUTTON_SIZE * 0.5f + FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal()),
					mScreenSize.height - mAdHeight - SCREENSHOT_BUTTON_SIZE*0.5f
			);

			CCNode challengeHud2 = challengeController.getHudNode();
			challengeHud2.setPosition(
					mPauseSprite.contentSize().width/5f + SCREENSHOT_BUTTON_SIZE + FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal()),
					mScreenSize.height - mAdHeight - mPauseSprite.contentSize().height/5f);

			hud.updatePosition();
			qBar.updateOffsetY();
		});
	}

	public boolean itemSpriteExists(short type) {
		for (IPastureObject o : mPastureObjects) {
			if (o instanceof ItemSprite) {
				ItemSprite spr = (ItemSprite)o;
				if (spr.gameItem.getType() == type)
					return true;
			}
		}
		return false;
	}

	/**
	 * Format: one version byte (1, 2 or 4 are accepted), the general block read by loadBlock, then
	 * blocks of int length, short tag and data. Tag 10 holds the pasture objects, the other tags
	 * belong to the controllers, and unknown tags are skipped. A block that throws an IOException
	 * while parsing is skipped, and end of file ends the loop.
	 */
	public void load(InputStream in, Settings s) throws IOException {
		mBgLayerCount = 0;

		DataInputStream input = new DataInputStream(in);
		SaveGame loadObject = new SaveGame();
		int version = input.readByte();
		if (version == 0x01 || version == 0x02 || version == 0x04) {
			mSaveGameVersionCode = version;
		} else {
			throw new IOException("bad file version!");
		}
		loadBlock(input);
		int len;
		byte [] tmp;
		try {
			while (input.available() > 0) {
				len = input.readInt();
				int magic = input.readShort();
				tmp = new byte[len];
				input.read(tmp);
				try {
					switch (magic) {
						case 10:
							loadObject.read(tmp, this, mPastureObjects);
							break;
						case 12:
							notificationController.readBlock(tmp);
							break;
						case 13:
							signManager.readBlock(tmp);
							break;
						case 15:
							flockPermissions.readBlock(tmp);
							break;
						case 16:
							qBar.readBlock(tmp);
							break;
						case 17:
							ItemContainer.getInstance().readPermissionBlock(tmp);
							break;
						case 18:
							challengeController.readBlock(tmp);
							break;
						case 19:
							readHappyPointsBlock(tmp);
							break;
						case 20:
							levelControl.readBlock(tmp);
							break;
						case 21:
							sheepTracker.readBlock(tmp);
							break;
						case 22:
							shopGui.readBlock(tmp);
							break;
						default:
							break;
					}
				} catch (IOException ex) {
				}
			}
		} catch (EOFException e) {}
		if (s.debugPathfinding)
			SheepWalkPath.getDebugNode().generatePropMap(mProps);

		// A save with fewer than 3 background layers is treated as incomplete. It gets 3 sheep if
		// it has none, and the level is set again for the current scenario.
		if (mBgLayerCount < 3) {
			Log.e("C&S", "Pasture#load: incomplete savegame!");
			if (mSheep.size() <= 0)
				setupSheep(3);

			int level = levelControl.getLevel();
			levelControl.setLevel(level, mScenario);
		}

		mMain.triggerGiftCheck();

		// Sign-derived unlocks are applied after every block has been read, so the sign and
		// permission states from the save are already in place.
		if (signManager.getSign(33).getState() == 0
				&& signManager.getSign(26).getState() != 0) {
			signManager.unlockSign(33);
		}
		if (signManager.getSign(13).isSolved())
			flockPermissions.allowItem(43);
		if (signManager.getSign(14).isSolved())
			flockPermissions.allowItem(45);
		// Version 1 saves with the shop icon allowed also get items 33 and 32.
		if (version == 0x01 && flockPermissions.getPermissionShopIcon()) {
			flockPermissions.allowItem(33);
			flockPermissions.allowItem(32);
		}
	}

	// counts the background layers read from a save game
	public void onBackgroundRead(BackgroundLayer bg) {
		mBgLayerCount++;
	}

	/**
	 * Schedules update, registers the HUD and this scene for touches, shows the overlay again if a
	 * flash was running, and seeds the bubble timer from the main group's rewarded-video clock.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();

		if(hud != null) {
			hud.addTouchDelegate();
		}
		registerWithTouchDispatcher();

		if (mColorFadeTime > 0)
			mColorLayer.setVisible(true);

		mTimeSinceLastSpeechBubbleFree = mMain.getTimeSinceLastRewardedVideo();
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
	}

	/**
	 * Saves the game and the interstitial timer before leaving, then stops updates and touch
	 * handling.
	 */
	@Override
	public void onExit() {
		mMain.saveGame();
		saveInterstitialTimer();
		super.onExit();

		unscheduleUpdate();
		if(hud != null) {
			hud.removeTouchDelegate();
		}
		unregisterWithTouchDispatcher();

		if (mColorFadeTime > 0)
			mColorLayer.setVisible(false);
	}

	public void onLevelChange() {
		challengeController.clearChallenge();

		signManager.lockSign(30);

		if (mOverlayAdController != null)
			mOverlayAdController.reset();
	}

	public void onLevelFinished(int levelIndex) {
		if (levelIndex == 9)
			unlockAchievement("CgkIzeTH_OgZEAIQGA");
		else if (levelIndex == 99)
			unlockAchievement("CgkIzeTH_OgZEAIQGQ");
	}

	/**
	 * Plants one sign per level, just past the right end of the world at 37.5% of the pasture
	 * height. Scenario 12 moves it 20 further right and down to 10% of the height.
	 */
	public void plantNewLevelSign() {
		if (levelControl.hasLevelSign()) return;
		float y = getPastureHeight() * 0.375f;
		float x = getPastureWidth() + LEVELCHANGE_SIGN_OFFSET_X;
		if (levelControl.mInfo.scenario == 12) {
			x += 20;
			y = getPastureHeight() * 0.1f;
		}

		ItemSprite sprite = new ItemSprite(this, itemFrameSupply);
		ItemLevelchangeSign item = new ItemLevelchangeSign(this, itemFrameSupply);
		levelControl.setLevelSign(item);
		sprite.spawnWithItem(x, y, item);

		mPastureObjects.add(sprite);

		addChild(sprite, -Math.round(y));
		sprite.forcePositionUpdate();
		sprite.forceScaleUpdate();
	}

	/**
	 * Starts a level on top of the current world. The collision checkers and camera are rebuilt
	 * only when the level's width differs, and sheep are told about the new level. Gradients,
	 * background, props, extra clouds, the level sign, the level item and the scenario object
	 * follow.
	 */
	public void prepareNewLevel(LevelController.LevelInfo info) {
		sheepTracker.onBeginLevel();
		signManager.relockSign(30);

		// prepare pasture space, something the levcon does not do
		if (info.worldWidth != mWorldWidth) {
			mWorldWidth = info.worldWidth;
			collisionCheckerGround = new CollisionChecker(this, 120.00001f, 2);
			collisionCheckerSky = new CollisionChecker(this, 168.0f, 1);
			camera = new PlayerCamera(this);
			for (Sheep s : mSheep)
				s.onNewLevelEnter();
		}

		mScenario = info.scenario;

		itemFrameSupply.setScenario(mScenario);
		levelControl.setScenario(mScenario);

		setupGradients(info);
		mMapGenerator.setupBackground(info, mShadowLayerZ-1);
		mMapGenerator.setupProps(mScenario, Settings.getInstance().pasturePropCount);
		setupClouds(info.cloudInitialCount, false, UNDEFINED);	// does not delete current clouds

		plantNewLevelSign();
		placeLevelObject(info.itemId);
		placeScenarioObject();

		ItemContainer.getInstance().triggerOnChangeOnAllItems(this);
		qBar.onChange();
	}

	/**
	 * Lets the level's shop item place itself around the middle of the world.
	 */
	private void placeLevelObject(int itemId) {
		ShopItem item = ItemContainer.getInstance().getItemById(itemId);
		item.targetArea(this, itemFrameSupply, mWorldWidth*0.5f, mWorldHeight*0.5f);
	}

	/**
	 * Only scenario 12 adds an object: a soccer ball dropped from a height offset of 1000 at the
	 * world's center.
	 */
	private void placeScenarioObject() {
		float x = mWorldWidth * 0.5f;
		float y = mWorldHeight * 0.5f;
		ItemSprite sprite = new ItemSprite(this, itemFrameSupply);

		ItemBall item = null;
		switch (mScenario) {
			case 12:
				item = new ItemBallSoccer(itemFrameSupply);
				item.setHeightOffset(1000);
				break;
		}
		if (item != null) {
			sprite.spawnWithItem(x, y, item);
			mPastureObjects.add(sprite);

			addChild(sprite, -Math.round(y));
			sprite.forcePositionUpdate();
			sprite.forceScaleUpdate();
		}
	}

	/**
	 * Sends every positive sum and sets it to zero. Returns whether anything was sent, which lets
	 * updateAchievements stop the timer once nothing is left.
	 */
	private boolean pushAchievements() {
		boolean pushed = false;
		for (Map.Entry<String, Integer> entry : mAchievementMap.entrySet()) {
			int amount = entry.getValue();
			if (amount > 0) {
				mMain.googlePlusHelper.incrementAchievement(entry.getKey(), amount);
				entry.setValue(0);
				pushed = true;
			}
		}
		return pushed;
	}

	/**
	 * A new world width or new prop odds force a rebuild. All children are then detached, the
	 * checkers, camera and object list are replaced, and the background, gradients and persistent
	 * HUD nodes are attached again. The tuning values from settings are then copied into the
	 * static fields, and adjustLists matches the object counts.
	 */
	private void readSettingsValues(Settings s, boolean forceNewWorld) {
		float worldWidth = mScreenSize.width * s.pastureWidthFactor;
		if (worldWidth != mWorldWidth) {
			mWorldWidth = worldWidth;
			forceNewWorld = true;
		}
		if (s.pasturePropOddsPerScreen != PROPS_COUNT_ODDS) {
			PROPS_COUNT_ODDS = s.pasturePropOddsPerScreen;
			forceNewWorld = true;
		}

		if (forceNewWorld) {
			// detach all children, then rebuild the scene
			for (int i = children_.size() - 1; i >= 0; i--) {
				int size = children_.size();
				if (i < size) {
					CCNode child = children_.get(i);
					if (isRunning())
						child.onExit();
					child.cleanup();
					child.setParent(null);
					// Cleaning one child can remove others from children_, so the index moves back
					// by the number of entries that disappeared.
					i -= size - children_.size();
				}
			}
			children_.clear();

			collisionCheckerGround = new CollisionChecker(this, 120.00001f, 2);
			collisionCheckerSky = new CollisionChecker(this, 168.0f, 1);
			camera = new PlayerCamera(this);
			mPastureObjects = new ArrayList<IPastureObject>();

			levelControl.setScenario(mScenario);
			mMapGenerator.setupBackground(null, mShadowLayerZ + 1);
			setupGradients(levelControl.getInfo());

			addChild(mColorLayer, 255);
			mColorLayer.setVisible(false);
			addChild(challengeController.getHudNode(), 95);
			addChild(mCameraSprite, 100);
			addChild(mPauseSprite, 100);
			addChild(hud.getNode(), 100);
			addChild(qBar.getNode(), 90);
		}

		if (s.debugPathfinding && (forceNewWorld || !SheepWalkPath.DEBUGGING)) {
			SheepWalkPath.DebugNode pathnode = SheepWalkPath.getDebugNode();
			pathnode.initWithSize(mScreenSize, mWorldWidth, mWorldHeight);
			pathnode.generatePropMap(mProps);
			addChild(pathnode, 200);
		} else if (!forceNewWorld && SheepWalkPath.DEBUGGING && !s.debugPathfinding) {
			SheepWalkPath.getDebugNode().removeFromParentAndCleanup(true);
		}

		SheepWalkPath.DEBUGGING = s.debugPathfinding;
		Sheep.LIFT_FINGER_DISTANCE = s.controlsLiftFingerDistance;
		Sheep.LIFT_GROUND_FACTOR = s.controlsLiftGroundFactor;
		Sheep.MIN_SPEED_TO_CHANGE_DRAG_LIFT = s.controlsLiftSpeedLimit;
		Sheep.TIME_STRUCK_BY_LIGHTNING = s.sheepFlashTime;
		Sheep.TIME_LIGHTNING_PASS_FACTOR = s.sheepTimeLightningPassFactor;
		Sheep.LIGHTNING_PASS_RADIUS = s.sheepLightningRadius;
		MAX_CHARGE_FOR_LIGHTNING = s.sheepMaxLightningCharges;
		Sheep.ROLL_SPEED_FRICTION = s.sheepRollFriction;
		Sheep.ROLL_SPEED_MIN = s.sheepRollSpeedMin;
		Sheep.ROLL_SPEED_START_FACTOR = s.sheepRollSpeedStartFactor;
		Sheep.ROLL_SPEED_START_CONSTANT = s.sheepRollSpeedStartConstant;
		PlayerCamera.ACCEL_CONSTANT_SCALE = s.controlsAccelScale;
		PlayerCamera.ACCEL_FACTOR = s.controlsAccelFactor;
		CloudSprite.AIR_FRICTION = s.cloudAirFriction;
		Cloud.MAX_DRAG_SPEED = s.cloudSpeedLimit;
		mWindSpeed = s.pastureWindSpeed;
		CLOUD_CHANCE_SMALL_SAT = s.pastureCloudChanceSmallSat;
		CLOUD_CHANCE_BIG_SAT = s.pastureCloudChanceBigSat;
		CLOUD_CHANCE_SHADOW = s.pastureCloudChanceShadow;
		CLOUD_CHANCE_RAIN = s.pastureCloudChanceRain;
		CLOUD_CHANCE_THUNDER = s.pastureCloudChanceThunder;
		CLOUD_HAS_WINDLOOP = s.pastureCloudHasWindloop;
		SheepMind.SOCIAL_LOSS_PER_SECOND = s.sheepSocialLoss;
		SheepMind.HUNGER_LOSS_PER_SECOND = s.sheepHungerLoss;
		SheepMind.ENERGY_LOSS_PER_SECOND = s.sheepEnergyLoss;
		SheepMind.HEAT_GAIN_PER_SECOND = s.sheepHeatGain;
		for (Sheep sheep : mSheep) {
			sheep.setShockedSoundsOnlyOnRelease(s.soundsShockedSoundsOnlyOnRelease);
		}

		adjustLists(s, forceNewWorld);
	}

	/**
	 * Reads a count and then one serialized happy point per entry, in the format written by
	 * writeHappyPointsBlock.
	 */
	public void readHappyPointsBlock(byte[] data) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bis);
		int count = in.readInt();
		HappyPointFx hp;
		for (int i=0; i<count; i++) {
			hp = new HappyPointFx(this, 0);
			hp.read(in);
		}
	}

	public void registerChristmasTree(ChristmasTreeProp tree) {
		mChristmasTrees.add(tree);
	}

	public void registerTombStone(ItemTombStone stone) {
		mPastureTombstones.add(stone);
	}
	/**
	 * Priority 0 without swallowing, so other delegates still receive the same touches.
	 */
	public void registerWithTouchDispatcher()
	{
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, false);
	}

	/**
	 * Counts the layer types flagged in the current level info and removes that many
	 * BackgroundLayer children, taking them in z order.
	 */
	private void removeBackground() {
		ArrayList<BackgroundLayer> layers = new ArrayList<BackgroundLayer>(3);
		int length = levelControl.getInfo().hasBackgroundLayerType.length;
		int found = 0;
		int expected = 0;
		for (int i = 0; i < length; i++) {
			if (levelControl.getInfo().hasBackgroundLayerType[i])
				expected++;
		}
		for (CCNode n : children_) {
			if (!(n instanceof BackgroundLayer))
				continue;
			layers.add((BackgroundLayer) n);
			if (++found >= expected)
				break;
		}
		for (BackgroundLayer layer : layers) {
			layer.removeFromParentAndCleanup(true);
			mPastureObjects.remove(layer);
		}
	}

	/**
	 * Removes the first two Gradient children found, the ground and the sky gradient.
	 */
	private void removeGradients() {
		ArrayList<Gradient> gradients = new ArrayList<Gradient>(2);
		int found = 0;
		for (CCNode n : children_) {
			if (!(n instanceof Gradient))
				continue;
			gradients.add((Gradient) n);
			if (++found >= 2)
				break;
		}
		for (Gradient gradient : gradients) {
			gradient.removeFromParentAndCleanup(true);
		}
	}

	public void removeBeeHiveById(int id) {
		mBeeHives.remove(id);
	}

	public void removeBreedSheep(BreedSheep sheep) {
		mPastureObjects.remove(sheep);
	}

	/**
	 * Undoes the mass and tracker counts, detaches the cloud and fades out its sound loops before
	 * dropping it from both lists.
	 */
	public void removeCloud(Cloud cloud, boolean countTowardMass) {
		if (countTowardMass)
			mCloudMass -= cloud.getSize();

		generalTracker.removeCloudBySizeCategory(cloud.getSizeCategory());

		cloud.removeFromParentAndCleanup(true);
		cloud.fadeOutAllLoops();
		mClouds.remove(cloud);
		mPastureObjects.remove(cloud);
	}
	public void removeDyingSheep(DyingSheep dyingSheep) {
		Cloud cloud = new Cloud(this, mCloudFrameSource);
		CGGeometry.CGPoint p = dyingSheep.getWorldPosition();
		// The ground y is scaled into sky space by skyHeight / pastureHeight. Both are currently
		// the world height, so the y is kept.
		addCloudForOther(cloud, p.x, p.y / getPastureHeight() * getSkyHeight(), dyingSheep.getCloudSize());
		dyingSheep.removeFromParentAndCleanup(true);
		mPastureObjects.remove(dyingSheep);
	}

	public void removeGobletRays(ActionGobletOfLife tb) {
		mPastureObjects.remove(tb);
	}
	public void removeHappyPoint(HappyPointFx hp) {
		mHappyPoints.remove(hp);
	}
	public void removePastureObject(IPastureObject o) {
		mPastureObjects.remove(o);
	}

	public void removeProp(PropSprite prop) {
		prop.removeFromParentAndCleanup(true);
		mProps.remove(prop);
		mPastureObjects.remove(prop);
		mushroomSpawner.onPropDespawn(prop);
	}

	/**
	 * With createTombStone, a dying animation replaces the sheep and the flock count shown drops
	 * by one. Removing the last sheep puts sign 17 into state 1 if it was still 0. A named sheep
	 * gets a tombstone after 4 seconds, whatever the flag says.
	 */
	public void removeSheep(Sheep sheep, boolean createTombStone) {
		CGGeometry.CGPoint p = sheep.getWorldPosition();

		if (createTombStone) {
			int z = -Math.round(sheep.getWorldPosition().y);
			int dir = sheep.getDirection();

			addDyingSheep(sheep, p.x, p.y, z, dir);
			notificationController.updateFlockSize(mSheep.size()-1);

			if (mSheep.size() == 1) {
				if (signManager.getSign(17).getState() == 0) {
					signManager.getSign(17).setState((byte) 1);
				}
			}
		}
		if (sheep.isNameVisible()) {
			// place the tomb stone after a delay
			CCActionInterval.CCDelayTime a = CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 4);
			CCActionInstant b = new CCActionInstant() {
				@Override
				public void startWithTarget(NSObject target) {
					super.startWithTarget(target);
					PastureScene.this.addTombStone(p.x, p.y, sheep);
				}
			};
			b.init();

			// The delayed tombstone action carries the blocking tag, so autosave waits until the
			// tombstone exists.
			CCAction actions = CCActionInterval.CCSequence.actionOne(a, b);
			actions.setTag(TAG_BLOCKING_ACTION);
			runAction(actions);
		}

		sheep.removeFromParentAndCleanup(true);
		mSheep.remove(sheep);
		mPastureObjects.remove(sheep);

		qBar.onChange();
	}

	public void removeSunray(Sunray sunray) {
		mSunrays.remove(sunray);
		removePastureObject(sunray);
	}

	public void removeTombStone(ItemTombStone stone) {
		mPastureTombstones.remove(stone);
	}

	/**
	 * Wool turns into a sky cloud at the matching height, size 16 for black sheep and 4 otherwise.
	 */
	public void removeWoolPartsToCloud(RaisingWool rw) {
		Cloud cloud = new Cloud(this, mCloudFrameSource);
		CGGeometry.CGPoint p = rw.getWorldPosition();
		if (rw.getSheepType().isBlack())
			addCloudForOther(cloud, p.x, p.y / getPastureHeight() * getSkyHeight(), 16);
		else
			addCloudForOther(cloud, p.x, p.y / getPastureHeight() * getSkyHeight(), 4);
		rw.removeFromParentAndCleanup(true);
		mPastureObjects.remove(rw);
	}

	/**
	 * Takes the old sheep out of the mood and name counts in the tracker, then spawns a clone of
	 * the new type with its state and a fresh random name.
	 */
	public Sheep replaceSheep(Sheep sheep, int sheepType, float dir) {
		sheep.removeFromParentAndCleanup(true);
		mSheep.remove(sheep);
		mPastureObjects.remove(sheep);

		if (sheep.isAngry()) {
			sheepTracker.removeAngrySheep();
		} else if (sheep.isHappy()) {
			sheepTracker.removeHappySheep();
		} else if (sheep.isIndifferent()) {
			sheepTracker.removeIndifferentSheep();
		}

		if (sheep.isNameVisible()) {
			sheepTracker.removeNamedSheep();
		}

		Sheep clone = new Sheep(requestSheepGraphics(sheepType), itemFrameSupply, this, sheepType);
		clone.spawnAsClone(sheep, sheepType, dir);
		clone.setName(getRandomSheepName(clone.getGender()));
		mSheep.add(clone);
		mPastureObjects.add(clone);

		addChild(clone, -Math.round(clone.getWorldPosition().y));
		clone.forceScaleUpdate();

		return clone;
	}

	public int requestNextLightningID() {
		mLightningID++;
		return mLightningID;
	}

	/**
	 * Kinds 0, 1, 4 and 5 map to frame ids 2, 3, 6 and 7, and other kinds are used as ids
	 * directly. Example: setupSheep passes kind 3, which finds key 3. An id with no frames falls
	 * back to id 2.
	 */
	public SheepGraphics requestSheepGraphics(int kind) {
		int sheepGraphicId = kind;
		switch (kind) {
			case 0:
				sheepGraphicId = 2;
				break;
			case 1:
				sheepGraphicId = 3;
				break;
			case 4:
				sheepGraphicId = 6;
				break;
			case 5:
				sheepGraphicId = 7;
				break;
		}

		if (mSheepFrameSource.get(sheepGraphicId) != null )
			return mSheepFrameSource.get(sheepGraphicId);
		else
			return mSheepFrameSource.get(2);
	}

	/**
	 * Buckets the type: below 8 gives 4, 8 to 15 gives 8, and 16 or more gives 16. A missing entry
	 * falls back to 4.
	 */
	public TransformingGraphics requestTransformingGraphics(int type) {
		if (type < 8)
			type = 4;
		else
		if (type >= 16)
			type = 16;
		else
			type = 8;

		if (mTransformFrameSource.get(type) != null )
			return mTransformFrameSource.get(type);
		else
			return mTransformFrameSource.get(4);
	}

	/**
	 * Clears the current effect and schedules the next one between 10 and 70 seconds away.
	 */
	public void resetSceneFx() {
		mSceneFx = null;
		mTimeToNextSceneFx = random.nextFloat() * TIME_BETWEEN_SCENEFX_VAR + TIME_BETWEEN_SCENEFX_FIX;
	}

	/**
	 * Unlike birthSheep, this keeps the given name and shows it, and it does not touch
	 * achievements or signs.
	 */
	public Sheep respawnSheepFromTomb(int sheepType, String name, final float x, float y, float dir) {
		Sheep sheep = new Sheep(requestSheepGraphics(sheepType), itemFrameSupply, this, sheepType);
		mPointBuf.set(x, y);
		sheep.respawnAt(x, y, dir);
		sheep.setName(name);
		sheep.setNameVisible(true);
		mSheep.add(sheep);
		mPastureObjects.add(sheep);

		addChild(sheep, -Math.round(sheep.getWorldPosition().y));
		sheep.forceScaleUpdate();

		notificationController.updateFlockSize(mSheep.size());

		return sheep;
	}

	/**
	 * Resets progress: happy points, cloud counts, tombstones, challenges, permissions, signs,
	 * notifications, quick bar, tutorial values and level. readSettingsValues with forceNewWorld
	 * then rebuilds the world from scenario 0.
	 */
	public void restartWorld() {
		hud.setHappyPoints(0);
		mCloudMass = 0;
		generalTracker.resetClouds();
		mPastureTombstones.clear();

		challengeController = new ChallengeController(this);
		CCNode challengeHud = challengeController.getHudNode();
		challengeHud.setPosition(
				mPauseSprite.contentSize().width/5f + SCREENSHOT_BUTTON_SIZE + FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal()),
				mScreenSize.height - mAdHeight - mPauseSprite.contentSize().height/5f);
		challengeHud.setAnchorPoint(0, 1);
		addChild(challengeHud, 95);

		ItemContainer.getInstance().resetPermissions();

		flockPermissions = new FlockPermissions(this);
		screenshotAnalyser = new ScreenshotAnalyser(this);
		signManager = new SignManager(this);
		notificationController.clear();
		qBar = new QuickslotBar(this, shopFrameSupply, itemFrameSupply);
		qBar.init();

		shopGui.resetTutorialValues();

		levelControl.reset();
		mScenario = 0;
		itemFrameSupply.setScenario(mScenario);

		// reset gameplay + scenario
		readSettingsValues(Settings.getInstance(), true);

		sheepTracker.onBeginLevel();
	}

	/**
	 * Writes version 4, then the general block with tag 9 first, because load reads that block
	 * right after the version byte, whatever its tag. The other blocks may come in any order,
	 * since load dispatches by tag.
	 */
	public void save(OutputStream out) throws IOException {
		mTimeSinceLastSave = 0;
		DataOutputStream output = new DataOutputStream(out);
		byte [] values = new SaveGame().write(this, mPastureObjects);

		output.writeByte(0x04);
		storeBlock(output, 9, saveBlock());
		storeBlock(output, 10, values);
		storeBlock(output, 12, notificationController.saveBlock());
		storeBlock(output, 13, signManager.writeBlock());
		storeBlock(output, 15, flockPermissions.writeBlock());
		storeBlock(output, 16, qBar.saveBlock());
		storeBlock(output, 22, shopGui.saveBlock());
		storeBlock(output, 17, ItemContainer.getInstance().savePermissionBlock());
		storeBlock(output, 18, challengeController.writeBlock());
		storeBlock(output, 19, writeHappyPointsBlock());
		storeBlock(output, 20, levelControl.writeBlock());
		storeBlock(output, 21, sheepTracker.writeBlock());
	}

	public void saveInterstitialTimer() {
		if (mOverlayAdController != null)
			mOverlayAdController.saveIntestitialTimer();
	}

	/**
	 * The delegate change runs as an instant action on this node, tagged as blocking, so it
	 * happens during the action step. An earlier pending switch is stopped, so only the newest
	 * state applies.
	 */
	public void setAccelerometerEnabled(boolean isAccelerometerEnabled)
	{
		if (isAccelerometerEnabled != mAccelerometerEnabled)
		{
			stopActionByTag(TAG_BLOCKING_ACTION);
			mAccelerometerEnabled = isAccelerometerEnabled;
			CCActionInstant b = new CCActionInstant() {
				@Override
				public void startWithTarget(NSObject target) {
					super.startWithTarget(target);
					if (target == PastureScene.this) {
						if (mAccelerometerEnabled) {
							UIAccelerometer.sharedAccelerometer().setDelegate(PastureScene.this);
						} else
							UIAccelerometer.sharedAccelerometer().setDelegate(null);
					}
				}
			};
			b.setTag(TAG_BLOCKING_ACTION);
			runAction(b);
		}
	}

	/**
	 * The factors are fractions of the screen size. A right-aligned ad makes the HUD and quick bar
	 * reposition, while any other ad passes its size to the HUD.
	 */
	public void setAdSize(float widthFactor, float heightFactor, boolean right) {
		mAdWidth = widthFactor * mScreenSize.width;
		mAdHeight = heightFactor * mScreenSize.height;
		mAdAlignRight = right;

		CCNode challengeHud = challengeController.getHudNode();
		challengeHud.setPosition(
				mPauseSprite.contentSize().width/5f + SCREENSHOT_BUTTON_SIZE + FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal()),
				mScreenSize.height - mAdHeight - mPauseSprite.contentSize().height/5f);

		if (right) {
			hud.updatePosition();
			qBar.updateOffsetY();
		} else {
			hud.updateAdSize(mAdWidth, mAdHeight);
		}

		shopGui.updatePosition();
	}

	public void setBorderSeed(long seed) {
		mBorderSeed = seed;
	}

	/**
	 * Creates the overlay ad controller only when the main group shows ads, and attaches the
	 * accelerometer delegate if it was already enabled.
	 */
	public void setMain(MainGroup main, Constants constants, MenuGraphics frameSupply, Random random) {
		mMain = main;
		this.constants = constants;
		menuFrameSupply = frameSupply;
		this.random = random;

		if (mMain.hasShowAds()) {
			mOverlayAdController = new IngameOverlayAdController(this);
		}

		if (mAccelerometerEnabled)
			UIAccelerometer.sharedAccelerometer().setDelegate(this);
	}

	public void setWindSpeed(float v) {
		mWindSpeed = v;
	}

	/**
	 * y is random in the sky. Border clouds start half a viewport beyond the side that the wind
	 * comes from. Other clouds spread over x from -width/2 to 1.5 * width. maxSize -1 picks random
	 * sizes, and any other value is used as the size of every cloud.
	 */
	public void setupClouds(int count, boolean atBorder, int maxSize) {
		if (mCloudFrameSource == null)
			mCloudFrameSource = new CloudGraphics();

		float x, y;
		for(int i = 0; i < count; ++i) {
			Cloud cloud = new Cloud(this, mCloudFrameSource);

			y = getSkyHeight() * random.nextFloat();
			if (atBorder)
				if (mWindSpeed < 0)
					x = getPastureWidth() + getViewPortSize().width / 2;
				else
					x = -getViewPortSize().width / 2;
			else
				x = random.nextFloat() * getPastureWidth() * 2 - getPastureWidth() / 2; // +- 100% width
			if (maxSize == -1)
				addCloud(cloud, x, y, generateRandomCloudSize(), true);
			else
				addCloud(cloud, x, y, maxSize, true);

		}
	}

	/**
	 * A null info falls back to a default LevelInfo. The ground gradient is pastureHeight / 0.8
	 * tall, 226.56 for a 181.25 pasture, and the sky gradient fills the screen above it.
	 */
	private void setupGradients(LevelController.LevelInfo info) {
		if (info == null) {
			info = new LevelController.LevelInfo();
		}

		if (mGrassGradient != null) {
			mGrassGradient.removeFromParentAndCleanup(true);
			mSkyGradient.removeFromParentAndCleanup(true);
		}

		mGrassGradient = Gradient.gradientWithColor(info.gradientPastureTop, info.gradientPastureBottom, mScreenSize.width, getPastureScreenHeight() / 0.8f);
		addChild(mGrassGradient, mShadowLayerZ + LAYER_OFFSET_GROUND_GRADIENT);

		CCTypes.ccColor4B cTop = info.gradientSkyTop;
		CCTypes.ccColor4B cBottom = info.gradientSkyBottom;
		mSkyGradient = Gradient.gradientWithColor(cTop, cBottom, mScreenSize.width, mScreenSize.height - getPastureScreenHeight()/0.8f);
		mSkyGradient.setPosition(CGGeometry.CGPointMake(0, getPastureScreenHeight()/0.8f));
		addChild(mSkyGradient, mShadowLayerZ + LAYER_OFFSET_SKY_GRADIENT);
	}

	/**
	 * Each call keeps its own male and female name pools, so names do not repeat within one call.
	 * Once a pool is empty, names come from the full array at random. Kind 3 uses the female
	 * frames and kind 2 the male ones.
	 */
	private void setupSheep(int count) {
		if (mSheepFrameSource == null)
			fillSheepFrameSource();

		Sheep sheep;
		ArrayList<String> sourcesMale = new ArrayList<String>();
		ArrayList<String> sourcesFemale = new ArrayList<String>();

		for (int i=0; i<50; i++) {
			sourcesMale.add(constants.namesMale[i]);
			sourcesFemale.add(constants.namesFemale[i]);
		}

		ArrayList<String> names;
		String[] namesBase;
		for (int i = 0; i < count; ++i) {
			int kind = (calculateGender() == 2) ? 3 : 2;
			sheep = new Sheep(mSheepFrameSource.get(kind), itemFrameSupply, this, kind);
			if (sheep.getGender() == 2) {
				namesBase = constants.namesFemale;
				names = sourcesFemale;
			} else {
				namesBase = constants.namesMale;
				names = sourcesMale;
			}

			sheep.spawnAt(getPastureWidth() * random.nextFloat(), getPastureHeight() * random.nextFloat());
			if (names.size() == 0) {
				sheep.setName(namesBase[random.nextInt(namesBase.length)]);
			} else {
				sheep.setName(names.remove(random.nextInt(names.size())));
			}

			mSheep.add(sheep);
			mPastureObjects.add(sheep);

			addChild(sheep, -Math.round(sheep.getWorldPosition().y));
			sheep.forceScaleUpdate();
		}
	}

	public void spawnExlamationFx(float x, float y, float z, int fxStyle, float gravity, float windFactor) {
		ExclamationFx ef = new ExclamationFx(this, fxStyle, gravity, windFactor);
		ef.spawnAtWorld(x, y, z, false, true, 1f);
		ef.setAnchorPoint(0.5f, 0.5f);
	}

	public HalloweenBat spawnHalloweenBat(float x, float y) {
		HalloweenBat bat = new HalloweenBat(this, itemFrameSupply);
		bat.spawnAt(x, y);
		mPastureObjects.add(bat);
		return bat;
	}

	/**
	 * Screen-space happy points cannot be collected by tapping them.
	 */
	public void spawnHappyPointOnScreen(float x, float y, int value, boolean reverseDirection) {
		HappyPointFx hp = new HappyPointFx(this, value);
		if (reverseDirection)
			hp.reverseDirection();
		hp.spawnAtScreen(x, y, false, false, 1);
		hp.setAnchorPoint(0.5f, 0.5f);
		hp.setTapToCollect(false);
		mHappyPoints.add(hp);
	}

	/**
	 * The point is raised 35 units above the given height.
	 */
	public void spawnHappyPointOnWorld(float x, float y, float z) {
		HappyPointFx hp = new HappyPointFx(this, STANDARD_HAPPYPOINT_VALUE);
		hp.spawnAtWorld(x, y, z + 35f, false, false, 1f);
		hp.setAnchorPoint(0.5f, 0.5f);
		mHappyPoints.add(hp);
	}

	public HiveBees spawnHiveBees(float x, float y) {
		HiveBees bees = new HiveBees(this, itemFrameSupply);
		bees.spawnAt(x, y);
		mPastureObjects.add(bees);
		return bees;
	}

	/**
	 * Wraps the item in a sprite at z minus the rounded y and applies its position and scale at
	 * once.
	 */
	public void spawnItem(float x, float y, AbstractItem item) {
		ItemSprite sprite = new ItemSprite(this, itemFrameSupply);
		sprite.spawnWithItem(x, y, item);
		mPastureObjects.add(sprite);
		addChild(sprite, -Math.round(y));
		sprite.forcePositionUpdate();
		sprite.forceScaleUpdate();
	}

	/**
	 * The effect height is 5 to 10 units above z.
	 */
	public void spawnPoisonFx(float x, float y, float z) {
		float height = z + 5 + random.nextFloat() * 5;
		PoisonFx fx = new PoisonFx(this, height);
		fx.spawnAtWorld(x, y, z, false, true, 1f);
		fx.setAnchorPoint(0.5f, 0.5f);
	}

	public void spawnSimpleFx(float x, float y, float z, boolean reverseX, int frameSet, boolean tapToCollect, float scale) {
		SimpleFx fx = new SimpleFx(this, frameSet);
		fx.spawnAtWorld(x, y, z, reverseX, tapToCollect, scale);
	}

	/**
	 * Needs mSunrays sorted by x. It finds the widest gap over 500 between consecutive rays,
	 * counted from x 0 and including the gap to the right edge, and aims at its middle. Example:
	 * width 2000 with rays at 300 and 1500 gives gaps of 300 and 1200, so x is 900. The random x
	 * is used only when no rays exist. When no gap is wide enough, nothing spawns.
	 */
	void spawnSunray(float windSpeed) {
		float x, y;
		// spawn sunrays in the largest free space
		boolean sunrayPossible = false;
		x = random.nextFloat() * getPastureWidth();
		y = random.nextFloat() * (getPastureHeight()-20) + 10;

		if (mSunrays.size()==0) {
			sunrayPossible = true;
		} else {
			float xPrevious = 0;
			float distance = SUNRAY_MIN_DISTANCE;
			CGGeometry.CGPoint p;
			for (int i=0; i< mSunrays.size(); i++) {
				p = mSunrays.get(i).getWorldPosition();
				if (p.x - xPrevious > distance) {
					x = (xPrevious + p.x) / 2;
					distance = p.x - xPrevious;
					sunrayPossible = true;
				}
				xPrevious = p.x;
			}
			if (getPastureWidth() - xPrevious > distance) {
				x = (xPrevious + getPastureWidth()) / 2;
				sunrayPossible = true;
			}
		}

		if (sunrayPossible) {
			x = boundaryCorrected(x, y, 40, 40);
			spawnSunray(x, y, windSpeed);
		}
	}

	public void spawnWaterdropFx(float x, float y, float z) {
		WaterdropFx fx = new WaterdropFx(this);
		fx.spawnAtWorld(x, y, z, false, true, 1f);
		fx.setAnchorPoint(0.5f, 0.5f);
	}

	/**
	 * updateColorOverlay runs the flash from the next frame on.
	 */
	public void startFadeToWhite() {
		mColorFadeTime = 0;
	}

	/**
	 * Ends one pointer: a pending screenshot is triggered, a pending pause opens the pause screen,
	 * and the held sky object, or else the ground object, is released. Border scrolling is
	 * released when the object allows it or when nothing was held.
	 */
	private void touchEnd(int pointerID) {
		if (mScreenshotState == SCREENSHOT_POTENTIAL)
			mScreenshotState = SCREENSHOT_TRIGGER;

		if (mPauseState == PAUSE_POTENTIAL) {
			animatePauseButton(false);
			mPauseState = PAUSE_NONE;
			GamePauseScreen pause = new GamePauseScreen(mMain, this, menuFrameSupply, constants, null);
			pause.init();
			CCDirector.sharedDirector().pushScene(pause);
		}
		touchScrollEnd();
		int returnVal = SCROLLTYPE_BORDER;
		IInteractiveObject groundObj = mCurrentGroundIObject.get(pointerID);
		IInteractiveObject skyObj = mCurrentSkyIObject.get(pointerID);
		if (skyObj != null) {
			returnVal = skyObj.touchScrollAllowance();
			skyObj.onRelease();
			mCurrentSkyIObject.remove(pointerID);
			mCurrentTouchAge.remove(pointerID);
		} else if (groundObj != null) {
			returnVal = groundObj.touchScrollAllowance();
			groundObj.onRelease();
			mCurrentGroundIObject.remove(pointerID);
			mCurrentTouchAge.remove(pointerID);
		}
		if (returnVal == SCROLLTYPE_BORDER) {
			mTouchScrollState = SCROLLTYPE_NONE;
			camera.scrollCommandRelease();
		}
	}

	/**
	 * Handled in priority order: sign popup, notification, challenge HUD, the two buttons, a
	 * cloud, a ground object, and finally finger scrolling. Every path returns true, so this
	 * delegate claims every touch.
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		CGGeometry.CGPoint rawPos = touch.locationInView();
		CGGeometry.CGPoint glPos = CCDirector.sharedDirector().convertToGL(rawPos);

		Popup popup = signManager.getPopup();
		if (popup != null) {
			popup.onTap(glPos);
			return true;
		}

		NotificationPopup notification = notificationController.display.getCurrentNotification();
		if (notification != null) {
			if (notification.onTap(glPos)) {
				notificationController.display.advance();
				return true;
			}
		}

		if (challengeController.onTap(glPos)) {
			return true;
		}

		float safeAreaLeft = FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal());
		if (glPos.x >= safeAreaLeft && glPos.x <= safeAreaLeft + SCREENSHOT_BUTTON_SIZE
				&& glPos.y < SCREENSHOT_BUTTON_SIZE
				&& mScreenshotState == SCREENSHOT_NONE) {
			mScreenshotState = SCREENSHOT_POTENTIAL;
			return true;
		}
		if (glPos.x >= safeAreaLeft && glPos.x <= safeAreaLeft + SCREENSHOT_BUTTON_SIZE
				&& glPos.y > mScreenSize.height - mAdHeight - SCREENSHOT_BUTTON_SIZE
				&& mPauseState == PAUSE_NONE) {
			animatePauseButton(true);
			mPauseState = PAUSE_POTENTIAL;
			return true;
		}

		// Converts the point to world space in the shared buffer before the cloud and object
		// searches.
		camera.sceneToWorld(glPos.x, glPos.y, mPointBuf);

		Cloud c = getCurrentCloud(glPos);
		if (c != null) {
			c.onTap(glPos.x, glPos.y);
			mCurrentSkyIObject.put(touch.getPointerID(), c);
			mCurrentTouchAge.put(touch.getPointerID(), mTimeInLevel);
			return true;
		}

		IInteractiveObject io = getBestInteractiveObject(glPos.x, glPos.y, true);
		if (io != null) {
			io.onTap(glPos.x, glPos.y);
			mCurrentGroundIObject.put(touch.getPointerID(), io);
			mCurrentTouchAge.put(touch.getPointerID(), mTimeInLevel);
			return true;
		}

		mTouchScrollState = SCROLLTYPE_FINGER;
		camera.scrollCommandStop();
		return true;
	}

	/**
	 * Adds 50 charge to every black sheep in the flock.
	 */
	public void chargeBlackSheep() {
		for (Sheep s : mSheep) {
			if (s.isBlack())
				s.addCharge(50);
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		touchEnd(touch.getPointerID());
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		touchEnd(touch.getPointerID());
	}

	/**
	 * Applies the finger's movement since the last event to the held object and refreshes its
	 * touch age. A touch below the screen bottom is treated as cancelled, and moving off a pressed
	 * button cancels that press.
	 */
	@Override
	public void ccTouchMoved(UITouch touch) {
		int returnVal = SCROLLTYPE_BORDER;
		IInteractiveObject groundObj = mCurrentGroundIObject.get(touch.getPointerID());
		IInteractiveObject skyObj = mCurrentSkyIObject.get(touch.getPointerID());
		CGGeometry.CGPoint rawPos = touch.locationInView();
		CGGeometry.CGPoint glPos = CCDirector.sharedDirector().convertToGL(rawPos);
		if (glPos.y < 0) {
			ccTouchCancelled(touch);
			return;
		}
		float safeAreaLeft = FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal());
		if (mScreenshotState == SCREENSHOT_POTENTIAL) {
			if (glPos.x < safeAreaLeft || glPos.x > safeAreaLeft + SCREENSHOT_BUTTON_SIZE || glPos.y > SCREENSHOT_BUTTON_SIZE)
				mScreenshotState = SCREENSHOT_NONE;
		}
		if (mPauseState == PAUSE_POTENTIAL) {
			if (glPos.x < safeAreaLeft || glPos.x > safeAreaLeft + SCREENSHOT_BUTTON_SIZE || glPos.y < mScreenSize.height - mAdHeight - SCREENSHOT_BUTTON_SIZE) {
				animatePauseButton(false);
				mPauseState = PAUSE_NONE;
			}
		}
		CGGeometry.CGPoint rawPrevious = touch.previousLocationInView();
		CGGeometry.CGPoint glPrevious = CCDirector.sharedDirector().convertToGL(rawPrevious);

		if (skyObj != null) {
			skyObj.touchDragBy(glPos.x - glPrevious.x, glPos.y - glPrevious.y);
			mCurrentTouchAge.put(touch.getPointerID(), mTimeInLevel);
			returnVal = skyObj.touchScrollAllowance();
		} else if (groundObj != null) {
			groundObj.touchDragBy(glPos.x - glPrevious.x, glPos.y - glPrevious.y);
			mCurrentTouchAge.put(touch.getPointerID(), mTimeInLevel);
			returnVal = groundObj.touchScrollAllowance();
		}

		// Scrolls the camera against the finger's movement only when the held object allows it, or
		// when nothing is held.
		if (returnVal == SCROLLTYPE_BORDER) {
			camera.scrollCommand(glPrevious.x - glPos.x);
		}
		// Border scrolling is suggested only while the held object's allowance is FINGER. Every
		// other case is marked as instant, which suppresses it.
		touchScrollMove(glPos, returnVal != SCROLLTYPE_FINGER);
	}

	public void touchScrollEnd() {
		mWasTouchUpdated = true;
		mTouchScrollSuggest = 0;
		mTouchScrollSuggestOld = 0;
	}

	/**
	 * Inside the outer 15% of the screen width, the scroll suggestion grows with the square of the
	 * depth into the border. Example: width 800, border 120, x 60 and height 480 give factor -0.5
	 * and a suggestion of 48 * -0.5 * 0.5 = -12. Values only add up while their sign matches.
	 */
	public void touchScrollMove(final CGGeometry.CGPoint center, boolean instantScroll) {
		mWasTouchUpdated = true;

		if (instantScroll) {
			mTouchScrollSuggest = Float.POSITIVE_INFINITY;
		}

		// do not allow to scroll under instant scrolling
		if (!Float.isInfinite(mTouchScrollSuggest)) {
			float sw = mScreenSize.width;
			float borderSize = 0.15f * sw;
			float outside = 0;
			if (center.x < borderSize)
				outside = center.x - borderSize;
			else if (center.x > sw - borderSize)
				outside = center.x - (sw - borderSize);

			if (outside != 0) { // x out of border range
				// factor = 1 on the screen edge, < 1 inside the border area
				float factor = outside / borderSize;
				outside = mScreenSize.height*0.1f * factor * Math.abs(factor);
				if (mTouchScrollSuggest == 0 || Math.signum(outside) == Math.signum(mTouchScrollSuggest))
					mTouchScrollSuggest += outside;
			}
		}
	}


	public void unlockAchievement(String uid) {
		mMain.googlePlusHelper.unlockAchievement(uid);
	}

	public void unregisterChristmasTree(ChristmasTreeProp tree) {
		mChristmasTrees.remove(tree);
	}

	public void unregisterWithTouchDispatcher()
	{
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	/**
	 * Runs one frame in a fixed order: fps tracking, screenshot trigger, timers, HUD,
	 * achievements, autosave, rewarded-video bubble, signs, input, overlay, sunray and cloud
	 * spawning, camera, collisions, sounds, scene effects, mushrooms and ads.
	 */
	@Override
	public void update(float delta) {
		mFpsCount++;
		mFpsTime += delta;
		if (mFpsTime >= 3) {
			mFps = mFpsCount/mFpsTime;
			mFpsCount = 0;
			mFpsTime = 0;

			// Hysteresis: low effects switch on below 20 fps and switch off again only at 28 fps
			// or more.
			if (lowEffects)
				lowEffects = mFps < 28;
			else
				lowEffects = mFps < 20;
		}

		if (mScreenshotState == SCREENSHOT_TRIGGER) {
			screenshotScene = ScreenshotScene.scene(this);
			CCDirector.sharedDirector().pushScene(screenshotScene);
		}

		mTimeSinceLastSave+=delta;
		mTimeInLevel+=delta;

		hud.updateNode(delta);
		updateAchievements(delta);

		// autosave
		mTimeToNextSave -= delta;
		if (mTimeToNextSave <= 0 && getActionByTag(PastureScene.TAG_BLOCKING_ACTION) == null) {
			mMain.saveGame();
			mTimeToNextSave = AUTOSAVE_TIMER;
		}

		mTimeSinceLastSpeechBubbleFree+=delta;
		// Checked once a minute. When the bubble cannot be offered, the -20000 stored below keeps
		// it from being checked again for a long time.
		if (mTimeSinceLastSpeechBubbleFree > 60) {
			if (mMain.hasRewardedVideo() && !hud.isShopBubbleVisible() && !mMain.hasParentalLock()) {
				mTimeSinceLastSpeechBubbleFree = 0;
				if (flockPermissions.getPermissionShopIcon()) {
					if (mMain.mRewardedVideoConnector.shouldShowBrandNow()) {
						if (mMain.mRewardedVideoConnector.getAvailableReward() > 0) {
							hud.getShopBubbleRewardedVideo().show();
						} else {
							mMain.mRewardedVideoConnector.prepareAds();
						}
					}
				}
			} else {
				mTimeSinceLastSpeechBubbleFree = -20000;
			}
		}

		flockPermissions.setFlockSize(sheepTracker.getFlockSize()); // must be updated before the signManager
		signManager.update(delta);

		updateAccel(delta);
		updateTouchImplications(delta);
		updateColorOverlay(delta);

		// spawn a sunray
		if (flockPermissions.getPermissionSunray()) {
			if (mTimeToSunrayRespawn >= 0)
				mTimeToSunrayRespawn-=delta;
			else {
				float windSpeedValue = random.nextFloat() * 20 + 15; // 15..35
				// The next sunray is due 2 to 5 seconds after a span equal to the chosen wind
				// speed.
				mTimeToSunrayRespawn = windSpeedValue + 2 + random.nextFloat() * 3;
				spawnSunray(windSpeedValue);
			}
		}

		if (mTimeToCloudRespawn >= 0)
			mTimeToCloudRespawn -= delta;
		else {
			int cloudMassLeft = levelControl.mInfo.cloudMassLimit - mCloudMass;
			// Example: with wind 0 the delay is 3 + r * 150 seconds, and with wind 14 it is 3 + r
			// * 10. Once the cloud mass limit is reached, the delay doubles.
			mTimeToCloudRespawn = TIME_TO_CLOUD_RESPAWN + random.nextFloat() * TIME_TO_CLOUD_RESPAWN_RANDOM * 30 / (Math.abs(mWindSpeed) + 1);
			if (cloudMassLeft <= 0) { // at the end of the limit, spawn half as many clouds
				mTimeToCloudRespawn *= 2;
			}
			// Each respawn adds a size-2 cloud in a free sky chunk and one random-size cloud at
			// the border.
			spawnSmallCloud(2);
			setupClouds(1, true, -1);
		}

		// When the camera reports a change, every pasture object recomputes its screen position.
		if (camera.update(delta, accelCameraHorizontal)) {
			for (int i = 0, t = mPastureObjects.size(); i < t; ++i)
				mPastureObjects.get(i).forcePositionUpdate();
		}

		collisionCheckerGround.checkCollisions();
		collisionCheckerSky.checkCollisions();

		Sounds.getInstance().updateSounds();

		updateSceneFx(delta);

		mushroomSpawner.update(delta);

		if (mOverlayAdController != null)
			mOverlayAdController.update(delta);
	}

	/**
	 * Keeps a 5-second push cadence while increments are pending. Once a push finds nothing, the
	 * timer returns to 0, so the next increment is sent at once.
	 */
	private void updateAchievements(float delta) {
		if (mAchievementTimer > 0) {
			mAchievementTimer-=delta;
			if (mAchievementTimer <= 0) {
				if (pushAchievements())
					mAchievementTimer = ACHIEVEMENT_TIMER_DELAY;
				else
					mAchievementTimer  = 0;
			}
		}
	}

	/**
	 * Smoothly moves the camera acceleration towards its goal and lets the goal decay.
	 */
	public void updateAccel(float delta) {
		accelCameraVertical = accelCameraVertical * 0.95f + accelGoalVertical*0.05f;
		accelCameraHorizontal = accelCameraHorizontal * 0.95f + 0.05f*accelGoalHorizontal;
		accelGoalVertical *= 0.98;
		accelGoalHorizontal *= 0.98;
	}

	/**
	 * Opacity follows a ramp up, a hold and a ramp down. Example: at 0.025 s the opacity is 88, at
	 * 0.1 s it is 176, and at 0.2 s it is 176 - 0.5 * 176 = 88. After 0.25 s the layer hides and
	 * the timer returns to -1.
	 */
	private void updateColorOverlay(float delta) {
		// fade in, hold at peak, fade out
		if (mColorFadeTime >= 0) {
			mColorFadeTime+=delta;
			if (mColorFadeTime <= COLOR_FADE_IN_DURATION) {
				if (mColorOpacity == 0)
					mColorLayer.setVisible(true);
				mColorOpacity = Math.round(mColorFadeTime / COLOR_FADE_IN_DURATION * COLOR_FADE_ALPHA_CHANGE);
			} else if (mColorFadeTime <= COLOR_FADE_IN_DURATION + COLOR_FADE_PEAK_DURATION) {
				if (mColorOpacity < COLOR_FADE_ALPHA_CHANGE) mColorOpacity = COLOR_FADE_ALPHA_CHANGE;
			} else if (mColorFadeTime <= COLOR_FADE_IN_DURATION + COLOR_FADE_PEAK_DURATION + COLOR_FADE_OUT_DURATION) {
				mColorOpacity = Math.max(0, Math.round(COLOR_FADE_ALPHA_CHANGE - (mColorFadeTime - COLOR_FADE_IN_DURATION - COLOR_FADE_PEAK_DURATION) / COLOR_FADE_OUT_DURATION * COLOR_FADE_ALPHA_CHANGE));
			} else {
				mColorFadeTime = -1;
				mColorOpacity = 0;
				mColorLayer.setVisible(false);
			}
			mColorLayer.setOpacity(mColorOpacity);
		}
	}

	/**
	 * The countdown runs only while no effect is active. An active effect stays set until
	 * resetSceneFx clears it. When the permissions offer no effect, a new countdown is scheduled.
	 */
	private void updateSceneFx(float timeStep) {
		if (mSceneFx != null)
			mSceneFx.update(timeStep);
		else {
			mTimeToNextSceneFx -= timeStep;
			if (mTimeToNextSceneFx < 0) {
				mSceneFx = flockPermissions.getSceneFx();

				if (mSceneFx == null)
					resetSceneFx();
				else
					mSceneFx.start();
			}
		}
	}

	/**
	 * Ends any touch with no event for 15 seconds as if it had been released. The loop walks
	 * backward because touchEnd removes entries.
	 */
	private void updateTouchImplications(float delta) {
		float maxTouchAge = mTimeInLevel - TOUCH_AGE_MAXIMUM;
		Float f;

		int s = mCurrentTouchAge.size();
		for (int i=s-1; i>=0; i--) {
			f = mCurrentTouchAge.valueAt(i);
			if (f != null && f < maxTouchAge) {
				touchEnd(mCurrentTouchAge.keyAt(i));
			}
		}

		// Without a touch event this frame, border scrolling continues with last frame's
		// suggestion, and any other mode stops here.
		if (!mWasTouchUpdated) {
			if (mTouchScrollState == SCROLLTYPE_BORDER)
				mTouchScrollSuggest = mTouchScrollSuggestOld;
			else
				return;
		}

		mWasTouchUpdated = false;
		// A zero or instant suggestion ends border scrolling. A finite value starts it if the
		// scene is idle, but never overrides finger scrolling.
		if (mTouchScrollSuggest == 0 || Float.isInfinite(mTouchScrollSuggest)) {
			if (mTouchScrollState == SCROLLTYPE_BORDER) {
				camera.scrollCommandRelease();
				camera.scrollCommandStop();
				mTouchScrollState = SCROLLTYPE_NONE;
			}
		} else {
			if (mTouchScrollState == SCROLLTYPE_NONE)
				mTouchScrollState = SCROLLTYPE_BORDER;
			if (mTouchScrollState == SCROLLTYPE_BORDER)
				camera.scrollCommand(mTouchScrollSuggest);
		}
		mTouchScrollSuggestOld = mTouchScrollSuggest;
		mTouchScrollSuggest = 0;
	}

	@Override
	public void updateSettingsValues(Settings s) {
		readSettingsValues(s, false);
	}

	public boolean usesAccelerometer() {
		return mAccelerometerEnabled;
	}

	/**
	 * Visits the children with negative z-order (skipping those off screen above the shadow layer),
	 * draws itself, takes a pending screenshot and then visits the remaining children.
	 */
	@Override
	public void visit() {
		// quick return if not visible. children won't be drawn.
		if (!visible_)
			return;

		GLES10.glPushMatrix();

		if ( grid_ != null && grid_.active() ) {
			grid_.beforeDraw();
			transformAncestors();
		}

		transform();

		int i = 0;
		CCNode child;

		float width = mScreenSize.width;

		if (children_ != null) {

			final int s = children_.size();
			int z;
			// first: everything below 0
			for(; i < s; ++i) {
				child = children_.get(i);
				z = child.zOrder();
				if (z >= 0)
					break;
				else if (z > mShadowLayerZ) {
					float x = child.position.x;
					float scaleX = Math.abs(child.scaleX());
					float widthNew = scaleX * child.contentSize().width;
					if (0 < x+widthNew && x-widthNew < width)
						child.visit();
				} else
					child.visit();
			}
			// self draw
			this.draw();

			if (mScreenshotState == SCREENSHOT_WAIT_ONE_TICK)
				mScreenshotState = SCREENSHOT_GRAB;
			else if (mScreenshotState == SCREENSHOT_GRAB) {
				mScreenshotState = SCREENSHOT_NONE;

				// During a grab, children with z from 0 up to SCREENSHOT_Z_LIMIT are drawn before
				// the pixels are read. The loop below then draws the rest.
				for (; i < s; ++i) {
					child = children_.get(i);
					z = child.zOrder();
					if (z >= SCREENSHOT_Z_LIMIT)
						break;
					child.visit(); // show all children with z order under SCREENSHOT_Z_LIMIT
				}

				makeScreenshot();
			}

			for(; i < s; ++i) {
				child = children_.get(i);
				if (child.zOrder() >= 0) {
					child.visit();
				}
			}
		} else {
			draw();
		}

		if ( grid_ != null && grid_.active() )
			grid_.afterDraw( this );

		GLES10.glPopMatrix();
	}

	/**
	 * Reads the frame buffer as RGBA bytes. On a little-endian device each pixel reads as
	 * 0xAABBGGRR, and swapping the low and third bytes gives 0xAARRGGBB, the layout that
	 * Bitmap.setPixels takes.
	 */
	private void makeScreenshot() {
		screenshotAnalyser.analyseScreen();

		try {
			CGGeometry.CGSize s = CCDirector.sharedDirector().displaySizeInPixels();
			int w = Math.round(s.width);
			int h = Math.round(s.height);
			int byteCount = w*h;
			ByteBuffer buf = ByteBuffer.allocateDirect(byteCount * 4);
			buf.order(ByteOrder.nativeOrder());

			GLES10.glReadPixels(0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buf);

			int[] pixels = new int[byteCount];
			buf.asIntBuffer().get(pixels);

			// swap the R and B channels
			int color;
			for (int i=0; i<byteCount; i++) {
				color = pixels[i];
				pixels[i] = (color & 0xFF00FF00) |
						((color & 0xFF) << 16) |
						((color & 0xFF0000) >> 16);
			}

			int border = Math.round(getMain().densityFactor * 5f);
			int textHeight = Math.round(getMain().densityFactor * 70f);

			// Frames the image with a 1-pixel black edge, a white margin, a 1-pixel black border
			// and extra space below for text. Example: density 2 with an 800x480 frame gives
			// border 10 and text 140, so the bitmap is 822 x 632.
			int finalW = w + 2 + border * 2; // w + border + border + borderWhite
			int finalH = h + 2 + border + textHeight;
			Bitmap bitmap = Bitmap.createBitmap(finalW, finalH, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawRGB(0, 0, 0);
			Paint paint = new Paint();

			paint.setColor(0xFFFFFFFF);
			canvas.drawRect(1, 1, finalW-1, finalH-1, paint);

			paint.setColor(0xFF000000);
			canvas.drawRect(border, border, border+w+2, border+h+2, paint);

			// the read rows are upside down, so copy them with a negative stride
			bitmap.setPixels(pixels, byteCount - w, -w, border+1, border+1, w, h);

			screenshotScene.screenGrabbed(bitmap);
		} catch (OutOfMemoryError e1) {
		} catch (NullPointerException e2) {
		}
	}

	/**
	 * Writes the general pasture state.
	 */
	private byte[] saveBlock() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);

		// The field order here must match loadBlock exactly.
		out.writeFloat(mWorldWidth);
		out.writeLong(mBorderSeed);
		out.writeFloat(mWindSpeed);

		out.writeFloat(mTimeToSunrayRespawn);
		out.writeFloat(mTimeToCloudRespawn);

		out.writeInt(hud.getHappyPoints());
		out.writeInt(mScenario);

		camera.storeTo(out);
		mushroomSpawner.storeTo(out);

		out.writeInt(hud.getBoughtHappyPoints());

		return bos.toByteArray();
	}

	/**
	 * Reads the general pasture state written by saveBlock.
	 */
	private void loadBlock(DataInputStream in) throws IOException {
		int len = in.readInt();
		in.readShort();
		byte [] bytes = new byte[len];
		in.read(bytes);
		DataInputStream tmpInput = new DataInputStream(new ByteArrayInputStream(bytes));

		try {
			mWorldWidth = tmpInput.readFloat();
			collisionCheckerGround = new CollisionChecker(this, 120.00001f, 2);
			collisionCheckerSky = new CollisionChecker(this, 168.0f, 1);
			camera = new PlayerCamera(this);

			mBorderSeed = tmpInput.readLong();
			mWindSpeed = tmpInput.readFloat();
			mTimeToSunrayRespawn = tmpInput.readFloat();
			mTimeToCloudRespawn = tmpInput.readFloat();
			int happyPoints = tmpInput.readInt();
			if (happyPoints < 0) {
				happyPoints = -happyPoints;
				if (MainGroup.getMainGroupInstance().isPremiumVersion()) {
					MainGroup.getMainGroupInstance().unsetPremiumGiftReceived();
					if (happyPoints < 1000)
						happyPoints = 1000;
				}
			}
			hud.setHappyPoints(happyPoints);
			mScenario = tmpInput.readInt();
			levelControl.setScenario(mScenario);
			itemFrameSupply.setScenario(mScenario);

			mMapGenerator.setupPropsBorder(mBorderSeed);
			setupGradients(levelControl.getInfo());

			camera.restoreFrom(tmpInput);
			mushroomSpawner.restoreFrom(tmpInput);

			hud.setBoughtHappyPoints(tmpInput.readInt());

		} catch (IOException e) {
		}
	}

	/**
	 * Header: int length then short tag, the order in which load and loadBlock read them.
	 */
	private void storeBlock(DataOutputStream out, int magic, byte [] bytes) throws IOException {
		out.writeInt(bytes.length);
		out.writeShort(magic);
		out.write(bytes);
	}

	/**
	 * Count first, then each happy point's own data, as readHappyPointsBlock expects.
	 */
	public byte[] writeHappyPointsBlock() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);

		out.writeInt(mHappyPoints.size());
		for (HappyPointFx h : mHappyPoints)
			h.write(out);
		return bos.toByteArray();
	}

	/**
	 * With specific true, the prop is kept out of mProps, so it neither counts in getPropCount nor
	 * gets trimmed by adjustLists. It still joins mPastureObjects and the mushroom spawner.
	 */
	public void addProp(PropSprite prop, boolean specific) {
		if (!specific)
			mProps.add(prop);

		mPastureObjects.add(prop);
		addChild(prop, prop.getDepth());
		prop.forceScaleUpdate();
		mushroomSpawner.onPropSpawn(prop);
	}

	/**
	 * Adds the ray to the sorted sunray list as well, so the gap search in the other spawnSunray
	 * sees it.
	 */
	public void spawnSunray(float x, float y, float windSpeed) {
		Sunray ray = new Sunray(this, mCloudFrameSource);
		ray.spawnAt(x, y, windSpeed);
		mPastureObjects.add(ray);
		addToSunrays(ray);
	}

	/**
	 * Places a cloud of the given size in the sky checker's best free chunk, or none if -1 comes
	 * back. x falls between 1 and 1.5 chunk widths below slot * width. Example: slot 3 gives x
	 * between 1.5 and 2 chunk widths.
	 */
	private void spawnSmallCloud(int type) {
		if (mCloudFrameSource == null)
			mCloudFrameSource = new CloudGraphics();

		float slotID = collisionCheckerSky.getBestFreeChunkId(type, 0);

		if (slotID != -1) {
			Cloud c = new Cloud(this, mCloudFrameSource);
			float x = (slotID - 1.0f - random.nextFloat() * 0.5f) * collisionCheckerSky.getWorldChunkWidth();
			float y = getSkyHeight() * random.nextFloat();
			c.createdByPasture = false;
			addCloud(c, x, y, type, true);
		}
	}


	public float getGravity() {
		return GRAVITY;
	}
}
