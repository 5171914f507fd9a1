/* Stand-in for Play Games' Games entry point: the real library is not served here. */
package com.google.android.gms.games;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Hands out the clients of the signed-in player. This stand-in plays the Play Games server for one
 * local player: achievement progress, best leaderboard scores and saved games are kept in the app's
 * files dir, and the answers arrive on the main looper. Members the game calls only.
 */
public final class Games {

	/** The one player of the local server. */
	static final Player LOCAL_PLAYER = new Player() {
		@Override
		public String getPlayerId() {
			return "local_player";
		}

		@Override
		public String getDisplayName() {
			return "Player";
		}

		@Override
		public Uri getIconImageUri() {
			return null;
		}
	};

	private Games() {
	}

	/**
	 * Defines one of the game's achievements, as the Play Console does on the real server. The
	 * host of the start command and of the tests (src/test, Host) defines the ids that the game
	 * unlocks and increments, and a test may define its own; the game never calls this. Only
	 * defined achievements load, unlock and take steps.
	 */
	public static void defineAchievement(String id, String name, boolean incremental, int totalSteps) {
		AchievementsClientImpl.define(id, name, incremental, totalSteps);
	}

	/**
	 * The account is ignored here and in the other getters: every client reads and writes the one
	 * local player's files, while the real clients act for the given signed-in account.
	 */
	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
		return new SnapshotsClientImpl(new LocalGamesStore(activity));
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClientImpl(new LocalGamesStore(activity));
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClientImpl(new LocalGamesStore(activity));
	}

	/** The local server shows no popups of its own, so their view and gravity change nothing. */
	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
		return new GamesClient() {
			@Override
			public Task<Void> setViewForPopups(View gamesContentView) {
				return Tasks.forResult(null);
			}

			@Override
			public Task<Void> setGravityForPopups(int gravity) {
				return Tasks.forResult(null);
			}
		};
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new PlayersClient() {
			@Override
			public Task<Player> getCurrentPlayer() {
				// This is always the same local player, whoever is signed in.
				return Tasks.forResult(LOCAL_PLAYER);
			}
		};
	}
}
