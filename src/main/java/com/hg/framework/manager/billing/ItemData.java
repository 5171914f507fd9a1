/*
 * Holds one item's consumable flag, fixed when the item is built, and the store's details, which
 * updateFromProductDetails replaces together. The store's product object is kept as a plain
 * Object, which callers must cast back to the store's own type.
 */
package com.hg.framework.manager.billing;

/**
 * Store information about one purchasable item: the store's product details, name and price.
 * Until the store's information arrives, the name is the store's item id and the price is empty.
 */
public class ItemData
{
	private final boolean mConsumable;
	private Object mProductDetails = null;
	private String mItemName;
	private String mItemPriceString = "";
	private String mCurrencyCode = "";
	/**
	 * The price in millionths of the currency unit, so 990000 means 0.99; it is 0 until the first
	 * update.
	 */
	private long mPriceMicros = 0;

	/**
	 * @param storeItemIdentifier the store's id of the item.
	 * @param consumable whether a purchase of the item is consumed, so that it can be bought
	 *            again.
	 */
	public ItemData(String storeItemIdentifier, boolean consumable)
	{
		mItemName = storeItemIdentifier;
		mConsumable = consumable;
	}

	public boolean isConsumable()
	{
		return mConsumable;
	}

	/**
	 * Returns the store's product details object, or null before item information arrived.
	 */
	public Object getProductDetails()
	{
		return mProductDetails;
	}

	public void updateFromProductDetails(Object productDetails, String title, String formattedPrice, String currencyCode, long priceMicros)
	{
		mProductDetails = productDetails;
		// The store's title replaces the store id as the name. All five values change in this one
		// call, so none is updated without the others.
		mItemName = title;
		mItemPriceString = formattedPrice;
		mCurrencyCode = currencyCode;
		mPriceMicros = priceMicros;
	}

	public String getItemName()
	{
		return mItemName;
	}

	public String getItemPriceString()
	{
		return mItemPriceString;
	}

	/**
	 * Describes the item for the debug log, e.g. "managed: No Ads, $0.99 (USD 990000 micros)".
	 */
	@Override
	public String toString()
	{
		// Before any update this prints, for example, "consumable: store_gold,  ( 0 micros)",
		// because the price and the currency code are still empty.
		return (mConsumable ? "consumable" : "managed") + ": " + mItemName + ", " + mItemPriceString + " (" + mCurrencyCode + " " + mPriceMicros + " micros)";
	}
}
