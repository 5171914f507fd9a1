/*
 * Replaces the scene's sign manager with one that records popups instead of showing them, and
 * creates the welcome sign so that a post appears on the pasture. It then taps the post and marks
 * the sign solved, to check that the post leaves along with its sign.
 */
package com.hg.cloudsandsheep.objects.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The sign posts that show the sign manager's signs on the pasture. */
@RunWith(RobolectricTestRunner.class)
public class SignPropTest {

	@Test
	public void aTapOpensTheSignsPopupAndThePostGoesWithItsSign() {
		PastureScene scene = Pasture.create();
		TextureWatch.getInstance().load(8);
		final ArrayList<Popup> popups = new ArrayList<Popup>();
		// Overriding startPopup captures every popup the post asks for, so the tap can be checked
		// by count.
		scene.signManager = new SignManager(scene) {
			@Override
			public void startPopup(Popup popup) {
				popups.add(popup);
			}
		};
		Sign welcome = scene.signManager.getSign(SignManager.SIGN_ID_WELCOME);
		scene.signManager.createSign(welcome);
		assertEquals(1, scene.getSignCount());
		PropSprite post = Pasture.props(scene).get(0);
		assertNotNull(post.mSpriteFrame);
		assertEquals(1, post.children().size());

		assertTrue(post.onTap(post.getScreenPosition().x, post.getScreenPosition().y));
		assertEquals(1, popups.size());

		welcome.setState(SignManager.SIGN_STATE_SOLVED_GONE);
		// Sixty updates of 1/60 give the post one second to notice the solved state and remove
		// itself.
		for (int i = 0; i < 60; i++) {
			post.update(1 / 60f);
		}
		assertEquals(0, scene.getSignCount());
		assertFalse(Pasture.props(scene).contains(post));
	}
}
