package com.hg.cloudsandsheep.scenes;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Counters of the sheep states of a pasture (happy, angry, dancing, ...), the flock size, the
 * price of a new sheep and the statistics recorded per level. Saved as block 21.
 */
public class SheepTracker {

	/**
	 * One statistics record: flock size, happy and angry sheep at a time.
	 */
	public static class InfoStruct {
		public int total;
		public int happy;
		public int angry;
		public float time;

		public InfoStruct() {
		}

		public InfoStruct(InfoStruct other) {
			total = other.total;
			happy = other.happy;
			angry = other.angry;
			time = other.time;
		}
	}

	private PastureScene mScene;

	public SheepTracker(PastureScene scene) {
		mScene = scene;
	}

	public int getFlockSize() {
		throw new UnsupportedOperationException("gap");
	}

	public int getPriceForNewSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<InfoStruct> getStatistics() {
		throw new UnsupportedOperationException("gap");
	}

	public void onBeginLevel() {
		throw new UnsupportedOperationException("gap");
	}

	public void onEndLevel() {
		throw new UnsupportedOperationException("gap");
	}

	public void readBlock(byte[] data) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public byte[] writeBlock() throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public void addAngrySheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void addDancingSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void addFlyingSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void addHappySheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void addIndifferentSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void addNamedSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void addSheepInShadow() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeAngrySheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeColdSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeDancingSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeFlyingSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeHappySheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeIndifferentSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeNamedSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeSheepInShadow() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeWarmSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfColdSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfDancingSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfDrenchedSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfHappySheep() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfInjuredSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfNamedSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfSheepInShadow() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfSleepingDrySheep() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfSleepingSheep() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfToySheep() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumberOfWarmSheep() {
		throw new UnsupportedOperationException("gap");
	}
}
