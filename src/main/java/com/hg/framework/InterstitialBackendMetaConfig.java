package com.hg.framework;

import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.InterstitialManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Chooses among other interstitial backends by weight and drives them through InterstitialManager.
 * It receives their results as a backend listener.
 */
public class InterstitialBackendMetaConfig extends AbstractInterstitialBackend implements IInterstitialBackendListener {

	private static final String LOG_TAG = "IntersititialBackendMetaConfig";
	
	/**
	 * Backends are listed as "backend.0", "backend.1", and so on. Each one's weight is read from
	 * "<package>.weight".
	 */
	private static final String BACKEND_KEY_BACKEND_ID = "backend."; //$NON-NLS-1$
	private static final String BACKEND_KEY_BACKEND_WEIGHT = ".weight"; //$NON-NLS-1$
	
	/**
	 * A list of all available platforms.
	 */
	private ArrayList<String> mModuleTypes;

	/**
	 * A list of all networks which can be selected. Each available network can be present multiple
	 * times in the list.
	 */
	private ArrayList<String> mBackendList;

	/**
	 * A list which contains only failed platforms.
	 */
	private ArrayList<String> mFailedItems;

	/**
	 * Index of the current platform. This index refers to the {@link #mBackendList} list.
	 */
	private int mBackendIndex = 0;

	/**
	 * The currently selected platform.
	 */
	private String mCurrentBackend;

	/**
	 * maximum attempts to retrieve an advertisement
	 */
	private int mMaxAttempts = 0;

	/**
	 * current retrieving attempts
	 */
	private int mCurrentAttempts = 0;

	private boolean mIsRequestPending = false;

	/**
	 * Constructor
	 * @param moduleIdentifier The identifier of this adapter
	 * @param properties The properties taken from the meta config
	 */
	public InterstitialBackendMetaConfig(String moduleIdentifier, HashMap<String, String> properties) {
		super(moduleIdentifier, properties);
		mLogTag = LOG_TAG;

		// prepare list of advertising network packages
		mModuleTypes = new ArrayList<String>();
		mBackendList = new ArrayList<String>();
		mFailedItems = new ArrayList<String>();
		
		// The scan stops at the first missing index, so any entries after a gap are ignored.
		String backendPackageName = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACKEND_ID + Integer.toString(0), properties, null);
		int backendIndex = 0;
		// iterate over all module packages
		while(backendPackageName != null) {
			int backendWeight = FrameworkWrapper.getIntegerProperty(backendPackageName + BACKEND_KEY_BACKEND_WEIGHT, properties, 0);
			// A backend whose weight is zero or missing is neither initialized nor selectable.
			if (backendWeight > 0) {
				mModuleTypes.add(backendPackageName);
				for (int weight = 0; weight < backendWeight; weight += 1) {
					mBackendList.add(backendPackageName);
				}	
			}
			
			backendIndex += 1;
			backendPackageName = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACKEND_ID + Integer.toString(backendIndex), properties, null);
		}
		
		// reset properties
		mBackendIndex = 0;
		
		if (!mBackendList.isEmpty()) {
			// Each backend appears once per weight point, so selection frequency follows the
			// weights. For example, weights 3 and 1 give a shuffled list of 4 entries, three of
			// them the first backend.
			Collections.shuffle(mBackendList);
			
			// start at first index
			mCurrentBackend = mBackendList.get(mBackendIndex);
			
			mIsRequestPending = false;
			mCurrentAttempts = 0;
			// At most two tries per request, capped by the list size. A single entry with weight 1
			// allows one try and no retry.
			mMaxAttempts = 2;
			if (mMaxAttempts > mBackendList.size()) {
				mMaxAttempts = mBackendList.size();
			}
		}
	}
	
	/**
	 * Selects the next platform, i.e. it increases {@link #mBackendIndex} by one and
	 * checks if {@link #mFailedItems} contains the corresponding platform.
	 * 
	 * @return True, if a compatible platform was found; false if not
	 */
	private boolean selectNextPlatform() {
		if (mBackendList == null) {
			return false;
		} else {
		
			// run index further
			mBackendIndex += 1;
		
			// check overrun
			if (mBackendIndex >= mBackendList.size()) {
				mBackendIndex = 0;
			}
		
			// search for the next available item, wrapping around the list once
			for (int checked = 0; checked < mBackendList.size(); checked += 1) {
				int currentIndex = (mBackendIndex + checked) % mBackendList.size();
				// check if this platform is a failed item
				mCurrentBackend = mBackendList.get(currentIndex);
				if (mFailedItems == null || !mFailedItems.contains(mCurrentBackend)) {
					// this item can be selected
					return true;
				}
			}
		
			// no item was found
			mCurrentBackend = "";
		
			return false;
		}
	}

	@Override
	protected InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {
		return null;
	}

	@Override
	protected boolean doShowInterstitial() {
		return false;
	}
	
	@Override
	public void init() {
		// Registration comes before the sub-backends are initialized, so callbacks raised during
		// their init already reach this listener.
		super.init();
		
		// register as backend listener
		InterstitialManager.registerBackendListener(this);
		
		// initialize platforms
		for (String packageName: mModuleTypes) {
			InterstitialManager.init(packageName);
		}
	}
	
	@Override
	public boolean isInterstitialReady() {
		// check availability of current item
		if (mCurrentBackend != null) {
			return InterstitialManager.isInterstitialReady(mCurrentBackend);
		}
		return false;
	}

	@Override
	protected boolean hasInterstitialReady() {
		return false;
	}

	@Override
	public void onFailedToReceiveInterstitial(String packageName, InterstitialManager.InterstitialErrors error) {
		// Every failure counts, whatever packageName reports it. With the maximum of 2, the first
		// failure retries on another backend and the second ends the request.
		mCurrentAttempts += 1;
		if (mCurrentAttempts < mMaxAttempts) {
			// mark the current item as a failed item
			if (mFailedItems != null) {
				// Marking the backend by name skips all of its weighted duplicates in the next
				// scan.
				mFailedItems.add(mCurrentBackend);
			}

			if (selectNextPlatform()) {
				// there is a new item to select
				InterstitialManager.requestInterstitial(mCurrentBackend);
				return;
			}
		}
		mIsRequestPending = false;
	}

	@Override
	public void onInterstitialDismissed(String packageName) {
		// nothing to do
	}

	@Override
	public void onInterstitialReceived(String packageName) {
		mIsRequestPending = false;
	}

	@Override
	public void onLeaveApplication(String packageName) {
		// nothing to do
	}

	@Override
	public void dispose() {
		// unregister from backend listeners
		InterstitialManager.unregisterBackendListener(this);
		
		if (mModuleTypes != null) {
			mModuleTypes.clear();
			mModuleTypes = null;
		}

		if (mBackendList != null) {
			mBackendList.clear();
			mBackendList = null;
		}
		
		if (mFailedItems != null) {
			mFailedItems.clear();
			mFailedItems = null;
		}
	}

	@Override
	public void onPresentInterstitial(String packageName) {
		// nothing to do
	}

	@Override
	public void onRewardedInterstitialFinished(String packageName, int rewardCount) {
		// nothing to do
	}

	@Override
	public void onRewardedInterstitialReceived(String packageName, int maxRewardsCount) {
		mIsRequestPending = false;
	}

	@Override
	public void requestInterstitial() {
		// Pending is cleared only when an interstitial is received, a rewarded one is received, or
		// the last attempt fails.
		if (mIsRequestPending) {
			return;
		}
		// reset counter and failed items
		if (mFailedItems == null) {
			mFailedItems = new ArrayList<String>();
		} else {
			mFailedItems.clear();
		}
		mCurrentAttempts = 0;
		mIsRequestPending = false;
		
		if (selectNextPlatform()) {
			mIsRequestPending = true;
			InterstitialManager.requestInterstitial(mCurrentBackend);
		} else {
			// no network available
			InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
		}
	}

	@Override
	public void showInterstitial() {
		if ((mCurrentBackend != null) && InterstitialManager.isInterstitialReady(mCurrentBackend)) {
			InterstitialManager.showInterstitial(mCurrentBackend);
		} else {
			// When nothing is ready, a dismissal is reported for the current backend instead of
			// showing anything.
			InterstitialManager.fireOnInterstitialDismissed(mCurrentBackend);
		}
	}

}
