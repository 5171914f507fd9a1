/*
 * Renders a string with an Android Typeface into a texture the label owns, and shows that texture
 * as a sprite. initWithString stores the box size, alignment, font and size, then calls setString.
 * setString deletes the previous GL texture, and renderString builds a new CCTexture2D, measuring
 * the text with sizeOfString when the box is zero. reloadTextures re-renders after a context loss,
 * clearing the texture first so that setString finds nothing to delete.
 */
package com.hg.android.cocos2d;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * A sprite showing a string rendered with a Typeface into its own texture. The text is white, so
 * the sprite's color tints it. Without dimensions the label is as large as its text.
 */
public class CCLabelTTF extends CCSprite implements CCProtocols.CCLabelProtocol {

	protected String string_;
	protected Typeface font_;
	/** Font size in points. */
	protected float fontSize_;
	/** Size of the text box in points; zero fits the box to the text. */
	protected CGGeometry.CGSize dimensions_;
	protected Paint.Align alignment_;

	/** Creates a label with the string in the font at the size (in points). */
	public static CCLabelTTF labelWithString(String string, Typeface font, float fontSize) {
		CCLabelTTF label = new CCLabelTTF();
		// a label fitted to its text centres its lines
		label.initWithString(string, CGGeometry.CGSizeZero, Paint.Align.CENTER, font, fontSize);
		return label;
	}

	/**
	 * Initialises the label with the string laid out in a box of the dimensions (in points), its
	 * lines aligned by alignment; zero dimensions fit the box to the text.
	 */
	public void initWithString(String string, CGGeometry.CGSize dimensions, Paint.Align alignment, Typeface font,
			float fontSize) {
		super.init();
		// Stores a size built from the width and height rather than the caller's own object.
		dimensions_ = CGGeometry.CGSizeMake(dimensions.width, dimensions.height);
		alignment_ = alignment;
		font_ = font;
		fontSize_ = fontSize;
		setString(string);
	}

	/** Renders the new string into a new texture; the old one, which only this label used, is deleted. */
	@Override
	public void setString(String string) {
		string_ = string;
		if (texture_ != null) {
			// Frees the GL texture name directly through the view's GL interface, so the old
			// texture does not linger until a cache purge.
			CCDirector.sharedDirector().openGLView().gl().glDeleteTextures(1, texture_.name_, 0);
		}
		renderString();
	}

	/**
	 * After a lost GL context the old texture is gone with it: the string is rendered again as at
	 * the first time, by setString (a subclass's own rendering too), with no old texture to delete.
	 */
	@Override
	public void reloadTextures() {
		super.reloadTextures();
		setTexture(null);
		setString(string_);
	}

	/**
	 * Must run after string_, font_, fontSize_, alignment_ and dimensions_ are set, which
	 * setString and initWithString ensure.
	 */
	private void renderString() {
		CGGeometry.CGSize dim = dimensions_;
		// Only a box with both sides zero is measured; a box with just one side zero is passed to
		// the texture unchanged.
		if (dim.width == 0 && dim.height == 0) {
			dim = sizeOfString();
		}

		CCTexture2D tex = new CCTexture2D();
		tex.initWithString(string_, dim, alignment_, font_, fontSize_);
		setTexture(tex);

		CGGeometry.CGSize size = tex.contentSize();
		// The texture rect covers the whole rendered texture, so the sprite's size follows the
		// measured or given box.
		setTextureRect(CGGeometry.CGRectMake(0, 0, size.width, size.height));
	}

	/**
	 * The size in points of the string's lines as CCTexture2D lays them out: the widest line, and
	 * the lines one under the other. An empty string still takes one pixel, as a texture can't be
	 * empty.
	 */
	private CGGeometry.CGSize sizeOfString() {
		final float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		Paint paint = new Paint();
		paint.setTypeface(font_);
		// Measuring happens in pixels: a 12-point font at scale factor 2 is measured at 24 pixels.
		paint.setTextSize(fontSize_ * scale);

		// The limit -1 keeps trailing empty lines: "a\n" gives two lines, and "" gives one empty
		// line of width 0.
		String[] lines = string_.split("\n", -1);
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The line height is descent minus ascent, with ascent negative. Leading is added only
		// between lines: ascent -20, descent 5 and leading 2 give 3 lines a height of 3 × 25 + 2 ×
		// 2 = 79 pixels.
		float height = lines.length * (metrics.descent - metrics.ascent) + (lines.length - 1) * metrics.leading;

		// Rounds up to whole pixels, with at least one pixel per side, then converts back to
		// points: an empty string at scale factor 2 gives 0.5 × the line height in points wide.
		return CGGeometry.CGSizeMake(Math.max(1, (float) Math.ceil(width)) / scale,
				Math.max(1, (float) Math.ceil(height)) / scale);
	}
}
