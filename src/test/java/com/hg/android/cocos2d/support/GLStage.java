/*
 * Gives tests that run no activity the state after the first surface. Resources are set up on the
 * Robolectric application, a GLRenderer on a 480x320 view gets a GL context through one
 * onDrawFrame, and that renderer becomes the director's OpenGL view. Tests call setUp before each
 * test and can keep the returned renderer to hand it other contexts later.
 */
package com.hg.android.cocos2d.support;

import android.content.Context;
import android.graphics.Rect;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;

import org.robolectric.RuntimeEnvironment;

import glstandin.GL10StandIn;

/** For the tests that run no activity: the director on a view with a GL context, as after the first surface. */
public final class GLStage {

	private GLStage() {
	}

	public static GLRenderer setUp() {
		Context context = RuntimeEnvironment.getApplication();
		ResHandler.setup(context, context.getPackageName());
		GLRenderer view = new GLRenderer(context, new Rect(0, 0, 480, 320), new GLSurfaceView(context, null));
		// One frame with a new GL10 gives the renderer a context before the director uses it.
		view.onDrawFrame(GL10StandIn.create());
		CCDirector.sharedDirector().setOpenGLView(view);
		return view;
	}
}
