/*
 * Builds a PastureScene without running its init. It starts from a clean host, readies the GL
 * stage, textures and sounds, and makes a bare world three screens wide. Then it sets the
 * collaborators the props call into, some through public fields and some through private fields
 * set by reflection. The order matters: the level controller is linked back to the scene, and the
 * item frame supply exists before the map generator that is given it. props reads back the same
 * private list that addProp fills.
 */
package com.hg.cloudsandsheep.objects.props;

import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.support.GLStage;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.player.FlockPermissions;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.BarePasture;
import com.hg.cloudsandsheep.scenes.LevelController;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.MushroomSpawner;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

/**
 * The pasture as far as the props need it, set up the way PastureScene.init does (which its
 * other parts cannot run yet): the bare world of a 480x320 screen, three screens wide, with the
 * level controller, frame supplies, map generator, mushroom spawner, flock permissions and signs,
 * the prop and item sheets loaded and the sounds ready; on a clean start, as a launch would make it.
 */
public class Pasture {

	public static PastureScene create() {
		Host.cleanStart();
		GLStage.setUp();
		TextureWatch.getInstance().load(6);
		TextureWatch.getInstance().load(7);
		// Sounds are purged before init, so each test starts without the sound state a previous
		// test left.
		Sounds.purge();
		Sounds.init(Robolectric.buildActivity(MainGroup.class).get());
		// every raw sound plays for a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		CGGeometry.CGSize screen = CCDirector.sharedDirector().winSize();
		// On a 480 × 320 screen this gives a pasture 1440 wide and 320 high.
		PastureScene scene = BarePasture.make(screen.width, screen.height, screen.width * 3);
		// A fresh list each time, so props from one scene never show up in the next.
		setField(scene, "mProps", new ArrayList<PropSprite>());
		scene.levelControl = new LevelController();
		scene.levelControl.setScene(scene);
		scene.itemFrameSupply = new ItemGraphics();
		scene.mushroomSpawner = new MushroomSpawner(scene);
		// The map generator takes the item frame supply, so that supply must be set first.
		setField(scene, "mMapGenerator", new MapGenerator(scene, scene.itemFrameSupply));
		scene.flockPermissions = new FlockPermissions(scene);
		scene.signManager = new SignManager(scene);
		return scene;
	}

	/** The props of the scene's list, as MapGenerator and the shop add them. */
	public static ArrayList<PropSprite> props(PastureScene scene) {
		// Returns the scene's own list, not a copy, so later addProp calls show up in it.
		return getField(scene, "mProps");
	}
}
