/*
 * Collects Android MotionEvents from touch() and replays them to registered delegates on the next
 * processEvents() call. touch() queues copies in touchCache under lock and merges consecutive
 * moves. processEvents() runs touches(list), which maps each pointer to a pooled UITouch and
 * offers it to targeted handlers in priority order; a handler that claims a touch and swallows it
 * stops the handlers after it. Events that are not swallowed then go to the standard handlers.
 * While a pass runs, locked is set, so add and remove calls are queued and applied at the end of
 * the pass. Touchpad events go to CCSonyJoystickDispatcher instead.
 */
package com.hg.android.cocos2d;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCStandardTouchDelegate;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchHandler.CCStandardTouchHandler;
import com.hg.android.cocos2d.CCTouchHandler.CCTargetedTouchHandler;
import com.hg.android.cocos2d.platforms.android.CCDeviceConfig;
import com.hg.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;
import com.hg.android.cocos2d.platforms.android.CCSonyJoystickEvent;
import com.hg.android.cocos2d.platforms.android.CCSonyJoystickEventAPI9;
import com.hg.android.cocos2d.support.CCScaleGestureDetector;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.UITouch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class CCTouchDispatcher extends NSObject {
	
	public static final int ccTouchBegan    	= 0;
	public static final int ccTouchMoved    	= 1;
	public static final int ccTouchEnded		= 2;
	public static final int ccTouchCancelled	= 3;
	public static final int ccTouchMax			= 4;
	
	private static final int MAX_UITOUCH_OBJECTS = 10;  // initial size of the UITouch pool

	static CCTouchDispatcher sharedDispatcher = null;
	/**
	 * Coordinates of the last event handed to targeted handlers; reset to 0 on ACTION_DOWN.
	 */
	public float touchPrevX = 0, touchPrevY = 0;
	/**
	 * Pointer id to the UITouch currently tracking it; entries leave only through recycleTouch.
	 */
	private HashMap<Integer, UITouch> activeTouches = new HashMap<Integer, UITouch>();
	/**
	 * Free UITouch objects; sharedDispatcher fills it with MAX_UITOUCH_OBJECTS, and it grows by
	 * one whenever it runs dry during dispatch.
	 */
	private ArrayList<UITouch> touchPool = new ArrayList<UITouch>(MAX_UITOUCH_OBJECTS);
	private long lastTouchTime = 0;
	/**
	 * Read once from PackageManager; it gates both setMultipleTouchEnable and setScaleDetector.
	 */
	boolean multiTouchSupported = ResHandler.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	boolean dispatchEvents=true, enableMultiTouch=false;
	ArrayList<CCTargetedTouchHandler> targetedHandlers = new ArrayList<CCTouchHandler.CCTargetedTouchHandler>(8);
	ArrayList<CCTouchHandler.CCStandardTouchHandler> standardHandlers = new ArrayList<CCTouchHandler.CCStandardTouchHandler>(4);
	/**
	 * Handlers and delegates queued while locked, applied at the end of touches(list).
	 */
	ArrayList<CCTouchHandler> handlersToAdd = new ArrayList<CCTouchHandler>(8);
	ArrayList<Object> handlersToRemove = new ArrayList<Object>(8);
	boolean toRemove = false;
	boolean toAdd = false;
	boolean toQuit = false;
	/**
	 * True while touches(list) runs; processEvents also resets it in its finally block.
	 */
	boolean locked = false;
	private ArrayList<MotionEvent> touchCache = new ArrayList<MotionEvent>(10);
	/**
	 * Guards touchCache between touch() and processEvents().
	 */
	private final Object lock = new Object();
	
	/** For a scale detection on smartphones **/
	CCScaleGestureDetector scaleDetector; 
	/** Used to check if the handling of a gesture is done **/
	boolean handleGesture;
	
	boolean enableSETouchPad;
	CCSonyJoystickEvent eventAPI;
	
	protected CCTouchDispatcher()
	{
		// On the touchpad device, prefers the API9 event class and falls back to the basic one if
		// allocating it throws.
		if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
			enableSETouchPad = true;
			setProcessTouchpadAsPointer(true);
			try {
				eventAPI = NSObject.alloc(CCSonyJoystickEventAPI9.class);
			} catch (Exception e) {
				// fall back to the basic event API
				eventAPI = new CCSonyJoystickEvent();
			}
		} else {
			eventAPI = new CCSonyJoystickEvent();
		}
	}
	
	public static CCTouchDispatcher allocWithZone()
	{
		throw new UnsupportedOperationException("CCTouchDispatcher::allocWithZone not implemented");
	}
	
	public static void destroy()
	{
		sharedDispatcher = null;
	}
	
	public static boolean handleActivityEvent(MotionEvent event) {
		// Lets an activity route a touchpad event here; returns true only when the event was
		// consumed.
		CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher;
		if (dispatcher != null && dispatcher.enableSETouchPad
				&& dispatcher.eventAPI != null
				&& dispatcher.eventAPI.isJoystickEvent(event)) {
			CCTouchDispatcher.sharedDispatcher.touch(event);
			return true;
		}
		return false;
	}
	
	public static CCTouchDispatcher sharedDispatcher()
	{
		if(sharedDispatcher == null)
		{
			sharedDispatcher = new CCTouchDispatcher();
			// The pool is filled only when the singleton is first created.
			for (int x=0; x<MAX_UITOUCH_OBJECTS; x++)
				sharedDispatcher.touchPool.add(new UITouch());
		}
		return sharedDispatcher;
	}
	
	//ADDERS
	public <T extends CCStandardTouchDelegate> void addStandardDelegate(T delegate, int priority)
	{
		CCStandardTouchHandler handler = CCTouchHandler.handlerWithDelegate(CCStandardTouchHandler.class, delegate, priority);
		// During a pass the handler lists are being iterated, so the new handler is queued instead
		// of inserted.
		if( !locked )
			forceAddHandler(handler, standardHandlers);
		else {
			handlersToAdd.add(handler);
			toAdd = true;
		}
	}
	
	public <T extends CCTargetedTouchDelegate> void addTargetedDelegate(T delegate, int priority, boolean swallowsTouches)
	{
		CCTargetedTouchHandler handler = CCTargetedTouchHandler.handlerWithDelegate(CCTargetedTouchHandler.class, delegate, priority, swallowsTouches);
		if( !locked )
			forceAddHandler(handler, targetedHandlers);
		else {
			handlersToAdd.add(handler);
			toAdd = true;
		}
	}
	
	//REMOVERS
	public void removeDelegate(Object delegate)
	{
		if ( delegate == null)
			return;
		
		if( !locked )
			forceRemoveDelegate(delegate);
		else {
			handlersToRemove.add(delegate);
			toRemove = true;
		}
	}
	
	public void setPriority(int priority, Object delegate)
	{
		throw new UnsupportedOperationException("Set priority no implemented yet. Don't forget to report this bug!");
	}
	
	/**
	 * The queued remove-all runs after the queued adds, so handlers added in the same pass are
	 * cleared too.
	 */
	public void removeAllDelegates()
	{
		if( !locked )
			forceRemoveAllDelegates();
		else
			toQuit = true;
	}	
	
	/**
	 * Keeps the list sorted by ascending priority. u counts handlers with strictly lower priority,
	 * so a newcomer goes ahead of existing equal ones: with priorities [-1,0,0,5] a new 0 lands at
	 * index 1. If the delegate is already listed, nothing is added and its priority stays the
	 * same.
	 */
	protected <T extends CCTouchHandler> void forceAddHandler(T handler, ArrayList<T> array)
	{
		boolean added = false;
		int u = 0;
		for (T h : array) {
			if( h.priority() < handler.priority() )
				u++;
			
			if ( h.delegate() == handler.delegate() ) {
				added = true;
				break;
			}
		}
		
		if( !added )
			//added in ordered sequence
			array.add(u, handler);
	}
	
	/**
	 * Removes at most one handler for the delegate from each of the two lists.
	 */
	protected void forceRemoveDelegate(Object delegate)
	{
		CCTargetedTouchHandler t_h = null;
		for (CCTargetedTouchHandler h : targetedHandlers) {
			if (h.delegate() == delegate) {
				t_h = h;
				break;		
			}
		}
		
		if (t_h != null) {
			targetedHandlers.remove(t_h);
		}
		
		CCStandardTouchHandler s_h = null;
		for (CCStandardTouchHandler h : standardHandlers) {
			if (h.delegate() == delegate) {
				s_h = h;
				break;		
			}
		}
		
		if (s_h != null) {
			standardHandlers.remove(s_h);
		}
	}
	
	protected void forceRemoveAllDelegates()
	{
		standardHandlers.clear();
		targetedHandlers.clear();
	}
	
	// DIRECT TOUCH HANDLING
	
	/**
	 Whether or not touch events are dispatched.
	 */
	public boolean dispatchEvents() {
		return dispatchEvents;
	}
	
	public void setDispatchEvents(boolean dispatchEvents) {
		this.dispatchEvents = dispatchEvents;
	}

	/** 
	* Enables or disables multiple touches, if the device supports them.
	*/
	public void setMultipleTouchEnable(boolean enable) {
		if (multiTouchSupported) {
			this.enableMultiTouch = enable;
		}
	}
	
	public void setEnableSETouchPad(boolean mEnableSETouchPad) {
		this.enableSETouchPad = mEnableSETouchPad;
	}
	
	public void setHandleGeture(boolean handleGesture) {
		this.handleGesture = handleGesture;
	}
	
	public void setScaleDetector(CCScaleGestureDetector scaleDetector) {
		if (multiTouchSupported)
			this.scaleDetector = scaleDetector;
	}
	
	
	/** 
	 * Return the age in ms of the last occurred touch. 
	 */
	public long getLastTouchAge() {
		
		return (System.currentTimeMillis() - getLastTouchTime());
	}
	
	public long getLastTouchTime() {
		return lastTouchTime;
	}
	
	/**
	 * If the SE touchpad is enabled, asks the parent of the window's root view
	 * (through reflection) to process touchpad input as position events, so
	 * that the touchpad produces pointer MotionEvents.
	 * 
	 * @param enable
	 */
	public void setProcessTouchpadAsPointer(boolean enable) {
		if (enableSETouchPad) {
			try {
				Activity app = (Activity) CCDirector.sharedDirector().openGLView().app;
				
				View v = app.getWindow().getDecorView().getRootView();
				if(v != null) {
					ViewParent p = v.getParent();
					
					if (p != null) {
						Class<?> decorView = p.getClass();
						Method m=decorView.getMethod("setProcessPositionEvents", boolean.class);
						
						m.invoke(p, enable);
					}
				}
			} catch (Exception e) {
				Log.e("cocos2d", "Unable to set processTouchpadAsPointer: "+e.toString());
			}
		}
	}
	
	public void processEvents()
	{
		// The lock is held for the whole dispatch, so touch() calls from another thread wait until
		// it ends. If a NullPointerException occurs, it is logged; the queue is still cleared and
		// locked reset, so the rest of that batch is dropped.
		synchronized (lock) {
		if (touchCache != null) {
			try {
				if (dispatchEvents) {
					touches(touchCache);
				}

			} catch (NullPointerException e) {
				Log.d("CCTouchDispatcher", "NullPointerException: "+e.getMessage());
				e.printStackTrace();
			} finally {
				touchCache.clear();
				locked = false;
			}
		}
		
		// Process touchpad SE event
		if (dispatchEvents && enableSETouchPad)
			CCSonyJoystickDispatcher.sharedDispatcher().processEvents();
		}
	}
	
	public void touchesBegan(UITouch touch)
	{
		if( dispatchEvents )
			touches(touch, MotionEvent.ACTION_DOWN);
	}
	
	public void touchesMoved(UITouch touch)
	{
		if( dispatchEvents )
			touches(touch, MotionEvent.ACTION_MOVE);
	}
	
	public void touchesEnded(UITouch touch)
	{
		if( dispatchEvents )
			touches(touch, MotionEvent.ACTION_UP);
	}
	
	public void touchesCancelled(UITouch touch)
	{
		if( dispatchEvents )
			touches(touch, MotionEvent.ACTION_CANCEL);
	}

	// Queues a motion event; queued events are dispatched in processEvents().
	public void touch(MotionEvent event) {
		
		synchronized (lock) {
			if (dispatchEvents) {

				// Touchpad events bypass the queue and go straight to the joystick dispatcher.
				if(eventAPI.isJoystickEvent(event)){								// determine if the event is a touchpad action
					CCSonyJoystickDispatcher.sharedDispatcher().touch(event);
				} else {
					
					GLRenderer gl = CCDirector.sharedDirector().openGLView_;
					
					if(gl != null) {
						gl.setIsInTouchMode(true);
						// Events outside the view become ACTION_UP, so delegates see the touch
						// end. With a view 480 pixels wide, x = 480 already counts as outside.
						if (event.getY() >= gl.sizeInPixels().height
								|| event.getX() >= gl.sizeInPixels().width 
								|| event.getY() < 0.0f
								|| event.getX() < 0.0f) {
							event.setAction(MotionEvent.ACTION_UP);
						}
					}
					
					// Consecutive moves are merged: a queue of [DOWN, MOVE] plus a new MOVE stays
					// two long, with the latest move last. obtain copies the event, because the
					// system may reuse the original.
					if (touchCache.size() > 0 
					&& event.getAction() == MotionEvent.ACTION_MOVE
					&& touchCache.get(touchCache.size()-1).getAction() == MotionEvent.ACTION_MOVE) {
						// Dont't care about other events in queue, take latest.
						touchCache.set(touchCache.size()-1, MotionEvent.obtain(event));
					} else {
						touchCache.add(MotionEvent.obtain(event));
					}
					
					lastTouchTime = System.currentTimeMillis();
				}
			}
		}
	}
	
	/**
	 * Runs the same targeted routing as the list version for one prepared touch. It does not set
	 * locked, reach standard handlers or apply queued changes.
	 */
	protected void touches(UITouch touch, int type)
	{
		UITouch touchCopy = touch;
		for (CCTargetedTouchHandler h : targetedHandlers)
		{
			boolean ret = false;
			switch (type) {
			case MotionEvent.ACTION_DOWN:
				ret = ((CCTargetedTouchDelegate)h.delegate()).ccTouchBegan(touchCopy);
				if (ret) {
					h.claimedTouches().add(Integer.valueOf(touchCopy.getPointerID()));
				}
				break;
			default:
				// Events other than DOWN reach only handlers that claimed this pointer when it
				// went down.
				if (h.claimedTouches.contains(touchCopy.getPointerID())) {
					ret = true;
					switch (type) {
					case MotionEvent.ACTION_MOVE:
						((CCTargetedTouchDelegate)h.delegate()).ccTouchMoved(touchCopy);
						break;
					case MotionEvent.ACTION_UP:
						((CCTargetedTouchDelegate)h.delegate()).ccTouchEnded(touchCopy);
						h.claimedTouches().remove(Integer.valueOf(touchCopy.getPointerID()));
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						((CCTargetedTouchDelegate)h.delegate()).ccTouchCancelled(touchCopy);
						h.claimedTouches().remove(Integer.valueOf(touchCopy.getPointerID()));
						break;
					}
				} 
				break;
			}
			// A swallowing handler that began or owns this touch hides it from every handler after
			// it.
			if (ret && h.swallowsTouches())
				break;
		}
	}
	
	/**
	 * The touch is disposed and pooled, so the caller must not keep using it.
	 */
	public void recycleTouch(UITouch touch) {
		activeTouches.remove(touch.getPointerID());
		touch.dispose();
		touchPool.add(touch);
	}
	
	protected void touches(ArrayList<MotionEvent> events)
	{
		locked = true;

		int targetedCount = targetedHandlers.size();
		int standardCount = standardHandlers.size();
		
		
		/*
		 * Targeted delegates get one UITouch per pointer. If standard delegates exist too,
		 * they receive a copy of the events array without the events swallowed by targeted delegates.
		 */
		
		boolean cloneEventsArray = false;
		// eventsCopy is the caller's list itself unless a separate copy is needed below.
		ArrayList<MotionEvent> eventsCopy=events;
		
		// A copy is made only when both kinds of handler exist, because only then do standard
		// handlers need the list minus the swallowed events.
		if (targetedCount > 0 && standardCount > 0) {
			cloneEventsArray = true;
			eventsCopy = new ArrayList<MotionEvent>(events.size());
			eventsCopy.addAll(events);
		}
		
		
		if (targetedCount > 0) {
			int eventsCount = events.size();
			for (int k=0; k<eventsCount; k++) {
				
				MotionEvent eventTargeted = events.get(k);
				
				// handleGesture is cleared before each event; if it is true after the detector
				// runs, targeted handlers skip this event.
				if (multiTouchSupported && scaleDetector != null) {
					// Notify gesture detector of event
					handleGesture = false;
					scaleDetector.onTouchEvent(eventTargeted);
				}
				
				if (eventTargeted.getAction() == MotionEvent.ACTION_DOWN) {
					// Reset previous touch values down
					touchPrevX = 0;
					touchPrevY = 0;
				}
				
				// Without multitouch, only pointer index 0 is considered.
				int maxPointerIndex = 1;
				if (enableMultiTouch) {
					maxPointerIndex = eventTargeted.getPointerCount();
				}
				
				for (int pointerIndex = 0; pointerIndex<maxPointerIndex; pointerIndex++) {
					
					int pointerID = eventTargeted.getPointerId(pointerIndex);
					
					// Moves update every pointer. Other actions concern only the pointer whose
					// index is encoded in the action bits: an action whose pointer field is 1
					// processes only pointerIndex 1.
					if (eventTargeted.getAction() != MotionEvent.ACTION_MOVE
							&& pointerIndex != (eventTargeted.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT 						
					) continue;
					
					
					// Find existing UITouch to fill with new info
					UITouch touch = activeTouches.get(pointerID);
					// A pointer with no tracked touch takes one from the pool and gets its pointer
					// id.
					if (touch == null) {
						if (touchPool.size() == 0) {
							Log.w("cc", "Running out of UITouch events, this is possibly a leak in the framework");
							touchPool.add(new UITouch());
						}
						touch = touchPool.remove(0);
						touch.setPointerId(pointerID);
					}
					touch.updateFromMotionEvent(pointerIndex, eventTargeted);
					activeTouches.put(pointerID, touch);
					

					
					if (!handleGesture){
					
						for (CCTargetedTouchHandler h : targetedHandlers)
						{
							boolean ret = false;
							switch (touch.phase()) {
							case MotionEvent.ACTION_DOWN:
								ret = ((CCTargetedTouchDelegate)h.delegate()).ccTouchBegan(touch);
								if (ret) {
									h.claimedTouches().add(Integer.valueOf(pointerID));
								}
								break;
							default:
								if (h.claimedTouches.contains(pointerID)) {								
									ret = true;
									switch (touch.phase()) {
									case MotionEvent.ACTION_MOVE:
										((CCTargetedTouchDelegate)h.delegate()).ccTouchMoved(touch);
										break;
									case MotionEvent.ACTION_UP:
										((CCTargetedTouchDelegate)h.delegate()).ccTouchEnded(touch);
										h.claimedTouches().remove(Integer.valueOf(pointerID));
										break;
									case MotionEvent.ACTION_CANCEL:
									case MotionEvent.ACTION_OUTSIDE:
										((CCTargetedTouchDelegate)h.delegate()).ccTouchCancelled(touch);
										h.claimedTouches().remove(Integer.valueOf(pointerID));
										break;
									}
								} 
								break;
							}
							// Removing the swallowed event from the copy keeps it from the
							// standard handlers.
							if (ret && h.swallowsTouches()) {
								if (cloneEventsArray) eventsCopy.remove(eventTargeted);
								break;
							}
						}
						// Ended or cancelled touches return to the pool, so the next DOWN with the
						// same id gets a fresh UITouch.
						if (touch.phase() == MotionEvent.ACTION_UP || touch.phase() == MotionEvent.ACTION_CANCEL || touch.phase() == MotionEvent.ACTION_OUTSIDE) {
							recycleTouch(touch);
						}
						touchPrevX = eventTargeted.getX();
						touchPrevY = eventTargeted.getY();
					}		
				}
			}
		}
		
		
		// Each standard handler is called once per remaining event, each time with the whole list.
		// For [DOWN, MOVE], it gets ccTouchBegan(list), then ccTouchMoved(list), both calls
		// carrying both events.
		if (standardCount > 0 && eventsCopy.size() > 0) {
			// There are standard delegates and some touch events are not consumed.
			// Send them to Standard delegates.
			for (CCStandardTouchHandler h : standardHandlers) {
				for (MotionEvent event : eventsCopy) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((CCStandardTouchDelegate)h.delegate()).ccTouchBegan(eventsCopy);
						break;
					case MotionEvent.ACTION_MOVE:
						((CCStandardTouchDelegate)h.delegate()).ccTouchMoved(eventsCopy);
						break;
					case MotionEvent.ACTION_CANCEL:
						((CCStandardTouchDelegate)h.delegate()).ccTouchCancelled(eventsCopy);
						break;
					case MotionEvent.ACTION_UP:
						((CCStandardTouchDelegate)h.delegate()).ccTouchEnded(eventsCopy);
						break;
					default:
						// nothing to do
						break;
					}
				}
			}
		}
		
		// Only the copy is cleared here; processEvents clears the original queue.
		if (cloneEventsArray) eventsCopy.clear();
		
		// Now flush all the handlers that should be added/removed
		locked = false;
		
		// Queued changes apply in a fixed order: removals, then additions, then remove-all.
		if( toRemove ) {
			toRemove = false;
			for (Object o : handlersToRemove) {
				forceRemoveDelegate(o);
			}
			
			handlersToRemove.clear();
		}
		
		if( toAdd ) {
			toAdd = false;
			for (CCTouchHandler h : handlersToAdd) {
				if (h instanceof CCTargetedTouchHandler) {
					forceAddHandler((CCTargetedTouchHandler)h, targetedHandlers);
				} else {
					forceAddHandler((CCStandardTouchHandler)h, standardHandlers);
				}
			}
			
			handlersToAdd.clear();
		}
		
		if( toQuit ) {
			toQuit = false;
			forceRemoveAllDelegates();
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<CCTargetedTouchHandler> targetedHandlers() {
		return targetedHandlers;
	}
}
