/*
 * Runs MushroomSpawner on a props-only pasture with a limit of two. Mushrooms are counted two
 * ways, by the spawner's own count and by the mushroom props standing on the pasture, through
 * spawning, eating and a delay.
 */
package com.hg.cloudsandsheep.scenes;

import static org.junit.Assert.assertEquals;

import com.hg.cloudsandsheep.objects.props.MushroomProp;
import com.hg.cloudsandsheep.objects.props.Pasture;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.player.signs.SignManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mushrooms come up over time, up to the level's limit. */
@RunWith(RobolectricTestRunner.class)
public class MushroomSpawnerTest {

	private static int mushrooms(PastureScene scene) {
		int count = 0;
		for (PropSprite p : Pasture.props(scene)) {
			count += p.prop instanceof MushroomProp ? 1 : 0;
		}
		return count;
	}

	/** The spawner stops at the limit, counts an eaten mushroom off and fills up again. */
	@Test
	public void mushroomsComeUpToTheLimit() {
		PastureScene scene = Pasture.create();
		// the mushroom sign is out already
		scene.signManager.getSign(SignManager.SIGN_ID_MUSHROOMS).setState(SignManager.SIGN_STATE_INACTIVE);
		MushroomSpawner spawner = scene.mushroomSpawner;
		// 600 updates of 1 give the spawner time to reach the limit, and it never goes past it.
		spawner.limit = 2;
		for (int i = 0; i < 600; i++) {
			spawner.update(1f);
		}
		assertEquals(2, spawner.getMushroomCount());
		assertEquals(2, mushrooms(scene));

		PropSprite eaten = Pasture.props(scene).get(0);
		// Consuming 10 and one update of the prop take the mushroom away, and the spawner counts
		// it off.
		eaten.prop.consume(10f);
		eaten.update(1f);
		assertEquals(1, spawner.getMushroomCount());
		// After a delay of 60, an update of 59 brings no new mushroom yet; the next 600 updates
		// fill the pasture back up to two.
		spawner.delay(60f);
		spawner.update(59f);
		assertEquals(1, mushrooms(scene));
		for (int i = 0; i < 600; i++) {
			spawner.update(1f);
		}
		assertEquals(2, mushrooms(scene));
	}
}
