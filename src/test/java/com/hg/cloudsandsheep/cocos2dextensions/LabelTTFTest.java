/*
 * Builds labels through LabelTTF's factory methods on a stage prepared by GLStage.setUp and checks
 * the sizes they report. An outline colour adds a margin around the text. A wrap width fixes the
 * width and adds lines. labelRect makes a box at least the requested size. reloadTextures rebuilds
 * a label at the same size.
 */
package com.hg.cloudsandsheep.cocos2dextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.GLStage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's labels: outline, wrapping and boxes. */
@RunWith(RobolectricTestRunner.class)
public class LabelTTFTest {

	/**
	 * This is the outline colour. Passing null instead gives a label with no outline.
	 */
	private static final CCTypes.ccColor3B BLACK = new CCTypes.ccColor3B(0, 0, 0);

	@Before
	public void setUp() {
		GLStage.setUp();
	}

	@Test
	public void outlineFramesTheTextAndFollowsSetString() {
		LabelTTF plain = LabelTTF.labelWithString("Molly", Typeface.DEFAULT, 24, null);
		LabelTTF outlined = LabelTTF.labelWithString("Molly", Typeface.DEFAULT, 24, BLACK);
		// an outline of a eighth of the size on each side
		assertEquals(plain.contentSize().width + 6, outlined.contentSize().width, 1f);
		// At size 24 that is 3 on each side, so both width and height grow by 6, within a pixel.
		assertEquals(plain.contentSize().height + 6, outlined.contentSize().height, 1f);

		float width = outlined.contentSize().width;
		// setString renders the text again, so the longer text widens the content size.
		outlined.setString("Molly the sheep");
		assertTrue(outlined.contentSize().width > width);
	}

	@Test
	public void wrapWidthBreaksAtSpacesAndABoxIsTheLeastSize() {
		Paint paint = new Paint();
		paint.setTextSize(12);
		// This is one line of 12-point text, from ascent to descent, rounded up.
		float lineHeight = (float) Math.ceil(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);

		LabelTTF wrapped = LabelTTF.labelWithString("one two three four", 60, Paint.Align.RIGHT, Typeface.DEFAULT, 12, null);
		assertEquals(60, wrapped.contentSize().width, 0.001f);
		// The four words do not fit on one 60-wide line, so there are at least two lines while the
		// width stays at the wrap width.
		assertTrue(wrapped.contentSize().height >= 2 * lineHeight);

		LabelTTF box = LabelTTF.labelRect("Go", 100, 50, Paint.Align.CENTER, Typeface.DEFAULT, 12);
		// A short word in a 100 by 50 box takes the box's size rather than the text's.
		assertEquals(100, box.contentSize().width, 0.001f);
		assertEquals(50, box.contentSize().height, 0.001f);

		// a word longer than the wrap width widens the label
		LabelTTF wide = LabelTTF.labelRect("Lightningrod", 10, 20, Paint.Align.CENTER, Typeface.DEFAULT, 12);
		assertTrue(wide.contentSize().width > 10);
		// The requested height still holds when the width has to grow.
		assertEquals(20, wide.contentSize().height, 0.001f);
	}

	@Test
	public void aWrappedLabelComesBackAfterALostContextAsItWasRendered() {
		LabelTTF wrapped = LabelTTF.labelWithString("one two three four", 60, Paint.Align.LEFT, Typeface.DEFAULT, 12, BLACK);
		float height = wrapped.contentSize().height;

		// The rebuild keeps the wrap width of 60 and the outline, so the width and the height come
		// back unchanged.
		wrapped.reloadTextures();

		assertEquals(60, wrapped.contentSize().width, 0.001f);
		assertEquals(height, wrapped.contentSize().height, 0.001f);
	}
}
