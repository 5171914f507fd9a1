/*
 * Keeps the cloud counts up to date from calls by the clouds and the scene, and after every change
 * passes the counts of the two largest categories to the challenge controller. The rocket list is
 * kept by the rockets themselves. The lightning rod and snow tree queries instead scan the scene's
 * object list on every call.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemLightningRod;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.Rocket;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SnowTreeProp;

import java.util.ArrayList;

/**
 * Counts pasture things that challenges and game logic ask about: clouds per size category,
 * rockets, lightning rods and snow trees.
 */
public class GeneralTracker {

	private PastureScene mScene;
	private ArrayList<Rocket> mRockets = new ArrayList<Rocket>();
	/** Clouds on the pasture per size category (1, 2, 4, 8 or 16), indexed by the category. */
	private int[] mCloudsInCategory = new int[17];

	public GeneralTracker(PastureScene scene) {
		mScene = scene;
	}

	/**
	 * A cloud spawned in or grew into the category; the clouds tell every change of their
	 * category, and the scene every cloud it removes.
	 */
	public void addCloudBySizeCategory(int category) {
		// The category is the array index itself, so only 0 to 16 fit; anything else throws
		// ArrayIndexOutOfBoundsException.
		mCloudsInCategory[category]++;
		countCloudChallenges();
	}

	public void removeCloudBySizeCategory(int category) {
		mCloudsInCategory[category]--;
		countCloudChallenges();
	}

	/** The rain cloud and thundercloud challenges count the clouds of their size on the pasture. */
	private void countCloudChallenges() {
		// Challenges 17 and 18 get the current counts of categories 8 and 16 after removals as
		// well as additions, so their counts can fall again.
		mScene.challengeController.setSuccess(17, mCloudsInCategory[8]);
		mScene.challengeController.setSuccess(18, mCloudsInCategory[16]);
	}

	public int getNumberOfCloudsInCategory(int category) {
		return mCloudsInCategory[category];
	}

	/** The scene dropped all its clouds at once. */
	public void resetClouds() {
		for (int i = 0; i < mCloudsInCategory.length; i++) {
			mCloudsInCategory[i] = 0;
		}
	}

	/**
	 * The lightning rod nearest to (x, y) within range, or null.
	 */
	public ItemLightningRod getNextLightningRod(float x, float y, float range) {
		ItemLightningRod next = null;
		// Squared distances are compared, with range squared once, so no square root is taken.
		float best = range * range;
		ArrayList<IPastureObject> objects = mScene.getPastureObjects();
		for (int i = 0, s = objects.size(); i < s; i++) {
			IPastureObject o = objects.get(i);
			// Rods whose sprite is shrinking are passed over.
			if (o instanceof ItemSprite && ((ItemSprite) o).gameItem instanceof ItemLightningRod
					&& !((ItemSprite) o).isShrinking()) {
				ItemLightningRod rod = (ItemLightningRod) ((ItemSprite) o).gameItem;
				float dx = rod.getWorldPositionX() - x;
				float dy = rod.getWorldPositionY() - y;
				float distance = dx * dx + dy * dy;
				// A rod exactly at range still counts, and of rods at the same distance the later
				// one in the list wins.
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
		// The list itself rather than a copy, so the rockets can add and remove themselves in it.
		return mRockets;
	}

	/**
	 * The snow trees standing on the pasture, with or without their snow.
	 */
	public int getSnowTreeCount() {
		int count = 0;
		ArrayList<IPastureObject> objects = mScene.getPastureObjects();
		for (int i = 0, s = objects.size(); i < s; i++) {
			IPastureObject o = objects.get(i);
			if (o instanceof PropSprite && ((PropSprite) o).prop instanceof SnowTreeProp) {
				count++;
			}
		}
		return count;
	}
}
