package com.hg.cloudsandsheep.shop;

import com.hg.cloudsandsheep.MainGroup;

/**
 * Shop item bought with real money: carries the market code and the payment callbacks.
 */
public abstract class ShopMarketItem extends ShopItem {

	/** Product id in the billing service. */
	protected String mMarketCode;

	/**
	 * The product id in the billing service, by which a purchase finds its item.
	 */
	public String getMarketCode() {
		return mMarketCode;
	}

	public abstract int getMarketType();

	public int getExtraType() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Starts the purchase of this item.
	 */
	public void requestPayment(MainGroup group) {
		throw new UnsupportedOperationException("gap");
	}

	public abstract void onPaid(MainGroup group, String load);

	public abstract void onRefunded(MainGroup group, String load);

	/**
	 * Keeps bought items that could not be credited yet.
	 */
	protected abstract void storePendingItems(MainGroup group, String load);
}
