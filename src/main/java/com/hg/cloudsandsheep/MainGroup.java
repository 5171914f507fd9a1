/*
 * Runs the game's single Activity. At startup it loads options from two preference stores, picks
 * SD or HD assets and goes straight to the more-games screen. That screen's play callback runs
 * onCreateGame, which builds the OpenGL surface, renderer and ad layout. The framework then calls
 * applicationDidFinishLaunching to start the director on a splash scene. Lifecycle callbacks pause
 * and resume the director, sounds and haptics, and save the active pasture to a per-profile file.
 * Settings dialogs go through showDialog and onCreateDialog/onPrepareDialog, and a parental-lock
 * password gates purchases and offerwalls by parking a Runnable until the check dialog accepts the
 * password.
 */
package com.hg.cloudsandsheep;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.android.cocos2d.support.IApplication;
import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.debug.DebugMenu;
import com.hg.cloudsandsheep.googleplus.GooglePlusController;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.menu.GamePauseScreen;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.ProfileScene;
import com.hg.cloudsandsheep.menu.SplashScene;
import com.hg.cloudsandsheep.ntp.SntpClient;
import com.hg.cloudsandsheep.scenes.LevelController;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.ScreenshotScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ItemPack0;
import com.hg.cloudsandsheep.shop.ItemPack1;
import com.hg.cloudsandsheep.shop.ItemPack2;
import com.hg.cloudsandsheep.shop.ItemPack3;
import com.hg.cloudsandsheep.shop.ItemPack4;
import com.hg.cloudsandsheep.shop.ItemPack5;
import com.hg.cloudsandsheep.sound.Sounds;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.FrameworkWrapperPlatform;
import com.hg.framework.listener.IAdBackendListener;
import com.hg.framework.listener.ILicenseVerificationBackendListener;
import com.hg.framework.listener.IMoreGamesBackendListener;
import com.hg.framework.listener.IVirtualCurrencyBackendListener;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.VirtualCurrencyManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

/**
 * Extends the framework Application and uses Activity APIs throughout (windows, dialogs, menus).
 * It implements IApplication for the renderer/director callbacks and Settings.SettingsListener; it
 * is registered in onCreate to receive updateSettingsValues and unregistered in onDestroy.
 */
public class MainGroup extends Application implements IApplication,
		Settings.SettingsListener {

	public static final boolean DEBUG_VERSION						= false;
	public static final boolean VIDEO_VERSION						= false;
	private boolean inappBillingAllowed								= true;
																	 
    /**
     * Compared with getPackageName() in isPremiumVersion. Only the plain and TNB names count as
     * premium there.
     */
    private static final String PACKAGE_NAME_PREMIUM_TNB_VERSION	= "com.hg.cloudsandsheeptnb";
	private static final String PACKAGE_NAME_PREMIUM_NOBILLING_VERSION = "com.hg.cloudsandsheepnobilling";
	private static final String PACKAGE_NAME_PREMIUM_VERSION   		= "com.hg.cloudsandsheep";
	
	public static final int DEFAULT_OFFERWALL_REQUEST_CODE			= 463519;
	
	/**
	 * Returned by getPastureId while no pasture scene is open; the currency listener then leaves
	 * mCurrencyProfile unchanged.
	 */
	public static final int NO_PASTURE								= -1;               
	public static final int POPUP_ID_DEFAULT						= 3;

	/**
	 * States of mHdUsage. USE_UNDEFINED makes decideHdUsage measure the device once, then cache
	 * USE_SD or USE_HD.
	 */
	private static final int USE_UNDEFINED							= 0;
	private static final int USE_SD									= 1;
	private static final int USE_HD									= 2;
	/**
	 * Popup ids passed to onSuggestNotification. Only RATEME and REMOVEADS have a persisted
	 * "already shown" flag; LIKEONFB and DEFAULT never record one.
	 */
	public static final int POPUP_ID_RATEME							= 0;
	public static final int POPUP_ID_REMOVEADS						= 1;
	public static final int POPUP_ID_LIKEONFB						= 2;	
	
	/**
	 * Ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog resets its
	 * controls before every show. DIALOG_ID_ADS_FAILING has no builder case, so onCreateDialog
	 * returns null for it.
	 */
	private static final int DIALOG_ID_DEBUGGING					= 0;
	private static final int DIALOG_ID_CONFIG_SOUND					= 1;
	private static final int DIALOG_ID_ADS_FAILING					= 2;
	private static final int DIALOG_ID_PARENTALLOCK_CONFIG			= 3;
	private static final int DIALOG_ID_PARENTALLOCK_SET				= 4;
	private static final int DIALOG_ID_PARENTALLOCK_UNSET			= 5;
	private static final int DIALOG_ID_PARENTALLOCK_CHECK			= 6;
	private static final int DIALOG_ID_CONFIG_OPTIONS				= 7;	
	public static final int DIALOG_ID_CONFIG_MENU					= 8;
	
	/**
	 * analyzePackageName inspects only the part of the real package name that follows this prefix.
	 */
	private static final String BASIC_PACKAGE_NAME					= "com.hg.cloudsandsheep";

	/**
	 * Two stores are used. The P_OPTIONS file (getSharedPreferences) holds sound, motion,
	 * vibration, notification, tutorial-skip, premium-gift, parental-lock and question-time
	 * values. The activity-private store (getPreferences) holds per-profile bought points, gift
	 * time, interstitial timer, forced-popup flags, GDPR confirmation, save info and the
	 * ad-removal flag. A key read from the wrong store falls back to its default.
	 */
	public static final String PREFERENCES_OLD						= "Main";
	public static final String P_OPTIONS							= "cloudsandsheep_options";
	private static final String P_SOUND_ENABLE						= "SoundEnable";
	private static final String P_SOUND_SLIDERVALUE					= "SoundVolume";
	private static final String P_STEREO_REVERSE					= "StereoReverse";                      
	/**
	 * Prefix of a per-profile key: the profile id is appended, so profile 2 stores its bought
	 * points under "TutorialValue2".
	 */
	public  static final String P_BOUGHT_HAPPYPOINTS_PREFIX		= "TutorialValue";
	public  static final String P_PENDING_HAPPYPOINTS_PREFIX		= "PendingItems";
	public  static final String P_TRANSACTION_ID					= "TransactionId";
	public  static final String P_TIME_LAST_GIFT					= "TimeLastGift";
	public  static final String P_PREMIUM_GIFT_RECEIVED				= "ReceivedPremium";
	public  static final String P_MOTION_CONTROL					= "MotionControl";	
	public  static final String P_VIBRATION							= "UseVibration";
	public  static final String P_VIBRATION_LEVEL					= "VibrationLevel";	
	public  static final String P_SYSTEM_NOTIFICATIONS				= "SystemNotifications";
	private static final String P_DEVICE_UUID						= "UniqueIdent";		
	public  static final String P_ALLOW_SKIP_TUTORIAL				= "AllowSkipTutorial";
	public  static final String P_INTERSTITIAL_SAVED_TIME			= "InterstitialSavedTime";	
	public  static final String P_FACEBOOK_QUESTION_LAST_TIME		= "FacebookQuestionLastTime";
	public  static final String P_GOOGLEPLUS_QUESTION_LAST_TIME		= "GooglePlusQuestionLastTime";	
	public  static final String P_FORCED_RATEME						= "FinishedFirstLevelRated";
	public  static final String P_FORCED_REMOVE_ADS					= "FinishedFirstRemoveAds";
	private static final String P_PARENTAL_LOCK						= "ParentalPassword";
	public  static final String P_GDPR_CONFIRMED					= "GDPRConfirmed";
	
	/**
	 * Points added directly by the cheat menu entry when billing support is not reported.
	 */
	private static final int CHEATPOINT_COUNT = 2500;
	
	/**
	 * Width of one vibration step on the options seek bar. The bar's max is 102 = 3 × 34, so the
	 * snapped positions are 0 (off), 34, 68 and 102 (levels 0, 1 and 2).
	 */
	private static final int VIBRA_EXTRA_RESOLUTION = 34;

	public static final String DEBUG_NAME = "C&S";
	
	/**
	 * Set to true at the start of onStart and cleared at its end, so a gift check is triggered
	 * only from inside onStart when a pasture already exists.
	 */
	private boolean mCheckGift = false;
	/**
	 * Set after a gift check. onStop schedules the delayed reminder notification only when this is
	 * true and notifications are enabled.
	 */
	private boolean mPlayedGame = false;
	
	private GLSurfaceView			mGlView			= null;
	private GLRenderer				mRenderer		= null;
	
	// View layers 
	private LinearLayout loader = null;
	
	// Tutorial/Debug
	private ImageView mDebugButtonPause	= null;
	private ImageView mDebugButtonNext	= null;
	private boolean mDisplayFPS = false;
	/**
	 * Scales the debug "next" step. The director runs for round(factor × 130) ms before pausing
	 * again; with 0.25 that is round(32.5) = 33 ms.
	 */
	private float mDebugFrameFactor = 0.25f;
	
	/**
	 * Its stored default is the result of decideHdUsage, so devices classed as HD start with
	 * motion control on.
	 */
	private boolean mUseAccelerometer		= false;
	private boolean mSystemNotifications	= true;
	public  IapHelper iapHelper;
	public  GooglePlusController googlePlusHelper;
	
	private boolean mVibration				= true;
	/**
	 * Vibration strength from 0 to 2, derived from the seek bar in the options dialog and
	 * persisted with it.
	 */
	private int mVibrationLevel				= 1;
	
	private boolean mPlayerAllowSkipTutorial = false;
	
	/**
	 * A null value means no lock is set. It is persisted in the P_OPTIONS file under
	 * P_PARENTAL_LOCK and compared in plain text by the check and unset dialogs.
	 */
	String mParentalLockPassword = null;
	/**
	 * Action waiting behind the parental-lock check. The check dialog runs it on the UI thread
	 * after a correct password and then clears it; a later request replaces any pending one.
	 */
	private Runnable mParentalLockAction = null;
	
	/**
	 * Premium gift states. isEligibleForPremiumGift moves UNDEFINED to READY or UNAVAILBLE.
	 * setPremiumGiftReceived moves READY to JUST_SET. A successful saveGame moves JUST_SET to
	 * DELIVERED and persists it. unsetPremiumGiftReceived moves DELIVERED back to UNDEFINED.
	 */
	private static int PREMIUM_GIFT_UNDEFINED = 0;
	private static int PREMIUM_GIFT_READY = 1;
	private static int PREMIUM_GIFT_DELIVERED = 2;
	private static int PREMIUM_GIFT_JUST_SET = 3;
	private static int PREMIUM_GIFT_UNAVAILBLE = -1;
	
	private int mReceivedPremiumGift = PREMIUM_GIFT_UNDEFINED;
	
	// the currently running game
	private int					mProfileId = 0;
	private Constants			mConstants;
	private MainMenuScene		mMenuScene;
	private PastureScene			mPastureScene;
	/**
	 * One Random shared by the menu scene and every pasture created here.
	 */
	private Random 				mRandom;
	
	/**
	 * In-memory copies of P_FORCED_RATEME and P_FORCED_REMOVE_ADS, loaded in onCreate and set by
	 * setNotificationShown.
	 */
	private boolean 			mHasShownRateMe			= false;
	private boolean 			mHasShownRemoveAds		= false;
	
	/**
	 * Becomes true in onCreateGame. The director is paused in onPause and resumed in
	 * resumeApplication only after that, because it has no view before then.
	 */
	private boolean mApplicationStarted = false;
	
	private Dialog mConfigMenuDialog;
	private SettingsContentObserver mSettingsContentObserver;
	
	/* Ads warning */
	static final long AD_TIMEOUT = 10*60000; //10 min
	static final int AD_WARNING_LIMIT = 3;

	/**
	 * Screen density, refreshed on every onStart.
	 */
	public float densityFactor = 1.0f;
	
	public static int gameOrientation;
	
	/**
	 * resumeApplication resumes only when both flags are false, that is after onResume has run and
	 * the window has focus, whichever comes last.
	 */
	public boolean resumeWaitForFocus = false;
	public boolean resumeWaitForResume = false;
	
	/**
	 * Profile credited with virtual currency. createPasture sets it, and the listener overrides it
	 * with the open pasture's id.
	 */
	public int mCurrencyProfile = 0;
	
	/**
	 * Credits offerwall currency as bought points for a profile, shows a toast and refreshes the
	 * open pasture's HUD.
	 */
	IVirtualCurrencyBackendListener mVirtualCurrencyListener = new IVirtualCurrencyBackendListener() {
		
		@Override
		public void onCurrencyUpdate(String currencyType, int gainedAmount) {
			// Only a positive amount is credited; zero or negative updates are ignored.
			int pointAmount = Math.round(gainedAmount);
			if (pointAmount > 0) {
				
				int pid = getPastureId();
				if (pid != NO_PASTURE) {
					mCurrencyProfile = pid;
				}
				// Adds to the profile's running total. For example, a stored 300 plus a gain of
				// 150 commits 450.
				String keyToStore = P_BOUGHT_HAPPYPOINTS_PREFIX+mCurrencyProfile;
				SharedPreferences pref = MainGroup.this.getPreferences(Context.MODE_PRIVATE);		
				
				// store player value
				int previousValue = pref.getInt(keyToStore, 0);
				int currentTotal = previousValue + pointAmount;
				Toast.makeText(MainGroup.this, MainGroup.this.getResources().getString(R.string.popup_stars_added) + " " + pointAmount , Toast.LENGTH_LONG ).show();
				
				SharedPreferences.Editor edit = pref.edit();				
				edit.putInt(keyToStore, currentTotal);
				// commit writes synchronously, so the stored total is already updated before the
				// HUD is asked to refresh below.
				edit.commit();
				
				// update hud if list is show
				PastureScene pasture = MainGroup.this.getPastureScene();				
				if (pasture != null) {
					pasture.hud.updateBoughtHappyPoints();
				}
				
				// Groups the amount into a range label. For example, 150 falls into "101-200" and
				// 25 into "21-49".
				String keybucket;
				if (pointAmount > 1000) {
					keybucket = "1000+";
				} else if (pointAmount > 500) {
					keybucket = "501-1000";			
				} else if (pointAmount > 200) {
					keybucket = "200-500";			
				} else if (pointAmount > 100) {
					keybucket = "101-200";					
				} else if (pointAmount > 50) {
					keybucket = "50-100";					
				} else if (pointAmount > 20) {
					keybucket = "21-49";					 				 
				} else {
					keybucket = "1-20";
				}
				
				Map<String, String> eventValues = new HashMap<String, String>();
				eventValues.put("AMOUNT_OF_STARS", keybucket);				
			}
		}
		
		@Override
		public void onOfferwallClosed(final String currencyType) {
			VirtualCurrencyManager.requestCurrencyUpdate(currencyType);
		}
	};
	
	/* HD usage: USE_UNDEFINED, USE_SD or USE_HD */
	private int mHdUsage = USE_UNDEFINED;	
	
	/**
	 * Cached by getDisplayWidth; -1 means not measured yet.
	 */
	private int mDisplayWidth = -1;
	/**
	 * setLoaderVisibility ignores every call until makeLoaderDisappear sets this flag.
	 */
	boolean mFirstLoaderGone = false;

	private boolean mOptionsMenuCreated = false;

	/**
	 * Updates the login/logout entry's title and icon from the sign-in state, or hides it when
	 * play services are not used.
	 */
	public void updateMenuItems(Menu menu) {

		CCScene scene = CCDirector.sharedDirector().runningScene();
		if (mPastureScene != null) {
			if (scene != mPastureScene) {
				if (scene instanceof GamePauseScreen) {
					
				} else {
					
				}
			}
		}
		
		MenuItem loginLogout = menu.findItem(R.id.config_default_logout);
		if (ProductFlavorsManager.useGooglePlayServices()) {
			if (googlePlusHelper.getHelper() != null && googlePlusHelper.getHelper().isSignedIn()) {
				loginLogout
						.setTitle(R.string.action_googlePlus_logout_message);
				loginLogout
						.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			} else {
				loginLogout.setTitle(R.string.action_googlePlus_login_message);
				loginLogout.setIcon(android.R.drawable.ic_menu_my_calendar);
			}
		} else {
			loginLogout.setVisible(false);
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mOptionsMenuCreated) {
			return true;
		}

		MenuInflater inflater = getMenuInflater();
		if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
			inflater.inflate(R.menu.menu_hw, menu);
		} else {
			inflater.inflate(R.menu.menu, menu);
		}

		MenuItem buyMenuItem = menu.findItem(R.id.config_default_buypoints);
		buyMenuItem.setVisible(!ProductFlavorsManager.isBillingEnabled());

		updateMenuItems(menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs work on the GL thread once onCreateGame has created the renderer. Before that, the work
	 * falls back to the UI thread.
	 */
	public void runOnGlThread(Runnable runnable) {
		if (mRenderer != null) {
			mRenderer.queueEvent(runnable);
		} else {
			MainGroup.this.runOnUiThread(runnable);
		}
	}

	@Override
	public void setLoaderVisibility(final boolean visibility) {
		if (!mFirstLoaderGone) {
			return;
		}
		MainGroup.this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (visibility) {
					loader.setVisibility(View.VISIBLE);				
				} else {
					loader.setVisibility(View.GONE);
				}
		}});
	}

	/**
	 * Whole hours since the stored gift time, using integer division. For example, a delta of
	 * 5,400,000 ms gives 1. With no stored time the base is 0, so the result is the hours since
	 * the epoch.
	 */
	public long getHoursSinceLastGift(long currentTimeMillis) {
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		long timeLastGift = preferences.getLong(P_TIME_LAST_GIFT, 0);
		long delta = currentTimeMillis - timeLastGift;
		return delta/(60*60*1000);		
	}
	
	public void updateTimeSinceLastGift(long currentTimeMillis) {
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putLong(P_TIME_LAST_GIFT, currentTimeMillis);
		edit.commit();
	}

	/*
	 * Reloads all textures after the OpenGL context was lost.
	 */

	@Override
	public void onContextLost(GL10 arg0) {
		CCDirector.sharedDirector().reloadTextures();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		hideSystemNotification();    
		hideActionBar();           		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		
		Configuration.init(this);
		
		ProductFlavorsManager.init();
		
		DialogManager.init("DefaultDialog");
		VirtualCurrencyManager.registerBackendListener(mVirtualCurrencyListener);	
		
		MainGroup.gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		analyzePackageName();		
				
		iapHelper = new IapHelper(this);
		iapHelper.onCreate();	
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);			
		Sounds.init(this);
						
		SharedPreferences preferences = getSharedPreferences(P_OPTIONS, Context.MODE_PRIVATE);
		// Calling decideHdUsage here also caches the SD/HD choice used later by
		// applicationDidFinishLaunching.
		mUseAccelerometer = preferences.getBoolean(P_MOTION_CONTROL, decideHdUsage());
		mSystemNotifications = preferences.getBoolean(P_SYSTEM_NOTIFICATIONS, true);
		mVibration = preferences.getBoolean(P_VIBRATION, mVibration);
		mVibrationLevel = preferences.getInt(P_VIBRATION_LEVEL, mVibrationLevel);
		mReceivedPremiumGift = preferences.getInt(P_PREMIUM_GIFT_RECEIVED, PREMIUM_GIFT_UNDEFINED);
		
		int sndSliderValue = preferences.getInt(P_SOUND_SLIDERVALUE, 100);
		boolean isSoundEnabled = preferences.getBoolean(P_SOUND_ENABLE, true);
		boolean reverseStereo = preferences.getBoolean(P_STEREO_REVERSE, false);			
		
		mPlayerAllowSkipTutorial = preferences.getBoolean(P_ALLOW_SKIP_TUTORIAL, false);
		mHasShownRateMe			 = preferences.getBoolean(P_FORCED_RATEME, false);
		mHasShownRemoveAds		 = preferences.getBoolean(P_FORCED_REMOVE_ADS, false);
		mParentalLockPassword	 = preferences.getString(P_PARENTAL_LOCK, null);
		
		googlePlusHelper		 = new GooglePlusController(this);
		
		HapticLayer.getInstance().setMain(this);
		
		// The rewarded-video connector exists only when the flavor's property allows it (default
		// true). Later code null-checks it.
		if (FrameworkWrapper.getBooleanProperty("use.rewarded.video", ProductFlavorsManager.getGameData(), true)) {
			mRewardedVideoConnector = new RewardedVideoConnector(this);
			mRewardedVideoConnector.init();
		}
		
		Sounds soundInstance = Sounds.getInstance();
		soundInstance.setVolumeSlider(isSoundEnabled, sndSliderValue);
		soundInstance.setReverseStereo(reverseStereo);
		// Snapshots the current slider values; the sound dialog's cancel button restores this
		// snapshot with popSliderValues.
		soundInstance.pushSliderValues();
		
		Settings.getInstance().registerListener(this);

		
		ResHandler.setup(this, getPackageName());
		verifyLicense();
	}
	
	/**
	 * Persists elapsed interstitial time so the countdown survives pauses and restarts.
	 */
	public void saveInterstitialTimer(float elapsedTime) {
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putFloat(P_INTERSTITIAL_SAVED_TIME, elapsedTime);
		
		edit.commit();
	}
	
	/**
	 * Defaults to, and is capped at, Constants.durationBetweenInterstitials. A stored value above
	 * the cap returns the cap.
	 */
	public float getSavedInterstitialTimer() {
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		
		float value = preferences.getFloat(P_INTERSTITIAL_SAVED_TIME, Constants.durationBetweenInterstitials);
		if (value > Constants.durationBetweenInterstitials) {
			value = Constants.durationBetweenInterstitials;
		}
		
		return value;
	}

	public void clearCheckForGift() {
		mCheckGift = false;		
	}

	@Override
	protected void onStart() {
		hideSystemNotification(); 
		
		mCheckGift = true;
		
		super.onStart();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		densityFactor = displayMetrics.density;

		iapHelper.onStart();
		if (mShowAds) { // check if ads should be removed
			if (iapHelper.isItemPurchased("remove_ads")) {
				disableAds();				
			}
		}		
		
		googlePlusHelper.onStart(this);
		
		Log.d(DEBUG_NAME, "OnStart");
		
		if (MainGroup.getMainGroupInstance().isCheckForGift()) {
			if(mPastureScene != null)
			{							
				triggerGiftCheck();	
				MainGroup.getMainGroupInstance().setPlayedGame(true);
			}
		}
		MainGroup.getMainGroupInstance().clearCheckForGift();
		MainGroup.getMainGroupInstance().addSettingsContentObserver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		resumeWaitForResume = false;
		resumeApplication();
	}

	/**
	 * Fetches network time, converts the time to milliseconds and hops to the GL thread before
	 * touching the pasture. The pasture is re-checked there because it may have been left
	 * meanwhile. On failure no gift check happens.
	 */
	public void triggerGiftCheck() {
		SntpClient.requestNtpTime(new SntpClient.SntpCallback() {
			
			@Override
			public void onNtpReceived(double utcRequestTime) {   
				
				// Multiplies by 1000 and rounds; for example, 12.3456 becomes 12346.
				final long utcRequestTimeRounded = Math.round(utcRequestTime * 1000);				

				MainGroup.this.runOnGlThread(new Runnable() {						
					@Override
					public void run() {
						if (mPastureScene == null) {
							return;
						}
						mPastureScene.checkGift(utcRequestTimeRounded);
					}
				});
			}

			@Override
			public void onNtpFailure(Exception exception) {
			}			
		});
	}
	
	/**
	 * Reads the CPU's maximum frequency, trying scaling_max_freq first and cpuinfo_max_freq if
	 * that yields -1. It returns -1 when both fail.
	 */
	private int getCpuClockSpeed() {
        int speed = getCpuClockSpeed("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
		
        if (speed == -1) {
        	speed = getCpuClockSpeed("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        }
        
        return speed;
    }

	/**
	 * Runs cat on the path, concatenates its output, keeps only the digit characters and parses
	 * them. For example, "1512000\n" becomes 1512000. It returns -1 on an I/O failure, empty
	 * output or a number too large for an int.
	 */
	private int getCpuClockSpeed(String path) {

        int speed = -1;
    	String output="";
    	InputStream is = null;
    	try {
    	    String[] ex = {"/system/bin/cat", path};
    	    java.lang.Process process = new ProcessBuilder(ex).start();
    	    is = process.getInputStream();
    	    byte[] buffer = new byte[1024];
    	    while (is.read(buffer) != -1) {
    	        // Decodes the whole 1024-byte buffer, not just the bytes read; the zero filler is
    	        // not a digit, so the filter below removes it.
    	        String read = new String(buffer);                       
                output += read;
    	    }
    	} catch (IOException e) {
    	    e.printStackTrace();
    	}
    	finally {
    		try {
    			// If the process failed to start, is is still null; the resulting exception is
    			// swallowed by the catch below.
    			is.close();
    		}
    		catch (Exception e) {
    			// ignore
    		}
    	}
    	
    	if (output.length() > 0) {
    		StringBuffer speedString = new StringBuffer(output.length());
			for (int i = 0; i < output.length(); ++i) {
				char ch = output.charAt(i);
				
					if ((ch >= '0')&&(ch <= '9')) {
						speedString.append(ch);
					}					
    		}
			
			if (speedString.length() > 0) {
				try {
					speed = Integer.parseInt(speedString.toString());
				}
				catch (NumberFormatException e) {
					// ignore
				}
			}
    	}
    	
    	return speed;
	}
	
	/**
	 * Computed once and cached. HD is chosen for exactly DENSITY_HIGH or for screens of at least
	 * 800×480 pixels. A known CPU maximum of 750 MHz or less forces SD. For example, 600000 kHz
	 * gives 600 and SD, while 1000000 kHz keeps HD. An unknown speed (-1) leaves the display-based
	 * result.
	 */
	public boolean decideHdUsage() {
		if (mHdUsage == USE_UNDEFINED) {
			mHdUsage = USE_SD;
	    	DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
	    		mHdUsage = USE_HD;
	    	} else if (dm.widthPixels >= 800 && dm.heightPixels >= 480) {
	    		mHdUsage = USE_HD;
	    	}
	    	
	    	int maxSpeedKhz = getCpuClockSpeed();
			if (maxSpeedKhz >= 0) {
				if (maxSpeedKhz/1000 <= 750) {
					mHdUsage = USE_SD;
				}
			}
		}
		return mHdUsage == USE_HD;
	}
	
	/**
	 * Creates the OpenGL view, the loader, the debug buttons and the ad layout.
	 */
	@SuppressLint("NewApi")
	public void onCreateGame() {
		
		if (mGlView == null) {
			
			DisplayMetrics dMetrics = new DisplayMetrics();
	    	getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
			// The renderer receives the full display size in pixels as its frame.
			Rect frame = new Rect(0, 0, dMetrics.widthPixels, dMetrics.heightPixels);
			
			// surface view
			this.setContentView(R.layout.main);
			mGlView = (GLSurfaceView) this.findViewById(R.id.CCGLSurfaceView1);
			loader = (LinearLayout) this.findViewById(R.id.loader);
			mDebugButtonPause = (ImageView) this.findViewById(R.id.pause);
			mDebugButtonNext = (ImageView) this.findViewById(R.id.next);
			
			mRenderer = new GLRenderer(this, frame, mGlView);
			mGlView.setEventDelegate(mRenderer);
			// A 20 ms delay; applicationDidFinishLaunching turns it into a 0.02 s animation
			// interval.
			mGlView.setDelay(20);
			
			createDebugVersion();
			// A top-aligned RelativeLayout is laid over the content and handed to the framework as
			// the ad container before the "MyAds" manager is initialised and listened to.
			if (mShowAds) {
				RelativeLayout layout = new RelativeLayout(this);
				FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				frameLayoutParams.gravity = Gravity.TOP;
	 
				layout.setVisibility(View.VISIBLE);
				layout.bringToFront();
	 
				addContentView(layout, frameLayoutParams);
	 
				getMainGroupInstance().setLayout(layout);
				
				AdManager.init("MyAds");
				
				AdManager.registerBackendListener(mAdBackendListener);				
			}
			
			// The view is told it has focus at once, since the window focus event may already have
			// passed before the view existed.
			mGlView.onWindowFocusChanged(true);
			
			setWakeLock(mGlView);		
			if (ProductFlavorsManager.useGooglePlayServices()) {
				googlePlusHelper.init();
				googlePlusHelper.onStart(this);
			}
		}		

		ItemContainer.getInstance().setResources(getResources());
		mApplicationStarted = true;
		invalidateOptionsMenu();
	}

	/**
	 * Keeps the screen on unless the "keepscreenon.disabled" feature is configured.
	 */
	private void setWakeLock(View view) {
		if (view != null) {
			view.setKeepScreenOn(Configuration.getFeature("keepscreenon.disabled") == null);
		}
	}
	
	private void createDebugVersion() {
		mDisplayFPS			= false;
	}	

	/**
	 * Calls the verification listener directly with an empty config, so startup goes straight to
	 * the more-games screen.
	 */
	private void verifyLicense() {
		mLicenseVerificationListener.onLicenseVerified("");
	}
	
	/**
	 * True by default. analyzePackageName sets it from the package suffix and the persisted
	 * "CNS_A" flag, and disableAds clears it.
	 */
	boolean mShowAds = true;
	
	public boolean hasShowAds() {
		return mShowAds;
	}
	
	/**
	 * Interstitials require ads to be on and the tutorial-skip flag to be set.
	 */
	public boolean canShowInterstitial() {
		return mShowAds && maySkipTutorial();
	}
	
	/**
	 * Persists "CNS_A" so analyzePackageName keeps ads off on later launches. It then hides the
	 * banner and gives the open pasture a zero ad area.
	 */
	public void disableAds() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("CNS_A", true);
		edit.commit();
		
		hideAd();
		googlePlusHelper.setFriendListRecreate();
		mShowAds = false;
		
		if (mPastureScene != null) {
			mPastureScene.setAdSize(0.0f, 0.0f, true);
		}
	}
	
	/**
	 * Ads are on only if the text after BASIC_PACKAGE_NAME contains "free" and "CNS_A" is not
	 * stored; any other suffix, including an empty one, turns them off. A name shorter than the
	 * prefix returns early and leaves mShowAds at its default.
	 */
	private void analyzePackageName() {
		
		String packageName = getPackageName();
		
		if (packageName.length() < BASIC_PACKAGE_NAME.length()) {
			return;
		}
		
		String lastpart = packageName.substring(BASIC_PACKAGE_NAME.length());
		if (lastpart.contains("free")) {
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			mShowAds = !prefs.getBoolean("CNS_A", false);
		} else {
			mShowAds = false;
		}
	}	
	
	public boolean inappBillingAllowed() {
		return inappBillingAllowed;
	}
	
	/**
	 * Offerwalls are set up only if the flavor enables "use.virtual.currency" (default false).
	 */
	public void initOfferwalls() {		
		if (FrameworkWrapper.getBooleanProperty("use.virtual.currency", ProductFlavorsManager.getGameData(), false)) {
			ProductFlavorsManager.initVirtualCurrency();
		}
	}

	public void initInterstitials() {
		ProductFlavorsManager.initInterstitials();
	}

	/**
	 * Toggles sign-in state: signs out when signed in, otherwise starts a user-initiated sign-in.
	 */
	private void onLogout() {
		if (googlePlusHelper.getHelper() != null && googlePlusHelper.getHelper().isSignedIn()) {

			Map<String, String> eventValues = new HashMap<String, String>();
			eventValues.put("LOGOUT", "Logged out via options!");

			googlePlusHelper.signOut();
		} else {

			Map<String, String> eventValues = new HashMap<String, String>();
			eventValues.put("LOGINS", "Logged in on options button!");

			googlePlusHelper.beginUserInitiatedSignIn();
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		
		try
		{
			googlePlusHelper.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e)
		{
			Log.w(DEBUG_NAME, "GooglePlus layer reported an error.", e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();		

		SharedPreferences pref = getSharedPreferences(P_OPTIONS, MODE_PRIVATE);
		boolean systemNotifications = pref.getBoolean(MainGroup.P_SYSTEM_NOTIFICATIONS, true);
		if (mPlayedGame && systemNotifications) {
			buildDelayedSystemNotification();
		}
				
		if (mPastureScene != null && mPastureScene.isRunning()) {
			// The save runs on the GL thread, where the scene is updated, and re-checks the scene
			// because it may have been left before the task runs.
			runOnGlThread(new Runnable() {						
				@Override
				public void run() {
					if (mPastureScene != null) {
						saveGame();
					}
				}
			});
		}
		
		googlePlusHelper.onStop();
		iapHelper.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mPastureScene != null) {
			mPastureScene.saveInterstitialTimer();
		}
		
		Settings.getInstance().unregisterListener(this);		
		Settings.purge();
				
		TextureWatch.unloadAll();
        
        if (CCDirector.sharedDirector().runningScene() != null) {
        	CCDirector.sharedDirector().end();
        }
        
        if (iapHelper != null) {
        	iapHelper.purge();
        	iapHelper = null;
		}
        if (mRewardedVideoConnector != null) {
        	mRewardedVideoConnector.dispose();
        }
        if (mAdBackendListener != null) {
        	AdManager.unregisterBackendListener(mAdBackendListener);
        	mAdBackendListener = null;
        }
        if (mMoreGamesListener != null) {
        	MoreGamesManager.unregisterBackendListener(mMoreGamesListener);
        	mMoreGamesListener = null;
        }
        if (mVirtualCurrencyListener != null) {
        	VirtualCurrencyManager.unregisterBackendListener(mVirtualCurrencyListener);
        	mVirtualCurrencyListener = null;
        }
        InterstitialManager.dispose("UnityAdsInterstitialsRewarded");
		InterstitialManager.dispose("DefaultInterstitials");
		VirtualCurrencyManager.dispose("DefaultVirtualCurrency");
		AdManager.dispose("MyAds");
		MoreGamesManager.dispose("MyMoreGames");

        mRenderer = null;
        mGlView = null;
		Sounds.purge();
		mPastureScene = null;
		mMenuScene = null;
		ResHandler.purge();
		ItemContainer.purge();
		Configuration.purge();
		
		System.exit(0);
	}

	
	@Override
	protected void onPause() {		
		super.onPause();
		
		if (mPastureScene != null) {
			mPastureScene.saveInterstitialTimer();
		}
		
		if (mApplicationStarted) {
			CCDirector.sharedDirector().pause();
		}
		Sounds.getInstance().onGamePause();	
		HapticLayer.getInstance().pause();	
		
		resumeWaitForResume = true;
		getMainGroupInstance().removeSettingsContentObserver();	
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onOptionsMenuClosed(Menu menu) {
		CCDirector.sharedDirector().setNextDeltaTimeZero(true);
		CCDirector.sharedDirector().resume();
		if (ViewConfiguration.get(this).hasPermanentMenuKey()) {				
			hideActionBar();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DIALOG_ID_DEBUGGING:			
				DebugMenu debugMenu = (DebugMenu) dialog;
				debugMenu.prepareValues(this);		
				break;
				
			case DIALOG_ID_CONFIG_SOUND:					
				Sounds instance = Sounds.getInstance();
				SeekBar sbSound = (SeekBar) dialog.findViewById(R.id.configSoundSlider);
				CheckBox soundEnable = (CheckBox) dialog.findViewById(R.id.configSoundEnable);
				CheckBox reverseStereo = (CheckBox) dialog.findViewById(R.id.configSoundReverseStereo);
				
				sbSound.setProgress(instance.getSliderValue());
				soundEnable.setChecked(instance.isSoundEnabledByOptions());
				reverseStereo.setChecked(instance.isReverseStereo());				
				break;
				
			case DIALOG_ID_ADS_FAILING:												
				break;
				
			case DIALOG_ID_PARENTALLOCK_CONFIG: {
					Button buttonUnset = (Button) dialog.findViewById(R.id.buttonParentalLockConfUnset);
					Button buttonSet = (Button) dialog.findViewById(R.id.buttonParentalLockConfSet);
					
					// Only one of set and unset is enabled, depending on whether a password
					// exists.
					buttonSet.setEnabled(mParentalLockPassword == null);
					buttonUnset.setEnabled(mParentalLockPassword != null);
					
				}
				break;
				
			case DIALOG_ID_PARENTALLOCK_SET:
				{
					EditText passwordEdit = (EditText) dialog.findViewById(R.id.parentalLockPasswordSet);
					EditText confirmEdit = (EditText) dialog.findViewById(R.id.parentalLockPasswordConfirm);				
					passwordEdit.setText("");
					confirmEdit.setText("");

					passwordEdit.requestFocus();				
				}
				break;

			case DIALOG_ID_PARENTALLOCK_UNSET:
			case DIALOG_ID_PARENTALLOCK_CHECK: 				
				{
					EditText passwordEdit = (EditText) dialog.findViewById(R.id.parentalLockPasswordSet);
					passwordEdit.setText("");
					passwordEdit.requestFocus();
				}				
				break;
			case DIALOG_ID_CONFIG_OPTIONS: {
				CheckBox checkMotion = (CheckBox) dialog.findViewById(R.id.config_options_motion_box);
				SeekBar sbVibration= (SeekBar) dialog.findViewById(R.id.config_options_vibration_seekbar);
				CheckBox checkSystemNotifcations = (CheckBox) dialog.findViewById(R.id.config_options_system_notification_box);

				checkMotion.setChecked(mUseAccelerometer);
				
				if (mVibration) {
					// Inverse of the options OK mapping: level 0 is placed at 34, 1 at 68 and 2 at
					// 102; vibration off is placed at 0.
					sbVibration.setProgress((mVibrationLevel+1)*VIBRA_EXTRA_RESOLUTION);					
				} else {
					sbVibration.setProgress(0);
				}
				
				checkSystemNotifcations.setChecked(mSystemNotifications);
				
				UIAccelerometer uia = UIAccelerometer.sharedAccelerometer();
				// The motion checkbox is hidden on devices without an accelerometer.
				if (!uia.hasAccelerometer()) {
					checkMotion.setVisibility(View.GONE);
				}				
				}
				break;	
				
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_ID_DEBUGGING:
				DebugMenu debugMenu = new DebugMenu(this);
				debugMenu.prepareValues(this);
				
				dialog = debugMenu;				
				break;
			case DIALOG_ID_CONFIG_SOUND:
				dialog = createSoundDialog();
				break;
			case DIALOG_ID_CONFIG_OPTIONS:
				dialog = createOptionsDialog();
				break;				
			case DIALOG_ID_PARENTALLOCK_CHECK:
				dialog = createDlgParentalLockCheck();
				break;
			case DIALOG_ID_PARENTALLOCK_CONFIG:
				dialog = createDlgParentalLockConfig();
				break;
			case DIALOG_ID_PARENTALLOCK_SET:
				dialog = createDlgParentalLockSet();
				break;
			case DIALOG_ID_PARENTALLOCK_UNSET:
				dialog = createDlgParentalLockUnset();
				break;	
			case DIALOG_ID_CONFIG_MENU: 
				dialog = createConfigMenuDialog();
				break;
		}

		return dialog;
	}
	
	/**
	 * Removes the lock after the current password is entered. The OK handler is installed in
	 * onShow, replacing the builder's dismissing default, so a wrong password shows a toast and
	 * keeps the dialog open.
	 */
	private Dialog createDlgParentalLockUnset() {
		
		LayoutInflater factory = getLayoutInflater();
		final View textEntryView = factory.inflate(R.layout.dialog_parentallock_currentpassword, null);		

	
		AlertDialog.Builder builder = createAlertDialogBuilder(this);
		builder.setView(textEntryView);
		builder.setTitle(R.string.parental_lock_check);
		builder.setCancelable(true);	
		
		final EditText passwordInput = (EditText) textEntryView.findViewById(R.id.parentalLockPasswordSet);
		
		builder.setNegativeButton(R.string.button_cancel, null);
						
		builder.setPositiveButton(R.string.button_ok, null);
		
		final AlertDialog dialog = builder.create();
	
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				final AlertDialog d = (AlertDialog) dialog;
				Button btn = d.getButton(DialogInterface.BUTTON_POSITIVE);
				btn.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						String pwCheck = passwordInput.getText().toString();
						// With no lock set, equals(null) is false, so every entry counts as wrong.
						if (pwCheck.equals(mParentalLockPassword)) {
							mParentalLockPassword = null;
							
							SharedPreferences prefs = MainGroup.this.getSharedPreferences(MainGroup.P_OPTIONS, MODE_PRIVATE);
							Editor edit = prefs.edit();
							edit.remove(P_PARENTAL_LOCK);
							
							edit.commit();
							d.dismiss();
							
							Toast.makeText(MainGroup.this, R.string.parental_lock_wasremoved, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MainGroup.this, R.string.parental_lock_pw_wrong, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
		return dialog;
	}

	/**
	 * Sets a new password twice-entered. The editor-action listener only toggles the OK button,
	 * while ParentalLockOnClickListener does the final check and saving.
	 */
	private Dialog createDlgParentalLockSet() {
		LayoutInflater factory = getLayoutInflater();
		final View textEntryView = factory.inflate(R.layout.dialog_parentallock_setpassword, null);		

	
		AlertDialog.Builder builder = createAlertDialogBuilder(this);
		builder.setView(textEntryView);
		builder.setTitle(R.string.parental_lock_set);
		builder.setCancelable(true);	
		
		final EditText passwordInput = (EditText) textEntryView.findViewById(R.id.parentalLockPasswordSet);
		final EditText confirmInput = (EditText) textEntryView.findViewById(R.id.parentalLockPasswordConfirm);
		
		builder.setNegativeButton(R.string.button_cancel, null);						
		builder.setPositiveButton(R.string.button_ok, null);
		
		final AlertDialog dialog = builder.create();
	
		dialog.setOnShowListener(new ParentalLockSetShowListener(passwordInput, confirmInput));
		TextView.OnEditorActionListener TVOEAListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Compares only when both fields are non-empty. It returns false so the keyboard's
				// default action still runs.
				if (passwordInput.getText().length() > 0 && confirmInput.getText().length() > 0) {
					if (passwordInput.getText().toString().equals(confirmInput.getText().toString())) {
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					} else {
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						Toast.makeText(MainGroup.this, R.string.parental_lock_pw_nomatch, Toast.LENGTH_LONG).show();
					}						
				}
				return false;
			}
		};
		passwordInput.setOnEditorActionListener(TVOEAListener);
		confirmInput.setOnEditorActionListener(TVOEAListener);
		
		return dialog;
	}

	/**
	 * Lets the user choose between setting and removing the lock. Each button opens the matching
	 * dialog and closes this one.
	 */
	private Dialog createDlgParentalLockConfig() {
		LayoutInflater factory = getLayoutInflater();
		final View textEntryView = factory.inflate(R.layout.dialog_parentallock_config, null);		

	
		AlertDialog.Builder builder = createAlertDialogBuilder(this);
		builder.setView(textEntryView);
		
		builder.setTitle(R.string.parental_lock_config);
		builder.setCancelable(true);	
		
		builder.setPositiveButton(R.string.button_ok, null);
		
		final AlertDialog dialog = builder.create();
		View.OnClickListener action = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch(v.getId()) {
					case R.id.buttonParentalLockConfSet:
						showDialog(DIALOG_ID_PARENTALLOCK_SET);
						dialog.dismiss();
					break;
					case R.id.buttonParentalLockConfUnset:
						showDialog(DIALOG_ID_PARENTALLOCK_UNSET);
						dialog.dismiss();
					break;
				}
			}
		};
		
		Button buttonSet = (Button) textEntryView.findViewById(R.id.buttonParentalLockConfSet);
		Button buttonUnset = (Button) textEntryView.findViewById(R.id.buttonParentalLockConfUnset);
		
		buttonSet.setOnClickListener(action);
		buttonUnset.setOnClickListener(action);
				
		return dialog;
	}

	/**
	 * Asks for the password before a gated action. On a match it posts mParentalLockAction to the
	 * UI thread, clears it and closes; otherwise it shows a toast and stays open.
	 */
	private Dialog createDlgParentalLockCheck() {
		LayoutInflater factory = getLayoutInflater();
		final View textEntryView = factory.inflate(R.layout.dialog_parentallock_currentpassword, null);		

	
		AlertDialog.Builder builder = createAlertDialogBuilder(this);
		builder.setView(textEntryView);
		builder.setTitle(R.string.parental_lock_check);
		builder.setCancelable(true);	
		
		final EditText passwordInput = (EditText) textEntryView.findViewById(R.id.parentalLockPasswordSet);
		
		builder.setNegativeButton(R.string.button_cancel, null);
						
		builder.setPositiveButton(R.string.button_ok, null);
		
		final AlertDialog dialog = builder.create();
	
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				final AlertDialog d = (AlertDialog) dialog;
				Button btn = d.getButton(DialogInterface.BUTTON_POSITIVE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pwCheck = passwordInput.getText().toString();
						if (pwCheck.equals(mParentalLockPassword)) {
							if (mParentalLockAction != null) {
								MainGroup.this.runOnUiThread(mParentalLockAction);
								mParentalLockAction = null;
							}
							d.dismiss();							
						} else {
							Toast.makeText(MainGroup.this, R.string.parental_lock_pw_wrong, Toast.LENGTH_LONG).show();
						}
					}
				});
			}

		});

		return dialog;
	}
	
	/**
	 * The slider and checkbox apply volume immediately and notify the menu background. OK persists
	 * the values, and Cancel restores the snapshot taken by pushSliderValues. Both buttons resume
	 * the director.
	 */
	private Dialog createSoundDialog() {
		boolean soundEnabled = false;
		soundEnabled = Sounds.getInstance().isSoundEnabledByOptions(); 
		
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View soundViewdialog = factory.inflate(R.layout.dialog_config_sound, (ViewGroup) findViewById(R.id.layout_root_sound));
		Resources res = getResources();
		
		AlertDialog.Builder builder = createAlertDialogBuilder(this);
		
		builder.setTitle(R.string.config_dialog_sound_title);	
		
		builder.setView(soundViewdialog);		
		
		final SeekBar sbSound = (SeekBar) soundViewdialog.findViewById(R.id.configSoundSlider);
		sbSound.setMax(100);		
		sbSound.setEnabled(soundEnabled);
		
		sbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Sounds.getInstance().setVolumeSlider(sbSound.isEnabled(), progress);					
				try {
					// A missing menu scene background throws NullPointerException, which is
					// swallowed so volume changes still apply.
					getMenuScene().getBackground().onSoundVolumeChanged();
				}
				catch (NullPointerException e) {
					
				}
			}
		});
		
		CheckBox cbSoundEnable = (CheckBox) soundViewdialog.findViewById(R.id.configSoundEnable);
		cbSoundEnable.setText(res.getString(R.string.config_dialog_sound_enable));
		cbSoundEnable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				
				if (!cb.isChecked()) {
					sbSound.setEnabled(false);
				} else {
					sbSound.setEnabled(true);
				}
				// Only the enabled flag changes here; -1 is passed in place of a slider position.
				Sounds.getInstance().setVolumeSlider(sbSound.isEnabled(), -1);
				try {
					getMenuScene().getBackground().onSoundVolumeChanged();
				}
				catch (NullPointerException e) {
					
				}
			}
		});
		
		final CheckBox cbReverseStereo = (CheckBox) soundViewdialog.findViewById(R.id.configSoundReverseStereo);
		cbReverseStereo.setText(res.getString(R.string.config_dialog_sound_reverse_stereo));

		// Despite its name, cbInputStereo is the sound-enable checkbox, so OK takes the enabled
		// flag from it.
		final CheckBox cbInputStereo = cbSoundEnable;
		builder.setPositiveButton(res.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				
				Sounds soundInstance = Sounds.getInstance();
				soundInstance.setVolumeSlider(cbInputStereo.isChecked(), sbSound.getProgress());
				soundInstance.pushSliderValues();
				soundInstance.setReverseStereo(cbReverseStereo.isChecked());
				
				SharedPreferences settings = getSharedPreferences(P_OPTIONS, MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putInt(P_SOUND_SLIDERVALUE, soundInstance.getSliderValue());
				editor.putBoolean(P_SOUND_ENABLE, soundInstance.isSoundEnabledByOptions());
				editor.putBoolean(P_STEREO_REVERSE, soundInstance.isReverseStereo());

				editor.commit();
				
				dialog.dismiss();
				CCDirector.sharedDirector().resume();
			}
		});
		
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				CCDirector.sharedDirector().resume();
				Sounds.getInstance().popSliderValues();
			}
		});
		
		AlertDialog menuDlg = builder.create();
		
		return menuDlg;
	}
	
	/**
	 * Builds the settings hub. It is kept in mConfigMenuDialog so the logout button can close it
	 * before signing out. Entries not supported by the flavor are hidden.
	 */
	public Dialog createConfigMenuDialog() {
		LayoutInflater factory = getLayoutInflater();
		final View configMenu = factory.inflate(R.layout.config_default, null);		
		
		/* Setup */
		AlertDialog.Builder builder = createAlertDialogBuilder(this);
		builder.setView(configMenu);		
		
		builder.setCancelable(true);			
		builder.setPositiveButton(R.string.button_ok, null);
		
		// button events
		final Button configSound =   (Button) configMenu.findViewById(R.id.config_default_sound);
		final Button configOptions = (Button) configMenu.findViewById(R.id.config_default_options);
		final Button configBuyPoints = (Button) configMenu.findViewById(R.id.config_default_buypoints);
		final Button configAboutMenu = (Button) configMenu.findViewById(R.id.config_default_info);
		final Button configLogout = (Button) configMenu.findViewById(R.id.config_default_logout);
		final Button configGDPR = (Button) configMenu.findViewById(R.id.config_default_gdpr);
		
		View.OnClickListener buttonListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch(v.getId()) {
					case R.id.config_default_sound:
						showDialog(DIALOG_ID_CONFIG_SOUND);
						break;
						
					case R.id.config_default_options:
						showDialog(DIALOG_ID_CONFIG_OPTIONS);
						break;
						
					// The buy-points button opens the parental-lock configuration dialog.
					case R.id.config_default_buypoints:											
						showDialog(DIALOG_ID_PARENTALLOCK_CONFIG);
						break;
					
					case R.id.config_default_info:
						createInfo();
						break;
						
					case R.id.config_default_logout:
						mConfigMenuDialog.dismiss();
						onLogout();
						break;

					case R.id.config_default_gdpr:
						FrameworkWrapper.displayTripletGDPRDialog();
						break;
				}
			}
		};
		configSound.setOnClickListener(buttonListener);
		configOptions.setOnClickListener(buttonListener);
		configBuyPoints.setOnClickListener(buttonListener);
		configAboutMenu.setOnClickListener(buttonListener);
		configLogout.setOnClickListener(buttonListener);
		configGDPR.setOnClickListener(buttonListener);
		
		if (!ProductFlavorsManager.isBillingEnabled()) {
			configBuyPoints.setVisibility(View.GONE);
		}
		
		// The privacy-consent button is hidden for offline, non-free and no-tracking flavors.
		if (ProductFlavorsManager.isOfflineVersion() || !ProductFlavorsManager.isFreeVersion() || ProductFlavorsManager.isNoTrackingVersion()) {
			configGDPR.setVisibility(View.GONE);
		}
		
		if (ProductFlavorsManager.useGooglePlayServices()) {
			if (googlePlusHelper.getHelper() != null && googlePlusHelper.getHelper().isSignedIn()) {
				configLogout
						.setText(R.string.action_googlePlus_logout_message);				
			} else {				
				configLogout.setText(R.string.action_googlePlus_login_message);				
			}
		} else {
			configLogout.setVisibility(View.GONE);
		}
				
		mConfigMenuDialog = builder.create();
		
		return mConfigMenuDialog;
	}
	
	/**
	 * Options for motion control, vibration and reminder notifications. OK copies the values into
	 * fields, persists them to P_OPTIONS and passes the motion setting to the open pasture.
	 */
	private Dialog createOptionsDialog() {
		
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View optionsDialogLayout = factory.inflate(R.layout.dialog_options, (ViewGroup) findViewById(R.id.layout_root_options));
		Resources res = getResources();
		
		
		
		/* Setup */
		AlertDialog.Builder builder = createAlertDialogBuilder(this);
		builder.setView(optionsDialogLayout);
		builder.setTitle(R.string.config_dialog_options_title);
		builder.setView(optionsDialogLayout);
		
		/* Contents */
		final CheckBox configAccelerometerControl = (CheckBox) optionsDialogLayout.findViewById(R.id.config_options_motion_box);
		configAccelerometerControl.setText(res.getString(R.string.config_dialog_options_motion_box));
		
		
		final SeekBar configVibration = (SeekBar) optionsDialogLayout.findViewById(R.id.config_options_vibration_seekbar);
		// 102 equals three vibration steps of 34.
		configVibration.setMax(102);
		configVibration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
				// snap to the nearest vibration level step
				seekBar.setProgress((seekBar.getProgress()+VIBRA_EXTRA_RESOLUTION/2)/VIBRA_EXTRA_RESOLUTION*VIBRA_EXTRA_RESOLUTION);
			}
			
		});
		
		// The vibration controls are hidden if the device has no vibrator or the build has no
		// haptics.
		if (!deviceHasVibrator() || !HapticLayer.BUILD_HAS_HAPTICS) {
			configVibration.setVisibility(View.GONE);
			optionsDialogLayout.findViewById(R.id.config_options_vibration_text).setVisibility(View.GONE);
		}
		
		final CheckBox configSystemNotifications = (CheckBox) optionsDialogLayout.findViewById(R.id.config_options_system_notification_box);
		configSystemNotifications.setText(res.getString(R.string.config_dialog_options_notification_box));
				
		builder.setPositiveButton(res.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {			
				mUseAccelerometer = configAccelerometerControl.isChecked();
				mSystemNotifications = configSystemNotifications.isChecked();
				boolean vibra = configVibration.getProgress() > 0;
				
				// Turning vibration off also closes the haptic layer; turning it on just sets the
				// flag.
				if (vibra != mVibration) {
					mVibration = vibra; 
					if (mVibration == false) {
						HapticLayer.getInstance().close();
					}
				}
				
				if (mVibration) {
					// For example, 68/34 − 1 gives level 1. While vibration is off the previous
					// level is kept.
					mVibrationLevel = configVibration.getProgress()/VIBRA_EXTRA_RESOLUTION-1;
				}
				
				SharedPreferences.Editor optionsChangedEditor = MainGroup.this.getSharedPreferences(MainGroup.P_OPTIONS, Context.MODE_PRIVATE).edit();
				optionsChangedEditor.putBoolean(MainGroup.P_SYSTEM_NOTIFICATIONS, mSystemNotifications);
				optionsChangedEditor.putBoolean(MainGroup.P_MOTION_CONTROL, mUseAccelerometer);
				optionsChangedEditor.putBoolean(MainGroup.P_VIBRATION, mVibration);
				optionsChangedEditor.putInt(MainGroup.P_VIBRATION_LEVEL, mVibrationLevel);
				optionsChangedEditor.commit();
				
				if (mPastureScene != null) {
					mPastureScene.setAccelerometerEnabled(mUseAccelerometer);
				}
								
				dialog.dismiss();
				CCDirector.sharedDirector().resume();
			}
		});
		
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				CCDirector.sharedDirector().resume();
			}
		});
		
		AlertDialog menuDlg = builder.create();
		return menuDlg;
	}

	public int getPastureId() {
		if (mPastureScene == null) {
			return NO_PASTURE;
		}
		return mProfileId;
	}
	
	public PastureScene getPastureScene() {
		return mPastureScene;
	}
	
	public Constants getConstants() {
		return mConstants;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	
		case R.id.config_default_buypoints:
			showDialog(DIALOG_ID_PARENTALLOCK_CONFIG);
			hideActionBar();
			return true;
		case R.id.config_default_sound:
			showDialog(DIALOG_ID_CONFIG_SOUND);
			hideActionBar();
			return true;
		case R.id.config_default_info:
			createInfo();
			return true;
		case R.id.config_default_options:
			showDialog(DIALOG_ID_CONFIG_OPTIONS);
			hideActionBar();
			return true;
		case R.id.action_restart:
			if (mPastureScene != null) {
				mPastureScene.restartWorld();
			}
			hideActionBar();
			return true;
		case R.id.action_cheat_points:
			if (mPastureScene != null) {			
				// With billing support, the cheat goes through the purchase success path with the
				// profile id as payload; otherwise the points go straight to the HUD.
				if (iapHelper != null && iapHelper.mBillingSupported) {
					iapHelper.triggerBuySuccess("bundle_stars_2500", 1, "#"+mProfileId);	
				} else {					
					mPastureScene.hud.addHappyPoints(CHEATPOINT_COUNT);					
				}
			}
			hideActionBar();
			return true;
		case R.id.action_reload_ads:
			hideActionBar();
			return true;
		case R.id.action_debug_show_env:
			showDialog(DIALOG_ID_DEBUGGING);
			Sounds.getInstance().onGamePause();				
			hideActionBar();
			return true;
			
		case R.id.config_default_logout:
			onLogout();
			hideActionBar();
			return true;
		
		case R.id.action_reduce_progress:
			if (mPastureScene != null) {
				if (mPastureScene.random.nextBoolean()) {
					mPastureScene.levelControl.advanceLevel(1 + 14);
				} else {
					mPastureScene.levelControl.advanceLevel(mPastureScene.levelControl.getNextScenarioOptions()[0]);
				}
			}
			hideActionBar();
			return true;
			
		case R.id.action_unlock_all:
			if (mPastureScene != null) {
				ItemContainer.getInstance().unlockAllItems();
			}
			hideActionBar();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Debug controls. Pause toggles the director and swaps its icon, showing the next button while
	 * paused. Next runs the director briefly and re-pauses it from a Timer thread.
	 */
	public void onButtonClick(View sender) {
		
		int id = sender.getId();
		CCDirector director = CCDirector.sharedDirector();
		
		switch (id) { 
			case R.id.pause: 
				
				Settings.getInstance().triggerUpdate();
			
				if (director.isPaused()) {
					
					mDebugButtonPause.setImageResource(R.drawable.debug_pause);
					mDebugButtonNext.setVisibility(View.GONE);
					director.setNextDeltaTimeZero(true);
					director.resume();
					
				} else {
					
					mDebugButtonPause.setImageResource(R.drawable.debug_go);
					mDebugButtonNext.setVisibility(View.VISIBLE);
					director.pause();
		  
				}	
			    break;
			    
		case R.id.next:						    
			director.resume();
						
			TimerTask task = new TimerTask() {			
					@Override
					public void run() {
					CCDirector.sharedDirector().pause();								
				}
			};
				
			Timer timer = new Timer();
			// With the default factor of 0.25 the delay is round(32.5) = 33 ms.
			timer.schedule(task, Math.round(mDebugFrameFactor*130.0f));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes the current pasture to its savegame file.
	 */
	public void saveGame() {
		if (mPastureScene == null) {
			return;
		}
		if (mPastureScene.getTimeSinceLastSave() <= 0) {
			return;
		}
		File saveGameFile = getSavegameFile(mProfileId);
		File saveGameStoreFile = getSavegameFileStore(mProfileId);
		
		
		try {
			ProfileScene.SaveInformation saveInfo = ProfileScene.SaveInformation
					.extract(mPastureScene);

			FileOutputStream fos = new FileOutputStream(saveGameStoreFile);
			mPastureScene.save(fos);
			fos.flush();
			fos.close();

			saveGameFile.delete();
			if (saveGameStoreFile.renameTo(saveGameFile))
			{
				saveInfo.store(mProfileId, getPreferences(MODE_PRIVATE));
				
				storePremiumGiftState();
			}
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_NAME, "saving failed!", e);
		} catch (IOException e) {
			Log.e(DEBUG_NAME, "saving failed!", e);
		}
	}
	
	/**
	 * Returns 0 for a negative id. File.lastModified also returns 0 when the file does not exist.
	 */
	public long savegameLastModified(int profileId) {
		if (profileId < 0) {
			return 0;
		}
		File saveGameFile = getSavegameFile(profileId);
		return saveGameFile.lastModified();
	}
	
	/**
	 * Checks profiles 0, 1 and 2 and stops at the first existing save.
	 */
	public boolean savegameHasAny() {
		for (int i = 0; i < 3; ++i) {
			if (savegameLastModified(i) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Created lazily. Its first call needs mConstants and mRandom from
	 * applicationDidFinishLaunching.
	 */
	public MainMenuScene getMenuScene() {
		if (mMenuScene == null) {
			mMenuScene = MainMenuScene.createWithActivity(MainGroup.this, mConstants, mRandom);
		}
		return mMenuScene;
	}

	/**
	 * Tests only whether the key exists, so a stored total of 0 still counts as bought.
	 */
	public boolean hasBoughtPoints(int profileId) {
		SharedPreferences prefs = MainGroup.this.getPreferences(Context.MODE_PRIVATE);
    	return prefs.contains(P_BOUGHT_HAPPYPOINTS_PREFIX+profileId);
	}

	/**
	 * Deletes the profile's save file and its bought-points total.
	 */
	public void deleteSavegame(int profileId) {
		if (profileId < 0) {
			return;
		}
		getSavegameFile(profileId).delete();
		
		SharedPreferences prefs = MainGroup.this.getPreferences(Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.remove(P_BOUGHT_HAPPYPOINTS_PREFIX+profileId);
		edit.commit();		
	}

	@Override
	public void applicationDidFinishLaunching() {
		// cocos2d instance
		CCDirector director = CCDirector.sharedDirector();
		// Converts the view delay to seconds: 20 ms becomes 0.02.
		director.setAnimationInterval(((float)mGlView.getDelay())/1000.f);
		director.setOpenGLView(mRenderer);
		director.enableRetinaDisplay(decideHdUsage());
			
		ItemPack0.enable();
		ItemPack1.enable();
		ItemPack2.enable();
		ItemPack3.enable();
		ItemPack4.enable();
		ItemPack5.enable();
		
		mConstants = new Constants(this);
		mRandom = new Random();

		if (mRewardedVideoConnector != null) {
			mRewardedVideoConnector.setConstants(mConstants);
		}

		// make splashscene with logo
		director.runWithScene(SplashScene.createWithActivity(this));

		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		CCTouchDispatcher.sharedDispatcher().setMultipleTouchEnable(true);

		// preload the fps images
		CCTextureCache.sharedTextureCache().addImage("fps_images.png");

		CCDirector.sharedDirector().setDisplayFPS(mDisplayFPS);
		CCDirector.sharedDirector().setProjection(CCDirector.ccDirectorProjection.kCCDirectorProjection2D);		
	}
	
	public static AlertDialog.Builder createAlertDialogBuilder(Activity dp) {
		return new MaterialAlertDialogBuilder(dp);
	}

	public static MainGroup getMainGroupInstance() {
		return (MainGroup) instance;
	}

	/**
	 * A negative id keeps the current profile. The new scene takes the menu graphics, so the menu
	 * scene must already exist. An existing save file is connected before fillWorld builds the
	 * world.
	 */
	public PastureScene createPasture(int profileId) {
		if (profileId >= 0) {
			mProfileId = profileId;
		}
		
		mCurrencyProfile = mProfileId;
		
		ItemContainer.getInstance().resetPermissions();
		Sounds.getInstance().setAmbientIndex(0);


		mPastureScene = CCNode.node(PastureScene.class);
		mPastureScene.setMain(MainGroup.this, mConstants, mMenuScene.getMenuGraphics(), mRandom);
		mPastureScene.setAccelerometerEnabled(mUseAccelerometer);
		File input = getSavegameFile(mProfileId);
		if (input.exists() && input.isFile()) {
			try {
				mPastureScene.connectWithSave(new FileInputStream(input));
			} catch (FileNotFoundException e) {
				Log.e(DEBUG_NAME, "Couldn't read save!", e);
			}
		}
		mPastureScene.fillWorld(Settings.getInstance());
		mPastureScene.hud.updateBoughtHappyPoints();
		return mPastureScene;
	}

	/**
	 * Save path in the app's files dir. For example, profile 1 gives ".../pasture1.save"; a
	 * negative id uses the current profile.
	 */
	protected File getSavegameFile(int profileId) {
		String path = "";

		if (profileId < 0) {
			path += "pasture" + mProfileId + ".save";
		} else {
			path += "pasture" + profileId + ".save";
		}
		return new File(getFilesDir().getAbsolutePath() + "/" + path);
	}

	/**
	 * Temporary write target for saveGame, named like the save file but ending in ".copy".
	 */
	protected File getSavegameFileStore(int profileId) {
		String path = "";

		if (profileId < 0) {
			path += "pasture" + mProfileId + ".copy";
		} else {
			path += "pasture" + profileId + ".copy";			
		}
		return new File(getFilesDir().getAbsolutePath() + "/" + path);
	}

	/**
	 * Shows the about text with the version and license texts. The privacy button is added only
	 * when the flavor is not offline, and OK resumes the director.
	 */
	private void createInfo() {
		Resources res = getResources();
		AlertDialog.Builder builder = createAlertDialogBuilder(this);
		builder.setTitle(res.getString(R.string.config_dialog_about_title));
		
		String message = "";
		
		if (LevelController.HAS_GOOGLE_PLAY_SCENARIO) {
			message += "\n\n"+res.getString(R.string.text_licence_google);
		}
		
		message += "\n\n"+res.getString(R.string.text_licence_lwjgl);
		message += "\n\n"+ res.getString(R.string.text_licence_libgdx);
		String aboutText = res.getString(R.string.config_dialog_about_extramenu1) + "\n"
						+ res.getString(R.string.config_dialog_about_extramenu2) + "\n" 
						+ res.getString(R.string.config_dialog_about_license) + "\n"
						+ "v"+getVersion() + message;
		
		builder.setMessage(aboutText);
		
		builder.setCancelable(true);
		
		if (!FrameworkWrapper.getBooleanProperty("offline.version", ProductFlavorsManager.getGameData(), false)) {
			builder.setNeutralButton(R.string.privacy_dialog_title, new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface dialog, int which) {
										
					Intent intent = new Intent(Intent.ACTION_VIEW);
					
					intent.setData(Uri.parse("http://play.studio.example/privacy"));
					
					startActivity(intent);
				}
			});
		}
		
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int which) {					 
				dialog.dismiss();
				CCDirector.sharedDirector().resume();
			}
		});
		builder.show();
		
		MainGroup.getMainGroupInstance().hideActionBar();
	}
	
	public void setPlayedGame(boolean playedGame) {
		mPlayedGame = playedGame;
	}

	/**
	 * Returns an empty string if the package info cannot be read, which displays as a bare "v".
	 */
	private String getVersion() {
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(DEBUG_NAME, "Version information not found", e);
		}
		return version;
	}

	/**
	 * Installs the OK handler only after the dialog is shown, when the button exists, so
	 * ParentalLockOnClickListener decides whether the dialog closes.
	 */
	class ParentalLockSetShowListener implements AlertDialog.OnShowListener {
		private final EditText passwordInput;
		private final EditText confirmInput;

		ParentalLockSetShowListener(EditText passwordInput, EditText confirmInput) {
			this.passwordInput = passwordInput;
			this.confirmInput = confirmInput;
		}

		@Override
		public void onShow(DialogInterface dialog) {
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ParentalLockOnClickListener((AlertDialog) dialog, passwordInput, confirmInput));
		}
	}

	public boolean hasParentalLock() {
		return mParentalLockPassword != null;
	}
	
	/**
	 * Purchases go straight to billing without a lock. With a lock, the purchase is parked in
	 * mParentalLockAction and the check dialog is shown.
	 */
	public void requestPurchase(final String sku) {
		Runnable lockAction = new Runnable() {
			@Override
			public void run() {
				iapHelper.requestPurchase(sku);
			}
		};
		if (mParentalLockPassword == null) {
			lockAction.run();
		} else {
			// parental lock must be passed		
			mParentalLockAction = lockAction;		
			showDialog(DIALOG_ID_PARENTALLOCK_CHECK);			
		}
	}

	/**
	 * Saves a new lock password. An empty password is ignored without a message, and mismatched
	 * entries show a toast while the dialog stays open.
	 */
	class ParentalLockOnClickListener implements View.OnClickListener {
		private final EditText confirmInput;
		private final EditText passwordInput;
		private final AlertDialog dialog;

		ParentalLockOnClickListener(AlertDialog dialog, EditText passwordInput, EditText confirmInput) {
			this.dialog = dialog;
			this.passwordInput = passwordInput;
			this.confirmInput = confirmInput;
		}

		@Override
		public void onClick(View v) {
			String password = passwordInput.getText().toString();
			if (password.length() == 0) {
				return;
			}
			if (!password.equals(confirmInput.getText().toString())) {
				Toast.makeText(MainGroup.this, R.string.parental_lock_pw_nomatch, Toast.LENGTH_LONG).show();
				return;
			}
			Editor editor = getSharedPreferences(P_OPTIONS, MODE_PRIVATE).edit();
			mParentalLockPassword = password;
			editor.putString(P_PARENTAL_LOCK, mParentalLockPassword);
			editor.commit();
			dialog.dismiss();
			Toast.makeText(MainGroup.this, R.string.parental_lock_saved, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void userInteraction() {
		getMainGroupInstance().hideActionBar();		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean isActionBarShowing() {
		if (Application.instance.getActionBar() == null) {
			return false;
		}
		
		return Application.instance.getActionBar().isShowing();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideActionBar() {
		if (Application.instance.getActionBar() != null) {
			Application.instance.getActionBar().hide();
		}		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showActionBar() {
		if (Application.instance.getActionBar() != null) {
			Application.instance.getActionBar().show();
		}
	}
	
	/**
	 * The field changes immediately, while the write is posted to the UI thread, so callers on
	 * other threads do not commit preferences themselves.
	 */
	public void setAllowSkipTutorial() {
		mPlayerAllowSkipTutorial = true;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = getSharedPreferences(P_OPTIONS, MODE_PRIVATE).edit();
				editor.putBoolean(P_ALLOW_SKIP_TUTORIAL, mPlayerAllowSkipTutorial);
				editor.commit();
			}
		});
	}
	
	public boolean maySkipTutorial() {
		return mPlayerAllowSkipTutorial;
	}

	public boolean isCheckForGift() {
		return mCheckGift;
	}

	/**
	 * Reports false until onCreateGame has created the GL view.
	 */
	public boolean hasVibration() {
		if (mGlView != null)
			return mVibration;
		
		return false;
	}
	
	public int getVibrationLevel() {
		return mVibrationLevel;
	}

	/**
	 * Schedules the reminder notification through AlarmReceiver with the text and icon from
	 * resources.
	 */
	private void buildDelayedSystemNotification() {
		Context context = getApplicationContext();
		
		Resources res = context.getResources();

		String tickerText = res.getString(R.string.notification_ticker);
		String notificationTitle = res.getString(R.string.notification_title);
		
		int notificationIcon = R.drawable.ic_notification;
		
		AlarmReceiver.scheduleNotification(tickerText, notificationTitle, "sheep_notify", notificationIcon, true, 72000, null);
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean deviceHasVibrator() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	
		if (vibrator == null) {
			return false;
		}
		return vibrator.hasVibrator();
	}
	
	private void hideSystemNotification() {
		AlarmReceiver.removeAllNotifications();			
	}
	
	/**
	 * The observer is created once, with a Handler bound to the calling thread's looper, and
	 * registered for the system settings URI and its descendants. removeSettingsContentObserver
	 * undoes this.
	 */
	public void addSettingsContentObserver() {
		
		if (mSettingsContentObserver == null) {
			Handler handler = new Handler();

			mSettingsContentObserver = new SettingsContentObserver( handler );
		}
		getApplicationContext().getContentResolver().registerContentObserver(
			    android.provider.Settings.System.CONTENT_URI, true,
			    mSettingsContentObserver );		
	}
	
	public void removeSettingsContentObserver() {
		getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);	
	}
	

	/**
	 * Chooses between a forced and a default dialog request. DEFAULT never forces. REMOVEADS
	 * returns false while ads are off. A forced request is made only if forcing is asked and the
	 * popup was never shown, and the flag is saved first. A default request saves the flag only if
	 * the dialog appears. For example, rate-me forced twice becomes a forced request and then a
	 * default one.
	 */
	public boolean onSuggestNotification(int notificationType, boolean forceShow) {
		String dialogName = "DefaultDialog";
		boolean alreadyShown = false;
		switch(notificationType) {
		case POPUP_ID_DEFAULT:
			forceShow = false;
		break;
		case POPUP_ID_RATEME:
			alreadyShown = mHasShownRateMe;
			dialogName = "MyRateMe";
		break;
		case POPUP_ID_REMOVEADS:
			if (!hasShowAds()) {
				return false;
			}
			
			alreadyShown = mHasShownRemoveAds;
			dialogName = "MyPurchaseDialog";
		break;
		case POPUP_ID_LIKEONFB:
			dialogName = "MyFacebookLikeDialog";			 
			break;
		}
		
		boolean requestShown;
		if (forceShow && !alreadyShown) {
			setNotificationShown(notificationType);
			requestShown = DialogManager.requestDialog(dialogName, DialogRequestType.DIALOG_REQUEST_TYPE_FORCED.ordinal());
		} else {
			requestShown = DialogManager.requestDialog(dialogName, DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal());
			if (requestShown) {
				if (!alreadyShown) {
					setNotificationShown(notificationType);
				}
			}
		}
		
		return requestShown;		
	}	
	
	/**
	 * Records that a popup was shown, in the field and the activity store. Only RATEME and
	 * REMOVEADS have flags; the other ids return early.
	 */
	private void setNotificationShown(int notificationType) {
		
		String prefKey = "";
		switch(notificationType) {
		case POPUP_ID_RATEME:
			mHasShownRateMe = true;
			prefKey = MainGroup.P_FORCED_RATEME;
			break;
		case POPUP_ID_REMOVEADS:
			mHasShownRemoveAds = true;
			prefKey = MainGroup.P_FORCED_REMOVE_ADS;
			break;
		case POPUP_ID_LIKEONFB:
		case POPUP_ID_DEFAULT:
			return;
		}
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean(prefKey, true);
		edit.commit();	
	}

	public boolean isPremiumVersion() {
		String packageName = getPackageName();
		return PACKAGE_NAME_PREMIUM_VERSION.equals(packageName) || PACKAGE_NAME_PREMIUM_TNB_VERSION.equals(packageName);
	}
	
	/**
	 * On first use the state is derived from the flavor's "premium.version" property. It returns
	 * true only while the gift is ready.
	 */
	public boolean isEligibleForPremiumGift() {
		if (mReceivedPremiumGift == PREMIUM_GIFT_UNDEFINED) {
			if (FrameworkWrapper.getBooleanProperty("premium.version", ProductFlavorsManager.getGameData(), false)) {
				mReceivedPremiumGift = PREMIUM_GIFT_READY;
			} else {
				mReceivedPremiumGift = PREMIUM_GIFT_UNAVAILBLE;
			}
		}
		return mReceivedPremiumGift == PREMIUM_GIFT_READY;
	}

	public void setPremiumGiftReceived() {
		if (mReceivedPremiumGift == PREMIUM_GIFT_READY) {
			mReceivedPremiumGift = PREMIUM_GIFT_JUST_SET;
		}		
	}
	
	/**
	 * Runs after every successful save. A just-granted gift becomes DELIVERED and is persisted, so
	 * it is not granted again.
	 */
	public void storePremiumGiftState() {
		if (mReceivedPremiumGift == PREMIUM_GIFT_JUST_SET) {
			mReceivedPremiumGift = PREMIUM_GIFT_DELIVERED;
			SharedPreferences pref = getSharedPreferences(P_OPTIONS, MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt(P_PREMIUM_GIFT_RECEIVED, mReceivedPremiumGift);
			edit.commit();
		}
	}
	
	public void unsetPremiumGiftReceived() {
		if (mReceivedPremiumGift == PREMIUM_GIFT_DELIVERED) {
			mReceivedPremiumGift = PREMIUM_GIFT_UNDEFINED;
			SharedPreferences pref = getSharedPreferences(P_OPTIONS, MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt(P_PREMIUM_GIFT_RECEIVED, mReceivedPremiumGift);
			edit.commit();
		}
	}
	
	public void richAdTrigger() {
		if (mShowAds) {
			InterstitialManager.showInterstitial("DefaultInterstitials");
		}
	}

	/**
	 * Requests an interstitial for later display; the duration argument is not used.
	 */
	public void richAdPrepare(int durationMilliseconds) {
		if (mShowAds) {
			InterstitialManager.requestInterstitial("DefaultInterstitials");
		}
	}

	@Override
	public void onAppResumed() {
	}

	/**
	 * -1 until first read. On that first call getTimeSinceLastRewardedVideo stores the current
	 * time and returns 0; later calls return elapsed seconds, for example 90000 ms gives 90.
	 */
	private long mTimeLastRewardedVideo = -1;

	public float getTimeSinceLastRewardedVideo() {
		if (mTimeLastRewardedVideo < 0) {
			mTimeLastRewardedVideo = System.currentTimeMillis();
			return 0.f;
		}
		
		return (System.currentTimeMillis()-mTimeLastRewardedVideo)*0.001f;
	}

	/**
	 * Caches the "use.rewarded.video" property: -1 unknown, 1 on, 0 off.
	 */
	private int mRewardedVideoSetting = -1;
	public boolean hasRewardedVideo() {
		
		if (mRewardedVideoSetting == -1) {
			
			if (FrameworkWrapper.getBooleanProperty("use.rewarded.video", ProductFlavorsManager.getGameData(), true)) {			
				mRewardedVideoSetting = 1;
			} else {
				mRewardedVideoSetting = 0;
			}
		}
		
		return mRewardedVideoSetting == 1;
	}
	
	/**
	 * Only asks for an interstitial to be loaded; showing it is done by richAdTrigger.
	 */
	public void triggerInterstitial() {
		if (!canShowInterstitial()) {
			return;
		}
		richAdPrepare(0);
	}

	/**
	 * The lock dialog is shown via runOnUiThread, since callers may be on the GL thread.
	 */
	public void triggerOfferwall() {
		final Runnable offerRunnable = new Runnable() {
			@Override
			public void run() {
				VirtualCurrencyManager.requestOffers("DefaultVirtualCurrency");
			}
		};
		
		if (mParentalLockPassword == null) {
			offerRunnable.run();
		} else {
			runOnUiThread(new Runnable() {		
				@Override
				public void run() {
					// parental lock must be passed		
					mParentalLockAction = offerRunnable;	
					showDialog(DIALOG_ID_PARENTALLOCK_CHECK);
				}
			});
		}
	}

	/**
	 * Shows the pause button, and also the next button while paused. Hiding the buttons resumes
	 * the director so the game cannot stay paused without them.
	 */
	void setDebuggingVisibility(boolean value) {
		CCDirector director = CCDirector.sharedDirector();
		if (value) {
			if (director.isPaused()) {
				mDebugButtonPause.setVisibility(View.VISIBLE);
				mDebugButtonNext.setVisibility(View.VISIBLE);
			}
			else {
				mDebugButtonPause.setVisibility(View.VISIBLE);
				mDebugButtonNext.setVisibility(View.GONE);				
			}
		}
		else {
			mDebugButtonPause.setVisibility(View.GONE);
			mDebugButtonNext.setVisibility(View.GONE);
			director.resume();
		} 
	}

	/**
	 * Measured once and cached, so later rotation or resizing is not reflected.
	 */
	public int getDisplayWidth() {
		if (mDisplayWidth == -1) {
		
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			mDisplayWidth = dm.widthPixels;
		}
		return mDisplayWidth;
	}

	@Override
	public void updateSettingsValues(Settings settings) {
		setDebuggingVisibility(settings.animationPauseControls);			
		Sounds.getInstance().setReverseStereo(settings.soundsReverseStereo);			
		mDebugFrameFactor = settings.debugFrameFactor;			
		CCDirector.sharedDirector().setDisplayFPS(settings.debugDisplayFPS);
	}

	/**
	 * The flag is set before the call, because setLoaderVisibility does nothing until it is set.
	 */
	public void makeLoaderDisappear() {
		mFirstLoaderGone  = true;
		setLoaderVisibility(false);
	}

	/**
	 * Only the remove-ads button does anything. It animates and goes through requestPurchase, so
	 * the parental lock applies.
	 */
	IAdBackendListener mAdBackendListener = new IAdBackendListener() {

		@Override
		public void onPresentAd(String placement) {
		}

		@Override
		public void onDismissAd(String placement) {
		}

		@Override
		public void onLeaveApplication(String placement) {
			
		}

		@Override
		public void onRequestAdSuccess(String placement) {
		
		}

		@Override
		public void onRequestAdFailure(String placement, AdError error) {
		}

		@Override
		public void onPressRemoveAdButton(String placement) {
			AdManager.startRemoveAdButtonAnimation("MyAds");
			MainGroup.this.requestPurchase("remove_ads");
		}
	};

	/**
	 * The more-games play button starts the game by calling onCreateGame.
	 */
	IMoreGamesBackendListener mMoreGamesListener = new IMoreGamesBackendListener() {		
		@Override
		public void onPlayButtonClicked(String moreGamesIdentifier) {
			MainGroup.this.onCreateGame();			
		}
	};

	/**
	 * The listener is registered before init and display so that the play click can reach it.
	 */
	private void displayMoregames() {
		MoreGamesManager.registerBackendListener(mMoreGamesListener);
		MoreGamesManager.init("MyMoreGames");
		MoreGamesManager.displayMoreGames("MyMoreGames");
	}

	ILicenseVerificationBackendListener mLicenseVerificationListener = new ILicenseVerificationBackendListener() {
		@Override
		public void onLicenseVerified(String config) {
			displayMoregames();
		}
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mGlView == null) {
			return false;
		}
		
		if (CCTouchDispatcher.sharedDispatcher() != null) {
			if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200) {
				return false;
			}
		}		
		
		updateMenuItems(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if (mGlView == null) {
			return super.onKeyUp(keyCode, event);
		}
		
		if (CCTouchDispatcher.sharedDispatcher() != null) {
			if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200) {
				return false;
			}
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (mGlView == null) {
			return super.onKeyDown(keyCode, event);
		}
		
		boolean touchedRecently = false;
		
		if (CCTouchDispatcher.sharedDispatcher() != null) {
			if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200) {
				touchedRecently = true;
			}
		}
		
		CCDirector.sharedDirector();
		
		switch (keyCode) {
		
			case KeyEvent.KEYCODE_MENU:
				return super.onKeyDown(keyCode, event);
				
			case KeyEvent.KEYCODE_BACK:
				return !touchedRecently;
				
			case KeyEvent.KEYCODE_HOME:
				return super.onKeyDown(keyCode, event);

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return super.onKeyDown(keyCode, event);
			case KeyEvent.KEYCODE_VOLUME_UP:
				return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}

	/**
	 * Drops the pasture reference, stops the ambient sound and hides the banner.
	 */
	public void onLeavingPasture() {
		mPastureScene = null;
		Sounds.getInstance().stopAmbient();
		Sounds.getInstance().updateSounds();
		
		hideAd();
	}

	public void hideAd() {
		AdManager.setAdVisibility("MyAds", false);
	}

	/**
	 * Needs an open pasture. It passes the ad size as a fraction of the window, for example 320×50
	 * in 1280×720 gives 0.25 × about 0.069.
	 */
	public void showAd() {
		AdManager.requestAd("MyAds");
		float height = AdManager.getAdHeight("MyAds");
		float width = AdManager.getAdWidth("MyAds");
		mPastureScene.setAdSize(width / getWindow().getDecorView().getWidth(), height
				/ getWindow().getDecorView().getHeight(), true);
	}

	/**
	 * True once the configured number of days has passed since the stored ask time; with no stored
	 * time the base is 0, so the first check is true.
	 */
	public boolean getAskForFacebook() {
		SharedPreferences pref = MainGroup.this.getSharedPreferences(MainGroup.P_OPTIONS, MODE_PRIVATE);
		
		long lastask = pref.getLong(MainGroup.P_FACEBOOK_QUESTION_LAST_TIME, 0);
		
		Calendar timeBottom = Calendar.getInstance();
		timeBottom.setTimeInMillis(lastask);
		
		timeBottom.add(Calendar.DAY_OF_YEAR, Constants.pauseBetweenFacebookQuestion);

		Calendar nowCal = Calendar.getInstance();
		
		if (nowCal.after(timeBottom)) {			
			return true;
		}
		
		return false;
	}

	/**
	 * Stores the current time as the start of the next waiting period.
	 */
	public void setAskForFacebook() {
		long now = System.currentTimeMillis();
		SharedPreferences pref = MainGroup.this.getSharedPreferences(MainGroup.P_OPTIONS, MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putLong(MainGroup.P_FACEBOOK_QUESTION_LAST_TIME, now);
		edit.commit();
	}
	
	/**
	 * Same rule as the previous check, with its own key and pause length.
	 */
	public boolean getAskForGooglePlus() {
		SharedPreferences pref = MainGroup.this.getSharedPreferences(MainGroup.P_OPTIONS, MODE_PRIVATE);
		
		long lastask = pref.getLong(MainGroup.P_GOOGLEPLUS_QUESTION_LAST_TIME, 0);
		
		Calendar timeBottom = Calendar.getInstance();
		timeBottom.setTimeInMillis(lastask);
		
		timeBottom.add(Calendar.DAY_OF_YEAR, Constants.pauseBetweenGooglePlusQuestion);

		Calendar nowCal = Calendar.getInstance();
		
		if (nowCal.after(timeBottom)) {			
			return true;
		}
		
		return false;
	}

	public void setAskForGooglePlus() {
		long now = System.currentTimeMillis();
		SharedPreferences pref = MainGroup.this.getSharedPreferences(MainGroup.P_OPTIONS, MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putLong(MainGroup.P_GOOGLEPLUS_QUESTION_LAST_TIME, now);
		edit.commit();
	}
	
	public RewardedVideoConnector mRewardedVideoConnector;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Resumes sound, haptics, the started director and the settings observer only when neither
	 * onResume nor focus is still awaited.
	 */
	private void resumeApplication() {
		if (!resumeWaitForResume && !resumeWaitForFocus) {
			Sounds.getInstance().onGameResume();
			HapticLayer.getInstance().resume();
			if (mApplicationStarted == true) {
				CCDirector.sharedDirector().resume();
			}
			getMainGroupInstance().addSettingsContentObserver();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		resumeWaitForFocus = !hasFocus;
		
		if (mGlView != null) {
			mGlView.onWindowFocusChanged(hasFocus);
		}
		
		// only correct Resume state when Resume() was already called
		if (hasFocus) {
			resumeApplication();			
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onRequestActionBar() {
        if (getActionBar() == null) {
            return false;
        }

        if (!getActionBar().isShowing()) {			
            Application.instance.getActionBar().show();
        }
		return true;
	}

	/**
	 * Asks the user about a permission. Yes asks the running screenshot scene to request it, while
	 * No or cancel tell that scene it was denied. Nothing is shown when no scene is running.
	 */
	public void onRequestPermissionsResultTTT(int requestCode, String[] permissions, int[] grantResults) {
		
		CCScene scene = CCDirector.sharedDirector().runningScene();
		if (scene == null)
			return;
		
		AlertDialog.Builder builder = createAlertDialogBuilder(Application.getInstance());
		
		Context context = Application.getInstance();
		
		builder.setTitle(context.getString(R.string.permission_popup_title));
		builder.setMessage(context.getString(R.string.permission_popup_description));
		builder.setPositiveButton(context.getString(R.string.permission_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				CCScene scene = CCDirector.sharedDirector().runningScene();
				if (scene == null)
					return;
				
				if (scene instanceof ScreenshotScene) {
					((ScreenshotScene)scene).requestPermission();
				}
			}
		});
		
		builder.setNegativeButton(context.getString(R.string.permission_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				CCScene scene = CCDirector.sharedDirector().runningScene();
				if (scene == null)
					return;
				
				if (scene instanceof ScreenshotScene) {
					((ScreenshotScene)scene).OnPermissionDenied();
				}
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {	
				CCScene scene = CCDirector.sharedDirector().runningScene();
				if (scene == null)
					return;
				
				if (scene instanceof ScreenshotScene) {
					((ScreenshotScene)scene).OnPermissionDenied();
				}
			}
		});
		
		builder.create();
		builder.show();
	}

	
	/**
	 * Offline flavors and users who already confirmed go straight to the more-games screen.
	 * Otherwise the consent dialog is shown, and only a confirmation is stored and continues
	 * there.
	 */
	private void displayGDPRDialog(boolean directly, boolean comesFromOptions) {
		if (ProductFlavorsManager.isOfflineVersion()) {
			displayMoregames();
		} else {
			SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
			boolean gdprConfirmed = pref.getBoolean(P_GDPR_CONFIRMED, false);
			if (gdprConfirmed) {
				displayMoregames();
			} else {
				FrameworkWrapperPlatform.displayGDPRDialog(new FrameworkWrapperPlatform.GDPRDialogListener() {
										
						@Override
						public void onGDPRButtonClicked(boolean confirmed) {
							if (confirmed) {			
								SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = pref.edit();
								edit.putBoolean(P_GDPR_CONFIRMED, true);
								edit.commit();
								
								displayMoregames();
							}
						}
					},
					false,
					false
				);
			}
		}		
	}

}
