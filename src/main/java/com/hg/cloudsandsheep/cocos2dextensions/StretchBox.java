/*
 * Builds nine child sprites that each show one slice of a single frame's texture, then keeps them
 * positioned and scaled to the node's content size. initWithFrame splits the frame rect into caps
 * and a middle, creates the parts bottom row first and left to right, and lays them out once.
 * visit compares the current content size with the one layout remembered and lays out again only
 * when it differs, so setContentSize can be called at any time without further calls.
 */
package com.hg.cloudsandsheep.cocos2dextensions;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * Nine-slice box stretched from one frame to its content size. The frame's middle point (one
 * point wide and high) is the part that stretches; the corners keep their size and the edges
 * stretch along one side only. A box smaller than its corners shrinks the corners to fit. The
 * box follows every change of its content size (laid out again before it is drawn).
 */
public class StretchBox extends CCSprite {

	/** The nine parts, row by row from the bottom left: [row * 3 + column]. */
	private CCSprite[] mParts;
	/** Width of the left and right column, height of the bottom and top row, in the frame. */
	private float mCapWidth;
	private float mCapHeight;
	/** Size of the middle column and row in the frame. */
	private float mMiddleWidth;
	private float mMiddleHeight;

	/** The content size the parts were last laid out for. */
	private float mLayoutWidth = -1;
	private float mLayoutHeight = -1;

	public void initWithFrame(CCSpriteFrame frame, CGGeometry.CGSize size) {
		init();

		CGGeometry.CGRect rect = frame.rect();
		// Caps take the floor of half of what remains after one point: a 21-point-wide frame gives
		// caps of 10 and a middle of 1, and a 20-point one gives caps of 9 and a middle of 2, so
		// the middle is 1 or 2 points.
		mCapWidth = (float) Math.floor((rect.size.width - 1) / 2);
		mCapHeight = (float) Math.floor((rect.size.height - 1) / 2);
		mMiddleWidth = rect.size.width - 2 * mCapWidth;
		mMiddleHeight = rect.size.height - 2 * mCapHeight;

		float[] columnX = { 0, mCapWidth, mCapWidth + mMiddleWidth };
		float[] columnWidth = { mCapWidth, mMiddleWidth, mCapWidth };
		// texture rows run from the top of the frame down
		float[] rowY = { mCapHeight + mMiddleHeight, mCapHeight, 0 };
		float[] rowHeight = { mCapHeight, mMiddleHeight, mCapHeight };

		mParts = new CCSprite[9];
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Each part's rect is offset from the frame's origin in the atlas, so the slices
				// come from the frame and not from the texture's corner.
				CGGeometry.CGRect partRect = CGGeometry.CGRectMake(rect.origin.x + columnX[column],
						rect.origin.y + rowY[row], columnWidth[column], rowHeight[row]);
				CCSprite part = CCSprite.spriteWithTexture(frame.texture(), partRect);
				// Anchoring at the bottom left makes layout's positions the parts' lower-left
				// corners.
				part.setAnchorPoint(0, 0);
				addChild(part);
				mParts[row * 3 + column] = part;
			}
		}

		setContentSize(size);
		// Laying out here records the initial size, so the first visit finds nothing changed.
		layout();
	}

	@Override
	public void visit() {
		CGGeometry.CGSize size = contentSize();
		if (size.width != mLayoutWidth || size.height != mLayoutHeight) {
			layout();
		}
		super.visit();
	}

	/** Places and scales the parts to fill the content size. */
	private void layout() {
		CGGeometry.CGSize size = contentSize();
		mLayoutWidth = size.width;
		mLayoutHeight = size.height;

		// Caps shrink to half the box when the box is smaller than two caps: with a cap of 10, a
		// box 12 wide gets caps of 6, each scaled 0.6, and a middle of width 0.
		float capWidth = Math.min(mCapWidth, size.width / 2);
		float capHeight = Math.min(mCapHeight, size.height / 2);
		float[] columnX = { 0, capWidth, size.width - capWidth };
		float[] columnWidth = { capWidth, size.width - 2 * capWidth, capWidth };
		float[] rowY = { 0, capHeight, size.height - capHeight };
		float[] rowHeight = { capHeight, size.height - 2 * capHeight, capHeight };
		float[] sourceWidth = { mCapWidth, mMiddleWidth, mCapWidth };
		float[] sourceHeight = { mCapHeight, mMiddleHeight, mCapHeight };

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				CCSprite part = mParts[row * 3 + column];
				part.setPosition(columnX[column], rowY[row]);
				// Scale is target size over slice size: with caps of 10 and a middle of 1, a box
				// 100 wide puts the columns at 0, 10 and 90 and scales the middle by 80. A slice
				// of size 0 gets scale 0 rather than an infinite or undefined one.
				part.setScaleX(sourceWidth[column] > 0 ? columnWidth[column] / sourceWidth[column] : 0);
				part.setScaleY(sourceHeight[row] > 0 ? rowHeight[row] / sourceHeight[row] : 0);
			}
		}
	}
}
