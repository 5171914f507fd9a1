/*
 * Gets each result of a request code that PluginRegistry assigned to it, with the code included so
 * one listener can serve several codes.
 */
package com.hg.framework;

import android.content.Intent;

/**
 * Receives the host activity's onActivityResult for a request code handed out by
 * {@link PluginRegistry}.
 */
public interface IActivityResultListener
{
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
