/*
 * Builds a nine-slice box from a blank 9 by 9 texture and reads its child sprites, where child 4
 * is the middle and child 8 the top right corner. The box is first laid out at 30 by 20 and then
 * narrowed below the width of its two corners.
 */
package com.hg.cloudsandsheep.cocos2dextensions;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.support.GLStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A nine-slice box: corners keep their size, the middle stretches, and it follows its content size. */
@RunWith(RobolectricTestRunner.class)
public class StretchBoxTest {

	@Test
	public void middleStretchesCornersStayAndShrinkWhenTheBoxIsSmaller() {
		GLStage.setUp();

		CCTexture2D texture = new CCTexture2D();
		// The texture is blank because only the geometry is checked.
		texture.initWithImage(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888));
		StretchBox box = new StretchBox();
		// corners of 4 points around a middle point
		box.initWithFrame(CCSpriteFrame.frameWithTexture(texture, CGGeometry.CGRectMake(0, 0, 9, 9)),
				CGGeometry.CGSizeMake(30, 20));

		CCNode middle = box.children().get(4);
		// With 4-point corners the middle spans 30 minus 8 = 22 by 20 minus 8 = 12 over a source
		// one point wide, so those are its scales.
		assertEquals(22f, middle.scaleX(), 0.001f);
		assertEquals(12f, middle.scaleY(), 0.001f);
		CCNode topRight = box.children().get(8);
		// The top right corner sits at 30 minus 4 = 26 and 20 minus 4 = 16, unscaled.
		assertEquals(26f, topRight.position.x, 0.001f);
		assertEquals(16f, topRight.position.y, 0.001f);
		assertEquals(1f, topRight.scaleX(), 0.001f);

		// a bar shortened below its corners, as the rewarded-video countdown does
		box.setContentSize(6, 20);
		// The children are read after visit, which lays them out for the new size.
		box.visit();
		// At width 6 the two corners share it: each gets 3 of its 4 points, a scale of 0.75. The
		// right corner then starts at 3, and the middle column gets scale 0.
		assertEquals(0.75f, box.children().get(0).scaleX(), 0.001f);
		assertEquals(3f, box.children().get(2).position.x, 0.001f);
		assertEquals(0f, box.children().get(1).scaleX(), 0.001f);
	}
}
