/*
 * Implements VirtualCurrencyBackend with empty methods and no state. The constructor ignores its
 * identifier and properties, and neither request sends any event back, so callers waiting for
 * offers or a currency update get no answer.
 */
package com.hg.framework.dummy;

import com.hg.framework.manager.VirtualCurrencyBackend;

import java.util.HashMap;

/**
 * A dummy virtual currency backend for builds without an offerwall: there are no offers to show
 * and no currency is ever earned, so it simply does nothing.
 */
public class VirtualCurrencyBackendDummy implements VirtualCurrencyBackend {

	/**
	 * The constructor of the virtual currency backend.
	 *
	 * @param moduleIdentifier The unique identifier of the backend.
	 * @param properties A reference to a key-value store that stores all
	 *                   settings provided by the framework.
	 */
	public VirtualCurrencyBackendDummy(final String moduleIdentifier, final HashMap<String, String> properties) {
	}

	/**
	 * Callback to dispose the backend.
	 */
	@Override
	public void dispose() {

	}

	/**
	 * Callback to init the backend.
	 */
	@Override
	public void init() {

	}

	/**
	 * Returns without calling any manager, so no offers event follows.
	 */
	@Override
	public void requestOffers() {
	}

	@Override
	public void requestCurrencyUpdate() {
	}
}
