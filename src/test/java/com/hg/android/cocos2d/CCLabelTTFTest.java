/*
 * Checks that a TrueType label sizes itself and its texture to the text. The expected width is the
 * text as measured by an Android Paint with the same typeface and size, rounded up and at least 1
 * pixel. It also checks that reloadTextures builds a new texture of the same width.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.cocos2d.support.GLStage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCLabelTTFTest {

	@Before
	public void setUp() {
		GLStage.setUp();
	}

	private static float textWidth(String text, float size) {
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(size);
		// Rounded up with ceil, because the label's width is compared with this value as a whole
		// number of pixels.
		return (float) Math.ceil(paint.measureText(text));
	}

	@Test
	public void labelContentFitsItsTextAndFollowsSetString() {
		CCLabelTTF label = CCLabelTTF.labelWithString("12", Typeface.DEFAULT, 20);
		float shortWidth = label.contentSize().width;
		// max(1, ...) matches the label's lower bound of one pixel, which the empty-string test
		// relies on.
		assertEquals(Math.max(1, textWidth("12", 20)), shortWidth, 0.001f);
		assertTrue(label.contentSize().height >= 1);
		// the texture holds the whole text
		assertEquals(shortWidth, label.texture().contentSize().width, 0.001f);

		// setString changes the texture and the content size together, and the longer text gives a
		// larger width.
		label.setString("12345 sheep");
		assertEquals(Math.max(1, textWidth("12345 sheep", 20)), label.contentSize().width, 0.001f);
		assertTrue(label.contentSize().width > shortWidth);
	}

	@Test
	public void emptyStringGivesAOnePixelLabel() {
		CCLabelTTF label = CCLabelTTF.labelWithString("", Typeface.DEFAULT, 12);
		assertEquals(1, label.contentSize().width, 0.001f);
	}

	@Test
	public void reloadAfterLostContextRendersTheTextAgain() {
		CCLabelTTF label = CCLabelTTF.labelWithString("Start", Typeface.DEFAULT, 16);
		CCTexture2D before = label.texture();

		label.reloadTextures();

		// reloadTextures, as used after a lost context, gives the label a different texture object
		// but the same width.
		assertNotSame(before, label.texture());
		assertEquals(before.contentSize().width, label.contentSize().width, 0.001f);
	}
}
