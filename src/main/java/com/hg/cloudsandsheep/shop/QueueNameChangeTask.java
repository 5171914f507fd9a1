package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCActionInstant;

/**
 * This private helper class is a runnable task for changing the name of the
 * sheep based on the entries in the name field.  It instantiates a new
 * SetSheepNameAction which applies the name to the sheep.
 */
class QueueNameChangeTask implements Runnable {
	final ConfirmNameClickListener listener;
	
	/**
	 * The constructor
	 * 
	 * @param confirmNameClickListener the helper class that launched this
	 * 		task
	 */
	QueueNameChangeTask(ConfirmNameClickListener confirmNameClickListener) {
		listener = confirmNameClickListener;
	}

	@Override
	public void run() {
		// Surrounding spaces are trimmed. A blank entry becomes an empty string, and setName
		// decides whether to accept it.
		String name = listener.nameField.getText().toString().trim();
		CCActionInstant setName = new SetSheepNameAction(this, name);
		// Initialised before it is handed to the sheep to run.
		setName.init();
		listener.dialog.sheep.runAction(setName);
	}
}
