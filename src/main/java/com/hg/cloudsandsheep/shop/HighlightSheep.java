/*
 * Keeps a list of sheep highlighted. The owner calls updateHighlight(delta) each frame to drop
 * sheep gone from the scene and to start or stop the highlight of each remaining one, and the
 * ControlSchemeSheep callbacks answer from the same list. The list is the caller's own object, so
 * removals here show in it too.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * Highlights a list of sheep, as the goblet of life does with the sheep it can heal.
 */
public class HighlightSheep extends ControlSchemeSheep {

	private PastureScene mScene;
	private ArrayList<Sheep> mSheepList;

	public HighlightSheep(PastureScene scene, ArrayList<Sheep> sheepList) {
		mScene = scene;
		mSheepList = sheepList;
	}

	/**
	 * Lights up the sheep of the list that may be highlighted now and dims the others; sheep that
	 * have left the pasture drop out of the list.
	 */
	public void updateHighlight(float delta) {
		ArrayList<Sheep> pastureSheep = mScene.getSheepList();
		// Walks backwards so that removing index i does not skip the next sheep.
		for (int i = mSheepList.size() - 1; i >= 0; i--) {
			Sheep sheep = mSheepList.get(i);
			if (!pastureSheep.contains(sheep)) {
				mSheepList.remove(i);
			} else if (sheep.highlightAllowed()) {
				// Hands this scheme to the sheep as the owner of its highlight.
				sheep.highlightStart(this);
			} else {
				sheep.highlightStop();
			}
		}
	}

	/**
	 * Ends the highlight of every sheep of the list and empties it.
	 */
	public void clearSheepList() {
		for (Sheep sheep : mSheepList) {
			sheep.highlightStop();
		}
		// Cleared after the loop, since removing elements inside the for-each would throw
		// ConcurrentModificationException.
		mSheepList.clear();
	}

	/**
	 * A sheep stays highlighted by this scheme as long as it is in the list.
	 */
	@Override
	public boolean updateHighlight(float delta, Sheep sheep) {
		return mSheepList.contains(sheep);
	}

	/**
	 * The sheep went off on its own; it is no longer highlighted.
	 */
	@Override
	public void cancelHighlight(Sheep sheep) {
		mSheepList.remove(sheep);
	}
}
