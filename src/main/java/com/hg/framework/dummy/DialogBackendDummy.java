/*
 * Implements DialogBackend with no state: the constructor ignores its arguments, init and dispose
 * do nothing, and both dialog queries return false. The caller therefore sees a backend that never
 * shows a dialog and never sends a button press.
 */
package com.hg.framework.dummy;

import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

/**
 * A dummy dialog backend for a dialog this build does not have: no dialog is ever shown, so every
 * request is answered with false and there are no buttons.
 */
public class DialogBackendDummy implements DialogBackend {

	/**
	 * The constructor of the dialog backend.
	 *
	 * @param moduleIdentifier The unique identifier of the backend.
	 * @param properties A reference to a key-value store that stores all
	 *                   settings provided by the framework.
	 */
	public DialogBackendDummy(final String moduleIdentifier, final HashMap<String, String> properties) {
	}

	/**
	 * Callback to dispose the backend.
	 */
	@Override
	public void dispose() {

	}

	/**
	 * Callback to init the backend.
	 */
	@Override
	public void init() {

	}

	/**
	 * false for every request type, which the argument does not change.
	 */
	@Override
	public boolean checkShowDialog(final DialogRequestType requestType) {
		return false;
	}

	@Override
	public boolean requestDialog(final DialogRequestType requestType) {
		// Returns false without looking at the request type, and no button event can follow.
		return false;
	}

	/**
	 * There is no dialog whose button could be pressed.
	 */
	@Override
	public void sendDialogButtonPressed(final int buttonId) {
	}
}
