/*
 * A process-wide singleton that holds every shop item. addItem registers an item by id and inserts
 * its CategoryInfo into the category's sorted list, replacing any earlier item of that id.
 * insertMarketItem keeps unshown market items in a side list that only the market-code search
 * reads. Each item's mAvailable flag is its unlock state: register records the first value as the
 * default that resetPermissions restores, and the unlock methods and the permission block change
 * it. Market items are never saved and are skipped on reading.
 */
package com.hg.cloudsandsheep.shop;

import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
		/** Sort position in the category. */
		public int b;
		/** The item. */
		public ShopItem c;
	}

	private static ItemContainer sInstance = null;

	/**
	 * Created on first use; after purge, the next call builds a new, empty registry.
	 */
	public static ItemContainer getInstance() {
		if (sInstance == null) {
			sInstance = new ItemContainer();
		}
		return sInstance;
	}

	public static void purge() {
		sInstance = null;
	}

	/** The items of the shop by id, each shown in its category. */
	private SparseArray<ShopItem> mItems = new SparseArray<ShopItem>();
	/**
	 * The market items shown in no category, kept apart: a shown item of the same id takes no
	 * place of theirs, and a purchase of their market code still finds them.
	 */
	private ArrayList<ShopMarketItem> mMarketItems = new ArrayList<ShopMarketItem>();
	/** The items shown in the shop, by category, each list in sort order. */
	private SparseArray<ArrayList<CategoryInfo>> mItemList = new SparseArray<ArrayList<CategoryInfo>>();
	/** Whether each item is available before the player unlocked anything. */
	private SparseBooleanArray mDefaultAvailability = new SparseBooleanArray();

	private Resources mResources;

	/**
	 * The resources in which the items' names and descriptions are looked up.
	 */
	public void setResources(Resources resources) {
		mResources = resources;
	}

	/**
	 * setResources must have run before this is called.
	 */
	String getString(int resId) {
		return mResources.getString(resId);
	}

	/**
	 * Adds the item to the given category at the given sort position. An item of an id that is
	 * known already takes its place, in the registry and in the shop.
	 */
	public void addItem(ShopItem item, int category, int position) {
		CategoryInfo info = new CategoryInfo();
		info.a = category;
		info.b = position;
		info.c = item;
		// The back link lets register and getInfo find the entry of the item.
		item.info = info;
		register(item);

		ArrayList<CategoryInfo> list = mItemList.get(category);
		if (list == null) {
			list = new ArrayList<CategoryInfo>();
			mItemList.put(category, list);
		}
		// after the entries of the same or a lower position
		int index = list.size();
		// With positions [20, 40], adding 30 lands at index 1. Adding another 40 lands after the
		// existing 40, so equal positions keep the order in which they were added.
		while (index > 0 && list.get(index - 1).b > position) {
			index--;
		}
		list.add(index, info);
	}

	/**
	 * Registers a market item that is shown in no category, known only by its market code.
	 */
	public void insertMarketItem(ShopMarketItem item) {
		mMarketItems.add(item);
	}

	private void register(ShopItem item) {
		ShopItem known = mItems.get(item.getId());
		if (known != null && known.info != null) {
			ArrayList<CategoryInfo> list = mItemList.get(known.info.a);
			list.remove(known.info);
			// An emptied category is dropped, so getItemList and getItemsFor never hand out an
			// empty list.
			if (list.isEmpty()) {
				mItemList.remove(known.info.a);
			}
		}
		mItems.put(item.getId(), item);
		// The value at registration becomes the default; later unlocks do not change it.
		mDefaultAvailability.put(item.getId(), item.mAvailable);
	}

	public ShopItem getItemById(int id) {
		return mItems.get(id);
	}

	/**
	 * The market item with the market code, shown or not; null if none has it.
	 */
	public ShopMarketItem getMarketItem(String marketCode) {
		// Shown items are searched first, so a shown item wins over an unshown one with the same
		// market code.
		for (int i = 0; i < mItems.size(); i++) {
			ShopItem item = mItems.valueAt(i);
			if (item instanceof ShopMarketItem && marketCode.equals(((ShopMarketItem) item).getMarketCode())) {
				return (ShopMarketItem) item;
			}
		}
		for (ShopMarketItem item : mMarketItems) {
			if (marketCode.equals(item.getMarketCode())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The ids of all items, in ascending order.
	 */
	public ArrayList<Integer> getAllItemIds() {
		// The SparseArray keeps its keys sorted, which gives the ascending order.
		ArrayList<Integer> ids = new ArrayList<Integer>(mItems.size());
		for (int i = 0; i < mItems.size(); i++) {
			ids.add(mItems.keyAt(i));
		}
		return ids;
	}

	/**
	 * The category entry of the item; null for an item shown in no category.
	 */
	public CategoryInfo getInfo(ShopItem item) {
		return item.info;
	}

	/**
	 * The items of each category that has any, keyed by category id in ascending order.
	 */
	public SparseArray<ArrayList<CategoryInfo>> getItemList() {
		return mItemList;
	}

	/**
	 * The items of the category in sort order; null for a category without items.
	 */
	public ArrayList<CategoryInfo> getItemsFor(int category) {
		return mItemList.get(category);
	}

	public void triggerOnChangeOnAllItems(PastureScene scene) {
		for (int i = 0; i < mItems.size(); i++) {
			mItems.valueAt(i).onChange(scene);
		}
	}

	/**
	 * Unlocks the item, as the pasture's permissions allow it.
	 */
	public void unlockItem(int id) {
		// The id must have been registered; otherwise get returns null and this line throws.
		mItems.get(id).mAvailable = true;
	}

	/**
	 * Locks every item as it was before the player unlocked anything, for a new or a loaded
	 * pasture.
	 */
	public void resetPermissions() {
		for (int i = 0; i < mItems.size(); i++) {
			ShopItem item = mItems.valueAt(i);
			item.mAvailable = mDefaultAvailability.get(item.getId());
		}
	}

	/**
	 * Unlocks every item the player can unlock; the market items follow the market.
	 */
	public void unlockAllItems() {
		for (int i = 0; i < mItems.size(); i++) {
			ShopItem item = mItems.valueAt(i);
			// Market items keep their state.
			if (!(item instanceof ShopMarketItem)) {
				item.mAvailable = true;
			}
		}
	}

	/**
	 * Unlocks the items that the signs of the tutorial hand out, for a pasture that skips it: all
	 * items that no level, challenge or scenario unlocks (unlock types 1, 2, 5 and 6).
	 */
	public void unlockDefaultItems() {
		for (int i = 0; i < mItems.size(); i++) {
			ShopItem item = mItems.valueAt(i);
			if (item instanceof ShopMarketItem) {
				continue;
			}
			switch (item.getUnlockType()) {
			case 1:
			case 2:
			case 5:
			case 6:
				break;
			default:
				item.mAvailable = true;
			}
		}
	}

	/**
	 * Takes the unlock state of the items in the block; items the block does not name keep
	 * theirs.
	 */
	public void readPermissionBlock(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// The layout is an int count, then an int id and a boolean per item. Truncated data throws
		// EOFException partway, leaving the items read so far changed. Unknown ids are skipped.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			int id = in.readInt();
			boolean available = in.readBoolean();
			ShopItem item = mItems.get(id);
			if (item != null && !(item instanceof ShopMarketItem)) {
				item.mAvailable = available;
			}
		}
	}

	/**
	 * The unlock state of the items the player unlocks: a count, then the id and the state of
	 * each.
	 */
	public byte[] savePermissionBlock() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Collected first so that the count is known before any entry is written.
		ArrayList<ShopItem> items = new ArrayList<ShopItem>();
		for (int i = 0; i < mItems.size(); i++) {
			if (!(mItems.valueAt(i) instanceof ShopMarketItem)) {
				items.add(mItems.valueAt(i));
			}
		}
		out.writeInt(items.size());
		for (ShopItem item : items) {
			out.writeInt(item.getId());
			out.writeBoolean(item.mAvailable);
		}
		// Two items, for example, give 4 + 2 * (4 + 1) = 14 bytes.
		out.flush();
		return bytes.toByteArray();
	}
}
