/*
 * Provides a scene node sized to the director's window that can receive touch and accelerometer
 * input. Registration with the shared touch dispatcher and accelerometer is made in onEnter and
 * undone in onExit, while the setters act at once only when isRunning_ is set. The nested
 * CCLayerColor draws a flat quad through OpenGL ES 1.0 client arrays, keeping vertex and color
 * data in direct float buffers that setContentSize and updateColor rewrite. CCLayerGradient
 * overrides updateColor to blend per-corner colors along a direction vector. CCMultiplexLayer
 * keeps a list of layers and shows one of them as its child at a time.
 */
package com.hg.android.cocos2d;

import android.hardware.Sensor;
import android.opengl.GLES10;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.UI.UIAccelerometerDelegate;
import com.hg.android.cocos2d.CCProtocols.CCBlendProtocol;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCStandardTouchDelegate;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CCLayer extends CCNode
    implements UIAccelerometerDelegate, CCStandardTouchDelegate, CCTargetedTouchDelegate
{
    protected boolean isTouchEnabled;
    protected boolean isAccelerometerEnabled;

    /**
     * Content size starts as the full window size from the shared director, and both input flags
     * start off, so onEnter registers nothing until a setter turns them on.
     */
    public void init() {
        super.init();
        
        CCDirector director = CCDirector.sharedDirector();
        CGSize s = director.winSize();

        anchorPoint_ = CGGeometry.CGPointMake(0.5f, 0.5f);
        this.setContentSize(s);

        this.setIsRelativeAnchorPoint(false);
        
        isTouchEnabled = false;
        isAccelerometerEnabled = false;
    }

    /** Whether or not the layer is able to receive accelerometer events. */
    public boolean isAccelerometerEnabled() {
        return isAccelerometerEnabled;
    }

    /** Whether or not it will receive Touch events. */
    public boolean isTouchEnabled() {
        return isTouchEnabled;
    }

    /**
     * Covers flags that were set before the node was running, since the setters only register
     * while isRunning_ is true; touch registration goes through registerWithTouchDispatcher so
     * subclass overrides apply here too.
     */
    public void onEnter() {
        if( isTouchEnabled )
            registerWithTouchDispatcher();

        super.onEnter();

        if( isAccelerometerEnabled ) {
            UIAccelerometer.sharedAccelerometer().setDelegate(this);
        }
    }

    /**
     * Undoes what onEnter or the setters registered, using the current flag values; because the
     * setters keep registration in step with the flags while running, each registration made is
     * removed here.
     */
    public void onExit()
    {
        if( isTouchEnabled ) {
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        }

        if( isAccelerometerEnabled ) {
            UIAccelerometer.sharedAccelerometer().setDelegate(null);
        }

        super.onExit();
    }

    // CCLayer - Touch Events

    /** Register your Layer with the TouchDispatcher */
    public void registerWithTouchDispatcher() {
        // Adds this layer as a standard delegate with priority 0, so it gets the list-based touch
        // callbacks; both onEnter and setIsTouchEnabled go through this method, so overriding it
        // changes how the layer registers everywhere.
        CCTouchDispatcher.sharedDispatcher().addStandardDelegate(this, 0);
    }

    /** Accelerometer callback. Override this method to process the accelerometer values. */
    @Override
    public void accelerometer(Sensor sensor, UIAcceleration acceleration ) {
    }

    /** whether or not it will receive Accelerometer events
    You can enable / disable accelerometer events with this property. */
    public void setIsAccelerometerEnabled(boolean enabled) {
        // Nothing happens when the value is unchanged, so repeated calls never register twice;
        // when the node is not running only the flag changes, and onEnter or onExit acts on it
        // later.
        if( enabled != isAccelerometerEnabled ) {
            isAccelerometerEnabled = enabled;

            if( isRunning_ ) {
                if( enabled )
                    UIAccelerometer.sharedAccelerometer().setDelegate(this);
                else
                    UIAccelerometer.sharedAccelerometer().setDelegate(null);
            }
        }
    }

    /** whether or not it will receive Touch events 
    You can enable / disable touch events with this property.
    Only the touches of this node will be affected. This "method" is not propagated to it's children.
    */
    public void setIsTouchEnabled(boolean enabled) {
        // Same pattern as the accelerometer setter: an unchanged value is a no-op, and
        // registration waits for onEnter when the node is not running.
        if( isTouchEnabled != enabled ) {
            isTouchEnabled = enabled;

            if( isRunning_ ) {
                if( enabled )
                    registerWithTouchDispatcher();
                else
                    CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
            }
        }
    }

    @Override
    public boolean ccTouchBegan(UITouch touch) {
        // The single-touch began callback defaults to true while the list form below defaults to
        // false; which one the dispatcher calls depends on how registerWithTouchDispatcher
        // registered the layer.
        return true;
    }

    /** optional */
    public void ccTouchMoved(UITouch touch) {
    }

    /** optional */
    public void ccTouchEnded(UITouch touch) {
    }

    /** optional */
    public void ccTouchCancelled(UITouch touch) {
    }

    public boolean ccTouchBegan(ArrayList<MotionEvent> touches) {
        return false;
    }
    
    /** optional */
    public void ccTouchMoved(ArrayList<MotionEvent> touches) {
    }

    /** optional */
    public void ccTouchEnded(ArrayList<MotionEvent> touches) {
    }

    /** optional */
    public void ccTouchCancelled(ArrayList<MotionEvent> touches) {
    }

    public static class CCLayerColor extends CCLayer 
        implements CCRGBAProtocol, CCBlendProtocol
    {


        /**
         * Color channels and opacity are kept in 0..255; updateColor turns them into floats in
         * 0..1 for GL.
         */
        protected ccColor3B color_ = new ccColor3B();
        protected int opacity_;
        
        public ccColor3B color() {
            return color_;
        }

        public int opacity() {
            return opacity_;
        }
        

        
        protected FloatBuffer vertices;
        /**
         * Four (x, y) pairs in triangle-strip order: (0,0), (w,0), (0,h), (w,h), in pixels; only
         * indices 2, 5, 6 and 7 become non-zero, and setContentSize writes them.
         */
        protected float[] squareVertices = new float[8];

        /** BlendFunc. Conforms to CCBlendProtocol protocol */
        protected int[] blendFunc_ = new int[2];

        /** returns the current blending function */
        public int[] blendFunc()
        {
            // Returns the stored array itself, so writing into it changes the blending used by
            // draw.
            return blendFunc_;
        }

        protected FloatBuffer colors;
        /**
         * Sixteen floats: RGBA for each of the four vertices, in the same vertex order as
         * squareVertices.
         */
        protected float[] squareColors = new float[16];

        public static <T extends CCLayerColor> T layerWithColor(Class<T> type, ccColor4B color)
        {
            // The instance comes from NSObject.alloc and is initialized before being returned;
            // this form sizes the layer to the window through initWithColor(ccColor4B).
            T layer = NSObject.alloc(type);
            layer.initWithColor(color);

            return layer;
        }
        
        public static <T extends CCLayerColor> T layerWithColor(final Class<T> type, final ccColor4B color, final float width, final float height)
        {
            T layer = NSObject.alloc(type);
            layer.initWithColor(color, width, height);
            
            return layer;
        }

        

        //initializes the CCLayer with a color
        public void initWithColor(ccColor4B color)
        {
            CGSize winSize = CCDirector.sharedDirector().winSize();
            initWithColor(color, winSize.width, winSize.height);
        }

        //initializes the CCLayer with color, width and height
        public void initWithColor(ccColor4B color, float w, float h) {
            // super.init calls setContentSize with the window size before the buffers below exist,
            // so that call only fills squareVertices; the call at the end of this method then
            // uploads the requested size.
            super.init();

            // default blend function
            blendFunc_[0] = CCMacros.CC_BLEND_SRC;
            blendFunc_[1] = CCMacros.CC_BLEND_DST;

            color_.r = color.r;
            color_.g = color.g;
            color_.b = color.b;
            opacity_ = color.a;

        for( int i=0; i<squareVertices.length; i++)
            squareVertices[i] = 0.0f;

            // 32 bytes hold the 8 vertex floats and 64 bytes the 16 color floats at 4 bytes each;
            // glVertexPointer and glColorPointer read these direct buffers in native byte order.
            vertices = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            colors = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Both calls must come after the buffers are allocated, because setContentSize and
            // updateColor skip the upload while a buffer is null; in CCLayerGradient this call
            // dispatches to its override.
            updateColor();
            setContentSize(CGGeometry.CGSizeMake(w, h));
        }

        //CCColorProtocol
        public void setColor(ccColor3B color3)
        {
            setColor(color3.r, color3.g, color3.b);
        }

        public void setColor(int r, int g, int b)
        {
            color_.set(r, g, b);
            updateColor();
        }

        //CCLayerProtocol
        public void setOpacity(int opacity)
        {
            opacity_ = opacity;
            updateColor();
        }

        @Override
        public void setContentSize(float w, float h) {
            // Sizes are scaled from points to pixels: for example w = 100 with a content scale
            // factor of 2 puts 200 at indices 2 and 6.
            squareVertices[2] = w * CCMacros.CC_CONTENT_SCALE_FACTOR();
            squareVertices[5] = h * CCMacros.CC_CONTENT_SCALE_FACTOR();
            squareVertices[6] = w * CCMacros.CC_CONTENT_SCALE_FACTOR();
            squareVertices[7] = h * CCMacros.CC_CONTENT_SCALE_FACTOR();

            if (vertices != null) {
                vertices.put(squareVertices);
                // put leaves the position at 8; resetting it to 0 lets glVertexPointer read from
                // the first vertex and lets the next put overwrite from the start.
                vertices.position(0);
            }


            super.setContentSize(w, h);
        }

        protected void updateColor(){
            // i % 4 picks the channel, so every vertex gets the same color: for example color
            // (255, 128, 0) with opacity 128 gives (1.0, 0.502, 0.0, 0.502) at each vertex.
            for (int i = 0; i < squareColors.length; i++) {
                switch (i % 4) {
                    case 0:
                        squareColors[i] = color_.r / 255.0f;
                        break;
                    case 1:
                        squareColors[i] = color_.g / 255.0f;
                        break;
                    case 2:
                        squareColors[i] = color_.b / 255.0f;
                        break;
                    default:
                        squareColors[i] = opacity_ / 255.0f;
                        break;
                }
            }
            
            if (colors != null) {
                colors.put(squareColors);
                colors.position(0);
            }
        }

        //CCRGBAProtocol
        public void setOpacityModifyRGB(boolean modify)
        {
            // not supported
        }

        /** BlendFunc protocol */
        public void setBlendFunc(int[] blendFunc)
        {
            // Keeps a reference to the caller's array rather than a copy.
            blendFunc_ = blendFunc;
        }

        
        public void changeWidth(float w, float h) {
            setContentSize(CGGeometry.CGSizeMake(w, h));
        }

        
        public void changeWidth(float w) {
            setContentSize(w, contentSize().height);
        }

        
        public void changeHeight(float h) {
            setContentSize(contentSize().width, h);
        }

        
        /**
         * Routes CGSize calls, including the one from CCLayer.init, to the float overload so the
         * scaled vertices stay in step with the content size.
         */
        public void setContentSize(CGSize size) {
            setContentSize(size.width, size.height);
        }
        
        @Override
        public void draw() {
            // Texture coordinates and texturing are turned off because the quad is drawn with
            // vertex colors only; both are turned back on at the end, matching the state
            // CC_ENABLE_DEFAULT_GL_STATES sets up.
            GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            GLES10.glDisable(GL10.GL_TEXTURE_2D);

            GLES10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
            GLES10.glColorPointer(4, GL10.GL_FLOAT, 0, colors);

            boolean changeBlending = false;
            // With the default pair (GL_ONE, GL_ONE_MINUS_SRC_ALPHA) and full opacity nothing
            // changes. Below 255 the source factor becomes GL_SRC_ALPHA because squareColors holds
            // RGB not multiplied by alpha. A custom pair is applied as given, and any change is
            // undone after drawing.
            if (blendFunc_[0] == CCMacros.CC_BLEND_SRC &&
                    blendFunc_[1] == CCMacros.CC_BLEND_DST) {
                if (opacity_ == 255) {
                    // opaque: the default blend function is kept
                } else {
                    GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    changeBlending = true;
                }

            } else {
                GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
                changeBlending = true;
            }

            // Four vertices as a triangle strip form the two triangles of the rectangle.
            GLES10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

            // restore blend state
            if (changeBlending)
                GLES10.glBlendFunc(CCMacros.CC_BLEND_SRC, CCMacros.CC_BLEND_DST);

            GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            GLES10.glEnable(GL10.GL_TEXTURE_2D);
            GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
    };


    public static class CCLayerGradient extends CCLayerColor {
        /**
         * The start color lives in the inherited color_. opacity_ is forced to 255 at init and
         * afterwards scales both startOpacity_ and endOpacity_ in updateColor.
         */
        protected int startOpacity_;
        protected int endOpacity_;
        protected ccColor3B endColor_ = new ccColor3B();
        protected CGPoint vector_ = new CGPoint();
                
        public static <T extends CCLayerGradient> T layerWithColor(Class<T> type, ccColor4B start, ccColor4B end)
        {
            T layer = NSObject.alloc(type);
            layer.initWithColor(start, end);

            return layer;
        }
        
        public static <T extends CCLayerGradient> T layerWithColor(Class<T> type, ccColor4B start, ccColor4B end, float vx, float vy) {
            T layer = NSObject.alloc(type);

            layer.initWithColor(start, end, vx, vy);

            return layer;
        }
        
        public void initWithColor(ccColor4B start, ccColor4B end) {
                    // The default vector (0, -1) puts the start color mostly on the top edge and
                    // the end color mostly on the bottom; see the weights traced in updateColor.
                    initWithColor(start, end, 0.0f, -1.0f);
                }

        public void initWithColor(ccColor4B start, ccColor4B end, float vx, float vy)
        {
            // The gradient fields are set before the call to initWithColor(start) below, because
            // that call reaches updateColor, which already reads them.
            endColor_.r = end.r;
            endColor_.g = end.g;
            endColor_.b = end.b;

            endOpacity_ = end.a;

            startOpacity_ = start.a;

            vector_.x = vx;
            vector_.y = vy;

            // start opacity is applied through the gradient colors
            start.a = 255;
            // By this point the caller's start object has alpha 255, so opacity_ starts at full,
            // and the original alpha survives only in startOpacity_.
            initWithColor(start);

        }
        
        public void setStartColor(ccColor3B color) {
            setColor(color);
        }
        
        /** Gradient */
        public ccColor3B startColor() {
            return color_;
            }
        
        public ccColor3B endColor() {
                       return endColor_;
                }

              
        public void setEndColor(ccColor3B color) {
            endColor_.set(color);

            updateColor();
        }

        public int startOpacity() {
                      return startOpacity_;
              }
        public void setStartOpacity(int opacity) {
            startOpacity_ = opacity;

            updateColor();
        }
        public int endOpacity() {
                      return endOpacity_;
              }
        public void setEndOpacity(int opacity) {
            endOpacity_ = opacity;

            updateColor();
        }
        
        public void setVector(float x, float y) {
            vector_.set(x , y );

            updateColor();
        }
        public void setVector(CGPoint v) {
            setVector(v.x, v.y);
        }
        public CGPoint vector(){
                return vector_;
            }


        protected void updateColor()
        {
            super.updateColor();

            // A zero vector leaves the solid start color that super.updateColor just wrote and
            // uploaded.
            float h = (float)Math.sqrt(vector_.x * vector_.x + vector_.y * vector_.y);
            if (h == 0)
                return;

            // With u a unit vector, u[0] ± u[1] stays within ±√2, so each weight (c ± u[0] ± u[1])
            // / (2c) lies in 0..1 and gives the start color's share at that corner. For vector (1,
            // 1), u = (0.707, 0.707): the corner at (0,0) gets weight 1 (pure start) and the
            // corner at (w,h) gets 0 (pure end). For (0, -1) the bottom corners get about 0.146
            // and the top ones about 0.854.
            double c = Math.sqrt(2.0);
            float u[] = {vector_.x / h, vector_.y / h};

            // Alphas combine with the layer opacity and are truncated: startOpacity_ 200 with
            // opacity_ 128 gives (int)(200 * 0.502) = 100.
            float opacityf = opacity_ / 255.0f;

            ccColor4B S = new ccColor4B(color_.r, color_.g, color_.b, (int)(startOpacity_ * opacityf) );
            ccColor4B E = new ccColor4B(endColor_.r, endColor_.g, endColor_.b, (int)(endOpacity_ * opacityf) );


            // (-1, -1)
                    squareColors[0] = (float)(E.r + (S.r - E.r) * ((c + u[0] + u[1]) / (2.0 * c)));
            squareColors[1] = (float)(E.g + (S.g - E.g) * ((c + u[0] + u[1]) / (2.0 * c)));
            squareColors[2] = (float)(E.b + (S.b - E.b) * ((c + u[0] + u[1]) / (2.0 * c)));
            squareColors[3] = (float)(E.a + (S.a - E.a) * ((c + u[0] + u[1]) / (2.0 * c)));

            // (1, -1)
                    squareColors[4] = (float)(E.r + (S.r - E.r) * ((c - u[0] + u[1]) / (2.0 * c)));
            squareColors[5] = (float)(E.g + (S.g - E.g) * ((c - u[0] + u[1]) / (2.0 * c)));
            squareColors[6] = (float)(E.b + (S.b - E.b) * ((c - u[0] + u[1]) / (2.0 * c)));
            squareColors[7] = (float)(E.a + (S.a - E.a) * ((c - u[0] + u[1]) / (2.0 * c)));

            // (-1, 1)
                    squareColors[8] = (float)(E.r + (S.r - E.r) * ((c + u[0] - u[1]) / (2.0 * c)));
            squareColors[9] = (float)(E.g + (S.g - E.g) * ((c + u[0] - u[1]) / (2.0 * c)));
            squareColors[10] = (float)(E.b + (S.b - E.b) * ((c + u[0] - u[1]) / (2.0 * c)));
            squareColors[11] = (float)(E.a + (S.a - E.a) * ((c + u[0] - u[1]) / (2.0 * c)));

            // (1, 1)
                    squareColors[12] = (float)(E.r + (S.r - E.r) * ((c - u[0] - u[1]) / (2.0 * c)));
            squareColors[13] = (float)(E.g + (S.g - E.g) * ((c - u[0] - u[1]) / (2.0 * c)));
            squareColors[14] = (float)(E.b + (S.b - E.b) * ((c - u[0] - u[1]) / (2.0 * c)));
            squareColors[15] = (float)(E.a + (S.a - E.a) * ((c - u[0] - u[1]) / (2.0 * c)));

            // Interpolation ran in 0..255, so every entry is scaled to GL's 0..1 range here.
            for (int i = 0; i < squareColors.length; i++)
                squareColors[i] /= 255.0f;

            if (colors != null) {
                // Rewrites the buffer from index 0 and rewinds it for glColorPointer, replacing
                // the solid values that super.updateColor uploaded.
                colors.position(0);
                colors.put(squareColors);
                colors.position(0);
            }

        }
    
    

    };


    public static class CCMultiplexLayer extends CCLayer {
        /**
         * layers holds the candidates in argument order; enabledLayer is the index of the one
         * currently added as a child.
         */
        ArrayList<CCLayer> layers;
        int enabledLayer;

        
        /**
         * Built with new rather than NSObject.alloc. At least one non-null layer must be passed,
         * since initWithLayers reads index 0.
         */
        public static CCMultiplexLayer layerWithLayers(CCLayer ... layers)
        {
                CCMultiplexLayer mpl = new CCMultiplexLayer();

                mpl.initWithLayers(layers);

            return mpl;
        }
        
        public void dealloc() {
            layers.clear();
            super.dealloc();
        }

        // collects the layers up to the first null and shows the first one
        public void initWithLayers(CCLayer... layers) {
            super.init();
            
            this.layers = new ArrayList<CCLayer>(5);
            
            // Stops at the first null, so later arguments are ignored; if nothing was collected,
            // get(0) below throws IndexOutOfBoundsException.
            for(int i=0; i<layers.length; i++)
            {
                CCLayer l = layers[i];
                if (l == null) break;
                this.layers.add(l);
            }
            
            enabledLayer = 0;
            
            CCLayer parent = this.layers.get(enabledLayer);
            addChild(parent);
        }
        
        public void switchTo(int z) {
            // z must be a valid index into layers; the current layer is removed, with the true
            // flag, before the new one is added.
            this.removeChild(layers.get(enabledLayer), true);
            enabledLayer = z;
            this.addChild(layers.get(enabledLayer));
        }
        
        
        public void switchToAndReleaseMe(int z)   {
            this.removeChild(layers.get(enabledLayer), true);
            // Clearing the slot drops the list's reference to the old layer. That index must not
            // be switched to again afterwards, and z must differ from the current index.
            layers.set(enabledLayer, null);
            enabledLayer = z;
            this.addChild(layers.get(enabledLayer));
        }
    };
    

}
