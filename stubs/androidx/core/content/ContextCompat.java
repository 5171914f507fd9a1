/* Stand-in for androidx.core's ContextCompat: the real library is not served here. Members the game calls only. */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		// Context's own method exists only from API 23, while ContextCompat works below it too.
		return context.checkSelfPermission(permission);
	}
}
