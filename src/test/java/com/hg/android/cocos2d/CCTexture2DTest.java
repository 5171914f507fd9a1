/*
 * Checks how textures are built and kept: an asset becomes a power-of-two GL texture with its
 * image size inside, the premultiplied-alpha setting and the default pixel format shape the bytes
 * sent to GL and the sprite's blending, cached textures get new names after a new context, and
 * sprites retain and release a shared texture. Each test starts from the renderer that
 * GLStage.setUp() returns. The texture cache is shared, so a path added twice gives back the same
 * instance. Static load settings changed by a test are put back in its finally block.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLStage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.HashSet;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import glstandin.GL10StandIn;

@RunWith(RobolectricTestRunner.class)
public class CCTexture2DTest {

	private GLRenderer view;

	@Before
	public void setUp() {
		view = GLStage.setUp();
	}

	@Test
	public void textureFromAssetHasPowerOfTwoSidesAndItsImageSize() {
		// the 192x24 char map of the FPS counter
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage("fps_images.png");

		assertNotEquals(0, texture.name());
		// Each side is rounded up to a power of two: 192 becomes 256 and 24 becomes 32.
		assertEquals(256, texture.pixelsWide());
		assertEquals(32, texture.pixelsHigh());
		assertEquals(192, texture.contentSize().width, 0);
		assertEquals(24, texture.contentSize().height, 0);
		// The used fraction of the texture is 192/256 = 0.75 across and 24/32 = 0.75 down.
		assertEquals(0.75f, texture.maxS(), 0);
		assertEquals(0.75f, texture.maxT(), 0);
		assertSame(texture, CCTextureCache.sharedTextureCache().addImage("fps_images.png"));
	}

	/** The RGBA8888 pixel at the index, as 0xRRGGBBAA. */
	private static int rgba(ByteBuffer pixels, int index) {
		// Each pixel takes four bytes, so it starts at index * 4. Masking with 0xff stops a byte
		// such as 0x80 from sign-extending into the higher bits; the bytes 80 00 00 80 come out as
		// 0x80000080.
		int value = 0;
		for (int i = 0; i < 4; i++)
			value = value << 8 | (pixels.get(index * 4 + i) & 0xff);
		return value;
	}

	@Test
	public void premultipliedAlphaDecidesTheUploadedPixelsAndTheBlending() {
		// the pixels that go up to GL
		GL10 standIn = GL10StandIn.create();
		ByteBuffer[] uploaded = new ByteBuffer[1];
		// Every GL call goes on to the real GL object, so the texture is still made. The pixels of
		// glTexImage2D, its ninth argument, are copied out first, so uploaded[0] holds the latest
		// upload.
		view.onDrawFrame((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			if (method.getName().equals("glTexImage2D"))
				uploaded[0] = (ByteBuffer) args[8];
			return method.invoke(standIn, args);
		}));
		// a 3x5 image in a 4x8 texture, its first pixel half-transparent red
		Bitmap image = Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
		// ARGB order: alpha 0x80, red 0xff.
		image.setPixel(0, 0, 0x80ff0000);
		image.setPixel(2, 0, 0xff00ff00);
		try {
			CCTexture2D.setLoadWithPreMultipliedAlpha(CCTexture2D.TexturePreMultiplied.kTexturePreMultiplied_No);
			CCTexture2D straight = new CCTexture2D();
			straight.initWithImage(image);
			// With straight alpha the red stays at 0xff and the alpha moves to the last byte.
			assertEquals(0xff000080, rgba(uploaded[0], 0));
			assertFalse(straight.hasPremultipliedAlpha());
			assertEquals(GLES10.GL_SRC_ALPHA, CCSprite.spriteWithTexture(straight).blendFunc()[0]);

			CCTexture2D.setLoadWithPreMultipliedAlpha(CCTexture2D.TexturePreMultiplied.kTexturePreMultiplied_Yes);
			CCTexture2D premultiplied = new CCTexture2D();
			premultiplied.initWithImage(image);
			// Premultiplying scales red by 0x80/0xff, so 0xff becomes 0x80.
			assertEquals(0x80000080, rgba(uploaded[0], 0));
			assertTrue(premultiplied.hasPremultipliedAlpha());
			assertEquals(GLES10.GL_ONE, CCSprite.spriteWithTexture(premultiplied).blendFunc()[0]);
			// The 3x5 image is padded to 4x8, so maxT = 5/8 = 0.625.
			assertEquals(4, premultiplied.pixelsWide());
			assertEquals(0.625f, premultiplied.maxT(), 0);
			// the padding beyond the image is transparent
			assertEquals(0, rgba(uploaded[0], 3));

			// RGBA4444: four bits each, the green pixel 0x0f0f
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
			new CCTexture2D().initWithImage(image);
			// Premultiplied red at four bits a channel: red 8, green 0, blue 0, alpha 8.
			assertEquals((short) 0x8008, uploaded[0].getShort(0));
			// Pixels take two bytes here, so pixel 2 starts at byte 4.
			assertEquals((short) 0x0f0f, uploaded[0].getShort(2 * 2));
		} finally {
			// These are put back so later tests load with the defaults again.
			CCTexture2D.setLoadWithPreMultipliedAlpha(CCTexture2D.TexturePreMultiplied.kTexturePreMultiplied_Yes);
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}
	}

	@Test
	public void reloadAfterLostContextKeepsEveryCachedTextureUsable() {
		CCTextureCache cache = CCTextureCache.sharedTextureCache();
		// the director loaded the FPS char map as RGBA4444
		CCTexture2D fps = cache.addImage("fps_images.png");
		CCTexture2D hd = cache.addImage("fps_images-hd.png");
		// Saved now so the test can show that the reload keeps each texture's own format.
		CCTexture2D.Texture2DPixelFormat fpsFormat = fps.pixelFormat();

		// The new context knows none of the old names; it has made one texture of its own.
		GL10 gl = GL10StandIn.create();
		// A fresh GL object passed to the renderer stands for a new context.
		view.onDrawFrame(gl);
		int[] own = new int[1];
		// Taking a name first means reloaded textures must ask the new context for names, which
		// then come after this one.
		gl.glGenTextures(1, own, 0);
		cache.reloadTextures();

		assertSame(fps, cache.addImage("fps_images.png"));
		assertSame(hd, cache.addImage("fps_images-hd.png"));
		HashSet<Integer> names = new HashSet<Integer>();
		for (CCTexture2D texture : new CCTexture2D[] { fps, hd }) {
			// After the reload, neither texture is waiting to be uploaded again.
			assertFalse(texture.isDirty());
			assertTrue(texture.name() > own[0]);
			names.add(texture.name());
		}
		assertEquals(2, names.size());
		assertEquals(fpsFormat, fps.pixelFormat());
		assertEquals(CCTexture2D.defaultAlphaPixelFormat(), hd.pixelFormat());
		// The -hd char map is 384 pixels wide, twice the 192 of the plain one.
		assertEquals(384, hd.contentSizeInPixels().width, 0);
	}

	@Test
	public void aDeallocatedSpriteGivesBackItsRetainOfTheCachedTexture() throws Exception {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage("fps_images.png");
		// The retain count is private to NSObject, so it is read by reflection. The starting value
		// already includes the cache's hold.
		Field retainCount = NSObject.class.getDeclaredField("retainCount");
		retainCount.setAccessible(true);
		int held = retainCount.getInt(texture);

		CCSprite sprite = CCSprite.spriteWithTexture(texture);
		CCSprite sharing = CCSprite.spriteWithTexture(texture);
		// Each sprite made with the texture retains it once.
		assertEquals(held + 2, retainCount.getInt(texture));
		sprite.dealloc();
		assertEquals(held + 1, retainCount.getInt(texture));
		// the other sprite and the cache keep the texture and its GL name
		assertSame(texture, sharing.texture());
		assertSame(texture, CCTextureCache.sharedTextureCache().addImage("fps_images.png"));
		assertNotEquals(0, texture.name());
		// a sprite without a texture has none to give back
		CCSprite.node(CCSprite.class).dealloc();
	}
}
