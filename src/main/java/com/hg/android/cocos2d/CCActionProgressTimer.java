/*
 * Both classes are interval actions that move a CCProgressTimer's percentage linearly over the
 * action's normalized time t. CCProgressTo reads its start value from the timer when it starts.
 * CCProgressFromTo uses fixed endpoints and reverses by swapping them.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;

public class CCActionProgressTimer {
	/** Progress to percentage */
	public static class CCProgressTo extends CCActionInterval implements NSCopying {
		/**
		 * from_ is taken from the timer in startWithTarget; to_ comes from initWithDuration.
		 */
		protected float to_;
		protected float from_;

		public static <T extends CCProgressTo> T actionWithDuration(Class<T> t, float duration, float percent) {
			T pRet = NSObject.alloc(t);
			pRet.initWithDuration(duration, percent);
			return ((T) pRet);
		}

		@Override
		protected void copy(Object pZone) {
			CCProgressTo copy = (CCProgressTo) pZone;
			super.copy(copy);
			to_ = copy.to_;
			from_ = copy.from_;
		}

		public void initWithDuration(float duration, float percent) {
			super.initWithDuration(duration);
			to_ = percent;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			// The target must be a CCProgressTimer.
			from_ = ((CCProgressTimer) target_).percentage();

			// a full timer starts again from zero
			if (from_ == 100) {
				// A timer at 100 with to_ = 50 restarts at 0, so at t = 0.5 it shows 25 instead of
				// 75.
				from_ = 0;
			}

		}

		@Override
		public void update(float t) {
			((CCProgressTimer) target_).setPercentage(from_ + (to_ - from_) * t);
		}
	}

	/** 
	 *  Progress from one value to percentage
	 */
	public static  class CCProgressFromTo extends CCActionInterval implements NSCopying {
		protected float to_;
		protected float from_;

		public static <T extends CCProgressFromTo> T actionWithDuration(Class<T> t, float duration,
				float fromPercentage, float toPercentage) {
			T pRet = NSObject.alloc(t);
			pRet.initWithDuration(duration, fromPercentage, toPercentage);
			return ((T) pRet);
		}

		@Override
		protected void copy(Object pZone) {
			CCProgressFromTo copy = (CCProgressFromTo) pZone;
			super.copy(copy);
			to_ = copy.to_;
			from_ = copy.from_;
		}

		public void initWithDuration(float duration, float fromPercentage, float toPercentage) {
			super.initWithDuration(duration);
			to_ = toPercentage;
			from_ = fromPercentage;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
		}

		/**
		 * For example, from 20 to 80 at t = 0.25 gives 20 + 60 * 0.25 = 35.
		 */
		@Override
		public void update(float t) {
			((CCProgressTimer) target_).setPercentage(from_ + (to_ - from_) * t);
		}

		@Override
		public CCActionInterval reverse() {
			// Keeps the duration and runtime class and swaps the endpoints, so 20→80 becomes
			// 80→20.
			return CCProgressFromTo.actionWithDuration((Class<? extends CCProgressFromTo>) this.getClass(), duration_, to_, from_);
		}
	}
}
