/*
 * Lets the manager ask whether a dialog of a given request type would show, request one, and pass
 * on button presses by id.
 */
package com.hg.framework.manager;

/**
 * A dialog backend, created by class name and driven by the {@link DialogManager}.
 */
public interface DialogBackend
{
	void init();

	void dispose();

	boolean checkShowDialog(DialogRequestType requestType);

	boolean requestDialog(DialogRequestType requestType);

	void sendDialogButtonPressed(int buttonId);
}
