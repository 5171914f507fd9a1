/*
 * Tries to create a more-games module whose backend class is absent from the build. The test
 * checks that create returns false and that displaying the module afterwards runs without
 * reporting a Play click. setUp creates an activity, clears the static listener list left by
 * earlier tests and initialises the product flavors. display registers mListener only around init,
 * display and one looper idle.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.ProductFlavorsManager;
import com.hg.framework.FrameworkWrapperPlatform;
import com.hg.framework.listener.IMoreGamesBackendListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** A more-games module that could not be created shows no screen and reports no Play. */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesManagerTest {

	final ArrayList<String> mPlays = new ArrayList<String>();
	final IMoreGamesBackendListener mListener = new IMoreGamesBackendListener() {
		@Override
		public void onPlayButtonClicked(String moreGamesIdentifier) {
			mPlays.add(moreGamesIdentifier);
		}
	};

	@Before
	public void setUp() {
		Robolectric.buildActivity(Application.class).create().get();
		// the listeners of the activities of earlier tests
		MoreGamesManager.getBackendListeners().clear();
		ProductFlavorsManager.init();
	}

	private void display(String key) {
		// The listener is registered just for this call and removed at the end, so every Play
		// click it records comes from this display.
		MoreGamesManager.registerBackendListener(mListener);
		MoreGamesManager.init(key);
		MoreGamesManager.displayMoreGames(key);
		shadowOf(Looper.getMainLooper()).idle();
		MoreGamesManager.unregisterBackendListener(mListener);
	}

	@Test
	public void aModuleOfAClassNotInTheBuildIsNotCreatedAndShowsNothing() {
		// The backend is named by a class that cannot be created, so create answers false instead
		// of throwing.
		assertFalse(MoreGamesManager.create("RichMoreGames", FrameworkWrapperPlatform.Backends.MOREGAMES_BACKEND_RICH_MORE_GAMES, new HashMap<String, String>()));

		// init and display are still called on a key that has no module, and must pass without
		// reaching the listener.
		display("RichMoreGames");

		assertTrue(mPlays.isEmpty());
	}
}
