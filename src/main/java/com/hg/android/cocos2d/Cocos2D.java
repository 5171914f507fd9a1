/*
 * Shows a full-screen loading overlay on a root view group and removes it once both a hide request
 * has been made and a minimum display time has passed. displayLoader adds the overlay on the UI
 * thread and sets the hide time to Long.MAX_VALUE, meaning not yet drawn. The first draw of
 * LoaderView restarts its frame animations and sets the hide time to now plus the timeout.
 * hideLoader only raises a flag, and onHideLoader acts on it once the hide time has passed on two
 * calls, then removes the overlay on the UI thread and resets the shared static state.
 */
package com.hg.android.cocos2d;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.framework.FrameworkWrapper;

public class Cocos2D {

	static private View loader = null;
	static private ViewGroup rootView = null;
	static private boolean requestHideLoader = false;
	static private int renderCount = 0;
	static private long loaderTimeout = 0;
	static private long loaderHideTime = 0;

	public static final int COCOS2D_DEBUG = 0;


	public static class LoaderView extends RelativeLayout {
		public LoaderView(Context context) {
			super(context);
		}

		public LoaderView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LoaderView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		boolean animStarted = false;
		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Runs once per attach: stop then start restarts any frame animation from its first
			// frame, not from where it left off.
			if (animStarted == false) {
				int numChildren = getChildCount();
				for (int i = 0; i < numChildren; i++) {
					Drawable bg = getChildAt(i).getBackground();
					if (bg instanceof AnimationDrawable) {
						AnimationDrawable a = (AnimationDrawable)bg;
						a.stop();
						a.start();
					}
				}
				animStarted = true;
				// The timeout counts from the first real draw, so a 2000 ms timeout drawn first at
				// t=10000 allows hiding after 12000.
				loaderHideTime = System.currentTimeMillis() + loaderTimeout;
			}
			super.dispatchDraw(canvas);
		}
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Reset so the animations and the hide time restart if the same view is attached
			// again.
			animStarted = false;
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			
			final DisplayMetrics dMetrics = FrameworkWrapper.getDisplayMetrics();
			
			ViewGroup.LayoutParams params = getLayoutParams();
			// Forces the overlay to cover the full display, whatever size the parent offers.
			params.width = dMetrics.widthPixels;
			params.height = dMetrics.heightPixels;
			setLayoutParams(params);
			
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}


	public static LoaderView createLoaderView(Context context, int layoutId) {
		// The layout's root element must be a LoaderView, or the cast throws ClassCastException.
		LoaderView ll = (LoaderView)LayoutInflater.from(context).inflate(layoutId, null);
		return ll;
	}
	public static LoaderView createLoaderView(Context context, int imageId, int bgColor) {
		LoaderView ll = new LoaderView(context);
		
		ImageView iv = new ImageView(context);
		iv.setImageResource(imageId);
		iv.setBackgroundColor(bgColor);
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Centers the image, which fills the overlay and paints its background with bgColor.
		ivParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		iv.setLayoutParams(ivParams);
		ll.addView(iv);
		
		return ll;
	}

	public static void displayLoader(Activity activity, ViewGroup root, LoaderView ll, int timeout)
	{
		// Only one overlay at a time; a second call is ignored until the first has been removed.
		if (loader != null) return;

		loaderTimeout = timeout;
		// MAX_VALUE means the overlay has not been drawn yet, so neither waiting nor hiding treats
		// the timeout as elapsed.
		loaderHideTime = Long.MAX_VALUE;

		loader = ll;
		rootView = root;
		renderCount = 0;

		// The view is added later on the UI thread, so it may not be attached when this method
		// returns.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				rootView.addView(loader);
				loader.bringToFront();
			}
		});
		Thread.yield();
	}

	/**
	 * Returns true while an overlay exists and its minimum display time has not yet run out,
	 * including before its first draw.
	 */
	public static boolean waitForLoaderTimeout() {
		if (   loader == null
				|| (   System.currentTimeMillis() >= loaderHideTime
						&& loaderHideTime != Long.MAX_VALUE) ) {
			return false;
		}
		return true;
	}

	public static void ignoreTimeout() {
		// A hide time of 0 is already in the past, so the next checks treat the timeout as
		// elapsed; if the first draw comes later, it sets a new hide time.
		loaderHideTime = 0;
	}

	public static void hideLoader() {
		requestHideLoader = true;
	}

	static void onHideLoader() {
		
		if (requestHideLoader) {
			// Waits while the overlay is undrawn or the hide time has not yet passed.
			if (   System.currentTimeMillis() <= loaderHideTime
					|| loaderHideTime == Long.MAX_VALUE) return;
			renderCount++;
			// Needs two calls past the hide time before removing, so the first call only
			// increments the counter.
			if (renderCount < 2) return;

			CCDirector director = CCDirector.sharedDirector();
			Activity activity = (Activity) director.openGLView().app;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Rechecks because this runs later on the UI thread, when the overlay may
					// already be gone.
					if (loader != null && rootView != null) {
						rootView.removeView(loader);
						rootView = null;
						loader = null;
					}
				}
			});
			Thread.yield();
			// Cleared right after posting the removal, so the next displayLoader starts from a
			// clean state.
			requestHideLoader = false;
			renderCount = 0;
			loaderTimeout = 0;
			loaderHideTime = 0;
		}
	}
	

	static String version = "cocos2d v0.99.5-beta";
	
	public static String cocos2dVersion()
	{
		return version;
	}
	
}
