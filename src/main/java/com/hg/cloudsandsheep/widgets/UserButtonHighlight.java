/*
 * Styles a TextView as bold white text with a black glow and keeps it pulsing while it is
 * attached: onAttachedToWindow starts a looping alpha animation and onDetachedFromWindow clears
 * it.
 */
package com.hg.cloudsandsheep.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Highlight label shown next to the share button of the screenshot screen: bold text that keeps
 * fading in and out while it is on screen, to draw the eye to the button.
 */
public class UserButtonHighlight extends TextView {

	/** Seconds of one fade, out or in. */
	private static final long BLINK_TIME = 600;
	private static final float TEXT_SIZE = 16.0f;

	public UserButtonHighlight(Context context) {
		super(context);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TEXT_SIZE);
		setTextColor(Color.WHITE);
		setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AlphaAnimation blink = new AlphaAnimation(1.0f, 0.3f);
		// AlphaAnimation durations are in milliseconds, so each fade takes 600 ms.
		blink.setDuration(BLINK_TIME);
		// REVERSE plays every second repeat backwards, so alpha runs from 1.0 to 0.3 and back to
		// 1.0 without a jump.
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		startAnimation(blink);
	}

	@Override
	protected void onDetachedFromWindow() {
		clearAnimation();
		super.onDetachedFromWindow();
	}
}
