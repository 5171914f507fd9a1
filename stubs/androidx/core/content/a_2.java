/* Stand-in for androidx.core's ContextCompat under its obfuscated names: the real library is not served here. Members the game calls only. */
package androidx.core.content;

import android.content.Context;

public class a_2 {

	/** checkSelfPermission(context, permission). */
	public static int a(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
