/*
 * Draws a rectangle whose colour runs from one colour at the bottom to another at the top. It
 * hands four corner positions and four corner colours to GLES 1.0 and lets the pipeline
 * interpolate between them. gradientWithColor builds the node and fills both direct buffers once;
 * draw only binds them and draws a four-vertex strip. Blending switches to source alpha only when
 * a corner is translucent, and is put back afterwards.
 */
package com.hg.cloudsandsheep.background;

import android.opengl.GLES10;

import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTypes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Vertical colour gradient node of the given size, used for sky and grass: the top colour along
 * the top edge, the bottom colour along the bottom edge, blended linearly in between. Its origin
 * is the lower left corner.
 */
public class Gradient extends CCNode {

	/** Four corners (x, y) in pixels: bottom left, bottom right, top left, top right. */
	private FloatBuffer mVertices;
	/** RGBA (0..1) of the four corners, in the same order. */
	private FloatBuffer mColors;
	/**
	 * True when either colour has alpha below 255; only then does draw change the blend function.
	 */
	private boolean mTranslucent;

	public static Gradient gradientWithColor(CCTypes.ccColor4B top, CCTypes.ccColor4B bottom, float width, float height) {
		Gradient gradient = new Gradient();
		gradient.initWithColor(top, bottom, width, height);
		return gradient;
	}

	protected void initWithColor(CCTypes.ccColor4B top, CCTypes.ccColor4B bottom, float width, float height) {
		init();
		setAnchorPoint(0, 0);
		setContentSize(width, height);

		// The vertices are in pixels, so the size in points is multiplied by the content scale
		// factor; for example, 100 by 50 points at factor 2 gives corners up to (200, 100).
		float w = width * CCMacros.CC_CONTENT_SCALE_FACTOR();
		float h = height * CCMacros.CC_CONTENT_SCALE_FACTOR();
		float[] vertices = { 0, 0, w, 0, 0, h, w, h };
		// GL reads the array from native memory, so the buffer is direct, in native byte order,
		// four bytes per float, and rewound to 0 before use.
		mVertices = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertices.put(vertices);
		mVertices.position(0);

		float[] colors = new float[16];
		for (int corner = 0; corner < 4; corner++) {
			// Corners 0 and 1 are the bottom pair in the vertex order and 2 and 3 the top pair.
			// Bytes 0..255 become 0..1; for example, 128 gives about 0.502.
			CCTypes.ccColor4B color = corner < 2 ? bottom : top;
			colors[corner * 4] = color.r / 255f;
			colors[corner * 4 + 1] = color.g / 255f;
			colors[corner * 4 + 2] = color.b / 255f;
			colors[corner * 4 + 3] = color.a / 255f;
		}
		mColors = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mColors.put(colors);
		mColors.position(0);

		mTranslucent = top.a < 255 || bottom.a < 255;
	}

	@Override
	public void draw() {
		// An untextured quad, drawn like CCLayerColor does.
		GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisable(GL10.GL_TEXTURE_2D);

		GLES10.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
		GLES10.glColorPointer(4, GL10.GL_FLOAT, 0, mColors);

		// The colours are not premultiplied, so a translucent gradient blends by source alpha.
		if (mTranslucent) {
			GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}

		GLES10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		if (mTranslucent) {
			// The engine's default blend is restored so that nodes drawn after this one are
			// unaffected.
			GLES10.glBlendFunc(CCMacros.CC_BLEND_SRC, CCMacros.CC_BLEND_DST);
		}

		// Texturing state and the current colour go back to what textured nodes expect.
		GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GL10.GL_TEXTURE_2D);
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
}
