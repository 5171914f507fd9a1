package com.hg.cloudsandsheep.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Editable caption field of the screenshot screen.
 */
public class SpecialText extends EditText {

	public SpecialText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
