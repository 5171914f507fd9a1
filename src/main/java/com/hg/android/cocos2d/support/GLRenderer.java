/*
 * Bridges GLSurfaceView's GL thread and the engine. It keeps the current GL and the surface size
 * in pixels and in points for the director, and turns surface callbacks into launch or
 * context-loss calls on the host. Runnables queued from other threads run before each frame.
 * Touches and keys from the UI thread go straight to the dispatchers set by setTouchDelegate and
 * setKeyDelegate. The host context must implement IApplication, since the callbacks cast it.
 * eventQueue_ guards only the queue; the renderer's own lock orders surface creation and loss
 * against the event runs made without a surface.
 */
package com.hg.android.cocos2d.support;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The director's GL view: runs the GL loop of a GLSurfaceView and hands touches and keys to the
 * dispatchers. Its surface callbacks come on the GL thread: the first surface launches the
 * application, a later one means the GL context was lost and the textures must be reloaded.
 * Queued events run on the GL thread: in the frames, and while there is no surface, as they come.
 */
public class GLRenderer implements android.opengl.GLSurfaceView.Renderer {

	/** The host activity. */
	public final Context app;

	protected Rect frame_;
	protected GLSurfaceView view_;

	private GL10 gl_;
	/** The surface size in pixels, and in points. The director keeps these same objects. */
	private final CGGeometry.CGSize sizeInPixels_;
	private final CGGeometry.CGSize size_;
	/**
	 * Starts at 1, so sizes are in pixels until setScale; at 2, a 960x640 surface is 480x320
	 * points.
	 */
	private float scale_ = 1;
	/** Whether the director's main loop runs (registerTimer). */
	private boolean animating_;
	/**
	 * Set by the first onSurfaceCreated and never cleared, so every later surface takes the
	 * context-lost path.
	 */
	private boolean launched_;
	/**
	 * Starts false, so the first entry into touch mode also reports an interaction.
	 */
	private boolean isInTouchMode_;
	private CCTouchDispatcher touchDelegate_;
	private CCKeyDispatcher keyDelegate_;
	private final ArrayList<Runnable> eventQueue_ = new ArrayList<Runnable>();
	/** Whether there is a surface: from onSurfaceCreated until the view's surface goes. */
	private boolean hasSurface_;

	public GLRenderer(Context app, Rect frame, GLSurfaceView view) {
		this.app = app;
		frame_ = frame;
		view_ = view;
		// until the surface says otherwise, it is as big as the frame
		sizeInPixels_ = CGGeometry.CGSizeMake(frame.width(), frame.height());
		size_ = CGGeometry.CGSizeMake(frame.width(), frame.height());
	}

	/** The GL interface of the current surface. */
	public GL10 gl() {
		return gl_;
	}

	/** The view size in points. */
	public CGGeometry.CGSize size() {
		return size_;
	}

	/** The view size in pixels. */
	public CGGeometry.CGSize sizeInPixels() {
		return sizeInPixels_;
	}

	/**
	 * Scale of the drawing canvas, applied by the director to every frame. The surface is drawn
	 * at its own pixel size, so the canvas is not scaled.
	 */
	public float canvasScale() {
		return 1;
	}

	/** Sets the content scale factor: a point is that many pixels. */
	public void setScale(float scale) {
		scale_ = scale;
		// Updates size_ in place, so the director's reference sees the new point size; the
		// projection is reshaped only in onSurfaceChanged.
		size_.set(sizeInPixels_.width / scale, sizeInPixels_.height / scale);
	}

	/** Sets the seconds between two frames: the view's frame delay. */
	public void setAnimationInterval(float interval) {
		// An interval of 1/60 s rounds to a delay of 17 ms.
		view_.setDelay(Math.round(interval * 1000));
	}

	/** Starts the frame loop. */
	public void registerTimer(Object timer) {
		// Frames keep coming from the view either way; this flag only decides whether they include
		// drawScene.
		animating_ = true;
	}

	/** Stops the frame loop. */
	public void removeTimer(Object timer) {
		animating_ = false;
	}

	public void setTouchDelegate(CCTouchDispatcher delegate) {
		touchDelegate_ = delegate;
	}

	public void setKeyDelegate(CCKeyDispatcher delegate) {
		keyDelegate_ = delegate;
	}

	/**
	 * Touch mode begins with a touch and ends with a key. When the user turns to the screen
	 * again, the application hears of the interaction.
	 */
	public void setIsInTouchMode(boolean inTouchMode) {
		if (inTouchMode && !isInTouchMode_) {
			((IApplication) app).userInteraction();
		}
		isInTouchMode_ = inTouchMode;
	}

	/** Runs the runnable on the GL thread: before the next frame, or without a surface at once. */
	public void queueEvent(Runnable runnable) {
		synchronized (eventQueue_) {
			eventQueue_.add(runnable);
		}
		// The wake matters without a surface; with a surface the next frame picks the event up
		// anyway.
		view_.eventQueued();
	}

	/** The view's surface is gone: until the next one, its GL thread runs the queued events. */
	synchronized void surfaceDestroyed() {
		hasSurface_ = false;
	}

	/** The GL thread without a surface: the queued events, unless a surface came meanwhile. */
	synchronized void runEventsWithoutSurface() {
		// The lock makes this check-and-run atomic against surfaceDestroyed and onSurfaceCreated;
		// with a surface, onDrawFrame runs the events instead.
		if (!hasSurface_) {
			runEvents();
		}
	}

	/** A touch on the view (UI thread): queued by the touch dispatcher for the next frame. */
	void touch(MotionEvent event) {
		if (touchDelegate_ != null) {
			touchDelegate_.touch(event);
		}
	}

	/** A key for the view (UI thread): queued by the key dispatcher for the next frame. */
	void key(KeyEvent event) {
		// Any key ends touch mode, so the next setIsInTouchMode(true) reports an interaction
		// again.
		isInTouchMode_ = false;
		if (keyDelegate_ != null) {
			keyDelegate_.key(event);
		}
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl_ = gl;
		hasSurface_ = true;
		IApplication application = (IApplication) app;
		if (!launched_) {
			launched_ = true;
			application.applicationDidFinishLaunching();
		} else {
			// a new surface comes with a new GL context: the old textures are gone
			application.setLoaderVisibility(true);
			// The loader stays visible only while onContextLost reloads, and onAppResumed comes
			// after it is hidden.
			application.onContextLost(gl);
			application.setLoaderVisibility(false);
			application.onAppResumed();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The surface size arrives here rather than in onSurfaceCreated; 800x480 pixels at scale 2
		// gives 400x240 points for the projection.
		gl_ = gl;
		sizeInPixels_.set(width, height);
		size_.set(width / scale_, height / scale_);
		CCDirector.sharedDirector().reshapeProjection(sizeInPixels_, size_);
	}

	/** One frame: the queued events, then the director's scene, while the main loop runs. */
	@Override
	public void onDrawFrame(GL10 gl) {
		gl_ = gl;
		// Events run before drawScene, so their changes show in this same frame; they also run
		// while animating_ is false.
		runEvents();
		if (animating_) {
			CCDirector.sharedDirector().drawScene();
		}
	}

	/** The queued events, in order and once; those they queue wait for the next run. */
	private void runEvents() {
		Runnable[] events;
		synchronized (eventQueue_) {
			// Running the events outside the lock lets a Runnable call queueEvent without
			// blocking.
			events = eventQueue_.toArray(new Runnable[eventQueue_.size()]);
			eventQueue_.clear();
		}
		for (Runnable event : events) {
			event.run();
		}
	}
}
