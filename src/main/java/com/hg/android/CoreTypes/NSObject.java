package com.hg.android.CoreTypes;

import android.util.Log;

public class NSObject {
	
	private int retainCount;
	
	/**
	 * The count starts at 1 from the constructor. retain and release only move this count.
	 */
	public NSObject() { 
		retainCount++;
	};
	
	/**
	 * Use this when allocating an object in the format: 
	 * 		TestObject test = TestObject.alloc();
	 * 
	 * This method uses the stack trace to determine the object's class
	 * (the class of the calling code).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T alloc() {
		
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// Index 3 is expected to be the method that called alloc. The class created is the
		// caller's class, so it needs a no-arg constructor accessible here.
		String className = trace[3].getClassName();
		
		try {
			Class<?> clazz = Class.forName(className);
			return (T) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Cannot find class: " + className);
		} catch (InstantiationException e) {
			Log.e("NSObject", "cannot allocate object ", e);
		} catch (IllegalAccessException e) {
			Log.e("NSObject", "cannot allocate object ", e);
		}
		
		// Reached only when instantiation fails. The error is logged and null returned.
		return null;
	}
	
	/**
	 * Use this to allocate objects in the manner of:
	 * 		TestObject test = NSObject.alloc(TestObject.class);
	 * 
	 * 
	 * @param cl The Class of the object to allocate.
	 * @return An instance of type CL.
	 */
	public static <T> T alloc(Class<T> cl) {
		
		try {
			return cl.newInstance();
		} catch (IllegalAccessException e) {
			Log.e("NSObject", "cannot allocate object ", e);
		} catch (InstantiationException e) {
			Log.e("NSObject", "cannot allocate object ", e);
		}
		
		return null;
		
	}
	
	public static Class<? extends Object> self() {
		
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		String className = trace[3].getClassName();
		
		try {
			return (Class<? extends Object>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Cannot find class: " + className);
		}
		
	}
	
	public void init() { }
	public void dealloc() { }
	
	public final <T extends NSObject> T retain() { retainCount++; return (T) this; }
	
	public final void release() { retainCount--; }
	
}
