/*
 * Draws a string as a row of fixed-size cells cut from one character-map texture. initWithString
 * loads the image through the shared texture cache, turns the cell size into pixels and works out
 * how many cells fit in one texture row. setString maps each character to its cell, builds one
 * quad per character by reusing the single cell_ sprite, and stores the quads in the texture
 * atlas. draw renders all the quads with one atlas call. setString depends on init having made
 * textureAtlas_ and cell_ first.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

/**
 * A label drawn from a character map image with fixed-size cells (the FPS counter). The cells are
 * read row by row from the image, starting with mapStartChar; each character of the string is one
 * quad of the label's texture atlas, laid out from the left.
 */
public class CCLabelAtlas extends CCNode implements CCProtocols.CCLabelProtocol {

	/**
	 * Holds one quad per character of the current string; setString grows its capacity when needed
	 * and never shrinks it.
	 */
	protected CCTextureAtlas textureAtlas_;
	/** Cell size in pixels. */
	protected int itemWidth_;
	protected int itemHeight_;
	/** Cells in one row of the char map. */
	protected int itemsPerRow_;
	/** The character of the first cell. */
	protected char mapStartChar_;
	/** Makes the quads: its quad is set to each cell in turn and copied into the atlas. */
	protected CCSprite cell_;

	/**
	 * Reused for every character, so setString allocates no rectangle per character.
	 */
	private final CGGeometry.CGRect __cellRect = new CGGeometry.CGRect();

	/**
	 * Creates a label from the char map file, whose cells are itemWidth x itemHeight and start with
	 * startCharMap.
	 */
	public static <T extends CCLabelAtlas> T labelWithString(Class<T> clazz, String string, String charMapFile,
			int itemWidth, int itemHeight, char startCharMap) {
		// The label is not usable until initWithString has made its atlas and cell sprite.
		T label = NSObject.alloc(clazz);
		label.initWithString(string, charMapFile, itemWidth, itemHeight, startCharMap);
		return label;
	}

	/** The cell sizes are in points. */
	protected void initWithString(String string, String charMapFile, int itemWidth, int itemHeight,
			char startCharMap) {
		super.init();

		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(charMapFile);

		// Casting to int truncates: 15 points at a scale factor of 1.5 give 22 pixels, not 22.5.
		itemWidth_ = (int) (itemWidth * CCMacros.CC_CONTENT_SCALE_FACTOR());
		itemHeight_ = (int) (itemHeight * CCMacros.CC_CONTENT_SCALE_FACTOR());
		// Partial cells at the right edge are dropped: a 256-pixel-wide map with 24-pixel cells
		// gives 10 cells per row.
		itemsPerRow_ = (int) (texture.contentSizeInPixels().width / itemWidth_);
		mapStartChar_ = startCharMap;

		textureAtlas_ = new CCTextureAtlas();
		// The initial capacity equals the first string's length; longer strings later grow it in
		// setString.
		textureAtlas_.initWithTexture(texture, string.length());

		// Shares the char map texture; only its quad is used, as a template that setString
		// rewrites for each character.
		cell_ = CCSprite.spriteWithTexture(texture);

		setString(string);
	}

	/** Lays out one quad for each character and sizes the label to them. */
	@Override
	public void setString(String string) {
		final int len = string.length();
		// The atlas only grows, so a shorter string reuses the existing capacity.
		if (len > textureAtlas_.capacity()) {
			textureAtlas_.resizeCapacity(len);
		}

		// Clearing first lets quad i always land at index i, whatever the previous string's length
		// was.
		textureAtlas_.removeAllQuads();
		for (int i = 0; i < len; i++) {
			// The cell index counts from mapStartChar_. With start '0' and 4 cells per row, '5'
			// gives a = 5, so row = 1 and col = 1, and the cell rect starts at (itemWidth_,
			// itemHeight_).
			final int a = string.charAt(i) - mapStartChar_;
			final float row = a % itemsPerRow_;
			final float col = a / itemsPerRow_;

			// row is used as the horizontal cell index and col as the vertical one.
			__cellRect.set(row * itemWidth_, col * itemHeight_, itemWidth_, itemHeight_);
			cell_.setTextureRectInPixels(__cellRect, false, __cellRect.size);
			// Characters sit side by side from x = 0. With 16-pixel cells, the third character (i
			// = 2) spans x 32..48 and y 0..itemHeight_.
			cell_.setQuadVertices(cell_.quad(), i * itemWidth_, (i + 1) * itemWidth_, 0, itemHeight_);

			textureAtlas_.insertQuad(cell_.quad(), i);
		}

		// The size follows the string: "123" with 16×24-pixel cells gives 48×24 pixels, and the
		// anchor in pixels is recomputed from it.
		setContentSizeInPixels(len * itemWidth_, itemHeight_);
	}

	/** Draws the quads in the current matrix, with the blending of the char map. */
	@Override
	public void draw() {
		// Only a texture without premultiplied alpha needs the source-alpha blend function; for a
		// premultiplied one the current blend is left as it is.
		boolean newBlend = !textureAtlas_.texture().hasPremultipliedAlpha();
		if (newBlend) {
			GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}

		textureAtlas_.drawQuads();

		if (newBlend) {
			// Puts back GL_ONE / GL_ONE_MINUS_SRC_ALPHA so that nodes drawn later do not inherit
			// the source-alpha function.
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}
}
