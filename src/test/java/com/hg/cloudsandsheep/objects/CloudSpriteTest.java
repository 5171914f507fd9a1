/*
 * Builds a bare 480 by 320 pasture without the running app and spawns one cloud of size 3. It
 * changes the cloud's size through its CloudSprite body, read from Cloud's private mCloudView
 * field. After each change it checks the size category, the displayed frame, the radius and the
 * friction. The expected categories map size 3 to 2, 5 to 4, 8 to 8 and 31 to 16.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.support.GLStage;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.scenes.BarePasture;
import com.hg.cloudsandsheep.scenes.GeneralTracker;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Job 24, merging and splitting clouds: a cloud's size decides its category and with it its look
 * and reach, as Cloud grows and shrinks its body when clouds merge and split.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSpriteTest {

	@Before
	public void setUp() {
		// a clean start before the test sets up the director and sheets the world is built on
		Host.cleanStart();
	}

	@Test
	public void aCloudTakesTheLookOfItsNewCategoryWhenItGrowsOrShrinks() throws ReflectiveOperationException {
		// The GL stage and the textures are set up before the pasture and its sprites are made.
		GLStage.setUp();
		TextureWatch.getInstance().load(4);

		PastureScene scene = BarePasture.make(480, 320, 1000);
		// The tracker's addCloudBySizeCategory is made to do nothing, so category changes in this
		// test reach no tracking.
		scene.generalTracker = new GeneralTracker(scene) {
			@Override
			public void addCloudBySizeCategory(int category) {
			}
		};
		CloudGraphics graphics = new CloudGraphics();
		Cloud cloud = new Cloud(scene, graphics);
		// A cloud of size 3 at world x 300, y 50.
		cloud.spawnAt(300, 50, 3);
		Field view1 = Cloud.class.getDeclaredField("mCloudView");
		view1.setAccessible(true);
		CloudSprite body = (CloudSprite) view1.get(cloud);
		assertEquals(2, cloud.getSizeCategory());
		float smallRadius = cloud.getRadius();

		// merged with a cloud of size 5: a rain cloud
		body.growBy(5);
		assertEquals(8, cloud.getSize());
		assertEquals(8, cloud.getSizeCategory());
		assertTrue(cloud.isFrameDisplayed(graphics.getDefaultFrame(8, 0)));
		assertTrue(cloud.getRadius() > smallRadius);
		// A second CloudSprite for the same cloud serves as the reference for a freshly made
		// body's friction.
		assertTrue(body.getFrictionBySize() > new CloudSprite(cloud, scene).getFrictionBySize());

		// split into pieces, the biggest of 5 stays
		body.shrinkBy(3);
		assertEquals(4, cloud.getSizeCategory());
		assertTrue(cloud.isFrameDisplayed(graphics.getDefaultFrame(4, 0)));
		// Shrinking by more than the size leaves size 1, not zero or less.
		body.shrinkBy(10);
		assertEquals(1, cloud.getSize());
		// getSizeCategory takes any size as its argument: 31 falls in category 16.
		assertEquals(16, body.getSizeCategory(31));
	}
}
