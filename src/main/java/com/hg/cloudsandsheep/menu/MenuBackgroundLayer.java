/*
 * createWithFrameNames picks tiles from the frame names with a seeded Random, so the same seed
 * always gives the same row, and it records each tile's starting x. setOffset moves every tile
 * from that starting x and never from its current position, so offsets are absolute and can be set
 * in any order.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

import java.util.ArrayList;
import java.util.Random;

/**
 * One parallax row of the main-menu background, tiled from the given frames in an order drawn
 * from the seed. setOffset scrolls it.
 * 
 * The row of tiles is one width plus its widest tile long and wraps around: a tile that is
 * scrolled off one end comes in again at the other, so the width is always covered.
 */
public class MenuBackgroundLayer extends CCNode {

	private CCSprite[] mTiles;
	/** Position of each tile at offset 0. */
	private float[] mTilesX;
	/** Length of the whole row of tiles. */
	private float mRowWidth;
	/** Width of the widest tile; the row wraps this far left of the layer's origin. */
	private float mWidestTile;

	public static MenuBackgroundLayer createWithFrameNames(int seed, float width, float height, String... frameNames) {
		MenuBackgroundLayer layer = new MenuBackgroundLayer();
		layer.initWithFrameNames(seed, width, height, frameNames);
		return layer;
	}

	private void initWithFrameNames(int seed, float width, float height, String[] frameNames) {
		init();
		setContentSize(width, height);

		Random random = new Random(seed);
		ArrayList<CCSprite> tiles = new ArrayList<CCSprite>();
		float x = 0;
		// mWidestTile grows as tiles are added, so the row continues until it passes the width by
		// the widest tile seen. An empty frameNames array makes nextInt(0) throw
		// IllegalArgumentException.
		while (x < width + mWidestTile) {
			CCSprite tile = CCSprite.spriteWithSpriteFrameName(frameNames[random.nextInt(frameNames.length)]);
			tile.setAnchorPoint(0, 0);
			tile.setPosition(x, 0);
			addChild(tile);
			tiles.add(tile);
			float tileWidth = tile.contentSize().width;
			x += tileWidth;
			mWidestTile = Math.max(mWidestTile, tileWidth);
		}
		// The row length is the sum of all tile widths and is the wrap period of setOffset.
		mRowWidth = x;

		mTiles = tiles.toArray(new CCSprite[tiles.size()]);
		mTilesX = new float[mTiles.length];
		for (int i = 0; i < mTiles.length; i++) {
			mTilesX[i] = mTiles[i].position.x;
		}
	}

	/**
	 * Scrolls the row by the offset, to the right for positive values. Example: a row of 600 with
	 * a widest tile of 150 places each tile between -150 and 450.
	 */
	public void setOffset(float offset) {
		for (int i = 0; i < mTiles.length; i++) {
			// Example: a tile at 0 in a row of 600, with a widest tile of 150 and an offset of
			// 500, gives (0 + 500 + 150) % 600 = 50 and is placed at -100.
			float x = (mTilesX[i] + offset + mWidestTile) % mRowWidth;
			// Java's % keeps the sign of the dividend, so the results of negative offsets are
			// brought back into 0 to the row length here.
			if (x < 0) {
				x += mRowWidth;
			}
			mTiles[i].setPosition(x - mWidestTile, 0);
		}
	}
}
