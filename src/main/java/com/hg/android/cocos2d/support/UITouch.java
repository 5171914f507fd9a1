/*
 * Holds one pointer's state between events. The dispatcher sets the pointer id and calls
 * updateFromMotionEvent with that pointer's index for each event. The touch keeps its current and
 * previous locations in points and a phase reduced to single-pointer actions. dispose resets the
 * id, phase and locations.
 */
package com.hg.android.cocos2d.support;

import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;

/**
 * One pointer of a MotionEvent. Pooled and refilled by CCTouchDispatcher.
 */
public class UITouch {

	/**
	 * -1 marks a touch with no pointer; Android pointer ids are never negative.
	 */
	private int pointerId_ = -1;
	private int phase_ = MotionEvent.ACTION_CANCEL;
	private final CGGeometry.CGPoint location_ = new CGGeometry.CGPoint();
	private final CGGeometry.CGPoint previousLocation_ = new CGGeometry.CGPoint();

	public UITouch() {
	}

	/** @return the location in view coordinates (origin top left) */
	public CGGeometry.CGPoint locationInView() {
		// A copy, so a caller can change the point without moving the touch.
		return new CGGeometry.CGPoint(location_);
	}

	/** @return the location before the last update, in view coordinates */
	public CGGeometry.CGPoint previousLocationInView() {
		return new CGGeometry.CGPoint(previousLocation_);
	}

	public int getPointerID() {
		return pointerId_;
	}

	public void setPointerId(int pointerId) {
		pointerId_ = pointerId;
	}

	/**
	 * Takes this pointer's location and phase from the event. The event is in pixels; the
	 * location is kept in points, as the director's convertToGL expects. A touch that begins has
	 * no earlier location, so its previous location is the same point.
	 */
	public void updateFromMotionEvent(int pointerIndex, MotionEvent event) {
		float scale = CCDirector.ccContentScaleFactor();
		// At scale 2, a pixel at (300,200) is stored as (150,100).
		float x = event.getX(pointerIndex) / scale;
		float y = event.getY(pointerIndex) / scale;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger's POINTER_DOWN becomes DOWN, so delegates see each pointer as its
			// own single touch.
			phase_ = MotionEvent.ACTION_DOWN;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			phase_ = MotionEvent.ACTION_UP;
			break;
		default:
			// MOVE, CANCEL and OUTSIDE are the same for every pointer
			phase_ = event.getActionMasked();
			break;
		}

		if (phase_ == MotionEvent.ACTION_DOWN) {
			previousLocation_.set(x, y);
		} else {
			// On a move the old location becomes the previous one: a move from (10,10) to (12,15)
			// gives a delta of (2,5).
			previousLocation_.set(location_);
		}
		location_.set(x, y);
	}

	/** @return MotionEvent.ACTION_DOWN, _MOVE, _UP, _CANCEL or _OUTSIDE for this pointer */
	public int phase() {
		return phase_;
	}

	/** Clears the touch before it goes back to the pool. */
	public void dispose() {
		pointerId_ = -1;
		phase_ = MotionEvent.ACTION_CANCEL;
		location_.set(0, 0);
		previousLocation_.set(0, 0);
	}
}
