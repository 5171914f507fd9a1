/*
 * Draws a polyline from CGPoints: it scales them into a direct, native-order float buffer, turns
 * texturing and the color and texture coordinate arrays off for the draw, and turns them back on
 * afterwards.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Immediate GL drawing of simple shapes (debug outlines). */
public class CCDrawingPrimitives {

	/** Draws the first n points as a line strip, closed into a loop when asked. */
	public static void ccDrawPoly(CGGeometry.CGPoint[] poli, int numberOfPoints, boolean closePolygon) {
		// The points are in points and the vertices in pixels.
		final float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		// Two floats of four bytes per point, so three points take 24 bytes; numberOfPoints must
		// not exceed poli.length, or the loop throws.
		FloatBuffer vertices = ByteBuffer.allocateDirect(numberOfPoints * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int i = 0; i < numberOfPoints; i++) {
			vertices.put(poli[i].x * scale).put(poli[i].y * scale);
		}
		// Rewinds the buffer, which put left at its end, so glVertexPointer reads from the first
		// vertex.
		vertices.position(0);

		// Only the vertex array is needed: texturing and the other arrays are off while the
		// lines are drawn, and the default states come back afterwards.
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);

		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices);
		// A loop adds the closing segment from the last point back to the first.
		GLES10.glDrawArrays(closePolygon ? GLES10.GL_LINE_LOOP : GLES10.GL_LINE_STRIP, 0, numberOfPoints);

		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}
}
