/*
 * Drives MainGroup's settings dialogs end to end through the Host helper. Each test starts the
 * game, runs frames until the main menu, and opens dialogs with the options button or the menu
 * key. It presses widgets by their text, then reads back the shared preferences, the Sounds
 * singleton and the activity's state. The open dialog is ShadowDialog's latest one, and a button
 * is found by searching the top window for a shown, clickable TextView with exactly that text. The
 * last tests cover the consent question asked on reaching the menu, and music and vibration while
 * the app is paused.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.Sounds;
import com.hg.framework.FrameworkWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainGroup's settings dialogs as a player uses them (jobs 13 to 18): opened from the main menu's
 * options button or the menu key, their buttons pressed, and what they change kept in the
 * preferences; and the music and vibration following the app's pause and resume (jobs 2, 38).
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private Host host;

	@Before
	public void setUp() {
		// A new host per test, run for one frame before the test body.
		host = Host.start();
		host.frame();
	}

	/** The main menu, once the splash is over and the privacy question is put off. */
	private void toMainMenu() {
		// Four frames bring the running scene to MainMenuScene, as the next line checks; "Not now"
		// then closes the privacy question the menu asks.
		host.frames(4);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof MainMenuScene);
		press("Not now");
	}

	private SharedPreferences options() {
		// The same preferences file MainGroup saves its options to.
		return host.activity.getSharedPreferences(MainGroup.P_OPTIONS, Context.MODE_PRIVATE);
	}

	private static AlertDialog dialog() {
		// The most recently shown dialog, cast to AlertDialog; tests read titles, messages and
		// views from it.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T view(int id) {
		// The caller picks the widget type, as in this.<SeekBar>view(...); the cast is not checked
		// at this point.
		return (T) dialog().findViewById(id);
	}

	/** Presses the shown button, check box or menu item with that text in the top window. */
	private void press(String text) {
		// Searching the top window means a dialog shown over the game gets the press, not the
		// views behind it.
		View view = find(host.topWindow(), text);
		assertNotNull("nothing to press called " + text, view);
		assertTrue(text + " is disabled", view.isEnabled());
		view.performClick();
		// Lets work posted by the click, such as opening or closing a dialog, run before the test
		// goes on.
		host.idle();
	}

	private static View find(View view, String text) {
		// A hidden view and everything under it are skipped, so a button on a gone view can't
		// match.
		if (!view.isShown()) {
			return null;
		}
		// Check boxes and buttons are TextViews too, so either matches on exact text; the search
		// is depth first and the first match wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isClickable()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void menu(String item) {
		// The menu key opens the options menu, whose item is then pressed by its text.
		host.key(KeyEvent.KEYCODE_MENU);
		press(item);
	}

	@Test
	public void theMainMenusOptionsButtonOpensTheConfigDialogAndItsButtonsTheOthers() {
		toMainMenu();
		// The options button, the same point the vibration test touches.
		host.tap(27, 293);
		assertNotNull(find(host.topWindow(), "Sign in"));
		assertNull("no privacy entry in this build", find(host.topWindow(), "Privacy"));

		// Each of these buttons opens a dialog titled with the same text; each is dismissed and
		// the host idled before the next button is pressed.
		String[][] opens = { { "Sound", "Sound" }, { "Options", "Options" }, { "Parental lock", "Parental lock" } };
		for (String[] button : opens) {
			press(button[0]);
			assertEquals(button[1], title());
			dialog().dismiss();
			host.idle();
		}
		press("About");
		assertEquals("About", title());
	}

	@Test
	public void soundDialogSwitchesAndSetsTheSoundAndCancelRestoresIt() {
		toMainMenu();
		Sounds sounds = Sounds.getInstance();
		// The private field mMenuLoop of the menu's background is read by reflection to check the
		// menu music.
		AbstractAudioPlayer music = ReflectionHelpers.getField(host.activity.getMenuScene().getBackground(), "mMenuLoop");
		assertTrue(music.isPlaying());

		menu("Sound");
		// At 40 the factor is 0.965 to the power 100 - 40 = 60, applied while the dialog is still
		// open; at 100 it is 0.965^0 = 1.
		Host.slide(view(R.id.configSoundSlider), 40);
		assertEquals(Math.pow(0.965, 60), sounds.getVolumeFactor(), 1e-4);
		// Cancel restores both the slider value and the factor that was set before the dialog
		// opened.
		press("Cancel");
		assertEquals(100, sounds.getSliderValue());
		assertEquals(1f, sounds.getVolumeFactor(), 0f);

		menu("Sound");
		assertEquals(100, this.<SeekBar>view(R.id.configSoundSlider).getProgress());
		Host.slide(view(R.id.configSoundSlider), 40);
		// Stereo is swapped and then OK saves the volume, the enabled flag and the stereo setting
		// together.
		press("Swap left and right");
		press("OK");
		assertEquals(40, options().getInt("SoundVolume", -1));
		assertTrue(options().getBoolean("SoundEnable", false));
		assertTrue(options().getBoolean("StereoReverse", false));
		assertTrue(sounds.isReverseStereo());

		menu("Sound");
		// Switching sound off disables the slider and stops the music at once; Cancel brings back
		// the setting and the 40 saved by the previous OK.
		press("Sound on");
		assertFalse(this.<SeekBar>view(R.id.configSoundSlider).isEnabled());
		assertFalse(music.isPlaying());
		press("Cancel");
		assertTrue(sounds.isSoundEnabledByOptions());
		assertEquals(40, sounds.getSliderValue());
	}

	@Test
	public void optionsDialogKeepsMotionControlVibrationLevelAndReminders() {
		// This test never goes to the main menu: the menu key opens Options from the screen
		// reached in setUp.
		menu("Options");
		assertTrue(view(R.id.config_options_motion_box).isShown());
		assertEquals(68, this.<SeekBar>view(R.id.config_options_vibration_seekbar).getProgress());
		press("Motion control");
		// a drag ends on the nearest level
		Host.slide(view(R.id.config_options_vibration_seekbar), 90);
		// A slide to 90 ends at 102, which is saved as vibration level 2.
		assertEquals(102, this.<SeekBar>view(R.id.config_options_vibration_seekbar).getProgress());
		// Turning reminders off stores false for the system notifications preference.
		press("Reminders");
		press("OK");
		assertTrue(options().getBoolean(MainGroup.P_MOTION_CONTROL, false));
		assertTrue(options().getBoolean(MainGroup.P_VIBRATION, false));
		assertEquals(2, options().getInt(MainGroup.P_VIBRATION_LEVEL, -1));
		assertFalse(options().getBoolean(MainGroup.P_SYSTEM_NOTIFICATIONS, true));
		// The activity has the new level as soon as OK is pressed.
		assertEquals(2, host.activity.getVibrationLevel());

		menu("Options");
		// A slide to 10 turns vibration off altogether.
		Host.slide(view(R.id.config_options_vibration_seekbar), 10);
		press("OK");
		assertFalse(options().getBoolean(MainGroup.P_VIBRATION, true));
		assertFalse(host.activity.hasVibration());
	}

	@Test
	public void parentalLockIsSetGuardsAPurchaseAndIsRemovedWithItsPassword() {
		toMainMenu();
		host.tap(27, 293);
		press("Parental lock");
		// With no password set, removing one is disabled.
		assertFalse(view(R.id.buttonParentalLockConfUnset).isEnabled());
		press("Set a password");
		this.<EditText>view(R.id.parentalLockPasswordSet).setText("1234");
		this.<EditText>view(R.id.parentalLockPasswordConfirm).setText("1234");
		press("OK");
		// The password is saved under "ParentalPassword".
		assertEquals("1234", options().getString("ParentalPassword", null));

		// With the lock set, a purchase request first asks for the password; idle lets that dialog
		// show.
		host.activity.requestPurchase("bundle_stars_2500");
		host.idle();
		assertEquals("Enter the password", title());
		this.<EditText>view(R.id.parentalLockPasswordSet).setText("9999");
		// A wrong password keeps the dialog open and shows a toast.
		press("OK");
		assertTrue(dialog().isShowing());
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		this.<EditText>view(R.id.parentalLockPasswordSet).setText("1234");
		// The right password closes the dialog.
		press("OK");
		assertFalse(dialog().isShowing());

		press("Parental lock");
		// With a password set, setting another is disabled, and removing it asks for the current
		// one.
		assertFalse(view(R.id.buttonParentalLockConfSet).isEnabled());
		press("Remove password");
		this.<EditText>view(R.id.parentalLockPasswordSet).setText("1234");
		press("OK");
		assertFalse(options().contains("ParentalPassword"));
		assertFalse(host.activity.hasParentalLock());
	}

	@Test
	public void aParentalLockPasswordTypedTwiceDifferentlyIsNotSet() {
		toMainMenu();
		host.tap(27, 293);
		press("Parental lock");
		press("Set a password");
		this.<EditText>view(R.id.parentalLockPasswordSet).setText("1234");
		this.<EditText>view(R.id.parentalLockPasswordConfirm).setText("1243");
		// The two entries differ, so the dialog stays open, a toast explains why, and nothing is
		// saved.
		press("OK");
		assertTrue(dialog().isShowing());
		assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
		assertFalse(options().contains("ParentalPassword"));
		assertFalse(host.activity.hasParentalLock());
	}

	@Test
	public void aboutDialogShowsTheVersionAndOpensThePrivacyPage() {
		menu("About");
		assertEquals("About", title());
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("\nv1.0"));
		// Privacy opens its page in a browser through an ACTION_VIEW intent, seen as the next
		// started activity.
		press("Privacy");
		Intent browse = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://play.studio.example/privacy", browse.getDataString());
	}

	@Test
	public void theMainMenuAsksForTheAdsConsentAndKeepsTheAnswer() {
		// Without "Not now" the privacy question stays up on reaching the menu.
		host.frames(4);
		assertEquals("Privacy", title());
		press("Without tracking");
		assertFalse(dialog().isShowing());
		// The "Without tracking" answer is kept as consent value 2.
		assertEquals(2, FrameworkWrapper.getGDPRConsent());
	}

	@Test
	public void musicAndVibrationStopWhileTheAppIsPausedAndGoOnOnceItIsBackAndFocused() {
		toMainMenu();
		AbstractAudioPlayer music = ReflectionHelpers.getField(host.activity.getMenuScene().getBackground(), "mMenuLoop");
		ShadowVibrator vibrator = shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE));
		// a finger on the options button buzzes
		host.touch(MotionEvent.ACTION_DOWN, 27, 293, android.os.SystemClock.uptimeMillis());
		// One frame lets the scene handle the touch, which starts the vibration.
		host.frame();
		assertTrue(vibrator.isVibrating());

		// Pause comes first, then the loss of focus, in the order Android delivers them.
		host.controller.pause();
		host.controller.windowFocusChanged(false);
		assertTrue(CCDirector.sharedDirector().isPaused());
		assertFalse(music.isPlaying());
		assertTrue(vibrator.isCancelled());
		HapticLayer.getInstance().playDefaultButton();
		// A haptic request while paused does not start the vibrator again.
		assertTrue(vibrator.isCancelled());

		// Resuming alone is not enough; the music and vibration come back only once the window has
		// the focus again.
		host.controller.resume();
		assertFalse("not before the window has the focus again", music.isPlaying());
		host.controller.windowFocusChanged(true);
		assertFalse(CCDirector.sharedDirector().isPaused());
		assertTrue(music.isPlaying());
		HapticLayer.getInstance().playDefaultButton();
		assertTrue(vibrator.isVibrating());
	}
}
