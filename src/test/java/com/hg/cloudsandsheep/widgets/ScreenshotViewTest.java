/*
 * Drives the game through Host from the pasture. The test retires the welcome sign, unlocks the
 * camera sign and taps its post and popup, then grants write permission and taps the camera
 * button. It waits for the photo screen, checks that the caption has text and presses save. It
 * then expects exactly one JPEG in the public pictures directory, and afterwards a return to a
 * PastureScene. Every step depends on the one before it, because the camera button only does
 * something once the camera sign has been read.
 */
package com.hg.cloudsandsheep.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SignProp;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.scenes.ScreenshotScene;
import com.hg.cloudsandsheep.shop.ShopGuiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 36: the camera the camera sign grants; the photo of the pasture, with the analyser's caption, saved to the pictures. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotViewTest {

	@Test
	public void theCameraSignGivesTheCameraWhosePhotoShowsTheAnalysersCaptionAndIsSavedInThePictures() {
		Host host = Host.start();
		PastureScene scene = ShopGuiTest.toPasture(host);
		// the tutorial's camera sign comes: read, it grants the camera, whose button shows
		scene.signManager.getSign(SignManager.SIGN_ID_WELCOME).setState(SignManager.SIGN_STATE_SOLVED_GONE);
		scene.signManager.unlockSign(SignManager.SIGN_ID_CAMERA);
		// Frames run until the camera sign becomes active and unread. The loop stops after 600
		// frames so the test cannot hang if the state never changes.
		for (int i = 0; i < 600 && scene.signManager.getSign(SignManager.SIGN_ID_CAMERA).getState() != SignManager.SIGN_STATE_ACTIVE_UNREAD; i++) {
			host.frame();
		}
		host.frames(0.5);
		PropSprite post = null;
		// Scans all pasture objects and keeps the last PropSprite whose prop is a SignProp. If
		// there is none, post stays null and the tap below throws a NullPointerException.
		for (IPastureObject o : scene.getPastureObjects()) {
			if (o instanceof PropSprite && ((PropSprite) o).prop instanceof SignProp) {
				post = (PropSprite) o;
			}
		}
		// The sprite's y is subtracted from the screen height to turn scene coordinates into tap
		// coordinates. Taking off half the sprite's on-screen height moves the tap up the screen
		// from the post's position by half its size.
		host.tap(post.mScreenPosition.x, ShopGuiTest.height() - post.mScreenPosition.y - 0.5f * post.getSizeOnScreen().height);
		// A second tap closes the sign's popup, and the assertion checks that no popup is left
		// open.
		host.tap(240, 160);
		assertNull(scene.signManager.getPopup());
		// the game allowed to write to the shared storage
		shadowOf(host.activity).grantPermissions(ScreenshotScene.PERMISSION_WRITE_EXTERNAL_STORAGE);

		// the camera button, bottom left: flash, grab, then the photo screen
		host.tap(24, ShopGuiTest.height() - 24);
		View photo = host.activity.findViewById(R.id.transferImageView);
		View buttons = host.activity.findViewById(R.id.screenshotUI);
		// The photo screen appears only after several frames of flash and grab. Frames therefore
		// run until the button bar is visible or 5000 ms of wall time pass, so the asserts below
		// fail instead of the loop hanging.
		long end = System.currentTimeMillis() + 5000;
		while (buttons.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			host.frame();
		}
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertEquals(View.VISIBLE, buttons.getVisibility());
		SpecialText caption = (SpecialText) host.activity.findViewById(R.id.editText);
		assertFalse(caption.getText().toString().isEmpty());

		host.activity.findViewById(R.id.btnSave).performClick();
		// Exactly one file may be listed, so the directory must hold nothing before the save. The
		// name must match, for example CloudsAndSheep_5_123456.jpg, while a tail of five digits
		// would not match. The file must not be empty.
		File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().matches("CloudsAndSheep_\\d+_\\d{6}\\.jpg"));
		assertTrue(pictures[0].length() > 0);

		// the screen fades back to the pasture
		host.frames(1);
		// After one second of frames the photo view is gone and the director runs a PastureScene
		// again.
		assertEquals(View.GONE, photo.getVisibility());
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof PastureScene);
	}
}
