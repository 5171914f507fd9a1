package com.hg.android.CoreTypes;

import android.util.Log;

import java.lang.reflect.Method;

public class NSThread extends Thread {
	
	private Method mMethod;
	private Object mTarget;
	private Object mUserData;
	
	/**
	 * Creates a new thread with the specified target selector and argument
	 * 
	 * @param selector A target selector.
	 * @param target The target object, on which the selector will be called.
	 * @param argument The argument to the method specified by the selector (or null if it does not accept arguments).
	 */
	public static void detachNewThreadSelector(String selector, Object target, Object argument) {
		
		NSThread newthread = new NSThread();
		newthread.initWithThreadSelector(selector, target, argument);
		newthread.start();
		
	}
	
	public void initWithThreadSelector(String selector, Object target, Object argument) {
		
		this.mTarget = target;
		this.mUserData = argument;
		
		try {
			if (mUserData != null) {
				// getMethod finds only public methods whose parameter type is exactly the
				// argument's runtime class, so an Integer argument matches neither an int nor an
				// Object parameter.
				mMethod = target.getClass().getMethod(selector, mUserData.getClass());				
			} else {
				mMethod = target.getClass().getMethod(selector);
			}
		} catch (Exception e) {
			// On lookup failure mMethod stays null and run() does nothing.
			Log.e("NSThread", "NSThread initWithThreadSelector(): ", e);
		}
		
	}
	
	
	@Override
	public void run() {

		if (mMethod != null) {
			try {
				if (mUserData == null) {
					mMethod.invoke(mTarget);
				} else {
					mMethod.invoke(mTarget, mUserData);
				}
			} catch (Exception e) {
				Log.e("NSThread", "NSThread.run(): ", e);
			}
		}
		
	}
	
}
