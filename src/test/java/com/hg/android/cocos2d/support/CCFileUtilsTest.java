/*
 * Tests CCFileUtils paths. With retina on, fullPathFromRelativePath picks the -hd variant where
 * that asset exists, ccRemoveHDSuffixFromFile maps it back only while retina is on, and an -hd
 * texture reports half its pixel size in points. The second test covers relative paths being
 * joined and normalised as the TMX parser does.
 */
package com.hg.android.cocos2d.support;

import static org.junit.Assert.assertEquals;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCFileUtilsTest {

	@Test
	public void retinaLoadsTheHdFileWhereThereIsOneUnderThePlainKey() {
		GLStage.setUp();
		CCDirector director = CCDirector.sharedDirector();
		// The cache is emptied before and after, so a texture loaded at the other scale can't be
		// returned from it.
		CCTextureCache.sharedTextureCache().removeAllTextures();
		try {
			director.enableRetinaDisplay(true);
			assertEquals("fps_images-hd.png", CCFileUtils.fullPathFromRelativePath("fps_images.png"));
			// There is no -hd file for this plist, so its path stays as it is.
			assertEquals("particles_rain.plist", CCFileUtils.fullPathFromRelativePath("particles_rain.plist"));
			assertEquals("fps_images.png", CCFileUtils.ccRemoveHDSuffixFromFile("fps_images-hd.png"));

			// the 384x48 -hd image, as big in points as the plain one
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage("fps_images-hd.png");
			assertEquals(384, texture.contentSizeInPixels().width, 0);
			// 384 pixels at the retina factor of 2 are 192 points, the size of the plain image.
			assertEquals(192, texture.contentSize().width, 0);
			assertEquals(24, texture.contentSize().height, 0);
		} finally {
			// Done in finally so a failed assertion doesn't leave retina on for later tests.
			director.enableRetinaDisplay(false);
			CCTextureCache.sharedTextureCache().removeAllTextures();
		}
		assertEquals("fps_images.png", CCFileUtils.fullPathFromRelativePath("fps_images.png"));
		// With retina off the suffix is kept.
		assertEquals("fps_images-hd.png", CCFileUtils.ccRemoveHDSuffixFromFile("fps_images-hd.png"));
	}

	/**
	 * "maps/a.tmx" loses its file name to give "maps"; in "maps/../img/./tiles.png" the ".."
	 * cancels "maps" and the "." is dropped, leaving "img/tiles.png".
	 */
	@Test
	public void tmxImagePathIsJoinedAndNormalised() {
		// CCTMXXMLParser: the image source relative to the map's folder
		assertEquals("img/tiles.png", CCFileUtils.fixPath(CCFileUtils.stringByDeletingLastPathComponent("maps/a.tmx") + "/../img/./tiles.png"));
		// A map with no folder gives just the file name, with no leading separator.
		assertEquals("tiles.png", CCFileUtils.fixPath(CCFileUtils.stringByDeletingLastPathComponent("a.tmx") + "/tiles.png"));
		// A doubled separator and a trailing one are both removed.
		assertEquals("a/b", CCFileUtils.fixPath("a//b/"));
	}
}
