/* Stand-in for Material's MaterialAlertDialogBuilder under its obfuscated name: the real library is not served here. */
package f1;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class b_2 extends AlertDialog.Builder {

	public b_2(Context context) {
		super(context);
	}
}
