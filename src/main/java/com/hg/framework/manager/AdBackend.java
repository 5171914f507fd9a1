/*
 * Operations the ad manager calls on a banner backend: lifecycle, size in pixels, requesting and
 * showing a banner, and animating the remove-ads button.
 */
package com.hg.framework.manager;

/**
 * A banner ad backend, created by class name and driven by the {@link AdManager}.
 */
public interface AdBackend
{
	void init();

	void dispose();

	boolean isInitialized();

	int getAdWidth();

	int getAdHeight();

	void requestAd();

	void setAdVisibility(boolean visible);

	void startRemoveAdButtonAnimation();

	void stopRemoveAdButtonAnimation(boolean setDisabledAlpha);
}
