/*
 * Splits the work between the UI thread, which gets surface callbacks and input, and a GLThread
 * that makes every EGL call. The UI thread only writes GLThread's fields under its monitor and
 * notifies. The GL thread sleeps in run until woken_, enters draw with the holder it saw, and
 * draws until holder_ changes or done_ is set. It then tears EGL down and runs the events queued
 * without a surface. setSurface(null) blocks the UI thread until the GL thread is idle again, so
 * surfaceDestroyed returns only after EGL has left the surface.
 */
package com.hg.android.cocos2d.support;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The rendering surface of the game (layout main, id CCGLSurfaceView1); its GLRenderer runs the
 * GL loop. A GL thread of its own lives while the view is attached to its window. While the view
 * has a surface, the thread makes an EGL context on it and calls the renderer: surface created
 * and changed, then one frame every delay milliseconds. When the surface goes, its context goes
 * with it; without a surface the thread runs the renderer's queued events as they come. Touches
 * and keys on the view go to the renderer; keys are not consumed, so the activity sees them too.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/** Milliseconds between two frames. */
	private int delay_;

	/**
	 * Must be set before the first surface arrives: surfaceDestroyed and GLThread use it without a
	 * null check.
	 */
	GLRenderer renderer_;
	/**
	 * volatile because eventQueued reads it from any thread that queues an event, while the UI
	 * thread replaces it on attach and detach.
	 */
	private volatile GLThread glThread_;

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Sets the renderer that gets this view's surface, touch and key events. */
	public void setEventDelegate(GLRenderer renderer) {
		renderer_ = renderer;
		requestFocus();
	}

	public void setDelay(int delay) {
		delay_ = delay;
	}

	public int getDelay() {
		return delay_;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (renderer_ != null) {
			renderer_.touch(event);
		}
		// Always true, so the rest of each gesture keeps coming to this view even with no renderer
		// set.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (renderer_ != null) {
			renderer_.key(event);
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (renderer_ != null) {
			renderer_.key(event);
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		glThread_ = new GLThread();
		// A fresh thread for each attachment; the surface callbacks use glThread_ directly, so
		// they depend on the attach coming first.
		glThread_.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// finish joins the thread, so the UI thread blocks until drawing ends and EGL is torn
		// down.
		glThread_.finish();
		glThread_ = null;
	}

	/** Wakes the GL thread for an event queued on the renderer; a view not attached has none. */
	void eventQueued() {
		// Read once into a local because the UI thread may null the field between the check and
		// the call.
		GLThread thread = glThread_;
		if (thread != null) {
			thread.wake();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		glThread_.setSurface(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		glThread_.setSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The renderer is told first, so its hasSurface_ is already false when the GL thread
		// leaves draw and runs events without a surface.
		renderer_.surfaceDestroyed();
		glThread_.setSurface(null);
	}

	/** The GL thread of the attached view. */
	private class GLThread extends Thread {
		/** The surface, null while there is none. */
		private SurfaceHolder holder_;
		private int width_, height_;
		private boolean sizeChanged_;
		private boolean done_;
		/** Whether there is work: an event queued, or the surface came or went. */
		private boolean woken_;
		/** Whether the thread waits for work. */
		private boolean idle_;

		GLThread() {
			super("GLThread");
		}

		synchronized void wake() {
			woken_ = true;
			notifyAll();
		}

		/**
		 * The surface comes, or goes (null); a new one waits for its size. When it goes, this waits
		 * until the thread has left it and run the events queued so far, so the surface is not drawn
		 * on once it's gone.
		 */
		synchronized void setSurface(SurfaceHolder holder) {
			holder_ = holder;
			// A width of 0 makes draw wait for surfaceChanged before the first frame on a new
			// surface.
			width_ = 0;
			woken_ = true;
			notifyAll();
			try {
				// Only a removal waits, until the GL thread has used up woken_ and gone idle
				// again, which happens after draw returns and the events have run; done_ ends the
				// wait if the thread is finishing.
				while (holder == null && !done_ && (woken_ || !idle_)) {
					wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		synchronized void setSize(int width, int height) {
			width_ = width;
			height_ = height;
			// Makes the next frame call onSurfaceChanged once, even when the size is the same as
			// before.
			sizeChanged_ = true;
			notifyAll();
		}

		/** Ends the loop and waits for the thread, as the view leaves its window. */
		void finish() {
			synchronized (this) {
				done_ = true;
				notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		/**
		 * The RGB 565 config with a depth buffer that the surface's default format asks for.
		 * EGL lists deeper colour configs first, so the exact one is looked for.
		 */
		private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] attribs = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
			int[] count = new int[1];
			// The first call only counts the matches; the second fills an array of that size.
			egl.eglChooseConfig(display, attribs, null, 0, count);
			EGLConfig[] configs = new EGLConfig[count[0]];
			egl.eglChooseConfig(display, attribs, configs, count[0], count);
			int[] value = new int[1];
			for (EGLConfig config : configs) {
				int r = egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, value) ? value[0] : 0;
				int g = egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, value) ? value[0] : 0;
				int b = egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, value) ? value[0] : 0;
				if (r == 5 && g == 6 && b == 5) {
					return config;
				}
			}
			// With no exact 565 config, the first match is taken.
			return configs.length > 0 ? configs[0] : null;
		}

		@Override
		public void run() {
			try {
				while (true) {
					SurfaceHolder holder;
					synchronized (this) {
						// idle_ and notifyAll tell a waiting setSurface(null) that the thread is
						// done with the old surface.
						while (!done_ && !woken_) {
							idle_ = true;
							notifyAll();
							wait();
						}
						idle_ = false;
						if (done_) {
							break;
						}
						// Cleared before the holder is read, so a wake that comes during draw is
						// kept and causes one more pass.
						woken_ = false;
						holder = holder_;
					}
					if (holder != null) {
						draw(holder);
					}
					// Runs after every pass, also after a pass woken only by an event while there
					// is no surface.
					renderer_.runEventsWithoutSurface();
				}
			} catch (InterruptedException e) {
				// the view is going away
			}
		}

		/** Draws on the surface until it goes. */
		private void draw(SurfaceHolder holder) throws InterruptedException {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			EGLConfig config = chooseConfig(egl, display);
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
			EGLSurface surface = egl.eglCreateWindowSurface(display, config, holder, null);
			if (context == EGL10.EGL_NO_CONTEXT || surface == EGL10.EGL_NO_SURFACE
					|| !egl.eglMakeCurrent(display, surface, surface, context)) {
				Log.e("cocos2d", "GLThread: no GL context on this surface, EGL error " + egl.eglGetError());
				egl.eglTerminate(display);
				// nothing is drawn until the surface goes
				synchronized (this) {
					while (!done_ && holder_ == holder) {
						wait();
					}
				}
				return;
			}
			GL10 gl = (GL10) context.getGL();
			try {
				// Called for every new surface's context; GLRenderer tells the first surface from
				// later ones.
				renderer_.onSurfaceCreated(gl, config);
				while (true) {
					int width, height;
					boolean sizeChanged;
					synchronized (this) {
						// no frame before the surface has a size
						while (!done_ && holder_ == holder && width_ == 0) {
							wait();
						}
						if (done_ || holder_ != holder) {
							break;
						}
						width = width_;
						height = height_;
						// Read and cleared under the lock, so a setSize during the frame is not
						// lost and shows on the next pass.
						sizeChanged = sizeChanged_;
						sizeChanged_ = false;
					}
					long start = System.currentTimeMillis();
					if (sizeChanged) {
						renderer_.onSurfaceChanged(gl, width, height);
					}
					renderer_.onDrawFrame(gl);
					egl.eglSwapBuffers(display, surface);

					// With a delay_ of 17 and a frame that took 5 ms, the thread waits up to 12
					// ms; a slower frame starts the next one at once, and a surface change or
					// finish cuts the wait short.
					long rest = delay_ - (System.currentTimeMillis() - start);
					synchronized (this) {
						while (!done_ && holder_ == holder && rest > 0) {
							wait(rest);
							rest = delay_ - (System.currentTimeMillis() - start);
						}
					}
				}
			} finally {
				// Runs however draw leaves, also on an exception from the renderer or an
				// interrupt, so the context is released with the surface.
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, surface);
				egl.eglDestroyContext(display, context);
				egl.eglTerminate(display);
			}
		}
	}
}
