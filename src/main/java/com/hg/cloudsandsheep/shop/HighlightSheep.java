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

	public void updateHighlight(float delta) {
		throw new UnsupportedOperationException("gap");
	}

	public void clearSheepList() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean updateHighlight(float delta, Sheep sheep) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void cancelHighlight(Sheep sheep) {
		throw new UnsupportedOperationException("gap");
	}
}
