/*
 * Static tuning values are read directly as class fields. Fonts and name lists live on an instance
 * because loading the fonts needs the activity's assets, so that instance can only exist once the
 * activity does.
 */
package com.hg.cloudsandsheep;

import android.graphics.Typeface;

/**
 * Shared game constants: fonts, sheep name pools and timing and ad-weight values. MainGroup builds
 * the one instance once the renderer is up; the scenes take it from there.
 */
public class Constants {

	/** Seconds between two interstitials. */
	public static float durationBetweenInterstitials = 180f;

	/** Days before the Facebook question is asked again. */
	public static int pauseBetweenFacebookQuestion = 7;

	/** Days before the Google Play Games question is asked again. */
	public static int pauseBetweenGooglePlusQuestion = 7;

	/** Offer wall weights; 0 switches a sponsor off (both off: no offer wall item in the shop). */
	public static int weightOfferwallSponsorpay = 0;
	/**
	 * Both weights are 0 here, so neither offer wall sponsor is active.
	 */
	public static int weightOfferwallSupersonic = 0;

	/** The game's fonts, from assets/fonts/<name>.ttf. */
	private static final String FONT_REGULAR = "fonts/regular.ttf";
	private static final String FONT_BOLD = "fonts/bold.ttf";
	private static final String FONT_MAIN_MENU_SIGN = "fonts/mainmenu_sign.ttf";

	/**
	 * Names for new sheep. PastureScene draws from the first 50 of each list, so each list holds
	 * at least 50 names.
	 */
	private static final String[] NAMES_MALE = {
		"Adam", "Albert", "Alfie", "Arthur", "Barney", "Basil", "Ben", "Bert", "Bill", "Bob",
		"Bruno", "Buster", "Carl", "Charlie", "Chester", "Dave", "Dexter", "Eddie", "Elmer", "Ernie",
		"Felix", "Frank", "Fred", "Gus", "Hank", "Harry", "Henry", "Herbert", "Hugo", "Jack",
		"Jake", "Jim", "Joe", "Larry", "Leo", "Louie", "Max", "Milo", "Monty", "Ned",
		"Ollie", "Oscar", "Otto", "Pete", "Rex", "Rufus", "Sam", "Ted", "Tom", "Walter",
		"Wally", "Woody",
	};

	/**
	 * Holds 52 names, indexes 0 to 51, the same count as the male list.
	 */
	private static final String[] NAMES_FEMALE = {
		"Abby", "Alice", "Amy", "Anna", "Bella", "Betty", "Bonnie", "Candy", "Clara", "Daisy",
		"Dolly", "Dora", "Ella", "Emma", "Fanny", "Flora", "Gina", "Grace", "Hazel", "Heidi",
		"Holly", "Ida", "Ivy", "Jane", "Julia", "Kate", "Lily", "Lola", "Lucy", "Mabel",
		"Maggie", "Maisie", "Molly", "Nancy", "Nelly", "Olive", "Peggy", "Penny", "Polly", "Rosie",
		"Ruby", "Sally", "Sophie", "Stella", "Susie", "Tilly", "Trixie", "Vera", "Violet", "Wendy",
		"Winnie", "Zoe",
	};

	public Typeface fontRegular;
	public Typeface fontBold;
	public Typeface fontMainMenuSign;

	public String[] namesMale;
	public String[] namesFemale;

	public Constants(MainGroup main) {
		// createFromAsset throws a RuntimeException when the font file is missing from the assets,
		// so the constructor fails on the first missing font.
		fontRegular = Typeface.createFromAsset(main.getAssets(), FONT_REGULAR);
		fontBold = Typeface.createFromAsset(main.getAssets(), FONT_BOLD);
		fontMainMenuSign = Typeface.createFromAsset(main.getAssets(), FONT_MAIN_MENU_SIGN);

		// The fields refer to the static arrays rather than to copies, so a change made through
		// namesMale or namesFemale changes the shared list.
		namesMale = NAMES_MALE;
		namesFemale = NAMES_FEMALE;
	}
}
