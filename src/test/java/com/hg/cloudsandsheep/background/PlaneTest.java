/*
 * Puts the biplane into the scene of an ItemHost pasture, flies it in until it lies wholly inside
 * the 480-wide screen, and taps its middle twice. The challenges record one success and only one
 * happy star appears, so the second tap on the same flight gives nothing more.
 */
package com.hg.cloudsandsheep.background;

import static org.junit.Assert.assertEquals;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The biplane of scenario 15 carries a star over the pasture, for the biplane stars challenge. */
@RunWith(RobolectricTestRunner.class)
public class PlaneTest {

	@Test
	public void aTapOnTheFlyingPlaneLetsItsStarGoOnceAFlight() {
		ItemHost pasture = new ItemHost();
		PastureScene scene = pasture.scene;
		TextureWatch.getInstance().load(5);
		TextureWatch.getInstance().load(20);
		Plane plane = new Plane(scene);
		plane.onEnter();
		// flown in until the whole plane is on the screen
		for (int i = 0; i < 300 && (plane.position.x < plane.contentSize().width || plane.position.x > 480 - plane.contentSize().width); i++) {
			plane.update(0.1f);
		}
		// This is the plane's centre in world coordinates. tap measures y from the top, hence 320
		// minus y.
		CGGeometry.CGPoint p = plane.convertToWorldSpace(CGGeometry.CGPointMake(
				0.5f * plane.contentSize().width, 0.5f * plane.contentSize().height));

		pasture.host.tap(p.x, 320 - p.y);
		pasture.host.tap(p.x, 320 - p.y);
		// Exactly one entry, 86, is recorded, even though the plane was tapped twice.
		assertEquals(Arrays.asList(86), pasture.challenges.successes);
		assertEquals(1, scene.getHappyStars().size());
	}
}
