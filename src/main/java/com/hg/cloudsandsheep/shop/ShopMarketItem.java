/*
 * An abstract shop item that is paid for through the billing service rather than with stars.
 * Subclasses supply the market type, what happens on payment and refund, and how pending items are
 * kept. requestPayment stores the pending item first and then hands mMarketCode to
 * MainGroup.requestPurchase on the UI thread.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.cloudsandsheep.MainGroup;

/**
 * Shop item bought with real money: carries the market code and the payment callbacks. It costs
 * no stars, and it acts at once when chosen in the shop (control type 4), by asking the market for
 * the purchase.
 */
public abstract class ShopMarketItem extends ShopItem {

	/** Product id in the billing service. */
	protected String mMarketCode;

	public ShopMarketItem() {
		// Every market item gets control type 4 here, because all subclasses are built through
		// this constructor.
		mControlType = 4;
	}

	/**
	 * The product id in the billing service, by which a purchase finds its item.
	 */
	public String getMarketCode() {
		return mMarketCode;
	}

	public abstract int getMarketType();

	/**
	 * The extra look of the item in the shop; 0 for none.
	 */
	public int getExtraType() {
		return 0;
	}

	/**
	 * Starts the purchase of this item. The bought item is noted as pending first, so that the
	 * payment finds the pasture it was bought for; the market is asked on the UI thread, where
	 * the parental lock may need to show its dialog.
	 */
	public void requestPayment(final MainGroup group) {
		// Has to come before the purchase request, so the pending item is already recorded when
		// the payment arrives.
		storePendingItems(group, mMarketCode);
		group.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				group.requestPurchase(mMarketCode);
			}
		});
	}

	public abstract void onPaid(MainGroup group, String load);

	public abstract void onRefunded(MainGroup group, String load);

	/**
	 * Keeps bought items that could not be credited yet.
	 */
	protected abstract void storePendingItems(MainGroup group, String load);
}
