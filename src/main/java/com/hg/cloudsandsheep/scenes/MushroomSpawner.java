package com.hg.cloudsandsheep.scenes;

import com.hg.cloudsandsheep.objects.props.PropSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Spawns mushrooms on the pasture over time, up to limit; told about every prop spawned and
 * removed so it can count the mushrooms.
 */
public class MushroomSpawner {

	/** Most mushrooms at a time. */
	public long limit;

	private PastureScene mScene;

	public MushroomSpawner(PastureScene scene) {
		mScene = scene;
	}

	public void update(float delta) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Holds back the next spawn for the given seconds.
	 */
	public void delay(float seconds) {
		throw new UnsupportedOperationException("gap");
	}

	public void reset() {
		throw new UnsupportedOperationException("gap");
	}

	public int getMushroomCount() {
		throw new UnsupportedOperationException("gap");
	}

	public void onPropSpawn(PropSprite prop) {
		throw new UnsupportedOperationException("gap");
	}

	public void onPropDespawn(PropSprite prop) {
		throw new UnsupportedOperationException("gap");
	}

	public void storeTo(DataOutputStream out) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public void restoreFrom(DataInputStream in) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
