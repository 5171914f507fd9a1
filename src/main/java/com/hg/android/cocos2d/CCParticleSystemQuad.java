/*
 * Draws a particle system as one textured, colored quad per particle, holding the quad array, the
 * index array and a GL buffer as native handles. initWithTotalParticles allocates quads and
 * indices, fills texture coordinates and indices, then builds the buffer from the quad data.
 * updateQuadWithParticle writes each live particle's corners and color at slot particleIdx,
 * postStep passes particleCount to native code, and draw renders particleIdx quads. setTexture
 * rewrites the texture coordinates shared by all quads.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;
import android.opengl.GLES11;

import com.hg.android.CoreGraphics.CGGeometry;

public class CCParticleSystemQuad extends CCParticleSystem {

	long quads;
	long indices;
	long quadsID;

	@Override
	public void dealloc() {
		freeQuad(quads);
		freeIndices(indices);
		deleteBuffers(quadsID);
		super.dealloc();
	}

	@Override
	public void draw() {
		int tName = 0;
		// A missing texture is passed to native code as name 0.
		if (texture_ != null) {
			tName = texture_.name();
		}
		
		prepareDraw(quads, quadsID, tName);
		boolean newBlend = false;
		// A non-default blend function applies to this draw only and is reset to ONE /
		// ONE_MINUS_SRC_ALPHA afterwards.
		if (blendFunc_[0] != GLES10.GL_ONE || blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA) {
			newBlend = true;
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
		}
		
		// Logs when the written count and the live count disagree; particleIdx is still the count
		// that gets drawn.
		if(particleIdx != particleCount) {
			CCMacros.CCLOG("pd:" + particleIdx + ", pc:" + particleCount);
		}
		
		draw(indices, particleIdx);
		
		if( newBlend ) {
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		// unbind the vertex buffer
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
	}
	
	private native long createIndices(int totalParticles);
	private native long createQuad(int totalParticles);
	private native void initIndices(long indices, int totalParticles);

	public void initIndices() {
		initIndices(indices, totalParticles);
	}

	public void initTexCoordsWithRect(CGGeometry.CGRect pointRect) {
		// corners of the rect
		float x1 = pointRect.origin.x;
		float y1 = pointRect.origin.y;
		float x2 = x1 + pointRect.size.width;
		float y2 = y1 + pointRect.size.height;

		// Corners go in the order (x1,y1), (x2,y1), (x1,y2), (x2,y2) for all totalParticles quads,
		// so the rect (0,0,1,1) yields (0,0), (1,0), (0,1), (1,1).
		setQuadUV(quads, totalParticles, x1, y1, x2, y1, x1, y2, x2, y2);
	}

	@Override
	public void initWithTotalParticles(int numberOfParticles) {
		// base initialization
		super.initWithTotalParticles(numberOfParticles);
		
		// allocating data space
		quads = createQuad(totalParticles);
		indices = createIndices(totalParticles);

		// texture coordinates and indices, then the buffers
		initTexCoordsWithRect(CGGeometry.CGRectMake(0, 0, 1, 1));
		initIndices();
		
		// The buffer is generated last so it is built from quads that already hold texture
		// coordinates.
		quadsID = genBuffers(quads, totalParticles);
	}

	private native void postStep(long quads, long quadsId, int particleCount);
	
	@Override
	public void postStep() {
		postStep(quads, quadsID, particleCount);
	}

	@Override
	public void reloadTextures() {
		super.reloadTextures();
		// After the textures reload, the GL buffer is deleted and rebuilt from the native quad
		// data.
		deleteBuffers(quadsID);
		quadsID = genBuffers(quads, totalParticles);
	}

	public void setDisplayFrame(CCSpriteFrame spriteFrame) {		
		// switch to the frame's texture if it differs
		if (spriteFrame.texture().name() != texture_.name()) {
			setTexture(spriteFrame.texture());
		}
	}

	public void setTexture(CCTexture2D texture, CGGeometry.CGRect rect) {

		// Only update the texture if is different from the current texture
		if (texture_ == null || (texture.name() != texture_.name())) {
			super.setTexture(texture);
		}

		// Update texCoords
		float wide = texture.pixelsWide();
		float hight = texture.pixelsHigh();
		// Pixel coordinates are divided by the texture size to give normalized coordinates; on a
		// 256x128 texture, rect (64,32,32,32) becomes (0.25,0.25,0.125,0.25).
		initTexCoordsWithRect(CGGeometry.CGRectMake(rect.origin.x / wide, rect.origin.y / hight, rect.size.width / wide, rect.size.height / hight));
	}
	private native void draw(long indices, int particleIdx);
	
	private native void freeIndices(long indices);

	private native void freeQuad(long quads);
	
	private native long genBuffers(long quads, int totalParticles);
	
	private native void prepareDraw(long quads, long quadsId, int texName);
	
	private native void setQuadColor(long quads, int particIdx, float red, float green, float blue, float alpha);
	
	private native void setQuadUV(long quads, int totalParticles, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4);
	
	private native void setQuadVertices(long quads, int particIdx, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4);
	
	private native void deleteBuffers(long quadsId);
	
	@Override
	public void setTexture(CCTexture2D texture) {
		// The full pixel rect normalizes to (0,0,1,1).
		setTexture(texture, CGGeometry.CGRectMake(0, 0, texture.pixelsWide(), texture.pixelsHigh()));
	}

	@Override
	public void updateQuadWithParticle(tCCParticle particle, CGGeometry.CGPoint newPos) {
		setQuadColor(quads, particleIdx, particle.color.r, particle.color.g, particle.color.b, particle.color.a); 
		
		final float wide = particle.size / 2.0f;
		final float angle = particle.rotation;
		
		// Unrotated particles skip the trigonometry.
		if (angle != 0.0f) { 
			// rotate
			float x1 = -wide;
			float y1 = -wide;

			float x2 = wide;
			float y2 = wide;
			final float x = newPos.x;
			final float y = newPos.y;
			
			// The angle is negated, so positive degrees turn the quad clockwise; 90 degrees gives
			// cr 0 and sr -1, which moves corner a from (-w,-w) to (-w,+w) around the particle.
			double r = -CCMacros.CC_DEGREES_TO_RADIANS(angle);
			float cr = (float) Math.cos(r);
			float sr = (float) Math.sin(r);
	
			float ax = x1 * cr - y1 * sr + x;
			float ay = x1 * sr + y1 * cr + y;
	
			float bx = x2 * cr - y1 * sr + x;
			float by = x2 * sr + y1 * cr + y;
	
			float cx = x2 * cr - y2 * sr + x;
			float cy = x2 * sr + y2 * cr + y;
	
			float dx = x1 * cr - y2 * sr + x;
			float dy = x1 * sr + y2 * cr + y;
	
			// The corners are passed as d, c, a, b so the order matches the unrotated branch:
			// top-left, top-right, bottom-left, bottom-right.
			setQuadVertices(quads, particleIdx, dx, dy, cx, cy, ax, ay, bx, by);
		} else {
			// update vertices
			float x1 = newPos.x - wide;
			float y1 = newPos.y + wide;

			float x2 = newPos.x + wide;
			float y2 = newPos.y + wide;

			float x3 = newPos.x - wide;
			float y3= newPos.y - wide;

			float x4 = newPos.x + wide;
			float y4 = newPos.y - wide;
			setQuadVertices(this.quads, particleIdx, x1, y1, x2, y2, x3, y3, x4, y4);
		}
	}
}
