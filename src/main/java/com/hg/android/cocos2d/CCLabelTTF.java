package com.hg.android.cocos2d;

import android.graphics.Typeface;

/** A sprite showing a string rendered with a Typeface into its own texture. */
public class CCLabelTTF extends CCSprite implements CCProtocols.CCLabelProtocol {

	/** Creates a label with the string in the font at the size (in points). */
	public static CCLabelTTF labelWithString(String string, Typeface font, float fontSize) {
		throw new UnsupportedOperationException("gap");
	}

	/** Renders the new string into a new texture. */
	@Override
	public void setString(String string) {
		throw new UnsupportedOperationException("gap");
	}
}
