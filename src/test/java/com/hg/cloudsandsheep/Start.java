/*
 * Plays the game from a script. main passes the script path to the Robolectric Session through a
 * system property, runs Session with JUnit and turns the result into the exit status. Session
 * starts the game through Host step by step, then reads one command a line, parses it, runs it
 * against Host, idles the looper and reports scene changes and new toasts. A volatile deadline is
 * set before each step or command and cleared after it. A daemon thread watches that deadline and
 * ends the process with status 2 when it passes. Errors go through gap, which names an unwritten
 * member before the run fails.
 */
package com.hg.cloudsandsheep;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The start command: starts the game under Robolectric and plays it from typed commands, one a
 * line, read from the file named by the first argument or from standard input:
 *
 * <pre>
 * tap X Y                       drag X1 Y1 X2 Y2 ... [SECONDS] hold X Y SECONDS
 * wait SECONDS                  tilt X Y Z                     key back | menu | home
 * screen                        dialog                         dialog press TEXT
 * dialog type N TEXT            dialog seek N VALUE            quit
 * </pre>
 *
 * Points are screen points, origin top left. Lines starting with # are skipped. An error ends the
 * run with its stack and status 1; a "gap" (a member not written yet) is named as such.
 */
public class Start {

	/** How long one command may take beyond its own time before the run counts as hung. */
	static final long HANG_MILLIS = 60000;

	public static void main(String[] args) {
		if (args.length > 0 && !args[0].isEmpty()) {
			// The property is the only way the path reaches Session, which JUnit creates. An empty
			// first argument leaves it unset, so commands come from standard input.
			System.setProperty("start.script", args[0]);
		}
		// Each failure's trace is printed after stdout is flushed, so the session's output comes
		// before it. Any failure gives exit status 1.
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.flush();
			System.err.println(failure.getTrace());
		}
		System.out.flush();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The session: runs on Robolectric's main thread, which also plays the GL thread. */
	@RunWith(RobolectricTestRunner.class)
	public static class Session {

		private final PrintStream out = System.out;
		private Host host;
		/**
		 * The scene last reported, compared by identity, so a new instance of the same class is
		 * reported again.
		 */
		private CCScene lastScene;
		/**
		 * The toast count already reported; a higher ShadowToast count means toasts were shown
		 * since then.
		 */
		private int toasts;
		/**
		 * Read by the watch thread, hence volatile. Long.MAX_VALUE means nothing is running, so
		 * time spent waiting for input never counts as a hang.
		 */
		private volatile long deadline = Long.MAX_VALUE;

		@Test
		public void play() throws Exception {
			// Started before the game so a hang inside startGame is caught too.
			watchForHang();
			startGame();
			String script = System.getProperty("start.script");
			BufferedReader in = new BufferedReader(script != null ? new FileReader(script)
					: new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				out.println("> " + line);
				if (line.equals("quit")) {
					break;
				}
				run(line);
				// The looper runs out posted work before the reports, so a scene change or toast
				// caused by the command is seen now.
				host.idle();
				reportScene();
				reportToast();
				// The activity is taken through the rest of its lifecycle here, but the loop goes
				// on reading commands afterwards.
				if (host.activity.isFinishing()) {
					// as on a device: the finished activity is paused, stopped and destroyed, and
					// its onDestroy ends the process
					out.println("finish: onPause, onStop, onDestroy");
					host.controller.pause().stop().destroy();
				}
			}
			out.println("bye");
		}

		/** The start chain, each step said as it is reached; a gap on the way ends the run. */
		private void startGame() {
			host = new Host();
			step("onCreate: services, more-games screen, Play, onCreateGame", () -> host.create());
			// Without a GL view the later steps have nothing to drive, so the run stops with a
			// plain message rather than a gap.
			if (host.glView() == null) {
				throw new IllegalStateException("onCreate ended without onCreateGame: there is no GL view");
			}
			step("onStart, onResume, window shown", () -> host.show());
			step("first surface: applicationDidFinishLaunching", () -> host.giveSurface());
			step("first frame", () -> host.frame());
			reportScene();
		}

		private void step(String name, Runnable step) {
			out.println("start: " + name);
			// Each start step gets HANG_MILLIS. finally clears the deadline even when the step
			// throws.
			deadline = System.currentTimeMillis() + HANG_MILLIS;
			try {
				step.run();
			} catch (RuntimeException | Error e) {
				throw gap(e);
			} finally {
				deadline = Long.MAX_VALUE;
			}
		}

		private void run(String line) {
			// Splits on runs of whitespace. The list is mutable so the command word, and later the
			// dialog subcommand, can be taken off its front.
			List<String> w = new ArrayList<String>(Arrays.asList(line.split("\\s+")));
			String command = w.remove(0);
			float[] n;
			double seconds = 0;
			try {
				// The first switch only checks and parses. A NumberFormatException from parsing is
				// an IllegalArgumentException, so a bad line prints "?" and is skipped without
				// touching the game. Errors after this point end the run.
				switch (command) {
				case "tap":
					n = numbers(w, 2, 2);
					break;
				case "drag":
					n = numbers(w, 4, Integer.MAX_VALUE);
					// An odd count means a trailing duration. drag 10 20 30 40 1.5 gives five
					// numbers and 1.5 seconds; drag 10 20 30 40 gives four numbers and the default
					// 0.5.
					seconds = n.length % 2 == 1 ? n[n.length - 1] : 0.5;
					break;
				case "hold":
					n = numbers(w, 3, 3);
					seconds = n[2];
					break;
				case "wait":
					n = numbers(w, 1, 1);
					seconds = n[0];
					break;
				case "tilt":
					n = numbers(w, 3, 3);
					break;
				case "key":
					n = new float[] { keyCode(w) };
					break;
				case "screen":
				case "dialog":
					n = null;
					break;
				default:
					throw new IllegalArgumentException("unknown command");
				}
			} catch (IllegalArgumentException e) {
				out.println("? " + e.getMessage() + ": " + line);
				return;
			}
			// The command's own play time is added to the allowance; wait 3 gives 60000 + 3000 ms.
			deadline = System.currentTimeMillis() + HANG_MILLIS + Math.round(seconds * 1000);
			try {
				switch (command) {
				case "tap":
					host.tap(n[0], n[1]);
					break;
				case "drag":
					// The trailing duration is cut off so Host gets only coordinate pairs.
					host.drag(n.length % 2 == 1 ? Arrays.copyOf(n, n.length - 1) : n, seconds);
					break;
				case "hold":
					host.hold(n[0], n[1], seconds);
					break;
				case "wait":
					host.frames(seconds);
					break;
				case "tilt":
					host.tilt(n[0], n[1], n[2]);
					break;
				case "key":
					// Home is handled through Host's own home path, not sent as a key event.
					if (n[0] == KeyEvent.KEYCODE_HOME) {
						host.home();
					} else {
						host.key((int) n[0]);
					}
					break;
				case "screen":
					new Screen(host.activity, out).print();
					break;
				case "dialog":
					dialog(w);
					break;
				}
			} catch (RuntimeException | Error e) {
				throw gap(e);
			} finally {
				deadline = Long.MAX_VALUE;
			}
		}

		private void dialog(List<String> w) {
			// When several windows are open, the last one listed is the one acted on.
			List<View> windows = host.windowsOverGame();
			// with no dialog open, text goes into the game's own fields (a photo's caption)
			boolean typeInGame = windows.isEmpty() && !w.isEmpty() && w.get(0).equals("type");
			if (windows.isEmpty() && !typeInGame) {
				out.println("no dialog or menu is open");
				return;
			}
			// A bare "dialog" only lists what the windows show.
			if (w.isEmpty()) {
				new Screen(host.activity, out).printWindows();
				return;
			}
			View window = typeInGame ? host.activity.getWindow().getDecorView() : windows.get(windows.size() - 1);
			String what = w.remove(0);
			switch (what) {
			case "press": {
				String text = String.join(" ", w);
				View button = find(window, text);
				if (button == null) {
					out.println("no button \"" + text + "\"");
				} else if (!button.isEnabled()) {
					out.println("button \"" + text + "\" is disabled");
				} else if (button.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) button.getParent();
					int position = list.getPositionForView(button);
					list.performItemClick(button, position, list.getItemIdAtPosition(position));
				} else {
					button.performClick();
				}
				break;
			}
			case "type":
			case "seek": {
				View field;
				// A missing N or VALUE raises IndexOutOfBoundsException, and a non-number raises
				// NumberFormatException. Both print the usage and leave the window untouched.
				try {
					Class<? extends View> type = what.equals("type") ? EditText.class : SeekBar.class;
					field = nth(window, type, Integer.parseInt(w.remove(0)));
					if (!field.isEnabled()) {
						out.println("the " + type.getSimpleName() + " is disabled");
						return;
					}
					if (what.equals("seek")) {
						// The value is read with get, not remove, so any extra words after it are
						// ignored.
						Host.slide((SeekBar) field, Integer.parseInt(w.get(0)));
					}
				} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
					out.println("? dialog " + what + " N " + (what.equals("type") ? "TEXT" : "VALUE") + ": " + e.getMessage());
					return;
				}
				if (what.equals("type")) {
					((EditText) field).setText(String.join(" ", w));
				}
				break;
			}
			default:
				out.println("unknown dialog command: " + what);
				return;
			}
			// After a press, type or seek, the looper and one frame run so the game takes the
			// change in.
			host.idle();
			host.frame();
		}

		/** The shown button or menu item with that text (case ignored). */
		private static View find(View view, String text) {
			// A hidden view and everything under it are skipped. The search is depth first,
			// parents before children, and the first match wins.
			if (!view.isShown()) {
				return null;
			}
			if ((view instanceof Button || Screen.isMenuItem(view)) && Screen.itemText(view).equalsIgnoreCase(text)) {
				return view;
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					View found = find(group.getChildAt(i), text);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}

		/** The n-th shown view of a kind (from 1), in the order the screen lists them. */
		private static <T extends View> T nth(View root, Class<T> type, int n) {
			ArrayList<T> found = new ArrayList<T>();
			collect(root, type, found);
			// n counts from 1; dialog type 2 on a window with three fields takes found.get(1).
			if (n < 1 || n > found.size()) {
				throw new IllegalArgumentException("there is no " + type.getSimpleName() + " " + n);
			}
			return found.get(n - 1);
		}

		private static <T extends View> void collect(View view, Class<T> type, ArrayList<T> found) {
			// Same order and skipping as find, so both see the same views.
			if (!view.isShown()) {
				return;
			}
			if (type.isInstance(view)) {
				found.add(type.cast(view));
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					collect(group.getChildAt(i), type, found);
				}
			}
		}

		/** Says when the running scene has changed. */
		private void reportScene() {
			CCScene scene = CCDirector.sharedDirector().runningScene();
			if (scene != lastScene) {
				lastScene = scene;
				out.println("scene: " + (scene == null ? "none" : scene.getClass().getName()));
			}
		}

		/** Says the text of a toast shown since the last command. */
		private void reportToast() {
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
			}
		}

		/** An error as it ends the run; a gap is named first. */
		private RuntimeException gap(Throwable e) {
			Throwable cause = e;
			// Walks to the innermost cause, stopping on a cause that points to itself, so a gap
			// wrapped by other exceptions is still found.
			while (cause.getCause() != null && cause.getCause() != cause) {
				cause = cause.getCause();
			}
			// A gap is an UnsupportedOperationException with the message "gap". Its top stack
			// frame names the member it was thrown from.
			if (cause instanceof UnsupportedOperationException && "gap".equals(cause.getMessage())) {
				StackTraceElement at = cause.getStackTrace()[0];
				out.println("GAP: " + at.getClassName() + "." + at.getMethodName()
						+ " (" + at.getFileName() + ":" + at.getLineNumber() + ") is not written yet");
			}
			// RuntimeExceptions pass through unchanged; anything else is wrapped so the caller can
			// throw it.
			return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
		}

		/** A daemon that ends the run when a command takes far longer than it should. */
		private void watchForHang() {
			// The main thread is captured here so the watch thread can print its stack.
			final Thread main = Thread.currentThread();
			Thread watch = new Thread(() -> {
				while (true) {
					try {
						// Checked once a second, so a hang is reported up to a second after the
						// deadline.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					if (System.currentTimeMillis() > deadline) {
						System.out.flush();
						System.err.println("the game hangs; main thread:");
						for (StackTraceElement at : main.getStackTrace()) {
							System.err.println("\tat " + at);
						}
						// Status 2 tells a hang apart from a failure, which gives status 1.
						System.exit(2);
					}
				}
			}, "hang watch");
			// A daemon, so it never keeps the JVM alive after main exits.
			watch.setDaemon(true);
			watch.start();
			// An uncaught error on any thread ends the process with status 1.
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
				System.out.flush();
				System.err.println("uncaught error on thread " + thread.getName() + ":");
				e.printStackTrace();
				System.exit(1);
			});
		}

		/** The command's numbers: at least min, at most max. */
		private static float[] numbers(List<String> w, int min, int max) {
			// The count is checked before parsing; tap 5 gives "2 numbers wanted", and drag with
			// three numbers gives "4 or more numbers wanted".
			if (w.size() < min || w.size() > max) {
				throw new IllegalArgumentException(min == max ? min + " numbers wanted"
						: max == Integer.MAX_VALUE ? min + " or more numbers wanted" : min + " to " + max + " numbers wanted");
			}
			float[] n = new float[w.size()];
			for (int i = 0; i < n.length; i++) {
				n[i] = Float.parseFloat(w.get(i));
			}
			return n;
		}

		private static int keyCode(List<String> w) {
			// Case is ignored. A missing word becomes the empty string and falls to the error.
			switch (w.isEmpty() ? "" : w.get(0).toLowerCase(Locale.ROOT)) {
			case "back":
				return KeyEvent.KEYCODE_BACK;
			case "menu":
				return KeyEvent.KEYCODE_MENU;
			case "home":
				return KeyEvent.KEYCODE_HOME;
			default:
				throw new IllegalArgumentException("key back, key menu or key home wanted");
			}
		}
	}
}
