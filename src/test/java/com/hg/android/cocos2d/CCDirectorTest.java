package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLStage;
import com.hg.android.cocos2d.support.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import glstandin.GL10StandIn;

@RunWith(RobolectricTestRunner.class)
public class CCDirectorTest {

	@Test
	public void retinaBeforeTheViewIsAttachedTakesEffectWithTheView() {
		// the shared director on a view, which makes the textures; then one of its own, with the
		// default 3D projection and no view
		GLStage.setUp();
		float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		CCDirector director = new CCDirector.CCTimerDirector();
		director.init();
		try {
			assertTrue(director.enableRetinaDisplay(true));
			assertEquals(2, CCMacros.CC_CONTENT_SCALE_FACTOR(), 0);

			// the view, once attached, gets the projection and the factor: 480x320 pixels, 240x160 points
			Context context = RuntimeEnvironment.getApplication();
			GLRenderer view = new GLRenderer(context, new Rect(0, 0, 480, 320), new GLSurfaceView(context, null));
			view.onDrawFrame(GL10StandIn.create());
			director.setOpenGLView(view);
			assertEquals(CCDirector.ccDirectorProjection.kCCDirectorProjection3D, director.projection());
			assertEquals(240, view.size().width, 0);
		} finally {
			director.setContentScaleFactor(scale);
		}
	}
}
