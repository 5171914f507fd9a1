/* Stand-in for androidx.core's ActivityCompat under its obfuscated names: the real library is not served here. Members the game calls only. */
package androidx.core.app;

import android.app.Activity;

public class b_2 {

	/** requestPermissions(activity, permissions, requestCode). */
	public static void o(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
