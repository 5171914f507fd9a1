package com.hg.cloudsandsheep;

import android.graphics.Typeface;

/**
 * Shared game constants: fonts, sheep name pools and timing and ad-weight values. MainGroup builds
 * the one instance.
 */
public class Constants {

	/** Seconds between two interstitials. */
	public static float durationBetweenInterstitials = 180f;

	/** Days before the Facebook question is asked again. */
	public static int pauseBetweenFacebookQuestion = 7;

	/** Days before the Google Play Games question is asked again. */
	public static int pauseBetweenGooglePlusQuestion = 7;

	/** Offer wall weights; 0 switches a sponsor off. */
	public static int weightOfferwallSponsorpay = 0;
	public static int weightOfferwallSupersonic = 0;

	public Typeface fontRegular;
	public Typeface fontBold;
	public Typeface fontMainMenuSign;

	public String[] namesMale;
	public String[] namesFemale;

	public Constants(MainGroup main) {
		throw new UnsupportedOperationException("gap");
	}
}
