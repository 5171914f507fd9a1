/*
 * Holds an ordered list of sprite frames and a delay in seconds. Both factories allocate through
 * NSObject.alloc and start from the empty list the field creates, which initWithFrames fills by
 * copying in the given frames.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * A list of sprite frames shown with a fixed delay, played by CCAnimate.
 */
public class CCAnimation extends NSObject {

	protected String name_;
	protected float delay_;
	protected ArrayList<CCSpriteFrame> frames_ = new ArrayList<CCSpriteFrame>();

	/** An animation without frames; they are added with addFrame. */
	public static <T extends CCAnimation> T animation(Class<T> type) {
		T animation = NSObject.alloc(type);
		animation.init();
		return animation;
	}

	public static <T extends CCAnimation> T animationWithFrames(Class<T> type, ArrayList<CCSpriteFrame> frames, float delay) {
		T animation = NSObject.alloc(type);
		animation.initWithFrames(frames, delay);
		return animation;
	}

	/** The frames are copied into the animation's own list, so the caller may reuse its list. */
	public void initWithFrames(ArrayList<CCSpriteFrame> frames, float delay) {
		super.init();
		// A null list throws NullPointerException; the frames keep their order, and duplicates are
		// kept.
		frames_.addAll(frames);
		delay_ = delay;
	}

	public ArrayList<CCSpriteFrame> frames() {
		// Returns the live list, so changes made through it change the animation.
		return frames_;
	}

	/** Seconds between two frames. */
	public float delay() {
		return delay_;
	}

	public void setDelay(float delay) {
		delay_ = delay;
	}

	public void addFrame(CCSpriteFrame frame) {
		frames_.add(frame);
	}

	/** The name the animation is filed under in a sprite (CCSprite.addAnimation); none is given here. */
	public String name() {
		return name_;
	}
}
