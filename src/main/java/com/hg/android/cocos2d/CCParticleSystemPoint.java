/*
 * Draws a particle system as one GL point per particle. Vertex data lives in native memory
 * referenced by vertices, and the GL buffer is named by verticesID. initWithTotalParticles
 * allocates both, updateQuadWithParticle writes one vertex per live particle, postStep passes
 * particleCount to native code, and draw renders the points. dealloc frees both native resources
 * before the base teardown.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;

public class CCParticleSystemPoint extends CCParticleSystem {
	
	private long vertices;
	int verticesID;
	
	public static final int CC_MAX_PARTICLE_SIZE = 64;
	
	private native long createVertices(int numberOfParticles);
	private native int genBuffers(long vertices, int numberOfParticles);

	@Override
	public void dealloc() {
		deleteVertices(vertices);
		deleteBuffers(verticesID);
		super.dealloc();
	}
	
	@Override
	public void draw() {
		// When no particles have been written there is nothing to draw, so the native prepare and
		// unbind calls are skipped as well.
		if (particleIdx == 0) {
			return;
		}
		
		prepareDraw(vertices, texture_.name(), verticesID);

		boolean newBlend = false;
		// The blend function is changed only when it differs from the ONE / ONE_MINUS_SRC_ALPHA
		// pair, and it is set back to that pair after drawing so later draws start from it.
		if( blendFunc_[0] != GLES10.GL_ONE || blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA ) {
			newBlend = true;
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1] );
		}
		
		GLES10.glDrawArrays(GLES10.GL_POINTS, 0, particleIdx);
		
		if (newBlend) {
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
		unbindBuffers();
	}
	
	@Override
	public void initWithTotalParticles(int numberOfParticles) {
		super.initWithTotalParticles(numberOfParticles);
		// The GL buffer is generated from the vertex storage created on the line above, so these
		// two calls must stay in this order.
		vertices = createVertices(numberOfParticles);
		verticesID = genBuffers(vertices, numberOfParticles);
	}
	
	@Override
	public void postStep() {
		nativePostStep(vertices, verticesID, particleCount);
	}
	
	private native void deleteBuffers(int verticesId);
	private native void deleteVertices(long vertices);
	private native void nativePostStep(long vertices, int verticesId, int particleCount);
	private native void prepareDraw(long nativeVbo, int texName, int verticesId);
	private native void unbindBuffers();
	
	@Override
	public void setEndSize(float endSize) {
		super.setEndSize(endSize);
	}
	
	@Override
	public void setEndSpin(float endSpin) {
		//Not Supported
		super.setStartSpin(endSpin);
	}
	
	@Override
	public void setEndSpinVar(float endSpinVar) {
		//Not Supported
		super.setStartSpin(endSpinVar);
	}
	
	@Override
	public void setStartSize(float startSize) {
		//Supported
		super.setStartSize(startSize);
	}
	
	@Override
	public void setStartSpin(float startSpin) {
		//Not Supported
		super.setStartSpin(startSpin);
	}

	@Override
	public void setStartSpinVar(float startSpinVar) {
		//Not Supported
		super.setStartSpin(startSpinVar);
	}
	
	private native void updateVertex(long vertices, int index, float pos_x, float pos_y, float size, float color_r, float color_g, float color_b, float color_a);
	
	@Override
	public void updateQuadWithParticle(tCCParticle particle, CGGeometry.CGPoint newPos) {
		// Writes the vertex at slot particleIdx with its position, point size and RGBA color; no
		// rotation is passed, so spin does not affect points.
		updateVertex(vertices, particleIdx, newPos.x, newPos.y, particle.size, particle.color.r, particle.color.g, particle.color.b, particle.color.a);
	}
}
