package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/**
 * A node's eye, center and up vectors, applied with gluLookAt when the node is transformed.
 */
public class CCCamera extends NSObject {

	/** @return whether the camera was moved from its default place */
	public boolean dirty() {
		throw new UnsupportedOperationException("gap");
	}

	/** Applies the camera to the current GL matrix. */
	public void locate() {
		throw new UnsupportedOperationException("gap");
	}

	/** Puts the camera back to its default place. */
	public void restore() {
		throw new UnsupportedOperationException("gap");
	}
}
