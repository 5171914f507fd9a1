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
 * GL loop. While the view has a surface, a GL thread of its own makes an EGL context on it and
 * calls the renderer: surface created and changed, then one frame every delay milliseconds.
 * When the surface goes, the thread ends and its context with it. Touches and keys on the view
 * go to the renderer; keys are not consumed, so the activity sees them too.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/** Milliseconds between two frames. */
	private int delay_;

	GLRenderer renderer_;
	private GLThread glThread_;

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
	public void surfaceCreated(SurfaceHolder holder) {
		glThread_ = new GLThread(holder);
		glThread_.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		glThread_.setSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		glThread_.finish();
		glThread_ = null;
	}

	/** The GL thread of one surface. */
	private class GLThread extends Thread {
		private final SurfaceHolder holder_;
		private int width_, height_;
		private boolean sizeChanged_;
		private boolean done_;

		GLThread(SurfaceHolder holder) {
			super("GLThread");
			holder_ = holder;
		}

		synchronized void setSize(int width, int height) {
			width_ = width;
			height_ = height;
			sizeChanged_ = true;
			notifyAll();
		}

		/** Ends the loop and waits for the thread, so the surface is not drawn on once it's gone. */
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
			return configs.length > 0 ? configs[0] : null;
		}

		@Override
		public void run() {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			EGLConfig config = chooseConfig(egl, display);
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
			EGLSurface surface = egl.eglCreateWindowSurface(display, config, holder_, null);
			if (context == EGL10.EGL_NO_CONTEXT || surface == EGL10.EGL_NO_SURFACE
					|| !egl.eglMakeCurrent(display, surface, surface, context)) {
				Log.e("cocos2d", "GLThread: no GL context on this surface, EGL error " + egl.eglGetError());
				egl.eglTerminate(display);
				return;
			}
			GL10 gl = (GL10) context.getGL();
			try {
				renderer_.onSurfaceCreated(gl, config);
				while (true) {
					int width, height;
					boolean sizeChanged;
					synchronized (this) {
						// no frame before the surface has a size
						while (!done_ && width_ == 0) {
							wait();
						}
						if (done_) {
							break;
						}
						width = width_;
						height = height_;
						sizeChanged = sizeChanged_;
						sizeChanged_ = false;
					}
					long start = System.currentTimeMillis();
					if (sizeChanged) {
						renderer_.onSurfaceChanged(gl, width, height);
					}
					renderer_.onDrawFrame(gl);
					egl.eglSwapBuffers(display, surface);

					long rest = delay_ - (System.currentTimeMillis() - start);
					if (rest > 0) {
						synchronized (this) {
							if (!done_) {
								wait(rest);
							}
						}
					}
				}
			} catch (InterruptedException e) {
				// the surface is going away
			} finally {
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, surface);
				egl.eglDestroyContext(display, context);
				egl.eglTerminate(display);
			}
		}
	}
}
