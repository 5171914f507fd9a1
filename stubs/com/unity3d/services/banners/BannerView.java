package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.RelativeLayout;

/** Stand-in for Unity Ads' BannerView (a RelativeLayout, as the real one): the real library is not served here. Members the game calls only. */
public class BannerView extends RelativeLayout {
	private final String mPlacementId;
	private final UnityBannerSize mSize;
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
		mPlacementId = placementId;
		mSize = size;
	}

	public void setListener(IListener listener) {
		mListener = listener;
	}

	public String getPlacementId() {
		return mPlacementId;
	}

	public void load() {
		throw new UnsupportedOperationException("gap");
	}

	public void destroy() {
		throw new UnsupportedOperationException("gap");
	}
}
