/*
 * Builds one pasture scene that the item tests share a pattern on. The constructor starts the
 * Host, loads the item sheets and fills in the scene's world fields, partly by reflection through
 * set. Tests then place items with spawn, find them by class with items, and move them forward
 * with run at sixty frames a second. Challenge successes are only recorded in challenges, so tests
 * can compare the whole list.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.PlayerCamera;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.LevelController;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.SheepTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

/**
 * A pasture for the item tests. MainGroup is started (director, sounds, textures), but the
 * pasture itself cannot be reached from the start yet: its scene is made with the world pieces
 * PastureScene.init makes (size, camera, collision checkers, shadow layer, item frames, map
 * generator, level controller), without the HUD, shop and progression parts that are not written
 * yet. The challenge controller notes the successes it is told about, and the sheep tracker takes
 * the count of new sheep, so that sheep can be made.
 */
public class ItemHost {

	/** Notes the challenge successes. */
	public static class Challenges extends ChallengeController {
		/**
		 * Successes are kept in the order they arrive, duplicates included.
		 */
		public final ArrayList<Integer> successes = new ArrayList<Integer>();

		public Challenges(PastureScene scene) {
			super(scene);
		}

		@Override
		public void addSuccess(int type) {
			// super is not called, so the base controller never handles these successes; they are
			// only recorded.
			successes.add(type);
		}
	}

	/** Takes the count of new sheep. */
	public static class Tracker extends SheepTracker {
		public Tracker(PastureScene scene) {
			super(scene);
		}

		/**
		 * The override does nothing, so this call never changes the base tracker.
		 */
		@Override
		public void addIndifferentSheep() {
		}
	}

	public final Host host;
	public final PastureScene scene;
	public final ItemGraphics graphics;
	public final Challenges challenges;

	public ItemHost() {
		host = Host.start();
		host.frame();
		// the props and items sheets, as the loading screen loads them before the pasture
		TextureWatch.getInstance().load(6);
		TextureWatch.getInstance().load(7);

		scene = new PastureScene();
		CGGeometry.CGSize screen = CCDirector.sharedDirector().winSize();
		// as PastureScene.init sizes the world, one screen wide
		set(scene, PastureScene.class, "mScreenSize", screen);
		set(scene, PastureScene.class, "mWorldWidth", screen.width);
		set(scene, PastureScene.class, "mWorldHeight", (screen.height - PastureScene.SIZE_TOP_AD - PastureScene.SIZE_TOP_LIMIT
				- PastureScene.SIZE_MIDDLE_BORDER) * 0.5f);
		set(scene, PastureScene.class, "mSheep", new ArrayList<Sheep>());
		// A fixed seed makes the scene's random choices the same on every run, for example slot
		// symbols and spawn details.
		scene.random = new Random(1);
		scene.collisionCheckerGround = new CollisionChecker(scene, 120.00001f, 2);
		scene.collisionCheckerSky = new CollisionChecker(scene, 168.0f, 1);
		scene.camera = new PlayerCamera(scene);
		scene.shadowLayer = CCNode.node(CCLayer.class);
		// Added at z = −200, the shadow layer draws before the scene's other children, which puts
		// shadows beneath the items.
		scene.addChild(scene.shadowLayer, -200);
		graphics = new ItemGraphics();
		// The same ItemGraphics is handed to the items the tests build and serves as the scene's
		// frame supply.
		scene.itemFrameSupply = graphics;
		set(scene, PastureScene.class, "mMapGenerator", new MapGenerator(scene, graphics));
		// The info is set by reflection because tests write into getInfo(), for example to set the
		// scenario.
		scene.levelControl = new LevelController();
		set(scene.levelControl, LevelController.class, "mInfo", new LevelController.LevelInfo());
		// The controller is kept in a field and also installed on the scene, so that items report
		// to it and tests can read what it noted.
		challenges = new Challenges(scene);
		scene.challengeController = challenges;
		scene.sheepTracker = new Tracker(scene);
	}

	/** Sets a field that only the class itself sets. */
	public static void set(Object target, Class<?> type, String name, Object value) {
		try {
			// getDeclaredField looks only at the given class, not its superclasses. type must
			// therefore be the class that declares the field.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			// A misspelt name or a wrong type fails at once, as an unchecked exception, so callers
			// need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** An item spawned as the shop and the map generator spawn them. */
	public ItemSprite spawn(float x, float y, AbstractItem item) {
		// The scene builds and attaches the sprite. The returned mSprite is the one that spawnItem
		// set on the item.
		scene.spawnItem(x, y, item);
		return item.mSprite;
	}

	/** A sheep, not placed on the pasture. */
	public Sheep sheep() {
		// The sheep is made but never added to the scene's sheep list or to the pasture.
		return new Sheep(null, graphics, scene, 2);
	}

	/** The items of the pasture that are of the given class. */
	public <T extends AbstractItem> ArrayList<T> items(Class<T> type) {
		ArrayList<T> items = new ArrayList<T>();
		// A new list is built on each call, in the scene's object order. Only ItemSprite objects
		// whose item is of the given class are kept.
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof ItemSprite && type.isInstance(((ItemSprite) o).gameItem)) {
				items.add(type.cast(((ItemSprite) o).gameItem));
			}
		}
		return items;
	}

	/** Frames of a sixtieth of a second for the item, as its scheduled update would run them. */
	public static void run(ItemSprite sprite, float seconds) {
		// Because the step is a float, a whole number of seconds runs about sixty frames per
		// second, sometimes one more. Zero or negative seconds run nothing.
		for (float t = 0; t < seconds; t += 1 / 60f) {
			sprite.update(1 / 60f);
		}
	}
}
