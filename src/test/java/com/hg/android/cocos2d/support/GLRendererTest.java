/*
 * Tests what GLRenderer calls on the host application. The first surface launches the game; a
 * later one reports a lost context between showing and hiding the loader, then resumes. Runnables
 * given to queueEvent run once, in order, before the next frame. A switch to touch mode after a
 * key counts as user interaction. App is an activity that records each IApplication call in calls,
 * in order.
 */
package com.hg.android.cocos2d.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;
import android.view.KeyEvent;

import com.hg.android.cocos2dx.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import glstandin.GL10StandIn;

/** The renderer's duties towards the application, the GL thread and the view. */
@RunWith(RobolectricTestRunner.class)
public class GLRendererTest {

	/** A host activity that notes the engine's calls. */
	public static class App extends Application implements IApplication {
		final ArrayList<String> calls = new ArrayList<String>();

		@Override
		public void applicationDidFinishLaunching() {
			calls.add("launch");
		}

		@Override
		public void onContextLost(GL10 gl) {
			calls.add("context lost");
		}

		@Override
		public void setLoaderVisibility(boolean visibility) {
			calls.add("loader " + visibility);
		}

		@Override
		public void userInteraction() {
			calls.add("user");
		}

		@Override
		public void onAppResumed() {
			calls.add("resumed");
		}
	}

	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity, view and
	 * renderer.
	 */
	private final App app = Robolectric.buildActivity(App.class).create().get();
	private final GLSurfaceView view = new GLSurfaceView(app, null);
	private final GLRenderer renderer = new GLRenderer(app, new Rect(0, 0, 480, 320), view);

	@Test
	public void theFirstSurfaceLaunchesALaterOneReloadsBehindTheLoader() {
		renderer.onSurfaceCreated(GL10StandIn.create(), null);
		assertEquals(Arrays.asList("launch"), app.calls);

		GL10 newContext = GL10StandIn.create();
		// A second surface means the first context is gone, so this one goes through the
		// lost-context steps with the loader shown, and gl() then returns the new context.
		renderer.onSurfaceCreated(newContext, null);
		assertEquals(Arrays.asList("launch", "loader true", "context lost", "loader false", "resumed"), app.calls);
		assertSame(newContext, renderer.gl());
	}

	@Test
	public void queuedEventsRunBeforeTheNextFrameInOrderAndOnce() {
		final ArrayList<String> ran = new ArrayList<String>();
		renderer.queueEvent(() -> ran.add("a"));
		// The runnable queued inside "b" waits for the following frame, so the first frame runs
		// only "a" and "b".
		renderer.queueEvent(() -> {
			ran.add("b");
			// queued while the frame runs: waits for the next frame
			renderer.queueEvent(() -> ran.add("c"));
		});
		assertEquals(Arrays.asList(), ran);

		renderer.onDrawFrame(GL10StandIn.create());
		assertEquals(Arrays.asList("a", "b"), ran);
		renderer.onDrawFrame(GL10StandIn.create());
		// The third frame shows that "c" is not run a second time.
		renderer.onDrawFrame(GL10StandIn.create());
		assertEquals(Arrays.asList("a", "b", "c"), ran);
	}

	@Test
	public void aTouchAfterAKeyIsAUserInteraction() {
		// The view passes its key events to the renderer.
		view.setEventDelegate(renderer);
		renderer.setIsInTouchMode(true);
		// Three switches to touch mode give two "user" calls: the first switch and the one after
		// the key report, while the repeat without a key in between does not.
		renderer.setIsInTouchMode(true);
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		renderer.setIsInTouchMode(true);

		assertEquals(Arrays.asList("user", "user"), app.calls);
	}
}
