/*
 * Defines the action life cycle: an action is allocated and inited, started on a target with
 * startWithTarget, stepped each frame until isDone, then stopped, which clears target_ but keeps
 * originalTarget_. Copies allocate the same class and let each level of copy(Object) take its own
 * fields, starting with the tag. CCFiniteTimeAction adds a duration, and CCRepeatForever owns a
 * retained inner interval action that it restarts whenever that action finishes.
 */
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
		T action = NSObject.alloc(type);
		action.init();
		return action;
	}

	/** @return a new action of the same class with this action's state */
	public Object copy() {
		// getClass keeps the runtime type, so copying a subclass yields that subclass, and its
		// copy(Object) override runs, with each level calling super.
		CCAction copy = NSObject.alloc(getClass());
		copy.copy(this);
		return copy;
	}

	/** Takes the state of the given action into this one; subclasses extend it and call super. */
	protected void copy(Object other) {
		// A copy is not started: only the tag carries over, the targets stay unset.
		tag_ = ((CCAction) other).tag_;
	}

	@Override
	public void init() {
		super.init();
		target_ = null;
		originalTarget_ = null;
		tag_ = -1;
	}

	/** A plain action is done at once; subclasses say when they are. */
	public boolean isDone() {
		return true;
	}

	public void startWithTarget(NSObject target) {
		originalTarget_ = target;
		target_ = target;
	}

	/** Detaches the action from its target; originalTarget() stays for the action manager. */
	public void stop() {
		target_ = null;
	}

	/** Called once per frame with the seconds since the last frame. */
	public void step(float dt) {
		CCMacros.CCLOG("[Action step]. override me");
	}

	/** Applies the action at progress t, from 0 to 1. */
	public void update(float t) {
		// A plain action has nothing to apply. CCSequence.actions pads a single action with an
		// empty CCFiniteTimeAction, which is updated like any other.
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	public NSObject target() {
		return target_;
	}

	public NSObject originalTarget() {
		return originalTarget_;
	}

	/** An action with a duration: the base of interval and instant actions. */
	public static class CCFiniteTimeAction extends CCAction {
		/** Duration in seconds. */
		protected float duration_;

		@Override
		protected void copy(Object other) {
			super.copy(other);
			duration_ = ((CCFiniteTimeAction) other).duration_;
		}

		public float duration() {
			return duration_;
		}

		/** @return a new action doing the opposite, or null where the action has none */
		public CCFiniteTimeAction reverse() {
			CCMacros.CCLOG("cocos2d: FiniteTimeAction#reverse: Implement me");
			return null;
		}
	}

	/** Repeats an interval action forever; never done. */
	public static class CCRepeatForever extends CCAction {
		protected CCActionInterval other_;

		public static <T extends CCRepeatForever> T actionWithAction(Class<T> type, CCActionInterval action) {
			T repeat = NSObject.alloc(type);
			repeat.initWithAction(action);
			return repeat;
		}

		public void initWithAction(CCActionInterval action) {
			super.init();
			// The inner action is retained here and released in dealloc, so the repeat keeps it
			// alive for its whole life.
			other_ = (CCActionInterval) action.retain();
		}

		@Override
		protected void copy(Object obj) {
			super.copy(obj);
			// The inner action is copied, so a copy never shares its progress with the original.
			other_ = (CCActionInterval) ((CCRepeatForever) obj).other_.copy();
		}

		@Override
		public void dealloc() {
			other_.release();
			super.dealloc();
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			// The inner action is started on target_, which is the same as the argument right
			// after super.startWithTarget.
			other_.startWithTarget(target_);
		}

		/**
		 * Steps the inner action; once it is done it starts again at once. The time past its end
		 * carries into the new run, so a 1s action stepped by 0.3s is at 0.2s again after 1.2s.
		 */
		@Override
		public void step(float dt) {
			other_.step(dt);
			if (other_.isDone()) {
				// The overshoot must be read before startWithTarget begins a new run: elapsed 2.5
				// with duration 2 gives diff 0.5.
				float diff = other_.elapsed() - other_.duration();
				other_.startWithTarget(target_);
				// The first step of a run starts it at time 0 whatever dt is, so the carried time
				// goes into a second step.
				other_.step(0);
				other_.step(diff);
			}
		}

		@Override
		public boolean isDone() {
			// Because it never reports done, a repeat ends only when it is stopped from outside.
			return false;
		}
	}
}
