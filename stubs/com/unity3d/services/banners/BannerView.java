/* Stand-in for Unity Ads' BannerView (a RelativeLayout, as the real one): the real library is not served here. Members the game calls only. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {
	private final String mPlacementId;
	private IListener mListener;

	/** Told about the banner's load, show, click and failure. */
	public interface IListener {
		void onBannerLoaded(BannerView bannerAdView);

		void onBannerShown(BannerView bannerAdView);

		void onBannerClick(BannerView bannerAdView);

		void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

		void onBannerLeftApplication(BannerView bannerAdView);
	}

	/** A listener that does nothing; subclasses pick the calls they want. */
	public static class Listener implements IListener {

		@Override
		public void onBannerLoaded(BannerView bannerAdView) {
		}

		@Override
		public void onBannerShown(BannerView bannerAdView) {
		}

		@Override
		public void onBannerClick(BannerView bannerAdView) {
		}

		@Override
		public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
		}

		@Override
		public void onBannerLeftApplication(BannerView bannerAdView) {
		}
	}

	public BannerView(Activity activity, String placementId, UnityBannerSize size) {
		super(activity);
		// The activity and size go unused and the view stays empty, unlike the SDK's banner, which
		// renders an ad of that size inside it.
		mPlacementId = placementId;
	}

	public void setListener(IListener listener) {
		mListener = listener;
	}

	public String getPlacementId() {
		return mPlacementId;
	}

	/**
	 * A banner loads at once and shows in this view; the listener hears both on the main looper.
	 * A banner destroyed before then reports nothing.
	 */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					// Never fails, where the SDK may report NO_FILL.
					mListener.onBannerLoaded(BannerView.this);
					mListener.onBannerShown(BannerView.this);
				}
			}
		});
	}

	/** Drops the listener and takes the banner off the screen. */
	public void destroy() {
		mListener = null;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
