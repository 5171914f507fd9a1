/*
 * Instant actions have zero duration and do all their work in startWithTarget, which the action
 * manager calls as soon as the action is added. Their step jumps straight to update(1) and isDone
 * is always true, so the manager stops and removes them after one tick. The visibility, position
 * and flip actions set a node property once. The callback actions find a public method by name
 * through reflection and call it with no arguments, the node, the node plus data, or one object.
 * Each callback class caches the Method by callback class name and selector, and logs any failure
 * instead of throwing it.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Instant actions are immediate actions. They don't have a duration like the CCIntervalAction actions. 
 * 
 */
public class CCActionInstant extends CCAction.CCFiniteTimeAction implements NSCopying {
	
	/**
	 * The base init runs first, then the duration is forced to zero so the action counts as
	 * finished at once.
	 */
	public void init() {
		super.init();
		duration_ = 0;
	}

	/**
	 * Actions that do not override this reverse to a plain copy of themselves, so
	 * CCToggleVisibility and CCPlace reverse to the same effect.
	 */
	public CCFiniteTimeAction reverse() {
		return (CCFiniteTimeAction) copy();
	}

	/**
	 * Because this is always true, CCActionManager.update stops and removes the action right after
	 * its first step.
	 */
	@Override
	public boolean isDone() {
		return true;
	}

	/**
	 * dt is ignored; progress jumps straight to the end value of 1.
	 */
	public void step(float dt) {
		update(1);
	}

	public void update(float t) {
		// nothing
	}

	/**
	 * Inverts the node's current visibility at start, so running it twice restores the original
	 * state; the target must be a CCNode.
	 */
	public static class CCToggleVisibility extends CCActionInstant {
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			((CCNode) target_).setVisible(!((CCNode) target_).visible());
		}
	}

	public static class CCShow extends CCActionInstant {
		@Override
		public CCFiniteTimeAction reverse() {
			return (CCFiniteTimeAction) CCAction.action(CCActionInstant.CCHide.class);
		}
		
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			((CCNode) target_).setVisible(true);
		}
	}

	public static class CCHide extends CCActionInstant {
		@Override
		public CCFiniteTimeAction reverse() {
			return (CCFiniteTimeAction) CCAction.action(CCActionInstant.CCShow.class);
		}
		
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			((CCNode) target_).setVisible(false);
		}
	}

	/**
	 * Holds the position written to the target node at start; a factory or initWithPosition must
	 * set it before the action is added.
	 */
	public static class CCPlace extends CCActionInstant implements NSCopying {
		protected float positionX;
		protected float positionY;

		@Override
		public void copy(Object pZone) {			
			CCPlace copy = (CCPlace) pZone;
			positionX = copy.positionX;
			positionY = copy.positionY;
		}

		/**
		 * Creates a Place action with a position
		 * 
		 * @param pos
		 *            The position to place the object
		 * @return An autoreleased Place object
		 */
		public static <T extends CCPlace> T actionWithPosition(Class<T> t, CGGeometry.CGPoint pos) {
			return actionWithPosition(t, pos.x, pos.y);
		}

		/**
		 * Creates a Place action with a position
		 * 
		 * @param x
		 * @param y
		 * @return An autoreleased Place object
		 */
		public static <T extends CCPlace> T actionWithPosition(Class<T> t, float x, float y) {
			// The class argument lets subclasses reuse this factory: it allocates the requested
			// type and then initializes its position.
			T pRet = NSObject.alloc(t);
			pRet.initWithPosition(x, y);
			return (pRet);
		}

		public void initWithPosition(CGGeometry.CGPoint pos) {
			initWithPosition(pos.x, pos.y);
		}

		public void initWithPosition(float x, float y) {
			// super.init gives zero duration before the coordinates are stored.
			super.init();
			positionX = x;
			positionY = y;
		}

		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			((CCNode) target_).setPosition(positionX, positionY);
		}
	}

	/**
	 * The target must be a CCSprite, because startWithTarget casts aTarget to CCSprite.
	 */
	public static class CCFlipX extends CCActionInstant {
		protected boolean flipX;

		@Override
		public CCFiniteTimeAction reverse() {
			// Builds an action of the same runtime class with the flag negated, so a subclass
			// reverses to its own type.
			return CCFlipX.actionWithFlipX((Class<? extends CCFlipX>) getClass(), !flipX);
		}

		public static <T extends CCFlipX> T actionWithFlipX(Class<T> t, boolean x) {
			T pRet = NSObject.alloc(t);
			pRet.initWithFlipX(x);
			return (pRet);
		}

		public void initWithFlipX(boolean x) {
			super.init();
			flipX = x;
		}

		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			((CCSprite) aTarget).setFlipX(flipX);
		}
	}

	public static class CCFlipY extends CCActionInstant {
		protected boolean flipY;

		@Override
		public CCFiniteTimeAction reverse() {
			// Same pattern as CCFlipX: same runtime class, negated flag.
			return actionWithFlipY((Class<? extends CCFlipY>) getClass(), !flipY);
		}

		public static <T extends CCFlipY> T actionWithFlipY(Class<T> t, boolean y) {
			T pRet = NSObject.alloc(t);
			pRet.initWithFlipY(y);
			return (pRet);
		}

		public void initWithFlipY(boolean y) {
			super.init();
			flipY = y;
		}

		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			((CCSprite) aTarget).setFlipY(flipY);
		}
	}
	
	/**
	 * Calls a public no-argument method, named by selector, on targetCallback when the action
	 * starts.
	 */
	public static class CCCallFunc extends CCActionInstant  {
		
		/** Target that will be called */
		Object targetCallback;
		/**  Selector to be hit */
		String selector;
		
		/**
		 * Keys are the callback class name plus "##" plus the selector. Each subclass declares its
		 * own static table, so methods with different parameter lists never share a cache.
		 */
		private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();

		/** creates the action with the callback that will be called */
		public static <T extends CCCallFunc> T actionWithTarget(Class<T> t, Object pSelectorTarget, String selector) {
			T pRet = NSObject.alloc(t);
			pRet.initWithTarget(pSelectorTarget,  selector);
			return (pRet);
		}
		

		@Override
		protected void copy(Object pZone) {
			CCCallFunc copy = (CCCallFunc) pZone;
			super.copy(copy);
			targetCallback = copy.targetCallback;
			selector = copy.selector;
		}

		@Override
		public void dealloc() {
			super.dealloc();
		}

		public void execute() {
			try {
				// getMethod finds only public methods, inherited ones included, whose parameter
				// list matches exactly.
				String hash = targetCallback.getClass().getName() + "##" + selector;
				Method m = functionCache.get(hash);
				// Reflection runs only on the first call for a class and selector pair; later
				// calls reuse the cached Method.
				if (m == null) {					
					m = targetCallback.getClass().getMethod(selector);
					functionCache.put(hash, m);
				}
				// A missing method or an exception thrown by the callback is caught below and
				// logged, so the action still completes.
				m.invoke(targetCallback);				
			} catch (Exception e) {
				CCMacros.CCLOGERROR("Error in CCCallFunc:execute", e);
			}
		}

		/** initializes the action with the callback. */
		public void initWithTarget(Object targetCallback, String selector) {
			super.init();
			this.targetCallback = targetCallback;
			this.selector = selector;
		}

		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			// The callback fires during CCActionManager.addAction, not on a later tick.
			execute();
		}

		@Override
		public String toString() {
			return "<" + getClass() + " = " + hashCode() + " | Tag = " + tag_ + " | target = " + targetCallback.getClass() + " | selector = " + selector + ">";
		}

	}

	/**
	 * Prefers a selector that takes the CCNode and falls back to a no-argument one, caching each
	 * form under its own key separator.
	 */
	public static  class CCCallFuncN extends CCCallFunc {

		private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();

		@Override
		public void execute() {
			try {
				// "##" caches callbacks taking the node, "@@" caches callbacks without arguments
				String hash = targetCallback.getClass().getName() + "##" + selector;
				String hash2 = targetCallback.getClass().getName() + "@@" + selector;
				Method m = functionCache.get(hash);
				// The default of true covers a cache hit under the "##" key.
				boolean wantsNode = true;
				if (m == null) {
					m = functionCache.get(hash2);
					if (m == null) {
						try {
							// For example, with selector "done" it first looks for done(CCNode);
							// if that is absent, done() is cached under "@@" and called with no
							// arguments.
							m = targetCallback.getClass().getMethod(selector, CCNode.class);
							functionCache.put(hash, m);
							wantsNode = true;
						} catch (Exception e) {
							// If this lookup also fails, its exception reaches the outer catch and
							// is logged.
							m = targetCallback.getClass().getMethod(selector);
							functionCache.put(hash2, m);
							wantsNode = false;
						}
					} else {
						wantsNode = false;
					}
				}
				if (wantsNode) {
					// target_ is the node the action was started on.
					m.invoke(targetCallback, new Object[] { target_ });
				} else {
					m.invoke(targetCallback);
				}
			} catch (Exception e) {
				CCMacros.CCLOGERROR("Error in CCCallFuncN:execute", e);
			}
		}
	}
	/**
	 * Executes a callback and then it passes a node as the first argument.
	 * It is the same as CCCallFunc, but with a CCNode as argument.
	 */
	public static class CCCallFuncND extends CCCallFuncN {

		/**
		 * Entries here hold methods whose signature is (CCNode, Object).
		 */
		private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();

		protected Object data;

		/** creates the action with the callback. Receives the sender as the first argument and the param. */
		public static <T extends CCCallFuncND> T actionWithTarget(Class<T> t, Object pSelectorTarget, String selector, Object d) {
			T pRet = NSObject.alloc(t);
			pRet.initWithTarget(pSelectorTarget, selector, d);
			return (pRet);
		}

		/** executes the callback */
		public void execute() {
			String hash = targetCallback.getClass().getName() + "##" + selector;
			Method m = functionCache.get(hash);
			if (m == null) {				
				try {
					m = targetCallback.getClass().getMethod(selector, CCNode.class, Object.class);
					functionCache.put(hash, m);
				} catch (SecurityException e) {
					CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
				} catch (NoSuchMethodException e) {
					CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
				}
			}
			// The lookup error has already been logged. A failed lookup is not cached, so the next
			// execute searches again.
			if (m == null) {
				return;
			}
			try {
				// The node this action runs on comes first, then the data stored at init.
				m.invoke(targetCallback, new Object[] { target_, data });
			} catch (IllegalArgumentException e) {
				CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);				
			} catch (IllegalAccessException e) {
				CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);				
			} catch (InvocationTargetException e) {
				CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);				
			}
		}

		/** initializes the action with the callback that will be called. Receives the sender as the first argument and the param */
		public void initWithTarget(Object pSelectorTarget, String selector, Object d) {
			// The parent init stores the callback target and selector and sets zero duration.
			super.initWithTarget(pSelectorTarget, selector);
			data = d;
		}

	}

	/** 
	 * Similar to CCCallFunc, but it passes one parameter to the callback object.
	 * The difference with CCCallFuncND is that CCCallFuncO passes only one parameter.
	 * 
	 */ 
	public static class  CCCallFuncO extends CCCallFunc {
		protected Object object_;

		private static Hashtable<String, Method> functionCache = new Hashtable<String, Method>();
		
		public static <T extends CCCallFuncO> T actionWithTarget(Class<T> t, Object pSelectorTarget, String selector, Object pObject) {
			T pRet = NSObject.alloc(t);
			pRet.initWithTarget(pSelectorTarget, selector, pObject);
			return (pRet);
		}

		@Override
		public void execute() {
			try {
				String hash = targetCallback.getClass().getName() + "##" + selector;
				Method m = functionCache.get(hash);
				if (m == null) {					
					// The declared parameter type must be exactly Object; for example, a method
					// taking a String would not be found here.
					m = targetCallback.getClass().getMethod(selector, Object.class);
					functionCache.put(hash, m);					
				}				
				m.invoke(targetCallback, object_);
			} catch (Exception e) {
				CCMacros.CCLOGERROR("Error in CCCallFunc:execute", e);
			}
		}

		public void initWithTarget(final Object target, String selector, Object pObject) {
			super.initWithTarget(target, selector);
			object_ = pObject;
		}
	}
}
