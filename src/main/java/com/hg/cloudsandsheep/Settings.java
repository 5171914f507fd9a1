/*
 * Holds one lazily created instance whose public fields any code may read or change. Listeners get
 * no notice of single changes: they hear only when triggerUpdate runs, and then read what they
 * need from the instance passed. purge drops the instance, so the next getInstance starts from the
 * defaults with no listeners.
 */
package com.hg.cloudsandsheep;

import java.util.ArrayList;

/**
 * Singleton of tuning and debug values. DebugMenu edits the public fields, triggerUpdate() then
 * passes the whole batch to every registered SettingsListener.
 */
public class Settings {

	/**
	 * Receives the settings after triggerUpdate().
	 */
	public interface SettingsListener {
		void updateSettingsValues(Settings settings);
	}

	private static Settings sInstance = null;

	/**
	 * Listeners stay referenced here until they unregister.
	 */
	private final ArrayList<SettingsListener> mListeners = new ArrayList<SettingsListener>();

	/* Pasture */
	public float pastureWidthFactor = 1.0f;
	public int pastureSheepCount = 3;
	public int pastureCloudCount = 5;
	public int pasturePropCount = 10;
	public float pasturePropOddsPerScreen = 2f;
	public float pastureWindSpeed = 15f;
	/**
	 * The five cloud chances add up to 100.
	 */
	public float pastureCloudChanceSmallSat = 45f;
	public float pastureCloudChanceBigSat = 22f;
	public float pastureCloudChanceShadow = 10f;
	public float pastureCloudChanceRain = 15f;
	public float pastureCloudChanceThunder = 8f;
	public boolean pastureCloudHasWindloop = true;
	public boolean pasturePropsSpawnTrees = true;

	/* Animation and debugging */
	public boolean animationPauseControls = false;
	public float debugFrameFactor = 1.0f;
	public boolean debugDisplayFPS = false;
	public boolean debugAlwaysShowAchievement = false;
	public boolean debugPathfinding = false;

	/* Sounds */
	public boolean soundsReverseStereo = false;
	public boolean soundsShockedSoundsOnlyOnRelease = false;

	/* Controls */
	public float controlsAccelFactor = 1.0f;
	public float controlsAccelScale = 1.0f;
	public float controlsLiftFingerDistance = 25f;
	public float controlsLiftGroundFactor = 1.0f;
	public float controlsLiftSpeedLimit = 250000f;

	/* Sheep */
	public boolean sheepNamesVisible = true;
	public float sheepRollFriction = 50f;
	public float sheepRollSpeedMin = 200f;
	public float sheepRollSpeedStartFactor = 1.5f;
	public float sheepRollSpeedStartConstant = 150f;
	public float sheepFlashTime = 0.8f;
	public float sheepTimeLightningPassFactor = 0.2f;
	public float sheepLightningRadius = 50f;
	public int sheepMaxLightningCharges = 10;
	public float sheepHungerLoss = 1.0f;
	public float sheepSocialLoss = 1.0f;
	public float sheepEnergyLoss = 1.0f;
	public float sheepHeatGain = 1.0f;

	/* Clouds (the split and merge values start as Cloud's own static values) */
	public float cloudAirFriction = 1.0f;
	public float cloudSpeedLimit = 6000f;
	public float cloudMergeMinTimeToExist = 2.5f;
	public int cloudSplitSplittedCloudsMax = 4;
	public int cloudSplitSplittedCloudsMin = 2;
	public int cloudSplitMinDirectionChanges = 2;
	public float cloudSplitMinMoveDistance = 1.5f;
	public float cloudSplitTimeReset = 1.0f;
	public float cloudSplitTimeResetCounter = 1.0f;
	public float cloudSplitMaxTimeToComplete = 0.75f;
	public float cloudSplitMinTimeToComplete = 0f;

	public static Settings getInstance() {
		// The instance is created on the first call and reused until purge.
		if (sInstance == null) {
			sInstance = new Settings();
		}
		return sInstance;
	}

	public static void purge() {
		// The listeners go with the dropped instance. Code that still holds the old instance keeps
		// reading its values.
		sInstance = null;
	}

	public void registerListener(SettingsListener listener) {
		// contains compares with equals, so a listener registered twice is called once per update.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterListener(SettingsListener listener) {
		// Removing a listener that is not registered changes nothing.
		mListeners.remove(listener);
	}

	public void triggerUpdate() {
		// Iterates over a copy, so a listener may register or unregister during its callback
		// without breaking the loop.
		for (SettingsListener listener : new ArrayList<SettingsListener>(mListeners)) {
			listener.updateSettingsValues(this);
		}
	}
}
