/* Stand-in for the adapted copy of Google's BaseGameUtils GameHelper: the real class is not served here. */
package com.google.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Signs the local player of the Play Games stand-in in and out and tells the listener, on the main
 * looper. A sign-in the player starts always succeeds, without a sign-in screen. It is remembered
 * in the app's preferences, so that each start signs the player in again silently until the player
 * signs out, as Google's sign-in does; each stop disconnects. Members the game calls only.
 */
public class GameHelper {
	private static final String LOG_TAG = "GameHelper";
	private static final String PREFERENCES_NAME = "GameHelper";
	private static final String PREFERENCES_KEY_SIGNED_IN = "signedIn";

	private Activity mActivity;
	private GameHelperListener mListener;
	private GoogleSignInAccount mAccount;
	private boolean mDebugLog;

	/** Told about sign-in, sign-out and the end of the services. */
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSuccessful(GoogleSignInAccount account);

		void onSignOutSuccessful();

		void onPlayServicesWillStop();
	}

	public GameHelper(Activity activity, int clientsToUse, int signInRequestCode, int achievementsRequestCode) {
		// The client flags and request codes are ignored and no Play Games connection is built,
		// unlike the real helper, which keeps them for its client and its screens.
		mActivity = activity;
	}

	private SharedPreferences getPreferences() {
		return mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(LOG_TAG, message);
		}
	}

	private static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	/** Signs the local player in and tells the listener, unless it is gone or the player signed out meanwhile. */
	private void connect() {
		if (mAccount == null) {
			mAccount = new GoogleSignInAccount();
		}
		final GoogleSignInAccount account = mAccount;
		debugLog("Signed in");
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null && mAccount == account) {
					mListener.onSignInSuccessful(account);
				}
			}
		});
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	/** Signs in again silently if the player signed in before. */
	public void onStart(Activity activity) {
		mActivity = activity;
		if (mAccount == null && getPreferences().getBoolean(PREFERENCES_KEY_SIGNED_IN, false)) {
			debugLog("onStart: signing in silently");
			connect();
		}
	}

	public void onResume(Activity activity) {
		mActivity = activity;
	}

	/** Disconnects, without telling the listener. */
	public void onStop() {
		debugLog("onStop: disconnecting");
		mAccount = null;
	}

	/** Disconnects and lets go of the listener. */
	public void onDestroy() {
		mAccount = null;
		mListener = null;
	}

	/** Signing in shows no screen, so no result concerns the helper. */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		debugLog("onActivityResult: " + requestCode + ", " + responseCode);
	}

	public boolean isSignedIn() {
		return mAccount != null;
	}

	/** The signed-in account, or null. */
	public GoogleSignInAccount getSignInAccount() {
		return mAccount;
	}

	/** A player already signed in is reported signed in again. */
	public void beginUserInitiatedSignIn() {
		getPreferences().edit().putBoolean(PREFERENCES_KEY_SIGNED_IN, true).commit();
		connect();
	}

	public void signOut() {
		getPreferences().edit().putBoolean(PREFERENCES_KEY_SIGNED_IN, false).commit();
		mAccount = null;
		debugLog("Signed out");
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onSignOutSuccessful();
				}
			}
		});
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}
}
