/*
 * Keeps a node's eye, center and up vectors together with a dirty flag. init and restore put the
 * camera at its default place and clear the flag, actions such as CCOrbitCamera move it and set
 * the flag, and locate applies gluLookAt only while the flag is set.
 */
package com.hg.android.cocos2d;

import android.opengl.GLU;

import com.hg.android.CoreTypes.NSObject;

/**
 * A node's eye, center and up vectors, applied with gluLookAt when the node is transformed.
 */
public class CCCamera extends NSObject {

	protected float eyeX_, eyeY_, eyeZ_;
	protected float centerX_, centerY_, centerZ_;
	protected float upX_, upY_, upZ_;
	protected boolean dirty_;

	/** The eye sits this far above the node by default, looking down at it. */
	static float getZEye() {
		return Math.ulp(1.0f);
	}

	@Override
	public void init() {
		super.init();
		restore();
	}

	/** @return whether the camera was moved from its default place */
	public boolean dirty() {
		return dirty_;
	}

	/** Applies the camera to the current GL matrix; at its default place it changes nothing. */
	public void locate() {
		if (dirty_)
			GLU.gluLookAt(CCDirector.sharedDirector().openGLView().gl(), eyeX_, eyeY_, eyeZ_, centerX_, centerY_, centerZ_, upX_, upY_, upZ_);
	}

	/** Puts the camera back to its default place. */
	public void restore() {
		eyeX_ = eyeY_ = 0.0f;
		eyeZ_ = getZEye();

		centerX_ = centerY_ = centerZ_ = 0.0f;

		upX_ = 0.0f;
		// Up is +y, so the view's vertical axis stays upright.
		upY_ = 1.0f;
		upZ_ = 0.0f;

		dirty_ = false;
	}
}
