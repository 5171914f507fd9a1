package com.hg.cloudsandsheep.shop;

import android.content.DialogInterface;

import com.hg.android.cocos2d.CCDirector;

class DismissRewardListener implements DialogInterface.OnClickListener {
/**
 * This private helper class is called, if the dialog asking for a new name
 * for the sheep is closed with the give-up button; the price is refunded.
 */

	final NameDialogTask dialogTask;
	
	/**
	 * The constructor
	 * 
	 * @param NameDialogTask the NameDialogTask who called the dialog
	 */
	DismissRewardListener(NameDialogTask NameDialogTask) {
		dialogTask = NameDialogTask;
	}

	/**
	 * Refunds the iron's current mPrice after closing the dialog and resuming the director.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		CCDirector.sharedDirector().resume();
		dialogTask.scene.hud.addHappyPoints(dialogTask.iron.mPrice);
	}
}
