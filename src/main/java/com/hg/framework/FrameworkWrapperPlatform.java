/*
 * Routes platform callbacks between the native framework and Java listeners. startup gives each
 * manager an integer callback id, which is the ordinal of its CallbackObjects constant.
 * displayGDPRDialog and addSafeAreaChangeListener pass FRAMEWORK plus a CallbackMethods ordinal to
 * FrameworkWrapper. The fire methods then deliver events to listeners held in one shared static
 * list. GDPR and safe-area listeners share that list and are told apart with instanceof. nativeLog
 * maps numeric log levels onto android Log calls under one tag.
 */
package com.hg.framework;

import android.util.Log;

import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.CloudStorageManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.ExpansionFileManager;
import com.hg.framework.manager.InputManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.LicenseVerificationManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.MultiplayerManager;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.VirtualCurrencyManager;

import java.util.ArrayList;
import java.util.Iterator;

public class FrameworkWrapperPlatform {
	
	/**
	 * Fully qualified class-name strings for backend implementations, grouped by manager kind
	 * through their prefixes.
	 */
	public static interface Backends {
		public static final String AD_BACKEND_DUMMY = "com.hg.framework.dummy.AdBackendDummy";
		public static final String ANALYTICS_BACKEND_DUMMY = "com.hg.framework.dummy.AnalyticsBackendDummy";
		public static final String ANALYTICS_BACKEND_GOOGLEPLAY = "com.hg.framework.AnalyticsBackendGoogle";
		public static final String BILLING_BACKEND_DUMMY = "com.hg.framework.dummy.BillingBackendDummy";
		public static final String BILLING_BACKEND_GOOGLE_PLAY = "com.hg.framework.BillingBackendGooglePlay";
		public static final String BILLING_BACKEND_AMAZON = "com.hg.framework.BillingBackendAmazon";
		public static final String BILLING_BACKEND_SAMSUNG = "com.hg.framework.BillingBackendSamsung";
		public static final String DIALOG_BACKEND_INFO = "com.hg.framework.dialog.DialogBackendInfo";
		public static final String DIALOG_BACKEND_DUMMY = "com.hg.framework.dummy.DialogBackendDummy";
		public static final String DIALOG_BACKEND_PURCHASE_ITEM = "com.hg.framework.dialog.DialogBackendPurchaseItem";
		public static final String DIALOG_BACKEND_RATE_ME = "com.hg.framework.dialog.DialogBackendRateMe";
		public static final String DIALOG_BACKEND_FACEBOOK_LIKE = "com.hg.framework.dialog.DialogBackendFacebookLike";
		public static final String DIALOG_BACKEND_META_CONFIG = "com.hg.framework.DialogBackendMetaConfig";
		public static final String INTERSTITIAL_BACKEND_DUMMY = "com.hg.framework.dummy.InterstitialBackendDummy";
		public static final String INTERSTITIAL_BACKEND_AD_COLONY = "com.hg.framework.InterstitialBackendAdColony";
		public static final String INTERSTITIAL_BACKEND_CHARTBOOST = "com.hg.framework.InterstitialBackendChartboost";
		public static final String INTERSTITIAL_BACKEND_ADMOB = "com.hg.framework.InterstitialBackendAdmob";
		public static final String INTERSTITIAL_BACKEND_META_CONFIG = "com.hg.framework.InterstitialBackendMetaConfig";
		public static final String INTERSTITIAL_BACKEND_UNITY_ADS = "com.hg.framework.InterstitialBackendUnityAds";
		public static final String AD_BACKEND_ADMOB = "com.hg.framework.AdBackendAdmob";
		public static final String LICENSING_BACKEND_DUMMY = "com.hg.framework.dummy.LicenseVerificationBackendDummy";
		public static final String LICENSING_BACKEND_GOOGLEPLAY = "com.hg.framework.GooglePlayLicenseVerification";
		public static final String MOREGAMES_BACKEND_DUMMY = "com.hg.framework.dummy.MoreGamesBackendDummy";
		public static final String MOREGAMES_BACKEND_RICH_MORE_GAMES_JAVA = "com.hg.framework.moregames.MoreGamesBackendRichMoreGamesJava";
		public static final String MOREGAMES_BACKEND_RICH_MORE_GAMES = "com.hg.framework.moregames.MoreGamesBackendRichMoreGames";
		public static final String VIRTUALCURRENCY_BACKEND_DUMMY = "com.hg.framework.dummy.VirtualCurrencyBackendDummy";
	    public static final String VIRTUALCURRENCY_BACKEND_IRONSOURCE = "com.hg.framework.VirtualCurrencyBackendSupersonic";
		public static final String VIRTUALCURRENCY_BACKEND_FYBER = "com.hg.framework.VirtualCurrencyBackendSponsorpay";
		public static final String VIRTUALCURRENCY_BACKEND_META_CONFIG = "com.hg.framework.VirtualCurrencyBackendMetaConfig";
	}
	
	/**
	 * Ordinals are sent as numeric callback ids, so inserting or reordering constants changes the
	 * id each manager receives. Adding new constants only at the end keeps existing ids stable.
	 */
	public static enum CallbackObjects {
		FRAMEWORK,
		LICENSE_VERIFICATION_MANAGER,
		AD_MANAGER,
		ANALYTICS_MANAGER,
		BILLING_MANAGER,
		CLOUD_STORAGE_MANAGER,
		DIALOG_MANAGER,
		EXPANSION_FILE_MANAGER,
		INPUT_MANAGER,
		INTERSTITIAL_MANAGER,
		MORE_GAMES_MANAGER,
		MULTIPLAYER_MANAGER,
		SOCIAL_GAMING_MANAGER,
		VIRTUAL_CURRENCY_MANAGER
	}
	
	/**
	 * Ordinals are passed to FrameworkWrapper as method ids, so constant order matters here as
	 * well.
	 */
	public static enum CallbackMethods {
		CALLBACK_ON_GDPR_BUTTON_CLICKED,
		CALLBACK_ON_SAFE_AREA_CHANGED
	}
	
	/**
	 * Holds both GDPR and safe-area listeners, since both interfaces extend
	 * FrameworkMarkerInterface. The contains checks before each add keep a listener in the list
	 * only once.
	 */
	private static ArrayList<FrameworkMarkerInterface> backendListeners = new ArrayList<FrameworkMarkerInterface>();
	
	private static final String LOG_TAG = "HG-Framework";
	
	public static void displayGDPRDialog(GDPRDialogListener listener, boolean accepted, boolean ccpaCompliance) {
		// Calling this again with the same listener does not duplicate it. Every GDPR listener in
		// the list is answered by the next fireGDPRCallback.
		if (!backendListeners.contains(listener)) {
			backendListeners.add(listener);
		}
		FrameworkWrapper.displayGDPRDialog(CallbackObjects.FRAMEWORK.ordinal(), CallbackMethods.CALLBACK_ON_GDPR_BUTTON_CLICKED.ordinal(), accepted, ccpaCompliance);
	}
	
	public static void fireGDPRCallback(boolean result) {
		// GDPR listeners are one-shot and get removed once notified
		Iterator<FrameworkMarkerInterface> iterator = backendListeners.iterator();
		// An explicit Iterator is used so that iterator.remove can drop entries mid-loop without
		// throwing ConcurrentModificationException. Safe-area listeners are skipped and stay
		// registered.
		while (iterator.hasNext()) {
			FrameworkMarkerInterface listener = iterator.next();
			if (listener instanceof GDPRDialogListener) {
				((GDPRDialogListener) listener).onGDPRButtonClicked(result);
				iterator.remove();
			}
		}
	}
	
	/**
	 * Safe-area listeners are not removed after notification; they stay until
	 * removeSafeAreaChangeListener is called.
	 */
	public static void fireOnSafeAreaChanged() {
		for (FrameworkMarkerInterface listener: backendListeners) {
			if (listener instanceof SafeAreaChangeListener) {
				((SafeAreaChangeListener) listener).onSafeAreaChanged();
			}
		}
	}
	
	/**
	 * Lets add and remove talk to FrameworkWrapper only on the transitions between zero and one
	 * safe-area listener.
	 */
	private static boolean hasSafeAreaChangeListener() {
		for (FrameworkMarkerInterface listener: backendListeners) {
			if (listener instanceof SafeAreaChangeListener) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Levels 0 to 4 map to verbose, debug, info, warn and error; for example, 3 goes to Log.w. Any
	 * other value is silently dropped.
	 */
	public static void nativeLog(int logLevel, String message) {
		switch (logLevel) {
		case 0:
			Log.v(LOG_TAG, message);
			break;
			
		case 1:
			Log.d(LOG_TAG, message);
			break;
			
		case 2:
			Log.i(LOG_TAG, message);
			break;
			
		case 3:
			Log.w(LOG_TAG, message);
			break;
			
		case 4:
			Log.e(LOG_TAG, message);
			break;
			
		default:
		}
	}
		
	public static void addSafeAreaChangeListener(SafeAreaChangeListener listener) {
		if (!backendListeners.contains(listener)) {
			// The wrapper registration is made only for the first safe-area listener. Adding two
			// distinct listeners therefore calls FrameworkWrapper.addSafeAreaChangeListener once,
			// and both are still notified by fireOnSafeAreaChanged.
			if (!hasSafeAreaChangeListener()) {
				FrameworkWrapper.addSafeAreaChangeListener(CallbackObjects.FRAMEWORK.ordinal(), CallbackMethods.CALLBACK_ON_SAFE_AREA_CHANGED.ordinal());
			}
			backendListeners.add(listener);
		}
	}
	
	public static void removeSafeAreaChangeListener(SafeAreaChangeListener listener) {
		backendListeners.remove(listener);
		// Runs whether or not the listener was in the list. If no safe-area listener remains, the
		// wrapper is told to unregister, even if it was never registered.
		if (!hasSafeAreaChangeListener()) {
			FrameworkWrapper.removeSafeAreaChangeListener(CallbackObjects.FRAMEWORK.ordinal(), CallbackMethods.CALLBACK_ON_SAFE_AREA_CHANGED.ordinal());
		}
	}
	
	/**
	 * Each manager is configured with its own CallbackObjects ordinal. For example,
	 * LICENSE_VERIFICATION_MANAGER is 1 and VIRTUAL_CURRENCY_MANAGER is 13, while FRAMEWORK keeps
	 * 0 for this class's own callbacks.
	 */
	public static void startup() {
		LicenseVerificationManager.configure(CallbackObjects.LICENSE_VERIFICATION_MANAGER.ordinal());	
		AdManager.configure(CallbackObjects.AD_MANAGER.ordinal());
		AnalyticsManager.configure(CallbackObjects.ANALYTICS_MANAGER.ordinal());
		BillingManager.configure(CallbackObjects.BILLING_MANAGER.ordinal());
		CloudStorageManager.configure(CallbackObjects.CLOUD_STORAGE_MANAGER.ordinal());
		DialogManager.configure(CallbackObjects.DIALOG_MANAGER.ordinal());
		ExpansionFileManager.configure(CallbackObjects.EXPANSION_FILE_MANAGER.ordinal());
		InputManager.configure(CallbackObjects.INPUT_MANAGER.ordinal());
		InterstitialManager.configure(CallbackObjects.INTERSTITIAL_MANAGER.ordinal());
		MoreGamesManager.configure(CallbackObjects.MORE_GAMES_MANAGER.ordinal());
		MultiplayerManager.configure(CallbackObjects.MULTIPLAYER_MANAGER.ordinal());
		SocialGamingManager.configure(CallbackObjects.SOCIAL_GAMING_MANAGER.ordinal());
		VirtualCurrencyManager.configure(CallbackObjects.VIRTUAL_CURRENCY_MANAGER.ordinal());
	}
	
	/**
	 * Extends the marker interface so instances can share backendListeners with GDPR listeners.
	 */
	public static interface SafeAreaChangeListener extends FrameworkMarkerInterface {
		void onSafeAreaChanged();
	}
	
	/**
	 * Notified once with the dialog result, then removed by fireGDPRCallback.
	 */
	public static interface GDPRDialogListener extends FrameworkMarkerInterface {
		void onGDPRButtonClicked(boolean result);
	}

}
