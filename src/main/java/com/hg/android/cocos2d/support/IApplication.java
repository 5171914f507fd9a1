package com.hg.android.cocos2d.support;

import javax.microedition.khronos.opengles.GL10;

/**
 * Callbacks from the engine to the hosting application. Some come from the GL thread.
 */
public interface IApplication {
	/** The first GL surface is ready: set up the director and run the first scene. */
	void applicationDidFinishLaunching();

	/** The GL context was recreated; textures must be reloaded. */
	void onContextLost(GL10 gl);

	/** Shows or hides the loading view. */
	void setLoaderVisibility(boolean visibility);

	/** The user touched the game view. */
	void userInteraction();

	/** The activity came back to the foreground. */
	void onAppResumed();
}
