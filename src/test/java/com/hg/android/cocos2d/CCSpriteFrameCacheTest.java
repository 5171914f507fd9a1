/*
 * Tests CCSpriteFrameCache filled from a format-2 sprite sheet plist that is parsed from memory.
 * It covers frames looked up by name, a sprite made from a frame with that frame's texture, rect,
 * untrimmed size and offset, and IllegalArgumentException for a missing file or an unsupported
 * format. setUp purges the shared cache, so frames added by one test can't answer another test's
 * lookup.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.support.GLStage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCSpriteFrameCacheTest {

	/** A 64x32 sheet of two frames: "a.png" trimmed from 32x20, "b.png" turned in the sheet. */
	private static final String SHEET = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<plist version=\"1.0\">\n<dict>\n"
			+ "\t<key>frames</key>\n\t<dict>\n"
			+ "\t\t<key>a.png</key>\n\t\t<dict>\n"
			+ "\t\t\t<key>frame</key><string>{{2,4},{30,16}}</string>\n"
			+ "\t\t\t<key>offset</key><string>{-1,2}</string>\n"
			+ "\t\t\t<key>rotated</key><false/>\n"
			+ "\t\t\t<key>sourceSize</key><string>{32,20}</string>\n"
			+ "\t\t</dict>\n"
			+ "\t\t<key>b.png</key>\n\t\t<dict>\n"
			+ "\t\t\t<key>frame</key><string>{{40,0},{24,8}}</string>\n"
			+ "\t\t\t<key>offset</key><string>{0,0}</string>\n"
			+ "\t\t\t<key>rotated</key><true/>\n"
			+ "\t\t\t<key>sourceSize</key><string>{24,8}</string>\n"
			+ "\t\t</dict>\n"
			+ "\t</dict>\n"
			+ "\t<key>metadata</key>\n\t<dict>\n"
			+ "\t\t<key>format</key><integer>2</integer>\n"
			+ "\t\t<key>textureFileName</key><string>sheet.png</string>\n"
			+ "\t</dict>\n"
			+ "</dict>\n</plist>\n";

	@Before
	public void setUp() {
		GLStage.setUp();
		// The shared cache is a singleton, so it is emptied before each test.
		CCSpriteFrameCache.purgeSharedSpriteFrameCache();
	}

	private static NSDictionary dictionary(String plist) {
		// Parses the plist text from memory, encoded as UTF-8 to match its XML declaration, so no
		// asset file is needed.
		return NSDictionary.dictionaryWithInputStream(null, new ByteArrayInputStream(plist.getBytes(StandardCharsets.UTF_8)));
	}

	private static void assertRect(float x, float y, float w, float h, CGGeometry.CGRect r) {
		// A delta of 0 asks for exact equality, which fits because every expected value is a small
		// integer from the plist.
		assertEquals(x, r.origin.x, 0);
		assertEquals(y, r.origin.y, 0);
		assertEquals(w, r.size.width, 0);
		assertEquals(h, r.size.height, 0);
	}

	@Test
	public void sheetFillsTheCacheAndASpriteOfAFrameHasItsRect() {
		// A blank 64x32 bitmap registered under the sheet's textureFileName and passed in
		// explicitly, so the frames use this texture.
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888), "sheet.png");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithDictionary(dictionary(SHEET), texture);

		CCSprite a = CCSprite.spriteWithSpriteFrameName("a.png");
		assertSame(texture, a.texture());
		// The texture rect is the frame's {{2,4},{30,16}} from the plist.
		assertRect(2, 4, 30, 16, a.textureRect());
		// the untrimmed size, and the frame's offset from its centre
		assertEquals(32, a.contentSize().width, 0);
		assertEquals(20, a.contentSize().height, 0);
		// The offset in pixels is the plist offset plus half the trimmed margin: x is -1 + (32 -
		// 30) / 2 = 0 and y is 2 + (20 - 16) / 2 = 4.
		assertEquals(-1 + 1, a.offsetPositionInPixels().x, 0);
		assertEquals(2 + 2, a.offsetPositionInPixels().y, 0);

		CCSpriteFrame b = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("b.png");
		// The rect of a rotated frame stays as written in the plist, 24x8, with width and height
		// not swapped.
		assertTrue(b.rotated());
		assertRect(40, 0, 24, 8, b.rect());
		// An unknown name gives null rather than an exception.
		assertNull(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("c.png"));
	}

	@Test
	public void missingPlistOrUnknownFormatFailsLoudly() {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		assertThrows(IllegalArgumentException.class, () -> cache.addSpriteFramesWithFile("no_such_sheet.plist"));
		// Only the format integer differs from the sheet that loads in the other test, so the
		// format alone is what gets rejected.
		NSDictionary format3 = dictionary(SHEET.replace("<integer>2</integer>", "<integer>3</integer>"));
		assertThrows(IllegalArgumentException.class, () -> cache.addSpriteFramesWithDictionary(format3, null));
	}
}
