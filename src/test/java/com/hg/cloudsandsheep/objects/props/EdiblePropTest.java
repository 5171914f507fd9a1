/*
 * Tests what happens to edible props when a sheep eats them and when rain falls on them. Each
 * plant is created by the map generator and added to the scene, and consume and rain are called
 * with seconds of eating or raining. The expected food supply and sprite frame after each call are
 * checked. Emptied grass must remove itself from both the prop list and the scene, while a
 * strawberry bush stays and shows another frame.
 */
package com.hg.cloudsandsheep.objects.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23, as far as the props go: what a sheep eats, and what grows back. */
@RunWith(RobolectricTestRunner.class)
public class EdiblePropTest {

	private static CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	/**
	 * Places the prop at (200, 60) and adds it to the scene, returning the same sprite so callers
	 * can reach its prop.
	 */
	private static PropSprite plant(PastureScene scene, ProtoProp prop, PropSprite sprite) {
		sprite.spawnAt(200, 60, prop);
		scene.addProp(sprite);
		return sprite;
	}

	/** A sheep eats 20 a second; below half the eaten frame shows, at 10 the grass shrinks away. */
	@Test
	public void eatenGrassShowsItAndLeavesWhenEatenUp() {
		PastureScene scene = Pasture.create();
		PropSprite sprite = new PropSprite(scene);
		ProtoProp grass = plant(scene, scene.getMapGenerator().createPropGrass(sprite, 3), sprite).prop;
		grass.consume(1f);
		assertSame(frame("grass_4.png"), sprite.mSpriteFrame);
		grass.consume(1f);
		// Grass that starts at 70 loses 20 a second: 70, then 50, then 30.
		assertEquals(30f, grass.getFoodSupply(), 0.01f);
		assertSame(frame("grass_2.png"), sprite.mSpriteFrame);

		// 30 minus 20 would leave 10, yet the supply reads 0, and the grass begins to leave.
		grass.consume(1f);
		assertEquals(0f, grass.getFoodSupply(), 0f);
		// The removal takes longer than 0.3 s and is over by 0.6 s.
		sprite.update(0.3f);
		assertTrue(Pasture.props(scene).contains(sprite));
		sprite.update(0.3f);
		assertFalse(Pasture.props(scene).contains(sprite));
		assertNull(sprite.parent());
	}

	/** Rain grows a plant back up to its start; strawberries are not eaten up but grow new berries. */
	@Test
	public void rainGrowsEatenPlantsBack() {
		PastureScene scene = Pasture.create();
		PropSprite sprite = new PropSprite(scene);
		ProtoProp grass = plant(scene, scene.getMapGenerator().createPropGrass(sprite, 3), sprite).prop;
		// Two seconds of eating take 70 down to 30; three seconds of rain bring it back to 60,
		// which is 10 a second.
		grass.consume(2f);
		grass.rain(3f);
		assertEquals(60f, grass.getFoodSupply(), 0.01f);
		assertSame(frame("grass_4.png"), sprite.mSpriteFrame);
		// Five more seconds would give 110, but rain stops at the plant's start of 70.
		grass.rain(5f);
		assertEquals(70f, grass.getFoodSupply(), 0.01f);

		PropSprite bush = new PropSprite(scene);
		ProtoProp berries = plant(scene, scene.getMapGenerator().createPropStrawberry(bush, 1), bush).prop;
		berries.consume(5f);
		assertEquals(0f, berries.getFoodSupply(), 0f);
		// An emptied bush is not removed; after a second it is still in the list, showing its bare
		// frame.
		bush.update(1f);
		assertTrue(Pasture.props(scene).contains(bush));
		assertSame(frame("items1_strawberry1_02.png"), bush.mSpriteFrame);
		// Ten seconds of rain fill the bush to 100 and bring back the frame with berries.
		berries.rain(10f);
		assertEquals(100f, berries.getFoodSupply(), 0.01f);
		assertSame(frame("items1_strawberry2_02.png"), bush.mSpriteFrame);
	}
}
