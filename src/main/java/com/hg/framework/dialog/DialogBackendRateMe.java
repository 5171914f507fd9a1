/*
 * Runs a "rate me" prompt. The constructor reads the dialog texts, the rating URL, a system-popup
 * flag and a list of wait intervals from the properties map. It then restores from shared
 * preferences whether the user has rated, which interval is current and when the next prompt is
 * due. checkShowDialog uses that state to decide whether a prompt may be shown. requestDialog
 * shows an AlertDialog on the UI thread and, in system-popup mode, also requests a Play review
 * flow. A button press either marks the app rated and opens the review flow or URL, or moves on to
 * a longer wait. Both paths write the state back to preferences.
 */
package com.hg.framework.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The DialogBackendRateMe is an implementation of the DialogBackend interface to support rate me dialogs.
 */
public class DialogBackendRateMe implements DialogBackend {

	// --- Constants ---
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "rateme.debug.logs";
	private static final String BACKEND_KEY_TITLE = "rateme.title";
	private static final String BACKEND_KEY_MESSAGE = "rateme.message";
	private static final String BACKEND_KEY_RATE_NOW_BUTTON = "rateme.rate.button";
	private static final String BACKEND_KEY_RATE_LATER_BUTTON = "rateme.later.button";
	private static final String BACKEND_KEY_RATE_URL = "rateme.url";
	private static final String BACKEND_KEY_RATE_SYSTEM_POPUP = "rateme.system.popup";
	private static final String BACKEND_KEY_RATE_TIMEOUT = "rateme.timeout";

	/**
	 * Backend property names used only to seed the stored state once, while preferences hold no
	 * rated flag and no index.
	 */
	private static final String BACKEND_KEY_PROPERTY_HAS_RATED = "rateme.has.rated";
	private static final String BACKEND_KEY_PROPERTY_TIMEOUT_INDEX = "rateme.timeout.index";
	private static final String BACKEND_KEY_PROPERTY_NEXT_NOTIFICATION_TIME = "rateme.next.notification.time";

	/**
	 * Preference keys in the "frameworkData" file that keep the schedule across app starts.
	 */
	private static final String PREFERENCES_KEY_HAS_RATED = "dialog.rateme.has.rated";
	private static final String PREFERENCES_KEY_NEXT_IMEOUT_INDEX = "dialog.rateme.timeout.index";
	private static final String PREFERENCES_KEY_NEXT_NOTIFICATION_TIME = "dialog.rateme.next.notification.time";

	// --- Members ---
	private final String mModuleIdentifier;
	private final boolean mEnableDebugLogs;

	private final String mDialogTitle;
	private final String mDialogMessage;
	private final String mRateMeNowButtonText;
	private final String mRateMeLaterButtonText;
	private final String mRateMeURL;
	private final boolean mRateMeSystemPopup;

	/**
	 * Wait intervals in seconds, sorted ascending, so a higher mTimeoutIndex never means a shorter
	 * wait.
	 */
	private final ArrayList<Integer> mTimeouts;

	/**
	 * These are volatile so that a write made on one thread, such as a UI-thread click callback,
	 * is visible to reads on another thread.
	 */
	private volatile boolean mHasRated;
	private volatile int mTimeoutIndex;
	/**
	 * Epoch milliseconds. A value of 0 means a prompt is due at once.
	 */
	private volatile long mNextNotificationTime;

	/**
	 * Set only on the system-popup path. mReviewInfo stays null until the asynchronous review
	 * request succeeds.
	 */
	private ReviewManager mReviewManager;
	private ReviewInfo mReviewInfo;

	// --- Constructor ---
	public DialogBackendRateMe(final String moduleIdentifier, final HashMap<String, String> properties) {
		mModuleIdentifier = moduleIdentifier;
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
		mDialogTitle = FrameworkWrapper.getStringProperty(BACKEND_KEY_TITLE, properties, "");
		mDialogMessage = FrameworkWrapper.getStringProperty(BACKEND_KEY_MESSAGE, properties, "");
		mRateMeNowButtonText = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_NOW_BUTTON, properties, "");
		mRateMeLaterButtonText = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_LATER_BUTTON, properties, "");
		mRateMeURL = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_URL, properties, null);
		mRateMeSystemPopup = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_RATE_SYSTEM_POPUP, properties, false);
		mTimeouts = new ArrayList<Integer>();

		// Read the timeouts from backend data
		try {
			// The values are minutes separated by ";", so "15;1440" becomes 900 and 86400 seconds.
			// An absent property splits to one empty string, and Integer.valueOf("") throws, which
			// ends in the default list.
			final String[] timeouts = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_TIMEOUT, properties, "").split(";");
			for (String timeout : timeouts) {
				mTimeouts.add(Integer.valueOf(timeout) * 60);
			}
		}
		catch (final Exception ex) {
			// A single bad entry discards every entry parsed before it, so a property is used
			// fully or not at all.
			mTimeouts.clear();
		}

		// Default timeouts: 15 minutes, 1 day, 3 days, 1 week
		if (mTimeouts.size() == 0) {
			mTimeouts.add(15 * 60);
			mTimeouts.add(24 * 60 * 60);
			mTimeouts.add(3 * 24 * 60 * 60);
			mTimeouts.add(7 * 24 * 60 * 60);
		}
		// Duplicates are kept, so a postpone can repeat the same wait.
		Collections.sort(mTimeouts);

		loadPreferencesData(properties);
	}

	// --- Methods ---

	private void loadPreferencesData(final HashMap<String, String> properties) {
		// Mode 0 is MODE_PRIVATE, and the file name matches the one in savePreferencesData.
		final SharedPreferences preferences = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", 0);
		mHasRated = preferences.getBoolean(PREFERENCES_KEY_HAS_RATED, false);
		mNextNotificationTime = preferences.getLong(PREFERENCES_KEY_NEXT_NOTIFICATION_TIME, 0);
		// The default -1 marks that no index has ever been stored.
		mTimeoutIndex = preferences.getInt(PREFERENCES_KEY_NEXT_IMEOUT_INDEX, -1);

		// Import hasRated flag, timeout index and next notification time from backend once if the preferences had not been set so far
		if (!mHasRated && mTimeoutIndex == -1) {
			mHasRated = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_PROPERTY_HAS_RATED, properties, false);
			mTimeoutIndex = FrameworkWrapper.getIntegerProperty(BACKEND_KEY_PROPERTY_TIMEOUT_INDEX, properties, -1);
			mNextNotificationTime = FrameworkWrapper.getLongProperty(BACKEND_KEY_PROPERTY_NEXT_NOTIFICATION_TIME, properties, 0);
			// Only non-default seed values are written here, so absent backend properties change
			// nothing.
			if (mHasRated || mTimeoutIndex != -1 || mNextNotificationTime != 0) {
				savePreferencesData();
			}
		}
		// Index -1 means no wait has been scheduled yet. Advancing it to 0 makes the first prompt
		// wait the shortest interval, which is 15 minutes with the defaults. This schedule is
		// saved at once, so later starts keep it.
		if (mTimeoutIndex == -1) {
			updateNextNotificationTime();
			savePreferencesData();
		}
	}

	/**
	 * Handles "later", cancel and a failed review request the same way: it advances the schedule,
	 * saves it and reports button 1.
	 */
	private void onBackClicked() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug(new StringBuffer()
				.append("DialogBackendRateMe(").append(mModuleIdentifier).append("):")
				.append(" onBackClicked()\n")
				.append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
		}
		updateNextNotificationTime();
		savePreferencesData();
		// Button 1 is the id sendDialogButtonPressed treats as "later".
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
	}

	/**
	 * The rated flag is saved and button 0 is reported before the rating target opens. The prompt
	 * therefore stops even if the review flow never launches.
	 */
	private void onRateMeClicked() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug(new StringBuffer()
				.append("DialogBackendRateMe(").append(mModuleIdentifier).append("):")
				.append(" onRatemeClicked()\n")
				.append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
		}
		mHasRated = true;
		savePreferencesData();
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);

		if (mRateMeSystemPopup) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If the asynchronous ReviewInfo has not arrived yet, nothing launches, but
					// mHasRated stays true.
					if (mReviewManager != null && mReviewInfo != null) {
						mReviewManager.launchReviewFlow(FrameworkWrapper.getActivity(), mReviewInfo);
					}
				}
			});
		} else {
			// mRateMeURL is null when the property is absent, and it is passed on unchanged.
			FrameworkWrapper.openRateMe(mRateMeURL);
		}
	}

	private void savePreferencesData() {
		final SharedPreferences.Editor editor = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", 0).edit();
		editor.putBoolean(PREFERENCES_KEY_HAS_RATED, mHasRated);
		editor.putLong(PREFERENCES_KEY_NEXT_NOTIFICATION_TIME, mNextNotificationTime);
		editor.putInt(PREFERENCES_KEY_NEXT_IMEOUT_INDEX, mTimeoutIndex);
		// commit writes synchronously, so the state is on disk before the callers go on to report
		// the button press.
		editor.commit();
	}

	/**
	 * Moves to the next wait and clamps at the last one. With the defaults, index 0 gives now +
	 * 900000 ms. Postponing from index 3 stays at 3, which repeats the one-week wait.
	 */
	private void updateNextNotificationTime() {
		mTimeoutIndex++;
		if (mTimeoutIndex >= mTimeouts.size()) {
			mTimeoutIndex = mTimeouts.size() - 1;
		}
		// The 1000l literal makes the seconds-to-milliseconds product long arithmetic rather than
		// int.
		mNextNotificationTime = System.currentTimeMillis() + (mTimeouts.get(mTimeoutIndex) * 1000l);
	}

	/**
	 * Checks if a dialog should be shown for a given request type.
	 *
	 * @param requestType The request type of the dialog.
	 *
	 * @return True, if a dialog should be shown,
	 *         false, if no dialog should be requested now.
	 */
	@Override
	public boolean checkShowDialog(final DialogRequestType requestType) {
		// Default requests are gated by both the rated flag and the due time. Custom requests are
		// gated only by the rated flag. All other types pass.
		switch (requestType) {
			case DIALOG_REQUEST_TYPE_DEFAULT:	// Fall through to custom.
			case DIALOG_REQUEST_TYPE_CUSTOM: {
				// Needed because DEFAULT falls into this block and must take the time check below.
				if (requestType == DialogRequestType.DIALOG_REQUEST_TYPE_CUSTOM) {
					return !mHasRated;
				}
				if (mHasRated || System.currentTimeMillis() < mNextNotificationTime) {
					return false;
				}
				break;
			}
			default: {
				// No changes to requests of other types.
				break;
			}
		}

		// Reached for due default requests and for every non-rate-me type.
		return true;
	}

	/**
	 * Callback to dispose the backend.
	 */
	@Override
	public void dispose() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug(new StringBuffer()
				.append("DialogBackendRateMe(").append(mModuleIdentifier).append("):")
				.append(" dispose()\n")
				.append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
		}
	}

	/**
	 * Callback to init the backend.
	 */
	@Override
	public void init() {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug(new StringBuffer()
				.append("DialogBackendRateMe(").append(mModuleIdentifier).append("):").append(" init()\n")
				.append("    Title: ").append(mDialogTitle).append("\n")
				.append("    Message: ").append(mDialogMessage).append("\n")
				.append("    Rate Now Button: ").append(mRateMeNowButtonText).append("\n")
				.append("    Rate Later Button: ").append(mRateMeLaterButtonText).append("\n")
				.append("    Rateme URL: ").append(mRateMeURL).append("\n")
				.append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
		}
	}

	/**
	 * Requests a dialog for a given request type.
	 *
	 * @param requestType The request type of the dialog.
	 *
	 * @return True, if a dialog could be presented to the user,
	 *         false, if no dialog is available at this moment.
	 */
	@Override
	public boolean requestDialog(final DialogRequestType requestType) {
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug(new StringBuffer()
				.append("DialogBackendRateMe(").append(mModuleIdentifier).append("):")
				.append(" requestDialog()\n")
				.append("    RequestType: ").append(requestType).append("\n")
				.append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
		}

		// The same gate as checkShowDialog, so a not-yet-due default request shows nothing.
		if (!checkShowDialog(requestType)) {
			return false;
		}
		// The review request is posted to the UI thread before the dialog, so it starts first. It
		// still completes asynchronously, possibly after the user has pressed a button.
		if (mRateMeSystemPopup) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mReviewManager = ReviewManagerFactory.create(FrameworkWrapper.getActivity());
					// ReviewManagerFactory.create runs on each system-popup request, so
					// mReviewManager is replaced on every call.
					mReviewManager.requestReviewFlow().addOnCompleteListener(task -> handleReviewTask(task));
				}

				private void handleReviewTask(Task task) {
					if (task.isSuccessful()) {
						mReviewInfo = (ReviewInfo) task.getResult();
					} else {
						// A failed review request postpones the schedule and reports button 1
						// without any user input.
						onBackClicked();
					}
				}
			});
		}
		// The dialog is built on the UI thread, and requestDialog returns true at once, before the
		// dialog appears.
		FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(FrameworkWrapper.getActivity());
				builder.setTitle(mDialogTitle);
				builder.setMessage(mDialogMessage);
				// The negative button is "later" and the positive button is "rate now", matching
				// the ids 1 and 0 fired by the handlers.
				builder.setNegativeButton(mRateMeLaterButtonText, new DialogInterface.OnClickListener() {
					/**
					 * {@inheritDoc}
					 */
					@Override public void onClick(final DialogInterface dialog, final int which) {
						onBackClicked();
					}
				});
				builder.setPositiveButton(mRateMeNowButtonText, new DialogInterface.OnClickListener() {
					/**
					 * {@inheritDoc}
					 */
					@Override public void onClick(final DialogInterface dialog, final int which) {
						onRateMeClicked();
					}
				});
				// Dismissing the dialog without a button counts as "later", so the schedule still
				// advances.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					/**
					 * {@inheritDoc}
					 */
					@Override public void onCancel(final DialogInterface dialog) {
						onBackClicked();
					}
				});
				builder.create();
				builder.show();
			}
		});

		return true;
	}

	/**
	 * Sends a dialog button press information to the backend.
	 *
	 * @param whichButton An identifier to describe which button was pressed.
	 */
	@Override
	public void sendDialogButtonPressed(final int whichButton) {
		// Only 0 means rate. Any other value, including negative ones, postpones.
		if (whichButton == 0) {
			onRateMeClicked();
		} else {
			onBackClicked();
		}
	}
}
