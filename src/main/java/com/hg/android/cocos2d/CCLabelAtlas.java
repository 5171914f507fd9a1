package com.hg.android.cocos2d;

/** A label drawn from a character map image with fixed-size cells (the FPS counter). */
public class CCLabelAtlas extends CCNode implements CCProtocols.CCLabelProtocol {

	/**
	 * Creates a label from the char map file, whose cells are itemWidth x itemHeight and start with
	 * startCharMap.
	 */
	public static <T extends CCLabelAtlas> T labelWithString(Class<T> clazz, String string, String charMapFile,
			int itemWidth, int itemHeight, char startCharMap) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void setString(String string) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void draw() {
		throw new UnsupportedOperationException("gap");
	}
}
