package com.hg.cloudsandsheep.scenes;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemLightningRod;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.Rocket;

import java.util.ArrayList;

/**
 * Counts pasture things that challenges and game logic ask about: clouds per size category,
 * rockets, lightning rods and snow trees.
 */
public class GeneralTracker {

	private PastureScene mScene;
	private ArrayList<Rocket> mRockets = new ArrayList<Rocket>();

	public GeneralTracker(PastureScene scene) {
		mScene = scene;
	}

	public void addCloudBySizeCategory(int category) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeCloudBySizeCategory(int category) {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfCloudsInCategory(int category) {
		throw new UnsupportedOperationException("gap");
	}

	public void resetClouds() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * The lightning rod nearest to (x, y) within range, or null.
	 */
	public ItemLightningRod getNextLightningRod(float x, float y, float range) {
		ItemLightningRod next = null;
		float best = range * range;
		ArrayList<IPastureObject> objects = mScene.getPastureObjects();
		for (int i = 0, s = objects.size(); i < s; i++) {
			IPastureObject o = objects.get(i);
			if (o instanceof ItemSprite && ((ItemSprite) o).gameItem instanceof ItemLightningRod
					&& !((ItemSprite) o).isShrinking()) {
				ItemLightningRod rod = (ItemLightningRod) ((ItemSprite) o).gameItem;
				float dx = rod.getWorldPositionX() - x;
				float dy = rod.getWorldPositionY() - y;
				float distance = dx * dx + dy * dy;
				if (distance <= best) {
					best = distance;
					next = rod;
				}
			}
		}
		return next;
	}

	/**
	 * The rockets in flight or bursting; each rocket adds itself at its launch and leaves when it
	 * is done.
	 */
	public ArrayList<Rocket> getRocketList() {
		return mRockets;
	}

	public int getSnowTreeCount() {
		throw new UnsupportedOperationException("gap");
	}
}
