/*
 * Tests how props are generated and how they are saved and loaded. One test fills a pasture with
 * MapGenerator.setupProps and checks that every listed prop is attached, on screen, registered in
 * the props layer and drawn, with both solid and edible props present. It also checks that the
 * edge stones are in the scene but not in the list. The other test writes three sprites to one
 * stream with save and reads them back in the same order through createProperInstance. A generated
 * prop must return with its state, while the edge stone reports false and is left out.
 */
package com.hg.cloudsandsheep.objects.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The pasture's props: placed by the map generator, and saved and loaded. */
@RunWith(RobolectricTestRunner.class)
public class PropSpriteTest {

	/** Job 21: a new pasture gets odds, trees, grass and flowers, and its edge stones. */
	@Test
	public void aNewPastureIsFilledWithItsProps() {
		PastureScene scene = Pasture.create();
		scene.getMapGenerator().setupProps(scene.getScenario(), 4);

		ArrayList<PropSprite> props = Pasture.props(scene);
		int solid = 0;
		int edible = 0;
		for (PropSprite p : props) {
			assertSame(scene, p.parent());
			// Props are drawn at the depth they report, so their z order matches getDepth.
			assertEquals(p.getDepth(), p.zOrder());
			assertTrue(p.getWorldPosition().x >= 0 && p.getWorldPosition().x <= scene.getPastureWidth());
			assertTrue(p.getWorldPosition().y >= 0 && p.getWorldPosition().y <= scene.getPastureHeight());
			// The chunk is looked up by x only, with y 0, so each prop must be in the props layer
			// of the column it stands in.
			assertTrue(scene.collisionCheckerGround.getChunkFor(p.getWorldPosition().x, 0)
					.get(PastureScene.LAYER_PROPS).contains(p));
			assertTrue(p.mSpriteFrame != null && p.contentSize().width > 0);
			solid += p.isSolid() ? 1 : 0;
			edible += p.prop instanceof EdibleProp ? 1 : 0;
		}
		assertTrue(solid > 0 && edible > 0);
		// 5 stones at each side edge, in the scene but kept out of the prop list
		int stones = 0;
		// Any PropSprite child missing from the list counts as an edge stone, and each must be
		// non-solid.
		for (CCNode n : scene.children()) {
			if (n instanceof PropSprite && !props.contains(n)) {
				stones++;
				assertFalse(((PropSprite) n).isSolid());
			}
		}
		assertEquals(10, stones);
	}

	/**
	 * The sprites are written one after another into a single stream, so they must be read back in
	 * the same order.
	 */
	private static byte[] save(PropSprite... sprites) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (PropSprite s : sprites) {
			s.write(out);
		}
		return bytes.toByteArray();
	}

	/** Generated props come back from their random value, with their own state; edge stones do not. */
	@Test
	public void savedPropsComeBackAsTheyWere() throws IOException {
		PastureScene scene = Pasture.create();
		MapGenerator map = scene.getMapGenerator();
		PropSprite grass = new PropSprite(scene);
		ProtoProp g = map.createPropGrass(grass, 3);
		g.setRandomValue(3);
		grass.spawnAt(100, 50, g);
		scene.addProp(grass);
		// Two seconds of eating take the grass from 70 to 30, the state the loaded copy must keep.
		g.consume(2f);
		PropSprite stone = new PropSprite(scene);
		stone.spawnAt(300, 80, map.createPropOdds(scene.getScenario(), stone, 1));
		scene.addProp(stone);
		PropSprite edge = new PropSprite(scene);
		ProtoProp e = new ProtoProp(edge, false);
		e.setDefaultFrame(new PropFrameSupply().getStones()[0]);
		// A random value of -1 and addProp with true mark the stone as an edge stone kept out of
		// the list.
		e.setRandomValue(-1);
		edge.spawnAt(0, 0, e);
		scene.addProp(edge, true);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(save(grass, stone, edge)));
		PropSprite grass2 = (PropSprite) scene.createProperInstance(2);
		assertTrue(grass2.read(in));
		assertEquals(1, grass2.prop.getType());
		assertEquals(30f, grass2.prop.getFoodSupply(), 0.01f);
		assertSame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("grass_2.png"), grass2.mSpriteFrame);
		assertEquals(100f, grass2.getWorldPosition().x, 0f);
		assertSame(scene, grass2.parent());
		// Placed at y 50, the loaded grass sits at z order -50.
		assertEquals(-50, grass2.zOrder());

		PropSprite stone2 = (PropSprite) scene.createProperInstance(2);
		assertTrue(stone2.read(in));
		assertTrue(stone2.isRock() && stone2.isSolid());
		assertSame(stone.mSpriteFrame, stone2.mSpriteFrame);

		PropSprite edge2 = (PropSprite) scene.createProperInstance(2);
		// The edge stone reads back as false and is not added, so it is not restored.
		assertFalse(edge2.read(in));
		assertFalse(Pasture.props(scene).contains(edge2));
		// The list holds grass, stone, grass2 and stone2; neither edge sprite is in it.
		assertEquals(4, Pasture.props(scene).size());
	}
}
