/* Stand-in for Play Billing's QueryProductDetailsParams: the real library is not served here. Members the game calls only. */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
	final List<Product> mProductList;

	private QueryProductDetailsParams(List<Product> productList) {
		mProductList = productList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/** Builds the parameters of a product details query. */
	public static final class Builder {
		private List<Product> mProductList;

		private Builder() {
		}

		/**
		 * Accepts a null or empty list, whereas Play Billing's setter throws
		 * IllegalArgumentException for one.
		 */
		public Builder setProductList(List<Product> productList) {
			mProductList = productList;
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(mProductList);
		}
	}

	/** One product to query: its id and type. */
	public static final class Product {
		final String mProductId;
		final String mProductType;

		private Product(String productId, String productType) {
			mProductId = productId;
			mProductType = productType;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		/** Builds one product entry. */
		public static final class Builder {
			private String mProductId;
			private String mProductType;

			private Builder() {
			}

			public Builder setProductId(String productId) {
				mProductId = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				mProductType = productType;
				return this;
			}

			/**
			 * Builds without an id or type, whereas Play Billing's build throws
			 * IllegalArgumentException then.
			 */
			public Product build() {
				return new Product(mProductId, mProductType);
			}
		}
	}
}
