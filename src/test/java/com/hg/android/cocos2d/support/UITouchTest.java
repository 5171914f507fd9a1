/*
 * Tests UITouch following pointer id 1 through a two-finger gesture. A pointer-down for index 1
 * begins the touch, a move updates its location while keeping the previous one, and a pointer-up
 * for index 1 ends it. Pointer 0 stays at (10, 20) in every event, so only the second finger's own
 * coordinates can reach the touch.
 */
package com.hg.android.cocos2d.support;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A touch follows one pointer of the events, with its own phase. */
@RunWith(RobolectricTestRunner.class)
public class UITouchTest {

	/**
	 * Pointer ids 0 and 1 sit at indices 0 and 1; only the second finger's position varies between
	 * events.
	 */
	private static MotionEvent twoFingers(int action, float x2, float y2) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 10;
		coords[0].y = 20;
		coords[1].x = x2;
		coords[1].y = y2;
		// After the coordinates come metaState 0, buttonState 0, x and y precision 1, then
		// deviceId, edgeFlags, source and flags, all 0.
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void assertPoint(float x, float y, CGGeometry.CGPoint p) {
		assertEquals(x, p.x, 0);
		assertEquals(y, p.y, 0);
	}

	@Test
	public void aSecondFingerBeginsMovesAndEndsOnItsOwn() {
		// Called only so the shared director exists before the touch is updated.
		CCDirector.sharedDirector();
		UITouch touch = new UITouch();
		touch.setPointerId(1);

		// The action carries pointer index 1 in the bits above ACTION_POINTER_INDEX_SHIFT; the
		// touch reports it as ACTION_DOWN, and on the first event the previous location equals the
		// current one.
		touch.updateFromMotionEvent(1, twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 50));
		assertEquals(MotionEvent.ACTION_DOWN, touch.phase());
		assertPoint(100, 50, touch.locationInView());
		assertPoint(100, 50, touch.previousLocationInView());

		// A move keeps the location before it, (100, 50), as the previous one.
		touch.updateFromMotionEvent(1, twoFingers(MotionEvent.ACTION_MOVE, 130, 40));
		assertEquals(MotionEvent.ACTION_MOVE, touch.phase());
		assertPoint(130, 40, touch.locationInView());
		assertPoint(100, 50, touch.previousLocationInView());

		// A pointer-up for the touch's own index ends it as ACTION_UP.
		touch.updateFromMotionEvent(1, twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 40));
		assertEquals(MotionEvent.ACTION_UP, touch.phase());
	}
}
