package com.google.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for the adapted copy of Google's BaseGameUtils GameHelper, under the obfuscated names the
 * code calls: the real class is not served here. Members the game calls only.
 */
public class GameHelper {
	private final Activity mActivity;
	private final int mRequestedClients;
	private final int mSignInRequestCode;
	private final int mAchievementsRequestCode;

	/** GameHelperListener: told about sign-in, sign-out and the end of the services. */
	public interface b_2 {
		void onSignInFailed();

		void onSignInSuccessful(GoogleSignInAccount account);

		void onSignOutSuccessful();

		void onPlayServicesWillStop();
	}

	public GameHelper(Activity activity, int clientsToUse, int signInRequestCode, int achievementsRequestCode) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
		mSignInRequestCode = signInRequestCode;
		mAchievementsRequestCode = achievementsRequestCode;
	}

	/** setup(listener). */
	public void t(b_2 listener) {
		throw new UnsupportedOperationException("gap");
	}

	/** onStart(activity). */
	public void q(Activity activity) {
		throw new UnsupportedOperationException("gap");
	}

	/** onResume(activity). */
	public void p(Activity activity) {
		throw new UnsupportedOperationException("gap");
	}

	/** onStop(). */
	public void r() {
		throw new UnsupportedOperationException("gap");
	}

	/** onDestroy(). */
	public void o() {
		throw new UnsupportedOperationException("gap");
	}

	/** onActivityResult(requestCode, responseCode, intent). */
	public void n(int requestCode, int responseCode, Intent intent) {
		throw new UnsupportedOperationException("gap");
	}

	/** isSignedIn(). */
	public boolean i() {
		throw new UnsupportedOperationException("gap");
	}

	/** The signed-in account. */
	public GoogleSignInAccount h() {
		throw new UnsupportedOperationException("gap");
	}

	/** beginUserInitiatedSignIn(). */
	public void v() {
		throw new UnsupportedOperationException("gap");
	}

	/** signOut(). */
	public void x() {
		throw new UnsupportedOperationException("gap");
	}

	/** enableDebugLog(enabled). */
	public void d(boolean enabled) {
		throw new UnsupportedOperationException("gap");
	}
}
