package com.hg.framework.manager.billing;

/**
 * Store information about one purchasable item: the store's product details, name and price.
 */
public class ItemData
{
	/**
	 * Returns the store's product details object, or null before item information arrived.
	 */
	public Object getProductDetails()
	{
		throw new UnsupportedOperationException("gap");
	}

	public void updateFromProductDetails(Object productDetails, String title, String formattedPrice, String currencyCode, long priceMicros)
	{
		throw new UnsupportedOperationException("gap");
	}

	public String getItemName()
	{
		throw new UnsupportedOperationException("gap");
	}

	public String getItemPriceString()
	{
		throw new UnsupportedOperationException("gap");
	}
}
