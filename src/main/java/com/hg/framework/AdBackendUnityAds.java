/*
 * Adapts Unity Ads banner ads to the framework's AdBackend interface. The constructor reads
 * configuration properties, picks a banner size from the current window size, computes the pixel
 * size reported to the framework, and throws if the ad unit id is missing or that size comes out
 * as zero. init() starts SDK initialization and builds an AdBorder around an AdBannerView,
 * attaches the listener and registers for activity lifecycle events. requestAd() and
 * setAdVisibility() recreate the banner when needed, toggle the border and start loading. Banner
 * callbacks update the border and report to AdManager only while the border is visible.
 */
package com.hg.framework;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import com.hg.framework.manager.AdBackend;
import com.hg.framework.manager.AdBorder;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.HashMap;

public class AdBackendUnityAds implements AdBackend, IActivityLifecycleListener, IUnityAdsInitializationListener
{
    // Backend property keys
    public static final String BACKEND_KEY_GAME_ID = "unityads.game.id";
    private static final String BACKEND_KEY_AD_IDENTIFIER = "unityads.ad.unit.id";
    private static final String BACKEND_KEY_AD_ANCHOR = "unityads.anchor";
    private static final String BACKEND_KEY_BORDER_ENABLED = "unityads.border.enabled";
    private static final String BACKEND_KEY_BORDER_COLOR = "unityads.border.colorARGB";
    private static final String BACKEND_KEY_BORDER_SIZE = "unityads.border.size";
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "unityads.debug.logs";
    private static final String BACKEND_KEY_AD_BORDER_X = "unityads.border.x";
    private static final String BACKEND_KEY_AD_BORDER_Y = "unityads.border.y";
    private static final String BACKEND_KEY_DISABLE_REMOVE_AD_BUTTON = "unityads.disable.removead.button";
    private static final String BACKEND_KEY_OFFLINE_BANNER_URL = "unityads.offlinebanner.url";
    private static final String BACKEND_KEY_DISABLE_REMOVE_AD_BORDER_CLICK = "unityads.disable.removead.border.click";

    // Banner sizes to choose from, depending on the available screen space
    private static final UnityBannerSize BANNER_SIZE_DEFAULT =  new UnityBannerSize(320, 50);
    private static final UnityBannerSize BANNER_SIZE_LEADERBOARD =  new UnityBannerSize(728, 90);

    private final String mModuleIdentifier;
    private final boolean mEnableDebugLogs;
    private final boolean mBorderEnabled;
    private final int mScaledAdWidth;
    private final int mScaledAdHeight;
    private final int mBorderSize;
    private final String mAnchor;
    private final String mBorderColor;
    private final boolean mDisableRemoveAdsButton;
    private final String mOfflineBannerURL;
    private final boolean mDisableRemoveAdsBorderClick;
    private final String mAdIdentifier;

    private String mGameIdentifier;
    private AdBannerView mAdView;
    private AdBorder mAdBorder;
    private boolean mInitialized = false;
    private UnityBannerSize mAdSize;

    public AdBackendUnityAds(String identifier, HashMap<String, String> properties) 
    {
        mModuleIdentifier = identifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);

        mGameIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_GAME_ID, properties, null);
        String adId = FrameworkWrapper.getStringProperty(BACKEND_KEY_AD_IDENTIFIER, properties, null);
        // An empty ad unit id is normalized to null, so the validity check at the end of the
        // constructor treats it like a missing one and throws.
        mAdIdentifier = adId != null && adId.isEmpty() ? null : adId;

        mBorderEnabled = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_BORDER_ENABLED, properties, false);
        // Border thickness defaults to 16 only when the border is enabled; with the border off it
        // is forced to 0 whatever the property says.
        if (mBorderEnabled)
        {
            mBorderSize = FrameworkWrapper.getIntegerProperty(BACKEND_KEY_BORDER_SIZE, properties, 16);
        }
        else
        {
            mBorderSize = 0;
        }

        // The x/y margins stay 0 when a border is drawn; otherwise the configured values (default
        // 0) are multiplied by the cocos2d scale factor (default 1), e.g. border.y 40 with scale
        // 1.5 gives 60 pixels, and are subtracted from the window size when choosing the banner
        // size.
        int adBorderX = 0;
        int adBorderY = 0;
        if (!mBorderEnabled)
        {
            float scaleFactor = FrameworkWrapper.getFloatProperty("admanager.internal.cocos2d.scalefactor", properties, 1);
            adBorderX = (int)(FrameworkWrapper.getIntegerProperty(BACKEND_KEY_AD_BORDER_X, properties, 0) * scaleFactor);
            adBorderY = (int)(FrameworkWrapper.getIntegerProperty(BACKEND_KEY_AD_BORDER_Y, properties, 0) * scaleFactor);
        }

        DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
        // getAdSize reads the decor view's current width and height, so the choice depends on the
        // window already being laid out; a view that still measures 0x0 yields the 320x50 banner.
        mAdSize = getAdSize(adBorderX, adBorderY);
        // With a visible border the reported width is the full screen width and the height adds
        // the border thickness to the banner height before scaling by density, e.g. a 50 dp
        // banner, border 16 and density 2 give (50 + 16) * 2 = 132 pixels.
        if (mBorderEnabled && mBorderSize > 0)
        {
            mScaledAdWidth = metrics.widthPixels;
            mScaledAdHeight = (int)(metrics.density * (mAdSize.getHeight() + mBorderSize));
        }
        else
        {
            // Without a border the banner's dp size is converted to pixels and truncated, e.g.
            // 320x50 at density 2.0 becomes 640x100.
            mScaledAdWidth = (int)(metrics.density * mAdSize.getWidth());
            mScaledAdHeight = (int)(metrics.density * mAdSize.getHeight());
        }
        mAnchor = FrameworkWrapper.getStringProperty(BACKEND_KEY_AD_ANCHOR, properties, "top|center");
        mBorderColor = FrameworkWrapper.getStringProperty(BACKEND_KEY_BORDER_COLOR, properties, "FF000000");
        // The remove-ad button defaults to disabled when no border is drawn and to enabled when
        // one is, unless the property sets it explicitly.
        mDisableRemoveAdsButton = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_DISABLE_REMOVE_AD_BUTTON, properties, !mBorderEnabled);
        mOfflineBannerURL = FrameworkWrapper.getStringProperty(BACKEND_KEY_OFFLINE_BANNER_URL, properties, null);
        mDisableRemoveAdsBorderClick = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_DISABLE_REMOVE_AD_BORDER_CLICK, properties, false);
        
        // Construction fails after logging every reason that applies, for example no ad unit id,
        // or a zero screen width when the border is enabled; the module is then never created.
        if(null == mAdIdentifier || mScaledAdWidth == 0 || mScaledAdHeight == 0)
        {
            StringBuilder errorString = new StringBuilder();
            errorString.append("AdBackendUnityAds(").append(identifier).append("): ctor()\n");
            errorString.append("    ERROR creating the plugin");
            if(null == mAdIdentifier)
            {
                errorString.append("\n    Missing ad identifier that fits the current screen resolution, use ");
                errorString.append(BACKEND_KEY_AD_IDENTIFIER).append(" to set a valid identifier");
            }
            if(0 == mScaledAdWidth || 0 == mScaledAdHeight)
            {
                errorString.append("\n    Failed to determine the correct ad size");
            }
            FrameworkWrapper.logError(errorString.toString());
            throw new IllegalArgumentException("Failed to create AdBackendUnityAds module: " + identifier);
        }
    }

    /**
     * Converts the window's pixel size minus the margins to dp and returns one of the two fixed
     * sizes. Example: a 1536x2048 view at density 2 with no margins gives 768x1024 dp; 768 >= 728
     * and 1024 * 0.2 = 204.8 >= 90, so the leaderboard is chosen. A 720x1280 view at density 2
     * gives 360 dp width, which is too narrow, so 320x50 is used.
     */
    private UnityBannerSize getAdSize(int borderX, int borderY) 
    {
        DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
        View root = FrameworkWrapper.getActivity().getWindow().getDecorView();
        float width = root.getWidth();
        float height = root.getHeight();
        float calculatedWidth = (width - borderX) / metrics.density;
        float calculatedHeight = (height - borderY) / metrics.density;
        // Use the leaderboard only if it fits the width and takes at most a fifth of the height
        if (calculatedWidth >= BANNER_SIZE_LEADERBOARD.getWidth() && calculatedHeight * 0.2f >= BANNER_SIZE_LEADERBOARD.getHeight()) 
        {
            return BANNER_SIZE_LEADERBOARD;
        } 
        else 
        {
            return BANNER_SIZE_DEFAULT;
        }
    }
    
    /**
     * Receives callbacks from the banner set up in init(). Load and show results reach AdManager
     * only while the border is visible, so callbacks for a hidden banner only update the border's
     * own state.
     */
    private BannerView.IListener mBannerListener = new BannerView.Listener() 
    {
        @Override
        public void onBannerClick(BannerView bannerAdView) 
        {
            super.onBannerClick(bannerAdView);
            if(mEnableDebugLogs)
            {
                FrameworkWrapper.logDebug("AdBackendUnityAds(" + mModuleIdentifier + "): onBannerClick()\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) 
        {
            super.onBannerFailedToLoad(bannerAdView, errorInfo);
            if(mEnableDebugLogs)
            {
                StringBuilder debugString = new StringBuilder();
                debugString.append("AdBackendUnityAds(").append(mModuleIdentifier).append("): onBannerFailedToLoad()\n");
                debugString.append("    bannerAdView: ").append(bannerAdView.getPlacementId());
                debugString.append("    errorInfo: ").append(errorInfo.errorMessage);
                debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(debugString.toString());
            }

            // The border records the failure before the visibility check, so its state is updated
            // even when no event is sent to AdManager.
            mAdBorder.adFailed();
            if(mAdBorder.isVisible())
            {
                AdManager.fireOnRequestAdFailure(mModuleIdentifier, mapErrorCode(errorInfo.errorCode));
            }
        }
        
        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) 
        {
            super.onBannerLeftApplication(bannerAdView);
            if(mEnableDebugLogs)
            {
                FrameworkWrapper.logDebug("AdBackendUnityAds(" + mModuleIdentifier + "): onBannerLeftApplication()\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }
        }

        @Override
        public void onBannerLoaded(BannerView bannerAdView) 
        {
            super.onBannerLoaded(bannerAdView);
            if(mEnableDebugLogs)
            {
                FrameworkWrapper.logDebug("AdBackendUnityAds(" + mModuleIdentifier + "): onBannerLoaded()\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }

            // As with failures, the border learns of the received ad whether or not it is visible.
            mAdBorder.adReceived();
            if(mAdBorder.isVisible())
            {
                AdManager.fireOnRequestAdSuccess(mModuleIdentifier);
            }
        }

        @Override
        public void onBannerShown(BannerView bannerAdView) 
        {
            super.onBannerShown(bannerAdView);
            if(mEnableDebugLogs)
            {
                FrameworkWrapper.logDebug("AdBackendUnityAds(" + mModuleIdentifier + "): onBannerShown()\n    Thread: " + FrameworkWrapper.getThreadInfo());
            }

            if(mAdBorder.isVisible())
            {
                AdManager.fireOnPresentAd(mModuleIdentifier);
            }
        }
    };

    /**
     * NATIVE_ERROR is reported as a network error and NO_FILL as no fill; every other banner error
     * code becomes AD_ERROR_UNKNOWN.
     */
    private AdError mapErrorCode(BannerErrorCode errorCode)
    {
        switch(errorCode)
        {
            case NATIVE_ERROR:
                return AdError.AD_ERROR_NETWORK;
            case NO_FILL:
                return AdError.AD_ERROR_NO_FILL;
            default:
                return AdError.AD_ERROR_UNKNOWN;
        }
    }

    /**
     * With no banner wrapper (before init() or after dispose()), the request fails at once with
     * AD_ERROR_INVALID_REQUEST and the border is marked failed; otherwise the wrapper starts the
     * load, and its result arrives through mBannerListener.
     */
    private void startAdLoading()
    {
        if(mAdView == null)
        {
            mAdBorder.adFailed();
            AdManager.fireOnRequestAdFailure(mModuleIdentifier, AdError.AD_ERROR_INVALID_REQUEST);
            return;
        }
        mAdView.loadAd();
    }
    
    private void stopAdLoading()
    {
    }

    @Override
    public void dispose()
    {
        if(mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug("AdBackendUnityAds(" + mModuleIdentifier + "): dispose()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // Unregistering first stops lifecycle callbacks from reaching the wrapper; release()
        // detaches the banner listener before destroying the banner, and both references are
        // cleared so later calls find nothing to act on.
        PluginRegistry.unregisterActivityLifecycleListener(this);

        if(mAdView != null)
        {
            stopAdLoading();
            mAdView.release();
            mAdView = null;
        }
        
        if(mAdBorder != null)
        {
            mAdBorder.removeFromSuperView();
            mAdBorder = null;
        }
    }

    @Override
    public int getAdHeight() 
    {
        if(mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug("AdBackendUnityAds(" + mModuleIdentifier + "): getAdHeight()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        // The pixel size is fixed at construction and includes the border height when a border is
        // drawn.
        return mScaledAdHeight;
    }

    @Override
    public int getAdWidth() 
    {
        if(mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug("AdBackendUnityAds(" + mModuleIdentifier + "): getAdWidth()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        return mScaledAdWidth;
    }

    @Override
    public void init()
    {
        // The flag is set only by the SDK's onInitializationComplete callback, so this early
        // return takes effect only after the SDK has reported success.
        if(mInitialized)
        {
            return;
        }

        // SDK initialization is asynchronous and reports back to this object; the banner and
        // border are built right away without waiting for it. The false argument is the SDK's test
        // mode flag.
        UnityAds.initialize(FrameworkWrapper.getActivity().getApplicationContext(), mGameIdentifier, false, this);
        Point adSize = new Point(mAdSize.getWidth(), mAdSize.getHeight());
        // The border receives the banner's dp size rather than the scaled pixel size, a thickness
        // only when the border is enabled, and the inverse of mDisableRemoveAdsButton as its
        // show-button flag.
        mAdBorder = new AdBorder(FrameworkWrapper.getActivity(), adSize, mAnchor, mBorderColor, mBorderEnabled ? mBorderSize : 0, mOfflineBannerURL, mModuleIdentifier, !mDisableRemoveAdsButton, mDisableRemoveAdsBorderClick);
        mAdView = new AdBannerView(mAdIdentifier, mAdSize);
        // The listener goes on the banner before any load, and the banner's view is handed to the
        // border so it is placed inside it.
        mAdView.setListener(mBannerListener);
        mAdBorder.setAdView(mAdView.getView());

        // From here until dispose(), activity pause, resume and destroy events are forwarded to
        // the banner wrapper.
        PluginRegistry.registerActivityLifecycleListener(this);

        if(mEnableDebugLogs)
        {
            StringBuilder buildDescription = new StringBuilder();
            buildDescription.append("AdBackendUnityAds(").append(mModuleIdentifier).append("): init()\n");
            buildDescription.append("    SDK Version: ").append(UnityAds.getVersion()).append("\n");
            buildDescription.append("    Game Identifier: ").append(mGameIdentifier).append("\n");
            buildDescription.append("    Ad Identifier: ").append(mAdIdentifier).append("\n");
            buildDescription.append("    Ad Size: ").append(mAdSize.getWidth()).append("x").append(mAdSize.getHeight()).append("\n");
            buildDescription.append("    Ad Size (scaled): ").append(mScaledAdWidth).append("x").append(mScaledAdHeight).append("\n");
            buildDescription.append("    Ad alignment: ").append(mAnchor).append("\n");
            buildDescription.append("    Border enabled: ").append(mBorderEnabled ? "true" : "false").append("\n");
            buildDescription.append("    Border size: ").append(mBorderSize).append("\n");
            buildDescription.append("    Border color: ").append(mBorderColor).append("\n");
            buildDescription.append("    Offline Banner: ").append(mOfflineBannerURL).append("\n");
            buildDescription.append("    UnityAds.getDebugMode(): ").append(UnityAds.getDebugMode()).append("\n");
            buildDescription.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buildDescription.toString());
        }

    }

    @Override
    public boolean isInitialized() 
    {
        return mInitialized;
    }

    @Override
    public void requestAd()
    {
        if(mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug("AdBackendUnityAds(" + mModuleIdentifier + "): requestAd()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // The banner may have been destroyed when the ad was hidden or the activity was destroyed,
        // so a new one is created and given to the border before loading.
        if(mAdView.getView() == null)
        {
            mAdView.createBanner(mAdIdentifier, mAdSize);
            mAdBorder.setAdView(mAdView.getView());
        }

        // The border is made visible before loading so that callbacks for this load find
        // isVisible() true and report to AdManager.
        mAdBorder.setVisible(true);
        
        startAdLoading();
    }
    
    @Override
    public void setAdVisibility(boolean visible) 
    {
        if(mEnableDebugLogs)
        {
            StringBuilder debugString = new StringBuilder();
            debugString.append("AdBackendUnityAds(").append(mModuleIdentifier).append("): setAdVisibility()\n");
            debugString.append("    Visibility: ").append(visible ? "true" : "false").append("\n");
            debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugString.toString());
        }

        // Nothing happens before init(), after dispose(), or when the requested visibility already
        // matches the border's, so repeated calls with the same value never trigger a reload.
        if(mAdBorder == null || mAdBorder.isVisible() == visible)
            return;

        if(visible)
        {
            if (mAdView != null)
            {
                if(mAdView.getView() == null)
                {
                    mAdView.createBanner(mAdIdentifier, mAdSize);
                    mAdBorder.setAdView(mAdView.getView());
                }
                mAdView.resume();
                // Each transition from hidden to visible starts a fresh load.
                startAdLoading();
            }
        }
        else
        {
            if(mAdView != null) 
            {
                mAdView.pause();
                if (FrameworkWrapper.getSDKVersion() == 19)
                {
                    // On SDK 19 the banner is destroyed when hidden
                    // and created again when the ad is shown.
                    mAdView.destroyBanner();
                    mAdBorder.setAdView(null);
                }
                stopAdLoading();
            }
        }

        mAdBorder.setVisible(visible);
    }

    @Override
    public void onInitializationComplete()
    {
        // isInitialized() returns true only after this callback has run; it stays false if
        // initialization fails.
        mInitialized = true;
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message)
    {

    }

    @Override
    public void onDestroy()
    {
        // The banner is released but mAdView is kept, so the wrapper remains without a banner and
        // the next request or show creates a new one.
        if(mAdView != null) 
        {
            mAdView.release();
        }
    }

    @Override
    public void onCreate()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onPause()
    {
        // Pause and resume are forwarded to the wrapper, whose pause() and resume() do nothing.
        if(mAdView != null) 
        {
            mAdView.pause();
        }
    }

    @Override
    public void onResume()
    {
        if(mAdView != null) 
        {
            mAdView.resume();
        }
    }
    // Remove Ad Button

    @Override
    public void startRemoveAdButtonAnimation()
    {
        if(mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug("AdBackendUnityAds(" + mModuleIdentifier + "): startRemoveAdButtonAnimation()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // The animation is handled entirely by the border, which exists only between init() and
        // dispose().
        mAdBorder.startRemoveAdButtonAnimation();
    }

    @Override
    public void stopRemoveAdButtonAnimation(boolean setDisabledAlpha)
    {
        if(mEnableDebugLogs)
        {
            StringBuilder debugString = new StringBuilder();
            debugString.append("AdBackendUnityAds(").append(mModuleIdentifier).append("): stopRemoveAdButtonAnimation()\n");
            debugString.append("    Reenable Button: ").append(setDisabledAlpha ? "true" : "false").append("\n");
            debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugString.toString());
        }

        // The flag is passed to the border unchanged.
        mAdBorder.stopRemoveAdButtonAnimation(setDisabledAlpha);
    }
}
