package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/** A texture with a buffer of quads (native handles made by CCSprite) drawn in one call. */
public class CCTextureAtlas extends NSObject {

	protected CCTexture2D texture_;
	protected int capacity_;
	protected int totalQuads_;

	/** Initialises the atlas with a texture and room for capacity quads. */
	public void initWithTexture(CCTexture2D texture, int capacity) {
		throw new UnsupportedOperationException("gap");
	}

	public CCTexture2D texture() {
		return texture_;
	}

	public void setTexture(CCTexture2D texture) {
		throw new UnsupportedOperationException("gap");
	}

	/** How many quads fit. */
	public int capacity() {
		return capacity_;
	}

	/** How many quads are used. */
	public int totalQuads() {
		return totalQuads_;
	}

	/** Inserts a copy of the quad at the index, moving the later ones up. */
	public void insertQuad(long quad, int index) {
		throw new UnsupportedOperationException("gap");
	}

	/** Replaces the quad at the index with a copy of the given one. */
	public void updateQuad(long quad, int index) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeQuadAtIndex(int index) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeAllQuads() {
		throw new UnsupportedOperationException("gap");
	}

	/** Changes the capacity; returns false when the memory can't be had. */
	public boolean resizeCapacity(int newCapacity) {
		throw new UnsupportedOperationException("gap");
	}

	/** Draws the used quads. */
	public void drawQuads() {
		throw new UnsupportedOperationException("gap");
	}
}
