package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;

/** Immediate GL drawing of simple shapes (debug outlines). */
public class CCDrawingPrimitives {

	/** Draws the first n points as a line strip, closed into a loop when asked. */
	public static void ccDrawPoly(CGGeometry.CGPoint[] poli, int numberOfPoints, boolean closePolygon) {
		throw new UnsupportedOperationException("gap");
	}
}
