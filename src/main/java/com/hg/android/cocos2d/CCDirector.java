package com.hg.android.cocos2d;

import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLU;
import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.GLRenderer;

import java.util.ArrayList;

/**
 *
 * Class that creates and handle the main Window and manages how
 * and when to execute the Scenes.
 *
 * IMPORTANT: It is recommended to use only one instance of the {@link CCDirector}
 *
 */
public class CCDirector
	extends NSObject
{
	static {
		// The native library must be loaded before getFrameRateString, which is declared native,
		// can be called.
		System.loadLibrary("cocos2d");
	}

	private static float __ccContentScaleFactor;

	/**
	 * Returns the Current Scale Factor of the Director
	 */
	public static float ccContentScaleFactor() {
		return __ccContentScaleFactor;
	}

	/**
	 * How many frames were called since the director started
	 */
	protected int frames_;


	/**
	 * Whether or not the Director is paused
	 */
	protected boolean isPaused_;
	
	/**
	 * Whether or not the next delta time will be zero
	 */
	protected boolean nextDeltaTimeZero_;

	/**
	 * The running thread
	 */
	protected Thread runningThread_;

	/**
	 * screen size in points
	 */
	protected CGGeometry.CGSize winSizeInPoints_;

	/**
	 * The EGLView, where everything is rendered
	 */
	protected GLRenderer openGLView_;

	/**
	 * The current device orientation
	 */
	protected ccDeviceOrientation deviceOrientation_;

	@Override
	public void dealloc() {
		CCMacros.CCLOGINFO("deallocing "+this);
		if (FPSLabel_ != null)
			FPSLabel_.release();
		if (runningScene_ != null)
			runningScene_.release();

		CCTouchDispatcher.destroy();

		// Clearing the singleton lets the next sharedDirector() call build and init a new
		// instance.
		_sharedDirector = null;
		super.dealloc();
	}

	/** returns the size of the GL view in pixels */
	public CGGeometry.CGSize displaySizeInPixels() {
		return winSizeInPixels();
	}

	public void drawScene() {
		if (Cocos2D.waitForLoaderTimeout()) {
			return; // don't draw the scene unless all textures are loaded
		}

		CCKeyDispatcher.sharedDispatcher().processEvents();
		CCTouchDispatcher.sharedDispatcher().processEvents();

		// The loader check is repeated after event dispatch. If that state changes while events
		// are handled, the frame is still dropped before dt is taken and the scheduler ticks.
		if (Cocos2D.waitForLoaderTimeout()) {
			return; // don't draw the scene unless all textures are loaded
		}

		// calculate "global" dt
		calculateDeltaTime();

		//tick before glClear
		if (!isPaused_)
			CCScheduler.sharedScheduler().tick(dt);

		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);

		// check for next scene
		if (nextScene_ != null)
			setNextScene();
	
		// The canvas scale and orientation transform are applied inside this push/pop pair. That
		// way the modelview set by setProjection is restored after every frame.
		GLES10.glPushMatrix();
		final float canvasScale = openGLView_ == null ? 1 : openGLView_.canvasScale();
		if (canvasScale != 1) {
			GLES10.glScalef(canvasScale, canvasScale, 1);
		}
		applyOrientation();

		// by default enable VertexArray, ColorArray, TextureCoordArray and Texture2D
		CCMacros.CC_ENABLE_DEFAULT_GL_STATES();

		if (runningScene_ != null) {
			runningScene_.visit();
		}

		if (notificationNode_ != null) {
			notificationNode_.visit();
		}

		if (displayFPS_)
			showFPS();

		CCMacros.CC_DISABLE_DEFAULT_GL_STATES();

		GLES10.glPopMatrix();
		
		Cocos2D.onHideLoader();
	}
	
	/** sets an OpenGL projection */
	public void setProjection(ccDirectorProjection projection_) {
		CGGeometry.CGSize size = winSizeInPixels_;
		
		if( null != projection_ ) {
			switch( projection_ ) {
				case kCCDirectorProjection2D:
					GLES10.glViewport(0, 0, (int)size.width, (int)size.height);
					GLES10.glMatrixMode(GLES10.GL_PROJECTION);
					// Depth range is ±1024 scaled by the content scale factor. For example, a
					// factor of 2 gives -2048..2048.
					GLES10.glLoadIdentity();
					GLES10.glOrthof(0, size.width, 0, size.height, -1024 * CCMacros.CC_CONTENT_SCALE_FACTOR(), 1024 * CCMacros.CC_CONTENT_SCALE_FACTOR());
					GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
					GLES10.glLoadIdentity();
					break;
					
				case kCCDirectorProjection3D:
					GLES10.glViewport(0, 0, (int)size.width, (int)size.height);
					GLES10.glMatrixMode(GLES10.GL_PROJECTION);
					GLES10.glLoadIdentity();
					// This uses a 60° vertical field of view with near and far planes at 0.5 and
					// 1500. The aspect ratio comes from the pixel size, for example 320x480 gives
					// about 0.667.
					GLU.gluPerspective(openGLView().gl(), 60, (float)size.width/size.height, 0.5f, 1500);
					
					GLES10.glMatrixMode(GLES10.GL_MODELVIEW);					
					GLES10.glLoadIdentity();
					// The eye is centered over the view at getZEye() and looks straight down the z
					// axis at z = 0.
					GLU.gluLookAt(openGLView().gl(), size.width/2, size.height/2, this.getZEye(), size.width/2, size.height/2, 0, 0.0f, 1.0f, 0.0f);				
					break;
					
				case kCCDirectorProjectionCustom:
					if( null != projectionDelegate_ )
						projectionDelegate_.updateProjection();
					break;
					
				default:
					CCMacros.CCLOG("Director: unrecognized projecgtion");
					break;
			}
		}
		else
			CCMacros.CCLOG("Director: incoming projection == null");
		// The projection is stored even when it is null or unrecognized, so later
		// setGLDefaultValues or reshape calls reapply the same value.
		this.projection_ = projection_;
	}
	
	/** sets an OpenGL projection, with a custom projection delegate */
	public void setProjectionDelegate(CCProtocols.CCProjectionProtocol delegate) {
		projectionDelegate_ = delegate;
	}
	
	/** sets the OpenGL default values */
	public void setGLDefaultValues() {
		setAlphaBlending(true);
		setDepthTest(false);
		setProjection(projection_);
		
		// set other opengl default values
		GLES10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		
		if (ccConfig.CC_DIRECTOR_FAST_FPS) {
			if (FPSLabel_ == null) {
				// The FPS atlas is loaded as RGBA4444 and the previous default format is restored
				// right after. It is created once and retained, and is released in end() or
				// dealloc().
				CCTexture2D.Texture2DPixelFormat currentFormat_ = CCTexture2D.defaultAlphaPixelFormat();
				CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
				FPSLabel_ = (CCLabelAtlas) CCLabelAtlas.labelWithString(CCLabelAtlas.class, "00.0", "fps_images.png", 16, 24, '.').retain();			
				CCTexture2D.setDefaultAlphaPixelFormat(currentFormat_);
			}
		}

	}
	
	/** enables/disables OpenGL alpha blending */
	public void setAlphaBlending(boolean on) {
		if (on) {
			GLES10.glEnable(GLES10.GL_BLEND);
			// Source colors are taken at full weight, so textures are expected to carry
			// premultiplied alpha. showFPS restores exactly this function after drawing.
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
		else
			GLES10.glDisable(GLES10.GL_BLEND);
	}
	
	/** enables/disables OpenGL depth test */
	public void setDepthTest(boolean on) {
		if (on) {
			GLES10.glClearDepthf(1.0f);
			GLES10.glEnable(GLES10.GL_DEPTH_TEST);
			GLES10.glDepthFunc(GLES10.GL_LEQUAL);
			GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST);
		}
		else
			GLES10.glDisable(GLES10.GL_DEPTH_TEST);
	}

	/** Sets the OpenGL view used by the director */
	public void setOpenGLView(GLRenderer openGLView) {
		// This only runs when the view changes. The sizes are copied into the existing objects, so
		// init must already have created them.
		if (openGLView != openGLView_) {
			openGLView_ = openGLView;

			winSizeInPixels_.width = openGLView_.sizeInPixels().width;
			winSizeInPixels_.height = openGLView_.sizeInPixels().height;
			winSizeInPoints_.width = openGLView_.size().width;
			winSizeInPoints_.height = openGLView_.size().height;

			setGLDefaultValues();

			if (__ccContentScaleFactor != 1)
				updateContentScaleFactor();
			
			CCTouchDispatcher touchDispatcher = CCTouchDispatcher.sharedDispatcher();
			openGLView_.setTouchDelegate(touchDispatcher);
			touchDispatcher.setDispatchEvents(true);
			CCKeyDispatcher keyDispatcher = CCKeyDispatcher.sharedDispatcher();
			openGLView_.setKeyDelegate(keyDispatcher);
			keyDispatcher.setDispatchEvents(true);

			// A pending interval, such as one set while paused, is pushed to the new view.
			openGLView_.setAnimationInterval(animationInterval);
		}
	}
	
	/** Enables/disables the retina display by switching the content scale factor
	 * between 2 and 1. Always returns <code>true</code>. */
	public boolean enableRetinaDisplay(boolean enabled) {
		// Already in the requested mode?
		if ((enabled && (__ccContentScaleFactor != 1)) || (!enabled && (__ccContentScaleFactor == 1))) {
			return true;
		}

		setContentScaleFactor(enabled ? 2 : 1);
		return true;
	}

	/** sets the FPS value for animations */
	public void setAnimationInterval(float interval) {
		CCMacros.CCLOG("Director#setAnimationInterval. Override me");
	}

	/** sets default values for CCDirector */
	@Override
	public void init() {
		CCMacros.CCLOG("cocos2d: " + Cocos2D.cocos2dVersion());
		super.init();
		// scenes
		CCMacros.CCLOG("Using Director Type: " + getClass());
		runningScene_ = null;
		nextScene_ = null;

		notificationNode_ = null;

		oldAnimationInterval = animationInterval = 1.0f / kDefaultFPS;
		scenesStack_ = new ArrayList<CCScene>(10);

		// projection used
		projection_ = kCCDirectorProjectionDefault;

		// projection delegate if "Custom" projection is used
		projectionDelegate_ = null;

		// FPS
		displayFPS_ = false;
		frames_ = 0;

		// paused ?
		isPaused_ = false;

		// running thread
		runningThread_ = null;

		winSizeInPixels_ = CGGeometry.CGSizeMake(0, 0);
		winSizeInPoints_ = CGGeometry.CGSizeMake(0, 0);

		deviceOrientation_ = ccDeviceOrientation.kCCDeviceOrientationPortrait;

		// content scale
		__ccContentScaleFactor = 1;
		isContentScaleSupported_ = false;

		// The thread that runs init is recorded as the director's thread.
		runningThread_ = Thread.currentThread();
	}

	/** The main loop is triggered again.
	 Call this function only if [director stopAnimation] was called earlier
	 @warning Don't call this function to start the main loop. To run the main loop call runWithScene
	 */
	public void startAnimation() {
		CCMacros.CCLOG("Director#startAnimation. Override me");
	}

	/** Stops the animation. Nothing will be drawn. The main loop won't be triggered anymore.
	 If you don't want to pause your animation call [pause] instead.
	 */
	public void stopAnimation() {
		CCMacros.CCLOG("Director#stopAnimation. Override me");		
	}

	/** Enters the Director's main loop with the given Scene.
	 Call it to run only your FIRST scene.
	 Don't call it if there is already a running scene.
	 * 
	 * @param scene The scene
	 */
	public void runWithScene(CCScene scene) {
		pushScene(scene);
		startAnimation();
	}

	/** Replaces the running scene with a new one. The running scene is terminated.
	 * ONLY call it if there is a running scene.
	 * 
	 * @param scene The scene to replace
	 */
	public void replaceScene(CCScene scene) {
		int c = scenesStack_.size();
		// The replaced scene is sent cleanup. The stack must not be empty: with size 0 the index
		// is -1 and set throws.
		sendCleanupToScene_ = true;
		scenesStack_.set(c - 1, scene);
		nextScene_ = scene;
	}

	/**
	 * pause the director's animation
	 */
	public void pause() {
		if (isPaused_)
			return;

		// The interval must be saved first, because the CCTimerDirector override of
		// setAnimationInterval overwrites animationInterval.
		oldAnimationInterval = animationInterval;

		// when paused, don't consume CPU
		setAnimationInterval((float)(1 / 4.0));
		isPaused_ = true;

		CCTouchDispatcher.sharedDispatcher().setProcessTouchpadAsPointer(false);
	}

	/**
	 * resume the director's animation
	 */
	public void resume() {
		if (!isPaused_)
			return;

		setAnimationInterval(oldAnimationInterval);

		// lastUpdate_ is reset so the time spent paused is not measured as frame time on the next
		// frame.
		lastUpdate_ = System.currentTimeMillis();

		isPaused_ = false;
		dt = 0;

		CCTouchDispatcher.sharedDispatcher().setProcessTouchpadAsPointer(true);

	}

	/** converts an OpenGL coordinate to a UIKit coordinate */
	public CGGeometry.CGPoint convertToUI(CGGeometry.CGPoint glPoint) {
		CGGeometry.CGSize s = winSizeInPoints_;
		// In the portrait cases the flipped coordinate is truncated to int. For example, with a
		// height of 480, a y of 100.7 gives 379. The landscape cases keep fractions.
		int newX = (int) (s.width - glPoint.x);
		int newY = (int) (s.height - glPoint.y);

		CGGeometry.CGPoint ret = new CGGeometry.CGPoint(CGGeometry.CGPointZero);
		switch (deviceOrientation_) {
			case kCCDeviceOrientationPortrait:
				ret.x = glPoint.x;
				ret.y = newY;
				break;
			case kCCDeviceOrientationPortraitUpsideDown:
				// upside down
				ret.x = newX;
				ret.y = glPoint.y;
				break;
			case kCCDeviceOrientationLandscapeLeft:
				ret.x = glPoint.y;
				ret.y = glPoint.x;
				break;
			case kCCDeviceOrientationLandscapeRight:
				ret.x = s.width - glPoint.y;
				ret.y = s.height - glPoint.x;
				break;
		}
		// The result is divided by the content scale factor. For example, with a factor of 2,
		// (200, 100) becomes (100, 50).
		return CGPointExtension.ccpMult(ret, 1/__ccContentScaleFactor);
	}

	/** converts an OpenGL coordinate to a UIKit coordinate, storing the result in uiPoint */
	public void convertToUI(CGGeometry.CGPoint glPoint, CGGeometry.CGPoint uiPoint) {
		CGGeometry.CGSize s = winSizeInPoints_;
		int newY = (int) (s.height - glPoint.y);
		int newX = (int) (s.width - glPoint.x);

		// The result is written into uiPoint and scaled in place, with no new point allocated.
		CGGeometry.CGPoint ret = uiPoint;
		switch (deviceOrientation_) {
			case kCCDeviceOrientationPortrait:
				ret.x = glPoint.x;
				ret.y = newY;
				break;
			case kCCDeviceOrientationPortraitUpsideDown:
				// upside down
				ret.x = newX;
				ret.y = glPoint.y;
				break;
			case kCCDeviceOrientationLandscapeLeft:
				ret.x = glPoint.y;
				ret.y = glPoint.x;
				break;
			case kCCDeviceOrientationLandscapeRight:
				ret.x = s.width - glPoint.y;
				ret.y = s.height - glPoint.x;
				break;
		}
		ret.mult(1/__ccContentScaleFactor);	
	}

	/** converts a UIKit coordinate to a OpenGL coordinate
	 Useful to convert (multi) touches coordinates to the current layout (portrait or landscape)
	 */
	public CGGeometry.CGPoint convertToGL(CGGeometry.CGPoint uiPoint) {
		CGGeometry.CGSize s = winSizeInPoints_;
		float newY = s.height - uiPoint.y;
		float newX = s.width - uiPoint.x;

		CGGeometry.CGPoint ret = new CGGeometry.CGPoint(CGGeometry.CGPointZero);
		switch (deviceOrientation_) {
			case kCCDeviceOrientationPortrait:
				ret.x = uiPoint.x;
				ret.y = newY;
				break;
			case kCCDeviceOrientationPortraitUpsideDown:
				// upside down			
				ret.x = newX;
				ret.y = uiPoint.y;
				break;
			case kCCDeviceOrientationLandscapeRight:
				ret.x = newY;
				ret.y = newX;
				break;
			case kCCDeviceOrientationLandscapeLeft:
				ret.x = uiPoint.y;
				ret.y = uiPoint.x;
				break;
		}

		return ret;
	}

	/**
	 * runningScene_ must be non-null here. Touch delegates are removed before the scene exits so
	 * no touch reaches a scene being torn down.
	 */
	public void end() {
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();

		runningScene_.onExit();
		runningScene_.cleanup();
		runningScene_.release();

		runningScene_ = null;
		nextScene_ = null;

		// remove all objects.
		scenesStack_.clear();

		// stopAnimation on CCTimerDirector uses openGLView_, so the view reference may only be
		// cleared after this call.
		stopAnimation();

		if (FPSLabel_ != null) {
			FPSLabel_.release();
		}
		FPSLabel_ = null;

		projectionDelegate_ = null;

		// purge bitmap cache
		CCLabelBMFont.purgeCachedData();

		// purge all managed caches
		CCAnimationCache.purgeSharedAnimationCache();
		CCSpriteFrameCache.purgeSharedSpriteFrameCache();
		CCScheduler.purgeSharedScheduler();
		CCActionManager.purgeSharedManager();
		CCTextureCache.purgeSharedTextureCache();

		// OpenGL view
		openGLView_ = null;
	}

	/** distance of the eye from the scene for the 3D projection */
	public float getZEye() {
		// For example, a height of 480 pixels gives an eye distance of about 415.
		return winSizeInPixels_.height / 1.1566f;
	}

	/** calculates delta time since last time it was called */
	public void calculateDeltaTime() {
		long now = System.currentTimeMillis();

		// new delta time
		if (nextDeltaTimeZero_) {
			dt = 0;
			nextDeltaTimeZero_ = false;
		} else {
			dt = Math.min(100, now - lastUpdate_) / 1000f;
			{
				// average all previous dT for smooth results
				totalDT = totalDT - dtTable[dtTableIndex] + dt;
				dtTable[dtTableIndex] = dt;
				dtTableIndex++;
				if (dtTableIndex == dtTable.length) {
					dtTableIndex = 0;
				}
				// This divides by the full table length even before 32 real samples exist, which
				// is why early values are small.
				dt = totalDT / dtTable.length;
			}
			frameDT = dt;
		}
		lastUpdate_ = now;
	}

	/** returns the size of the OpenGL view in points, with width and height swapped in landscape mode */
	public CGGeometry.CGSize winSize() {
		// In portrait the returned object is winSizeInPoints_ itself. Only landscape returns a
		// new, swapped size.
		CGGeometry.CGSize s = winSizeInPoints_;

		if (deviceOrientation_ == ccDeviceOrientation.kCCDeviceOrientationLandscapeLeft || deviceOrientation_ == ccDeviceOrientation.kCCDeviceOrientationLandscapeRight) {
			// swap x,y in landscape mode
			s = CGGeometry.CGSizeMake(s.height, s.width);
		}

		return s;
	}

	public CGGeometry.CGSize winSizeInPixels() {
		return winSizeInPixels_;
	}

	public float animationInterval() {
		return animationInterval;
	}


	/** pops out a scene from the queue.
	 This scene will replace the running one.
	 The running scene will be deleted. If there are no more scenes in the stack the execution is terminated.
	 ONLY call it if there is a running scene.
	 */
	public void popScene() {
		// An empty stack is ignored. Popping the last scene ends the director through end().
		if (scenesStack_.size() < 1) {
			return;
		}
		try {
			scenesStack_.remove(scenesStack_.size() - 1);
			int c = scenesStack_.size();

			if (c == 0) {
				end();
			} else {
				sendCleanupToScene_ = true;
				nextScene_ = scenesStack_.get(c - 1);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			
		}
	}

	/** pops out a scene from the queue.
	 This scene will replace the running one.
	 The running scene will be deleted. If there are no more scenes in the stack the execution is terminated.
	 */
	public void popSceneWithTransition(Class<? extends CCTransition.CCTransitionScene> c, float t) {
		// There is no empty-stack guard here. The revealed scene is wrapped in a transition, and
		// that transition takes its place on the stack.
		scenesStack_.remove(scenesStack_.size() - 1);
		int count = scenesStack_.size();

		if (count == 0)
			end();
		else {
			CCTransition.CCTransitionScene trans = CCTransition.CCTransitionScene.transitionWithDuration(c, t, scenesStack_.get(count - 1));
			scenesStack_.set(count - 1, trans);
			nextScene_ = trans;
		}
	}

	/** Suspends the execution of the running scene, pushing it on the stack of suspended scenes.
	 The new scene will be executed.
	 Try to avoid big stacks of pushed scenes to reduce memory allocation.
	 ONLY call it if there is a running scene.
	 */
	public void pushScene(CCScene scene) {
		// A pushed-over scene must keep its state, so it is not sent cleanup when it stops
		// running.
		sendCleanupToScene_ = false;

		scenesStack_.add(scene);
		nextScene_ = scene;
	}

	/**
	 * runningIsTransition is read before the swap. When the outgoing scene was a transition, the
	 * incoming scene is not sent onEnter/onEnterTransitionDidFinish here. When the incoming scene
	 * is a transition, the outgoing one gets no onExit or cleanup here.
	 */
	public void setNextScene() {
		boolean runningIsTransition = runningScene_ instanceof CCTransition.CCTransitionScene;
		boolean newIsTransition = nextScene_ instanceof CCTransition.CCTransitionScene;

		// If it is not a transition, call onExit/cleanup
		if (null != runningScene_) {
			if (!newIsTransition) {
				runningScene_.onExit();

				// the root node (scene) should receive the cleanup message too
				// otherwise it might be leaked.
				if (sendCleanupToScene_) {
					runningScene_.cleanup();
				}

			}
			// The outgoing scene is always released, whether or not it received onExit.
			runningScene_.release();
		}

		runningScene_ = nextScene_;
		nextScene_ = null;

		if (!runningIsTransition) {		
			runningScene_.onEnter();
			runningScene_.onEnterTransitionDidFinish();
		}
	}

	/** purges the shared texture cache */
	public void purgeCachedData() {
		CCTextureCache.purgeSharedTextureCache();
	}

	public void reshapeProjection(CGGeometry.CGSize newWindowSize, CGGeometry.CGSize newViewSize) {
		winSizeInPixels_.width = newWindowSize.width;
		winSizeInPixels_.height = newWindowSize.height;
		winSizeInPoints_.width = newViewSize.width;
		winSizeInPoints_.height = newViewSize.height;
		setProjection(projection_);
		
		// Only the running scene is notified. Before the first swap, the pending scene is notified
		// instead.
		if (runningScene_ != null)
			runningScene_.onViewChanged();
		else if (nextScene_ != null)
			nextScene_.onViewChanged();
	}

	public void reloadTextures() {
		int num = scenesStack_.size();
		// Every stacked scene reloads its textures, not only the running one, because suspended
		// scenes are drawn again when popped.
		for (int i=0; i<num; i++) {
			scenesStack_.get(i).reloadTextures();
		}
	}

	private void showFPS() {
		if (ccConfig.CC_DIRECTOR_FAST_FPS) {
			if (FPSLabel_ != null) {
				frames_++;
				accumDt_ += frameDT;
				// The rate is refreshed once more than 0.1 s has gathered. For example, 7 frames
				// over 0.116 s gives about 60.3. It uses the averaged frameDT, not the raw frame
				// time.
				if (accumDt_ > CC_DIRECTOR_FPS_INTERVAL) {
					frameRate_ = frames_ / accumDt_;
					frames_ = 0;
					accumDt_ = 0;

					String str = getFrameRateString(frameRate_);
					FPSLabel_.setString(str);
				}
				FPSLabel_.draw();
			}
		} else {
			frames_++;
			accumDt_ += frameDT;
			if (accumDt_ > CC_DIRECTOR_FPS_INTERVAL) {
				frameRate_ = frames_ / accumDt_;
				frames_ = 0;
				accumDt_ = 0;
			}
			
			String str = String.format("%.2f", frameRate_);
			// Without the fast FPS setting, a new texture is built from the string on every frame,
			// and deleted once it is drawn.
			CCTexture2D texture = new CCTexture2D();
			texture.initWithString(str, CGGeometry.CGSizeMake(100, 30), Paint.Align.LEFT, null, 24);

			GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);			
			// Plain source-alpha blending is used for the text texture. The blend function is set
			// back to the default afterwards.
			GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
			GLES10.glLoadIdentity();
			GLES10.glColor4x(0xe0, 0xe0, 0xe0, 200);
			texture.drawAtPoint(CGGeometry.CGPointMake(5, 2));			
			openGLView().gl().glDeleteTextures(1, texture.name_, 0);
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);			
			GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);						
		}
	}
	
	/** returns the device orientation */
	public ccDeviceOrientation deviceOrientation() {
		return deviceOrientation_;
	}

	/** Set the device orientation */
	public void setDeviceOrientation(ccDeviceOrientation o) {
		// Only the value is stored. The GL transform is applied every frame in applyOrientation.
		if (deviceOrientation_ != o) {
			deviceOrientation_ = o;

			switch (deviceOrientation_) {
				case kCCDeviceOrientationPortrait:
				case kCCDeviceOrientationPortraitUpsideDown:
				case kCCDeviceOrientationLandscapeLeft:
				case kCCDeviceOrientationLandscapeRight:
					break;
				default:
					Log.w("cocos2d", "Director: Unknown device orientation");
					break;
			}
		}
	}

	/** applies the opengl orientation for the current orientation */
	public void applyOrientation() {
		CGGeometry.CGSize s = winSizeInPixels_;
		float w2 = s.width / 2;
		float h2 = s.height / 2;
				
		switch (deviceOrientation_) {
			case kCCDeviceOrientationPortrait:
				//nothing
				break;
			case kCCDeviceOrientationPortraitUpsideDown:
				// upside down
				GLES10.glTranslatef(w2, h2, 0);
				GLES10.glRotatef(180, 0, 0, 1);
				GLES10.glTranslatef(-w2, -h2, 0);
				break;
			case kCCDeviceOrientationLandscapeLeft:
				GLES10.glTranslatef(w2, h2, 0);
				GLES10.glRotatef(-90, 0, 0, 1);
				GLES10.glTranslatef(-h2, -w2, 0);
				break;
			case kCCDeviceOrientationLandscapeRight:
				GLES10.glTranslatef(w2, h2, 0);
				GLES10.glRotatef(90, 0, 0, 1);
				GLES10.glTranslatef(-h2, -w2, 0);
				break;
		}
	}

	/** returns the cocos2d thread. It is the main thread */
	public Thread runningThread() {
		return runningThread_;
	}

	/** returns the running scene */
	public CCScene runningScene() {
		return runningScene_;
	}
	
	/** whether or not the next delta time will be zero */
	public boolean nextDeltaTimeZero() {
		return nextDeltaTimeZero_;
	}
	
	/** sets whether the next delta time will be zero */
	public void setNextDeltaTimeZero(boolean v) {
		nextDeltaTimeZero_ = v;
	}

	/** returns the node that is drawn on top of the running scene */
	public CCNode notificationNode() {
		return notificationNode_;
	}

	/** sets the node that is drawn on top of the running scene */
	public void setNotificatonNode(CCNode node) {
		notificationNode_ = node;
	}

	/** returns whether or not the Director is paused */
	public boolean isPaused() {
		return isPaused_;
	}

	/** returns whether or not to display the FPS on the bottom-left corner */
	public boolean displayFPS() {
		return displayFPS_;
	}

	/** returns the OpenGL view used by the director */
	public GLRenderer openGLView() {
		return openGLView_;
	}

	/** sets whether or not to display the FPS on the bottom-left corner */
	public void setDisplayFPS(boolean displayFPS) {
		displayFPS_ = displayFPS;
	}

	/** returns whether the replaced running scene receives the cleanup message */
	public boolean sendCleanupToScene() {
		return sendCleanupToScene_;
	}

	/** returns the projection used */
	public ccDirectorProjection projection() {
		return projection_;
	}
	
	/** returns the projection delegate if the projection is kCCDirectorProyjectionCustom */
	public CCProtocols.CCProjectionProtocol projectionDelegate() {
		return projectionDelegate_;
	}

	/* omg, singleton again?  yes, this is a singleton with custom implementation */
	public static synchronized CCDirector sharedDirector() {
		if (_sharedDirector == null) {
			try {
				if (directorClass == null) {
					directorClass = CCTimerDirector.class;
				}
				_sharedDirector = (CCDirector) directorClass.newInstance();
				if (_sharedDirector != null) {
					_sharedDirector.init();
				}

			} catch (Exception e) {
				CCMacros.CCLOGERROR("Cannot create shared director", e);
			}
		}
		return _sharedDirector;
	}

	/**
	 * A new type only applies if it is set before the first sharedDirector() call.
	 */
	public static boolean setDirectorType(ccDirectorType type) {
		switch (type) {
			case CCDirectorTypeNSTimer:
				directorClass = CCTimerDirector.class;
				return true;
			case CCDirectorTypeMainLoop:
				CCMacros.CCLOGERROR("CCDirectorTypeMainLoop not implemented");
				return false;
			case CCDirectorTypeThreadMainLoop:
				CCMacros.CCLOGERROR("CCDirectorTypeThreadMainLoop not implemented");
				return false;
			case CCDirectorTypeDisplayLink:
				CCMacros.CCLOGERROR("CCDirectorTypeDisplayLink not implemented");
				return false;
		}
		return false;
	}

	public void updateContentScaleFactor() {
		if (openGLView_ != null)
			openGLView_.setScale(__ccContentScaleFactor);		
		
		// The flag is set even when no view is attached yet.
		isContentScaleSupported_ = true;
	}
	
	/** sets the contentScaleFactor of the director. In turn the openGLView will receive 'setContentScaleFactor' */
	public void setContentScaleFactor(float scale) {
		if (scale != __ccContentScaleFactor) {
			__ccContentScaleFactor = scale;
			
			if (openGLView_ != null) {
				// The sizes are refreshed from the view before the projection is rebuilt with the
				// new factor.
				winSizeInPixels_ = openGLView_.sizeInPixels();
				winSizeInPoints_ = openGLView_.size();
				updateContentScaleFactor();
			}

			// update projection; without a view, setOpenGLView sets it once the view is attached
			if (openGLView_ != null)
				setProjection(projection_);
		}
	}

	public static class CCTimerDirector extends CCDirector {
		@Override
		public void dealloc() {
			super.dealloc();
		}

		@Override
		public void setAnimationInterval(float interval) {

			animationInterval = interval;

			if (openGLView_ != null) {
				openGLView_.setAnimationInterval(animationInterval);
			}			
		}

		@Override
		public void startAnimation() {
			// openGLView_ must be set before the animation starts or stops.
			openGLView_.registerTimer(null);
		}

		@Override
		public void stopAnimation() {
			openGLView_.removeTimer(null);
		}
	}

	private static CCDirector _sharedDirector;

	protected static Class<? extends CCDirector> directorClass;	
	public static final float CC_DIRECTOR_FPS_INTERVAL = 0.1f;
	/**
	 * The default interval is 1/60 ≈ 0.0167 s.
	 */
	public static float kDefaultFPS = 60;
	public ccDirectorProjection kCCDirectorProjectionDefault = ccDirectorProjection.kCCDirectorProjection3D;
	public ccDirectorType kCCDirectorTypeDefault = ccDirectorType.CCDirectorTypeNSTimer;

	public enum ccDirectorProjection {
		kCCDirectorProjection2D,	
		kCCDirectorProjection3D,	
		kCCDirectorProjectionCustom,
	}

	public enum ccDeviceOrientation {
		kCCDeviceOrientationPortrait,
		kCCDeviceOrientationPortraitUpsideDown,	
		kCCDeviceOrientationLandscapeLeft,
		kCCDeviceOrientationLandscapeRight,
	};

	public enum ccDirectorType {
		CCDirectorTypeNSTimer,
		CCDirectorTypeMainLoop,
		CCDirectorTypeThreadMainLoop,
		CCDirectorTypeDisplayLink,
	}

	protected float animationInterval;

	protected float frameRate_;

	protected CCNode notificationNode_;

	protected ccDirectorProjection projection_;

	protected CCProtocols.CCProjectionProtocol projectionDelegate_;

	/** The Director will replace the running scene on this frame.
	 You can ingorate this value. But you shouln't change it nor read it.
	 */
	protected CCScene nextScene_;

	protected boolean sendCleanupToScene_;

	protected ArrayList<CCScene> scenesStack_ = new ArrayList<>();

	protected CCScene runningScene_;

	protected float oldAnimationInterval;

	/**
	 * screen size in pixels
	 */
	protected CGGeometry.CGSize winSizeInPixels_;
	
	protected float dt;
	protected float frameDT;
	private float totalDT = 0.0f;
	protected float accumDt_;
	// For the delta time calculation
	protected long lastUpdate_;
	/**
	 * This ring buffer holds the recent dt samples that calculateDeltaTime averages.
	 */
	private float dtTable[] = new float[32];
	private int dtTableIndex = 0;

	CCLabelAtlas FPSLabel_;
	protected boolean displayFPS_;

	protected boolean isContentScaleSupported_;

	private native String getFrameRateString(float frameRate);

}
