package com.hg.cloudsandsheep.objects;

import android.util.SparseArray;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.scenes.PastureScene;

/** Sprite frames and animation table of clouds, sunrays and wool. */
public class CloudGraphics {

	/** One cloud animation: started on a sprite, known by its tag, lasting duration seconds. */
	public static class CloudAnimation {
		/** Length of the animation in seconds. */
		public float duration;
		/** Tag of the running action, also the animation's key in the animation map. */
		public int tag;

		public CloudAnimation(int tag, float duration) {
			this.tag = tag;
			this.duration = duration;
		}

		/** Runs the animation on the given sprite. */
		public void start(CCSprite sprite) {
			throw new UnsupportedOperationException("gap");
		}
	}

	public CloudGraphics() {
	}

	/** Puts every cloud animation into the map, keyed by its tag. */
	public void fillAnimationMap(SparseArray<CloudAnimation> map, PastureScene scene) {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getCloudShadow() {
		throw new UnsupportedOperationException("gap");
	}

	/** The standing frame of a cloud of the given size category, in one of its looks. */
	public CCSpriteFrame getDefaultFrame(int sizeCategory, int variation) {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getLightningFlashFrame() {
		throw new UnsupportedOperationException("gap");
	}

	/** The leaning frame of a moving cloud of the given size category. */
	public CCSpriteFrame getMovingFrame(int sizeCategory, int frame) {
		throw new UnsupportedOperationException("gap");
	}
}
