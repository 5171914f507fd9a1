package com.google.android.gms.games.achievement;

/** Stand-in for Play Games' AchievementBuffer: the real library is not served here. Members the game calls only. */
public class AchievementBuffer {

	public int getCount() {
		throw new UnsupportedOperationException("gap");
	}

	public Achievement get(int position) {
		throw new UnsupportedOperationException("gap");
	}

	public void release() {
		throw new UnsupportedOperationException("gap");
	}
}
