package com.hg.android.cocos2d.platforms.android;

/**
 * Shared key dispatcher: hands the view's queued KeyEvents to the delegates once per frame.
 */
public class CCKeyDispatcher {

	public static CCKeyDispatcher sharedDispatcher() {
		throw new UnsupportedOperationException("gap");
	}

	public void addDelegate(CCKeyDelegate delegate, int priority, boolean swallowsKeys) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeDelegate(CCKeyDelegate delegate) {
		throw new UnsupportedOperationException("gap");
	}

	public void setDispatchEvents(boolean dispatchEvents) {
		throw new UnsupportedOperationException("gap");
	}

	/** Dispatches the queued events. */
	public void processEvents() {
		throw new UnsupportedOperationException("gap");
	}
}
