/*
 * Runs MainGroup on a Robolectric device and drives it like a player. The constructor first ends
 * whatever the previous launch left behind, then sets up the screen, sounds, accelerometer,
 * storage, time server and achievements. create, show and giveSurface must then run in that order:
 * the GL view exists only after onCreate, and the renderer needs a surface before any frame can be
 * drawn. frame() is the one clock. It waits on the wall clock for the view's frame delay, moves
 * the main looper on by the same span, feeds the accelerometer and draws. Every gesture here (tap,
 * drag, hold, key, home) is built from input events and frames. The static sTimeServer and
 * sLaunched outlive each Host, so one time server serves the whole process and the next cleanStart
 * can end the last launch.
 */
package com.hg.cloudsandsheep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.SeekBar;

import com.google.android.gms.games.Games;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.android.cocos2d.support.HostDisplay;
import com.hg.cloudsandsheep.ntp.SntpClient;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.FrameworkWrapperPlatform;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.VirtualCurrencyManager;

import ntpstandin.NtpStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The device that MainGroup runs on under Robolectric: a 480x320 landscape screen, the raw
 * sounds' media info for Robolectric's MediaPlayer, mounted shared storage, the surface and frames of the game's GL view,
 * the time server (the NTP stand-in on this machine), the game's achievements on the Play Games
 * stand-in, and touches and keys sent through the real window. Frames run in real time, since the director
 * measures its time with the wall clock; Android's clock is moved on with them.
 * Used by the start command and by the tests that start MainGroup.
 */
public class Host {

	/** A landscape screen of 480x320 pixels at mdpi, so points and pixels are one. */
	public static final String SCREEN = "w480dp-h320dp-land-mdpi";

	/**
	 * Null until create(); show(), home() and the lifecycle steps all go through it, so create()
	 * comes first.
	 */
	public ActivityController<MainGroup> controller;
	public MainGroup activity;
	/**
	 * Made anew by giveSurface() for each surface; frame() uses it, so no frame can run before a
	 * surface is given.
	 */
	public HostDisplay display;
	/**
	 * The wall-clock time in ms of the last frame, or of the last surface given. frame() measures
	 * both its wait and the looper's advance from it.
	 */
	private long lastFrameTime;
	private SensorManager sensors;
	private Sensor accelerometer;
	/** The accelerometer's reading (m/s²): lying flat, until a tilt. */
	private float[] acceleration = { 0, 0, SensorManager.GRAVITY_EARTH };
	/**
	 * Started by the first Host and kept by every later one in the process.
	 */
	private static NtpStandIn sTimeServer;
	/** The activity of the last launch, until the next one ends it. */
	private static ActivityController<MainGroup> sLaunched;

	/**
	 * Sets up the screen, the sounds' media info, the sensors and the achievements, after the last
	 * launch is ended; the activity is not made yet.
	 */
	public Host() {
		// Comes before any set-up, so the old launch ends under the old qualifiers and shadows.
		cleanStart();
		RuntimeEnvironment.setQualifiers(SCREEN);
		// every raw sound plays for a second
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> oneSecond());
		// an accelerometer, for the game's motion control
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// frame() sends this sensor's reading to whatever listeners the game registers on it.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// shared storage, where the photos go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the game asks this machine's NTP stand-in for the time
		try {
			// Only the first construction starts the server; later hosts reuse it instead of
			// opening another.
			if (sTimeServer == null) {
				sTimeServer = NtpStandIn.start(0);
			}
		} catch (IOException e) {
			// Rethrown unchecked, so neither the constructor nor start() needs a throws clause.
			throw new UncheckedIOException(e);
		}
		// The game's SntpClient takes its server from this system property.
		System.setProperty(SntpClient.PROPERTY_SERVER, sTimeServer.getServer());
		// the game's achievements on the Play Games stand-in, as the store's console defines
		// them: the ids that the game unlocks, and the born sheep that it counts up
		Games.defineAchievement("CgkIzeTH_OgZEAIQCw", "Born sheep", true, 100);
		Games.defineAchievement("CgkIzeTH_OgZEAIQDA", "Twelve sheep", false, 1);
		Games.defineAchievement("CgkIzeTH_OgZEAIQDQ", "Twenty-five sheep", false, 1);
		Games.defineAchievement("CgkIzeTH_OgZEAIQBA", "Special sheep", false, 1);
		Games.defineAchievement("CgkIzeTH_OgZEAIQGA", "Tenth level", false, 1);
		Games.defineAchievement("CgkIzeTH_OgZEAIQGQ", "Hundredth level", false, 1);
	}

	/**
	 * A sound of a second. At its end a looping sound starts over once: Robolectric's own end
	 * event starts it over and then plans its next end a second time, so each looping sound
	 * would double its events every second and soon stall the main looper.
	 */
	private static ShadowMediaPlayer.MediaInfo oneSecond() {
		// 1000 ms long and ready at once.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
		// The default events are dropped, so the event below is the only one at the end of the
		// sound.
		info.events.clear();
		info.scheduleEventAtOffset(1000, (player, shadow) -> {
			shadow.doStop();
			if (player.isLooping()) {
				// The position goes back to 0 and the shadow's start time becomes now. The next
				// end therefore falls exactly one second later, and only once.
				shadow.setCurrentPosition(0);
				ReflectionHelpers.setField(shadow, "startTime", SystemClock.uptimeMillis());
			} else {
				// A sound that does not loop stops and calls its completion listener, as a
				// finished sound would.
				shadow.invokeCompletionListener();
			}
		});
		return info;
	}

	/** Starts MainGroup, all the way up: created, started, resumed, shown and focused. */
	public static Host start() {
		// Each step needs the one before it: create builds the layout and its GL view, show
		// resumes and focuses the window, and giveSurface finds that view.
		Host host = new Host();
		host.create();
		host.show();
		host.giveSurface();
		return host;
	}

	/**
	 * The main menu's Play, the privacy question answered before: a new pasture, a few seconds
	 * after the loading screen made it.
	 */
	public PastureScene play() {
		// The consent is set before any frame, so the privacy question never covers the menu.
		FrameworkWrapper.setGDPRConsent(2);
		// Four seconds lets the loading screen bring up the menu before the tap.
		frames(4);
		// The Play sign's place in screen points, origin top left.
		tap(330, 150);
		// Six seconds for the pasture to load. If another scene is still running, the cast throws
		// ClassCastException.
		frames(6);
		return (PastureScene) CCDirector.sharedDirector().runningScene();
	}

	/**
	 * A clean start, as each launch gets one on a device. The tests share one process, but on a
	 * device MainGroup.onDestroy ends the director and then the process, so nothing of a launch
	 * outlives it. This ends the last launch the same way, short of onDestroy (which exits): its
	 * activity is paused and stopped as leaving it does, if it is still the app's (a test of its
	 * own may have made another since; its billing listener goes either way); the director is
	 * ended if it runs a scene (touch delegates, scenes, scheduler, action manager and caches
	 * go); and what only the exit clears is made new: scheduler, action manager, touch and key
	 * dispatchers and accelerometer (they hold the old nodes and context), and the framework's
	 * listener lists that onDestroy or the old scenes would empty (ads, more games, currency,
	 * videos, consent and safe area). For the pasture fixtures too, before they build.
	 */
	public static void cleanStart() {
		if (sLaunched != null) {
			// Only an activity that is still Application.instance is paused and stopped; one that
			// a test has since replaced is left as it is.
			if (Application.instance == sLaunched.get()) {
				// ActivityController keeps its lifecycle stage in this non-public field, read by
				// reflection; its text is the stage's name.
				String state = ReflectionHelpers.getField(sLaunched, "currentState").toString();
				if (state.equals("RESUMED")) {
					sLaunched.pause();
				}
				// Pause happens only from RESUMED, and stop from any started stage, so a launch
				// that was only created, or is already stopped, gets no call out of turn.
				if (state.equals("RESUMED") || state.equals("PAUSED") || state.equals("STARTED") || state.equals("RESTARTED")) {
					sLaunched.stop();
				}
			}
			BillingManager.unregisterBackendListener(sLaunched.get().iapHelper);
			sLaunched = null;
		}
		// end() runs only while a scene runs, so a launch that never reached a scene does not call
		// it.
		if (CCDirector.sharedDirector().runningScene() != null) {
			CCDirector.sharedDirector().end();
		}
		CCActionManager.sharedManager();
		CCActionManager.purgeSharedManager();
		CCScheduler.purgeSharedScheduler();
		CCTouchDispatcher.destroy();
		// The field is set to null, so the next use makes a new dispatcher.
		ReflectionHelpers.setStaticField(CCKeyDispatcher.class, "sharedDispatcher_", null);
		ReflectionHelpers.setStaticField(UIAccelerometer.class, "sharedAccelerometer_", null);
		// The list is cleared in place rather than replaced.
		ReflectionHelpers.<List<?>>getStaticField(FrameworkWrapperPlatform.class, "backendListeners").clear();
		// Each of these four managers keeps its listeners in a static list of the same name.
		for (Class<?> manager : new Class<?>[] { AdManager.class, InterstitialManager.class, MoreGamesManager.class,
				VirtualCurrencyManager.class }) {
			ReflectionHelpers.<List<?>>getStaticField(manager, "sBackendListeners").clear();
		}
	}

	/** MainGroup's onCreate: services, licence, more-games screen and its Play, onCreateGame. */
	public void create() {
		controller = Robolectric.buildActivity(MainGroup.class);
		// Recorded before create() runs, so a launch whose onCreate throws is still ended by the
		// next cleanStart.
		sLaunched = controller;
		activity = controller.get();
		controller.create();
	}

	/** onStart, onResume, the window shown and focused, and its first layout. */
	public void show() {
		// postCreate gets no saved state, as on a fresh launch. The idle runs the first layout
		// that the shown window posts.
		controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
		idle();
	}

	/** The game's GL view, once onCreateGame has set the layout; null before. */
	public GLSurfaceView glView() {
		// The cast holds because the main layout declares this id as the GL view.
		return (GLSurfaceView) activity.findViewById(R.id.CCGLSurfaceView1);
	}

	/** The first surface for the GL view: the renderer launches the application. */
	public void giveSurface() {
		// A new display per surface, so home() gives the view a fresh one.
		display = new HostDisplay(glView());
		// Reset here so the first frame waits a full frame delay from now, and the looper is not
		// moved over the time spent before the surface.
		lastFrameTime = System.currentTimeMillis();
		display.surfaceCreated();
		idle();
	}

	/** Runs the main looper's due work. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * One frame, when the view's frame delay has passed since the last one. Android's clock moves
	 * on by the time that passed, so its posted work runs before the frame.
	 */
	public void frame() {
		// Example: last frame at 1000 ms with a 16 ms delay makes due 1016. At 1005 the loop
		// sleeps 11 ms and the looper moves on 16 ms. At 1040 there is no sleep and the looper
		// moves on 40 ms, so Android's clock keeps pace with the wall clock.
		long due = lastFrameTime + display.frameDelay();
		long now = System.currentTimeMillis();
		if (due > now) {
			try {
				Thread.sleep(due - now);
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked instead of being lost.
				throw new IllegalStateException(e);
			}
			now = System.currentTimeMillis();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastFrameTime));
		lastFrameTime = now;
		// the accelerometer reports its reading all the time, as on a device
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, acceleration).build());
		display.drawFrame();
		// Runs the work that drawing the frame posted, so it is done before the caller looks.
		idle();
	}

	/** Frames for that many seconds. */
	public void frames(double seconds) {
		long end = System.currentTimeMillis() + Math.round(seconds * 1000);
		// Always at least one frame, even for zero seconds. For 0.1 s with a 16 ms delay it makes
		// about six.
		do {
			frame();
		} while (System.currentTimeMillis() < end);
	}

	/** A touch event at a point of the screen (points, origin top left), through the game window. */
	public void touch(int action, float x, float y, long downTime) {
		// Turns points into pixels; at mdpi the factor is 1.
		float scale = CCDirector.ccContentScaleFactor();
		// All events of one gesture share its down time, which ties the moves and the up to the
		// down. The event time is now on Android's clock.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x * scale, y * scale, 0);
		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		// Sent through the decor view, so it takes the same route through the window as a real
		// touch.
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		// The event goes back to the pool; it is not used after this.
		event.recycle();
	}

	/** A tap: down, a tenth of a second, up, and a frame. */
	public void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		frames(0.1);
		touch(MotionEvent.ACTION_UP, x, y, down);
		frame();
	}

	/** A drag from one point to another over that many seconds, one move a frame. */
	public void drag(float x1, float y1, float x2, float y2, double seconds) {
		drag(new float[] { x1, y1, x2, y2 }, seconds);
	}

	/**
	 * A drag through the points (x, y pairs) in turn within one touch, over that many seconds,
	 * each leg an equal share of them: one move a frame, and one on each point.
	 */
	public void drag(float[] points, double seconds) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, points[0], points[1], down);
		frame();
		long start = System.currentTimeMillis();
		long duration = Math.round(seconds * 1000);
		// One leg between each pair of neighbouring points: three points make two legs. With only
		// one point there are no moves, so the touch goes down and up on it.
		int legs = points.length / 2 - 1;
		for (int i = 0; i < 2 * legs; i += 2) {
			float f;
			do {
				// f is how far the current leg has got. For example, with a 1000 ms drag of two
				// legs, 700 ms in gives 1.4, minus the one leg done, so the second leg is 40% of
				// the way. It is capped at 1 so each leg ends exactly on its point; with no
				// duration each leg jumps to its end.
				f = duration == 0 ? 1 : Math.min(1, (System.currentTimeMillis() - start) * legs / (float) duration - i / 2);
				touch(MotionEvent.ACTION_MOVE, points[i] + (points[i + 2] - points[i]) * f,
						points[i + 1] + (points[i + 3] - points[i + 1]) * f, down);
				frame();
			} while (f < 1);
		}
		// The up comes on the last point, the end of the last leg.
		touch(MotionEvent.ACTION_UP, points[2 * legs], points[2 * legs + 1], down);
		frame();
	}

	/** A finger held on a point for that many seconds. */
	public void hold(float x, float y, double seconds) {
		// The same down time for the down and the up, with frames for the whole hold in between.
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		frames(seconds);
		touch(MotionEvent.ACTION_UP, x, y, down);
		frame();
	}

	/** The device tilted: the accelerometer reads x, y, z (m/s²) from the next frame on. */
	public void tilt(float x, float y, float z) {
		// Read by each frame() from then on, until the next tilt.
		acceleration = new float[] { x, y, z };
	}

	/** A key pressed and let go, on the top window: a frame after each. */
	public void key(int keyCode) {
		// The window is chosen once, so the up goes to the same window as the down, even if the
		// down opened or closed a dialog.
		View window = topWindow();
		long down = SystemClock.uptimeMillis();
		window.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0));
		frame();
		// Keeps the press's down time; the event time is now.
		window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
		frame();
	}

	/**
	 * The Home key, and the game brought back at once from the recent apps, as on a device: the
	 * activity is paused, loses the focus, is stopped and its surface goes (no frames; the view's
	 * GL thread runs what the stop queued); then it is restarted and resumed, gets a new surface
	 * (with a new GL context, so the textures are loaded again) and the focus.
	 */
	public void home() {
		// Same order as on a device: pause, focus lost, stop. The surface goes only after that.
		controller.pause().windowFocusChanged(false).stop();
		display.surfaceDestroyed();
		// Runs what the stop and the lost surface queued, before the restart.
		idle();
		// Resumed before the new surface, as the doc describes, so the renderer relaunches on a
		// resumed activity.
		controller.restart().resume();
		giveSurface();
		controller.windowFocusChanged(true);
		idle();
	}

	/**
	 * A finger that drags a slider to a value: the slider's listener hears the drag start, the
	 * change as the user's, and the drag end, as on a device.
	 */
	public static void slide(SeekBar slider, int value) {
		// These are SeekBar's own non-public methods, called by reflection, so its listener is
		// called exactly as the widget itself calls it.
		ReflectionHelpers.callInstanceMethod(slider, "onStartTrackingTouch");
		ReflectionHelpers.callInstanceMethod(slider, "setProgressInternal", ClassParameter.from(int.class, value),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
		ReflectionHelpers.callInstanceMethod(slider, "onStopTrackingTouch");
	}

	/** The open windows over the game (dialogs, menus), bottom first. */
	public ArrayList<View> windowsOverGame() {
		return windowsOver(activity);
	}

	/** The open windows over an activity's own, bottom first. */
	public static ArrayList<View> windowsOver(Activity activity) {
		ArrayList<View> windows = new ArrayList<View>();
		View game = activity.getWindow().getDecorView();
		WindowManagerGlobal global = WindowManagerGlobal.getInstance();
		// Every root that the window manager holds, in its own order.
		for (String name : global.getViewRootNames()) {
			View root = global.getRootView(name);
			// Skips missing roots, the activity's own window, and windows that are not shown, such
			// as a dismissed dialog.
			if (root != null && root != game && root.isShown()) {
				windows.add(root);
			}
		}
		return windows;
	}

	/** The window that gets the keys: the top dialog or menu, else the game's. */
	public View topWindow() {
		ArrayList<View> windows = windowsOverGame();
		// The last of the list is the top one; with no dialog or menu, the keys go to the game's
		// window.
		return windows.isEmpty() ? activity.getWindow().getDecorView() : windows.get(windows.size() - 1);
	}
}
