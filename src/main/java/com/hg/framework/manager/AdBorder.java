package com.hg.framework.manager;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * View container that places a banner ad on screen at its anchor, with an optional border, an
 * offline fallback banner and a "remove ads" button.
 */
public class AdBorder
{
	/**
	 * @param activity the activity whose window shows the banner.
	 * @param adSizeDp the banner size in dp.
	 * @param anchor placement such as "top|center".
	 * @param colorARGB border colour as hex ARGB, e.g. "FF000000".
	 * @param borderSize border size in dp, 0 for none.
	 * @param offlineBannerUrl image shown while no ad is loaded, or null.
	 * @param moduleIdentifier key of the ad module, used for its events.
	 * @param showRemoveAdButton whether the "remove ads" button is shown.
	 * @param disableRemoveAdBorderClick whether a click on the border is ignored.
	 */
	public AdBorder(Activity activity, Point adSizeDp, String anchor, String colorARGB, int borderSize,
			String offlineBannerUrl, String moduleIdentifier, boolean showRemoveAdButton,
			boolean disableRemoveAdBorderClick)
	{
		throw new UnsupportedOperationException("gap");
	}

	public void adFailed()
	{
		throw new UnsupportedOperationException("gap");
	}

	public void adReceived()
	{
		throw new UnsupportedOperationException("gap");
	}

	public boolean isVisible()
	{
		throw new UnsupportedOperationException("gap");
	}

	public void setVisible(boolean visible)
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Sets the banner view shown inside the border; null removes it.
	 */
	public void setAdView(View adView)
	{
		throw new UnsupportedOperationException("gap");
	}

	public void removeFromSuperView()
	{
		throw new UnsupportedOperationException("gap");
	}

	public void startRemoveAdButtonAnimation()
	{
		throw new UnsupportedOperationException("gap");
	}

	public void stopRemoveAdButtonAnimation(boolean setDisabledAlpha)
	{
		throw new UnsupportedOperationException("gap");
	}
}
