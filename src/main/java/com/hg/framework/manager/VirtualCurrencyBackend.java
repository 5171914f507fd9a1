/*
 * Declares the four operations VirtualCurrencyManager forwards to an offerwall backend.
 */
package com.hg.framework.manager;

/**
 * An offerwall and virtual currency backend, created by class name and driven by the
 * {@link VirtualCurrencyManager}.
 */
public interface VirtualCurrencyBackend
{
	void init();

	void dispose();

	void requestOffers();

	void requestCurrencyUpdate();
}
