package com.hg.android.cocos2dx;

import android.app.Activity;
import android.widget.RelativeLayout;

/** The engine's host Activity, superclass of the game's activity. */
public class Application extends Activity {

	/** The running host activity. */
	public static Application instance;

	public Application() {
		instance = this;
	}

	public static Application getInstance() {
		return instance;
	}

	/** Sets the layout that holds the ad views over the GL view. */
	public void setLayout(RelativeLayout layout) {
		throw new UnsupportedOperationException("gap");
	}
}
