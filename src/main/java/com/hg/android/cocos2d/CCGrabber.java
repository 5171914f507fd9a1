package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/** Renders into a texture through an OES framebuffer (for CCGrid effects). */
public class CCGrabber extends NSObject {

	/** Attaches the texture to the grabber's framebuffer. */
	public void grab(CCTexture2D texture) {
		throw new UnsupportedOperationException("gap");
	}

	/** Binds the framebuffer and clears it, so the next draws go into the texture. */
	public void beforeRender(CCTexture2D texture) {
		throw new UnsupportedOperationException("gap");
	}

	/** Restores the previous framebuffer. */
	public void afterRender(CCTexture2D texture) {
		throw new UnsupportedOperationException("gap");
	}
}
