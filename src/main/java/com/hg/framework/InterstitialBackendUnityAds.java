/*
 * Wraps the UnityAds SDK as an interstitial backend, reading its game ID, ad unit ID, reward
 * amount and rewarded flag from a properties map and refusing to build without both IDs. The order
 * of calls matters: init() starts asynchronous SDK initialization, and the initialization listener
 * sets mIsInitialized; only then does doRequestInterstitial start a load. The load listener
 * records the placement and sets mAdLoaded, which hasInterstitialReady reports. doShowInterstitial
 * then displays the ad and clears mAdLoaded, and the show listener turns the outcome into a
 * failure, a rewarded finish or a dismissal event.
 */
package com.hg.framework;

import android.util.Log;

import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.InterstitialManager;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;

public class InterstitialBackendUnityAds extends AbstractInterstitialBackend {

    // ---------------------------------------------------------------------------------------------
    // Module Constants
    // ---------------------------------------------------------------------------------------------

    public static final String BACKEND_KEY_GAME_ID = "unityads.game.id";
    public static final String BACKEND_KEY_ITEM_ID = "unityads.ad.unit.id";
    public static final String BACKEND_KEY_REWARD_AMOUNT = "unityads.reward.amount";
    public static final String BACKEND_KEY_USE_REWARDED_INTERSTITIAL = "unityads.use.rewarded.interstitial";
    /**
     * Read only in the constructor, where it fills the inherited mEnableDebugLogs flag that gates
     * every debug log in this class.
     */
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "unityads.debug.logs";

    private static final String LOG_TAG = "HG.UnityAds";

    // ---------------------------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------------------------


    private String mInterstitialUnitId;
    /**
     * Required; the constructor throws if this key is absent, so every constructed instance holds
     * a non-null game ID.
     */
    private final String mUnityGameID;
    private final boolean mUseRewarded;
    /**
     * Defaults to 0 when the key is absent, and is only reported by getInterstitialReward when
     * mUseRewarded is true.
     */
    private int mRewardAmount;
    /**
     * Set true only by a successful load callback and cleared by a load failure or by showing, so
     * one load allows one show.
     */
    private boolean mAdLoaded = false;

    /**
     * Nothing in this class assigns it, so initialize is always passed false.
     */
    private boolean testMode = false;

    // ---------------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------------

    /**
     * Constructor.
     * @param identifier a string identifier for this object for using in log messages.
     * @param properties configuration items for setting up the interstitial backend.
     */
    public InterstitialBackendUnityAds(String identifier, HashMap<String, String> properties) {
        super(identifier, properties);

        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
        mUnityGameID = FrameworkWrapper.getStringProperty(BACKEND_KEY_GAME_ID, properties, null);
        mInterstitialUnitId = FrameworkWrapper.getStringProperty(BACKEND_KEY_ITEM_ID, properties, null);
        mRewardAmount = FrameworkWrapper.getIntegerProperty(BACKEND_KEY_REWARD_AMOUNT, properties, 0);
        mUseRewarded = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_USE_REWARDED_INTERSTITIAL, properties, false);

        // Only the two IDs are required; the reward amount and rewarded flag fall back to 0 and
        // false.
        boolean isValid = (mUnityGameID != null) && (mInterstitialUnitId != null);

        // Builds one error message that names each missing key on its own line, logs it, then
        // throws so no half-configured backend exists. With the game ID set but the unit ID
        // missing, only the line naming unityads.ad.unit.id is added.
        if (!isValid) {
            StringBuilder builder = new StringBuilder();
            builder.append(LOG_TAG);
            builder.append("(").append(mModuleIdentifier).append("): ctor()\n");
            builder.append("    ERROR creating the plugin");
            if (mUnityGameID == null) {
                builder.append("\n");
                builder.append("    Missing Unity Ads Android Game ID, use ").append(BACKEND_KEY_GAME_ID).append("to set a valid id");
            }
            if (mInterstitialUnitId == null) {
                builder.append("\n");
                builder.append("    Missing Unity Ads Ad Unit ID, use ").append(BACKEND_KEY_ITEM_ID).append("to set a valid id");
            }
            FrameworkWrapper.logError(builder.toString());
            throw new IllegalArgumentException("Failed to create UnityAds backend.");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------------------------


    @Override
    public void dispose() {
        if (mEnableDebugLogs) {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + mModuleIdentifier + "): " + "dispose()" + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        // After this, doShowInterstitial returns false and hasInterstitialReady reports false,
        // until a load callback assigns a placement ID again.
        mInterstitialUnitId = null;
    }

    @Override
    public InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {

        // Stays FAILED unless the SDK has reported initialization complete.
        InterstitialManager.InterstitialRequestStatus result = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED;

        // mIsInitialized becomes true only through initializationListener after the asynchronous
        // SDK init, so a request made too early returns FAILED without starting a load.
        if (mIsInitialized) {

            if (mEnableDebugLogs) {
                FrameworkWrapper.logDebug(LOG_TAG + "(" + mModuleIdentifier + "): " + "doRequestInterstitial()" + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }

            // Start loading a Interstitial
            UnityAds.load(mInterstitialUnitId, loadListener);

            // REQUESTED only means a load was started; the result arrives later through
            // loadListener.
            result = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;

        } else {
            if (mEnableDebugLogs) {
                Log.d(LOG_TAG, "UnityAds" + ".requestInterstitial(" + "):\n" +
                        "    the plugin is not initialized. Make sure the init() function is called properly.");
            }
        }

        return result;
    }

    @Override
    public boolean doShowInterstitial() {
        if (mEnableDebugLogs) {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + mModuleIdentifier + "): " + "doShowInterstitial()" +
                    "\n    mInterstitialUnitId: " + mInterstitialUnitId +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // Only the unit ID is checked here, not mAdLoaded; readiness is reported separately by
        // hasInterstitialReady.
        if (mInterstitialUnitId == null) {
            return false;
        }

        // The present event is fired before show is called, so it is sent even if the show later
        // fails through showListener.
        InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);

        UnityAds.show(FrameworkWrapper.getActivity(), mInterstitialUnitId, showListener);
        // Cleared right after starting the show, so hasInterstitialReady is false until a new load
        // completes.
        mAdLoaded = false;

        return true;
    }

    @Override
    public int getInterstitialReward() {
        // With mUseRewarded true and an amount of 5 this returns 5; with it false it returns 0
        // whatever amount was configured.
        if (mUseRewarded) {
            return mRewardAmount;
        } else {
            return 0;
        }
    }

    @Override
    public boolean hasInterstitialReady() {
        // Readiness here means an ad unit ID is held and a load has completed since the last show.
        return mAdLoaded && mInterstitialUnitId != null;
    }

    @Override
    public void init() {

        // Returns early once the SDK has reported initialization complete, so initialize is not
        // called again after that.
        if (mIsInitialized) {
            return;
        }

        super.init();

        // The SDK is given the application context rather than the activity; completion or failure
        // is reported through initializationListener.
        UnityAds.initialize(FrameworkWrapper.getActivity().getApplicationContext(),
                            mUnityGameID,
                            testMode,
                            initializationListener);

        if (mEnableDebugLogs) {
            StringBuilder builder = new StringBuilder();
            builder.append("UnityAds");
            builder.append("(").append("): ").append("init()").append("\n");
            builder.append("    Android Game ID: ").append(mUnityGameID).append("\n");
            builder.append("    Ad Unit ID: ").append(mInterstitialUnitId).append("\n");
            builder.append("    Use Rewarded: ").append(mUseRewarded ? "true" : "false").append("\n");
            builder.append("    Reward amount: ").append(mRewardAmount).append("\n");
            builder.append("    SDK Version: ").append(UnityAds.getVersion()).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Listeners
    // ---------------------------------------------------------------------------------------------

    // Implement a IUnityAdsInitializationListener interface for Unity Ads initialization callback
    private IUnityAdsInitializationListener initializationListener = new IUnityAdsInitializationListener() {
        @Override
        public void onInitializationComplete() {
            // This is what lets doRequestInterstitial start loads.
            mIsInitialized = true;
        }

        @Override
        public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
            mIsInitialized = false;
            // Maps the SDK error: INVALID_ARGUMENT becomes INVALID_REQUEST, AD_BLOCKER_DETECTED
            // keeps its meaning, and any other value stays UNKNOWN before it is passed to
            // onInterstitialFailed.
            InterstitialManager.InterstitialErrors outError = InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN;
            switch (error) {
                case INVALID_ARGUMENT:
                    outError = InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_INVALID_REQUEST;
                    break;
                case AD_BLOCKER_DETECTED:
                    outError = InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_AD_BLOCKER_DETECTED;
                    break;
                default:
                    outError = InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN;
            }
            onInterstitialFailed(outError);
        }
    };


    // Implement a IUnityAdsLoadListener interface for Unity Ads Load callback
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            if (mEnableDebugLogs) {
                FrameworkWrapper.logDebug(LOG_TAG + "(" + mModuleIdentifier + "): "
                        + "onUnityAdsAdLoaded()"
                        + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }

            // Stores the placement the SDK reports as loaded, so the next show uses that ID.
            mInterstitialUnitId = placementId;
            mAdLoaded = true;
            // The flag is set before this notification, so anything that checks
            // hasInterstitialReady during the callback already sees true.
            InterstitialBackendUnityAds.this.onInterstitialReceived();
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            if (mEnableDebugLogs) {
                FrameworkWrapper.logDebug(LOG_TAG + "(" + mModuleIdentifier + "): "
                        + "onRequestNotFilled()"
                        + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }

            InterstitialManager.InterstitialErrors outError = InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK;
            switch (error) {
                case INTERNAL_ERROR:

                    break;
                case INVALID_ARGUMENT:

                    break;
                case NO_FILL:

                    break;
            }
            // Every load failure is reported as a network error whatever the SDK error was, and
            // the ready flag is cleared.
            mInterstitialUnitId = placementId;
            mAdLoaded = false;
            InterstitialBackendUnityAds.this.onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK);
        }
    };


    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {

            if (mEnableDebugLogs) {
                FrameworkWrapper.logDebug(LOG_TAG + "(" + mModuleIdentifier + "): "
                        + "onUnityAdsShowFailure(" + placementId + ", " + error + ")"
                        + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }
            // INVALID_ARGUMENT maps to INVALID_REQUEST, NO_CONNECTION to NETWORK, NOT_READY and
            // NOT_INITIALIZED to INITIALIZE_FAILED, and ALREADY_SHOWING keeps its meaning;
            // VIDEO_PLAYER_ERROR, TIMEOUT and any other value stay UNKNOWN. mAdLoaded was already
            // cleared by doShowInterstitial.
            InterstitialManager.InterstitialErrors outError = InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN;
            switch (error) {
                case INVALID_ARGUMENT:
                    outError = InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_INVALID_REQUEST;
                    break;
                case NO_CONNECTION:
                    outError = InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK;
                    break;
                case NOT_READY:
                case NOT_INITIALIZED:
                    outError = InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_INITIALIZE_FAILED;
                    break;
                case VIDEO_PLAYER_ERROR:
                    break;
                case TIMEOUT:
                    break;
                case ALREADY_SHOWING:
                    outError = InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_ALREADY_SHOWING;
                    break;
            }

            InterstitialBackendUnityAds.this.onInterstitialFailed(outError);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            // Start and click callbacks only log; they fire no manager events.
            if (mEnableDebugLogs) {
                FrameworkWrapper.logDebug(LOG_TAG + "(" + mModuleIdentifier + "): "
                        + "onUnityAdsShowStart()"
                        + "\n" + LOG_TAG + "    placementId: " + placementId
                        + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            if (mEnableDebugLogs) {
                FrameworkWrapper.logDebug(LOG_TAG + "(" + mModuleIdentifier + "): "
                        + "onUnityAdsShowClick()"
                        + "\n" + LOG_TAG+ "    placementId: " + placementId
                        + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {

            if (mEnableDebugLogs) {
                FrameworkWrapper.logDebug(LOG_TAG + "(" + mModuleIdentifier + "): "
                        + "onUnityAdsShowComplete()"
                        + "\n" + LOG_TAG + "    mUseRewarded: " + mUseRewarded
                        + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }

            // A reward is paid only in rewarded mode when the SDK reports COMPLETED. With
            // mUseRewarded true, an amount of 10 and a SKIPPED state, only a dismissal is fired
            // and no reward is given.
            if (mUseRewarded && state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, getInterstitialReward());
            } else {
                InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
            }
        }
    };
}
