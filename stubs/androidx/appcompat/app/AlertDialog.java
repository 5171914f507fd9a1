/* Stand-in for appcompat's AlertDialog under the obfuscated names the code calls: the real library is not served here. */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * A dialog with a title, a message or a view of its own, and up to three buttons. It is the SDK's
 * android.app.AlertDialog underneath, so it looks and behaves as the platform's does. Members the
 * game calls only, with the real names in the comments.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	/** getButton(whichButton). */
	public Button k(int whichButton) {
		return getButton(whichButton);
	}

	/** Collects a dialog's parts and builds it. */
	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private CharSequence mPositiveButtonText;
		private DialogInterface.OnClickListener mPositiveButtonListener;
		private CharSequence mNegativeButtonText;
		private DialogInterface.OnClickListener mNegativeButtonListener;
		private CharSequence mNeutralButtonText;
		private DialogInterface.OnClickListener mNeutralButtonListener;
		private boolean mCancelable = true;
		private DialogInterface.OnCancelListener mOnCancelListener;

		public Builder(Context context) {
			mContext = context;
		}

		/** create(). */
		public AlertDialog a() {
			AlertDialog dialog = new AlertDialog(mContext);
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}
			if (mView != null) {
				dialog.setView(mView);
			}
			if (mPositiveButtonText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener);
			}
			if (mNegativeButtonText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener);
			}
			if (mNeutralButtonText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText, mNeutralButtonListener);
			}
			dialog.setCancelable(mCancelable);
			if (mCancelable) {
				dialog.setCanceledOnTouchOutside(true);
			}
			dialog.setOnCancelListener(mOnCancelListener);
			return dialog;
		}

		/** setCancelable(cancelable). */
		public Builder d(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/** setMessage(message). */
		public Builder g(CharSequence message) {
			mMessage = message;
			return this;
		}

		/** setNegativeButton(textId, listener). */
		public Builder h(int textId, DialogInterface.OnClickListener listener) {
			return i(mContext.getText(textId), listener);
		}

		/** setNegativeButton(text, listener). */
		public Builder i(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			return this;
		}

		/** setNeutralButton(textId, listener). */
		public Builder j(int textId, DialogInterface.OnClickListener listener) {
			mNeutralButtonText = mContext.getText(textId);
			mNeutralButtonListener = listener;
			return this;
		}

		/** setOnCancelListener(onCancelListener). */
		public Builder k(DialogInterface.OnCancelListener onCancelListener) {
			mOnCancelListener = onCancelListener;
			return this;
		}

		/** The real name of k, which the code also calls. */
		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			return k(onCancelListener);
		}

		/** setPositiveButton(textId, listener). */
		public Builder m(int textId, DialogInterface.OnClickListener listener) {
			return n(mContext.getText(textId), listener);
		}

		/** setPositiveButton(text, listener). */
		public Builder n(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			return this;
		}

		/** setTitle(titleId). */
		public Builder p(int titleId) {
			return q(mContext.getText(titleId));
		}

		/** setTitle(title). */
		public Builder q(CharSequence title) {
			mTitle = title;
			return this;
		}

		/** setView(view). */
		public Builder r(View view) {
			mView = view;
			return this;
		}

		/** show(): creates the dialog and shows it. */
		public AlertDialog s() {
			AlertDialog dialog = a();
			dialog.show();
			return dialog;
		}
	}
}
