/*
 * Lifecycle, readiness check, request and show calls that the interstitial manager makes;
 * AbstractInterstitialBackend implements them around abstract steps.
 */
package com.hg.framework.manager;

/**
 * An interstitial ad backend, created by class name and driven by the
 * {@link InterstitialManager}.
 */
public interface InterstitialBackend
{
	void init();

	void dispose();

	boolean isInterstitialReady();

	void requestInterstitial();

	void showInterstitial();
}
