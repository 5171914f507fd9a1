/*
 * Checks that Host carries input from its Android views into the cocos2d scene. A tap must reach a
 * touch layer added to the running scene. The back key must reach the scene's ccKeyUp without
 * finishing the activity. Each test starts a Host and runs a frame so a scene is running, adds its
 * recording node, sends the input and compares what was recorded.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The way of touches and keys from the real views into the running scene (job 1: SplashSceneTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** A layer that notes the touches it gets, registered before every other targeted delegate. */
	public static class TouchLayer extends CCLayer {
		final ArrayList<String> touches = new ArrayList<String>();

		@Override
		public void registerWithTouchDispatcher() {
			// Integer.MIN_VALUE puts this layer ahead of every other targeted delegate. true
			// claims the touch, so later delegates do not get it.
			CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MIN_VALUE, true);
		}

		@Override
		public boolean ccTouchBegan(UITouch touch) {
			touches.add(String.format("began %.0f,%.0f", touch.locationInView().x, touch.locationInView().y));
			// Returning true claims the touch, which is what brings its ended event to this layer.
			return true;
		}

		@Override
		public void ccTouchEnded(UITouch touch) {
			touches.add(String.format("ended %.0f,%.0f", touch.locationInView().x, touch.locationInView().y));
		}
	}

	/** A scene that notes the keys let go. */
	public static class KeyScene extends CCScene {
		final ArrayList<Integer> keysUp = new ArrayList<Integer>();

		@Override
		public void ccKeyUp(KeyEvent event, int keyCode) {
			keysUp.add(keyCode);
		}
	}

	@Test
	public void aTapOnTheViewReachesATargetedDelegateOfTheRunningScene() {
		Host host = Host.start();
		host.frame();
		TouchLayer layer = CCNode.node(TouchLayer.class);
		layer.setIsTouchEnabled(true);
		CCDirector.sharedDirector().runningScene().addChild(layer);

		host.tap(100, 60);

		// Locations are recorded in view points rounded to whole numbers, so a tap at 100,60 gives
		// began and ended at 100,60.
		assertEquals(Arrays.asList("began 100,60", "ended 100,60"), layer.touches);
	}

	@Test
	public void backReachesTheRunningScenesKeyHandlerAndLeavesTheActivityOpen() {
		Host host = Host.start();
		host.frame();
		KeyScene scene = CCNode.node(KeyScene.class);
		// A frame runs after the push so the director has made this the running scene before the
		// key comes.
		CCDirector.sharedDirector().pushScene(scene);
		host.frame();

		host.key(KeyEvent.KEYCODE_BACK);

		assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK), scene.keysUp);
		assertFalse(host.activity.isFinishing());
	}
}
