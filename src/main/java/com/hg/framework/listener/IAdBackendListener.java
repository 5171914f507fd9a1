/*
 * Declares the banner ad events as one method each, all keyed by the ad module's identifier; only
 * a request failure carries more, an AdError.
 */
package com.hg.framework.listener;

import com.hg.framework.manager.AdError;

/**
 * Receives banner ad events from the {@link com.hg.framework.manager.AdManager}; each gets the
 * ad module's key.
 */
public interface IAdBackendListener
{
	void onPresentAd(String identifier);

	void onDismissAd(String identifier);

	void onLeaveApplication(String identifier);

	void onRequestAdSuccess(String identifier);

	void onRequestAdFailure(String identifier, AdError error);

	void onPressRemoveAdButton(String identifier);
}
