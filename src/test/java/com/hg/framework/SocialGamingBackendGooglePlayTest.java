/*
 * Calls SocialGamingBackendGooglePlay directly, not through a manager, and checks what it did by
 * reading the Play Games clients afterwards. achievementState loads all achievements and picks out
 * ACHIEVEMENT, while bestScore loads the player-centred scores on LEADERBOARD. setUp defines the
 * achievement before creating the backend, maps it as achievement 0 of type default and calls
 * init, and tearDown disposes the backend. A signed-in player's unlock and score reach the
 * service, with or without requestAchievements first. Calls made before login leave the
 * achievement revealed and the leaderboard empty.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.hg.android.cocos2dx.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Job 47: achievements and leaderboard scores of the signed-in player, through the Google Play module. */
@RunWith(RobolectricTestRunner.class)
public class SocialGamingBackendGooglePlayTest {
	private static final String KEY = "MySocialGaming";
	private static final String ACHIEVEMENT = "CgkIzeTH_OgZEAIQDA";
	private static final String LEADERBOARD = "CgkIzeTH_OgZEAIQAQ";

	private Application mActivity;
	private SocialGamingBackendGooglePlay mBackend;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Application.class).setup().get();
		FrameworkWrapperPlatform.startup();
		// The achievement is defined on the Games side before the backend exists, so its loads can
		// find it.
		Games.defineAchievement(ACHIEVEMENT, "First lamb", false, 1);
		HashMap<String, String> properties = new HashMap<String, String>();
		// Achievement 0 maps the game's entry to ACHIEVEMENT. The game API flag asks for the games
		// service at sign-in.
		properties.put("googleplay.request.game.api", "true");
		properties.put("googleplay.achievement.0.gameId", ACHIEVEMENT);
		properties.put("googleplay.achievement.0.type", "default");
		mBackend = new SocialGamingBackendGooglePlay(KEY, properties);
		mBackend.init();
	}

	@After
	public void tearDown() {
		mBackend.dispose();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The player's state of the achievement, as the game service keeps it. */
	private int achievementState() {
		final AchievementBuffer[] buffer = new AchievementBuffer[1];
		// Loads all achievements and idles until the success listener has filled the buffer. If
		// the load never succeeds, buffer[0] stays null and the loop below throws.
		Games.getAchievementsClient(mActivity, null).load(true).addOnSuccessListener(data -> buffer[0] = data.get());
		idle();
		// the server keeps the achievements that other tests defined too
		for (int i = 0; i < buffer[0].getCount(); i++) {
			if (ACHIEVEMENT.equals(buffer[0].get(i).getAchievementId())) {
				return buffer[0].get(i).getState();
			}
		}
		throw new AssertionError("no achievement " + ACHIEVEMENT);
	}

	/** The player's best score on the leaderboard, as the game service keeps it; -1 for none. */
	private long bestScore() {
		final LeaderboardsClient.LeaderboardScores[] scores = new LeaderboardsClient.LeaderboardScores[1];
		Games.getLeaderboardsClient(mActivity, null).loadPlayerCenteredScores(LEADERBOARD, 2, 0, 25).addOnSuccessListener(data -> scores[0] = data.get());
		idle();
		// The raw value of the first score is returned, or -1 when the buffer holds none. For
		// example, after sending 1200 this returns 1200.
		return scores[0].getScores().getCount() > 0 ? scores[0].getScores().get(0).getRawScore() : -1;
	}

	@Test
	public void aSignedInPlayerUnlocksAnAchievementAndSendsAScore() {
		mBackend.login();
		idle();
		// loaded first, then unlocked
		mBackend.requestAchievements();
		idle();
		mBackend.unlockAchievement(ACHIEVEMENT, false);
		mBackend.sendScore(LEADERBOARD, 1200);
		idle();

		assertEquals(Achievement.STATE_UNLOCKED, achievementState());
		assertEquals(1200, bestScore());
	}

	@Test
	public void aPlayerWhoIsNotSignedInUnlocksAndSendsNothing() {
		mBackend.unlockAchievement(ACHIEVEMENT, false);
		mBackend.sendScore(LEADERBOARD, 1200);
		idle();

		// After the looper runs, the achievement is still only revealed and no score exists. Both
		// calls made without a signed-in player therefore had no effect on the service.
		assertEquals(Achievement.STATE_REVEALED, achievementState());
		assertEquals(-1, bestScore());
	}

	@Test
	public void anUnlockBeforeTheAchievementsLoadStillUnlocksIt() {
		mBackend.login();
		idle();
		// The unlock comes straight after login, with no requestAchievements call, and still ends
		// unlocked.
		mBackend.unlockAchievement(ACHIEVEMENT, false);
		idle();

		assertEquals(Achievement.STATE_UNLOCKED, achievementState());
	}
}
