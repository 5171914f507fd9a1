package com.hg.framework.manager;

import java.util.HashMap;

/**
 * Base of the interstitial backends: the public calls run the subclass's do and has methods and
 * report the outcome to the {@link InterstitialManager}.
 */
public abstract class AbstractInterstitialBackend implements InterstitialBackend
{
	protected String mModuleIdentifier;
	protected boolean mEnableDebugLogs;
	protected boolean mIsInitialized;
	protected String mLogTag;

	public AbstractInterstitialBackend(String moduleIdentifier, HashMap<String, String> properties)
	{
		mModuleIdentifier = moduleIdentifier;
	}

	@Override
	public void init()
	{
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void dispose()
	{
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean isInterstitialReady()
	{
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void requestInterstitial()
	{
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void showInterstitial()
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Returns the reward of a finished rewarded interstitial, 0 when none is paid.
	 */
	public int getInterstitialReward()
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Starts loading an interstitial.
	 */
	protected abstract InterstitialManager.InterstitialRequestStatus doRequestInterstitial();

	/**
	 * Shows the loaded interstitial; false when none could be shown.
	 */
	protected abstract boolean doShowInterstitial();

	protected abstract boolean hasInterstitialReady();

	/**
	 * Called by the subclass when an interstitial has loaded.
	 */
	protected void onInterstitialReceived()
	{
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Called by the subclass when loading or showing an interstitial failed.
	 */
	protected void onInterstitialFailed(InterstitialManager.InterstitialErrors error)
	{
		throw new UnsupportedOperationException("gap");
	}
}
