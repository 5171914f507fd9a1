/*
 * Renders its string with Android's Canvas into a bitmap, uploads it as a texture and shows it as
 * the sprite. All factories lead to labelRect, which stores the outline colour before
 * initWithString runs. setString frees the previous GL texture and calls render. render lays the
 * text out through wrap, sizes the bitmap in pixels, draws each line stroke first and fill on top,
 * and sets the texture rect back in points.
 */
package com.hg.cloudsandsheep.cocos2dextensions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTypes;

import java.util.ArrayList;

/**
 * TrueType label rendered to a texture, with wrap width or box, alignment, typeface, size and an
 * optional outline colour.
 * <p>
 * The letters are white, so the sprite colour (setColor) gives the text its colour; the outline,
 * drawn around the letters in the colour given at creation, is part of the texture and is tinted
 * along with them (a black outline stays black). Without an outline colour the label is the
 * plain white text, which the game tints to make shadows.
 * <p>
 * A label with a width wraps its text at that width, at spaces; a word too long for it widens
 * the label. A label with a box (labelRect) is at least the box, the text centred in it
 * vertically.
 */
public class LabelTTF extends CCLabelTTF {

	/*
	 * The label keeps CCLabelTTF's state: dimensions_.width is the wrap width (0 for none: one
	 * line, or the lines of the text's line breaks), dimensions_.height the least height (0 for
	 * the height of the text).
	 */

	/** Outline colour, or null for none. */
	private CCTypes.ccColor3B mOutlineColor;

	/**
	 * Single-line label; color (the outline) may be null.
	 */
	public static LabelTTF labelWithString(String text, Typeface typeface, int size, CCTypes.ccColor3B color) {
		return labelRect(text, 0, 0, Paint.Align.LEFT, typeface, size, color);
	}

	/**
	 * Label wrapped at width with the given alignment; color (the outline) may be null.
	 */
	public static LabelTTF labelWithString(String text, float width, Paint.Align align, Typeface typeface,
			int size, CCTypes.ccColor3B color) {
		return labelRect(text, width, 0, align, typeface, size, color);
	}

	/**
	 * Label in a width x height box with the given alignment.
	 */
	public static LabelTTF labelRect(String text, float width, float height, Paint.Align align,
			Typeface typeface, int size) {
		return labelRect(text, width, height, align, typeface, size, null);
	}

	/**
	 * Label in a width x height box with the given alignment and outline colour.
	 */
	public static LabelTTF labelRect(String text, float width, float height, Paint.Align align,
			Typeface typeface, int size, CCTypes.ccColor3B color) {
		LabelTTF label = new LabelTTF();
		label.mOutlineColor = color;
		label.initWithString(text, CGGeometry.CGSizeMake(width, height), align, typeface, size);
		return label;
	}

	/**
	 * Renders the new string into a new texture; the content size follows the text. The old
	 * texture, which only this label used, is deleted.
	 */
	@Override
	public void setString(String string) {
		string_ = string;
		if (texture() != null) {
			// The GL name is deleted directly, since every change of string creates a new texture
			// to replace it.
			CCDirector.sharedDirector().openGLView().gl().glDeleteTextures(1, new int[] { texture().name() }, 0);
		}
		render();
	}

	private void render() {
		// Everything is measured in pixels, font size times the content scale factor, and is
		// turned back into points only for the texture rect.
		float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();

		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setTypeface(font_);
		fill.setTextSize(fontSize_ * scale);
		fill.setColor(Color.WHITE);
		fill.setTextAlign(Paint.Align.LEFT);

		float outline = 0;
		Paint stroke = null;
		if (mOutlineColor != null) {
			// The outline is an eighth of the pixel font size, at least one pixel; for example,
			// size 16 at scale 2 gives 4 pixels and a stroke width of 8.
			outline = Math.max(1f, fontSize_ * scale / 8f);
			stroke = new Paint(fill);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setStrokeJoin(Paint.Join.ROUND);
			// the stroke is centred on the outline of the letters
			stroke.setStrokeWidth(outline * 2);
			stroke.setColor(Color.rgb(mOutlineColor.r, mOutlineColor.g, mOutlineColor.b));
		}

		// The wrap width leaves room for the outline on both sides; with a label width of 0 it
		// comes out zero or negative, which wrap takes as no wrapping.
		ArrayList<String> lines = wrap(string_, fill, dimensions_.width * scale - 2 * outline);
		Paint.FontMetrics metrics = fill.getFontMetrics();
		// The line height runs from the font's ascent to its descent, rounded up to whole pixels.
		float lineHeight = (float) Math.ceil(metrics.descent - metrics.ascent);

		float textWidth = 0;
		for (String line : lines) {
			textWidth = Math.max(textWidth, fill.measureText(line));
		}
		// Takes the larger of the requested box and the text plus outline; for example, a box of
		// 100 points at scale 2 and text 230 pixels wide with outline 4 gives max(200, 238) = 238.
		int width = (int) Math.ceil(Math.max(dimensions_.width * scale, textWidth + 2 * outline));
		int height = (int) Math.ceil(Math.max(dimensions_.height * scale, lines.size() * lineHeight + 2 * outline));
		// The bitmap is at least 1 by 1 pixel, because Android can't create a bitmap with a zero
		// side.
		width = Math.max(1, width);
		height = Math.max(1, height);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Extra height is split evenly above and below the lines, which centres the text in a
		// taller box.
		float top = (height - lines.size() * lineHeight) / 2f;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			float lineWidth = fill.measureText(line);
			float x;
			if (alignment_ == Paint.Align.CENTER) {
				x = (width - lineWidth) / 2f;
			} else if (alignment_ == Paint.Align.RIGHT) {
				// Right and left alignment keep the outline's width off the edge; centred lines
				// sit in the middle of the whole bitmap.
				x = width - outline - lineWidth;
			} else {
				x = outline;
			}
			// drawText takes the baseline, so the negative ascent is subtracted to put each line's
			// top at top plus i line heights.
			float y = top + i * lineHeight - metrics.ascent;
			if (stroke != null) {
				// The stroke is drawn first, so the white fill covers its inner half and only the
				// outer outline shows.
				canvas.drawText(line, x, y, stroke);
			}
			canvas.drawText(line, x, y, fill);
		}

		CCTexture2D texture = new CCTexture2D();
		texture.initWithImage(bitmap);
		bitmap.recycle();

		setTexture(texture);
		// The rect is in points, the pixel size divided by the scale, so the label keeps its size
		// on any screen density.
		setTextureRect(CGGeometry.CGRectMake(0, 0, width / scale, height / scale));
	}

	/**
	 * Splits the text into lines at its line breaks and, with a wrap width above 0, at the last
	 * space that keeps a line within the width.
	 */
	private static ArrayList<String> wrap(String text, Paint paint, float wrapWidth) {
		ArrayList<String> lines = new ArrayList<String>();
		// The limit -1 keeps trailing empty strings, so a text ending in a line break keeps its
		// last empty line.
		for (String paragraph : text.split("\n", -1)) {
			if (wrapWidth <= 0) {
				lines.add(paragraph);
				continue;
			}
			String line = null;
			// Words are joined greedily: a word moves to the next line only when adding it would
			// pass the width, and a line's first word always stays, even when it alone is too
			// wide.
			for (String word : paragraph.split(" ")) {
				String candidate = line == null ? word : line + " " + word;
				if (line != null && paint.measureText(candidate) > wrapWidth) {
					lines.add(line);
					line = word;
				} else {
					line = candidate;
				}
			}
			// A paragraph's last line is added after the loop; an empty paragraph splits into one
			// empty word and so yields an empty line that keeps its height in the layout.
			lines.add(line == null ? "" : line);
		}
		return lines;
	}
}
