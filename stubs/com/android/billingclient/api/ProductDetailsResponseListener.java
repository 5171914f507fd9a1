/* Stand-in for Play Billing's ProductDetailsResponseListener: the real library is not served here. Members the game calls only. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
