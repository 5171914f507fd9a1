package com.hg.cloudsandsheep.cocos2dextensions;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCTypes;

/**
 * TrueType label rendered to a texture, with wrap width or box, alignment, typeface, size and an
 * optional text colour.
 */
public class LabelTTF extends CCLabelTTF {

	/**
	 * Single-line label; color may be null.
	 */
	public static LabelTTF labelWithString(String text, Typeface typeface, int size, CCTypes.ccColor3B color) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Label wrapped at width with the given alignment; color may be null.
	 */
	public static LabelTTF labelWithString(String text, float width, Paint.Align align, Typeface typeface,
			int size, CCTypes.ccColor3B color) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Label in a width x height box with the given alignment.
	 */
	public static LabelTTF labelRect(String text, float width, float height, Paint.Align align,
			Typeface typeface, int size) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Label in a width x height box with the given alignment and text colour.
	 */
	public static LabelTTF labelRect(String text, float width, float height, Paint.Align align,
			Typeface typeface, int size, CCTypes.ccColor3B color) {
		throw new UnsupportedOperationException("gap");
	}
}
