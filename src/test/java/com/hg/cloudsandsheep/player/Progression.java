/*
 * Test helper that builds ItemHost's pasture with the progression parts, so that tests can drive
 * signs, challenges and notifications without a running game. It loads the needed sheets, fills
 * two private scene fields by reflection and creates each part on the scene in turn. It also reads
 * the newest sign the way a player does, by tapping the post and then its popup.
 */
package com.hg.cloudsandsheep.player;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SignProp;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.GeneralTracker;
import com.hg.cloudsandsheep.scenes.MushroomSpawner;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.SheepTracker;

import java.util.ArrayList;

/**
 * The progression parts of the pasture, on ItemHost's pasture, as PastureScene.init makes them:
 * HUD star counter, flock permissions, signs, trackers and the real challenge controller, with
 * the fonts and the sheets of the menu (sign board), HUD, effects and signs.
 */
public class Progression {

	public static ItemHost pasture() {
		ItemHost pasture = new ItemHost();
		PastureScene scene = pasture.scene;
		// The sheets are loaded before any part is made.
		TextureWatch.getInstance().load(2);
		TextureWatch.getInstance().load(3);
		TextureWatch.getInstance().load(5);
		TextureWatch.getInstance().load(8);
		scene.constants = pasture.host.activity.getConstants();
		// These private fields are set by reflection: an empty prop list and the activity as
		// mMain.
		ItemHost.set(scene, PastureScene.class, "mProps", new ArrayList<PropSprite>());
		ItemHost.set(scene, PastureScene.class, "mMain", pasture.host.activity);
		scene.hud = new Hud(scene, new HudGraphics());
		// The HUD's node is prepared before the other parts are made.
		scene.hud.prepareNode();
		scene.mushroomSpawner = new MushroomSpawner(scene);
		scene.flockPermissions = new FlockPermissions(scene);
		scene.signManager = new SignManager(scene);
		scene.sheepTracker = new SheepTracker(scene);
		scene.generalTracker = new GeneralTracker(scene);
		scene.challengeController = new ChallengeController(scene);
		// The level control gets the scene only after every part exists.
		scene.levelControl.setScene(scene);
		return pasture;
	}

	/** Taps the newest sign post on the pasture, then taps its popup away: the sign is read. */
	public static void readNewestSign(PastureScene scene) {
		// The last sign post in the pasture's object order is taken as the newest; the taps below
		// fail if there is none.
		PropSprite post = null;
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof PropSprite && ((PropSprite) o).prop instanceof SignProp) {
				post = (PropSprite) o;
			}
		}
		assertTrue(post.onTap(0, 0));
		// A tap at (1, 1) closes the popup, and the manager then has none.
		scene.signManager.getPopup().onTap(CGGeometry.CGPointMake(1, 1));
		assertNull(scene.signManager.getPopup());
	}
}
