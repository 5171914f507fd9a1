/*
 * Declares the two callback interfaces a touch dispatcher calls: targeted delegates get one
 * UITouch per call and take it over by returning true on begin, while standard delegates get lists
 * of raw MotionEvents.
 */
package com.hg.android.cocos2d;

import android.view.MotionEvent;

import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;

/**
 * Holder of the touch delegate protocols of CCTouchDispatcher.
 */
public class CCTouchDelegateProtocol {

	/** Gets one touch at a time; claims it by returning true from ccTouchBegan. */
	public interface CCTargetedTouchDelegate {
		boolean ccTouchBegan(UITouch touch);

		void ccTouchMoved(UITouch touch);

		void ccTouchEnded(UITouch touch);

		void ccTouchCancelled(UITouch touch);
	}

	/** Gets the raw events that no targeted delegate swallowed. */
	public interface CCStandardTouchDelegate {
		boolean ccTouchBegan(ArrayList<MotionEvent> touches);

		void ccTouchMoved(ArrayList<MotionEvent> touches);

		void ccTouchEnded(ArrayList<MotionEvent> touches);

		void ccTouchCancelled(ArrayList<MotionEvent> touches);
	}
}
