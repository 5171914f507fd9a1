/*
 * Holds one Unity BannerView that can be destroyed and created again in place, so the backend
 * keeps a single wrapper object while the banner underneath comes and goes. Every method except
 * createBanner does nothing or returns null when no banner currently exists.
 */
package com.hg.framework;

import android.app.Activity;
import android.view.View;

import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

class AdBannerView
{
    private BannerView bannerView;

    AdBannerView(String adUnitId, UnityBannerSize size) {
        createBanner(adUnitId, size);
    }

    /**
     * The listener is detached before the banner is destroyed, and the wrapper stays usable for a
     * later createBanner.
     */
    void release()
    {
        setListener(null);
        destroyBanner();
    }

    void pause(){
        // Nothing to pause
    }

    void resume() {

        // Nothing to resume
    }

    void setListener(BannerView.IListener listener)
    {
        if(bannerView != null)
        {
            bannerView.setListener(listener);
        }
    }

    void createBanner(String adUnitId, UnityBannerSize size)
    {
        final Activity activity = FrameworkWrapper.getActivity();
        bannerView = new BannerView(activity, adUnitId, size);
    }

    void destroyBanner()
    {
        if(bannerView != null)
        {
            bannerView.destroy();
            bannerView = null;
        }
    }

    View getView()
    {
        return bannerView != null ? bannerView : null;
    }

    void loadAd()
    {
        if(bannerView != null)
        {
            bannerView.load();
        }
    }
}
