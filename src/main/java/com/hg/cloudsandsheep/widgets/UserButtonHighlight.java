package com.hg.cloudsandsheep.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Highlight label shown next to the share button of the screenshot screen.
 */
public class UserButtonHighlight extends TextView {

	public UserButtonHighlight(Context context) {
		super(context);
	}

	public UserButtonHighlight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
