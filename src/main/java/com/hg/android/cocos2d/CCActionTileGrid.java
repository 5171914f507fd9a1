package com.hg.android.cocos2d;

import com.hg.android.cocos2d.CCActionGrid.CCTiledGrid3DAction;

/** Tiled grid actions (used by the tile transitions). */
public class CCActionTileGrid {

	/** Fades out the tiles from the bottom left towards the top right. */
	public static class CCFadeOutTRTiles extends CCTiledGrid3DAction {
		@Override
		public void update(float time) {
			throw new UnsupportedOperationException("gap");
		}
	}

	/** Fades out the tiles from the top right towards the bottom left. */
	public static class CCFadeOutBLTiles extends CCFadeOutTRTiles {
	}

	/** Fades out the tiles from the bottom upwards. */
	public static class CCFadeOutUpTiles extends CCFadeOutTRTiles {
	}

	/** Fades out the tiles from the top downwards. */
	public static class CCFadeOutDownTiles extends CCFadeOutUpTiles {
	}

	/** Turns off the tiles in random order. */
	public static class CCTurnOffTiles extends CCTiledGrid3DAction {
		@Override
		public void update(float time) {
			throw new UnsupportedOperationException("gap");
		}
	}

	/** Slides the rows out, alternately left and right. */
	public static class CCSplitRows extends CCTiledGrid3DAction {
		public static <T extends CCSplitRows> T actionWithRows(Class<T> clazz, int rows, float duration) {
			throw new UnsupportedOperationException("gap");
		}

		@Override
		public void update(float time) {
			throw new UnsupportedOperationException("gap");
		}
	}

	/** Slides the columns out, alternately up and down. */
	public static class CCSplitCols extends CCTiledGrid3DAction {
		public static <T extends CCSplitCols> T actionWithCols(Class<T> clazz, int cols, float duration) {
			throw new UnsupportedOperationException("gap");
		}

		@Override
		public void update(float time) {
			throw new UnsupportedOperationException("gap");
		}
	}
}
