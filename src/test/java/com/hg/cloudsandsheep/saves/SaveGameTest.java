package com.hg.cloudsandsheep.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.util.ReflectionHelpers.setField;

import com.hg.android.cocos2d.CCNode;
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
import com.hg.cloudsandsheep.scenes.GeneralTracker;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ActionGobletOfLife;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Job 37, save and load, as far as the pasture can be made yet: the object block that
 * PastureScene.save writes with SaveGame and PastureScene.load reads back with it, and the file
 * versions that load takes.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {

	/** The props' pasture, with the clouds' parts that PastureScene.fillWorld and init set up. */
	private static PastureScene pasture() {
		PastureScene scene = Pasture.create();
		TextureWatch.getInstance().load(4);
		scene.generalTracker = new GeneralTracker(scene);
		setField(scene, "mCloudFrameSource", new CloudGraphics());
		setField(scene, "mClouds", new ArrayList<Cloud>());
		return scene;
	}

	/** A new pasture that read the object block of the saved one. */
	private static PastureScene reload(PastureScene saved) throws IOException {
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
		assertEquals(3, loaded.size());
		assertEquals(100, ((PropSprite) loaded.get(0)).getWorldPosition().x, 0);
		assertTrue(((ItemSprite) loaded.get(1)).gameItem instanceof ItemBall);
		assertEquals(40, ((ItemSprite) loaded.get(1)).getWorldPosition().y, 0);
		Cloud cloud = (Cloud) loaded.get(2);
		assertEquals(9, cloud.getSize());
		assertEquals(500, cloud.getWorldPosition().x, 0);
		for (IPastureObject o : loaded) {
			assertSame(other, ((CCNode) o).parent());
		}
		assertEquals("the challenges see the loaded rain cloud", 1, other.generalTracker.getNumberOfCloudsInCategory(8));
	}

	@Test
	public void objectsThatCannotComeBackAreLeftOutAndTheRestStillLoads() throws IOException {
		PastureScene scene = pasture();
		// the goblet's action has no class to come back as; the goals come back with the border
		scene.addGobletRays(new ActionGobletOfLife(scene, scene.itemFrameSupply));
		scene.spawnItem(20, 20, new ItemGoal(scene, scene.itemFrameSupply, 0));
		scene.spawnItem(300, 40, new ItemBall(scene.itemFrameSupply));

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
				fail();
			} catch (EOFException e) {
				assertTrue("version " + version, version == 1 || version == 2 || version == 4);
			} catch (IOException e) {
				assertEquals("bad file version!", e.getMessage());
				assertTrue("version " + version, version != 1 && version != 2 && version != 4);
			}
		}
	}
}
