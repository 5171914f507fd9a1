/* Stand-in for Play Billing's Purchase: the real library is not served here. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store signed it: its JSON (productId, purchaseToken, purchaseState: 0
 * purchased, 2 pending) and the signature over it. Members the game calls only.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	final JSONObject mParsedJson;
	boolean mAcknowledged;

	/** Purchase states, with the real library's documented values. */
	public @interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mParsedJson = new JSONObject(jsonPurchaseInfo);
		mAcknowledged = mParsedJson.optBoolean("acknowledged", false);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public int getPurchaseState() {
		switch (mParsedJson.optInt("purchaseState", 0)) {
			case 0:
				return PurchaseState.PURCHASED;
			case 2:
				return PurchaseState.PENDING;
			default:
				return PurchaseState.UNSPECIFIED_STATE;
		}
	}

	public String getPurchaseToken() {
		return mParsedJson.optString("token", mParsedJson.optString("purchaseToken"));
	}

	public boolean isAcknowledged() {
		return mAcknowledged;
	}
}
