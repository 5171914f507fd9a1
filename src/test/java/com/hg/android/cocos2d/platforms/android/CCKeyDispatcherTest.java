/*
 * Tests CCKeyDispatcher. key() only queues events, and processEvents delivers them. A key-down
 * goes to delegates in priority order, smallest number first, until a swallowing delegate claims
 * it; the key-up goes only to the delegates that claimed the down. The tests also cover a delegate
 * removed during dispatch and events given while dispatching is switched off. Each Delegate
 * appends its calls to the shared calls list, which the tests compare with the expected order.
 */
package com.hg.android.cocos2d.platforms.android;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** How queued keys reach the key delegates (the scenes) once a frame. */
@RunWith(RobolectricTestRunner.class)
public class CCKeyDispatcherTest {

	/**
	 * Shared by every delegate of a test, so it holds the order of the calls across all of them.
	 */
	private final ArrayList<String> calls = new ArrayList<String>();

	/** Claims the one key it is made for, or every key for 0. */
	private class Delegate implements CCKeyDelegate {
		final String name;
		final int key;
		Runnable onKeyUp;

		Delegate(String name, int key) {
			this.name = name;
			this.key = key;
		}

		@Override
		public boolean ccKeyDown(KeyEvent event, int keyCode) {
			calls.add(name + " down " + keyCode);
			// Returning true claims the key: a delegate made with key 0 claims all keys, the
			// others claim only their own.
			return key == 0 || keyCode == key;
		}

		@Override
		public void ccKeyUp(KeyEvent event, int keyCode) {
			calls.add(name + " up " + keyCode);
			// Lets a test run code, such as a removal, in the middle of a dispatch.
			if (onKeyUp != null) {
				onKeyUp.run();
			}
		}
	}

	private static void press(CCKeyDispatcher dispatcher, int keyCode) {
		// Both events are queued together and processEvents delivers them in this order.
		dispatcher.key(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		dispatcher.key(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void keyDownGoesByPriorityUntilASwallowingClaimAndKeyUpToTheClaimers() {
		CCKeyDispatcher dispatcher = new CCKeyDispatcher();
		// Order by priority is popup (10), watcher (100), scene (500). Back (4) is claimed and
		// swallowed by popup, so the others never see it. Menu (82) is refused by popup, claimed
		// without swallowing by watcher, then claimed by scene, and the key-up goes to watcher and
		// then scene.
		dispatcher.addDelegate(new Delegate("scene", 0), 500, true);
		dispatcher.addDelegate(new Delegate("popup", KeyEvent.KEYCODE_BACK), 10, true);
		dispatcher.addDelegate(new Delegate("watcher", 0), 100, false);

		press(dispatcher, KeyEvent.KEYCODE_BACK);
		press(dispatcher, KeyEvent.KEYCODE_MENU);
		// nothing moves before the frame
		assertEquals(Arrays.asList(), calls);
		dispatcher.processEvents();

		assertEquals(Arrays.asList(
				"popup down 4", "popup up 4",
				"popup down 82", "watcher down 82", "scene down 82", "watcher up 82", "scene up 82"), calls);
	}

	@Test
	public void aDelegateRemovedByAnotherGetsNoMoreKeysAndDroppedKeysStayDropped() {
		CCKeyDispatcher dispatcher = new CCKeyDispatcher();
		final Delegate first = new Delegate("first", 0);
		final Delegate second = new Delegate("second", 0);
		dispatcher.addDelegate(first, 1, false);
		dispatcher.addDelegate(second, 2, false);
		// like a scene that ends on Back, and takes the next one's registration with it
		first.onKeyUp = () -> dispatcher.removeDelegate(second);
		// The key-down is delivered in its own frame, so both delegates claim it before anything
		// is removed.
		dispatcher.key(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dispatcher.processEvents();
		// While first handles this key-up it removes second, so second gets no up for the key it
		// claimed.
		dispatcher.key(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		dispatcher.processEvents();

		// Keys given while dispatching is off are dropped, not held, so the processEvents after
		// switching it back on delivers nothing.
		dispatcher.setDispatchEvents(false);
		press(dispatcher, KeyEvent.KEYCODE_MENU);
		dispatcher.setDispatchEvents(true);
		dispatcher.processEvents();

		assertEquals(Arrays.asList("first down 4", "second down 4", "first up 4"), calls);
	}
}
