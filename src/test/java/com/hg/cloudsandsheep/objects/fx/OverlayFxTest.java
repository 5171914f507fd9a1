/*
 * Tests the effects attached as children of a sheep sprite. Both are added to a plain CCSprite and
 * stepped with FxScene.run. updateDirection steers their mirroring; the sleep effect stays until
 * fadeOut is called, and the smoke ends after the lifetime passed to its constructor. When
 * finished, each one removes itself from the sheep.
 */
package com.hg.cloudsandsheep.objects.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The effects a sheep wears: the Zzz of its sleep and the smoke after a lightning strike. */
@RunWith(RobolectricTestRunner.class)
public class OverlayFxTest {

	@Test
	public void theZzzReadsTheRightWayAndGoesWhenTheSheepWakes() {
		PastureScene scene = FxScene.create();
		CCSprite sheep = new CCSprite();
		SleepFx zzz = new SleepFx(scene.getFxFrameSupply(), true);
		sheep.addChild(zzz, 2);
		// the sheep facing right draws mirrored; its Zzz mirrors back
		assertEquals(-1f, zzz.scaleX(), 0f);
		// Turning the sheep to face the other way flips the Zzz's scale from -1 to 1.
		zzz.updateDirection(-1, 0f, false);
		assertEquals(1f, zzz.scaleX(), 0f);
		// Ten seconds of updates do not end the Zzz by itself; it is still on the sheep.
		FxScene.run(zzz, 10f);
		assertSame(sheep, zzz.parent());

		zzz.fadeOut();
		// The fade takes longer than 0.3 s and no more than 0.6 s; once finished the effect
		// detaches from the sheep.
		FxScene.run(zzz, 0.3f);
		assertFalse(zzz.isFinished());
		FxScene.run(zzz, 0.3f);
		assertTrue(zzz.isFinished());
		assertNull(zzz.parent());
	}

	@Test
	public void smokeLeansDownwindTurnsToSteamWhenWetAndFadesAfterItsTime() {
		PastureScene scene = FxScene.create();
		FxFrameSupply frames = scene.getFxFrameSupply();
		CCSprite sheep = new CCSprite();
		// The 3 is its lifetime: at 3.3 s the smoke is still on the sheep, and by 3.6 s it is
		// finished and gone.
		SmokeFx smoke = new SmokeFx(frames, 3f, false, false);
		sheep.addChild(smoke, 2);
		assertFalse(smoke.flipX());
		// wind to the right, the sheep facing right: the smoke goes over its head
		smoke.updateDirection(1, 20f, false);
		assertTrue(smoke.flipX());
		// The wet flag takes effect at once: the frame changes with no update in between.
		smoke.updateDirection(1, 20f, true);
		assertTrue(smoke.isFrameDisplayed(frames.getFx(6)[0]));

		FxScene.run(smoke, 3.3f);
		assertSame(sheep, smoke.parent());
		FxScene.run(smoke, 0.3f);
		assertTrue(smoke.isFinished());
		assertNull(smoke.parent());
	}
}
