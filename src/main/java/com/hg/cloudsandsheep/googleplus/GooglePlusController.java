package com.hg.cloudsandsheep.googleplus;

import android.content.Intent;

import com.google.games.GameHelper;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.menu.MenuGraphics;

import java.util.ArrayList;

/**
 * Google Play Games wrapper around GameHelper: sign-in state and its observers, achievements,
 * leaderboards, score submission and the friend-list panel. State 0 is signed out, 1 signed in.
 */
public class GooglePlusController {

	/**
	 * Told about every change of the sign-in state.
	 */
	public interface IGooglePluseStateObserver {
		void onGooglePlusStateChanged(int newState);
	}

	private MainGroup mMain;

	private final ArrayList<IGooglePluseStateObserver> mObservers = new ArrayList<IGooglePluseStateObserver>();

	public GooglePlusController(MainGroup main) {
		mMain = main;
	}

	public void init() {
		throw new UnsupportedOperationException("gap");
	}

	public void onStart(MainGroup main) {
		throw new UnsupportedOperationException("gap");
	}

	public void onStop() {
		throw new UnsupportedOperationException("gap");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		throw new UnsupportedOperationException("gap");
	}

	public GameHelper getHelper() {
		throw new UnsupportedOperationException("gap");
	}

	public int getCurrentState() {
		throw new UnsupportedOperationException("gap");
	}

	public void beginUserInitiatedSignIn() {
		throw new UnsupportedOperationException("gap");
	}

	public void signOut() {
		throw new UnsupportedOperationException("gap");
	}

	public void registerObserver(IGooglePluseStateObserver observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void unregisterObserver(IGooglePluseStateObserver observer) {
		mObservers.remove(observer);
	}

	public void unlockAchievement(String uid) {
		throw new UnsupportedOperationException("gap");
	}

	public void incrementAchievement(String uid, int amount) {
		throw new UnsupportedOperationException("gap");
	}

	public void submitScore(int score) {
		throw new UnsupportedOperationException("gap");
	}

	public void showAchievementList() {
		throw new UnsupportedOperationException("gap");
	}

	public void showLeaderboards() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Shows the friend-list panel in the given scene, filling the given height.
	 */
	public void showFriendList(CCNode parent, MenuGraphics frameSupply, Constants constants, float height) {
		throw new UnsupportedOperationException("gap");
	}

	public void hideFriendList() {
		throw new UnsupportedOperationException("gap");
	}

	public GpFriendListNode getFriendListNode() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * The friend list is built anew the next time it is shown.
	 */
	public void setFriendListRecreate() {
		throw new UnsupportedOperationException("gap");
	}
}
