/*
 * Builds a pasture for the effect tests on top of Pasture.create and adds a challenge controller.
 * Its HUD answers getNode with a bare node at the viewport's top-right corner, so effects that fly
 * to the counter have a target. Because the scene is never run, run steps a single node in fixed
 * 1/60 s frames, and children picks out the scene's effects by class in child order.
 */
package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.objects.props.Pasture;
import com.hg.cloudsandsheep.player.Hud;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * The props' pasture with the effects' sheet loaded, a HUD whose counter sits at the top right of
 * the screen, and a challenge controller that notes the successes. The scene does not run, so
 * the effects are run by hand, a sixtieth of a second at a time.
 */
class FxScene {

	static PastureScene create() {
		PastureScene scene = Pasture.create();
		TextureWatch.getInstance().load(5);
		scene.challengeController = new ItemHost.Challenges(scene);
		// The counter node is created once and captured, so every getNode call returns the same
		// node at the same position.
		final CCNode counter = CCNode.node(CCNode.class);
		counter.setPosition(scene.getViewPortSize().width, scene.getViewPortSize().height);
		scene.hud = new Hud(scene, null) {
			@Override
			public CCNode getNode() {
				return counter;
			}
		};
		return scene;
	}

	/** The scene's children of the given class. */
	static <T> ArrayList<T> children(PastureScene scene, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		// Only direct children are scanned, in the scene's child order, so get(0) is the first
		// match in that order.
		for (CCNode n : scene.children()) {
			if (type.isInstance(n)) {
				found.add(type.cast(n));
			}
		}
		return found;
	}

	/** Runs the node's updates for the given seconds. */
	static void run(CCNode node, float seconds) {
		// Steps of 1/60 s repeat while t is below seconds, so 0.3 s gives about 18 updates; float
		// rounding of t can add one more step.
		for (float t = 0; t < seconds; t += 1 / 60f) {
			node.update(1 / 60f);
		}
	}
}
