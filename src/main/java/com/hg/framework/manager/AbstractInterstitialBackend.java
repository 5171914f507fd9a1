/*
 * Template for interstitial backends: the public init, request and show calls log, then defer to
 * the subclass's abstract steps and turn their results into InterstitialManager events keyed by
 * mModuleIdentifier. Subclasses report outcomes that arrive later through onInterstitialReceived
 * and onInterstitialFailed, which pick the matching fire method. mIsInitialized is shared state
 * that the subclass sets. A request refused before it is true is reported with the
 * initialize-failed error rather than the unknown one.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;

/**
 * Base of the interstitial backends: the public calls run the subclass's do and has methods and
 * report the outcome to the {@link InterstitialManager}. The subclass sets mIsInitialized once its
 * SDK is ready, and reports loads with {@link #onInterstitialReceived()} and failures with
 * {@link #onInterstitialFailed(InterstitialManager.InterstitialErrors)}.
 */
public abstract class AbstractInterstitialBackend implements InterstitialBackend
{
	/**
	 * Key under which the manager stores this backend; every event carries it so that listeners
	 * can tell backends apart.
	 */
	protected String mModuleIdentifier;
	protected boolean mEnableDebugLogs;
	/**
	 * Set by the subclass; it gates isInterstitialReady and selects the error code that a refused
	 * request reports.
	 */
	protected boolean mIsInitialized;
	protected String mLogTag;

	public AbstractInterstitialBackend(String moduleIdentifier, HashMap<String, String> properties)
	{
		mModuleIdentifier = moduleIdentifier;
		// A subclass may set its own tag after this.
		mLogTag = getClass().getSimpleName();
	}

	/**
	 * The subclass starts its SDK after calling this; mIsInitialized is set once the SDK is
	 * ready.
	 */
	@Override
	public void init()
	{
		// mEnableDebugLogs gates every log line; when it is false, none of the base methods logs.
		if (mEnableDebugLogs)
		{
			logDebug("init()");
		}
	}

	@Override
	public void dispose()
	{
		if (mEnableDebugLogs)
		{
			logDebug("dispose()");
		}
	}

	/**
	 * Ready means initialized and holding an interstitial to show.
	 */
	@Override
	public boolean isInterstitialReady()
	{
		// Both must hold, so a subclass whose hasInterstitialReady is true before its SDK has
		// finished initializing still reports not ready.
		return mIsInitialized && hasInterstitialReady();
	}

	/**
	 * A request that cannot start is reported as failed at once; one that starts reports later
	 * through onInterstitialReceived or onInterstitialFailed.
	 */
	@Override
	public void requestInterstitial()
	{
		if (mEnableDebugLogs)
		{
			logDebug("requestInterstitial()");
		}

		// Any status other than INTERSTITIAL_REQUESTED, that is INTERSTITIAL_FAILED, means no
		// later callback will come, so the failure is fired here synchronously and listeners are
		// not left waiting.
		if (doRequestInterstitial() != InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED)
		{
			// Example: a request before the SDK is ready reports
			// INTERSTITIAL_ERROR_INITIALIZE_FAILED; a request refused afterwards reports
			// INTERSTITIAL_ERROR_UNKNOWN.
			onInterstitialFailed(mIsInitialized ? InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN
					: InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_INITIALIZE_FAILED);
		}
	}

	/**
	 * When nothing can be shown, a dismissal is reported at once, so that a caller waiting for
	 * the interstitial to end goes on.
	 */
	@Override
	public void showInterstitial()
	{
		if (mEnableDebugLogs)
		{
			logDebug("showInterstitial()");
		}

		// Checks hasInterstitialReady alone and then shows, so doShowInterstitial is never reached
		// without a ready interstitial; a false from it also ends in a dismissal.
		if (!hasInterstitialReady() || !doShowInterstitial())
		{
			InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		}
	}

	/**
	 * Returns the reward of a finished rewarded interstitial, 0 when none is paid. Backends with
	 * rewarded interstitials override this.
	 */
	public int getInterstitialReward()
	{
		return 0;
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
		if (mEnableDebugLogs)
		{
			logDebug("onInterstitialReceived()");
		}

		// A rewarded interstitial announces the reward it will pay.
		int reward = getInterstitialReward();
		// A reward of 0 or less counts as a plain interstitial. Example: a reward of 5 fires the
		// rewarded event with 5 as the maximum reward count, while 0 fires
		// fireOnInterstitialReceived.
		if (reward > 0)
		{
			InterstitialManager.fireOnRewardedInterstitialReceived(mModuleIdentifier, reward);
		}
		else
		{
			InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
		}
	}

	/**
	 * Called by the subclass when loading or showing an interstitial failed.
	 */
	protected void onInterstitialFailed(InterstitialManager.InterstitialErrors error)
	{
		if (mEnableDebugLogs)
		{
			logDebug("onInterstitialFailed(" + error + ")");
		}

		// Listeners get the error unchanged, together with this backend's key.
		InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, error);
	}

	private void logDebug(String call)
	{
		// Format: tag(key): call, followed by the thread information on an indented second line.
		FrameworkWrapper.logDebug(mLogTag + "(" + mModuleIdentifier + "): " + call + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
	}
}
