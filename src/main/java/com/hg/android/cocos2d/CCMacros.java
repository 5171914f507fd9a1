/*
 * Gathers static helpers used across the port: the default blend factors that CCLayerColor
 * compares against, angle conversion, logging methods with empty bodies, point/pixel rectangle
 * conversion through the director's content scale factor, and random numbers. It also offers
 * one-call director setup and switches the standard GL client-state set on or off. No state is
 * kept here; anything lasting is set on the shared director or on GL.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.support.GLRenderer;

import javax.microedition.khronos.opengles.GL10;

public class CCMacros {
        
      /**
       * GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend pair for colors already multiplied by
       * alpha; CCLayerColor.draw treats exactly this pair as the default and restores it after
       * drawing.
       */
      public static final int CC_BLEND_SRC = GL10.GL_ONE;
      public static final int CC_BLEND_DST = GL10.GL_ONE_MINUS_SRC_ALPHA;

    public static float CC_RADIANS_TO_DEGREES(final float __ANGLE__) {
        return (float) Math.toDegrees(__ANGLE__);
    }

    public static float CC_DEGREES_TO_RADIANS(final float __ANGLE__) {
        return (float) Math.toRadians(__ANGLE__);
    }

    // logging is disabled
    public static void CCLOG(String s) {
    }

    public static void CCLOGINFO(String s) {
    }

    public static void CCLOGERROR(String s) {
    }

    public static void CCLOGERROR(String s, Exception e) {
    }
    
    /**
     * Each output field is read from the same field of the input before it is written, so i and o
     * may be the same rectangle; with a factor of 2, (10, 20, 100, 50) becomes (5, 10, 50, 25).
     */
    public static void CC_RECT_PIXELS_TO_POINTS(final CGGeometry.CGRect i, CGGeometry.CGRect o) {
        o.origin.x = i.origin.x / CC_CONTENT_SCALE_FACTOR();
        o.origin.y = i.origin.y / CC_CONTENT_SCALE_FACTOR();
        o.size.width = i.size.width / CC_CONTENT_SCALE_FACTOR();
        o.size.height = i.size.height / CC_CONTENT_SCALE_FACTOR();
    }
    
    public static void CC_RECT_POINTS_TO_PIXELS(final CGGeometry.CGRect i, CGGeometry.CGRect o) {
        o.origin.x = i.origin.x * CC_CONTENT_SCALE_FACTOR();
        o.origin.y = i.origin.y * CC_CONTENT_SCALE_FACTOR();
        o.size.width = i.size.width * CC_CONTENT_SCALE_FACTOR();
        o.size.height = i.size.height * CC_CONTENT_SCALE_FACTOR();
    }

    public static float CCRANDOM_0_1() {
        return (float) Math.random(); // returns [0..1), i.e. 0<= < 1
    }

    /** returns a random float between -1 and 1 */
    public static float CCRANDOM_MINUS1_1() {
        // Maps the [0, 1) draw linearly: 0 gives -1 and 0.5 gives 0.
        return (float) Math.random() * 2.0f - 1.0f;
    }

    public static float CC_CONTENT_SCALE_FACTOR() {
        return CCDirector.ccContentScaleFactor();
    }
    
    /**
     * setDirectorType reports whether the display link type was accepted, and the timer type is
     * used otherwise; the frame interval becomes 1/60, about 0.0167 seconds.
     */
    public static void CC_DIRECTOR_INIT(GLRenderer glView)
    {
        // target frame rate
        final int maxFps = 60;
        
        // whether the FPS counter is shown
        final boolean displayFPS = false;
        
        // fall back to the timer director if the display link one is not available
        if (!CCDirector.setDirectorType(CCDirector.ccDirectorType.CCDirectorTypeDisplayLink)) {
            CCDirector.setDirectorType(CCDirector.ccDirectorType.CCDirectorTypeNSTimer);
    }
        
        // Obtain the shared director in order to...
        CCDirector director = CCDirector.sharedDirector();
        
        // set OpenGL view.
        director.setOpenGLView(glView);
        
        // set portrait mode.
        director.setDeviceOrientation(CCDirector.ccDeviceOrientation.kCCDeviceOrientationPortrait);
        
        // show/hide FPS.
        director.setDisplayFPS(displayFPS);
        
        // set fps.
        director.setAnimationInterval(1.0f / maxFps);
    }

    /**
     * Enables the vertex, color and texture-coordinate arrays plus 2D texturing; CCLayerColor.draw
     * turns the texture parts off and back on, so it expects this state on entry.
     */
    public static void CC_ENABLE_DEFAULT_GL_STATES() {
        GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GL10.GL_COLOR_ARRAY);
        GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glEnable(GL10.GL_TEXTURE_2D);
    }

    
    /**
     * Turns off the same four states, in reverse order of enabling.
     */
    public static void CC_DISABLE_DEFAULT_GL_STATES() {
        GLES10.glDisable(GL10.GL_TEXTURE_2D);
        GLES10.glDisableClientState(GL10.GL_COLOR_ARRAY);
        GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
