package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for appcompat's AlertDialog under the obfuscated names the code calls (the real names in
 * the comments): the real library is not served here. Members the game calls only.
 */
public class AlertDialog extends android.app.Dialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	/** getButton(whichButton). */
	public Button k(int whichButton) {
		throw new UnsupportedOperationException("gap");
	}

	/** Builds an AlertDialog. */
	public static class Builder {
		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		/** create(). */
		public AlertDialog a() {
			throw new UnsupportedOperationException("gap");
		}

		/** setCancelable(cancelable). */
		public Builder d(boolean cancelable) {
			throw new UnsupportedOperationException("gap");
		}

		/** setMessage(message). */
		public Builder g(CharSequence message) {
			throw new UnsupportedOperationException("gap");
		}

		/** setNegativeButton(textId, listener). */
		public Builder h(int textId, DialogInterface.OnClickListener listener) {
			throw new UnsupportedOperationException("gap");
		}

		/** setNegativeButton(text, listener). */
		public Builder i(CharSequence text, DialogInterface.OnClickListener listener) {
			throw new UnsupportedOperationException("gap");
		}

		/** setNeutralButton(textId, listener). */
		public Builder j(int textId, DialogInterface.OnClickListener listener) {
			throw new UnsupportedOperationException("gap");
		}

		/** setOnCancelListener(onCancelListener). */
		public Builder k(DialogInterface.OnCancelListener onCancelListener) {
			throw new UnsupportedOperationException("gap");
		}

		/** The real name of k, which the code also calls. */
		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			return k(onCancelListener);
		}

		/** setPositiveButton(textId, listener). */
		public Builder m(int textId, DialogInterface.OnClickListener listener) {
			throw new UnsupportedOperationException("gap");
		}

		/** setPositiveButton(text, listener). */
		public Builder n(CharSequence text, DialogInterface.OnClickListener listener) {
			throw new UnsupportedOperationException("gap");
		}

		/** setTitle(titleId). */
		public Builder p(int titleId) {
			throw new UnsupportedOperationException("gap");
		}

		/** setTitle(title). */
		public Builder q(CharSequence title) {
			throw new UnsupportedOperationException("gap");
		}

		/** setView(view). */
		public Builder r(View view) {
			throw new UnsupportedOperationException("gap");
		}

		/** show(): creates the dialog and shows it. */
		public AlertDialog s() {
			throw new UnsupportedOperationException("gap");
		}
	}
}
