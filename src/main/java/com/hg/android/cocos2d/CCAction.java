package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;

/**
 * Base of all actions: started on a target, stepped by CCActionManager until done.
 */
public class CCAction extends NSObject implements NSCopying {

	/** The node the action runs on (may change, e.g. for eased or grid actions). */
	protected NSObject target_;
	/** The target the action was started with; the action manager files the action under it. */
	protected NSObject originalTarget_;
	protected int tag_ = -1;

	public CCAction() {
	}

	/** Allocates and inits an action of the given class. */
	public static <T extends CCAction> T action(Class<T> type) {
		throw new UnsupportedOperationException("gap");
	}

	/** @return a new action of the same class with this action's state */
	public Object copy() {
		throw new UnsupportedOperationException("gap");
	}

	/** Takes the state of the given action into this one; subclasses extend it and call super. */
	protected void copy(Object other) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void init() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isDone() {
		throw new UnsupportedOperationException("gap");
	}

	public void startWithTarget(NSObject target) {
		throw new UnsupportedOperationException("gap");
	}

	public void stop() {
		throw new UnsupportedOperationException("gap");
	}

	/** Called once per frame with the seconds since the last frame. */
	public void step(float dt) {
		throw new UnsupportedOperationException("gap");
	}

	/** Applies the action at progress t, from 0 to 1. */
	public void update(float t) {
		throw new UnsupportedOperationException("gap");
	}

	public void setTag(int tag) {
		throw new UnsupportedOperationException("gap");
	}

	public NSObject target() {
		throw new UnsupportedOperationException("gap");
	}

	public NSObject originalTarget() {
		throw new UnsupportedOperationException("gap");
	}

	/** An action with a duration: the base of interval and instant actions. */
	public static class CCFiniteTimeAction extends CCAction {
		/** Duration in seconds. */
		protected float duration_;

		public float duration() {
			throw new UnsupportedOperationException("gap");
		}

		/** @return a new action doing the opposite */
		public CCFiniteTimeAction reverse() {
			throw new UnsupportedOperationException("gap");
		}
	}

	/** Repeats an interval action forever; never done. */
	public static class CCRepeatForever extends CCAction {

		public static <T extends CCRepeatForever> T actionWithAction(Class<T> type, CCActionInterval action) {
			throw new UnsupportedOperationException("gap");
		}
	}
}
