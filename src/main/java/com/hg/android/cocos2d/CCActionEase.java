/*
 * Easing decorators that wrap another interval action and remap its 0-to-1 progress before passing
 * it on: each update(time) bends time through a curve and forwards the result to the wrapped
 * action's update. The wrapper takes its duration from the wrapped action, retains it in
 * initWithAction and releases it in dealloc, and forwards startWithTarget and stop so both run on
 * the same target. Subclasses differ only in the curve in update, in extra parameters such as a
 * rate or an elastic period, and in which class reverse builds around the reversed inner action.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;

public class CCActionEase extends CCActionInterval implements NSCopying {
	
	/**
	 * The wrapped action that receives the remapped progress; retained by initWithAction, released
	 * in dealloc, and replaced by its own copy when this ease is copied.
	 */
	protected CCActionInterval other;

	/**
	 * Allocates the requested subclass through NSObject.alloc and initialises it around action, so
	 * the result takes action's duration; subclasses that need a rate or period have their own
	 * overloaded factory.
	 */
	public static <T extends CCActionEase> T actionWithAction(Class<T> aClass, CCActionInterval action) {
		T newInstance = (T) NSObject.alloc(aClass);
		newInstance.initWithAction(action);
		return newInstance;
	}

	@Override
	protected void copy(Object aOther) {
		super.copy(aOther);
		CCActionEase other = (CCActionEase) aOther;
		// The inner action is copied rather than shared, so two wrappers never drive the same
		// inner action.
		this.other = (CCActionInterval) other.other.copy();
	}

	@Override
	public void dealloc() {
		this.other.release();
		super.dealloc();
	}

	public void initWithAction(CCActionInterval action) {
		// The ease only reshapes progress and never stretches elapsed time, so its length is
		// always the inner action's duration.
		super.initWithDuration(action.duration());
		this.other = (CCActionInterval) action.retain();	
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		// The wrapper's own timing state is set up first, then the inner action is started on the
		// same target.
		super.startWithTarget(aTarget);
		this.other.startWithTarget(aTarget);
	}

	@Override
	public void stop() {
		// Stops in the opposite order to startWithTarget: inner action first, then this wrapper.
		this.other.stop();
		super.stop();
	}

	@Override
	public void update(float time) {
		this.other.update(time);
		
	}

	@Override
	public CCActionInterval reverse() {
		// Rebuilds the same concrete class around the reversed inner action through the
		// two-argument factory; rate and period subclasses override this because that factory does
		// not carry their parameter.
		return CCActionEase.actionWithAction(this.getClass(), this.other.reverse());
	}

	public static class CCEaseIn extends CCEaseRateAction implements NSCopying
	{
		@Override
		public void update(float time) {
			// Raises progress to the rate power, so with rate 2 a time of 0.5 becomes 0.25 and the
			// inner action starts slowly.
			this.other.update((float)Math.pow(time, this.rate));
		}
	}
	
	public static class CCEaseOut extends CCEaseRateAction implements NSCopying
	{
		@Override
		public void update(float time) {
			// Uses the reciprocal exponent, so with rate 2 a time of 0.25 becomes 0.5: fast at
			// first, slow near the end.
			this.other.update((float)Math.pow(time, 1/this.rate));
		}
	}
	
	public static class CCEaseInOut extends CCEaseRateAction implements NSCopying
	{
		@Override
		public void update(float time) {
			int sign = 1;
			// For an even integer part of the rate the sign flips, because (time - 2) is negative
			// in the second half and an even power would lose that sign; e.g. rate 2 at time 0.75
			// gives time 1.5 and -0.5 * (0.25 - 2) = 0.875.
			int r = (int)this.rate;
			if(r % 2 == 0) {
				sign = -1;
			}
			// Doubling time gives each half its own curve; the first half is the ease-in curve
			// scaled to the range 0 to 0.5.
			time = time *2;
			if(time < 1) {
				this.other.update(0.5f * (float)Math.pow(time, this.rate));
			} else {
				this.other.update(sign * 0.5f * ((float)Math.pow(time - 2, rate) + sign * 2));
			}
		}
		
		@Override
		public CCActionInterval reverse() {
			// Keeps the same rate, unlike CCEaseRateAction.reverse, which uses its reciprocal.
			return CCActionEase.CCEaseRateAction.actionWithAction(this.getClass(), this.other.reverse(), this.rate);
		}
	}
	
	public static class CCEaseRateAction extends CCActionEase implements NSCopying
	{
		/**
		 * Exponent applied to progress by the ease-in, ease-out and in-out subclasses.
		 */
		protected float rate;
		
		public static <T extends CCEaseRateAction> T actionWithAction(Class<T> aClass, CCActionInterval action, float rate) {
			T newInstance = (T) NSObject.alloc(aClass);
			newInstance.initWithAction(action, rate);
			return newInstance;
		}

		@Override
		public void copy(Object arg0) {
			super.copy(arg0);
			CCEaseRateAction other = (CCEaseRateAction) arg0;
			this.rate = other.rate;	
		}

		@Override
		public void dealloc() {
			super.dealloc();
		}
		
		public void initWithAction(CCActionInterval action, float rate) {
			super.initWithAction(action);
			this.setRate(rate);
		}

		public float rate() {
			return rate;
		}

		public void setRate(float rate) {
			this.rate = rate;
		}
		
		@Override
		public CCActionInterval reverse() {
			// Reverses with the reciprocal rate in the same class, so an ease of rate 2 reverses
			// to one of rate 0.5.
			return CCActionEase.CCEaseRateAction.actionWithAction(this.getClass(), this.other.reverse(), 1/this.rate);
		}
	}
	
	public static class CCEaseSineIn extends CCActionEase implements NSCopying
	{
		@Override
		public void update(float time) {
			// M_PI_X_2 / 4 is pi/2, so this is 1 - cos(time * pi/2), rising from 0 to 1 with zero
			// slope at the start.
			this.other.update(-1 * (float)Math.cos(time * M_PI_X_2 / 4) + 1);	
		}
		
		@Override
		public CCActionInterval reverse() {
			return CCActionEase.actionWithAction(this.getClass(), this.other.reverse());
		}
	}
	
	public static class CCEaseSineOut extends CCActionEase implements NSCopying
	{
		@Override
		public void update(float time) {
			// sin(time * pi/2) rises from 0 to 1 with zero slope at the end.
			this.other.update((float)Math.sin(time * M_PI_X_2 / 4));	
		}
		
		@Override
		public CCActionInterval reverse() {
			return CCActionEase.actionWithAction(this.getClass(), this.other.reverse());
		}
	}
	
	public static class CCEaseSineInOut extends CCActionEase implements NSCopying
	{
		@Override
		public void update(float time) {
			// (1 - cos(time * pi)) / 2 is symmetric about time 0.5, where it returns 0.5.
			this.other.update(-.5f * ((float)Math.cos(time * Math.PI) - 1));
		}
	}
	
	public static class CCEaseExponentialIn extends CCActionEase implements NSCopying
	{
		@Override
		public void update(float time) {
			// Time 0 is special-cased because 2^(10*(time-1)) is not zero there; other times get
			// that power minus 0.001.
			this.other.update(time == 0 ? 0 : (float)Math.pow(2, 10 * (time / 1 - 1)) - 1 * 0.001f);
		}
		
		@Override
		public CCActionInterval reverse() {
			return CCActionEase.actionWithAction(this.getClass(), this.other.reverse());
		}
	}
	
	public static class CCEaseExponentialOut extends CCActionEase implements NSCopying
	{
		@Override
		public void update(float time) {
			// Time 1 is special-cased so the inner action receives exactly 1, since 1 - 2^-10
			// falls short.
			this.other.update(time == 1 ? 1 : (-(float)Math.pow(2, -10 * time / 1) + 1));
		}
		
		@Override
		public CCActionInterval reverse() {
			return CCActionEase.actionWithAction(this.getClass(), this.other.reverse());
		}
	}
	
	public static class CCEaseExponentialInOut extends CCActionEase implements NSCopying
	{
		@Override
		public void update(float time) {
			// Dividing by 0.5 doubles time; the first half is the exponential-in curve scaled by
			// 0.5, the second the exponential-out curve lifted to end at 1, and time 0.5 yields
			// 0.5.
			time = time / 0.5f;
			if(time < 1) {
				time = 0.5f * (float) Math.pow(2, 10 * (time - 1));
			} else {
				time = 0.5f * (-(float)Math.pow(2, -10 * (time - 1)) + 2);
			}
			this.other.update(time);
		}
	}

	public static class CCEaseBackIn extends CCActionEase implements NSCopying
	{
		@Override
		public void update(float time) {
			// 2.70158 is 1.70158 + 1, so this is t^2 * ((s+1)t - s) with overshoot s; output dips
			// below zero first, e.g. time 0.5 gives about -0.088.
			this.other.update(time * time * (2.70158f * time - 1.70158f));
		}
		
		@Override
		public CCActionInterval reverse() {
			// Reverses to the mirrored back-out curve rather than to this class.
			return CCActionEase.actionWithAction(CCEaseBackOut.class, this.other.reverse());
		}
	}
	
	public static class CCEaseBackOut extends CCActionEase implements NSCopying
	{
		@Override
		public void update(float time) {
			// The same cubic mirrored through (time - 1): output rises past 1 and returns to
			// exactly 1 at time 1.
			float newT = time -1;
			this.other.update(newT * newT * (2.70158f * newT + 1.70158f) + 1);
		}
		
		@Override
		public CCActionInterval reverse() {
			return CCActionEase.actionWithAction(CCEaseBackIn.class, this.other.reverse());
		}
	}
	
	public static class CCEaseBackInOut extends CCActionEase implements NSCopying
	{
		@Override
		public void update(float time) {
			// The overshoot is scaled by 1.525 for the in-out form; each half applies the back
			// curve to doubled time and halves the result.
			float overshoot = 1.70158f * 1.525f;
			time = time * 2;
			if(time < 1) {
				this.other.update((time * time * ((overshoot + 1) * time - overshoot)) / 2);
			} else {
				time = time - 2;
				this.other.update((time * time * ((overshoot + 1) * time + overshoot)) / 2 + 1);
			}
		}
	}
	
	public static class CCEaseBounce extends CCActionEase implements NSCopying
	{
		/**
		 * Four parabolas with coefficient 7.5625 (2.75 squared) split progress at multiples of
		 * 1/2.75; the first reaches 1 at 1/2.75, and the others bottom out at 0.75, 0.9375 and
		 * 0.984375 and touch 1 at their ends. Example: time 0.5 lies in the second arc, 0.5 -
		 * 1.5/2.75 ≈ -0.0455, giving about 0.766.
		 */
		protected float bounceTime(float time) {
			if(time < 1 / 2.75) {
				return 7.5625f * time * time;
			} else if(time < 2 / 2.75) {
				time -= 1.5f / 2.75f;
				return 7.5625f * time * time + 0.75f;
			} else if(time < 2.5 / 2.75) {
				time -= 2.25f / 2.75f;
				return 7.5625f * time * time + 0.9375f;
			}
			
			time -= 2.625f / 2.75f;
			return 7.5625f * time * time + 0.984375f;
		}
	}
	
	public static class CCEaseBounceOut extends CCEaseBounce implements NSCopying
	{
		@Override
		public void update(float time) {
			float newT = bounceTime(time);
			this.other.update(newT);
		}
		
		@Override
		public CCActionInterval reverse() {
			return CCActionEase.actionWithAction(CCEaseBounceIn.class, this.other.reverse());
		}
	}
	
	public static class CCEaseBounceIn extends CCEaseBounce implements NSCopying
	{
		@Override
		public void update(float time) {
			// Mirrors the bounce curve in both axes, so the bounces happen at the start.
			float newT = 1 - bounceTime(1 - time);
			this.other.update(newT);
		}
		
		@Override
		public CCActionInterval reverse() {
			return CCActionEase.actionWithAction(CCEaseBounceOut.class, this.other.reverse());
		}
	}
	
	public static class CCEaseBounceInOut extends CCEaseBounce implements NSCopying
	{
		@Override
		public void update(float time) {
			float newT = 0;
			// Below 0.5 the mirrored bounce maps doubled time into 0 to 0.5; from 0.5 up the plain
			// bounce maps into 0.5 to 1.
			if(time < 0.5) {
				time = time * 2;
				newT = (1 - bounceTime(1 - time)) * 0.5f;
			} else {
				newT = bounceTime(time * 2 - 1) * 0.5f + 0.5f;
			}
			this.other.update(newT);
		}
	}

	/**
	 * Divided by 4 it gives pi/2 for the sine curves; divided by the period it sets the elastic
	 * oscillation rate.
	 */
	protected static final float M_PI_X_2 = 2.0f * (float)Math.PI;

	public static class CCEaseElastic extends CCActionEase implements NSCopying {

		/**
		 * Oscillation period in units of progress; 0.3 when built through the one-argument
		 * initWithAction.
		 */
		protected float period_;
		
		public static <T extends CCEaseElastic> T actionWithAction(Class<T> aClass, CCActionInterval action, float period) {
			T newInstance = (T) NSObject.alloc(aClass);
			newInstance.initWithAction(action, period);
			return newInstance;
		}

		@Override
		protected void copy(Object other) {
			super.copy(other);
			CCEaseElastic other2 = (CCEaseElastic) other;
			this.period_ = other2.period_;
		}

		@Override
		public void initWithAction(CCActionInterval action) {
			// Routes the inherited one-argument initialiser, and so the base factory, to the
			// default period of 0.3.
			this.initWithAction(action, 0.3f);
		}
		
		public float period() {
			return this.period_;
		}

		@Override
		public CCActionInterval reverse() {
			return null;
		}	
		
		public void setPeriod(float period) {
			this.period_ = period;
		}
		
		public void initWithAction(CCActionInterval action, float period) {
			super.initWithAction(action);
			this.period_ = period;
		}

	}
	
	public static class CCEaseElasticOut extends CCEaseElastic implements NSCopying
	{
		@Override
		public void update(float time) {
			float newT = time;
			if(time != 0 && time != 1) {
				// The quarter-period shift makes the sine -1 at time 0, so the formula would start
				// near 0; the ends are special-cased so the inner action gets exactly 0 and 1.
				float s = this.period_ / 4;
				newT = (float)(Math.pow(2, -10 * time) * Math.sin((time - s) * M_PI_X_2 / this.period_) + 1);
			}
			this.other.update(newT);
		}
		
		@Override
		public CCActionInterval reverse() {
			return CCActionEase.CCEaseElastic.actionWithAction(CCEaseElasticIn.class, this.other.reverse(), this.period_);
		}
	}
	
	public static class CCEaseElasticIn extends CCEaseElastic implements NSCopying
	{
		@Override
		public void update(float time) {
			float newT = time;
			if(time != 0 && time != 1)
			{
				float s = this.period_ / 4;
				// Shifting time down by 1 makes the envelope 2^(10*time) grow toward the end,
				// mirroring the elastic-out curve.
				time = time - 1;
				newT = (float) -(Math.pow(2, 10 * time) * Math.sin((time - s) * M_PI_X_2 / this.period_));
			}
			this.other.update(newT);
		}
		
		@Override
		public CCActionInterval reverse() {
			return CCActionEase.CCEaseElastic.actionWithAction(CCEaseElasticOut.class, this.other.reverse(), this.period_);
		}
	}
	
	public static class CCEaseElasticInOut extends CCEaseElastic implements NSCopying
	{
		@Override
		public void update(float time) {
			float newT = 0;
			if(time == 0 || time == 1) {
				newT = time;
			} else {
				time = time * 2;
				// A zero period would divide by zero in the sine argument, so it is replaced by
				// 0.45 and kept in period_ for later updates and for reverse.
				if(this.period_ == 0) {
					this.period_ = 0.3f * 1.5f;
				}
				
				float s = this.period_ / 4;
				
				time = time - 1;
				// Doubled time minus 1 is negative in the first half, which uses the growing
				// elastic-in form scaled by 0.5; the second half uses the decaying form scaled by
				// 0.5 and lifted by 1.
				if(time < 0) {
					newT = (float) (-0.5f * Math.pow(2, 10 * time) * Math.sin((time -s) * M_PI_X_2 / this.period_));
				} else {
					newT = (float) (Math.pow(2, -10 * time) * Math.sin((time -s) * M_PI_X_2 / this.period_ ) * 0.5f + 1);
				}
			}
			this.other.update(newT);
		}
		
		@Override
		public CCActionInterval reverse() {
			// Keeps the same class and passes the current period, which may already have been
			// replaced by 0.45.
			return CCActionEase.CCEaseElastic.actionWithAction(this.getClass(), this.other.reverse(), this.period_);
		}
	}

}
