/*
 * Plans a sheep's walk to a goal as a list of waypoints, adding detour corners around solid ground
 * obstacles found chunk by chunk along the straight line, and can draw those paths and obstacles
 * for debugging. plot builds the waypoint lists with the goal always last. advanceStep moves
 * mCurrentStep forward and exposes the next waypoint in mCurrentX/mCurrentY; once only the goal
 * remains, it replots from the sheep's position. mLastCollision is shared by plot and advanceStep,
 * so a replot that meets the same obstacle again stops detouring. When DEBUGGING is on, a plot
 * that reaches its end hands the path to the shared DebugNode, which keeps recent paths as vertex
 * buffers for draw.
 */
package com.hg.cloudsandsheep.objects.sheep;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

public class SheepWalkPath {
    public static boolean DEBUGGING = false;
    
    /**
     * Clearance around an obstacle's position on each axis; it defines the box tested against the
     * walking line, and when detouring x also gets the prop's radius added.
     */
    private static final float MIN_DISTANCE_X = 22f, MIN_DISTANCE_Y = 11f;
    
    Sheep mSheep;
    
    
    /**
     * Parallel waypoint lists, where index i in both is one waypoint; after plot or set the goal
     * is always the last element.
     */
    ArrayList<Float> mPathX, mPathY;
    /**
     * Index of the waypoint currently being walked to; plot and set reset it to 0.
     */
    int mCurrentStep = 0;
    /**
     * Kept so that advanceStep can replot toward the same goal from the sheep's current position.
     */
    CGGeometry.CGPoint goal = new CGGeometry.CGPoint();
    /**
     * Coordinates of the current waypoint, copied from the lists at mCurrentStep whenever the step
     * changes.
     */
    float mCurrentX = 0f, mCurrentY = 0f;
    
    


    public SheepWalkPath(Sheep sheep) {
        mSheep = sheep;
        
        mPathX = new ArrayList<Float>();
        mPathY = new ArrayList<Float>();
    }
    
    /**
     * Created on the first getDebugNode call and reused afterwards, so every path feeds the same
     * debug node.
     */
    private static DebugNode sDebugNode = null;
    public static DebugNode getDebugNode() {
        if (sDebugNode == null) {
            sDebugNode = new DebugNode();
        }
        return sDebugNode;
    }
    
    /**
     * Draws recent paths and solid prop footprints as GL lines in a map space scaled by mFactor,
     * with y stretched by FACTOR_Y so that flat pasture heights stay readable.
     */
    public static class DebugNode extends CCNode implements CCProtocols.CCRGBAProtocol {
        private static final float FACTOR_Y = 4f;
        private static final int MAX_NUMBER_OF_PATHS_DISPLAYED = 5;
        
        
        private CCTypes.ccColor3B mColor = new CCTypes.ccColor3B(0xff, 0xff, 0xff);
        private float mAlpha = 1f;
        private float mFactor = 1f;
        /**
         * Most recent strip; mPathStrips and mPathLens hold the recent strips and their vertex
         * counts in matching order, oldest at the head.
         */
        private FloatBuffer mPathStrip = null;
        private int mPathLen = 0;
        private LinkedList<FloatBuffer> mPathStrips = new LinkedList<FloatBuffer>();
        private LinkedList<Integer> mPathLens = new LinkedList<Integer>();
        
        
        private FloatBuffer mPropLines = null;
        private int mPropCount = 0;
        
        
        /**
         * Example: with mFactor 0.5, x 100 maps to 50, while transformY maps y 10 to 10*4*0.5 =
         * 20.
         */
        private float transformX(float x) {
            return x * mFactor;
        }
        private float transformY(float y) {
            return y * FACTOR_Y * mFactor;
        }
        
        @Override
        public CCTypes.ccColor3B color() {
            return mColor;
        }
        @Override
        public void setColor(CCTypes.ccColor3B newColor) {
            mColor.set(newColor);
        }
        @Override
        public void setColor(int r, int g, int b) {
            mColor.set(r, g, b);
        }


        @Override
        public int opacity() {
            // Example: mAlpha 0.5 gives round(127.5) = 128.
            return Math.round(255f * mAlpha);
        }

        @Override
        public void setOpacity(int alpha) {
            mAlpha = alpha / 255f;
        }

        @Override
        public void setOpacityModifyRGB(boolean arg0) {
            // nothing to do
        }

        /**
         * Texture and color arrays are switched off so that glColor4f colours the plain vertex
         * lines uniformly, and they are switched back on at the end for the nodes drawn after this
         * one.
         */
        @Override
        public void draw() {
            // disable stuff
            GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
            GLES10.glDisable(GLES10.GL_TEXTURE_2D);
            
            
            // draw paths
            GLES10.glLineWidth(3f);
            int size = mPathStrips.size();
            float calpha;
            for (int i = 0; i < size; i++) {
                // Index 0 is the oldest strip. i=0 gives calpha 1 and colour (0.5, 0.3, 0); i=4
                // gives calpha 0.2 and (0.9, 0.06, 0); i=5 gives calpha 0 and pure red.
                calpha = 1f - (i * 1f / (float)MAX_NUMBER_OF_PATHS_DISPLAYED);
                
                GLES10.glColor4f(
                        1f - .5f * calpha,
                        .3f * calpha,
                        0,
                        mAlpha
                );
                GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, mPathStrips.get(i));
                GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, 0, mPathLens.get(i));
            }

            // draw solid props
            GLES10.glLineWidth(7f);
            if (mPropLines != null) {
                GLES10.glColor4f(
                        1f,
                        1f,
                        0,
                        mAlpha
                );
                GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, mPropLines);
                // Each segment has two vertices, so the vertex count is twice the number of props.
                GLES10.glDrawArrays(GLES10.GL_LINES, 0, mPropCount*2);
            }

            // restore enabled stuff
            GLES10.glLineWidth(1f);
            GLES10.glColor4f(1f, 1f, 1f, 1f);
            GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
            GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        }
        
        /**
         * Builds one line strip whose first vertex is the sheep's current world position, followed
         * by every waypoint, so len waypoints give len+1 vertices.
         */
        public void generatePath(SheepWalkPath path) {
            int len = path.mPathX.size();
            float[] dataPoints = new float[(len+1)*2];

            dataPoints[0] = transformX(path.mSheep.getWorldPosition().x);
            dataPoints[1] = transformY(path.mSheep.getWorldPosition().y);

            for (int i = 0; i < len; i++) {
                int index = i * 2;

                float xC = path.mPathX.get(i);
                float yC = path.mPathY.get(i);

                dataPoints[index + 2] = transformX(xC);
                dataPoints[index + 3] = transformY(yC);
            }

            mPathStrip = makeFloatBuffer(dataPoints);
            mPathLen = dataPoints.length / 2;
            // The check runs before adding, so the list settles at six strips: at size 6 the
            // oldest is dropped and a new one is appended.
            if (mPathStrips.size() > MAX_NUMBER_OF_PATHS_DISPLAYED) {
                mPathStrips.poll();
                mPathLens.poll();
            }
            mPathStrips.add(mPathStrip);
            mPathLens.add(mPathLen);
        }
        
        /**
         * Each solid prop becomes a horizontal segment of width 2r at its y, giving a flat
         * footprint that matches the x-wide clearance used in plot.
         */
        public void generatePropMap(ArrayList<PropSprite> props) {
            ArrayList<float[]> segments = new ArrayList<float[]>();
            CGGeometry.CGPoint wPos;
            float r;
            for (PropSprite p: props) {
                if (p.isSolid()) {
                    wPos = p.getWorldPosition();
                    r = p.getRadius();
                    segments.add(new float[] {
                            transformX(wPos.x - r),
                            transformY(wPos.y),
                            transformX(wPos.x + r),
                            transformY(wPos.y),
                    });
                }
            }

            mPropCount = segments.size();
            
            // Four floats of four bytes per segment; a direct buffer in native order is what
            // glVertexPointer reads from.
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(mPropCount * 4 * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuf = byteBuf.asFloatBuffer();
            
            for (float[] segment: segments) {
                floatBuf.put(segment);
            }
            // Rewinds the buffer so GL reads from the first vertex instead of from the end of what
            // was written.
            floatBuf.position(0);
            
            mPropLines = floatBuf;
        }
        
        /**
         * Chooses the smaller of the two scales so that the whole world (width by height*FACTOR_Y)
         * fits, then centres it. Example: size 800x480, width 1600, height 100 gives fWidth 0.5
         * and fHeight 1.2, so mFactor is 0.5 and the offset is (0, 140).
         */
        public void initWithSize(CGGeometry.CGSize size, float width, float height) {
            init();

            setAnchorPoint(0, 0);
            setPosition(0, 0);
            
            float fWidth = size.width / width;
            float fHeight = size.height / (height * FACTOR_Y);

            mFactor = Math.min(fWidth, fHeight);
            
            
            float deltaWidth = (size.width - width * mFactor) * 0.5f;
            float deltaHeight = (size.height - height * FACTOR_Y * mFactor) * 0.5f;
            setPosition(deltaWidth, deltaHeight);
        }
        
        protected FloatBuffer makeFloatBuffer(float[] data) {
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(data.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuf = byteBuf.asFloatBuffer();
            floatBuf.put(data);
            floatBuf.position(0);
            return floatBuf;
        }
    }


    
    
    /**
     * Obstacle of the most recent detour. plot sets it; it is cleared when plot meets the same
     * obstacle again or when advanceStep finishes the path.
     */
    private ICollisionObject mLastCollision;
    /**
     * Returns true while there is still a waypoint to walk to. Example: with [w0, w1, goal], step
     * 1 yields w1. Step 2 is the goal index, so plot runs from the sheep's position and resets the
     * step to 0. If that plot finds a clear line, the next call reaches step 1 on a one-element
     * list and returns false.
     */
    public boolean advanceStep() {
        mCurrentStep++;
        
        if (mCurrentStep < mPathX.size() - 1) {
            mCurrentX = mPathX.get(mCurrentStep);
            mCurrentY = mPathY.get(mCurrentStep);
            return true;
        }
        
        if (mCurrentStep < mPathX.size()) {
            CGGeometry.CGPoint wPos = mSheep.getWorldPosition();
            plot(wPos.x, wPos.y, goal.x, goal.y);
            return true;
        }

        mLastCollision = null;
        return false;
    }
    
    /**
     * Creates a path from the current location to a given goal. The goal is
     * always the last point of the path; if an obstacle lies on the direct
     * line, waypoints around it are inserted before the goal.
     */
    public void plot(float currentX, float currentY, float goalX, float goalY) {
        // Stored before anything else so that advanceStep can replot toward the same goal.
        goal.set(goalX, goalY);

        
        // clear list to start over
        mPathX.clear();
        mPathY.clear();
        mCurrentStep = 0;
        
        // the goal will always be the last point on the path
        mPathX.add(goalX);
        mPathY.add(goalY);

        // On a vertical line the slope below would divide by zero, so the obstacle scan is skipped
        // and the path is just the goal.
        if (currentX == goalX) {
            mCurrentX = mPathX.get(mCurrentStep);
            mCurrentY = mPathY.get(mCurrentStep);
            return;
        }
        
        float worldWidth = mSheep.mScene.collisionCheckerGround.getWorldChunkWidth();
        float xCurrent;
        
        float minX, maxX;
        minX = Math.min(currentX, goalX);
        maxX = Math.max(currentX, goalX);
        

        // Line y = slope*x + b through the sheep and the goal, used to intersect obstacle boxes.
        float slope = (currentY - goalY) / (currentX - goalX);
        float b = currentY - slope * currentX;

        // start checking chunks at the sheep's end of the line
        xCurrent = currentX;
        boolean checkFurther = true;
        // checkFurther is computed before xCurrent moves, so one chunk at or past the goal is
        // still scanned. Example: currentX 10, goalX 250, chunk width 100 scans x 10, 110, 210 and
        // 310.
        while (checkFurther) {
            @SuppressWarnings("unchecked")
            ArrayList<ICollisionObject> props = (ArrayList<ICollisionObject>) mSheep.mScene.collisionCheckerGround.getChunkFor(xCurrent, 0).get(1);

            float distX, distY, distanceToSheep, minDistance = Float.MAX_VALUE;
            ICollisionObject closestProp = null;
            for (ICollisionObject prop: props) {
                if (prop.isSolid()) {
                    /*
                     * check if prop is one that we need to avoid, meaning it's
                     * currently on the path between sheep and goal.
                     */
                    CGGeometry.CGPoint propPos = prop.getWorldPosition();


                    // Only collision type 1 is tested, using a box of ±22 by ±11 around the prop.
                    if (prop.getCollisionType() == 1) {
                        float mLeft = propPos.x - MIN_DISTANCE_X;
                        float mRight = propPos.x + MIN_DISTANCE_X;
                        float mBottom = propPos.y - MIN_DISTANCE_Y;
                        float mTop = propPos.y + MIN_DISTANCE_Y;
                        // Points where the line crosses the box's bottom and top edges (as x) and
                        // its left and right edges (as y).
                        float xBottom = (mBottom - b) / slope;
                        float xTop = (mTop - b) / slope;
                        float yLeft = slope * mLeft + b;
                        float yRight = slope * mRight + b;
                        
                        // The prop blocks the way if the line crosses any box edge within that
                        // edge's span and inside the walked x range [minX, maxX].
                        if (( (xBottom < maxX && xBottom > minX && mLeft < xBottom && xBottom < mRight)
                             |(xTop < maxX && xTop > minX && mLeft < xTop && xTop < mRight)      
                             |(mBottom < yLeft && yLeft < mTop && mLeft < maxX && mLeft > minX)
                             |(mBottom < yRight && yRight < mTop && mRight < maxX && mRight > minX)
                        )) {
                            /*
                             * This prop lies on the line we'd walk; keep it if
                             * it's the closest to the sheep so far (vertical
                             * distance weighted double).
                             */
                            distX = propPos.x - currentX;
                            distY = propPos.y - currentY;
                            // y is doubled before squaring; a prop 10 right and 10 up scores 100 +
                            // 400 = 500.
                            distanceToSheep = distX*distX + (distY * 2f)*(distY * 2f);
                            if (distanceToSheep < minDistance) {
                                closestProp = prop;
                                minDistance = distanceToSheep;
                            }
                                
                        }
                    }
                }
            }

            if (closestProp != null) {
                // Meeting the previous obstacle again leaves the path as the goal alone, and
                // clearing mLastCollision lets a later plot detour around it again.
                if (closestProp == mLastCollision) {
                    // Already heading to this prop: Abort
                    mLastCollision = null;
                    break;
                }
                mLastCollision = closestProp;
                
                
                CGGeometry.CGPoint propPos = closestProp.getWorldPosition();
                float pWidthHalf = MIN_DISTANCE_X + closestProp.getRadius();
                float pHeightHalf = MIN_DISTANCE_Y;

                // Corner offsets on the goal's side and on the sheep's side of the prop; the x
                // offset includes the prop radius.
                float xDirection = goalX < propPos.x ? -pWidthHalf : pWidthHalf;
                float yDirection = goalY < propPos.y ? -pHeightHalf : pHeightHalf;
                float xDirectionSheep = currentX < propPos.x ? -pWidthHalf : pWidthHalf;
                float yDirectionSheep = currentY < propPos.y ? -pHeightHalf : pHeightHalf;
                
                float xCurrentDir = xDirectionSheep;
                float yCurrentDir = yDirectionSheep;
                
                
                float newX, newY;
                
                // walk around obstacle and try to end at the opposite
                boolean goingUp = true;
                int i = 0;
                // Inserts corners starting at the sheep's side, switching one axis per pass toward
                // the goal's corner; goingUp is computed before switching, so the pass that
                // inserts the goal-side corner is the last. Example: sheep bottom-left and goal
                // top-right give three corners; if both lie on the same corner, only one is added.
                do {
                    goingUp = xCurrentDir == xDirection && yCurrentDir == yDirection ? false : true;
                    newX = propPos.x + xCurrentDir;
                    newY = propPos.y + yCurrentDir;

                    // Randomly pick which axis is switched to the goal's side first.
                    if (Math.random() < .5f) {
                        if (yCurrentDir != yDirection) {
                            yCurrentDir = yDirection;
                        } else {
                            if (xCurrentDir != xDirection) {
                                xCurrentDir = xDirection;
                            }
                        }
                    } else {
                        if (xCurrentDir == xDirection) {
                            if (yCurrentDir != yDirection) {
                                yCurrentDir = yDirection;
                            }
                        } else {
                            xCurrentDir = xDirection;
                        }
                    }

                    
                    
                    // check for borders
                    if (newX < 0) {
                        newX += pWidthHalf * 2f;
                    }
                    if (newX > mSheep.mScene.getPastureWidth()) {
                        newX -= pWidthHalf * 2f;
                    }
                    if (newY < 0) {
                        newY += pHeightHalf * 2;
                    }
                    if (newY > mSheep.mScene.getPastureHeight()) {
                        newY -= pHeightHalf * 2;
                    }
                    // Inserting at i keeps the corners in walking order, ahead of the goal at the
                    // end.
                    mPathX.add(i, newX);
                    mPathY.add(i, newY);
                    i++;
                    
                } while (goingUp);
                
                // Only the first blocking obstacle gets a detour; the rest of the line is checked
                // again when advanceStep replots at the goal.
                break;
            }

            // walk :)
            if (currentX > goalX) {
                checkFurther = xCurrent > goalX;
                xCurrent -= worldWidth;
            } else {
                checkFurther = xCurrent < goalX;
                xCurrent += worldWidth;
            }
        }
        
        
        
        
        // Step is 0 here, so this is the first detour corner, or the goal when no detour was
        // added.
        mCurrentX = mPathX.get(mCurrentStep);
        mCurrentY = mPathY.get(mCurrentStep);
        
        
        if (DEBUGGING) getDebugNode().generatePath(this);
    }
    
    
    /**
     * Replaces the path with the goal alone, with no obstacle check; mLastCollision is left as it
     * was.
     */
    public void set(float x, float y) {
        goal.set(x, y);

        // clear list to start over
        mPathX.clear();
        mPathY.clear();
        mCurrentStep = 0;

        // the goal will always be the last point on the path
        mPathX.add(x);
        mPathY.add(y);
        
        mCurrentX = mPathX.get(mCurrentStep);
        mCurrentY = mPathY.get(mCurrentStep);
    }
    

}
