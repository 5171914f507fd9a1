/*
 * Callbacks for a changed currency amount and for a closed offerwall, each tagged with its
 * currency type.
 */
package com.hg.framework.listener;

/**
 * Receives offerwall and virtual currency events from the
 * {@link com.hg.framework.manager.VirtualCurrencyManager}.
 */
public interface IVirtualCurrencyBackendListener
{
	void onCurrencyUpdate(String currencyType, int amount);

	void onOfferwallClosed(String currencyType);
}
