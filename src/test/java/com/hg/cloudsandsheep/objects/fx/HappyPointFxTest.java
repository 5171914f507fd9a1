/*
 * Tests the happy-point stars. In the running game, a star from a happy sheep rises, becomes ripe,
 * flies to the HUD counter, raises the score and solves the happy-sheep sign. In FxScene, a ripe
 * star must come back from the saved block unchanged, and a dissolving star must fade out without
 * being worth anything. The counter helper reads the shown number back out of the HUD's digit
 * sprites, so the test checks what is drawn as well as the stored count.
 */
package com.hg.cloudsandsheep.objects.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 27: the happy points that rise from happy sheep. */
@RunWith(RobolectricTestRunner.class)
public class HappyPointFxTest {

	/** The number the HUD's star counter shows: its digits, laid out from the right. */
	private static int counter(PastureScene scene) {
		CCNode digits = ReflectionHelpers.getField(scene.hud, "mDigitNode");
		int value = 0;
		// The children are walked from last to first, so the last child is read as the most
		// significant digit: children showing 7 then 2 read as 2, then 2 × 10 + 7 = 27.
		for (int i = digits.children().size() - 1; i >= 0; i--) {
			for (int d = 0; d < 10; d++) {
				// Each digit sprite is compared with all ten score frames, and the frame it
				// displays adds that digit.
				if (((CCSprite) digits.children().get(i)).isFrameDisplayed(
						CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("score_" + d + ".png"))) {
					value = value * 10 + d;
				}
			}
		}
		return value;
	}

	/**
	 * Job 27, in the running game: the star of a happy sheep rises, hovers and flies to the
	 * counter, which counts it up; the happy sheep sign, read, is solved by it.
	 */
	@Test
	public void aHappySheepsStarFliesToTheCounterWhichCountsItAndSolvesTheHappySheepSign() {
		Host host = Host.start();
		PastureScene scene = host.play();
		// The starting count depends on the game the host loads, so the test only compares against
		// it and never against a fixed number.
		int stars = scene.hud.getHappyPoints();
		assertEquals(stars, counter(scene));
		// the happy sheep sign, read and waiting on the pasture
		Sign happy = scene.signManager.getSign(SignManager.SIGN_ID_HAPPY_SHEEP);
		// The sign must already be read and waiting, or the star would have nothing to solve.
		happy.setState(SignManager.SIGN_STATE_ACTIVE_READ);

		// as a happy sheep's hop spawns it, over the sheep
		Sheep sheep = scene.getSheepList().get(0);
		scene.spawnHappyPointOnWorld(sheep.getWorldPosition().x, sheep.getWorldPosition().y, 40);
		HappyPointFx star = scene.getHappyStars().get(0);
		// 1.2 s of frames lets the new star rise and hover until it is ripe.
		host.frames(1.2);
		assertTrue(star.isRipe());
		// Frames run until the drawn counter changes, capped at 400, so a star that never arrives
		// fails the asserts below instead of looping forever.
		for (int i = 0; i < 400 && counter(scene) == stars; i++) {
			host.frame();
		}
		assertEquals(stars + 1, scene.hud.getHappyPoints());
		assertEquals(stars + 1, counter(scene));
		assertNull(star.parent());
		assertTrue(happy.isSolved());
	}

	@Test
	public void aSavedStarHoversRipeWhereItWas() throws Exception {
		PastureScene scene = FxScene.create();
		scene.spawnHappyPointOnWorld(200, 40, 10);
		HappyPointFx star = scene.getHappyStars().get(0);
		// 1.1 s lets the star ripen before the block is written, so the saved state is the ripe
		// one.
		FxScene.run(star, 1.1f);
		byte[] block = scene.writeHappyPointsBlock();
		// The original is taken off both the scene's star list and the node tree, so after loading
		// the star at index 0 is the one read back.
		scene.removeHappyPoint(star);
		star.removeFromParentAndCleanup(true);

		scene.readHappyPointsBlock(block);
		HappyPointFx loaded = scene.getHappyStars().get(0);
		assertSame(scene, loaded.parent());
		assertTrue(loaded.isRipe());
		assertEquals(1, loaded.getValue());
		// Position and height must match exactly, with a tolerance of zero, so the block keeps
		// floats without rounding.
		assertEquals(star.getWorldPosition().x, loaded.getWorldPosition().x, 0f);
		assertEquals(star.getHeight(), loaded.getHeight(), 0f);
	}

	@Test
	public void aDissolvingStarIsWorthNothingAndFades() {
		PastureScene scene = FxScene.create();
		HappyPointFx star = HappyPointFx.createDisolvingStar(scene, (float) Math.PI / 2);
		star.spawnAtWorld(200, 40, 60, false, false, 1f);
		assertFalse(star.isRipe());
		// After half a second the star has gone higher than 70 and started to fade, without ever
		// becoming ripe.
		FxScene.run(star, 0.5f);
		assertTrue(star.getHeight() > 70);
		assertTrue(star.opacity() < 255);
		// By 1.1 s in total it has removed itself, added nothing to the HUD's points and left no
		// entry in the scene's star list.
		FxScene.run(star, 0.6f);
		assertNull(star.parent());
		assertEquals(0, scene.hud.getHappyPoints());
		assertTrue(scene.getHappyStars().isEmpty());
	}
}
