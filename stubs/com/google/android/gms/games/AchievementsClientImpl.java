/* Part of the Play Games stand-in (the real library is not served here): the achievements of the local server. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

/**
 * The game's achievements as defined through Games.defineAchievement, with the player's steps kept
 * in "achievements.properties" (a standard achievement has one step). An achievement is unlocked
 * once its steps reach the total; steps never go down.
 */
final class AchievementsClientImpl implements AchievementsClient {
	private static final String FILE_NAME = "achievements.properties";

	/** The console settings of one achievement. */
	private static final class Definition {
		final String mName;
		final boolean mIncremental;
		final int mTotalSteps;

		Definition(String name, boolean incremental, int totalSteps) {
			mName = name;
			mIncremental = incremental;
			mTotalSteps = totalSteps;
		}
	}

	private static final LinkedHashMap<String, Definition> sDefinitions = new LinkedHashMap<String, Definition>();

	private final LocalGamesStore mStore;

	AchievementsClientImpl(LocalGamesStore store) {
		mStore = store;
	}

	static void define(String id, String name, boolean incremental, int totalSteps) {
		sDefinitions.put(id, new Definition(name, incremental, incremental ? totalSteps : 1));
	}

	private static int getSteps(Properties steps, String id) {
		return Integer.parseInt(steps.getProperty(id, "0"));
	}

	/** Raises the achievement's steps to the number given, within its total. */
	private void raiseSteps(String id, int numSteps) {
		Definition definition = sDefinitions.get(id);
		Properties steps = mStore.read(FILE_NAME);
		int newSteps = Math.min(numSteps, definition.mTotalSteps);
		if (newSteps > getSteps(steps, id)) {
			steps.setProperty(id, Integer.toString(newSteps));
			mStore.write(FILE_NAME, steps);
		}
	}

	@Override
	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
		// forceReload is ignored, so the steps file is read on every call.
		Properties steps = mStore.read(FILE_NAME);
		List<Achievement> achievements = new ArrayList<Achievement>();
		for (final String id : sDefinitions.keySet()) {
			final Definition definition = sDefinitions.get(id);
			final int currentSteps = getSteps(steps, id);
			achievements.add(new Achievement() {
				@Override
				public String getAchievementId() {
					return id;
				}

				@Override
				public int getState() {
					// No achievement is ever hidden here: one not yet unlocked always shows as
					// revealed, whereas Play Games also has hidden achievements.
					return currentSteps >= definition.mTotalSteps ? STATE_UNLOCKED : STATE_REVEALED;
				}

				@Override
				public int getType() {
					return definition.mIncremental ? TYPE_INCREMENTAL : TYPE_STANDARD;
				}

				@Override
				public int getTotalSteps() {
					return definition.mTotalSteps;
				}

				@Override
				public int getCurrentSteps() {
					return currentSteps;
				}

				@Override
				public String getName() {
					return definition.mName;
				}
			});
		}
		return Tasks.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements)));
	}

	/** Only an incremental achievement takes steps; any other id is ignored, as the server does. */
	@Override
	public void setSteps(String id, int numSteps) {
		Definition definition = sDefinitions.get(id);
		if (definition != null && definition.mIncremental) {
			raiseSteps(id, numSteps);
		}
	}

	/** Adds steps to an incremental achievement; any other id is ignored, as the server does. */
	@Override
	public void increment(String id, int numSteps) {
		Definition definition = sDefinitions.get(id);
		if (definition != null && definition.mIncremental) {
			raiseSteps(id, getSteps(mStore.read(FILE_NAME), id) + numSteps);
		}
	}

	/** An unknown id is ignored, as the server does. */
	@Override
	public void unlock(String id) {
		Definition definition = sDefinitions.get(id);
		if (definition != null) {
			raiseSteps(id, definition.mTotalSteps);
		}
	}

	@Override
	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
	}
}
