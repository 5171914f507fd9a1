/*
 * Draws a node's scene into an off-screen texture, then draws that texture back as a mesh of
 * textured triangles whose corners effects can move to warp the picture. CCGridBase holds the
 * shared state: grid size, texture, per-cell step, flip flag and reuse counter. It also sets up
 * the projections and the orientation transform. CCGrid3D shares lattice points between
 * neighbouring cells, so the mesh bends as one surface. CCTiledGrid3D gives each cell its own four
 * corners, so tiles can separate. The call order is gridWithSize, which runs initWithSize and
 * builds the vertices, then beforeDraw, the scene drawing, and afterDraw, which ends the capture
 * and calls blit.
 */
package com.hg.android.cocos2d;

import static com.hg.android.cocos2d.support.CGPointExtension.ccp;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLU;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCDirector.ccDeviceOrientation;
import com.hg.android.cocos2d.CCTexture2D.Texture2DPixelFormat;
import com.hg.android.cocos2d.CCTypes.ccGridSize;
import com.hg.android.cocos2d.CCTypes.ccQuad3;
import com.hg.android.cocos2d.CCTypes.ccVertex3F;
import com.hg.android.cocos2d.support.ccUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Only a container for the three nested grid classes; it has no state of its own.
 */
public class CCGrid {

    /**
     * blit, calculateVertexPoints and reuse throw here, so a subclass must override them. Because
     * initWithSize calls calculateVertexPoints, building a plain CCGridBase through gridWithSize
     * fails.
     */
    public static class CCGridBase extends NSObject {

        /**
         * Receives the texture once in initWithSize and then brackets each frame's drawing in
         * beforeDraw and afterDraw.
         */
        protected CCGrabber grabber_;

        /**
         * Stored only; deactivating through setActive also restores the director's projection.
         */
        protected boolean active_;

        /**
         * Counts pending reuse calls: each subclass reuse with a positive value copies the current
         * vertices into originalVertices and subtracts one.
         */
        protected int reuseGrid_;

        /**
         * Columns in x and rows in y; both are used as divisors for the steps and as loop bounds
         * for the mesh.
         */
        protected ccGridSize gridSize_;
        protected CCTexture2D texture_;
        /**
         * Cached point handed out by step(); the same object is overwritten on every call.
         */
        private CGPoint __step;
        /**
         * Width in pixels of one cell: the content width divided by the column count, for example
         * 480 / 15 = 32.
         */
        protected float stepX_;

        protected float stepY_;

        /**
         * When true, texture v coordinates are measured down from the top of the image content
         * instead of up from the bottom.
         */
        protected boolean isTextureFlipped_;

        /**
         * Allocates the subclass and initialises it over the given texture.
         */
        public static <T extends CCGridBase> T gridWithSize(Class<T> klass, ccGridSize gridSize, CCTexture2D texture,
                boolean flip) {
            T p = alloc(klass);
            p.initWithSize(gridSize, texture, flip);
            return p;
        }

        /**
         * Allocates the subclass and initialises it over a new blank texture sized to the window.
         */
        public static <T extends CCGridBase> T gridWithSize(Class<T> klass, ccGridSize gridSize) {
            T p = alloc(klass);
            p.initWithSize(gridSize);
            return p;
        }

        public boolean active() {
            return active_;
        }

        public void afterDraw(CCNode t) {
            grabber_.afterRender(texture_);

            // set3DProjection loads identity into the modelview, so the orientation and camera
            // transforms must come after it.
            set3DProjection();

            applyLandscape();

            // The camera is applied only when dirty. Translating to the anchor point first and
            // back afterwards makes the camera act about the node's anchor rather than its origin.
            if (t.camera().dirty()) {

                CGPoint offset = t.anchorPointInPixels();

                // XXX: Camera should be applied in the AnchorPoint
                GLES10.glTranslatef(offset.x, offset.y, 0);
                t.camera().locate();
                GLES10.glTranslatef(-offset.x, -offset.y, 0);
            }

            // Binds the captured texture so that blit samples what was just drawn.
            GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture_.name());

            blit();
        }

        /**
         * Rotates the modelview about the display centre to match the device orientation. For
         * landscape the final translate swaps w and h because the axes swap after a 90 degree
         * turn; for a 480x320 display that is translate(240,160), rotate, translate(-160,-240).
         * Portrait leaves the matrix untouched.
         */
        public void applyLandscape() {
            CCDirector __director = CCDirector.sharedDirector();
            CGSize size = __director.displaySizeInPixels();
            float w = size.width / 2.0f;
            float h = size.height / 2.0f;

            ccDeviceOrientation orientation = __director.deviceOrientation();

            switch (orientation) {
            case kCCDeviceOrientationPortrait:
                break;
            case kCCDeviceOrientationLandscapeLeft:
                GLES10.glTranslatef(w, h, 0);
                GLES10.glRotatef(-90, 0, 0, 1);
                GLES10.glTranslatef(-h, -w, 0);
                break;
            case kCCDeviceOrientationLandscapeRight:
                GLES10.glTranslatef(w, h, 0);
                GLES10.glRotatef(90, 0, 0, 1);
                GLES10.glTranslatef(-h, -w, 0);
                break;
            case kCCDeviceOrientationPortraitUpsideDown:
                GLES10.glTranslatef(w, h, 0);
                GLES10.glRotatef(180, 0, 0, 1);
                GLES10.glTranslatef(-w, -h, 0);
                break;
            }
        }

        /**
         * Switches to a pixel-exact orthographic projection before the scene is drawn into the
         * texture; it must be paired with a later afterDraw.
         */
        public void beforeDraw() {
            set2DProjection();
            grabber_.beforeRender(texture_);
        }

        public void blit() {
            // XXX: Should be implemented in subclasses.
            throw new UnsupportedOperationException("GridBase Abstract class needs implementation");
        }

        public void calculateVertexPoints() {
            // XXX: Should be implemented in subclasses.
            throw new UnsupportedOperationException("GridBase Abstract class needs implementation");
        }

        /**
         * setActive(false) puts the director's projection back before the object is released.
         */
        public void dealloc() {
            CCMacros.CCLOGINFO("cocos2d: deallocing " + getClass());
            setActive(false);

            super.dealloc();
        }

        public CCGrabber grabber() {
            return grabber_;
        }

        public ccGridSize gridSize() {
            return gridSize_;
        }

        /**
         * Both grid dimensions must be positive. The steps divide the texture's content size, not
         * its power-of-two size, so the mesh covers only the image area.
         */
        public void initWithSize(ccGridSize gridSize, CCTexture2D texture, boolean flipped) {
            active_ = false;
            reuseGrid_ = 0;
            gridSize_ = gridSize;

            // Has to come first because the step computation reads texture_.
            setTexture(texture);

            isTextureFlipped_ = flipped;

            CGSize texSize = texture_.contentSizeInPixels();

            stepX_ = texSize.width / gridSize_.x;
            stepY_ = texSize.height / gridSize_.y;

            grabber_ = new CCGrabber();
            grabber_.init();

            // The grabber is given the texture once here; beforeDraw and afterDraw later pass the
            // same texture to it.
            grabber_.grab(texture_);

            // Runs last because it needs the steps and the flip flag set above.
            calculateVertexPoints();

        }

        /**
         * Rounds the window size up to powers of two for the texture but keeps the real size as
         * its content size. A 480x320 window gives a 512x512 texture while the steps still use
         * 480x320.
         */
        public void initWithSize(ccGridSize gridSize) {
            CGSize s = CCDirector.sharedDirector().winSizeInPixels();

            int powW = ccUtils.ccNextPOT((int) s.width);
            int powH = ccUtils.ccNextPOT((int) s.height);

            Bitmap b = Bitmap.createBitmap(powW, powH, Bitmap.Config.ARGB_8888);
            CCTexture2D t = new CCTexture2D();
            t.initWithData(b, Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888, powW, powH, s);
            // The bitmap serves only as blank pixel data for initWithData and is released right
            // after.
            b.recycle();

            initWithSize(gridSize, t, false);
        }

        public boolean isTextureFlipped() {
            return isTextureFlipped_;
        }

        public void reuse() {
            throw new UnsupportedOperationException("GridBase Abstract class needs implementation");
        }

        public int reuseGrid() {
            return reuseGrid_;
        }

        /**
         * Window-pixel orthographic projection with the origin at the bottom left and depth -1024
         * to 1024. The first glLoadIdentity acts on whichever matrix mode is current.
         */
        public void set2DProjection() {
            CGSize size = CCDirector.sharedDirector().winSizeInPixels();

            GLES10.glLoadIdentity();
            GLES10.glViewport(0, 0, (int) size.width, (int) size.height);
            GLES10.glMatrixMode(GLES10.GL_PROJECTION);
            GLES10.glLoadIdentity();
            GLES10.glOrthof(0, size.width, 0, size.height, -1024, 1024);
            GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
        }

        /**
         * Perspective with a 60 degree field of view, near 0.5 and far 1500. The eye sits over the
         * display centre at the director's Z eye and looks at the centre of the z=0 plane, with +y
         * up.
         */
        public void set3DProjection() {
            CCDirector director = CCDirector.sharedDirector();
            CGSize size = director.displaySizeInPixels();

            GLES10.glViewport(0, 0, (int) size.width, (int) size.height);
            GLES10.glMatrixMode(GLES10.GL_PROJECTION);
            GLES10.glLoadIdentity();
            GLU.gluPerspective(director.openGLView().gl(), 60, size.width / size.height, 0.5f, 1500);

            GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
            GLES10.glLoadIdentity();
            GLU.gluLookAt(director.openGLView().gl(), size.width / 2, size.height / 2,
                    director.getZEye(), size.width / 2, size.height / 2, 0, 0.0f, 1.0f, 0.0f);

        }

        /**
         * Deactivating reapplies the director's current projection; activating only sets the flag.
         */
        public void setActive(boolean active) {
            active_ = active;
            if (!active) {
                CCDirector director = CCDirector.sharedDirector();

                director.setProjection(director.projection());
            }
        }

        /**
         * Rebuilds the mesh only when the flag actually changes, which also resets any moved
         * vertices and the originalVertices snapshot.
         */
        public void setIsTextureFlipped(boolean flip) {
            if (isTextureFlipped_ != flip) {
                isTextureFlipped_ = flip;
                calculateVertexPoints();

            }
        }

        public void setReuseGrid(int reuseGrid) {
            reuseGrid_ = reuseGrid;
        }

        /**
         * Changes only the stored steps; the mesh keeps its old positions until
         * calculateVertexPoints runs again.
         */
        public void setStep(float x, float y) {
            stepX_ = x;
            stepY_ = y;

        }

        public void setStep(CGPoint step) {
            setStep(step.x, step.y);
        }

        public void setTexture(CCTexture2D texture) {
            texture_ = texture;
        }

        public CGPoint step() {
            if (__step == null)
                __step = new CGPoint();

            __step.set(stepX_, stepY_);
            return __step;

        }

        public CCTexture2D texture() {
            return texture_;
        }

        public String toString() {
            return "<" + getClass() + " = + " + hashCode() + " | Dimensions = " + gridSize_.x + "x" + gridSize_.y
                    + ">";
        }
    }

    /**
     * Vertices lie on a (x+1) by (y+1) lattice shared by adjacent cells. Lattice point (x,y) is
     * vertex x*(gridSize.y+1)+y, column by column; in a 2x2 grid, point (1,0) is vertex 3, whose
     * floats sit at 9 to 11.
     */
    public static class CCGrid3D extends CCGridBase {

        protected float[] originalVertices;

        protected FloatBuffer vertices;
        protected FloatBuffer texCoordinates;
        protected ShortBuffer indices;

        public void blit() {

            // Each cell is two triangles, hence six indices per cell.
            int n = gridSize_.x * gridSize_.y;

            // The colour array is switched off only for this draw and switched back on afterwards.
            GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
            GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertices);
            GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoordinates);
            GLES10.glDrawElements(GLES10.GL_TRIANGLES, n * 6, GLES10.GL_UNSIGNED_SHORT, indices);
            GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);

        }

        public void calculateVertexPoints() {
            float width = (float) texture_.pixelsWide();
            float height = (float) texture_.pixelsHigh();

            float imageH = texture_.contentSizeInPixels().height;

            int x, y, i;

            // Four bytes per float and three floats per lattice point; the buffer is direct and in
            // native order so GL can read it.
            vertices = ByteBuffer.allocateDirect((gridSize_.x + 1) * (gridSize_.y + 1) * 3 * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertices.position(0);
            originalVertices = new float[(gridSize_.x + 1) * (gridSize_.y + 1) * 3];

            texCoordinates = ByteBuffer.allocateDirect((gridSize_.x + 1) * (gridSize_.y + 1) * 2 * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordinates.position(0);

            // Two bytes per short index. The short cast keeps the low 16 bits and GL reads them
            // unsigned, so lattice indices up to 65535 survive.
            indices = ByteBuffer.allocateDirect(gridSize_.x * gridSize_.y * 6 * 2).order(ByteOrder.nativeOrder())
                    .asShortBuffer();
            indices.position(0);

            float[] v, comp_v;

            v = new float[(gridSize_.x + 1) * (gridSize_.y + 1) * 3];
            comp_v = new float[(gridSize_.x + 1) * (gridSize_.y + 1) * 2];
            short[] ind = new short[gridSize_.x * gridSize_.y * 6];

            // Each cell writes all four of its corners, so shared corners are written several
            // times with identical values.
            for (x = 0; x < gridSize_.x; x++) {
                for (y = 0; y < gridSize_.y; y++) {

                    // Only picks where this cell's six indices go in the index array; vertex
                    // storage uses the lattice numbering below.
                    int index = y * gridSize_.x + x;
                    float x1 = x * stepX_;
                    float x2 = x1 + stepX_;
                    float y1 = y * stepY_;
                    float y2 = y1 + stepY_;

                    // a, b, c and d are the bottom-left, bottom-right, top-right and top-left
                    // lattice points. With gridSize.y = 2, cell (1,0) gives a=3, b=6, c=7, d=4.
                    short a = (short) (x * (gridSize_.y + 1) + y);
                    short b = (short) ((x + 1) * (gridSize_.y + 1) + y);
                    short c = (short) ((x + 1) * (gridSize_.y + 1) + (y + 1));
                    short d = (short) (x * (gridSize_.y + 1) + (y + 1));

                    // Triangles a-b-d and b-c-d split the cell along the b to d diagonal.
                    short[] tempIndices = new short[] { a, b, d, b, c, d };

                    System.arraycopy(tempIndices, 0, ind, (index * 6), tempIndices.length);

                    int l1[] = new int[] { a * 3, b * 3, c * 3, d * 3, };
                    ccVertex3F[] e = new ccVertex3F[] { new ccVertex3F(), new ccVertex3F(), new ccVertex3F(),
                            new ccVertex3F(), };
                    e[0].x = x1;
                    e[0].y = y1;
                    e[0].z = 0;
                    e[1].x = x2;
                    e[1].y = y1;
                    e[1].z = 0;
                    e[2].x = x2;
                    e[2].y = y2;
                    e[2].z = 0;
                    e[3].x = x1;
                    e[3].y = y2;
                    e[3].z = 0;

                    int l2[] = new int[] { a * 2, b * 2, c * 2, d * 2, };
                    CGPoint[] p = new CGPoint[] { ccp(x1, y1), ccp(x2, y1), ccp(x2, y2), ccp(x1, y2), };

                    for (i = 0; i < 4; i++) {
                        v[l1[i] + 0] = e[i].x;
                        v[l1[i] + 1] = e[i].y;
                        v[l1[i] + 2] = e[i].z;
                        // Divides by the power-of-two width, so u reaches only content/width at
                        // the right edge, for example 480 / 512 = 0.9375.
                        comp_v[l2[i] + 0] = (p[i].x / width);

                        // Flipped v is (imageH - y) / height; with imageH 320 and height 512, y=0
                        // gives 0.625 and y=320 gives 0.
                        if (isTextureFlipped_) {
                            comp_v[l2[i] + 1] = ((imageH - p[i].y) / height);
                        } else {
                            comp_v[l2[i] + 1] = (p[i].y / height);
                        }
                    }
                }
            }

            vertices.put(v);
            vertices.position(0);

            // Snapshot of the untouched positions that originalVertex reads from.
            System.arraycopy(v, 0, originalVertices, 0, v.length);
            texCoordinates.put(comp_v);
            texCoordinates.position(0);

            indices.put(ind);
            indices.position(0);

        }

        /**
         * Buffer clear only resets position and limit; it does not change the contents.
         */
        public void dealloc() {
            texCoordinates.clear();
            vertices.clear();
            indices.clear();

            super.dealloc();
        }

        /**
         * Returns a fresh copy from the snapshot. pos is a lattice point, so each component runs
         * from 0 to gridSize inclusive.
         */
        public ccVertex3F originalVertex(ccGridSize pos) {
            int index = ((pos.x * (gridSize_.y + 1) + pos.y) * 3);
            float[] ret = originalVertices;
            ccVertex3F vertex = new ccVertex3F();

            vertex.x = ret[index];
            vertex.y = ret[index + 1];
            vertex.z = ret[index + 2];

            return vertex;
        }

        /**
         * Makes the current, possibly moved, vertices the new originals so the next effect starts
         * from them; it does nothing once the counter reaches zero.
         */
        public void reuse() {
            if (reuseGrid_ > 0) {
                // direct buffers have no accessible backing array
                float[] values = new float[vertices.capacity()];
                vertices.position(0);
                vertices.get(values);
                vertices.position(0);

                System.arraycopy(values, 0, originalVertices, 0, values.length);
                reuseGrid_--;
            }
        }

        /**
         * Writes at the lattice slot, then rewinds to 0 because GL reads the buffer from its
         * current position.
         */
        public void setVertex(ccGridSize pos, ccVertex3F vertex) {
            int index = ((pos.x * (gridSize_.y + 1) + pos.y) * 3);

            vertices.position(index);
            vertices.put(vertex.x);
            vertices.put(vertex.y);
            vertices.put(vertex.z);
            vertices.position(0);

        }

        /**
         * Reads the current, possibly moved, position with absolute gets, which do not change the
         * buffer position.
         */
        public ccVertex3F vertex(ccGridSize pos) {
            int index = ((pos.x * (gridSize_.y + 1) + pos.y) * 3);

            ccVertex3F vertex = new ccVertex3F();
            vertex.x = vertices.get(index);
            vertex.y = vertices.get(index + 1);
            vertex.z = vertices.get(index + 2);

            vertices.position(0);

            return vertex;
        }
    }

    /**
     * Each cell owns its own four corners, twelve floats starting at (x*gridSize.y+y)*12, so
     * neighbouring tiles can move apart. Corners are stored bl, br, tl, tr, an order that differs
     * from CCGrid3D.
     */
    public static class CCTiledGrid3D extends CCGridBase {

        float[] originalVertices;

        FloatBuffer vertices;
        FloatBuffer texCoordinates;
        ShortBuffer indices;

        public void blit() {
            int n = gridSize_.x * gridSize_.y;

            GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
            GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertices);
            GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoordinates);
            GLES10.glDrawElements(GLES10.GL_TRIANGLES, n * 6, GLES10.GL_UNSIGNED_SHORT, indices);
            GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);

        }

        public void calculateVertexPoints() {
            int x, y;

            float width = (float) texture_.pixelsWide();
            float height = (float) texture_.pixelsHigh();
            float imageH = texture_.contentSizeInPixels().height;

            // Cells times four corners times three floats times four bytes.
            vertices = ByteBuffer.allocateDirect(gridSize_.x * gridSize_.y * 4 * 3 * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordinates = ByteBuffer.allocateDirect(gridSize_.x * gridSize_.y * 4 * 2 * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            indices = ByteBuffer.allocateDirect(gridSize_.x * gridSize_.y * 6 * 2).order(ByteOrder.nativeOrder())
                    .asShortBuffer();

            originalVertices = new float[gridSize_.x * gridSize_.y * 4 * 3];

            float v[] = new float[gridSize_.x * gridSize_.y * 4 * 3];

            float comp_v[] = new float[gridSize_.x * gridSize_.y * 4 * 2];
            short ind[] = new short[gridSize_.x * gridSize_.y * 6];

            for (x = 0; x < gridSize_.x; x++) {
                for (y = 0; y < gridSize_.y; y++) {
                    int index = x * gridSize_.y + y;

                    float x1 = x * stepX_;
                    float x2 = x1 + stepX_;
                    float y1 = y * stepY_;
                    float y2 = y1 + stepY_;

                    // each tile owns four vertices: bl, br, tl, tr
                    short a = (short) (index * 4);
                    short b = (short) (index * 4 + 1);
                    short c = (short) (index * 4 + 2);
                    short d = (short) (index * 4 + 3);

                    // With corners ordered bl, br, tl, tr, triangles a-b-c and b-c-d split the
                    // tile along the br to tl diagonal.
                    short[] tempIndices = new short[] { a, b, c, b, c, d };

                    System.arraycopy(tempIndices, 0, ind, index * 6, tempIndices.length);

                    // Float offsets of the four corners. With gridSize.y = 3, cell (1,2) has index
                    // 5, giving 60, 63, 66, 69 here and 40, 42, 44, 46 for the texture
                    // coordinates.
                    int l1[] = new int[] { (index * 12) + (0), (index * 12) + (3), (index * 12) + (6),
                            (index * 12) + (9), };
                    ccVertex3F[] e = new ccVertex3F[] { new ccVertex3F(), new ccVertex3F(), new ccVertex3F(),
                            new ccVertex3F(), };
                    e[0].x = x1;
                    e[0].y = y1;
                    e[0].z = 0;
                    e[1].x = x2;
                    e[1].y = y1;
                    e[1].z = 0;
                    e[2].x = x1;
                    e[2].y = y2;
                    e[2].z = 0;
                    e[3].x = x2;
                    e[3].y = y2;
                    e[3].z = 0;

                    int l2[] = new int[] { (index * 8) + (0), (index * 8) + (2), (index * 8) + (4),
                            (index * 8) + (6), };
                    CGPoint[] p = new CGPoint[] { ccp(x1, y1), ccp(x2, y1), ccp(x1, y2), ccp(x2, y2), };

                    for (int i = 0; i < 4; i++) {
                        v[l1[i] + 0] = e[i].x;
                        v[l1[i] + 1] = e[i].y;
                        v[l1[i] + 2] = e[i].z;
                        comp_v[l2[i] + 0] = p[i].x / width;
                        if (isTextureFlipped_) {
                            comp_v[l2[i] + 1] = (imageH - p[i].y) / height;
                        } else {
                            comp_v[l2[i] + 1] = p[i].y / height;
                        }
                    }
                }
            }

            vertices.put(v);
            vertices.position(0);
            System.arraycopy(v, 0, originalVertices, 0, v.length);

            texCoordinates.put(comp_v);
            texCoordinates.position(0);
            indices.put(ind);
            indices.position(0);
        }

        public void dealloc() {
            texCoordinates.clear();
            vertices.clear();
            indices.clear();
            super.dealloc();
        }

        /**
         * Reads from the snapshot in the same bl, br, tl, tr layout that setTile writes.
         */
        public ccQuad3 originalTile(ccGridSize pos) {
            int index = ((gridSize_.y * pos.x) + pos.y) * 12;

            ccQuad3 ret = new ccQuad3();

            ret.bl.x = originalVertices[index];
            ret.bl.y = originalVertices[index + 1];
            ret.bl.z = originalVertices[index + 2];

            ret.br.x = originalVertices[index + 3];
            ret.br.y = originalVertices[index + 4];
            ret.br.z = originalVertices[index + 5];

            ret.tl.x = originalVertices[index + 6];
            ret.tl.y = originalVertices[index + 7];
            ret.tl.z = originalVertices[index + 8];

            ret.tr.x = originalVertices[index + 9];
            ret.tr.y = originalVertices[index + 10];
            ret.tr.z = originalVertices[index + 11];

            return ret;
        }

        /**
         * Same snapshot refresh as in CCGrid3D, over the per-tile layout.
         */
        public void reuse() {
            if (reuseGrid_ > 0) {
                // direct buffers have no accessible backing array
                float[] values = new float[vertices.capacity()];
                vertices.position(0);
                vertices.get(values);
                vertices.position(0);

                System.arraycopy(values, 0, originalVertices, 0, values.length);
                reuseGrid_--;
            }
        }

        /**
         * The twelve floats follow the bl, br, tl, tr layout. The buffer is rewound afterwards
         * because GL reads from its current position.
         */
        public void setTile(ccGridSize pos, ccQuad3 coords) {
            int index = ((gridSize_.y * pos.x) + pos.y) * 12;

            float newVertices[] = new float[] { coords.bl.x, coords.bl.y, coords.bl.z, coords.br.x, coords.br.y,
                    coords.br.z, coords.tl.x, coords.tl.y, coords.tl.z, coords.tr.x, coords.tr.y, coords.tr.z, };

            vertices.position(index);
            vertices.put(newVertices);
            vertices.position(0);
        }

        /**
         * Copies every vertex of the grid into an array to read one tile's twelve floats, so the
         * cost grows with the grid size.
         */
        public ccQuad3 tile(ccGridSize pos) {
            int index = ((gridSize_.y * pos.x) + pos.y) * 12;

            float values[] = new float[vertices.capacity()];
            vertices.position(0);
            vertices.get(values);
            vertices.position(0);

            ccQuad3 ret = new ccQuad3();

            ret.bl.x = values[index];
            ret.bl.y = values[index + 1];
            ret.bl.z = values[index + 2];

            ret.br.x = values[index + 3];
            ret.br.y = values[index + 4];
            ret.br.z = values[index + 5];

            ret.tl.x = values[index + 6];
            ret.tl.y = values[index + 7];
            ret.tl.z = values[index + 8];

            ret.tr.x = values[index + 9];
            ret.tr.y = values[index + 10];
            ret.tr.z = values[index + 11];

            return ret;
        }
    }

};
