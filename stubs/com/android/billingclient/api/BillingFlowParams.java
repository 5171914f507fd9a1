/* Stand-in for Play Billing's BillingFlowParams: the real library is not served here. Members the game calls only. */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
	final List<ProductDetailsParams> mProductDetailsParamsList;

	private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
		mProductDetailsParamsList = productDetailsParamsList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/** Builds the parameters of a purchase flow. */
	public static final class Builder {
		private List<ProductDetailsParams> mProductDetailsParamsList;

		private Builder() {
		}

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
			mProductDetailsParamsList = productDetailsParamsList;
			return this;
		}

		/**
		 * Builds with a null or empty product list, whereas Play Billing's build throws
		 * IllegalArgumentException then.
		 */
		public BillingFlowParams build() {
			return new BillingFlowParams(mProductDetailsParamsList);
		}
	}

	/** One product of a purchase flow. */
	public static final class ProductDetailsParams {
		final ProductDetails mProductDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			mProductDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		/** Builds one product entry of a purchase flow. */
		public static final class Builder {
			private ProductDetails mProductDetails;

			private Builder() {
			}

			public Builder setProductDetails(ProductDetails productDetails) {
				mProductDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(mProductDetails);
			}
		}
	}
}
