/*
 * Keeps one pasture's progression state: which gameplay features are allowed, the two cloud-size
 * limits, the last reported flock size, and the scene reference used for the shop quick bar and
 * the camera button. The tutorial's setters and skipTutorial grant the features. setFlockSize,
 * which runs every frame, adds thirst once food is needed and the flock is large enough. Thirst
 * also drives getPermissionSunray. readBlock and writeBlock save the state as eight booleans
 * followed by the two limits, in a fixed order that both must keep.
 */
package com.hg.cloudsandsheep.player;

import com.hg.cloudsandsheep.scenes.ISceneFx;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Progression gates of a pasture: which items and features the player has earned, cloud-size
 * limits, the flock size and the scene effect. The signs of the tutorial grant them one by one
 * (skipping the tutorial grants them all); the need to drink, and with it the sunrays, comes by
 * itself once a flock that needs food has grown big enough. Saved as block 15; the items' own
 * unlock state is the ItemContainer's (block 17).
 */
public class FlockPermissions {

	/** A flock that needs food needs to drink as well from this size on. */
	private static final int FLOCK_SIZE_NEED_DRINK = 4;
	/** Weight of flowers among the grass props once flowers are allowed. */
	private static final int COUNT_PROP_FLOWER = 2;
	/** Cloud sizes at the start: clouds of the game stay small, the player merges small ones. */
	private static final int MAX_CLOUD_SIZE_BY_GAME = 4;
	private static final int MAX_CLOUD_SIZE_BY_PLAYER = 4;
	/** The largest cloud category. */
	private static final int MAX_CLOUD_SIZE = 16;

	/**
	 * Used only to refresh the quick bar and to show or hide the camera button.
	 */
	private PastureScene mScene;

	/**
	 * 0 until the pasture first reports a size. setPermissionNeedFood re-checks thirst against it.
	 */
	private int mFlockSize = 0;
	private int mMaxCloudSizeByGame = MAX_CLOUD_SIZE_BY_GAME;
	private int mMaxCloudSizeByPlayer = MAX_CLOUD_SIZE_BY_PLAYER;

	private boolean mPermissionTailshot = false;
	private boolean mPermissionHappySheep = false;
	private boolean mPermissionNeedFood = false;
	private boolean mPermissionNeedDrink = false;
	private boolean mPermissionLargePuddles = false;
	private boolean mPermissionFlower = false;
	private boolean mPermissionShop = false;
	private boolean mPermissionScreenshotCamera = false;

	public FlockPermissions(PastureScene scene) {
		mScene = scene;
	}

	/** Unlocks the shop item for this pasture; its quick slot can take it at once. */
	public void allowItem(int itemId) {
		ItemContainer.getInstance().unlockItem(itemId);
		// The quick bar is refreshed straight after the unlock, so the new item is offered without
		// waiting for another change.
		mScene.qBar.onChange();
	}

	/** Grants everything the signs of the tutorial grant. */
	public void skipTutorial() {
		mPermissionTailshot = true;
		mPermissionHappySheep = true;
		mPermissionNeedFood = true;
		mPermissionNeedDrink = true;
		mPermissionLargePuddles = true;
		mPermissionFlower = true;
		mPermissionShop = true;
		// Sets the field directly, so unlike setPermissionScreenshotCamera this does not call
		// activateScreenshotCamera.
		mPermissionScreenshotCamera = true;
		mMaxCloudSizeByGame = MAX_CLOUD_SIZE;
		mMaxCloudSizeByPlayer = MAX_CLOUD_SIZE;
	}

	/** The pasture tells the flock size every frame, before the signs look at the permissions. */
	public void setFlockSize(int flockSize) {
		mFlockSize = flockSize;
		// One-way: with food needed and a size of 4, thirst turns on. A later, smaller flock does
		// not turn it off here.
		if (mPermissionNeedFood && mFlockSize >= FLOCK_SIZE_NEED_DRINK) {
			mPermissionNeedDrink = true;
		}
	}

	/** The weight of flowers among new grass props: 0 until flowers are allowed. */
	public int getCountPropFlower() {
		// Either 0 or 2, never anything in between.
		return mPermissionFlower ? COUNT_PROP_FLOWER : 0;
	}

	/** Clouds the player merges must both be smaller than this. */
	public int getMaxCloudSizeByPlayer() {
		return mMaxCloudSizeByPlayer;
	}

	public void setMaxCloudSizeByPlayer(int size) {
		mMaxCloudSizeByPlayer = size;
	}

	public void setMaxCloudSizeByGame(int size) {
		mMaxCloudSizeByGame = size;
	}

	/** The largest category of the clouds the game makes and merges by itself. */
	public int getMaxCloudSizeCategory() {
		return mMaxCloudSizeByGame;
	}

	/** The scene effect the flock has earned; this version knows none, so the pasture waits on. */
	public ISceneFx getSceneFx() {
		return null;
	}

	public boolean getPermissionHappySheep() {
		return mPermissionHappySheep;
	}

	public void setPermissionHappySheep(boolean allowed) {
		mPermissionHappySheep = allowed;
	}

	public boolean getPermissionNeedDrink() {
		return mPermissionNeedDrink;
	}

	public boolean getPermissionNeedFood() {
		return mPermissionNeedFood;
	}

	public void setPermissionNeedFood(boolean allowed) {
		mPermissionNeedFood = allowed;
		// Re-checks with the stored size, so turning food on for a flock of 4 or more grants
		// thirst at once rather than on the next frame.
		setFlockSize(mFlockSize);
	}

	public boolean getPermissionScreenshotCamera() {
		return mPermissionScreenshotCamera;
	}

	/** The camera button shows on the pasture while the camera is allowed. */
	public void setPermissionScreenshotCamera(boolean allowed) {
		mPermissionScreenshotCamera = allowed;
		if (allowed) {
			mScene.activateScreenshotCamera();
		} else {
			mScene.deactivateScreenshotCamera();
		}
	}

	public boolean getPermissionShopIcon() {
		return mPermissionShop;
	}

	public void setPermissionShop(boolean allowed) {
		mPermissionShop = allowed;
	}

	/** Sunrays come with thirst: they dry the sheep that the rain clouds water. */
	public boolean getPermissionSunray() {
		// No field of its own, so sunrays are on exactly when thirst is.
		return mPermissionNeedDrink;
	}

	public boolean getPermissionTailshot() {
		return mPermissionTailshot;
	}

	public void setPermissionTailshot(boolean allowed) {
		mPermissionTailshot = allowed;
	}

	public void setPermissionFlower(boolean allowed) {
		mPermissionFlower = allowed;
	}

	public void setPermissionLargePuddles(boolean allowed) {
		mPermissionLargePuddles = allowed;
	}

	/** Whether puddles may grow large. */
	public boolean getPermissionLargePuddles() {
		return mPermissionLargePuddles;
	}

	/** Reads what writeBlock wrote, into new permissions; an allowed camera shows its button. */
	public void readBlock(byte[] data) throws IOException {
		// The read order must match writeBlock: eight one-byte booleans, then two four-byte ints,
		// 16 bytes in all. A shorter array makes DataInputStream throw EOFException.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		mPermissionTailshot = in.readBoolean();
		mPermissionHappySheep = in.readBoolean();
		mPermissionNeedFood = in.readBoolean();
		mPermissionNeedDrink = in.readBoolean();
		mPermissionLargePuddles = in.readBoolean();
		mPermissionFlower = in.readBoolean();
		mPermissionShop = in.readBoolean();
		// Goes through the setter, so the button is activated. A false byte leaves the field as it
		// is, which on new permissions is already false.
		if (in.readBoolean()) {
			setPermissionScreenshotCamera(true);
		}
		mMaxCloudSizeByGame = in.readInt();
		mMaxCloudSizeByPlayer = in.readInt();
	}

	/** The permissions, then the cloud-size limits by game and by player. */
	public byte[] writeBlock() throws IOException {
		// Always 16 bytes: eight booleans at one byte each and two ints at four bytes each.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeBoolean(mPermissionTailshot);
		out.writeBoolean(mPermissionHappySheep);
		out.writeBoolean(mPermissionNeedFood);
		out.writeBoolean(mPermissionNeedDrink);
		out.writeBoolean(mPermissionLargePuddles);
		out.writeBoolean(mPermissionFlower);
		out.writeBoolean(mPermissionShop);
		out.writeBoolean(mPermissionScreenshotCamera);
		out.writeInt(mMaxCloudSizeByGame);
		out.writeInt(mMaxCloudSizeByPlayer);
		return bos.toByteArray();
	}
}
