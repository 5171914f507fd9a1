/*
 * Keeps the running activity in a static field for code that has no Context. It forwards each
 * lifecycle callback and each activity result to PluginRegistry, always after the superclass has
 * handled it.
 */
package com.hg.android.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.framework.PluginRegistry;

/**
 * The engine's host Activity, superclass of the game's activity. The game view (a GLSurfaceView
 * in the game's layout) gets its own touches and keys; this activity hands on what the view
 * can't see: the touchpad events that come to the activity, its lifecycle and the results of the
 * activities it started, which go to the framework's plugins.
 */
public class Application extends Activity {

	/** The running host activity. */
	public static Application instance;

	/** The layout that holds the ad views over the GL view. */
	protected RelativeLayout mLayout;

	/**
	 * Null until the first onCreate. Nothing here clears it in onDestroy, so it keeps the last
	 * activity that was created.
	 */
	public static Application getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and before the plugins hear of the creation, so anything that
		// runs during creation can already reach the activity through getInstance.
		instance = this;
		super.onCreate(savedInstanceState);
		// Plugins learn of each lifecycle step only after the superclass has finished it, here and
		// in every callback below.
		PluginRegistry.fireOnCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PluginRegistry.fireOnStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginRegistry.fireOnRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginRegistry.fireOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginRegistry.fireOnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginRegistry.fireOnStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginRegistry.fireOnDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Plugins get every result, including those for requests the activity itself made; each
		// plugin has to check the request code.
		PluginRegistry.fireOnActivityResult(requestCode, resultCode, data);
	}

	/** Sets the layout that holds the ad views over the GL view. */
	public void setLayout(RelativeLayout layout) {
		mLayout = layout;
	}

	/** Touchpad events go to the engine's touch dispatcher; everything else to the views. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the dispatcher reports the event as handled, it is consumed here and no view
		// receives it.
		if (CCTouchDispatcher.handleActivityEvent(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
}
