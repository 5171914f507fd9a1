/*
 * All state is static: constant flags, a game-data map read through
 * FrameworkWrapper.getBooleanProperty, and three set-up methods. Each set-up method fills one
 * string map per module and hands it to a manager's create call under a key. init calls
 * FrameworkWrapperPlatform.startup itself before creating anything. The billing module it creates
 * under "MyBilling" is the one IapHelper later initialises and sends requests to, so init has to
 * run first. Interstitials and the offerwall are created later, by their own methods.
 */
package com.hg.cloudsandsheep;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.FrameworkWrapperPlatform;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.CloudStorageManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.VirtualCurrencyManager;

import java.util.HashMap;

/**
 * Build-flavour switches and the flavour-specific set-up of the framework modules.
 *
 * This build is the paid version for Google Play (package com.hg.cloudsandsheep): online, with
 * in-app billing, Google Play game services and rewarded videos, and without an offerwall. The
 * modules are created by class name, under the keys the game uses (MainGroup): dialogs, banner,
 * more-games screen, billing, social gaming and cloud storage in {@link #init()}, interstitials in
 * {@link #initInterstitials()}, the offerwall in {@link #initVirtualCurrency()}.
 */
public final class ProductFlavorsManager {

	/**
	 * Compile-time flags. Changing one switches the matching module's creation on or off in init.
	 */
	private static final boolean BILLING_ENABLED = true;
	private static final boolean GOOGLE_PLAY_SERVICES = true;
	private static final boolean NO_TRACKING_VERSION = false;

	/**
	 * Module keys that the game's own code does not name: the billing, social gaming and cloud
	 * storage modules, and the plain Unity Ads interstitials that "DefaultInterstitials" picks
	 * from.
	 */
	private static final String KEY_BILLING = "MyBilling";
	private static final String KEY_SOCIAL_GAMING = "MySocialGaming";
	private static final String KEY_CLOUD_STORAGE = "MyCloudStorage";
	private static final String KEY_UNITY_ADS_INTERSTITIALS = "UnityAdsInterstitials";

	/**
	 * The publisher's Unity Ads project and store key are not part of this code; the ids below
	 * only name Unity's default placements.
	 */
	private static final String UNITY_ADS_GAME_ID = "0";

	/**
	 * Stars paid for a rewarded video watched to its end.
	 */
	private static final String REWARDED_VIDEO_REWARD = "50";

	/**
	 * The game data: "premium.version" (the paid version, whose players get the premium gift),
	 * "use.rewarded.video", "use.virtual.currency" and "offline.version".
	 */
	private static final HashMap<String, String> sGameData = new HashMap<String, String>();
	static {
		// The values are strings that getBooleanProperty reads as booleans, so each must be
		// written exactly as "true" or "false".
		sGameData.put("premium.version", "true");
		sGameData.put("use.rewarded.video", "true");
		sGameData.put("use.virtual.currency", "false");
		sGameData.put("offline.version", "false");
	}

	private ProductFlavorsManager() {
	}

	/**
	 * Starts the framework and creates the modules that the activity needs from its start on. A
	 * module that cannot be created only logs why (the manager returns false).
	 */
	public static void init() {
		// Hands every manager its callback id, which routes its events to the Java listeners.
		FrameworkWrapperPlatform.startup();

		HashMap<String, String> info = new HashMap<String, String>();
		info.put("info.title", "Well done");
		info.put("info.message", "Your flock is waiting for the next level.");
		info.put("info.back.button", "OK");
		info.put("info.disable.policy", "true");
		// The info dialog takes its texts from the "info." keys of this map.
		DialogManager.create("DefaultDialog", FrameworkWrapperPlatform.Backends.DIALOG_BACKEND_INFO, info);

		HashMap<String, String> rateMe = new HashMap<String, String>();
		rateMe.put("rateme.title", "Rate this game");
		rateMe.put("rateme.message", "Do you like your flock? Please take a moment to rate the game.");
		rateMe.put("rateme.rate.button", "Rate now");
		rateMe.put("rateme.later.button", "Later");
		rateMe.put("rateme.system.popup", "true");
		DialogManager.create("MyRateMe", FrameworkWrapperPlatform.Backends.DIALOG_BACKEND_RATE_ME, rateMe);

		// The purchase and Facebook dialogs are not in this build: their requests show nothing.
		DialogManager.create("MyPurchaseDialog", FrameworkWrapperPlatform.Backends.DIALOG_BACKEND_DUMMY, new HashMap<String, String>());
		// Requests to these keys still find a module, so callers need no check for this build.
		DialogManager.create("MyFacebookLikeDialog", FrameworkWrapperPlatform.Backends.DIALOG_BACKEND_DUMMY, new HashMap<String, String>());

		HashMap<String, String> ads = new HashMap<String, String>();
		ads.put("unityads.game.id", UNITY_ADS_GAME_ID);
		ads.put("unityads.ad.unit.id", "Banner_Android");
		// The border carries the remove-ads button that MainGroup's ad listener answers.
		ads.put("unityads.border.enabled", "true");
		// The banner backend is named by class name. A renamed or missing class only shows when
		// create fails at runtime.
		AdManager.create("MyAds", "com.hg.framework.AdBackendUnityAds", ads);

		MoreGamesManager.create("MyMoreGames", FrameworkWrapperPlatform.Backends.MOREGAMES_BACKEND_DUMMY, new HashMap<String, String>());

		if (isBillingEnabled()) {
			HashMap<String, String> billing = new HashMap<String, String>();
			// Without the store's public key no purchase passes the signature check.
			billing.put("googleplay.developer.key", "");
			// Thirteen consumable products, which the loop below stores under indexes 0 to 12.
			String[] consumableItems = {
				"bundle_stars_01", "bundle_stars_02", "bundle_stars_03", "bundle_stars_04", "bundle_stars_05", "bundle_stars_06",
				"bundle_stars_200", "bundle_stars_450", "bundle_stars_1000", "bundle_stars_2500", "bundle_stars_7500",
				"bundle_stars_20000", "bundle_stars_50000"
			};
			for (int i = 0; i < consumableItems.length; i++) {
				// Builds keys that end in ".0" to ".12". For example, i = 12 maps the ".12" key to
				// "bundle_stars_50000".
				billing.put(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM + "." + i, consumableItems[i]);
			}
			// The one managed product gets index 0 of its own key list, separate from the
			// consumables.
			billing.put(BillingManager.BACKEND_KEY_MANAGED_ITEM + ".0", "remove_ads");
			BillingManager.create(KEY_BILLING, FrameworkWrapperPlatform.Backends.BILLING_BACKEND_GOOGLE_PLAY, billing);
		}

		if (useGooglePlayServices()) {
			HashMap<String, String> socialGaming = new HashMap<String, String>();
			socialGaming.put("googleplay.request.game.api", "true");
			// The game names achievements by their Google Play ids; the one it increments counts
			// born sheep.
			String[] achievements = {
				"CgkIzeTH_OgZEAIQCw", "CgkIzeTH_OgZEAIQDA", "CgkIzeTH_OgZEAIQDQ", "CgkIzeTH_OgZEAIQBA", "CgkIzeTH_OgZEAIQGA",
				"CgkIzeTH_OgZEAIQGQ"
			};
			for (int i = 0; i < achievements.length; i++) {
				socialGaming.put("googleplay.achievement." + i + ".gameId", achievements[i]);
				// Only the first id in the list is incremental. All the others use the default
				// type.
				socialGaming.put("googleplay.achievement." + i + ".type", i == 0 ? "incremental" : "default");
			}
			SocialGamingManager.create(KEY_SOCIAL_GAMING, "com.hg.framework.SocialGamingBackendGooglePlay", socialGaming);

			HashMap<String, String> cloudStorage = new HashMap<String, String>();
			cloudStorage.put("googleplay.request.cloud.api", "true");
			CloudStorageManager.create(KEY_CLOUD_STORAGE, "com.hg.framework.CloudStorageBackendGooglePlay", cloudStorage);
		}
	}

	/**
	 * Creates and starts the interstitial modules: "DefaultInterstitials" picks among the plain
	 * interstitial networks by weight (here Unity Ads only), and "UnityAdsInterstitialsRewarded"
	 * pays a reward for a video watched to its end.
	 */
	public static void initInterstitials() {
		HashMap<String, String> interstitials = new HashMap<String, String>();
		interstitials.put("unityads.game.id", UNITY_ADS_GAME_ID);
		interstitials.put("unityads.ad.unit.id", "Interstitial_Android");
		// The plain module is created first because the meta configuration below refers to it by
		// this key.
		InterstitialManager.create(KEY_UNITY_ADS_INTERSTITIALS, FrameworkWrapperPlatform.Backends.INTERSTITIAL_BACKEND_UNITY_ADS, interstitials);

		HashMap<String, String> defaultInterstitials = new HashMap<String, String>();
		defaultInterstitials.put("backend.0", KEY_UNITY_ADS_INTERSTITIALS);
		// With a single backend of weight 1, every pick falls on Unity Ads.
		defaultInterstitials.put(KEY_UNITY_ADS_INTERSTITIALS + ".weight", "1");
		InterstitialManager.create("DefaultInterstitials", FrameworkWrapperPlatform.Backends.INTERSTITIAL_BACKEND_META_CONFIG, defaultInterstitials);
		// Starts the networks it picks from too.
		InterstitialManager.init("DefaultInterstitials");

		// Reads the game data with true as the default. Here the value is "true", so the rewarded
		// module is created.
		if (FrameworkWrapper.getBooleanProperty("use.rewarded.video", sGameData, true)) {
			HashMap<String, String> rewarded = new HashMap<String, String>();
			rewarded.put("unityads.game.id", UNITY_ADS_GAME_ID);
			rewarded.put("unityads.ad.unit.id", "Rewarded_Android");
			rewarded.put("unityads.use.rewarded.interstitial", "true");
			// The reward goes to the backend as the string "50".
			rewarded.put("unityads.reward.amount", REWARDED_VIDEO_REWARD);
			InterstitialManager.create("UnityAdsInterstitialsRewarded", FrameworkWrapperPlatform.Backends.INTERSTITIAL_BACKEND_UNITY_ADS, rewarded);
			InterstitialManager.init("UnityAdsInterstitialsRewarded");
		}
	}

	/**
	 * Creates and starts the offerwall module; this build has no offerwall network.
	 */
	public static void initVirtualCurrency() {
		// A dummy backend answers offerwall requests, so callers find the module without any
		// offers.
		VirtualCurrencyManager.create("DefaultVirtualCurrency", FrameworkWrapperPlatform.Backends.VIRTUALCURRENCY_BACKEND_DUMMY, new HashMap<String, String>());
		VirtualCurrencyManager.init("DefaultVirtualCurrency");
	}

	public static HashMap<String, String> getGameData() {
		// Returns the live map, not a copy: changing it changes what isFreeVersion and
		// isOfflineVersion report.
		return sGameData;
	}

	public static boolean isBillingEnabled() {
		return BILLING_ENABLED;
	}

	/**
	 * Only the paid version has the premium flag.
	 */
	public static boolean isFreeVersion() {
		// The flag is "true" here, so this returns false. A missing flag would fall back to false
		// and make this return true.
		return !FrameworkWrapper.getBooleanProperty("premium.version", sGameData, false);
	}

	public static boolean isNoTrackingVersion() {
		return NO_TRACKING_VERSION;
	}

	public static boolean isOfflineVersion() {
		// The flag is "false" here. A missing flag also gives false.
		return FrameworkWrapper.getBooleanProperty("offline.version", sGameData, false);
	}

	public static boolean useGooglePlayServices() {
		return GOOGLE_PLAY_SERVICES;
	}
}
