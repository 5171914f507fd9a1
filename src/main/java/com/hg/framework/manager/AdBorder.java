/*
 * Builds a view tree over the activity's content: a bordered frame whose padding surrounds a
 * fixed-size banner frame. That frame holds either a backend's banner view or an offline image,
 * and an optional close-style button sits in the border's top end corner. adFailed and adReceived
 * toggle between banner and offline image, setVisible shows or hides the whole tree, and the pulse
 * methods animate the button. Every press goes out through AdManager.fireOnPressRemoveAdButton
 * with the module key, so the view itself keeps no purchase state.
 */
package com.hg.framework.manager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * View container that places a banner ad on screen at its anchor, with an optional border, an
 * offline fallback banner and a "remove ads" button. It lies over the activity's content, starts
 * hidden, and must be used on the UI thread. A press of the remove button (or of the border)
 * goes to the {@link AdManager}'s listeners as onPressRemoveAdButton.
 */
public class AdBorder
{
	/**
	 * Alpha of the remove button while a purchase it started cannot be repeated.
	 */
	private static final float REMOVE_AD_BUTTON_DISABLED_ALPHA = 0.5f;

	/**
	 * Passed with every press so that listeners know which ad module's button was hit.
	 */
	private final String mModuleIdentifier;

	/**
	 * The border: its background colour shows around the banner frame.
	 */
	private final FrameLayout mBorderView;

	/**
	 * Holds the banner, sized to the banner in pixels.
	 */
	private final FrameLayout mAdFrame;

	/**
	 * Shown in place of the banner while no ad is loaded; null without an offline banner.
	 */
	private final ImageView mOfflineBanner;

	/**
	 * Null when the button is not shown.
	 */
	private final ImageButton mRemoveAdButton;

	/**
	 * Current banner view inside mAdFrame; setAdView replaces it.
	 */
	private View mAdView;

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
		mModuleIdentifier = moduleIdentifier;
		float density = activity.getResources().getDisplayMetrics().density;
		// Dp to pixels, truncated: a 2 dp border gives 3 px at density 1.5, and also 3 px at
		// density 1.75 (3.5 truncated).
		int borderPixels = (int)(borderSize * density);

		mBorderView = new FrameLayout(activity);
		// The padding forms the border: the background colour shows in this band around mAdFrame.
		mBorderView.setPadding(borderPixels, borderPixels, borderPixels, borderPixels);
		if (borderSize > 0)
		{
			// Parsed as a long and then cast, so that values with the top bit set, like FF000000,
			// still fit an int colour; parseInt would overflow on them. A malformed string throws
			// NumberFormatException out of the constructor.
			mBorderView.setBackgroundColor((int)Long.parseLong(colorARGB, 16));
			// The border only takes clicks when it is drawn; with the flag set, only the button
			// sends the press event.
			if (!disableRemoveAdBorderClick)
			{
				mBorderView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						AdManager.fireOnPressRemoveAdButton(mModuleIdentifier);
					}
				});
			}
		}

		mAdFrame = new FrameLayout(activity);
		// Fixed pixel size from the dp size, centred inside the padding; for example, 320x50 dp at
		// density 2 gives 640x100 px.
		mBorderView.addView(mAdFrame, new FrameLayout.LayoutParams((int)(adSizeDp.x * density), (int)(adSizeDp.y * density), Gravity.CENTER));

		if (offlineBannerUrl != null)
		{
			mOfflineBanner = new ImageView(activity);
			mOfflineBanner.setImageURI(Uri.parse(offlineBannerUrl));
			mOfflineBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Starts hidden. Because it is added first, a banner added later by setAdView draws
			// above it.
			mOfflineBanner.setVisibility(View.GONE);
			mAdFrame.addView(mOfflineBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else
		{
			mOfflineBanner = null;
		}

		if (showRemoveAdButton)
		{
			mRemoveAdButton = new ImageButton(activity);
			mRemoveAdButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			mRemoveAdButton.setBackgroundColor(Color.TRANSPARENT);
			mRemoveAdButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					AdManager.fireOnPressRemoveAdButton(mModuleIdentifier);
				}
			});
			// Added to mBorderView, not to mAdFrame, so it sits in the top end corner of the whole
			// border and draws over the banner frame added before it.
			mBorderView.addView(mRemoveAdButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
		else
		{
			mRemoveAdButton = null;
		}

		// The whole tree stays GONE until setVisible(true).
		mBorderView.setVisibility(View.GONE);
		// addContentView places the tree over the existing content without replacing it; the
		// tree's gravity comes from the anchor string.
		activity.addContentView(mBorderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, parseAnchor(anchor)));
	}

	/**
	 * "top", "bottom", "left", "right" and "center" joined by "|"; "center" centres along the
	 * side that the other words leave open, or in both directions on its own.
	 */
	private static int parseAnchor(String anchor)
	{
		// Unknown words are ignored; an anchor with none of the known words yields 0, which
		// FrameLayout lays out at the top left.
		int gravity = 0;
		boolean center = false;
		for (String part : anchor.split("\\|"))
		{
			// Trimmed, so "top | center" works as well as "top|center".
			String side = part.trim();
			if (side.equals("top"))
			{
				gravity |= Gravity.TOP;
			}
			else if (side.equals("bottom"))
			{
				gravity |= Gravity.BOTTOM;
			}
			else if (side.equals("left"))
			{
				gravity |= Gravity.LEFT;
			}
			else if (side.equals("right"))
			{
				gravity |= Gravity.RIGHT;
			}
			else if (side.equals("center"))
			{
				center = true;
			}
		}
		// Example: "top|center" sets TOP and then adds only CENTER_HORIZONTAL, while "center"
		// alone becomes CENTER_VERTICAL plus CENTER_HORIZONTAL.
		if (center)
		{
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)
			{
				gravity |= Gravity.CENTER_VERTICAL;
			}
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0)
			{
				gravity |= Gravity.CENTER_HORIZONTAL;
			}
		}
		return gravity;
	}

	/**
	 * No ad could be loaded: the offline banner takes the banner's place.
	 */
	public void adFailed()
	{
		// Without an offline image nothing changes here, so the last banner view stays as it was.
		if (mOfflineBanner != null)
		{
			mOfflineBanner.setVisibility(View.VISIBLE);
			if (mAdView != null)
			{
				mAdView.setVisibility(View.GONE);
			}
		}
	}

	public void adReceived()
	{
		if (mOfflineBanner != null)
		{
			mOfflineBanner.setVisibility(View.GONE);
		}
		// Shown in all cases, which undoes the GONE set by adFailed.
		if (mAdView != null)
		{
			mAdView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isVisible()
	{
		return mBorderView.getVisibility() == View.VISIBLE;
	}

	public void setVisible(boolean visible)
	{
		mBorderView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the banner view shown inside the border; null removes it.
	 */
	public void setAdView(View adView)
	{
		if (mAdView != null)
		{
			// Detaching the old view first lets the same view or a new one be added; passing the
			// current view removes it and adds it again.
			mAdFrame.removeView(mAdView);
		}
		mAdView = adView;
		if (mAdView != null)
		{
			// Fills the fixed-size frame and, being added last, draws above the offline image.
			mAdFrame.addView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void removeFromSuperView()
	{
		// The parent is whatever addContentView put the tree in; a second call finds no parent and
		// does nothing.
		ViewGroup parent = (ViewGroup)mBorderView.getParent();
		if (parent != null)
		{
			parent.removeView(mBorderView);
		}
	}

	/**
	 * Pulses the remove button while the purchase it started is under way.
	 */
	public void startRemoveAdButtonAnimation()
	{
		if (mRemoveAdButton != null)
		{
			// Fades from 1.0 to 0.2 in 500 ms and back, repeating until
			// stopRemoveAdButtonAnimation clears it, so one full pulse takes 1 s.
			AlphaAnimation pulse = new AlphaAnimation(1.0f, 0.2f);
			pulse.setDuration(500);
			pulse.setRepeatMode(Animation.REVERSE);
			pulse.setRepeatCount(Animation.INFINITE);
			mRemoveAdButton.startAnimation(pulse);
		}
	}

	/**
	 * Ends the pulse; with setDisabledAlpha the button stays dimmed.
	 */
	public void stopRemoveAdButtonAnimation(boolean setDisabledAlpha)
	{
		if (mRemoveAdButton != null)
		{
			mRemoveAdButton.clearAnimation();
			// After clearAnimation the view's own alpha applies; this sets it to 0.5 (dimmed) or
			// to 1.0.
			mRemoveAdButton.setAlpha(setDisabledAlpha ? REMOVE_AD_BUTTON_DISABLED_ALPHA : 1.0f);
		}
	}
}
