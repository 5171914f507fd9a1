package com.hg.cloudsandsheep.scenes;

/**
 * Coordinates the emoticon bubbles of all sheep of a pasture.
 */
public class EmoticonManager {

	private PastureScene mScene;

	public EmoticonManager(PastureScene scene) {
		mScene = scene;
	}
}
