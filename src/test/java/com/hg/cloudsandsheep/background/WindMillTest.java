/*
 * Builds a windmill from a frame of the loaded texture set and reads the rotation of its sails
 * under two wind speeds. In calm air the sails still turn forward. A windmill built with the
 * shadow flag gets sails with red 0 and opacity 50, while the normal one keeps 255.
 */
package com.hg.cloudsandsheep.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The windmill's sails turn the way the pasture's wind blows, faster in a stronger wind; a shadow's sails are black. */
@RunWith(RobolectricTestRunner.class)
public class WindMillTest {

	/**
	 * The sails are the windmill's first child, and the test relies on that order.
	 */
	private static CCSprite sails(WindMill mill) {
		return (CCSprite) mill.children().get(0);
	}

	@Test
	public void theSailsTurnWithTheWindAndAShadowsSailsAreBlack() {
		Host.start();
		TextureWatch.getInstance().load(10);
		CCSpriteFrame body = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l1_3a.png");
		PastureScene scene = new PastureScene();
		WindMill mill = new WindMill(scene, body, false);

		scene.setWindSpeed(0);
		// One second in calm air already gives a positive rotation.
		mill.update(1);
		float calm = sails(mill).rotation();
		assertTrue(calm > 0);

		scene.setWindSpeed(-10);
		mill.update(1);
		// calm minus rotation exceeds calm only when the rotation has dropped below zero. With
		// calm 30, for example, the second must turn the sails back by more than 30, so a negative
		// wind reverses the turn.
		assertTrue(calm - sails(mill).rotation() > calm);

		WindMill shadow = new WindMill(scene, body, true);
		assertEquals(0, sails(shadow).color().r);
		assertEquals(50, sails(shadow).opacity());
		assertEquals(255, sails(mill).opacity());
	}
}
