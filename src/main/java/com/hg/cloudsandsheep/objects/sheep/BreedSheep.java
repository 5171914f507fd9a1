/*
 * Runs one breeding effect on the pasture as a step machine driven by update() each frame, with
 * mStep choosing the branch and mTimeInStep reset at each change. spawnAt() starts a heart sprite
 * that grows in and climbs to the sky height. It then seeks the nearest suitable cloud in the sky
 * collision checker and pulls it in. On contact it swaps the heart for a cloud frame, plays rays,
 * hearts, eye and cloud-opening animations, asks the scene to birth a sheep, and removes itself.
 * Touch callbacks only record state and drag deltas, which resolveTouch() applies during the rise
 * and magnet steps. read() and write() persist position, scale and a resume flag.
 */
package com.hg.cloudsandsheep.objects.sheep;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.fx.FxFrameSupply;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Acts at once as a pasture object, a ground collision object, a sound source and a touch target.
 * The scene reaches it through all four interfaces.
 */
public class BreedSheep extends CCNode implements IPastureObject, ICollisionObject, ISoundObject, IInteractiveObject {	    
    /**
     * Starting y offset of mSprite inside this node. mHeight is a visual offset in scene units,
     * not a world coordinate.
     */
    private static final float START_HEIGHT = 35;
    
    /**
     * Added to mSpeedY per second during the rise. Speed starts at 0, so height grows roughly as
     * 35 + 4.5·t² once rising starts.
     */
    private static final float RISE_ACCEL_Y = 9.0f;
    
    /**
     * Marks each heart's scale sequence, so getActionByTag can tell a busy heart from an idle one
     * and avoid restarting it.
     */
    private static final int TAG_HEART_ACTION = 42;
    
    /**
     * 400 is 20 squared, matching getRadius(). magnetBegin() also uses it as the "firm contact"
     * distance for held clouds.
     */
    private static final float CONTACT_RANGE_SQ = 400.0f;
    
    /**
     * Search radius handed to the sky collision checker when looking for a cloud.
     */
    private static final int MAGNET_RANGE = 75;
    /**
     * Pull speeds in world units per second along the normalised direction to this node.
     * Horizontal pull is faster than vertical.
     */
    private static final int MAGNET_ATTRACTION_X = 300;
    private static final int MAGNET_ATTRACTION_Y = 200;
    
    /**
     * Depth scale is 1.1 − 0.25·y/pastureHeight. For example, y = 0 gives 1.1 and y =
     * pastureHeight gives 0.85.
     */
    private static final float SCALE_FACTOR_FRONT = 1.1f;
    private static final float SCALE_FACTOR_DEPTH_INFLUENCE = 0.25f;
    
    /** Magic Magnetic Rays */
    public static class RaysNode extends CCNode implements CCProtocols.CCRGBAProtocol {
        /**
         * Each ray uses four vertices plus one shared fan centre, so the fan holds 1 + 4·11 = 45
         * points (90 floats).
         */
        protected static final int NUMBER_OF_RAYS = 11;
        
        protected static final float SPACE_SCALE = 2.0f;
        
        /**
         * Inner disc radius in points. The constructor multiplies it by the content scale factor.
         */
        protected static final float CIRCLE_RADIUS = 35.0f;
        
        /**
         * Upper clamp for the outer ray length used in update().
         */
        protected static final float RAYS_RADIUS_LIMIT = 2000;
        
        protected float mCircleRadius;
        
        /**
         * Unscaled reference copy of the fan. Outer points are unit vectors and inner points are
         * already multiplied by mCircleRadius. update() rescales from this copy each frame, so
         * scaling never compounds.
         */
        protected float[] mCirclePoints;
        
        /**
         * Direct native-order buffer handed to glVertexPointer. update() overwrites its outer
         * points in place.
         */
        protected FloatBuffer mPoints;
        
        /**
         * Current outer ray length. The constructor starts it at 1.5 × the inner radius and
         * update() grows it.
         */
        protected float mScale = 0;
        
        /**
         * Growth of mScale per second, before the content scale factor.
         */
        protected static final float SCALE_CHANGE = 450;
        
        /** in degree / s */
        protected static final float ROTATION_CHANGE = -30.0f;
        
        /**
         * Starts at 0.3 and drops 0.07 per second, so the node removes itself after about 0.3 /
         * 0.07 ≈ 4.3 s.
         */
        protected float mAlphaValue = 0.3f;
        /** in 1 / s */
        protected static final float ALPHA_CHANGE = -0.07f;
        
        /**
         * Builds the fan geometry once. u and v carry the end direction of the previous ray, so
         * each ray starts where the last one ended.
         */
        protected RaysNode() {
            mCircleRadius = CIRCLE_RADIUS * CCMacros.CC_CONTENT_SCALE_FACTOR();
            mScale = mCircleRadius * 1.5f;
            
            float angleA = 0;
            float u = (float) Math.cos(angleA);
            float v = (float) Math.sin(angleA);
            
            // 2π/11 ≈ 0.571 rad per sector. Each ray's outer wedge spans a third of that, ≈ 0.19
            // rad.
            final float angleOffset = 2.0f * (float) Math.PI / (float) NUMBER_OF_RAYS;
            final float rayWidth = angleOffset / 3.0f;
            
            // calculate points for a coordinate circle: fan center plus four points per ray
            float[] points = new float[2 + 4 * 2 * NUMBER_OF_RAYS];
            // setCoordinate() writes every point into both arrays, so mCirclePoints stays an exact
            // unscaled mirror of points.
            mCirclePoints = new float[points.length];
            
            // Index pair 0/1 is the fan centre at the node origin. setCoordinate() skips it with
            // its +2 offset.
            points[0] = 0;
            points[1] = 0;
            
            mCirclePoints[0] = 0;
            mCirclePoints[1] = 0;
            
            for(int i = 0; i < NUMBER_OF_RAYS; i++) {
                angleA = angleOffset * (float) i;
                float angleB = angleA + angleOffset;
                
                // points outer circle
                float ax = (float) Math.cos(angleA + rayWidth);
                float ay = (float) Math.sin(angleA + rayWidth);
                float bx = (float) Math.cos(angleB);
                float by = (float) Math.sin(angleB);
             
                // In the triangle fan, centre-A-B is the long outer wedge and centre-C-D is an
                // inner disc slice. Centre-B-C, and centre-D-next A, join collinear points and
                // have no area. The result is a solid inner disc with 11 spikes.
                setCoordinate(points, i, 0, u, v);                      // A: outer
                setCoordinate(points, i, 1, ax, ay);                    // B: outer
                setCoordinate(points, i, 2, ax * mCircleRadius, ay * mCircleRadius); // C: inner
                setCoordinate(points, i, 3, bx * mCircleRadius, by * mCircleRadius); // D: inner
                
                // The next ray's outer point A sits at this ray's end angle, in line with inner
                // point D.
                u = bx;
                v = by;
            }
            
            mPoints = makeFloatBuffer(points);
        }
        
        
        /**
         * Float index is (ray·4 + point)·2 + 2. For example, ray 2, point 3 gives 22, so floats 24
         * and 25 are written.
         */
        protected void setCoordinate(float[] coords, int rayIndex, int pointIndex, float u, float v) {
            int i = (rayIndex * 4 + pointIndex) * 2;
            coords[i + 2] = mCirclePoints[i + 2] = u;
            coords[i + 3] = mCirclePoints[i + 3] = v;
        }
        
        /**
         * Disables textures and colour arrays and draws the 45-vertex fan in flat yellow with
         * additive blending (SRC_ALPHA, ONE), so the rays brighten what lies below. Afterwards it
         * restores the texture, client-state and blend settings the other sprites draw with.
         */
        @Override
        public void draw() {
            GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
            GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            GLES10.glDisable(GLES10.GL_TEXTURE_2D);
            GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);

            GLES10.glColor4f(1.0f, 1.0f, 0.0f, mAlphaValue);
            GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, mPoints);
            GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, mCirclePoints.length / 2);

            GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
            GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
            GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        }
        
        /**
         * GL client arrays need a direct buffer in native byte order, at 4 bytes per float. The
         * position is reset to 0 so GL reads from the first vertex.
         */
        protected FloatBuffer makeFloatBuffer(float[] array) {
            ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
            bb.order(ByteOrder.nativeOrder());
            FloatBuffer fb = bb.asFloatBuffer();
            fb.put(array);
            fb.position(0);
            return fb;
        }
        
        /**
         * update runs only while the node is on stage. onExit unschedules it again.
         */
        @Override
        public void onEnter() {
            super.onEnter();
            scheduleUpdate();
        }
        
        @Override
        public void onExit() {
            super.onExit();
            unscheduleUpdate();
        }

        /**
         * Rotates at −30°/s, a full turn every 12 s, and lengthens the rays while the alpha fades.
         * Once alpha drops below 0 the node detaches itself.
         */
        @Override
        public void update(float delta) {
            // rotate
            float rotation = rotation();
            rotation += ROTATION_CHANGE * delta;
            setRotation(rotation);
            
            // scale
            mScale += SCALE_CHANGE * CCMacros.CC_CONTENT_SCALE_FACTOR() * delta;
            mAlphaValue += ALPHA_CHANGE * delta;
            if(mAlphaValue < 0) {
                mAlphaValue = 0;
                unscheduleUpdate();
                removeFromParentAndCleanup(true);
            }
            
            // Clamped between the inner radius and 2000. With content scale 1, mScale starts at
            // 52.5 and gains 450/s, reaching 2000 after about 4.3 s.
            float scale = Math.max(mCircleRadius, Math.min(mScale, RAYS_RADIUS_LIMIT));
            
            // scale points
            for(int i = 0; i < NUMBER_OF_RAYS; i++) {
                // j = 8·i plus 2 addresses ray i's outer points A (j+2, j+3) and B (j+4, j+5).
                // Inner points C and D keep their fixed radius.
                int j = i * (4 + 4);
                mPoints.put(j + 2, mCirclePoints[j + 2] * scale);
                mPoints.put(j + 3, mCirclePoints[j + 3] * scale);
                mPoints.put(j + 4, mCirclePoints[j + 4] * scale);
                mPoints.put(j + 5, mCirclePoints[j + 5] * scale);
            }
            // Rewinds the buffer so the next draw reads from vertex 0.
            mPoints.position(0);
        }
        
        /**
         * Exposes the float alpha as 0–255 so opacity actions can drive it. For example, 0.3
         * rounds to 77 and setOpacity(77) gives ≈ 0.302.
         */
        @Override
        public int opacity() {
            return Math.round(mAlphaValue * 255);
        }


        @Override
        public void setOpacity(int points) {
            mAlphaValue = ((float) points) / 255f;
        }


        @Override
        public void setOpacityModifyRGB(boolean modify) {
            // ignored
        }
        
        /**
         * draw() uses a fixed yellow, so the colour setters have no effect.
         */
        @Override
        public void setColor(ccColor3B color) {
            // ignored
        }

        @Override
        public void setColor(int r, int g, int b) {
            // ignored
        }

        @Override
        public ccColor3B color() {
            return null;
        }
    }
    
    /**
     * mWorldPosition is in pasture coordinates. mScreenPos is its camera projection, recomputed in
     * forcePositionUpdate().
     */
    private CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
    private CGGeometry.CGPoint mScreenPos = new CGGeometry.CGPoint();
    /**
     * Depth scale given to spawnAt(), or recomputed by forceScaleUpdate() after a drag.
     */
    private float mScaleFactor = 1;
    
    /** Reference to cloud for magnetic attraction */
    private Cloud mCloud;
    
    /**
     * mSprite shows the heart during rise and magnet, then the cloud frame. m2ndSprite is the eye
     * overlay, made on first eyesBegin() and reused afterwards.
     */
    private CCSprite mSprite, m2ndSprite;
    
    /**
     * Small heart sprites, children of mSprite, created once in riseBegin(). Their scale is
     * therefore multiplied by mSprite's.
     */
    private CCSprite[] mHearts;
    
    /**
     * Last sound started. soundUpdate() keeps its fade and position current while it plays.
     */
    private AbstractAudioPlayer mSound;
    
    /**
     * Set in heartsBegin(). forcePositionUpdate() keeps it above this node.
     */
    private RaysNode mRays = null;
    
    /** reference to the scene */
    private final PastureScene mScene;
    
    /** Images for the fx to fade in. */
    private CCSpriteFrame[] mHeartFrames;
    
    // STEP CONTANTS:
    private static final int STEP_START = 0;
    /**
     * Normal order is START, RISE (spawnAt), MAGNET, HEARTS, EYES, APPEAR, FALL, DONE. MAGNET can
     * also time out straight to DONE.
     */
    private static final int STEP_RISE = 1;
    /** Kinda fake-magnetic attraction of clouds */
    private static final int STEP_MAGNET = 2;
    /** eyes dizzy opening up */
    private static final int STEP_EYES = 3;
    /** transform cloud into sheep */
    private static final int STEP_APPEAR = 4;
    /** wait for sheep spawn */
    private static final int STEP_FALL = 5;
    /** finished or cloud to sheep transformation cancelled */
    private static final int STEP_DONE = 6;
    /** explosion fade */
    private static final int STEP_FADE = 7;
    /** heart explosion before eyes open */
    private static final int STEP_HEARTS = 8;
    
    // TIMING constants:
    private static final float FRAME_TIME_MULTIPLIER = 0.1f;
    private static final float NUMBER_OF_HEART_FRAMES = 25.0f;
    /**
     * FRAME_TIME_MULTIPLIER is 0.1 s per heart frame. The fade step lasts 7.5 × 0.1 = 0.75 s.
     */
    private static final float NUMBER_OF_FADE_FRAMES = 7.5f;
	private static final int HEART_COUNT = 9;
    
    private int mStep = STEP_START;
    /**
     * Vertical offset of mSprite inside the node, in scene units. It rises from START_HEIGHT to
     * the sky offset.
     */
    private float mHeight = 0;
    private float mSpeedY = 0;
    /**
     * Seconds since the current step began. Every transition resets it.
     */
    private float mTimeInStep = 0;
    /**
     * Throttles the repeated cloud search in MAGNET to once per 0.1 s.
     */
    private float mTimer = 0;
    /** current frame for animating */
    private int mHeartFrame = 0;
    /** timer for animations */
    private float mHeartFrameTimer = 0;
    
    /**
     * Handle for the ground collision checker. It starts as JUST_SPAWNED, is replaced by each
     * positionUpdate result, and is passed to remove() on cleanup.
     */
    private CollisionChecker.CollisionInfo mCollInfo = CollisionChecker.JUST_SPAWNED;
    
    /** size feature of the cloud that started this lamb */
    private int mCloudSize;
    
    /**
     * A first onTap gives BEGIN. A second tap or a drag makes it HELD, and onRelease turns HELD
     * into END. resolveTouch() applies the last delta and returns END to NONE, and also drops a
     * BEGIN that never became HELD.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_BEGIN = 1;
    private static final int TOUCH_HELD = 2;
    private static final int TOUCH_END = 3;
    private int mTouchState = TOUCH_NONE;
    /**
     * Drag delta received since the last update. resolveTouch() zeroes it.
     */
    private float mTouchX, mTouchY;


    /**
     * Only stores references. The node joins the scene through spawnAt(), directly or via read().
     */
    public BreedSheep(PastureScene scene, FxFrameSupply fxSupply) {
        mScene = scene;
        
        mHeartFrames = fxSupply.getFx(7);
    }

    /**
     * Accumulates time and shows the next frame each time it passes 0.1 s, keeping the remainder.
     * For example, 0.08 + 0.05 = 0.13 advances one frame and leaves 0.03. It advances at most one
     * frame per call and wraps to frame 0 after the last.
     */
    private void animateBigHeart(float delta) {

        mHeartFrameTimer += delta;
        if(mHeartFrameTimer > FRAME_TIME_MULTIPLIER) {
            // time to update the animation frame
            mHeartFrameTimer -= FRAME_TIME_MULTIPLIER;
            mHeartFrame = (mHeartFrame + 1) % mHeartFrames.length;
            mSprite.setDisplayFrame(mHeartFrames[mHeartFrame]);
        }

    }

    /**
     * Scans the first `hearts` sprites and starts a pop on the first idle one, then returns, so at
     * most one heart starts per call. Scales are divided by mSprite's scale so the on-screen size
     * ignores the parent. For example, a parent scale of 0.5 gives a local peak of 2.5, which
     * shows as 1.25.
     */
    private void animateLittleHearts(int hearts) {
        for(int i = 0; i < hearts; i++) {
            if(mHearts[i].getActionByTag(TAG_HEART_ACTION) != null) {
                // currently running animations
                continue;
            }
            
            CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fx03_01.png");

            mHearts[i].setDisplayFrame(frame);
            
            float scale = mSprite.scale();
            
            CGGeometry.CGSize sz = mSprite.contentSize();
            // Random spot inside mSprite's unscaled content box, in the parent's local
            // coordinates.
            float x = sz.width * mScene.random.nextFloat();
            float y = sz.height * mScene.random.nextFloat();
            mHearts[i].setPosition(x, y);
            
            mHearts[i].setScale(0.01f / scale);
            // Each leg lasts 0.1–0.3 s, so one pop takes 0.2–0.6 s.
            float duration = mScene.random.nextFloat() * 0.2f + 0.1f;
            CCScaleTo up = CCScaleTo.actionWithDuration(CCScaleTo.class, duration, 1.25f / scale);
            CCScaleTo down = CCScaleTo.actionWithDuration(CCScaleTo.class, duration, 0.01f / scale);
            CCSequence wave = CCSequence.actions(up, down);
            wave.setTag(TAG_HEART_ACTION);
            mHearts[i].runAction(wave);
            return;
        }
    }

    /**
     * Runs through removeFromParentAndCleanup(true). It unregisters from the scene's breeding
     * list, stops updates, and leaves the ground collision checker using the latest mCollInfo.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        mScene.removeBreedSheep(this);
        unscheduleUpdate();
        mScene.collisionCheckerGround.remove(this, mCollInfo, 1);
    }

    /**
     * Enters EYES. It centres the eye overlay on mSprite and runs two sequences: the eyes grow
     * from 0.2, pulse, then play 8 frames ending on an empty frame. Meanwhile the cloud wobbles,
     * waits 0.7 s, then plays its opening frames. Both animations are built once and cached by
     * name, so later calls reuse them.
     */
    private void eyesBegin() {
        mStep = STEP_EYES;
        mTimeInStep = 0;
        
        CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("cloud_birth_e01.png");
        if(m2ndSprite == null) {
            m2ndSprite = CCSprite.spriteWithSpriteFrame(frame);
            mSprite.addChild(m2ndSprite);
        } else {
            m2ndSprite.initWithSpriteFrame(frame);
            m2ndSprite.setVisible(true);
        }
        
        m2ndSprite.setPosition(mSprite.contentSize().width / 2, mSprite.contentSize().height / 2);
        
        String animationName = "cloud_birth_eyes";
        CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName(animationName);
        if(anim == null) {
            String[] frameNames = {
                    "cloud_birth_e01.png",
                    "cloud_birth_e02.png",
                    "cloud_birth_e03.png",
                    "cloud_birth_e04.png",
                    "cloud_birth_e05.png",
                    "cloud_birth_e06.png",
                    "cloud_birth_e07.png",
                    "empty.png",
                    };
        
            ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(frameNames.length);
            for(String frameName : frameNames) {
                frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName));
            }
            
            anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f);
            CCAnimationCache.sharedAnimationCache().addAnimation(anim, animationName);
        }
        
        m2ndSprite.setScale(0.2f);
        // The class argument makes these relative CCScaleBy actions. Scaling 0.2 by 5 over 0.1 s
        // brings the eyes to 1.0 before the 1.2 pulse and its reverse.
        CCScaleBy scaleUpEyes = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.1f, 5.0f);
        CCScaleBy scalePulse = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.05f, 1.2f);
        
        CCAnimate eyeOpen = CCAnimate.actionWithAnimation(CCAnimate.class, anim);
        
        // Takes 0.1 + 0.05 + 0.05 + 0.8 = 1.0 s in total. update() hides m2ndSprite 0.8 s after
        // this call.
        CCSequence eyes = CCSequence.actions(scaleUpEyes, scalePulse, scalePulse.reverse(), eyeOpen);
        m2ndSprite.runAction(eyes);
        
        // Uses the same 16 threshold as heartsBegin(), so a cloud drawn with the larger frame also
        // opens with the matching variant.
        String animName = mCloudSize >= 16 ? 
                "black_cloud_birth_start" : "cloud_birth_start";
        anim = CCAnimationCache.sharedAnimationCache().animationByName(animName);
        if(anim == null) {
            String[] frameNames = mCloudSize >= 16 ? 
                    new String[] {
                        "black_cloud_birth1_01.png",
                        "black_cloud_birth1_02.png",
                        "black_cloud_birth1_03.png",
                        "black_cloud_birth1_04.png",
                        "black_cloud_birth1_05.png",
                        "black_cloud_birth1_06.png",
                        "black_cloud_birth1_07.png",
                        "empty.png",
                    } : new String[] {
                        "cloud_birth1_01.png",
                        "cloud_birth1_02.png",
                        "cloud_birth1_03.png",
                        "cloud_birth1_04.png",
                        "cloud_birth1_05.png",
                        "cloud_birth1_06.png",
                        "cloud_birth1_07.png",
                        "empty.png",
            };

                ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(frameNames.length);
            for(String frameName : frameNames) {
                frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName));
            }
            anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.1f);
            CCAnimationCache.sharedAnimationCache().addAnimation(anim, animName);
        }
        
        CCAnimate cloudOpen = CCAnimate.actionWithAnimation(CCAnimate.class, anim);
        CCScaleBy wiggleWobble = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.05f, 1.2f);
        CCDelayTime wait = CCDelayTime.actionWithDuration(CCDelayTime.class, 0.7f);
        // Takes 0.05 + 0.05 + 0.7 + 0.8 = 1.6 s. The last frame is empty, which clears the cloud
        // image.
        CCSequence cloud = CCSequence.actions(wiggleWobble, wiggleWobble.reverse(), wait, cloudOpen);
        
        mSprite.runAction(cloud);
        
    }
    
    /**
     * Z order is −round(y), so objects with larger y draw behind. Scale follows depth. For
     * example, y = half the pasture height gives 1.1 − 0.125 = 0.975.
     */
    private void forceScaleUpdate() {
        float yPos = mWorldPosition.y;
        mScene.reorderChild(this, -Math.round(yPos));
        mScaleFactor = SCALE_FACTOR_FRONT - SCALE_FACTOR_DEPTH_INFLUENCE * yPos / mScene.getPastureHeight();
        mSprite.setScale(mScaleFactor);
    }
    
    /**
     * Runs once the pulled cloud is within 20 units. It settles the breeding sign, adds the rays
     * behind the shadow layer, and swaps the heart for a cloud frame sized by the consumed cloud.
     * It then adds a merge overlay for larger clouds, starts a squash wiggle, removes the cloud
     * from the scene and plays a breeding sound.
     */
    private void heartsBegin() {
        mStep = STEP_HEARTS;
        mTimeInStep = 0;
        
        solveBreedSign();
        
        mRays = new RaysNode();
        mRays.init();
        // Same offset formula as forcePositionUpdate(), so the rays stay centred over the sprite
        // when the node moves.
        mRays.setPosition(mScreenPos.x + 0, mScreenPos.y + mHeight + mScaleFactor * 25);
        mRays.setAnchorPoint(0.5f, 0.5f);
        
        float scale = mScaleFactor;
        mRays.setScale(scale);
        
        mScene.addChild(mRays, mScene.getShadowLayerZ() - 12);
        
        String frameSpriteFrameName;
        // The size must be read here, before removeCloud() and clearing mCloud. eyesBegin() and
        // birthSheep() rely on mCloudSize later.
        mCloudSize = mCloud.getSize();
        if(mCloudSize >= 16) {
        	frameSpriteFrameName = "cloud_s16_normal.png";
        } else {
        	frameSpriteFrameName = "cloud_s04_1_normal.png";
        }
        
        // switch frame
        CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameSpriteFrameName);
        mSprite.setDisplayFrame(frame);
        mSprite.setScale(scale);
        // Bottom anchor, so y = mHeight − 30·scale puts the cloud's base slightly below the
        // heart's centre height.
        mSprite.setAnchorPoint(0.5f, 0.0f);
        mSprite.setPosition(contentSize().width / 2, mHeight - mScaleFactor * 30);
        
        mScene.removeCloud(mCloud, true);
        // Cleared so the magnet code and later steps no longer touch the removed cloud.
        mCloud = null;
        
        String emptySpriteFrameName = "empty.png";
        String[] frameNames;
        String animationName;
        CCSpriteFrame frameEmpty = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(emptySpriteFrameName);
        
        // sizes:
        // 1: 1-3
        // 2: 4-7
        // 3: 8-15
        // 4: 16+
        
        if(mCloudSize >= 4) {
            // Only sizes from 4 up reach this block; clouds of size 1 to 3 get no merge
            // overlay.
            CCSprite sprite = CCSprite.spriteWithSpriteFrame(frameEmpty);
            
            if(mCloudSize < 8) {
                frameNames = new String[] {
                        "cloud_merge1_02.png",
                        "cloud_merge1_03.png",
                        "cloud_merge1_04.png",
                        "cloud_merge1_05.png",
                        "cloud_merge1_06.png",
                        "cloud_merge1_07.png",
                        "cloud_merge1_08.png",
                    };
                
                animationName = "cloud_birth_merge1";
            } else if(mCloudSize < 16){
                frameNames = new String[] {
                        "cloud_merge2_02.png",
                        "cloud_merge2_03.png",
                        "cloud_merge2_04.png",
                        "cloud_merge2_05.png",
                        "cloud_merge2_06.png",
                        "cloud_merge2_07.png",
                        "cloud_merge2_08.png",
                    };
                
                animationName = "cloud_birth_merge2";
            } else {
                frameNames = new String[] {
                        "cloud_merge3_02.png",
                        "cloud_merge3_03.png",
                        "cloud_merge3_04.png",
                        "cloud_merge3_05.png",
                        "cloud_merge3_06.png",
                        "cloud_merge3_07.png",
                        "cloud_merge3_08.png",
                    };
                
                animationName = "cloud_birth_merge3";
            }
            
            // Each merge variant is built on first use and cached by name: 7 frames at 0.1 s, so
            // 0.7 s.
            CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName(animationName);
            if(anim == null) {
                ArrayList<CCSpriteFrame> merges = new ArrayList<CCSpriteFrame>(frameNames.length);
                for(String frameName : frameNames) {
                    merges.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName));
                }
                anim = CCAnimation.animationWithFrames(CCAnimation.class, merges, 0.1f);
                CCAnimationCache.sharedAnimationCache().addAnimation(anim, animationName);
            }
            
            CCAnimate mergeAnim = CCAnimate.actionWithAnimation(CCAnimate.class, anim);
            
            // The overlay starts empty and is centred on mSprite, so the merge frames play on top
            // of the cloud frame.
            mSprite.addChild(sprite);
            sprite.runAction(mergeAnim);
            sprite.setPosition(mSprite.contentSize().width / 2, mSprite.contentSize().height / 2);
        }
        
        // wiggleWidth·3/3 equals wiggleWidth, so every pair stretches x to 1.05 and y to 0.95 and
        // then reverses. Only the durations differ: 0.5 s, 0.7 s and 1.0 s per pair, 3.4 s in all.
        float wiggleWidth = 0.05f;
        CCScaleBy oneThird = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.25f, 1.0f + wiggleWidth * 3 / 3.0f, 1.0f - wiggleWidth * 3 / 3.0f);
        CCScaleBy twoThirds = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.35f, 1.0f + wiggleWidth * 3 / 3.0f, 1.0f - wiggleWidth * 3 / 3.0f);
        CCScaleBy full = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.5f, 1.0f + wiggleWidth * 3 / 3.0f, 1.0f - wiggleWidth * 3 / 3.0f);
        CCSequence wiggle = CCSequence.actions(
                oneThird, oneThird.reverse(),
                oneThird, oneThird.reverse(),
                twoThirds, twoThirds.reverse(),
                twoThirds, twoThirds.reverse(),
                full, full.reverse()
                );
        wiggle.setTag(0);
        mSprite.runAction(wiggle);
        
        // play sound effect
        Sounds sounds = Sounds.getInstance();
        int priority = sounds.calculatePriority(this, 80);
        // Not looped. mSound keeps the handle so soundUpdate() can track it.
        mSound = sounds.playSoundRandom(Sounds.LIST_BREEDING, false, this, 1.0f, 0f, priority);
    }
    
    /**
     * With resetTimer true it enters MAGNET and clears the cloud and retry timer. With false it
     * only searches again. Free clouds anywhere in range qualify, but held ones only within 20
     * units (distance² < 400), and the nearest qualifying cloud wins and is seized. For example, a
     * free cloud at 50 loses to a held one at 10 (100 < 2500), while a held cloud at 30 (900) is
     * ignored. If none qualifies, mCloud is left unchanged.
     */
    private void magnetBegin(boolean resetTimer) {
        if(resetTimer) {
            mStep = STEP_MAGNET;
            mTimeInStep = 0;
            mCloud = null;
            
            mTimer = 0;
        }
        
        float minDistanceSq = Float.MAX_VALUE;
        float x, y;
        float distanceSq;
        
        Cloud cloud = null;
        
        for(ICollisionObject c : mScene.collisionCheckerSky.externalCollision(
                mWorldPosition.x, mWorldPosition.y, MAGNET_RANGE, 1, 0)) {
            if(!(c instanceof Cloud)) continue;
            Cloud clo = (Cloud)c;
            
            if(clo.isFree()) {
                // fully free for breeding
            
                CGGeometry.CGPoint pos = c.getWorldPosition();
                x = pos.x - mWorldPosition.x;
                y = pos.y - mWorldPosition.y;
                
                distanceSq = x * x + y * y;
                if(distanceSq < minDistanceSq) {
                    // stable, free cloud
                    minDistanceSq = distanceSq;
                    cloud = clo;
                }
            } else if(clo.isFreeButHeld()) {
                CGGeometry.CGPoint pos = c.getWorldPosition();
                x = pos.x - mWorldPosition.x;
                y = pos.y - mWorldPosition.y;
                
                distanceSq = x * x + y * y;
                if(distanceSq < CONTACT_RANGE_SQ && distanceSq < minDistanceSq) {
                    // stable, held cloud (in firm contact)
                    minDistanceSq = distanceSq;
                    cloud = clo;
                }
            }
        }
        
        if(cloud != null) {
            mCloud = cloud;
            cloud.seize();
        }
    }
    
    /**
     * Called each frame in RISE and MAGNET. A BEGIN that no drag or second tap turned into HELD is
     * dropped, leaving the gesture to scrolling. Otherwise the drag moves the world position,
     * clamped to the pasture, and the screen position is refreshed.
     */
    private void resolveTouch() {
        if(mTouchState == TOUCH_BEGIN) {
            mTouchState = TOUCH_NONE;
            // changed touch position without moving, ignore (scrolling happens instead)
        }
        
        if(mTouchState == TOUCH_NONE) return;
        if(mStep != STEP_RISE && mStep != STEP_MAGNET) return;
        
        if(mTouchX != 0 || mTouchY != 0) {
            float oldY = mWorldPosition.y;
            
            mWorldPosition.x += mTouchX;
            mWorldPosition.y += mTouchY;
            
            // Rounded before clamping so the comparison below sees the old depth.
            int roundY = Math.round(oldY);

            mWorldPosition.x = Math.max(0, Math.min(mWorldPosition.x, mScene.getPastureWidth()));
            mWorldPosition.y = Math.max(0, Math.min(mWorldPosition.y, mScene.getPastureHeight()));
            
            forcePositionUpdate();
            // Depth scale and z order depend only on rounded y, so they are recomputed only when
            // it changes.
            if(roundY != Math.round(mWorldPosition.y)) {
                forceScaleUpdate();
            }
        }

        if(mTouchState == TOUCH_END) {
            mTouchState = TOUCH_NONE;
        }
        
        mTouchY = mTouchX = 0;
    }

    /**
     * Enters RISE. The first call creates mSprite, sizes the node to it and adds the heart
     * sprites. Later calls reinitialise the same sprite. The heart starts at 0.01 scale and waves
     * up to 1.25× and back to 1× the depth scale over 1.0 s.
     */
    private void riseBegin() {
        mStep = STEP_RISE;
        mTimeInStep = 0;
        
        CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fx03_01.png");
        if(mSprite == null) {
            mSprite = CCSprite.spriteWithSpriteFrame(frame);
            addChild(mSprite);

            setContentSize(mSprite.contentSize());
        } else {
            mSprite.initWithSpriteFrame(frame);
            if(m2ndSprite != null) {
                m2ndSprite.setVisible(true);
            }
        }
        mSprite.setAnchorPoint(0.5f, 0.5f);
        mSprite.setScale(1f * mScaleFactor);
        mSprite.setOpacity(255);
        mSpeedY = 0;
        mHeight = START_HEIGHT;
        mSprite.setPosition(contentSize().width / 2, mHeight);
        
        if(mHearts == null) {
        	CCSpriteFrame frameEmpty = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
            mHearts = new CCSprite[HEART_COUNT];
                for(int i = 0; i < mHearts.length; i++) {
                mHearts[i] = CCSprite.spriteWithSpriteFrame(frameEmpty);
                mSprite.addChild(mHearts[i]);
            }
        }
        
        // update() waits 0.4 s, during this grow-in, before the heart begins to rise.
        CCScaleTo up = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.8f, mScaleFactor * 1.25f);
        CCScaleTo down = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, mScaleFactor * 1f);
        CCSequence wave = CCSequence.actions(up, down);
        mSprite.setScale(0.01f);
        
        mSprite.runAction(wave);
    }

    /**
     * Advances sign 11 by its current state. States 0 and 1 create it and move it to 7, and state
     * 2 moves straight to 7. State 3 solves it at this world position, 20 units above mHeight.
     * Other states are left as they are. It is called on cloud contact and again at birth.
     */
    private void solveBreedSign() {
        Sign sign = mScene.signManager.getSign(11);
        byte signState = sign.getState();
        switch(signState) {
        case 0:
        case 1:
            mScene.signManager.createSign(sign);
            sign.setState((byte) 7);
            break;
        case 2:
            sign.setState((byte) 7);
            break;
        case 3:
            mScene.signManager.solveSign(11, mWorldPosition.x, mWorldPosition.y, mHeight + 20);
            break;
        }
    }

    private void soundUpdate(float delta) {
        if(mSound != null && mSound.isPlaying()) {
            mSound.updateSoundFadeOut();
            mSound.updateSoundPosition();
        }
    }

    /**
     * Projects the world position through the camera, moves the node and rays there, and refreshes
     * mCollInfo in the ground collision checker.
     */
    @Override
    public void forcePositionUpdate() {
        mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPos);
        setPosition(mScreenPos);
        
        if(mRays != null) {
            mRays.setPosition(mScreenPos.x + 0, mScreenPos.y + mHeight + mScaleFactor * 25);
        }
        
        mCollInfo = mScene.collisionCheckerGround.positionUpdate(this, mCollInfo, 1);
    }

    @Override
    public CGGeometry.CGPoint getScreenPosition() {
        return mScreenPos;
    }

    @Override
    public CGGeometry.CGSize getSizeOnScreen() {
        // Unscaled content size of mSprite, used as the touch area.
        return mSprite.contentSize();
    }

    @Override
    public float getTouchAnchorY() {
        return 0.5f;
    }

    /**
     * Measures from the node's position raised by mHeight, with dy counted twice in the squared
     * sum, giving an ellipse wider than it is tall. It returns the squared value when inside half
     * the sprite width, else infinity. For example, with width 100 the limit is 2500, and dx 30,
     * dy 20 gives 900 + 800 = 1700, which is accepted.
     */
    @Override
    public float getTouchRating(float touchWorldX, float touchWorldY) {
        CGGeometry.CGPoint pos = getScreenPosition();
        CGGeometry.CGSize sz = getSizeOnScreen();
        
        float dx = touchWorldX - pos.x;
        float dy = touchWorldY - pos.y - mHeight;
        
        float magnitudeSq = dx*dx + 2*dy*dy;
        
        if(magnitudeSq < sz.width * sz.width / 4) {
            return magnitudeSq;
        }
        return Float.POSITIVE_INFINITY;
    }

    @Override
    public CGGeometry.CGPoint getWorldPosition() {
        return mWorldPosition;
    }

    @Override
    public boolean isHeld() {
        // True only for HELD and END, so a single tap that is not yet confirmed does not count as
        // holding.
        return mTouchState != TOUCH_NONE && mTouchState != TOUCH_BEGIN;
    }

    @Override
    public void releaseSound(AbstractAudioPlayer player) {
    }

    @Override
    public void onRelease() {
        // Only a held touch becomes END, so resolveTouch() still applies the final delta before
        // resetting.
        if(mTouchState == TOUCH_HELD) {
            mTouchState = TOUCH_END;
        }
    }

    @Override
    public boolean onTap(float touchSceneX, float touchSceneY) {
        // Touches are accepted only while the heart rises or seeks a cloud. Afterwards it cannot
        // be moved.
        if(mStep != STEP_RISE && mStep != STEP_MAGNET) {
            return false;
        }
        
        if(mTouchState == TOUCH_NONE) {
            mTouchState = TOUCH_BEGIN;
            return true;
        } else if(mTouchState == TOUCH_BEGIN) {
            mTouchState = TOUCH_HELD;
            return true;
        }
        return false;
    }

    @Override
    public void onTappedCancel() {
        mTouchState = TOUCH_NONE;
    }

    /**
     * Order matters: the node is initialised before joining the scene at z −round(y), and
     * riseBegin() creates mSprite before updates start. forcePositionUpdate() then places the node
     * and registers it with the ground collision checker.
     */
    public void spawnAt(float x, float y, float scale) {
        // game object
        mWorldPosition.set(x, y);
        mScaleFactor = scale;
        
        // scene graph
        this.init();
        mScene.addChild(this, -Math.round(y));
        
        riseBegin();
        
        scheduleUpdate();
        forcePositionUpdate();
    }
    
    @Override
    public void touchDragBy(float dx, float dy) {
        // A drag confirms a pending tap. Deltas overwrite rather than add, so only the last drag
        // before an update moves the node.
        if(mTouchState == TOUCH_BEGIN) {
            mTouchState = TOUCH_HELD;
        }
        
        if(mTouchState != TOUCH_NONE) {
            mTouchX = dx;
            mTouchY = dy;
        }
    }
    
    @Override
    public int touchScrollAllowance() {
        return 1;
    }

    /**
     * Updates sound first, then advances the current step. Each branch either waits on mTimeInStep
     * or finishes its step.
     */
    @Override
    public void update(float delta) {
        soundUpdate(delta);

        mTimeInStep += delta;
        
        switch(mStep) {
        // Detaching runs cleanup(), which unregisters the node and stops updates.
        case STEP_DONE:
            removeFromParentAndCleanup(true);
            break;
        case STEP_START:
            break;
        // Movement starts 0.4 s into the step. Speed grows by 9/s² and height by speed·delta,
        // clamped at the sky offset. Reaching it starts MAGNET at exactly that height.
        case STEP_RISE:
            if(mTimeInStep >= 0.4f) {
                animateBigHeart(delta);

                mSpeedY += RISE_ACCEL_Y * delta;
                mHeight += mSpeedY * delta;

                if(mHeight >= mScene.getSkyScreenOffsetY()) {
                    mHeight = mScene.getSkyScreenOffsetY();
                    
                    magnetBegin(true);
                }
                mSprite.setPosition(contentSize().width / 2, mHeight);
                
                resolveTouch();
            }
            break;
        // Each frame applies touch and cycles the big heart. It drags the seized cloud toward this
        // node at up to 300/200 units per second, switching to heartsBegin() once within 20. With
        // no cloud it searches again every 0.1 s. For example, a cloud 100 units to the left at
        // delta 0.02 moves 6 units right.
        case STEP_MAGNET:
            resolveTouch();
            
            animateBigHeart(delta);
            if(mCloud != null) {
                // cloud
                float moveX = mWorldPosition.x - mCloud.mWorldPosition.x;
                float moveY = mWorldPosition.y - mCloud.mWorldPosition.y;
                
                float distance = (float) Math.sqrt(moveX*moveX + moveY*moveY);
                
                if(distance > 20) {
                    mCloud.mWorldPosition.x += moveX / distance * MAGNET_ATTRACTION_X * delta;
                    mCloud.mWorldPosition.y += moveY / distance * MAGNET_ATTRACTION_Y * delta;
                } else {
                    heartsBegin();
                }
            } else {
                // no cloud
                mTimer += delta;
                if(mTimer > .1f) {
                    mTimer = 0;
                    
                    // seek new cloud
                    magnetBegin(false);
                }
            }
            
            // For the first π s the scale pulses 1 ± 0.25 via sin(6t), a period of about 1.05 s.
            // After that it shrinks by 2 per second. At π + 0.5 ≈ 3.64 s without contact the
            // effect releases any cloud and ends.
            float offset = mTimeInStep;
            
            // Only the first three heart sprites are used here, and at most one starts per frame.
            animateLittleHearts(3);

            if(offset < (Math.PI)) {
                float scale = 1 + (float) Math.sin(offset * 6.0f) * 0.25f;
                mSprite.setScale(mScaleFactor * scale);
            } else {
                float scale = 1 + ((float) Math.PI - offset) * 2.0f;
                mSprite.setScale(mScaleFactor * scale);
                
                if(mTimeInStep > ((float) Math.PI + 0.5f)) {
                    mSprite.setScale(0.0f);
                    if(mCloud != null)
                        mCloud.unseize();
                    mTimeInStep = 0;
                    mStep = STEP_DONE;
                }
            }
            break;
        // After 0.8 s the eyes are hidden and the sheep is born one world unit lower in depth
        // order, at the current height and cloud size. A flock above 14 unlocks sign 36, and the
        // falling sound starts.
        case STEP_EYES:
            if(mTimeInStep >= 0.8f) {
                m2ndSprite.setVisible(false);
                mStep = STEP_APPEAR;
                mTimeInStep = 0;
                
                mScene.birthSheep(mWorldPosition.x, mWorldPosition.y + 1, mHeight, mCloudSize);
                if(mScene.sheepTracker.getFlockSize() > 14)
                    mScene.signManager.unlockSign(36);
                
                solveBreedSign();
                
                Sounds sounds = Sounds.getInstance();
                int priority = sounds.calculatePriority(this, 80);
                mSound = sounds.playSoundRandom(Sounds.LIST_BABY_SHEEP_FALLING, false, this, 1.0f, 0f, priority);
            }
            break;
        // Waits 1.5 s for the born sheep's entrance before detaching this node.
        case STEP_APPEAR:
            if(mTimeInStep >= 1.5f) {
                removeFromParentAndCleanup(true);
                mStep = STEP_FALL;
                mTimeInStep = 0;
            }
            break;
        case STEP_FALL:
            mStep = STEP_DONE;
            break;
        // Each frame starts one pop on the first idle heart of all nine, at a random spot 35–105
        // by 30–60 in mSprite's local space. Scales here are not corrected for the parent. After
        // 2.5 s the eyes begin.
        case STEP_HEARTS:
            for(int i = 0; i < mHearts.length; i++) {
                if(mHearts[i].getActionByTag(TAG_HEART_ACTION) != null) {
                    continue;
                }
                
                CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fx03_01.png");

                mHearts[i].setDisplayFrame(frame);
                float x = mScene.random.nextFloat() * 70 + 35;
                float y = mScene.random.nextFloat() * 30 + 30;
                mHearts[i].setPosition(x, y);
                mHearts[i].setScale(0.01f);
                float duration = mScene.random.nextFloat() * 0.2f + 0.1f;
                CCScaleTo up = CCScaleTo.actionWithDuration(CCScaleTo.class, duration, 1.25f);
                CCScaleTo down = CCScaleTo.actionWithDuration(CCScaleTo.class, duration, 0.01f);
                CCSequence wave = CCSequence.actions(up, down);
                wave.setTag(TAG_HEART_ACTION);
                mHearts[i].runAction(wave);
                break;
            }
            if(mTimeInStep > 2.5f) {
                eyesBegin();
            }
            break;
        // Opacity falls linearly from 255 to 0 over 0.75 s. For example, at 0.3 s the factor is
        // 0.4, giving 153.
        case STEP_FADE:
            animateBigHeart(delta);
            if(mTimeInStep > (NUMBER_OF_FADE_FRAMES * FRAME_TIME_MULTIPLIER)) {
                mStep = STEP_DONE;
                mSprite.setOpacity(0);
                break;
            }
            float factor = mTimeInStep / (NUMBER_OF_FADE_FRAMES * FRAME_TIME_MULTIPLIER);
            int opacity = Math.round(255 * (1 - factor));
            mSprite.setOpacity(opacity);
            break;
        }
    }
    
    @Override
    public float getCollisionHeight() {
        return 0f;
    }

    @Override
    public int getCollisionType() {
        return 0;
    }

	@Override
	public float getRadius() {
		return 20;
	}

	@Override
	public float getSquareRadius() {
		return CONTACT_RANGE_SQ;
	}

    /**
     * Non-solid and ignoring collisions, so ground objects pass through it.
     */
    @Override
    public boolean isSolid() {
        return false;
    }

	@Override
	public void onCollide(ICollisionObject other) {
		// ignored
	}
	
	@Override
	public int getSaveKey() {
		return 7;
	}

    /**
     * 0: spawnAtX
     * 1: spawnAtY
     * 2: scale
     * 3: load flag
     */
    @Override
    public boolean read(DataInputStream dataInput) throws IOException {
        // All four values are read even when unused, keeping the stream aligned for the next
        // record. A false flag spawns nothing and returns false.
        float x, y, scale;
        x = dataInput.readFloat();
        y = dataInput.readFloat();
        scale = dataInput.readFloat();

        boolean load = dataInput.readBoolean();
        
        if(load) {
            // A loaded instance skips the rise: it jumps to the sky height and enters MAGNET at
            // once to search for a cloud.
            spawnAt(x, y, scale);

            mHeight = mScene.getSkyScreenOffsetY();
            // Cancels riseBegin()'s grow-in wave, which would otherwise keep overwriting the scale
            // set here.
            mSprite.stopAllActions();
            mSprite.setScale(1f * scale);
            
            magnetBegin(true);
            mSprite.setPosition(contentSize().width / 2, mHeight);
            
            return true;
        }

        return false;
    }
    
    @Override
    public void write(DataOutputStream dataOutput) throws IOException {
        // Field order must match read(): x, y, scale, then the resume flag.
        dataOutput.writeFloat(mWorldPosition.x);
        dataOutput.writeFloat(mWorldPosition.y);
        dataOutput.writeFloat(mScaleFactor);
        
        // The flag is false once the step is DONE, APPEAR or FALL, that is, after the sheep has
        // been born. An instance saved then is not restored.
        dataOutput.writeBoolean( !(mStep == STEP_DONE)
        		&& mStep != STEP_DONE && mStep != STEP_APPEAR && mStep != STEP_FALL
        );
    }
}
