/*
 * Registers the star purchase items in the shared ItemContainer and defines how each one credits
 * stars when a payment is reported. enable builds every item. Unmanaged bundles go through
 * insertMarketItem. Managed bundles, remove-ads and the offer wall go through addItem, depending
 * on the ad and property checks. Both bundle kinds add their amount to the "TutorialValue"
 * preference of a pasture, then refresh the HUD. Managed bundles also keep a 4-bit pending counter
 * per bundle and pasture in the "PendingItems" preference, using the nibble masks in
 * PENDING_ITEMS_FILTER. storePendingItems increments that counter, and onPaid credits only after
 * finding a nonzero one.
 */
package com.hg.cloudsandsheep.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.ProductFlavorsManager;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;
import java.util.Map;

public class ItemPackMoney {

	static final int BUNDLE_07 = 50000;
	static final int BUNDLE_06 = 20000;
	static final int BUNDLE_05 = 7500;
	static final int BUNDLE_04 = 2500;
	static final int BUNDLE_03 = 1000;
	static final int BUNDLE_02 = 450;
	static final int BUNDLE_01 = 200;

	static final int BUNDLE_06_M = 15000;
	static final int BUNDLE_05_M = 10000;
	static final int BUNDLE_04_M = 5000;
	static final int BUNDLE_03_M = 2000;
	static final int BUNDLE_02_M = 1000;
	static final int BUNDLE_01_M = 500;

	static final String ID_BUNDLE_200 = "bundle_stars_200";
	static final String ID_BUNDLE_450 = "bundle_stars_450";
	static final String ID_BUNDLE_1000 = "bundle_stars_1000";
	static final String ID_BUNDLE_20000 = "bundle_stars_20000";
	static final String ID_BUNDLE_50000 = "bundle_stars_50000";
	static final String ID_BUNDLE_7500 = "bundle_stars_7500";

	public static final String ID_BUNDLE_1_MANAGED = "bundle_stars_01";
	public static final String ID_BUNDLE_2_MANAGED = "bundle_stars_02";
	public static final String ID_BUNDLE_3_MANAGED = "bundle_stars_03";
	public static final String ID_BUNDLE_4_MANAGED = "bundle_stars_04";
	public static final String ID_BUNDLE_5_MANAGED = "bundle_stars_05";
	public static final String ID_BUNDLE_6_MANAGED = "bundle_stars_06";

	public static final String ID_BUNDLE_2500 = "bundle_stars_2500";
	public static final String ID_REMOVE_ADS = "remove_ads";

	public static final String P_NAME_ADS = "CNS_A";

	/**
	 * HappyStarBundleM for BUNDLE_04_M also uses mId 1004, so both bundle kinds share the ids 1001
	 * to 1006.
	 */
	public static final int PRESELECTED_PACKAGE = 1004; // corresponds ID_BUNDLE_2500
	public static final int PRESELECTED_PACKAGE_FREE = 1020; // corresponds OfferWallItem

	public static final boolean DEBUG_FAKE = false;

	/**
	 * Registers the money packs in the in-game shop.
	 */
	static public void enable(MainGroup group) {

		ItemContainer container = ItemContainer.getInstance();

		// Bundles
		container.insertMarketItem(new HappyStarBundle(BUNDLE_01));
		container.insertMarketItem(new HappyStarBundle(BUNDLE_02));
		container.insertMarketItem(new HappyStarBundle(BUNDLE_03));
		container.insertMarketItem(new HappyStarBundle(BUNDLE_04));
		container.insertMarketItem(new HappyStarBundle(BUNDLE_05));
		container.insertMarketItem(new HappyStarBundle(BUNDLE_06));
		container.insertMarketItem(new HappyStarBundle(BUNDLE_07));

		// Every addItem call here passes 4 as the second argument, with a distinct third argument:
		// 1 to 6 for these bundles, 10 for remove-ads and 0 for the offer wall.
		container.addItem(new HappyStarBundleM(BUNDLE_01_M), 4, 1);
		container.addItem(new HappyStarBundleM(BUNDLE_02_M), 4, 2);
		container.addItem(new HappyStarBundleM(BUNDLE_03_M), 4, 3);
		container.addItem(new HappyStarBundleM(BUNDLE_04_M), 4, 4);
		container.addItem(new HappyStarBundleM(BUNDLE_05_M), 4, 5);
		container.addItem(new HappyStarBundleM(BUNDLE_06_M), 4, 6);

		// Remove ads
		if (group.hasShowAds())
			container.addItem(new RemoveAds(), 4, 10);
		else
			container.insertMarketItem(new RemoveAds());

		// Offerwall
		if (FrameworkWrapper.getBooleanProperty("use.virtual.currency", ProductFlavorsManager.getGameData(), false))
			container.addItem(new OfferWallItem(), 4, 0);
	}

	/**
	 * Item representing the offer wall.
	 */
	public static class OfferWallItem extends ShopMarketItem {

		/**
		 * Starts available, but onChange recomputes mAvailable from the property and the
		 * offer-wall weights.
		 */
		public OfferWallItem() {
			mAvailable = true; // by default

			mMarketCode = "";
			mDefaultFrameName = "purchases_free.png";
			mNameResId = R.string.item_hp_free_name;;
			mDescResId = R.string.item_hp_free_desc;

			mId = PRESELECTED_PACKAGE_FREE;
		}

		@Override
		public void onPaid(MainGroup group, String load) {
		}

		@Override
		public void onRefunded(MainGroup group, String load) {
		}

		/**
		 * Check if offer wall is enable and have offers.
		 */
		@Override
		public void onChange(PastureScene scene) {
			// Defaults to true here, while enable uses false, so a missing property still counts
			// as enabled once the item exists.
			boolean flagEnabled = FrameworkWrapper.getBooleanProperty("use.virtual.currency", ProductFlavorsManager.getGameData(), true);
			// Needs the flag and at least one offer-wall weight above zero, e.g. weights 0 and 3
			// give available, 0 and 0 do not.
			mAvailable = flagEnabled && (Constants.weightOfferwallSponsorpay > 0 || Constants.weightOfferwallSupersonic > 0);
		}

		@Override
		protected void storePendingItems(MainGroup group, String load) {}

		@Override
		public void requestPayment(MainGroup group) {
			// Uses the MainGroup singleton rather than the group argument to open the offer wall.
			MainGroup mainGroup = MainGroup.getMainGroupInstance();
			mainGroup.triggerOfferwall();
		}

		@Override
		public int getMarketType() {
			return 0;
		}

		@Override
		public int getExtraType() {
			// Returns 7, which differs from the 0 to 6 returned by HappyStarBundle.
			return 7;
		}
	}

	/**
	 * Item representing a bundle of happy stars.
	 */
	static public class HappyStarBundle extends ShopMarketItem {

		private int mExtra = 0;
		/**
		 * Number of stars added to the pasture total on each payment.
		 */
		private int mAmount;
		/**
		 * Payload used by onPaid when the store passes a null load.
		 */
		private String mBufferedLoad = null;

		public HappyStarBundle(int amount) {
			mAmount = amount;
			mAvailable = false; // by default

			// Maps the star amount to its market code, frame, texts, id and extra type, e.g. 2500
			// gives bundle_stars_2500, id 1004 and extra 3.
			switch (amount) {
			case BUNDLE_01:
				mMarketCode = ID_BUNDLE_200;
				mDefaultFrameName = "purchases_200.png";
				mNameResId = R.string.item_hpbundle_01_name;
				mDescResId = R.string.item_hpbundle_01_description;
				mId = 1001;
				mExtra = 0;
				break;
			case BUNDLE_02:
				mMarketCode = ID_BUNDLE_450;
				mDefaultFrameName = "purchases_450.png";
				mNameResId = R.string.item_hpbundle_02_name;;
				mDescResId = R.string.item_hpbundle_02_description;
				mId = 1002;
				mExtra = 1;
				break;
			case BUNDLE_03:
				mMarketCode = ID_BUNDLE_1000;
				mDefaultFrameName = "purchases_1000.png";
				mNameResId = R.string.item_hpbundle_03_name;;
				mDescResId = R.string.item_hpbundle_03_description;
				mId = 1003;
				mExtra = 2;
				break;
			case BUNDLE_04:
				mMarketCode = ID_BUNDLE_2500;
				mDefaultFrameName = "purchases_2500.png";
				mNameResId = R.string.item_hpbundle_04_name;;
				mDescResId = R.string.item_hpbundle_04_description;
				mId = 1004;
				mExtra = 3;
				break;
			case BUNDLE_05:
				mMarketCode = ID_BUNDLE_7500;
				mDefaultFrameName = "purchases_7500.png";
				mNameResId = R.string.item_hpbundle_05_name;;
				mDescResId = R.string.item_hpbundle_05_description;
				mId = 1005;
				mExtra = 4;
				break;
			case BUNDLE_06:
				mMarketCode = ID_BUNDLE_20000;
				mDefaultFrameName = "purchases_20000.png";
				mNameResId = R.string.item_hpbundle_06_name;;
				mDescResId = R.string.item_hpbundle_06_description;
				mId = 1006;
				mExtra = 5;
				break;
			case BUNDLE_07:
				mMarketCode = ID_BUNDLE_50000;
				mDefaultFrameName = "purchases_50000.png";
				mNameResId = R.string.item_hpbundle_07_name;;
				mDescResId = R.string.item_hpbundle_07_description;
				mId = 1007;
				mExtra = 6;
				break;
			// An amount matching no constant leaves mMarketCode and mId as the base class set
			// them, with extra 0.
			default:
				mDefaultFrameName = "purchases_allitems.png";
				mNameResId = R.string.item_hpbundle_01_name;
				mDescResId = R.string.item_hpbundle_01_description;
			}
		}

		@Override
		public void onPaid(MainGroup group, String load) {
			// Read pasture from payload, add amount to its total

			String s = load == null ? mBufferedLoad : load;
			int amount;

			if (s == null) { // no valid load...
				Log.e("C&S", "Bad payload!", new NullPointerException());
			}

			try {
				// Skips the first payload character and decodes the rest as the pasture index.
				// Integer.decode also accepts 0x hex and leading-zero octal. For example, one
				// character followed by "2" gives 2 and the key TutorialValue2.
				amount = Integer.decode(s.substring(1));
			} catch (NumberFormatException ex) {
				Log.e("C&S", "Bad purchase information!", ex);
				// A non-numeric payload credits nothing.
				return;
			}

			SharedPreferences preferences = group.getPreferences(Context.MODE_PRIVATE);
			String key = "TutorialValue" + amount;

			// Read-add-write on the stored total, e.g. 300 stored plus a 450 bundle writes 750.
			int total = preferences.getInt(key, 0) + mAmount;
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(key, total);
			// commit writes synchronously, so the HUD update below reads the new total.
			edit.commit();

			PastureScene scene = group.getPastureScene();
			// The stored total is already saved, so a missing scene only skips the display
			// refresh.
			if (scene != null) scene.hud.updateBoughtHappyPoints();
		}

		@Override
		public void onRefunded(MainGroup group, String load) {
		}

		@Override
		protected void storePendingItems(MainGroup group, String load) {
		}

		@Override
		public int getMarketType() {
			return 0;
		}

		@Override
		public int getExtraType() {
			return mExtra;
		}
	}

	/**
	 * Managed star bundle whose payments are matched against pending counters kept per pasture.
	 */
	static public class HappyStarBundleM extends ShopMarketItem {

		private int mExtra = 0;
		private int mAmount;
		private String mBufferedLoad = null;


		public HappyStarBundleM(int amount) {
			mAmount = amount;
			// Extra types are 6, 5 and 4 for the three largest bundles and 0 for the rest.
			mAvailable = true; // by default

			switch (amount) {
			case BUNDLE_06_M:
				mMarketCode = ID_BUNDLE_6_MANAGED;
				mDefaultFrameName = "purchases_15000.png";
				mNameResId = R.string.item_hpbundle_06_name;;
				mDescResId = R.string.item_hpbundle_06_description;
				mId = 1006;
				mExtra = 6;
				break;
			case BUNDLE_05_M:
				mMarketCode = ID_BUNDLE_5_MANAGED;
				mDefaultFrameName = "purchases_10000.png";
				mNameResId = R.string.item_hpbundle_05_name;;
				mDescResId = R.string.item_hpbundle_05_description;
				mId = 1005;
				mExtra = 5;
				break;
			case BUNDLE_04_M:
				mMarketCode = ID_BUNDLE_4_MANAGED;
				mDefaultFrameName = "purchases_5000.png";
				mNameResId = R.string.item_hpbundle_04_name;;
				mDescResId = R.string.item_hpbundle_04_description;
				mId = 1004;
				mExtra = 4;
				break;
			case BUNDLE_03_M:
				mMarketCode = ID_BUNDLE_3_MANAGED;
				mDefaultFrameName = "purchases_2000.png";
				mNameResId = R.string.item_hpbundle_03_name;;
				mDescResId = R.string.item_hpbundle_03_description;
				mId = 1003;
				mExtra = 0;
				break;
			case BUNDLE_02_M:
				mMarketCode = ID_BUNDLE_2_MANAGED;
				mDefaultFrameName = "purchases_1000.png";
				mNameResId = R.string.item_hpbundle_02_name;;
				mDescResId = R.string.item_hpbundle_02_description;
				mId = 1002;
				mExtra = 0;
				break;
			case BUNDLE_01_M:
				mMarketCode = ID_BUNDLE_1_MANAGED;
				mDefaultFrameName = "purchases_500.png";
				mNameResId = R.string.item_hpbundle_01_name;;
				mDescResId = R.string.item_hpbundle_01_description;
				mId = 1001;
				mExtra = 0;
				break;
			default:
				mDefaultFrameName = "purchases_allitems.png";
				mNameResId = R.string.item_hpbundle_01_name;
				mDescResId = R.string.item_hpbundle_01_description;
			}
		}

		@Override
		public void onPaid(MainGroup group, String load) {
			// Bits of the 4-bit pending counter belonging to this bundle
			int consumedAmount = PENDING_ITEMS_FILTER.get(mMarketCode);

			// Look for a pasture holding a pending item of this bundle, starting with the current one
			int pastureId = group.getPastureId();
			SharedPreferences preferences = group.getPreferences(Context.MODE_PRIVATE);
			int pending;
			int consumed;
			String pendingKey;
			// Scans pastures starting at the current one and wrapping modulo 3, e.g. current 1
			// checks 1, 2 and then 0, stopping at the first nonzero counter.
			do {
				pendingKey = "PendingItems" + pastureId;
				pending = preferences.getInt(pendingKey, 0);
				consumed = pending & consumedAmount;
				if (consumed > 0) break;

				pastureId++;
				pastureId %= 3; // cycle pasture id
			} while (pastureId != group.getPastureId());

			// No pasture has a pending item
			if (consumed < 1) return;

			// Decrement the counter: borrow through cleared bits up to the lowest set one
			int nextBit = consumedAmount / 0xf;
			// Sets each clear bit until it reaches the lowest set one. With nibble 4 (0100) under
			// mask 0xf0, bits 0x10 and 0x20 are set, the loop stops at 0x40, and the XOR below
			// leaves 0x30, i.e. 3.
			for (; (pending & nextBit) == 0; pending |= nextBit, nextBit <<= 1);

			// ...and add money!
			String key = "TutorialValue" + pastureId;
			// Credits the pasture whose counter was found, which need not be the current one.
			int total = preferences.getInt(key, 0) + mAmount;

			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(key, total);
			// Clears the found bit, completing the decrement by one.
			edit.putInt(pendingKey, nextBit ^ pending);
			edit.commit();

			// Update HUD
			PastureScene scene = group.getPastureScene();
			if (scene != null) scene.hud.updateBoughtHappyPoints();
		}

		@Override
		public void onRefunded(MainGroup group, String load) {
		}

		@Override
		protected void storePendingItems(MainGroup group, String load) {

			// New pending purchases are always recorded on the current pasture.
			int pastureId = group.getPastureId();
			SharedPreferences preferences = group.getPreferences(Context.MODE_PRIVATE);
			String key = "PendingItems" + pastureId;

			// Looks up the mask by the load string here, whereas onPaid uses mMarketCode.
			int itemAmount = PENDING_ITEMS_FILTER.get(load);

			// Lookup previous value
			int consumable = preferences.getInt(key, 0);

			// Counter of this bundle is already full
			if ((consumable & itemAmount) == itemAmount) {
				return;
			}

			// Increment the counter: carry through set bits up to the lowest cleared one
			int nextBit = itemAmount / 0xf;
			// Clears each set bit until it reaches the lowest clear one. With nibble 3 (0011),
			// bits 1 and 2 are cleared, the loop stops at 4, and the OR below gives 4. The full
			// check above guarantees the carry stays inside the nibble.
			for (; (consumable & nextBit) == nextBit; consumable ^= nextBit, nextBit <<= 1);

			// Apply changes
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(key, nextBit | consumable);
			edit.commit();
		}

		@Override
		public int getMarketType() {
			// Returns 2, while unmanaged bundles and the offer wall return 0 and remove-ads
			// returns 1.
			return 2;
		}

		@Override
		public int getExtraType() {
			return mExtra;
		}

	}

	static public class RemoveAds extends ShopMarketItem {

		public RemoveAds() {
			// Stays hidden until onChange checks the preference and purchase state.
			mAvailable = false; // by default
			mMarketCode = ID_REMOVE_ADS;
			mDefaultFrameName = "purchases_noadvertising.png";
			mNameResId = R.string.item_noadvertising_00_name;
			mDescResId = R.string.item_noadvertising_00_description;

			mId = 1010;
		}

		@Override
		public void onPaid(MainGroup group, String load) {

			// Disables ads and then hides the one currently shown.
			group.disableAds();
			group.hideAd();
		}

		@Override
		public void onRefunded(MainGroup group, String load) {
		}

		@Override
		public void onChange(PastureScene scene) {
			MainGroup group = scene.getMain();
			// Without a main group, mAvailable keeps its previous value.
			if (group != null) {
				boolean isOn = group.getPreferences(Context.MODE_PRIVATE).getBoolean(P_NAME_ADS, false);
				boolean isPurchased = group.iapHelper.isItemPurchased(mMarketCode);
				// Offered only while the P_NAME_ADS flag is false and the purchase helper does not
				// report the item as owned.
				mAvailable = !isOn && !isPurchased;
			}
		}

		@Override
		protected void storePendingItems(MainGroup group, String load) {
		}

		@Override
		public int getMarketType() {
			return 1;
		}
	}

	/**
	 * Gives each managed bundle its own 4-bit field in one int. Each counter holds 0 to 15, and
	 * the six fields use the low 24 bits.
	 */
	static final Map<String, Integer> PENDING_ITEMS_FILTER = new HashMap<String, Integer>() {{
		put(ID_BUNDLE_1_MANAGED, 0x0000000f);
		put(ID_BUNDLE_2_MANAGED, 0x000000f0);
		put(ID_BUNDLE_3_MANAGED, 0x00000f00);
		put(ID_BUNDLE_4_MANAGED, 0x0000f000);
		put(ID_BUNDLE_5_MANAGED, 0x000f0000);
		put(ID_BUNDLE_6_MANAGED, 0x00f00000);
	}};

}
