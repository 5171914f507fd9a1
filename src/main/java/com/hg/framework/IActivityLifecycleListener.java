/*
 * Lists one callback per Activity lifecycle method; PluginRegistry calls them on each registered
 * listener in registration order.
 */
package com.hg.framework;

/**
 * Receives the host activity's lifecycle events through {@link PluginRegistry}.
 */
public interface IActivityLifecycleListener
{
	void onCreate();

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();
}
