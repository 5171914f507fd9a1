package com.hg.cloudsandsheep.scenes;

import com.hg.cloudsandsheep.objects.ItemLightningRod;
import com.hg.cloudsandsheep.objects.Rocket;

import java.util.ArrayList;

/**
 * Counts pasture things that challenges and game logic ask about: clouds per size category,
 * rockets, lightning rods and snow trees.
 */
public class GeneralTracker {

	private PastureScene mScene;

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
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<Rocket> getRocketList() {
		throw new UnsupportedOperationException("gap");
	}

	public int getSnowTreeCount() {
		throw new UnsupportedOperationException("gap");
	}
}
