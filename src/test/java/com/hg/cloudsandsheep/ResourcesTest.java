/*
 * Guards the resources the game relies on. String ids that the code reads as raw integers must
 * still give the expected texts, and the main layout, inflated without a parent, must hold each id
 * the code looks up as a view of the class it is cast to.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.cloudsandsheep.widgets.ScreenshotView;
import com.hg.cloudsandsheep.widgets.SpecialText;

/** The resource pipeline: strings read by the numbers the code uses, and the main layout's views. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void stringReadByNumberHasItsPinnedText() {
		// Fixed ids are checked because the code uses the literals rather than R fields; if the
		// ids are renumbered, these reads give other strings.
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// MainMenuScene reads the start sign's label and the YouTube address by these numbers.
		assertEquals("Play", res.getString(2131821037));
		assertEquals("https://www.youtube.com", res.getString(2131821544));
		assertEquals("OK", res.getString(R.string.button_ok));
	}

	@Test
	public void mainLayoutHoldsTheViewsTheGameLooksUp() {
		// Inflated from the application with no parent, so no activity is needed.
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.main, null);
		// Each row pairs a view id with the class the code casts its view to.
		Object[][] views = {
			// MainGroup.onCreateGame
			{ R.id.CCGLSurfaceView1, GLSurfaceView.class },
			{ R.id.loader, LinearLayout.class },
			{ R.id.pause, ImageView.class },
			{ R.id.next, ImageView.class },
			// ScreenshotScene.setupUserState
			{ R.id.transferImageView, ScreenshotView.class },
			{ R.id.screenshotUI, ViewGroup.class },
			{ R.id.editText, SpecialText.class },
			{ R.id.btnText, ImageButton.class },
			{ R.id.btnData, ImageButton.class },
			{ R.id.btnSave, ImageButton.class },
			{ R.id.btnShare, ImageButton.class },
		};
		for (Object[] v : views) {
			View view = root.findViewById((Integer) v[0]);
			// isInstance is false for null too, so a missing id also fails, and the message names
			// the class and the id.
			assertTrue(v[1] + " for id " + v[0], ((Class<?>) v[1]).isInstance(view));
		}
		// The loader covers the screen until the first scene runs.
		assertEquals(View.VISIBLE, root.findViewById(R.id.loader).getVisibility());
	}
}
