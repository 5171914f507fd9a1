/*
 * Keeps a local table of Google Play Games achievements built from launch properties, fills it
 * from the Play Games achievements client, and sends progress and view requests to that client.
 * The constructor reads indexed "googleplay.achievement.N" properties into a list and a map keyed
 * by local identifier. Until a load succeeds, progress submissions are queued and achievement
 * requests only set a reload flag. The load callback copies remote unlocked state and steps into
 * each matching entry, replays the queued submissions, then answers any pending request. Progress
 * is rescaled between the local total and the remote step count in both directions.
 */
package com.hg.framework;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.hg.framework.manager.SocialGamingAchievement;
import com.hg.framework.manager.SocialGamingAchievement.AchievementType;
import com.hg.framework.manager.SocialGamingManager;

import java.util.ArrayList;
import java.util.HashMap;

class AchievementHelper {

	/**
	 * Holds a submission made while achievements were not yet loaded; submit() replays it through
	 * submitProgress after achievementsLoaded is set, so it is applied rather than queued again.
	 */
	private class PendingProgress {
		private final String achievementId;
		private final int progress;

		PendingProgress(String achievementId, int progress) {
			this.achievementId = achievementId;
			this.progress = progress;
		}

		public void submit() {
			submitProgress(achievementId, progress);
		}
	};

	private boolean loggingEnabled = false;

	/**
	 * Becomes true only in the successful load callback; reset sets it back to false.
	 */
	private boolean achievementsLoaded = false;
	/**
	 * Guards against starting a second load while one is outstanding or after an account-less
	 * attempt.
	 */
	private boolean loadRequested = false;
	/**
	 * The load callback treats a null list as disposed and only releases the buffer.
	 */
	private ArrayList achievements = null;

	/**
	 * PendingProgress entries kept in submission order and replayed in that order.
	 */
	private ArrayList pendingUpdates = new ArrayList();
	/**
	 * Set by requestAchievements before loading finishes, so the callback can fire the
	 * achievements-received event once data exists.
	 */
	private boolean reloadPending = false;

	private SocialGamingBackendGooglePlay backend;

	/**
	 * A duplicate gameId overwrites the earlier map entry while both stay in the list.
	 */
	private HashMap achievementsByLocalId = new HashMap();

	AchievementHelper(SocialGamingBackendGooglePlay backend,
			HashMap launchProperties, boolean loggingEnabled) {
		super();

		this.backend = backend;
		this.loggingEnabled = loggingEnabled;

		StringBuilder builder = null;
		if (this.loggingEnabled) {
			builder = new StringBuilder();
			builder.append("SocialGamingBackendGooglePlay(")
					.append(this.backend.getModuleIdentifier())
					.append("): Achievement Data:");
		}

		achievements = new ArrayList();
		// Stops at the first index with no gameId, so indices must run contiguously from 0;
		// properties for 0, 1 and 3 yield only two achievements. storeId falls back to the local
		// id and steps to 1.
		for (int idx = 0;; ++idx) {
			String localId = FrameworkWrapper.getStringProperty(
					"googleplay.achievement." + idx + ".gameId", launchProperties, null);
			if (localId == null) {
				break;
			}

			String remoteId = FrameworkWrapper.getStringProperty(
					"googleplay.achievement." + idx + ".storeId", launchProperties, localId);
			String typeString = FrameworkWrapper.getStringProperty(
					"googleplay.achievement." + idx + ".type", launchProperties, null);
			// Stays null when the type property is missing or holds any other string.
			SocialGamingAchievement.AchievementType type = null;
			if ("default".equals(typeString)) {
				type = SocialGamingAchievement.AchievementType.DEFAULT;
			} else if ("incremental".equals(typeString)) {
				type = SocialGamingAchievement.AchievementType.INCREMENTAL;
			}
			int steps = FrameworkWrapper.getIntegerProperty("googleplay.achievement."
					+ idx + ".steps", launchProperties, 1);
			SocialGamingAchievement achievement = new SocialGamingAchievement(localId,
					remoteId, type, steps);
			achievements.add(achievement);
			achievementsByLocalId.put(localId, achievement);
			if (this.loggingEnabled && builder != null) {
				builder.append("\n    Local Identifier:").append(localId);
				builder.append("\n    Remote Identifier:").append(remoteId);
				builder.append("\n    Type:").append(type);
				builder.append("\n    Steps:").append(steps);
			}
		}

		if (this.loggingEnabled && builder != null) {
			FrameworkWrapper.logDebug(builder.toString());
		}
	}

	/**
	 * Returns null for an unknown id; in submitProgress the resulting NullPointerException lands
	 * in the catch and is reported as a failed submission.
	 */
	private SocialGamingAchievement findAchievement(String localId) {
		return (SocialGamingAchievement) achievementsByLocalId.get(localId);
	}

	/**
	 * Linear scan; if several entries share a store id, the first in launch-property order wins.
	 */
	private SocialGamingAchievement findRemoteAchievement(String remoteId) {
		int count = achievements.size();
		for (int idx = 0; idx < count; ++idx) {
			SocialGamingAchievement ach = (SocialGamingAchievement) achievements
					.get(idx);
			if (ach.remoteIdentifier.equals(remoteId)) {
				return ach;
			}
		}
		return null;
	}

	private void loadAchievements() {

		// Set before the account check, so a missing account still counts as a requested load.
		// Later calls only queue until reset or a failed load clears the flag.
		loadRequested = true;

		final GoogleSignInAccount account = backend.getGoogleSignInAccount();
		if (account == null) {
			return;
		}

		// load(true) forces a fresh fetch from the server instead of cached data.
		Games.getAchievementsClient(FrameworkWrapper.getActivity(), account)
				.load(true).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
						if (task.isSuccessful()) {
							StringBuilder builder = null;
							if (loggingEnabled) {
								builder = new StringBuilder();
								builder.append(
										"SocialGamingBackendGooglePlay(")
										.append(backend.getModuleIdentifier())
										.append("): onAchievementsLoaded()\n");
								builder.append("    Thread: ").append(
										FrameworkWrapper.getThreadInfo());
							}

							// The buffer is released both on the disposed path and at the end of
							// the success path.
							AchievementBuffer buffer = task.getResult().get();

							if (achievements == null) {
								FrameworkWrapper.logInfo("Disposed");
								buffer.release();
								return;
							}

							int count = buffer.getCount();
							if (loggingEnabled && builder != null) {
								builder.append("\n    AchievementCount: ")
										.append(count);
							}
							for (int idx = 0; idx < count; ++idx) {
								Achievement ach = buffer.get(idx);
								// Remote achievements without a local entry are logged and
								// skipped; local entries absent remotely keep their cleared or
								// previous state.
								SocialGamingAchievement achievement = findRemoteAchievement(ach.getAchievementId());
								if (achievement == null) {
									FrameworkWrapper
											.logWarning("No achievement matches the remote id: "
													+ ach.getAchievementId());
									continue;
								}
								achievement.isUnlocked = (ach.getState() == Achievement.STATE_UNLOCKED);
								if (ach.getType() == Achievement.TYPE_INCREMENTAL) {
									achievement.remoteAchievementType = AchievementType.INCREMENTAL;
									// Map the remote step count back onto the local progress scale
									if (ach.getTotalSteps() != achievement.totalProgress) {
										achievement.remoteTotalProgress = ach
												.getTotalSteps();
										achievement.remoteProgress = ach
												.getCurrentSteps();
										// Example: remote 4 of 10 steps with a local total of 100
										// gives 4 * 100 / 10 = 40. Integer division truncates, so
										// 1 of 3 remote steps with a local total of 2 gives 0.
										achievement.currentProgress = ach
												.getCurrentSteps()
												* achievement.totalProgress
												/ ach.getTotalSteps();
									} else {
										achievement.remoteTotalProgress = achievement.totalProgress;
										achievement.remoteProgress = ach
												.getCurrentSteps();
										achievement.currentProgress = ach
												.getCurrentSteps();
									}

									// A mismatch is only logged; submitProgress switches on the
									// remote type, not the configured one.
									if (achievement.achievementType != AchievementType.INCREMENTAL) {
										FrameworkWrapper
												.logWarning("Achievement "
														+ achievement.localIdentifier
														+ " has wrong type: "
														+ achievement.achievementType
														+ " Expected: "
														+ AchievementType.INCREMENTAL);
									}

									if (loggingEnabled && builder != null) {
										builder.append(
												"\n    Incremental Achievement: ")
												.append(ach.getName())
												.append("\n      Achievement Identifier: ")
												.append(ach.getAchievementId())
												.append("\n      Progress: ")
												.append(ach.getCurrentSteps())
												.append("/")
												.append(ach.getTotalSteps())
												.append("\n      Status: ")
												.append(ach.getState());
									}

								} else {
									achievement.remoteAchievementType = AchievementType.DEFAULT;
									if (achievement.achievementType != AchievementType.DEFAULT) {
										FrameworkWrapper
												.logWarning("Achievement "
														+ achievement.localIdentifier
														+ " has wrong type: "
														+ achievement.achievementType
														+ " Expected: "
														+ AchievementType.DEFAULT);
									}

									// Standard achievements are tracked as 0 or 1 out of a remote
									// total of 1.
									achievement.currentProgress = achievement.isUnlocked ? 1
											: 0;
									achievement.remoteProgress = achievement.currentProgress;
									achievement.remoteTotalProgress = 1;

									if (loggingEnabled && builder != null) {
										builder.append(
												"\n    Standard Achievement: ")
												.append(ach.getName())
												.append("\n      Achievement Identifier: ")
												.append(ach.getAchievementId())
												.append("\n      Status: ")
												.append(ach.getState());
									}
								}
							}

							// Set before the replay so each PendingProgress.submit() takes the
							// loaded path instead of re-queuing itself.
							achievementsLoaded = true;
							for (int num = 0; num < pendingUpdates.size(); num++) {
								((PendingProgress) pendingUpdates.get(num)).submit();
							}
							pendingUpdates.clear();
							// requestAchievements now sees loaded data and fires the
							// achievements-received event straight away.
							if (reloadPending) {
								requestAchievements();
							}
							reloadPending = false;

							if (loggingEnabled && builder != null) {
								FrameworkWrapper.logDebug(builder.toString());
							}

							buffer.release();
						} else {
							// Clearing the flag lets the next submit or request retry the load;
							// queued updates and reloadPending are kept for that retry.
							loadRequested = false;
						}
					}
				});
	}

	/**
	 * Must run on the UI thread. Clears every entry's state and drops queued work, so the next
	 * submit or request starts a new load.
	 */
	void reset() {
		backend.assertUIThread();

		achievementsLoaded = false;
		loadRequested = false;
		int count = achievements.size();
		for (int idx = 0; idx < count; ++idx) {
			SocialGamingAchievement achievement = (SocialGamingAchievement) achievements
					.get(idx);
			achievement.clear();
		}
		reloadPending = false;
		pendingUpdates.clear();
	}

	/**
	 * Before the first successful load this only records the request and starts a load if none is
	 * outstanding; the event fires from the load callback.
	 */
	void requestAchievements() {
		if (!achievementsLoaded) {
			reloadPending = true;
			if (!loadRequested) {
				loadAchievements();
			}
			return;
		}

		SocialGamingManager.fireOnAchievementsReceived(backend.getModuleIdentifier(),
				achievements);
	}

	void submitProgress(String localIdentifier, int progress) {
		if (!achievementsLoaded) {
			pendingUpdates.add(new PendingProgress(localIdentifier, progress));
			if (!loadRequested) {
				loadAchievements();
			}
			return;
		}

		SocialGamingAchievement achievement = findAchievement(localIdentifier);

		try {

			// An already unlocked achievement is reported as submitted without contacting the
			// server.
			if (!achievement.isUnlocked) {
				// A null remoteAchievementType makes this switch throw a NullPointerException,
				// which the catch below reports as a failed submission.
				switch (achievement.remoteAchievementType) {
				case INCREMENTAL: {

					// Scale the local progress to the remote step count
					int interpolatedProgress = progress;
					// Example: progress 45 with a local total of 100 and 10 remote steps gives 45
					// / 100 * 10 = 4.5, truncated to 4.
					if (achievement.remoteTotalProgress != achievement.totalProgress) {
						interpolatedProgress = (int) ((float) progress
								/ (float) achievement.totalProgress * (float) achievement.remoteTotalProgress);
					}
					SocialGamingManager.fireOnAchievementSubmitted(
							backend.getModuleIdentifier(), localIdentifier);

					FrameworkWrapper.logDebug(interpolatedProgress + "");
					// Only progress that raises the remote step count is sent; equal or lower
					// values still fire the submitted event but change no state.
					if (interpolatedProgress > achievement.remoteProgress) {
						if (loggingEnabled) {
							FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay("
									+ backend.getModuleIdentifier()
									+ "): Games.Achievements.increment()"
									+ "\n    AchievementID: " + localIdentifier
									+ "\n    Google AchievementID: "
									+ achievement.remoteIdentifier + "\n    NumSteps: "
									+ progress + "\n    NumInterpolatedSteps: "
									+ interpolatedProgress + "\n    Thread: "
									+ FrameworkWrapper.getThreadInfo());
						}
						final GoogleSignInAccount account = backend.getGoogleSignInAccount();
						// Without an account, nothing is sent, but local progress is still stored
						// and the unlock event can still fire.
						if (account != null) {
							Games.getAchievementsClient(FrameworkWrapper.getActivity(),
									account).setSteps(achievement.remoteIdentifier,
											interpolatedProgress);
						}
						achievement.currentProgress = progress;
						achievement.remoteProgress = interpolatedProgress;

						// Unlock is judged on the unscaled local progress against the local total.
						if (achievement.currentProgress >= achievement.totalProgress) {
							achievement.isUnlocked = true;
							SocialGamingManager.fireOnAchievementUnlocked(
									backend.getModuleIdentifier(), localIdentifier);
						}

					}
					break;
				}
				case DEFAULT: {
					SocialGamingManager.fireOnAchievementSubmitted(
							backend.getModuleIdentifier(), localIdentifier);
					// Unlocks once progress reaches totalProgress, the configured steps value (1
					// by default); smaller values only fire the submitted event.
					if (progress >= achievement.totalProgress) {
						if (loggingEnabled) {
							FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay("
									+ backend.getModuleIdentifier()
									+ "): Games.Achievements.unlock()"
									+ "\n    AchievementID: " + localIdentifier
									+ "\n    Google AchievementID: "
									+ achievement.remoteIdentifier + "\n    Thread: "
									+ FrameworkWrapper.getThreadInfo());
						}

						achievement.isUnlocked = true;
						final GoogleSignInAccount account = backend.getGoogleSignInAccount();
						if (account != null) {
							Games.getAchievementsClient(FrameworkWrapper.getActivity(),
									account).unlock(achievement.remoteIdentifier);
						}
						SocialGamingManager.fireOnAchievementUnlocked(
								backend.getModuleIdentifier(), localIdentifier);
					}
					break;
				}
				default:
					break;
				}
			} else {
				SocialGamingManager.fireOnAchievementSubmitted(
						backend.getModuleIdentifier(), localIdentifier);
			}
		} catch (Exception e) {
			// Any exception in the submission path, including an unknown local id, is reported as
			// a failed submission instead of propagating.
			SocialGamingManager.fireOnFailedToSubmitAchievement(
					backend.getModuleIdentifier(), localIdentifier);
		}
	}

	/**
	 * Does nothing without a signed-in account.
	 */
	void showAchievements() {

		final GoogleSignInAccount account = backend.getGoogleSignInAccount();
		if (account == null) {
			return;
		}

		Games.getAchievementsClient(FrameworkWrapper.getActivity(), account)
				.getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						launchAchievementsActivity(intent);
					}

					public void launchAchievementsActivity(Intent intent) {
						// The intent is started with the saved-games request code from
						// GameServicesManager, so its result comes back to the activity under that
						// code.
						int requestCode = GameServicesManager.getInstance()
								.getSavedGamesRequestCode();
						FrameworkWrapper.getActivity().startActivityForResult(intent,
								requestCode);
					}

				});
	}

	/**
	 * Submits the entry's own totalProgress, which unlocks it: an incremental entry with a total
	 * of 100 submits 100.
	 */
	void submitFullProgress(String achievementId) {
		SocialGamingAchievement achievement = findAchievement(achievementId);
		submitProgress(achievementId, achievement.totalProgress);
	}
}
