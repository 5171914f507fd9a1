package com.hg.cloudsandsheep.shop;

import android.content.DialogInterface;
import android.widget.EditText;

import com.hg.android.cocos2d.CCDirector;

/**
 * This private helper class is meant for the OnClick-listener of the
 * branding iron, if a nice new name has been found for the sheep.
 */
class ConfirmNameClickListener implements DialogInterface.OnClickListener {
	final NameDialogTask dialog;
	final EditText nameField;
	
	/**
	 * The constructor
	 * 
	 * @param NameDialogTask the task that shows the naming dialog
	 * @param EditText the field holding the entered name
	 */
	ConfirmNameClickListener(NameDialogTask NameDialogTask, EditText EditText) {
		dialog = NameDialogTask;
		nameField = EditText;
	}

	/**
	 * The rename is queued onto the GL view's event queue so it happens on the game side, not on
	 * the UI thread. The director is then resumed.
	 */
	@Override
	public void onClick(DialogInterface di, int which) {
		CCDirector.sharedDirector().openGLView().queueEvent(
				new QueueNameChangeTask(this));
		di.dismiss();
		CCDirector.sharedDirector().resume();
	}
}
