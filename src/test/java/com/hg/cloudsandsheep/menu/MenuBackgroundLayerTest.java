/*
 * Builds a five-frame background row and sets offsets that include fractions and very large values
 * in both directions. After each offset, covered sorts the tile sprites by left edge and returns
 * how far from 0 they reach without a gap, which must be at least the 480 width.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** A parallax row of the menu background covers its whole width however far it is scrolled. */
@RunWith(RobolectricTestRunner.class)
public class MenuBackgroundLayerTest {

	@Test
	public void theRowCoversItsWidthAtAnyOffset() {
		MenuHost.startToMenu();
		MenuBackgroundLayer layer = MenuBackgroundLayer.createWithFrameNames(7, 480, 155,
				"bg1_l3_3.png", "bg1_l3_4.png", "bg1_l3_5.png", "bg1_l3_6.png", "bg1_l3_7.png");

		for (float offset : new float[] { 0, 130.5f, -130.5f, 4321, -98765 }) {
			layer.setOffset(offset);
			assertTrue("offset " + offset, covered(layer) >= 480);
		}
	}

	/** How far from 0 the tiles reach without a gap. */
	private static float covered(MenuBackgroundLayer layer) {
		ArrayList<float[]> spans = new ArrayList<float[]>();
		for (CCNode child : layer.children()) {
			CCSprite tile = (CCSprite) child;
			spans.add(new float[] { tile.position.x, tile.position.x + tile.contentSize().width });
		}
		// Sorting by left edge lets a single pass join spans that overlap or touch.
		Collections.sort(spans, (a, b) -> Float.compare(a[0], b[0]));
		float reach = 0;
		for (float[] span : spans) {
			// A tile joins the run if it starts no more than 0.01 past the current reach, so
			// rounding at fractional offsets is not a gap. A tile spanning -30 to 90, for example,
			// lifts the reach from 0 to 90. Tiles beyond a gap never join.
			if (span[0] <= reach + 0.01f) {
				reach = Math.max(reach, span[1]);
			}
		}
		return reach;
	}
}
