/* Stand-in for androidx.core's ActivityCompat: the real library is not served here. Members the game calls only. */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Activity's own method exists only from API 23, while ActivityCompat also serves older
		// releases.
		activity.requestPermissions(permissions, requestCode);
	}
}
