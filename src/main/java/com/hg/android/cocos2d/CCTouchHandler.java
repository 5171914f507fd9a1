/*
 * Pairs a touch delegate with its priority for a dispatcher's lists. The generic factory allocates
 * the requested subclass and fills the fields directly, and the targeted factory calls it before
 * adding the swallow flag, so both handler kinds are built the same way.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.HashSet;

/**
 * Entry of the CCTouchDispatcher lists: a touch delegate and its priority (lower runs first).
 */
public class CCTouchHandler extends NSObject {

	/**
	 * Typed as Object because the standard and targeted delegate interfaces share no supertype.
	 */
	protected Object delegate_;
	protected int priority_;

	public static <T extends CCTouchHandler> T handlerWithDelegate(Class<T> type, Object delegate, int priority) {
		T handler = NSObject.alloc(type);
		handler.delegate_ = delegate;
		handler.priority_ = priority;
		return handler;
	}

	public Object delegate() {
		return delegate_;
	}

	public int priority() {
		return priority_;
	}

	/** Handler of a CCStandardTouchDelegate. */
	public static class CCStandardTouchHandler extends CCTouchHandler {
	}

	/** Handler of a CCTargetedTouchDelegate: keeps the pointer ids its delegate claimed. */
	public static class CCTargetedTouchHandler extends CCTouchHandler {
		protected boolean swallowsTouches_;
		/** Pointer ids claimed by the delegate's ccTouchBegan. */
		protected HashSet<Integer> claimedTouches = new HashSet<Integer>();

		public static <T extends CCTargetedTouchHandler> T handlerWithDelegate(Class<T> type, Object delegate, int priority, boolean swallowsTouches) {
			T handler = CCTouchHandler.handlerWithDelegate(type, delegate, priority);
			handler.swallowsTouches_ = swallowsTouches;
			return handler;
		}

		/** Whether a claimed touch is kept from the handlers after this one. */
		public boolean swallowsTouches() {
			return swallowsTouches_;
		}

		/**
		 * Returns the live set, so changes made through it change this handler's claims.
		 */
		public HashSet<Integer> claimedTouches() {
			return claimedTouches;
		}
	}
}
