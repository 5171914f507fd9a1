/*
 * Keeps one GameHelper, created by init and fed the activity's start, stop and result events, and
 * turns its sign-in callbacks into state numbers pushed to the registered observers through
 * MainGroup.runOnGlThread. getCurrentState derives the state on demand from the helper and the
 * mSigningIn flag rather than storing it. Every Play Games call first checks isSignedIn and
 * otherwise does nothing, so callers need no check of their own. The friend-list panel is one node
 * kept across scenes; mFriendListRecreate, set on sign-in and sign-out, decides whether the next
 * showFriendList builds and loads a new panel or moves the old one.
 */
package com.hg.cloudsandsheep.googleplus;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.games.GameHelper;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.menu.MenuGraphics;

import java.util.ArrayList;

/**
 * Google Play Games wrapper around GameHelper: sign-in state and its observers, achievements,
 * leaderboards, score submission and the friend-list panel. State 0 is signed out, 1 signed in,
 * 2 signing in (after the player asked to sign in, until the answer comes).
 * <p>
 * The helper is made by init, once the game view exists. Its sign-in events arrive on the UI
 * thread; the observers, which are scenes, hear of them on the GL thread. Achievements and scores
 * go to Play Games only while the player is signed in.
 */
public class GooglePlusController implements GameHelper.GameHelperListener {

	/**
	 * Told about every change of the sign-in state.
	 */
	public interface IGooglePluseStateObserver {
		void onGooglePlusStateChanged(int newState);
	}

	static final int STATE_SIGNED_OUT = 0;
	static final int STATE_SIGNED_IN = 1;
	static final int STATE_SIGNING_IN = 2;

	/** GameHelper's client flag of the Games API. */
	private static final int CLIENT_GAMES = 1;

	/**
	 * Request codes of the activities started here; the sign-in and achievements codes are also
	 * given to GameHelper, whose results come back through onActivityResult.
	 */
	private static final int REQUEST_SIGN_IN = 9001;
	private static final int REQUEST_ACHIEVEMENTS = 9002;
	private static final int REQUEST_LEADERBOARDS = 9003;

	/**
	 * The leaderboard of the level scores. Its Play Console id is not part of this code, like
	 * that of some achievements the game names.
	 */
	private static final String LEADERBOARD_ID = "LEADERBOARD_ID_PLACEHOLDER";
	/** The friends' all-time scores around the player's, as many as the list can show. */
	private static final int TIME_SPAN_ALL_TIME = 2;
	private static final int COLLECTION_FRIENDS = 3;
	private static final int MAX_FRIENDS = 25;

	/** The friend list is above the screens' backgrounds and below their buttons. */
	private static final int Z_FRIEND_LIST = 80;

	private MainGroup mMain;
	private GameHelper mHelper = null;
	/**
	 * True from beginUserInitiatedSignIn until the helper reports success or failure; only
	 * getCurrentState reads it.
	 */
	private boolean mSigningIn = false;

	private final ArrayList<IGooglePluseStateObserver> mObservers = new ArrayList<IGooglePluseStateObserver>();

	private GpFriendListNode mFriendListNode = null;
	/**
	 * Starts true so the first showFriendList builds the panel.
	 */
	private boolean mFriendListRecreate = true;

	public GooglePlusController(MainGroup main) {
		mMain = main;
	}

	/**
	 * Makes the sign-in helper, for the Games API.
	 */
	public void init() {
		mHelper = new GameHelper(mMain, CLIENT_GAMES, REQUEST_SIGN_IN, REQUEST_ACHIEVEMENTS);
		mHelper.enableDebugLog(false);
		mHelper.setup(this);
	}

	/**
	 * Signs a player in again who was signed in before; nothing before init.
	 */
	public void onStart(MainGroup main) {
		// mMain is replaced by the starting activity, so later client calls and
		// startActivityForResult use it.
		mMain = main;
		if (mHelper != null) {
			mHelper.onStart(main);
		}
	}

	/**
	 * Disconnects until the next start; the observers are not told, since the next start signs
	 * the player in again.
	 */
	public void onStop() {
		if (mHelper != null) {
			mHelper.onStop();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper != null) {
			mHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The sign-in helper, null before init.
	 */
	public GameHelper getHelper() {
		return mHelper;
	}

	public int getCurrentState() {
		// A signed-in helper wins over the flag, so a leftover mSigningIn never hides a sign-in.
		if (isSignedIn()) {
			return STATE_SIGNED_IN;
		}
		return mSigningIn ? STATE_SIGNING_IN : STATE_SIGNED_OUT;
	}

	private boolean isSignedIn() {
		return mHelper != null && mHelper.isSignedIn();
	}

	public void beginUserInitiatedSignIn() {
		if (mHelper == null) {
			return;
		}
		// The flag is set and the observers are told before the helper starts, so they see state 2
		// before any success or failure callback can report 1 or 0.
		mSigningIn = true;
		notifyObservers(STATE_SIGNING_IN);
		mHelper.beginUserInitiatedSignIn();
	}

	public void signOut() {
		if (mHelper != null) {
			mHelper.signOut();
		}
	}

	public void registerObserver(IGooglePluseStateObserver observer) {
		// Registering twice keeps one entry, so an observer hears each change once.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void unregisterObserver(IGooglePluseStateObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * Tells the observers on the GL thread; an observer may unregister itself meanwhile.
	 */
	private void notifyObservers(final int state) {
		mMain.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				// Looping over a copy keeps the loop valid when an observer unregisters itself;
				// changing the list under its own iterator would throw
				// ConcurrentModificationException.
				for (IGooglePluseStateObserver observer : new ArrayList<IGooglePluseStateObserver>(mObservers)) {
					observer.onGooglePlusStateChanged(state);
				}
			}
		});
	}

	@Override
	public void onSignInSuccessful(GoogleSignInAccount account) {
		mSigningIn = false;
		// A new account means other friends and scores, so the next showFriendList rebuilds and
		// reloads the panel.
		mFriendListRecreate = true;
		notifyObservers(STATE_SIGNED_IN);
	}

	@Override
	public void onSignInFailed() {
		mSigningIn = false;
		notifyObservers(STATE_SIGNED_OUT);
	}

	@Override
	public void onSignOutSuccessful() {
		// After sign-out the next panel is built anew and stays empty, since loadFriends returns
		// at once while signed out.
		mFriendListRecreate = true;
		notifyObservers(STATE_SIGNED_OUT);
	}

	/**
	 * The helper stops with the activity; onStop has taken care of it.
	 */
	@Override
	public void onPlayServicesWillStop() {
	}

	public void unlockAchievement(String uid) {
		if (isSignedIn()) {
			// A client is fetched on each call for the current account, so it always matches
			// whoever is signed in now.
			Games.getAchievementsClient(mMain, mHelper.getSignInAccount()).unlock(uid);
		}
	}

	public void incrementAchievement(String uid, int amount) {
		if (isSignedIn()) {
			Games.getAchievementsClient(mMain, mHelper.getSignInAccount()).increment(uid, amount);
		}
	}

	/**
	 * Sends the score of a finished level to the leaderboard.
	 */
	public void submitScore(int score) {
		if (isSignedIn()) {
			Games.getLeaderboardsClient(mMain, mHelper.getSignInAccount()).submitScore(LEADERBOARD_ID, score);
		}
	}

	/**
	 * Opens Play Games' screen of the game's achievements.
	 */
	public void showAchievementList() {
		if (isSignedIn()) {
			// The intent arrives asynchronously; only a success opens the screen.
			Games.getAchievementsClient(mMain, mHelper.getSignInAccount()).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					mMain.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
				}
			});
		}
	}

	/**
	 * Opens Play Games' screen of the game's leaderboards.
	 */
	public void showLeaderboards() {
		if (isSignedIn()) {
			Games.getLeaderboardsClient(mMain, mHelper.getSignInAccount()).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					mMain.startActivityForResult(intent, REQUEST_LEADERBOARDS);
				}
			});
		}
	}

	/**
	 * Shows the friend-list panel in the given scene, filling the given height. The panel is
	 * built anew, with the friends' scores loaded from the leaderboard, the first time and after
	 * setFriendListRecreate; otherwise the last one moves over to this scene.
	 */
	public void showFriendList(CCNode parent, MenuGraphics frameSupply, Constants constants, float height) {
		// A new panel is built on the first call or after a rebuild was asked for. The old one is
		// detached and cleaned up first, so two panels never show.
		if (mFriendListNode == null || mFriendListRecreate) {
			if (mFriendListNode != null) {
				mFriendListNode.removeFromParentAndCleanup(true);
			}
			mFriendListNode = new GpFriendListNode(frameSupply, constants, height);
			mFriendListNode.init();
			mFriendListRecreate = false;
			// When the player is not signed in, the new panel stays empty and, with the rebuild
			// flag cleared, stays so until a sign-in or setFriendListRecreate.
			loadFriends(mFriendListNode);
		} else if (mFriendListNode.parent() != null) {
			mFriendListNode.removeFromParentAndCleanup(true);
		}
		parent.addChild(mFriendListNode, Z_FRIEND_LIST);
		// rollIn resets the position and slides the panel in, also for a panel moved from another
		// scene.
		mFriendListNode.rollIn();
	}

	/**
	 * Loads the friends' scores into the list, on the GL thread once they have come.
	 */
	private void loadFriends(final GpFriendListNode node) {
		if (!isSignedIn()) {
			return;
		}
		LeaderboardsClient client = Games.getLeaderboardsClient(mMain, mHelper.getSignInAccount());
		// Asks for up to 25 all-time friend scores centred on the player's own.
		client.loadPlayerCenteredScores(LEADERBOARD_ID, TIME_SPAN_ALL_TIME, COLLECTION_FRIENDS, MAX_FRIENDS)
				.addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
					@Override
					public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
						LeaderboardsClient.LeaderboardScores scores = data.get();
						LeaderboardScoreBuffer buffer = scores.getScores();
						// Names and scores are copied into plain lists so the buffer can be
						// released here, before the rows are added later on the GL thread.
						final ArrayList<String> names = new ArrayList<String>();
						final ArrayList<Long> points = new ArrayList<Long>();
						for (int i = 0; i < buffer.getCount(); i++) {
							LeaderboardScore score = buffer.get(i);
							names.add(score.getScoreHolder().getDisplayName());
							points.add(score.getRawScore());
						}
						scores.release();
						// The node captured is the one this load was started for, even if a newer
						// panel has replaced it; addFriend drops rows that do not fit.
						mMain.runOnGlThread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < names.size(); i++) {
									node.addFriend(names.get(i), points.get(i));
								}
							}
						});
					}
				});
	}

	/**
	 * Takes the friend list out of its scene.
	 */
	public void hideFriendList() {
		if (mFriendListNode != null && mFriendListNode.parent() != null) {
			mFriendListNode.removeFromParentAndCleanup(true);
		}
	}

	/**
	 * The friend-list panel last shown, or null.
	 */
	public GpFriendListNode getFriendListNode() {
		return mFriendListNode;
	}

	/**
	 * The friend list is built anew the next time it is shown.
	 */
	public void setFriendListRecreate() {
		mFriendListRecreate = true;
	}
}
