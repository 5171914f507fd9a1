package com.hg.framework.listener;

/**
 * Receives the button presses of the dialogs of the
 * {@link com.hg.framework.manager.DialogManager}.
 */
public interface IDialogBackendListener
{
	/**
	 * @param identifier the dialog module's key.
	 * @param button the backend's button number, e.g. 0 for rate and 1 for later in a rate-me
	 *            dialog.
	 */
	void onDialogButtonPressed(String identifier, int button);
}
