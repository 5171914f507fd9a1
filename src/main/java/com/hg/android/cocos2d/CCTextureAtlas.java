/*
 * Holds a texture and a native buffer of quads, with a Java-side count of how many are in use.
 * Every change goes through a native method that takes the buffer handle, and drawQuads renders
 * the first totalQuads_ quads with the texture's GL name. initWithTexture must run first to
 * allocate the buffer, and dealloc frees it.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/**
 * A texture with a buffer of quads drawn in one call. The buffer is native memory (libcocos2d),
 * like the quads that CCSprite makes: each quad passed in is copied into it, so one quad can be
 * written and inserted again for the next slot (CCLabelAtlas does that for every character).
 */
public class CCTextureAtlas extends NSObject {

	protected CCTexture2D texture_;
	protected int capacity_;
	protected int totalQuads_;
	/** Native handle of the buffer of capacity_ quads. */
	protected long quads_;

	/** Initialises the atlas with a texture and room for capacity quads. */
	public void initWithTexture(CCTexture2D texture, int capacity) {
		super.init();
		texture_ = texture;
		capacity_ = capacity;
		totalQuads_ = 0;
		quads_ = createQuads(capacity);
	}

	@Override
	public void dealloc() {
		freeQuads(quads_);
		// The handle is cleared after freeing so this object no longer refers to the released
		// buffer.
		quads_ = 0;
		super.dealloc();
	}

	public CCTexture2D texture() {
		return texture_;
	}

	public void setTexture(CCTexture2D texture) {
		texture_ = texture;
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
		// The caller makes room first: index and the new total must stay within the capacity.
		insertQuad(quads_, index, totalQuads_, quad);
		totalQuads_++;
	}

	/** Replaces the quad at the index with a copy of the given one. */
	public void updateQuad(long quad, int index) {
		// Writing past the used quads makes them count as used, as in cocos2d.
		totalQuads_ = Math.max(index + 1, totalQuads_);
		copyQuad(quads_, index, quad);
	}

	public void removeQuadAtIndex(int index) {
		removeQuad(quads_, index, totalQuads_);
		// The native remove shifts the later quads down using the old total, so the count drops
		// only afterwards.
		totalQuads_--;
	}

	public void removeAllQuads() {
		// Only the count is reset; the buffer and its capacity are kept for reuse.
		totalQuads_ = 0;
	}

	/** Changes the capacity; returns false when the memory can't be had. */
	public boolean resizeCapacity(int newCapacity) {
		if (newCapacity == capacity_)
			return true;

		// On failure the old buffer stays as it was.
		long quads = resizeQuads(quads_, newCapacity);
		if (quads == 0)
			return false;

		quads_ = quads;
		capacity_ = newCapacity;
		// A smaller buffer drops the quads beyond it.
		totalQuads_ = Math.min(totalQuads_, newCapacity);
		return true;
	}

	/** Draws the used quads. */
	public void drawQuads() {
		// Needs a texture set; only the used quads are drawn.
		drawQuads(quads_, totalQuads_, texture_.name());
	}

	private native long createQuads(int capacity);

	private native long resizeQuads(long quads, int capacity);

	private native void freeQuads(long quads);

	private native void insertQuad(long quads, int index, int totalQuads, long quad);

	private native void copyQuad(long quads, int index, long quad);

	private native void removeQuad(long quads, int index, int totalQuads);

	private native void drawQuads(long quads, int count, int textureName);
}
