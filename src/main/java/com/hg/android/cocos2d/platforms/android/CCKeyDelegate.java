/*
 * Callbacks of CCKeyDispatcher: a delegate gets ccKeyUp only for a key code that its own ccKeyDown
 * claimed by returning true.
 */
package com.hg.android.cocos2d.platforms.android;

import android.view.KeyEvent;

/**
 * Receiver of key events from CCKeyDispatcher.
 */
public interface CCKeyDelegate {
	/** @return true to claim the key (and swallow it, if the delegate was added so) */
	boolean ccKeyDown(KeyEvent event, int keyCode);

	void ccKeyUp(KeyEvent event, int keyCode);
}
