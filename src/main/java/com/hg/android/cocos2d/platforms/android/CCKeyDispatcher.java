/*
 * Collects key events from the UI thread in a locked queue, and each processEvents call walks a
 * priority-sorted list of delegates for every event. Each handler remembers the key codes it
 * claimed on key down, so the matching key up reaches only that handler, even if other handlers
 * joined in between. The two lists have separate locks, so key, addDelegate and removeDelegate may
 * come from other threads while processEvents runs.
 */
package com.hg.android.cocos2d.platforms.android;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Shared key dispatcher: hands the view's queued KeyEvents to the delegates once per frame.
 */
public class CCKeyDispatcher {

	/** A delegate with its priority, and the key codes its ccKeyDown claimed. */
	static class KeyHandler {
		final CCKeyDelegate delegate;
		final int priority;
		final boolean swallowsKeys;
		/**
		 * Filled on a claimed key down and emptied on the key up; a key that repeats before
		 * release is held once, so a single up ends it.
		 */
		final HashSet<Integer> claimedKeys = new HashSet<Integer>();

		KeyHandler(CCKeyDelegate delegate, int priority, boolean swallowsKeys) {
			this.delegate = delegate;
			this.priority = priority;
			this.swallowsKeys = swallowsKeys;
		}
	}

	private static CCKeyDispatcher sharedDispatcher_;

	/** Handlers ordered by priority: lower runs first. */
	private final ArrayList<KeyHandler> handlers_ = new ArrayList<KeyHandler>(4);
	/** Events from the UI thread, waiting for the next frame. */
	private final ArrayList<KeyEvent> keyCache_ = new ArrayList<KeyEvent>(4);
	private boolean dispatchEvents_ = true;

	public static CCKeyDispatcher sharedDispatcher() {
		if (sharedDispatcher_ == null) {
			sharedDispatcher_ = new CCKeyDispatcher();
		}
		return sharedDispatcher_;
	}

	/**
	 * Adds a delegate; it goes before the handlers of the same priority. A delegate already
	 * present keeps its old place.
	 */
	public void addDelegate(CCKeyDelegate delegate, int priority, boolean swallowsKeys) {
		synchronized (handlers_) {
			// Counts the handlers of strictly lower priority: a new priority 0 among priorities
			// -1, 0, 0 lands at index 1, ahead of both 0s.
			int u = 0;
			for (KeyHandler h : handlers_) {
				if (h.delegate == delegate) {
					return;
				}
				if (h.priority < priority) {
					u++;
				}
			}
			handlers_.add(u, new KeyHandler(delegate, priority, swallowsKeys));
		}
	}

	public void removeDelegate(CCKeyDelegate delegate) {
		synchronized (handlers_) {
			for (int i = 0; i < handlers_.size(); i++) {
				if (handlers_.get(i).delegate == delegate) {
					// Only the first match is removed; addDelegate never adds the same delegate
					// twice, so there is at most one.
					handlers_.remove(i);
					return;
				}
			}
		}
	}

	/** With dispatchEvents false, incoming keys are dropped, not queued for later. */
	public void setDispatchEvents(boolean dispatchEvents) {
		dispatchEvents_ = dispatchEvents;
	}

	/** Queues a key event from the view; it is dispatched with the next frame. */
	public void key(KeyEvent event) {
		if (!dispatchEvents_) {
			return;
		}
		synchronized (keyCache_) {
			keyCache_.add(event);
		}
	}

	/**
	 * Dispatches the queued events. A key down goes to the handlers in priority order until one
	 * claims it (ccKeyDown returns true) and swallows keys; the key up goes to the handlers that
	 * claimed that key.
	 */
	public void processEvents() {
		KeyEvent[] events;
		synchronized (keyCache_) {
			// Copying and clearing under the lock lets key() keep adding during dispatch; events
			// that arrive now wait for the next call.
			events = keyCache_.toArray(new KeyEvent[keyCache_.size()]);
			keyCache_.clear();
		}
		for (KeyEvent event : events) {
			// A delegate may add or remove delegates while it handles the key (a scene that
			// ends or pushes another), so the handlers of this moment are walked and the ones
			// removed meanwhile are skipped.
			KeyHandler[] handlers;
			synchronized (handlers_) {
				handlers = handlers_.toArray(new KeyHandler[handlers_.size()]);
			}
			int keyCode = event.getKeyCode();
			for (KeyHandler h : handlers) {
				synchronized (handlers_) {
					if (!handlers_.contains(h)) {
						continue;
					}
				}
				// Actions other than down and up leave claimed false, so they reach no delegate
				// and never stop the walk.
				boolean claimed = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					claimed = h.delegate.ccKeyDown(event, keyCode);
					if (claimed) {
						h.claimedKeys.add(keyCode);
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// A key up for a code that this handler never claimed gives false and is
					// passed on to the next handler.
					claimed = h.claimedKeys.remove(keyCode);
					if (claimed) {
						h.delegate.ccKeyUp(event, keyCode);
					}
				}
				// Without swallowing, a claimed key still goes on to lower-priority handlers, and
				// each of them may claim it too.
				if (claimed && h.swallowsKeys) {
					break;
				}
			}
		}
	}
}
