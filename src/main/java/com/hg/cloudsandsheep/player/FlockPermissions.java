package com.hg.cloudsandsheep.player;

import com.hg.cloudsandsheep.scenes.ISceneFx;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.IOException;

/**
 * Progression gates of a pasture: which items and features the player has earned, cloud-size
 * limits, the flock size and the scene effect. Saved as block 15.
 */
public class FlockPermissions {

	private PastureScene mScene;

	public FlockPermissions(PastureScene scene) {
		mScene = scene;
	}

	public void allowItem(int itemId) {
		throw new UnsupportedOperationException("gap");
	}

	public void skipTutorial() {
		throw new UnsupportedOperationException("gap");
	}

	public void setFlockSize(int flockSize) {
		throw new UnsupportedOperationException("gap");
	}

	public int getCountPropFlower() {
		throw new UnsupportedOperationException("gap");
	}

	public int getMaxCloudSizeByPlayer() {
		throw new UnsupportedOperationException("gap");
	}

	public void setMaxCloudSizeByPlayer(int size) {
		throw new UnsupportedOperationException("gap");
	}

	public void setMaxCloudSizeByGame(int size) {
		throw new UnsupportedOperationException("gap");
	}

	public int getMaxCloudSizeCategory() {
		throw new UnsupportedOperationException("gap");
	}

	public ISceneFx getSceneFx() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getPermissionHappySheep() {
		throw new UnsupportedOperationException("gap");
	}

	public void setPermissionHappySheep(boolean allowed) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getPermissionNeedDrink() {
		throw new UnsupportedOperationException("gap");
	}

	public void setPermissionNeedFood(boolean allowed) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getPermissionScreenshotCamera() {
		throw new UnsupportedOperationException("gap");
	}

	public void setPermissionScreenshotCamera(boolean allowed) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getPermissionShopIcon() {
		throw new UnsupportedOperationException("gap");
	}

	public void setPermissionShop(boolean allowed) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getPermissionSunray() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getPermissionTailshot() {
		throw new UnsupportedOperationException("gap");
	}

	public void setPermissionTailshot(boolean allowed) {
		throw new UnsupportedOperationException("gap");
	}

	public void setPermissionFlower(boolean allowed) {
		throw new UnsupportedOperationException("gap");
	}

	public void setPermissionLargePuddles(boolean allowed) {
		throw new UnsupportedOperationException("gap");
	}

	public void readBlock(byte[] data) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public byte[] writeBlock() throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
