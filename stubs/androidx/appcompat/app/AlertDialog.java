/* Stand-in for appcompat's AlertDialog: the real library is not served here. */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog with a title, a message or a view of its own, and up to three buttons. It is the SDK's
 * android.app.AlertDialog underneath, so it looks and behaves as the platform's does. Members the
 * game calls only.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		// The platform constructor resolves the theme's android:alertDialogTheme, while
		// appcompat's resolves its own alertDialogTheme attribute, so a dialog theme set only
		// through appcompat's attribute is not applied here.
		super(context);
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

		public AlertDialog create() {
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

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			mNeutralButtonText = mContext.getText(textId);
			mNeutralButtonListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			mOnCancelListener = onCancelListener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setTitle(int titleId) {
			return setTitle(mContext.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		/** Creates the dialog and shows it. */
		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
