package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * A list of sprite frames shown with a fixed delay, played by CCAnimate.
 */
public class CCAnimation extends NSObject {

	public static <T extends CCAnimation> T animation(Class<T> type) {
		throw new UnsupportedOperationException("gap");
	}

	public static <T extends CCAnimation> T animationWithFrames(Class<T> type, ArrayList<CCSpriteFrame> frames, float delay) {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<CCSpriteFrame> frames() {
		throw new UnsupportedOperationException("gap");
	}

	/** Seconds between two frames. */
	public float delay() {
		throw new UnsupportedOperationException("gap");
	}

	public void setDelay(float delay) {
		throw new UnsupportedOperationException("gap");
	}

	public void addFrame(CCSpriteFrame frame) {
		throw new UnsupportedOperationException("gap");
	}

	public String name() {
		throw new UnsupportedOperationException("gap");
	}
}
