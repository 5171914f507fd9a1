package com.hg.android.cocos2d;

import android.util.Log;

import com.hg.android.CoreTypes.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 
 * CCActionTween
 * Changes a float property of the target through its setter over the duration.
 */ 
public class CCActionTween extends CCActionInterval {

	protected float from_;
	protected float to_;
	protected float delta_;
	protected String key_;
	protected Method method_;

	/** Creates an initializes the action with the property name (key), and the from and to parameters. */
	public static <T extends CCActionTween> T actionWithDuration(Class<T> t, float duration, String key, float from, float to) {
		T pRet = NSObject.alloc(t);
		pRet.initWithDuration(duration, key, from, to);
		return ((T) pRet);

	}

	@Override
	public void dealloc() {
		super.dealloc();
	}

	/** Initializes the action with the property name (key), and the from and to parameters. */
	public void initWithDuration(float duration, String key, float from, float to) {
		super.initWithDuration(duration);
		key_ = key;
		to_ = to;
		from_ = from;
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		// The delta is taken from the stored endpoints, not from the target's current value.
		delta_ = (to_ - from_);
		try {
			// The key "opacity" becomes "setOpacity". The target needs a public method with that
			// name taking a primitive float.
			String methodSetProperty = "set" + key_.substring(0, 1).toUpperCase() + key_.substring(1);
			// If the lookup fails, the error is logged, method_ stays as it was, and update skips
			// the call when it is null.
			method_ = target_.getClass().getMethod(methodSetProperty, new Class[] { float.class });
		} catch (SecurityException e) {
			Log.e("cocos2d", "Cannot access method " + key_);
		} catch (NoSuchMethodException e) {
			Log.e("cocos2d", "Cannot access method " + key_);
		}
	}

	/**
	 * The value is to - delta × (1 - t). From 0 to 255 at t = 0.25 gives 255 - 255 × 0.75 = 63.75,
	 * and t = 1 yields exactly to.
	 */
	@Override
	public void update(float dt) {
		if (method_ != null) {
			try {
				method_.invoke(target_, new Object[] { to_ - delta_ * (1 - dt) });
			} catch (IllegalArgumentException e) {
				Log.e("cocos2d", "Illegal Argument for method " + key_, e);
			} catch (IllegalAccessException e) {
				Log.e("cocos2d", "Cannot access method " + key_, e);
			} catch (InvocationTargetException e) {
				Log.e("cocos2d", "Cannot invoke method " + key_, e);
			}
		}
	}

}
