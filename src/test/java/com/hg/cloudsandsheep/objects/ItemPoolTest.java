/*
 * Checks that the pool and the trampoline each hold one sheep at a time. The pool takes a sheep
 * through setSheep and refuses another until released with null. The trampoline gives its bouncer
 * OCCUPATION_TIME before another sheep may bounce, and throws a sheep off after BOUNCES_MAX
 * bounces. The success lists count the accepted baths and bounces.
 */
package com.hg.cloudsandsheep.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.objects.sheep.Sheep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The pool and the trampoline take one sheep at a time; each bath and bounce counts. */
@RunWith(RobolectricTestRunner.class)
public class ItemPoolTest {

	@Test
	public void thePoolLetsInOneSheepAtATime() {
		ItemHost pasture = new ItemHost();
		ItemPool pool = new ItemPool(pasture.graphics);
		pasture.spawn(200, 40, pool);
		Sheep first = pasture.sheep();
		Sheep second = pasture.sheep();

		assertTrue(pool.setSheep(first));
		// The splash is started while the first sheep is in, so the visibility check at the end
		// sees it.
		pool.startSplash();
		// While the first sheep is in, the second is refused and the first stays the pool's sheep.
		assertFalse(pool.setSheep(second));
		assertSame(first, pool.getSheep());
		// Releasing with null returns true and frees the pool for the second sheep.
		assertTrue(pool.setSheep(null));
		assertTrue(pool.setSheep(second));

		assertTrue(pool.mSplash.visible());
		// Three calls returned true, but only two notes are expected.
		assertEquals(Arrays.asList(61, 61), pasture.challenges.successes);
	}

	@Test
	public void theTrampolineThrowsOffASecondSheepUntilTheFirstIsDone() {
		ItemHost pasture = new ItemHost();
		ItemTrampoline trampoline = new ItemTrampoline(pasture.graphics);
		ItemSprite sprite = pasture.spawn(200, 40, trampoline);
		Sheep first = pasture.sheep();
		Sheep second = pasture.sheep();

		assertTrue(trampoline.onBounce(first));
		assertTrue(trampoline.onBounce(first));
		// A second sheep is refused while the first still occupies the trampoline.
		assertFalse(trampoline.onBounce(second));
		// After OCCUPATION_TIME plus a tenth of a second the trampoline is free again, and the
		// second sheep may bounce.
		ItemHost.run(sprite, ItemTrampoline.OCCUPATION_TIME + 0.1f);
		assertTrue(trampoline.onBounce(second));
		// Bouncing out releases the trampoline for the first sheep.
		trampoline.onBounceOut(second);
		// the first has its bounces, and is thrown off at the next
		for (int i = 0; i < ItemTrampoline.BOUNCES_MAX; i++) {
			assertTrue(trampoline.onBounce(first));
		}
		assertFalse(trampoline.onBounce(first));

		float rest = trampoline.mCloth.position.y;
		// Pressing the cloth down by 8 moves it exactly 8 below its resting height.
		trampoline.setDepressionDepth(8);
		assertEquals(rest - 8, trampoline.mCloth.position.y, 0);
		// Every accepted bounce notes one success: 2 + 1 + BOUNCES_MAX in total, all with the same
		// id.
		assertEquals(Collections.nCopies(3 + ItemTrampoline.BOUNCES_MAX, 30), pasture.challenges.successes);
	}
}
