/*
 * Checks saving and loading from three sides. A full game run through Host covers the pause screen
 * on the back key, which writes pasture0.save, and the next start, which opens that save through
 * the slot screen. The object block test has SaveGame.write and read carry props, items and clouds
 * from one pasture to a fresh one built by pasture(). PastureScene.load is fed a lone version byte
 * to show which file versions it takes. The game tests rely on taps at fixed points of the menus,
 * and the block tests use reflection to give a props-only pasture the cloud parts that loading and
 * the challenges use.
 */
package com.hg.cloudsandsheep.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Settings;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.CloudGraphics;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemBall;
import com.hg.cloudsandsheep.objects.ItemGoal;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.props.Pasture;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.challenges.ChallengeController;
import com.hg.cloudsandsheep.scenes.GeneralTracker;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ActionGobletOfLife;
import com.hg.framework.FrameworkWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Job 37, save and load: the pasture left is the one the next start opens; the object block that
 * PastureScene.save writes with SaveGame and PastureScene.load reads back with it; the file
 * versions that load takes.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {

	/** Frames until a scene of the class runs, at most for twenty seconds. */
	private static PastureScene waitForPasture(Host host) {
		// A twenty-second wall-clock deadline bounds the frames; the do-while runs at least one
		// frame even when a pasture already runs.
		long end = System.currentTimeMillis() + 20000;
		do {
			host.frame();
		} while (!(CCDirector.sharedDirector().runningScene() instanceof PastureScene) && System.currentTimeMillis() < end);
		return (PastureScene) CCDirector.sharedDirector().runningScene();
	}

	/**
	 * Lists the names in the scene's sheep order, so comparing two lists also checks that order.
	 */
	private static ArrayList<String> names(PastureScene scene) {
		ArrayList<String> names = new ArrayList<String>();
		for (Sheep s : scene.getSheepList()) {
			names.add(s.getName());
		}
		return names;
	}

	@Test
	public void thePastureLeftForThePauseScreenIsTheOneTheNextStartOpens() {
		// the main menu's Play, the privacy question answered before: a new pasture in slot 0
		Host host = Host.start();
		// Sets the consent value before the menu shows, so no consent question stands in the way
		// of the taps.
		FrameworkWrapper.setGDPRConsent(2);
		host.frames(4);
		host.tap(350, 120);
		PastureScene played = waitForPasture(host);
		File save = new File(host.activity.getFilesDir(), "pasture0.save");
		// ten minutes on, the autosave
		setField(played, "mTimeToNextSave", 0f);
		host.frame();
		assertTrue(save.delete());
		host.frames(1);
		// Renaming a sheep after the autosave gives a name that only the later save can carry.
		played.getSheepList().get(0).setName("Dolly");
		ArrayList<String> names = names(played);
		// the pause screen: the pasture is left
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(save.isFile());

		// the next start: Play shows the slots, OK opens the saved one
		Host again = Host.start();
		again.frames(4);
		again.tap(350, 120);
		again.frames(1);
		// After Play shows the slots, this second tap picks OK for the saved slot.
		again.tap(380, 84);
		PastureScene loaded = waitForPasture(again);

		// A new Host builds a new scene, so matching names in the same order can only come from
		// the file.
		assertNotSame(played, loaded);
		assertEquals(3, names.size());
		assertEquals(names, names(loaded));
		assertTrue(names.contains("Dolly"));
	}

	@Test
	public void aSaveThatCannotBeReadOpensANewPastureWithItsSheep() throws IOException {
		Host host = Host.start();
		FrameworkWrapper.setGDPRConsent(2);
		// a save of a file version this game does not take
		FileOutputStream out = new FileOutputStream(new File(host.activity.getFilesDir(), "pasture0.save"));
		// A whole file of the single byte 5: loadTakesTheFileVersions1And2And4Only shows that load
		// rejects this version, so the slot falls back to a new pasture.
		out.write(5);
		out.close();
		host.frames(4);
		host.tap(350, 120);
		host.frames(1);
		host.tap(380, 84);
		PastureScene loaded = waitForPasture(host);

		// The fallback pasture has the settings' sheep count, as a fresh pasture does.
		assertEquals(Settings.getInstance().pastureSheepCount, loaded.getSheepList().size());
	}

	/** The props' pasture, with the clouds' parts that PastureScene.fillWorld and init set up (the challenges count clouds). */
	private static PastureScene pasture() {
		// Pasture.create gives only the props; the tracker, challenges, cloud graphics and cloud
		// list are added here because addCloud and loaded clouds use them.
		PastureScene scene = Pasture.create();
		TextureWatch.getInstance().load(4);
		scene.generalTracker = new GeneralTracker(scene);
		scene.challengeController = new ChallengeController(scene);
		setField(scene, "mCloudFrameSource", new CloudGraphics());
		setField(scene, "mClouds", new ArrayList<Cloud>());
		return scene;
	}

	/** A new pasture that read the object block of the saved one. */
	private static PastureScene reload(PastureScene saved) throws IOException {
		// The block is written from the saved pasture's objects and read into a fresh pasture, so
		// the two scenes share nothing but the bytes.
		byte[] block = new SaveGame().write(saved, saved.getPastureObjects());
		PastureScene scene = pasture();
		new SaveGame().read(block, scene, scene.getPastureObjects());
		return scene;
	}

	@Test
	public void thePastureObjectsComeBackInTheirPlacesOnTheLoadedPasture() throws IOException {
		PastureScene scene = pasture();
		PropSprite grass = new PropSprite(scene);
		ProtoProp g = scene.getMapGenerator().createPropGrass(grass, 3);
		g.setRandomValue(3);
		grass.spawnAt(100, 50, g);
		scene.addProp(grass);
		scene.spawnItem(300, 40, new ItemBall(scene.itemFrameSupply));
		scene.addCloud(new Cloud(scene, new CloudGraphics()), 500, 60, 9, true);

		PastureScene other = reload(scene);

		ArrayList<IPastureObject> loaded = other.getPastureObjects();
		// The three objects come back in the order they were added: grass, ball, cloud.
		assertEquals(3, loaded.size());
		assertEquals(100, ((PropSprite) loaded.get(0)).getWorldPosition().x, 0);
		assertTrue(((ItemSprite) loaded.get(1)).gameItem instanceof ItemBall);
		assertEquals(40, ((ItemSprite) loaded.get(1)).getWorldPosition().y, 0);
		Cloud cloud = (Cloud) loaded.get(2);
		assertEquals(9, cloud.getSize());
		assertEquals(500, cloud.getWorldPosition().x, 0);
		for (IPastureObject o : loaded) {
			// Every loaded object must hang under the new scene, not the one that was saved.
			assertSame(other, ((CCNode) o).parent());
		}
		// The size-9 cloud counts in category 8, so this count shows the loaded cloud was
		// registered with the tracker.
		assertEquals("the challenges see the loaded rain cloud", 1, other.generalTracker.getNumberOfCloudsInCategory(8));
	}

	@Test
	public void objectsThatCannotComeBackAreLeftOutAndTheRestStillLoads() throws IOException {
		PastureScene scene = pasture();
		// the goblet's action has no class to come back as; the goals come back with the border
		scene.addGobletRays(new ActionGobletOfLife(scene, scene.itemFrameSupply));
		scene.spawnItem(20, 20, new ItemGoal(scene, scene.itemFrameSupply, 0));
		scene.spawnItem(300, 40, new ItemBall(scene.itemFrameSupply));

		// Of the three objects, the goblet's rays and the goal are left out; the ball still
		// loading shows that one object that cannot come back does not stop the read.
		ArrayList<IPastureObject> loaded = reload(scene).getPastureObjects();

		assertEquals(1, loaded.size());
		assertTrue(((ItemSprite) loaded.get(0)).gameItem instanceof ItemBall);
	}

	@Test
	public void loadTakesTheFileVersions1And2And4Only() {
		for (int version = 0; version <= 5; version++) {
			try {
				// the version byte alone: a file of a taken version ends where its first block begins
				new PastureScene().load(new ByteArrayInputStream(new byte[] { (byte) version }), Settings.getInstance());
				// Reaching this line would mean load accepted a one-byte file without an error.
				fail();
			} catch (EOFException e) {
				assertTrue("version " + version, version == 1 || version == 2 || version == 4);
			} catch (IOException e) {
				// Every other version ends with this message before anything more is read.
				assertEquals("bad file version!", e.getMessage());
				assertTrue("version " + version, version != 1 && version != 2 && version != 4);
			}
		}
	}
}
