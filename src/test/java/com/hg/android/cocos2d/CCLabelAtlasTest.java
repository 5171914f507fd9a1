/*
 * Checks that the director's frames-per-second label builds one quad per character and is 16 wide
 * per character and 24 high. A shorter string shrinks both the quad count and the width.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;

import com.hg.android.cocos2d.support.GLStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCLabelAtlasTest {

	@Test
	public void directorsFpsCounterHasOneCellPerCharacter() {
		GLStage.setUp();

		// made by the director from fps_images.png with 16x24 cells starting at '.'
		CCLabelAtlas fps = CCDirector.sharedDirector().FPSLabel_;
		fps.setString("59.75");
		// The five characters of "59.75" give five quads and a width of 5 × 16 = 80.
		assertEquals(5, fps.textureAtlas_.totalQuads());
		assertEquals(5 * 16, fps.contentSize().width, 0.001f);
		assertEquals(24, fps.contentSize().height, 0.001f);

		fps.setString("9.5");
		// The three characters of "9.5" leave three quads and a width of 48.
		assertEquals(3, fps.textureAtlas_.totalQuads());
		assertEquals(3 * 16, fps.contentSize().width, 0.001f);
	}
}
