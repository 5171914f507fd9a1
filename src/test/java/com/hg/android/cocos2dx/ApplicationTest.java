/*
 * Tests that the Application activity passes each lifecycle callback to the listeners registered
 * in PluginRegistry and sends onActivityResult to the listener whose registration returned that
 * request code. The registry is static, so both listeners are unregistered in finally and later
 * tests never see them.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.hg.framework.IActivityLifecycleListener;
import com.hg.framework.IActivityResultListener;
import com.hg.framework.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** The host activity hands its lifecycle and the results of what it started to the plugins. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void lifecycleAndResultsReachThePlugins() {
		final ArrayList<String> calls = new ArrayList<String>();
		IActivityLifecycleListener lifecycle = new IActivityLifecycleListener() {
			public void onCreate() { calls.add("create"); }
			public void onStart() { calls.add("start"); }
			public void onRestart() { calls.add("restart"); }
			public void onResume() { calls.add("resume"); }
			public void onPause() { calls.add("pause"); }
			public void onStop() { calls.add("stop"); }
			public void onDestroy() { calls.add("destroy"); }
		};
		// Records only the result code; Activity.RESULT_OK is -1, hence "result -1".
		IActivityResultListener results = (requestCode, resultCode, data) -> calls.add("result " + resultCode);
		PluginRegistry.registerActivityLifecycleListener(lifecycle);
		// Registration returns the request code that results for this listener must carry.
		int requestCode = PluginRegistry.registerActivityResultListener(results);
		try {
			ActivityController<Application> controller = Robolectric.buildActivity(Application.class);
			controller.create().start().resume();
			// The running activity is also the instance the engine reaches through getInstance.
			assertSame(controller.get(), Application.getInstance());
			// Coming back from stop, Android calls onRestart, then onStart, then onResume, which
			// gives "restart", "start", "resume" in the expected list.
			controller.pause().stop().restart().resume();
			// Called directly with the registered code, standing for the result of an activity
			// started with it.
			controller.get().onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
			controller.pause().stop().destroy();

			assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "restart", "start", "resume",
					"result -1", "pause", "stop", "destroy"), calls);
		} finally {
			PluginRegistry.unregisterActivityLifecycleListener(lifecycle);
			PluginRegistry.unregisterActivityResultListener(requestCode);
		}
	}
}
