package com.hg.android.cocos2d.support;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import glstandin.GL10StandIn;

@RunWith(RobolectricTestRunner.class)
public class CCFileUtilsTest {

	@Test
	public void retinaLoadsTheHdFileWhereThereIsOneUnderThePlainKey() {
		Context context = RuntimeEnvironment.getApplication();
		ResHandler.setup(context, context.getPackageName());
		GLRenderer view = new GLRenderer(context, new Rect(0, 0, 480, 320), new GLSurfaceView(context, null));
		view.onDrawFrame(GL10StandIn.create());
		CCDirector director = CCDirector.sharedDirector();
		director.setOpenGLView(view);
		CCTextureCache.sharedTextureCache().removeAllTextures();
		try {
			director.enableRetinaDisplay(true);
			assertEquals("fps_images-hd.png", CCFileUtils.fullPathFromRelativePath("fps_images.png"));
			assertEquals("particles_rain.plist", CCFileUtils.fullPathFromRelativePath("particles_rain.plist"));
			assertEquals("fps_images.png", CCFileUtils.ccRemoveHDSuffixFromFile("fps_images-hd.png"));

			// the 384x48 -hd image, as big in points as the plain one
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage("fps_images-hd.png");
			assertEquals(384, texture.contentSizeInPixels().width, 0);
			assertEquals(192, texture.contentSize().width, 0);
			assertEquals(24, texture.contentSize().height, 0);
		} finally {
			director.enableRetinaDisplay(false);
			CCTextureCache.sharedTextureCache().removeAllTextures();
		}
		assertEquals("fps_images.png", CCFileUtils.fullPathFromRelativePath("fps_images.png"));
		assertEquals("fps_images-hd.png", CCFileUtils.ccRemoveHDSuffixFromFile("fps_images-hd.png"));
	}

	@Test
	public void tmxImagePathIsJoinedAndNormalised() {
		// CCTMXXMLParser: the image source relative to the map's folder
		assertEquals("img/tiles.png", CCFileUtils.fixPath(CCFileUtils.stringByDeletingLastPathComponent("maps/a.tmx") + "/../img/./tiles.png"));
		assertEquals("tiles.png", CCFileUtils.fixPath(CCFileUtils.stringByDeletingLastPathComponent("a.tmx") + "/tiles.png"));
		assertEquals("a/b", CCFileUtils.fixPath("a//b/"));
	}
}
