/*
 * The sheep call the add and remove pairs as their states change, and each pair moves one counter.
 * The mood pairs also call record, so the statistics follow the flock, while the happy, dancing
 * and shadow pairs pass their new count to challenges 20, 22 and 24. Questions about sleeping,
 * drenched, injured and toy sheep scan the scene's lists on each call instead. writeBlock saves
 * the level's elapsed time and the records. readBlock rebuilds the level start from the scene's
 * current time, so later record times go on from the saved ones.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.sheep.Sheep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Counters of the sheep states of a pasture (happy, angry, dancing, ...), the flock size, the
 * price of a new sheep and the statistics recorded per level. Saved as block 21.
 * <p>
 * The sheep keep the counters themselves: every sheep counts as happy, indifferent or angry from
 * its making to its death, which makes the flock size, and tells the tracker when it starts and
 * stops dancing, flying, standing in shadow, showing its name, or being cold or warm in mind.
 * The challenges of happy, dancing and shaded sheep count these sheep, and are told each change.
 * The other numbers are counted over the flock when asked for. The saved block holds only the
 * statistics, since the sheep count themselves again as they are loaded.
 * <p>
 * The statistics are records of the flock size and the happy and angry sheep over the time of
 * the level, made whenever the mood of the flock changes, at most one every SAMPLE_TIME seconds:
 * a change within that time updates the newest record.
 */
public class SheepTracker {

	/**
	 * One statistics record: flock size, happy and angry sheep at a time.
	 */
	public static class InfoStruct {
		public int total;
		public int happy;
		public int angry;
		/** Seconds since the level began. */
		public float time;

		public InfoStruct() {
		}

		/**
		 * A snapshot: later updates of the newest record in place do not change the copy.
		 */
		public InfoStruct(InfoStruct other) {
			total = other.total;
			happy = other.happy;
			angry = other.angry;
			time = other.time;
		}
	}

	/** Seconds after a record in which changes update it rather than make a new one. */
	private static final float SAMPLE_TIME = 10;
	/** The oldest records go beyond this many; the statistics show the last hour. */
	private static final int MAX_RECORDS = 400;
	/** A new sheep costs this many happy points, and PRICE_PER_SHEEP more for each sheep. */
	private static final int PRICE_BASE = 5;
	private static final int PRICE_PER_SHEEP = 2;
	/** Mind conditions of cold and warm sheep. */
	private static final int CONDITION_COLD = 12;
	private static final int CONDITION_WARM = 13;
	/** A sheep whose health is below this is injured. */
	private static final float HEALTH_FULL = 100;

	private PastureScene mScene;

	private int mHappySheep = 0;
	private int mIndifferentSheep = 0;
	private int mAngrySheep = 0;
	private int mDancingSheep = 0;
	private int mFlyingSheep = 0;
	private int mNamedSheep = 0;
	private int mSheepInShadow = 0;
	private int mColdSheep = 0;
	private int mWarmSheep = 0;

	/**
	 * Oldest first, at most MAX_RECORDS long.
	 */
	private ArrayList<InfoStruct> mStatistics = new ArrayList<InfoStruct>();
	/** The scene's time in level when the level began. */
	private float mLevelStart;

	public SheepTracker(PastureScene scene) {
		mScene = scene;
		// Taken when the tracker is made, so records made before onBeginLevel count from the
		// tracker's creation.
		mLevelStart = scene.getTimeInLevel();
	}

	public int getFlockSize() {
		return mHappySheep + mIndifferentSheep + mAngrySheep;
	}

	public int getPriceForNewSheep() {
		// Example: a flock of 10 sheep makes a new sheep cost 5 + 2 * 10 = 25 happy points.
		return PRICE_BASE + PRICE_PER_SHEEP * getFlockSize();
	}

	/** The records of the level, the newest last; a record of the flock now ends them. */
	public ArrayList<InfoStruct> getStatistics() {
		// record runs first, so the last record shows the flock as it is now; the list returned is
		// the tracker's own and changes with later records.
		record();
		return mStatistics;
	}

	/** A new level: the records start again, from the flock as it is. */
	public void onBeginLevel() {
		mLevelStart = mScene.getTimeInLevel();
		// Cleared before record, so the first record of the new level is stamped 0 and holds the
		// current counts.
		mStatistics.clear();
		record();
	}

	/** The level ends: the last record shows the flock at its end. */
	public void onEndLevel() {
		record();
	}

	/**
	 * Reads what writeBlock stores: the seconds the level has run, the number of records, then
	 * each record's flock size, happy and angry sheep and time.
	 */
	public void readBlock(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// The level start is set back by the saved elapsed time, so getLevelTime goes on from
		// where the save left off. Example: a saved 120 s and a scene time of 30 s give a start of
		// -90 and a level time of 120.
		mLevelStart = mScene.getTimeInLevel() - in.readFloat();
		// The loaded records replace the old ones; nothing is merged.
		mStatistics.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			InfoStruct info = new InfoStruct();
			info.total = in.readInt();
			info.happy = in.readInt();
			info.angry = in.readInt();
			info.time = in.readFloat();
			mStatistics.add(info);
		}
	}

	public byte[] writeBlock() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The elapsed level time rather than the scene's clock, so readBlock can fit it to
		// whatever time the scene has when loading.
		out.writeFloat(getLevelTime());
		out.writeInt(mStatistics.size());
		for (InfoStruct info : mStatistics) {
			out.writeInt(info.total);
			out.writeInt(info.happy);
			out.writeInt(info.angry);
			out.writeFloat(info.time);
		}
		return bytes.toByteArray();
	}

	public void addAngrySheep() {
		mAngrySheep++;
		// Only the three mood counters make records; the other counters leave the statistics
		// alone.
		record();
	}

	/** A sheep became cold in mind. */
	public void addColdSheep() {
		mColdSheep++;
	}

	public void addDancingSheep() {
		mDancingSheep++;
		mScene.challengeController.setSuccess(22, mDancingSheep);
	}

	public void addFlyingSheep() {
		mFlyingSheep++;
	}

	public void addHappySheep() {
		mHappySheep++;
		mScene.challengeController.setSuccess(20, mHappySheep);
		record();
	}

	public void addIndifferentSheep() {
		mIndifferentSheep++;
		record();
	}

	public void addNamedSheep() {
		mNamedSheep++;
	}

	public void addSheepInShadow() {
		mSheepInShadow++;
		mScene.challengeController.setSuccess(24, mSheepInShadow);
	}

	/** A sheep became warm in mind. */
	public void addWarmSheep() {
		mWarmSheep++;
	}

	/**
	 * Each remove has to match an earlier add for the same sheep, since the counters are never
	 * checked against the flock.
	 */
	public void removeAngrySheep() {
		mAngrySheep--;
		record();
	}

	public void removeColdSheep() {
		mColdSheep--;
	}

	public void removeDancingSheep() {
		mDancingSheep--;
		mScene.challengeController.setSuccess(22, mDancingSheep);
	}

	public void removeFlyingSheep() {
		mFlyingSheep--;
	}

	public void removeHappySheep() {
		mHappySheep--;
		mScene.challengeController.setSuccess(20, mHappySheep);
		record();
	}

	public void removeIndifferentSheep() {
		mIndifferentSheep--;
		record();
	}

	public void removeNamedSheep() {
		mNamedSheep--;
	}

	public void removeSheepInShadow() {
		mSheepInShadow--;
		mScene.challengeController.setSuccess(24, mSheepInShadow);
	}

	public void removeWarmSheep() {
		mWarmSheep--;
	}

	public int getNumberOfColdSheep() {
		return mColdSheep;
	}

	public int getNumberOfDancingSheep() {
		return mDancingSheep;
	}

	public int getNumberOfDrenchedSheep() {
		int count = 0;
		// Counted over the scene's sheep list on each call rather than kept in a counter.
		for (Sheep sheep : mScene.getSheepList()) {
			if (sheep.isDrenched()) {
				count++;
			}
		}
		return count;
	}

	public int getNumberOfHappySheep() {
		return mHappySheep;
	}

	public int getNumberOfInjuredSheep() {
		int count = 0;
		for (Sheep sheep : mScene.getSheepList()) {
			// Any value of need 1 below 100 counts the sheep as injured.
			if (sheep.getNeed(1) < HEALTH_FULL) {
				count++;
			}
		}
		return count;
	}

	public int getNumberOfNamedSheep() {
		return mNamedSheep;
	}

	public int getNumberOfSheepInShadow() {
		return mSheepInShadow;
	}

	public int getNumberOfSleepingDrySheep() {
		int count = 0;
		for (Sheep sheep : mScene.getSheepList()) {
			// A sleeping sheep that is drenched is left out here, while getNumberOfSleepingSheep
			// counts it.
			if (sheep.isSleeping() && !sheep.isDrenched()) {
				count++;
			}
		}
		return count;
	}

	public int getNumberOfSleepingSheep() {
		int count = 0;
		for (Sheep sheep : mScene.getSheepList()) {
			if (sheep.isSleeping()) {
				count++;
			}
		}
		return count;
	}

	/** The toy sheep standing on the pasture. */
	public int getNumberOfToySheep() {
		int count = 0;
		for (IPastureObject o : mScene.getPastureObjects()) {
			// Counted from the items on the pasture, not from the sheep list.
			if (o instanceof ItemSprite && ((ItemSprite) o).gameItem instanceof ItemToySheep) {
				count++;
			}
		}
		return count;
	}

	public int getNumberOfWarmSheep() {
		return mWarmSheep;
	}

	/** Seconds since the level began. */
	private float getLevelTime() {
		// The scene's time less the start set by the constructor, onBeginLevel or readBlock.
		return mScene.getTimeInLevel() - mLevelStart;
	}

	/**
	 * Records the flock now: in the newest record while that is younger than SAMPLE_TIME, else
	 * in a new one.
	 */
	private void record() {
		float time = getLevelTime();
		int size = mStatistics.size();
		InfoStruct info;
		// Example: with the newest record at 42 s, a change at 50 s updates it in place, still
		// stamped 42 s, while a change at 53 s adds a new record stamped 53 s.
		if (size > 0 && time - mStatistics.get(size - 1).time < SAMPLE_TIME) {
			info = mStatistics.get(size - 1);
		} else {
			info = new InfoStruct();
			info.time = time;
			mStatistics.add(info);
			// Past MAX_RECORDS the oldest record goes, so a new record never makes the list longer
			// than 400.
			if (mStatistics.size() > MAX_RECORDS) {
				mStatistics.remove(0);
			}
		}
		// Filled in after the choice, so a reused record and a new one alike get the current
		// counts.
		info.total = getFlockSize();
		info.happy = mHappySheep;
		info.angry = mAngrySheep;
	}
}
