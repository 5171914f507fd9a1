package com.hg.cloudsandsheep.shop;

import android.content.DialogInterface;

class CancelRewardListener implements DialogInterface.OnCancelListener {
/**
 * This private helper class is called, if the dialog asking for a new name
 * for the sheep is cancelled; the price is refunded.
 */

	final NameDialogTask dialogTask;
	
	/**
	 * The constructor
	 * 
	 * @param dialogTask the NameDialogTask who called the dialog
	 */
	CancelRewardListener(NameDialogTask dialogTask) {
		this.dialogTask = dialogTask;
	}

	/**
	 * Back key or outside touch. This refunds the iron's current mPrice but does not resume the
	 * director.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		dialogTask.scene.hud.addHappyPoints(dialogTask.iron.mPrice);
	}
}
