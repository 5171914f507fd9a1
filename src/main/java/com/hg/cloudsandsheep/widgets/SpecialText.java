/*
 * An EditText that, when Back is released while it has focus before the input method, fires the
 * Done editor action.
 */
package com.hg.cloudsandsheep.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Editable caption field of the screenshot screen. Closing the keyboard with Back ends the
 * editing as the keyboard's Done key does, so the screen's editor listener puts the caption back
 * onto the photo.
 */
public class SpecialText extends EditText {

	public SpecialText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release counts, so one press fires Done once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()) {
			onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		// The key is still passed on, so the default handling of Back closes the keyboard too.
		return super.onKeyPreIme(keyCode, event);
	}
}
