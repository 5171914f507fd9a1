/*
 * Drives tiled grid transitions: every update walks the grid's tiles, reads each tile's original
 * quad, and writes back a whole, shrunk, shifted or empty quad through setTile. The fade-out
 * actions rank tiles with testFunc and share one update loop, and the Up and Down variants shrink
 * tiles only in height. CCTurnOffTiles draws a random order at start, and the split actions slide
 * whole rows or columns by the window size read at start.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionGrid.CCTiledGrid3DAction;
import com.hg.android.cocos2d.CCTypes.ccGridSize;
import com.hg.android.cocos2d.CCTypes.ccQuad3;

import java.util.Random;

/** Tiled grid actions (used by the tile transitions). */
public class CCActionTileGrid {

	/**
	 * Fades out the tiles from the bottom left towards the top right. Each tile shrinks to its
	 * centre as the front passes it; testFunc says how much of a tile is left at a time.
	 */
	public static class CCFadeOutTRTiles extends CCTiledGrid3DAction {

		/** 1 keeps the tile whole, 0 turns it off, values between shrink it. */
		protected float testFunc(ccGridSize pos, float time) {
			final float nx = gridSize_.x * time;
			final float ny = gridSize_.y * time;
			// At time 0 the division below would be by zero, so every tile stays whole.
			if ((nx + ny) == 0.0f) {
				return 1.0f;
			}
			// Tiles behind the front get less than 1. On a 4 x 4 grid at time 0.5, nx + ny is 4:
			// tile (1, 1) gets (2/4)^6 = 1/64 and nearly vanishes, tile (3, 2) gets about 3.8 and
			// stays whole, and tile (0, 0) gets 0 and is off.
			return (float) Math.pow((pos.x + pos.y) / (nx + ny), 6);
		}

		protected void turnOnTile(ccGridSize pos) {
			setTile(pos, originalTile(pos));
		}

		protected void turnOffTile(ccGridSize pos) {
			setTile(pos, new ccQuad3());
		}

		/** Shrinks the tile towards its centre; distance 1 is the whole tile. */
		protected void transformTile(ccGridSize pos, float distance) {
			ccQuad3 coords = originalTile(pos);
			CGGeometry.CGPoint step = ((CCNode) target_).grid().step();
			// Each edge moves in by half a step times (1 - distance): with a step of 40 and
			// distance 0.5, dx is 10, so the tile narrows from 40 to 20 around its centre.
			final float dx = (step.x / 2) * (1.0f - distance);
			final float dy = (step.y / 2) * (1.0f - distance);

			coords.bl.x += dx;
			coords.bl.y += dy;

			coords.br.x -= dx;
			coords.br.y += dy;

			coords.tl.x += dx;
			coords.tl.y -= dy;

			coords.tr.x -= dx;
			coords.tr.y -= dy;

			setTile(pos, coords);
		}

		@Override
		public void update(float time) {
			ccGridSize pos = new ccGridSize(0, 0);
			for (int i = 0; i < gridSize_.x; i++) {
				for (int j = 0; j < gridSize_.y; j++) {
					pos.x = i;
					pos.y = j;
					float distance = testFunc(pos, time);
					// Exactly 0 clears the tile, and anything from 1 up restores the original
					// quad, so tiles the front has not reached are redrawn whole on every update.
					if (distance == 0) {
						turnOffTile(pos);
					} else if (distance < 1) {
						transformTile(pos, distance);
					} else {
						turnOnTile(pos);
					}
				}
			}
		}
	}

	/** Fades out the tiles from the top right towards the bottom left. */
	public static class CCFadeOutBLTiles extends CCFadeOutTRTiles {
		@Override
		protected float testFunc(ccGridSize pos, float time) {
			final float nx = gridSize_.x * (1.0f - time);
			final float ny = gridSize_.y * (1.0f - time);
			// Tile (0, 0) would divide by zero, so it gets 1.
			if ((pos.x + pos.y) == 0) {
				return 1.0f;
			}
			// The ratio is inverted, so tiles far from the origin shrink first: on a 4 x 4 grid at
			// time 0.5, tile (3, 3) gets (4/6)^6, about 0.09, and tile (1, 1) gets 64.
			return (float) Math.pow((nx + ny) / (pos.x + pos.y), 6);
		}
	}

	/** Fades out the tiles from the bottom upwards; the tiles shrink only in height. */
	public static class CCFadeOutUpTiles extends CCFadeOutTRTiles {
		@Override
		protected float testFunc(ccGridSize pos, float time) {
			final float ny = gridSize_.y * time;
			if (ny == 0) {
				return 1.0f;
			}
			// Only the row counts. With 4 rows at time 0.5, ny is 2: row 0 gets 0 and is off, row
			// 1 gets 1/64, and row 3 gets about 11.4 and stays whole.
			return (float) Math.pow(pos.y / ny, 6);
		}

		@Override
		protected void transformTile(ccGridSize pos, float distance) {
			ccQuad3 coords = originalTile(pos);
			CGGeometry.CGPoint step = ((CCNode) target_).grid().step();
			final float dy = (step.y / 2) * (1.0f - distance);

			coords.bl.y += dy;
			coords.br.y += dy;
			coords.tl.y -= dy;
			coords.tr.y -= dy;

			setTile(pos, coords);
		}
	}

	/** Fades out the tiles from the top downwards. */
	public static class CCFadeOutDownTiles extends CCFadeOutUpTiles {
		@Override
		protected float testFunc(ccGridSize pos, float time) {
			final float ny = gridSize_.y * (1.0f - time);
			// Row 0 would divide by zero, so it gets 1.
			if (pos.y == 0) {
				return 1.0f;
			}
			return (float) Math.pow(ny / pos.y, 6);
		}
	}

	/** Turns off the tiles in random order. */
	public static class CCTurnOffTiles extends CCTiledGrid3DAction {
		protected int tilesCount;
		/** Tile numbers (column by column) in the order they go off. */
		protected int[] tilesOrder;

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);

			tilesCount = gridSize_.x * gridSize_.y;
			tilesOrder = new int[tilesCount];
			for (int i = 0; i < tilesCount; i++) {
				tilesOrder[i] = i;
			}

			// Fisher-Yates shuffle
			Random random = new Random();
			for (int i = tilesCount - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				int v = tilesOrder[i];
				tilesOrder[i] = tilesOrder[j];
				tilesOrder[j] = v;
			}
		}

		/** The first time * tilesCount tiles of the order are off, the others on. */
		@Override
		public void update(float time) {
			// The cast truncates: with 20 tiles at time 0.47, l is 9, so the first 9 tiles of the
			// order are off.
			final int l = (int) (time * (float) tilesCount);
			ccGridSize tilePos = new ccGridSize(0, 0);
			for (int i = 0; i < tilesCount; i++) {
				int t = tilesOrder[i];
				// Tile numbers run column by column: with 4 rows, tile 9 is column 2, row 1.
				tilePos.x = t / gridSize_.y;
				tilePos.y = t % gridSize_.y;
				// Every tile is rewritten on each update, on or off, so the result depends on time
				// alone.
				if (i < l) {
					setTile(tilePos, new ccQuad3());
				} else {
					setTile(tilePos, originalTile(tilePos));
				}
			}
		}
	}

	/** Slides the rows out, alternately left and right, by the width of the window. */
	public static class CCSplitRows extends CCTiledGrid3DAction {
		protected CGGeometry.CGSize winSize;

		public static <T extends CCSplitRows> T actionWithRows(Class<T> clazz, int rows, float duration) {
			T action = NSObject.alloc(clazz);
			action.initWithSize(new ccGridSize(1, rows), duration);
			return action;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			winSize = CCDirector.sharedDirector().winSizeInPixels();
		}

		@Override
		public void update(float time) {
			ccGridSize pos = new ccGridSize(0, 0);
			for (int j = 0; j < gridSize_.y; ++j) {
				pos.y = j;
				ccQuad3 coords = originalTile(pos);
				// Even rows move left and odd rows move right. At time 0.25 on a window 480 wide,
				// row 0 shifts by -120 and row 1 by 120; at time 1 each row is a full window width
				// away.
				final float direction = (j % 2) == 0 ? -1 : 1;
				final float dx = direction * winSize.width * time;

				coords.bl.x += dx;
				coords.br.x += dx;
				coords.tl.x += dx;
				coords.tr.x += dx;

				setTile(pos, coords);
			}
		}
	}

	/** Slides the columns out, alternately down and up, by the height of the window. */
	public static class CCSplitCols extends CCTiledGrid3DAction {
		protected CGGeometry.CGSize winSize;

		public static <T extends CCSplitCols> T actionWithCols(Class<T> clazz, int cols, float duration) {
			T action = NSObject.alloc(clazz);
			action.initWithSize(new ccGridSize(cols, 1), duration);
			return action;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			winSize = CCDirector.sharedDirector().winSizeInPixels();
		}

		@Override
		public void update(float time) {
			ccGridSize pos = new ccGridSize(0, 0);
			for (int i = 0; i < gridSize_.x; ++i) {
				pos.x = i;
				ccQuad3 coords = originalTile(pos);
				// Even columns move down and odd columns move up, by the window height times time.
				final float direction = (i % 2) == 0 ? -1 : 1;
				final float dy = direction * winSize.height * time;

				coords.bl.y += dy;
				coords.br.y += dy;
				coords.tl.y += dy;
				coords.tr.y += dy;

				setTile(pos, coords);
			}
		}
	}
}
