/*
 * Builds each effect's frame array on its first request and caches it. It probes the shared sprite
 * frame cache with consecutive frame names until one is missing.
 */
package com.hg.cloudsandsheep.objects.fx;

import android.util.SparseArray;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Frame sets of the effects, by effect id. The frames of effect n are named "fxNN_MM.png" (NN the
 * id, MM the frame from 01 on, as "fx03_01.png"); a set holds every frame of its effect that the
 * loaded sheets have. Each set is looked up once per supply; the pasture makes a new supply
 * whenever it loads its textures.
 */
public class FxFrameSupply {

	private final SparseArray<CCSpriteFrame[]> mFrameSets = new SparseArray<CCSpriteFrame[]>();

	public FxFrameSupply() {
	}

	/** The frames of an effect, in order. */
	public CCSpriteFrame[] getFx(int id) {
		// A cached empty array also counts as found, so an id without frames is probed only once.
		CCSpriteFrame[] frames = mFrameSets.get(id);
		if (frames == null) {
			CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
			ArrayList<CCSpriteFrame> list = new ArrayList<CCSpriteFrame>();
			CCSpriteFrame frame;
			// The probe stops at the first gap: with frames 01, 02 and 04 loaded, the set holds
			// only 01 and 02.
			while ((frame = cache.spriteFrameByName(String.format(Locale.US, "fx%02d_%02d.png", id, list.size() + 1))) != null) {
				list.add(frame);
			}
			frames = list.toArray(new CCSpriteFrame[list.size()]);
			mFrameSets.put(id, frames);
		}
		return frames;
	}
}
