package com.hg.cloudsandsheep.shop;

import android.content.res.Resources;
import android.util.SparseArray;

import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Registry of all shop items, by id and by shop category, with their unlock state (save block
 * 17).
 */
public class ItemContainer {

	/**
	 * Entry of an item in its category.
	 */
	public static class CategoryInfo {
		/** Category id. */
		public int a;
		/** The item. */
		public ShopItem c;
	}

	private static ItemContainer sInstance = null;

	public static ItemContainer getInstance() {
		if (sInstance == null) {
			sInstance = new ItemContainer();
		}
		return sInstance;
	}

	public static void purge() {
		sInstance = null;
	}

	public void setResources(Resources resources) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Adds the item to the given category at the given sort position.
	 */
	public void addItem(ShopItem item, int category, int position) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Registers a market item that is known by id but shown in no category.
	 */
	public void insertMarketItem(ShopMarketItem item) {
		throw new UnsupportedOperationException("gap");
	}

	public ShopItem getItemById(int id) {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<Integer> getAllItemIds() {
		throw new UnsupportedOperationException("gap");
	}

	public CategoryInfo getInfo(ShopItem item) {
		throw new UnsupportedOperationException("gap");
	}

	public SparseArray<ArrayList<CategoryInfo>> getItemList() {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<CategoryInfo> getItemsFor(int category) {
		throw new UnsupportedOperationException("gap");
	}

	public void triggerOnChangeOnAllItems(PastureScene scene) {
		throw new UnsupportedOperationException("gap");
	}

	public void resetPermissions() {
		throw new UnsupportedOperationException("gap");
	}

	public void unlockAllItems() {
		throw new UnsupportedOperationException("gap");
	}

	public void unlockDefaultItems() {
		throw new UnsupportedOperationException("gap");
	}

	public void readPermissionBlock(byte[] data) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public byte[] savePermissionBlock() throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
