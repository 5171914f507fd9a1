package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;

/**
 * 渲染优化器节点类
 * 为了随机的、非连续的渲染精灵对象，需要使用此节点类作为精灵对象树的根节点。
 * 连续添加CCSprite对象到此节点下，此节点会对精灵对象树进行保存，优化渲染精灵对象树，以便尽量减少GPU的渲染调用次数。
 */
public class CCSpriteBatchNode extends CCNode implements CCProtocols.CCTextureProtocol {

    /**
     * Starting capacity used when the caller gives none; the atlas grows past it on demand.
     */
    static final int defaultCapacity = 29;

    ArrayList<CCSprite> descendants_;
    CCTextureAtlas textureAtlas_;

    int[] blendFunc_ = new int[2];

    /** creates a batch sprite node with file and capacity */
    public static CCSpriteBatchNode batchNodeWithFile(String fileImage, int capacity) {
        CCSpriteBatchNode batchNode = new CCSpriteBatchNode();
        batchNode.initWithFile(fileImage, capacity);
        return batchNode;
    }

    public static CCSpriteBatchNode batchNodeWithFile(String fileImage) {
        return batchNodeWithFile(fileImage, defaultCapacity);
    }

    /** 
    creates a CCSpriteBatchNode with a texture2d and a capacity of children.
    The capacity will be increased in 33% in runtime if it run out of space.
     */
    public static CCSpriteBatchNode batchNodeWithTexture(CCTexture2D tex, int capacity) {
        CCSpriteBatchNode batchNode = new CCSpriteBatchNode();
        batchNode.initWithTexture(tex, capacity);
        return batchNode;
    }

    public static CCSpriteBatchNode batchNodeWithTexture(CCTexture2D tex) {
        return batchNodeWithTexture(tex, defaultCapacity);
    }

    /** creates a CCSpriteSheet with a file image and a capacity of children.
    The capacity will be increased in 33% in runtime if it run out of space.
    */
    public static CCSpriteSheet spriteSheetWithFile(String fileImage, int capacity) {
        CCSpriteSheet spriteSheet = new CCSpriteSheet();
        spriteSheet.initWithFile(fileImage, capacity);
        return spriteSheet;
    }

    public static CCSpriteSheet spriteSheetWithFile(String fileImage) {
        return spriteSheetWithFile(fileImage, defaultCapacity);
    }

    /** creates a CCSpriteSheet with a texture2d and a capacity of children.
    The capacity will be increased in 33% in runtime if it run out of space.
    */
    public static CCSpriteSheet spriteSheetWithTexture(CCTexture2D tex, int capacity) {
        CCSpriteSheet spriteSheet = new CCSpriteSheet();
        spriteSheet.initWithTexture(tex, capacity);
        return spriteSheet;
    }

    public static CCSpriteSheet spriteSheetWithTexture(CCTexture2D tex) {
        return spriteSheetWithTexture(tex, defaultCapacity);
    }

    /** Uses non-premultiplied blending when the texture has no premultiplied alpha. */
    private void updateBlendFunc() {
        if ((null != textureAtlas_.texture()) && !textureAtlas_.texture().hasPremultipliedAlpha()) {
            blendFunc_[0] = GLES10.GL_SRC_ALPHA;
            blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
        }
    }

    @Override
    public CCNode addChild(CCNode child, int z, int aTag) {
        CCNode ret = super.addChild(child, z, aTag);
        CCSprite sprite = (CCSprite) child;
        insertChildInAtlas(sprite, atlasIndexForChild(sprite, z));
        return ret;
    }

    protected void addQuadFromSprite(CCSprite sprite, int index) {
        // Grows until the index fits and at least one free slot remains for the inserted quad.
        while (index >= textureAtlas_.capacity() || textureAtlas_.capacity() == textureAtlas_.totalQuads()) {
            increaseAtlasCapacity();
        }

        //
        // update the quad directly. Don't add the sprite to the scene graph
        //

        sprite.useBatchNode(this);
        // The sprite takes the atlas index first, so updateTransform below writes into the quad at
        // this slot.
        sprite.setAtlasIndex(index);

        // insert the quad before updating the transform
        textureAtlas_.insertQuad(sprite.quad(), index);
        sprite.setDirty(true);
        sprite.updateTransform();
    }

    /** Adds a sprite to the descendants and the children without inserting its quad into the texture atlas.
	 *
	 * @param child the sprite to add
	 * @param z the atlas index and rendering order
	 * @param aTag the child tag
	 */
    public CCSpriteBatchNode addSpriteWithoutQuad(CCSprite child, int z, int aTag) {
        // quad index is Z
        child.setAtlasIndex(z);

        // XXX: optimize with a binary search
        int i = 0;
        // Linear scan for the first descendant whose atlas index is z or more; descendants_ is
        // kept sorted by atlas index.
        for (CCSprite s : descendants_) {
            if (s.atlasIndex() >= z)
                break;
            i++;
        }

        if (i < descendants_.size()) {
            // Appends a copy of the last element to grow the list by one. The loop then shifts
            // positions i to size-2 up one slot, and i is overwritten with the new sprite.
            descendants_.add(descendants_.get(descendants_.size() - 1));

            for (int j = descendants_.size() - 1 - 1; j >= i; --j) {
                CCSprite aChild = descendants_.get(j);
                descendants_.set(j + 1, aChild);
            }
            descendants_.set(i, child);
        } else {
            descendants_.add(child);
        }

        // IMPORTANT: Call super, and not self.
        super.addChild(child, z, aTag);

        return this;
    }

    /**
     * Capacity grows by about a third, e.g. 29 -> (29+1)*4/3 = 40. The +1 makes an empty atlas
     * grow to 1.
     */
    private void increaseAtlasCapacity() {
        // if we're going beyond the current TextureAtlas's capacity,
        // all the previously initialized sprites will need to redo their texture coords
        // this is likely computationally expensive
        int quantity = (textureAtlas_.capacity() + 1) * 4 / 3;

        CCMacros.CCLOG("cocos2d: CCSpriteBatchNode: resizing TextureAtlas capacity from " + textureAtlas_.capacity() + " to " + quantity + ".");

        if (!textureAtlas_.resizeCapacity(quantity)) {
            // serious problems
            CCMacros.CCLOG("WARNING: Not enough memory to resize the atlas");
        }
    }

    /**
     * Walks the tree in draw order and returns the next free index. Negative-z children come
     * first, then the node itself, then children with z >= 0. With children at z -1 and 2 and a
     * start of 0: child -1 gets 0, the parent gets 1, child 2 gets 2, and 3 is returned.
     */
    public int rebuildIndexInOrder(CCNode parent, int index) {
        final int count = parent.children_.size();
        for (int i = 0; i < count; i++) {
            CCNode child = parent.children_.get(i);
            if (child.zOrder() < 0)
                index = rebuildIndexInOrder((CCSprite) (child), index);
        }

        // ignore self (batch node)
        if (!parent.equals(this)) {
            ((CCSprite) (parent)).setAtlasIndex(index);
            index++;
        }

        final int count1 = parent.children_.size();
        for (int i = 0; i < count1; i++) {
            CCNode child = parent.children_.get(i);
            if (child.zOrder() >= 0)
                index = rebuildIndexInOrder((CCSprite) (child), index);
        }

        return index;
    }

    /**
     * Follows the last child down the tree. A sprite without children returns its own atlas index.
     */
    public int highestAtlasIndexInChild(CCSprite sprite) {
        ArrayList<CCNode> children = sprite.children_;
        if (children.size() == 0)
            return sprite.atlasIndex();
        else
            return highestAtlasIndexInChild((CCSprite) children.get(children.size() - 1));
    }

    public int lowestAtlasIndexInChild(CCSprite sprite) {
        ArrayList<CCNode> children = sprite.children_;

        if (children.size() == 0)
            return sprite.atlasIndex();
        else
            return lowestAtlasIndexInChild((CCSprite) children.get(0));
    }

    /**
     * 删除子节点的操作
     *
     * @param child the child to remove
     * @param doCleanup whether or not to cleanup the removed node
     */
    public void removeChild(CCNode child, boolean doCleanup) {
        // explicit null handling
        if (null == child) {
            return;
        }

        // Drops the quad and the descendants entry first, while the sprite still carries its atlas
        // index.
        removeSpriteFromAtlas((CCSprite) (child));
        super.removeChild(child, doCleanup);
    }

    public void removeChildAtIndex(int index, boolean doCleanup) {
        CCSprite child = (CCSprite) children_.get(index);

        removeChild(child, doCleanup);
    }

    public void reorderChild(CCNode child, int zOrder) {
        // Same z: nothing moves, so the atlas is left untouched.
        if (zOrder == child.zOrder()) {
            return;
        }

        // XXX: Instead of removing/adding, it is more efficient to reorder manually
        child.retain();
        // The retain holds the child across the remove and re-add, so the count never reaches zero
        // in between.
        removeChild(child, false);
        addChild(child, zOrder);
        child.release();
    }

    public void removeSpriteFromAtlas(CCSprite sprite) {
        // remove from TextureAtlas
        textureAtlas_.removeQuadAtIndex(sprite.atlasIndex());

        // Cleanup sprite. It might be reused
        sprite.useSelfRender();

        // Every later descendant moves down one slot to fill the gap left by the removed quad.
        int i = descendants_.indexOf(sprite);
        if (i != -1) {
            descendants_.remove(i);

            final int count = descendants_.size();

            // update all sprites beyond this one
            for (int j = i; j < count; ++j) {
                CCSprite s = descendants_.get(j);
                s.setAtlasIndex(s.atlasIndex() - 1);
            }
        }

        // remove children recursively
        final int childCount = sprite.children_.size();
        // Children's quads sit in the same atlas and have to go with their parent.
        for (int j = 0; j < childCount; j++) {
            removeSpriteFromAtlas((CCSprite) sprite.children_.get(j));
        }
    }

    @Override
    public void removeAllChildrenWithCleanup(boolean doCleanup) {
        // Every direct child is switched back to self-rendering before the list is cleared.
        final int count = children_.size();

        for (int i = 0; i < count; ++i) {
            CCSprite sprite = (CCSprite) children_.get(i);

            sprite.useSelfRender();
        }

        super.removeAllChildrenWithCleanup(doCleanup);

        // Descendants and quads are cleared outright here, not one at a time through
        // removeSpriteFromAtlas.
        descendants_.clear();

        textureAtlas_.removeAllQuads();
    }

    public int atlasIndexForChild(CCSprite sprite, int z) {
        // The sprite has to be in its parent's children already, since its position among its
        // siblings decides the index.
        ArrayList<CCNode> siblings = sprite.parent().children_;
        int childIndex = siblings.indexOf(sprite);

        // ignore parent Z if parent is spriteSheet
        boolean ignoreParent = sprite.parent() == this;
        CCSprite previous = (childIndex > 0) ? ((CCSprite) siblings.get(childIndex - 1)) : null;

        // first child of the sprite sheet
        if (ignoreParent) {
            // The first child of the batch node starts the atlas at 0. A later one follows the
            // deepest last descendant of the sibling before it.
            if (childIndex == 0) {
                return 0;
            }
            return highestAtlasIndexInChild(previous) + 1;
        }

        // parent is a CCSprite, so, it must be taken into account
        // first child of an CCSprite ?
        if (childIndex == 0) {
            CCSprite p = (CCSprite) (sprite.parent());

            // less than parent and brothers
            if (z < 0) {
                // First child: z < 0 takes the parent's slot, pushing the parent up. Otherwise it
                // goes right after the parent.
                return p.atlasIndex();
            } else {
                return p.atlasIndex() + 1;
            }
        } else {

            // previous & sprite belong to the same branch
            if ((previous.zOrder() < 0 && z < 0) || (previous.zOrder() >= 0 && z >= 0)) {
                // Both on the same side of the parent: the sprite goes after the previous
                // sibling's whole subtree.
                return highestAtlasIndexInChild(previous) + 1;
            }

            // else (previous < 0 and sprite >= 0 )
            CCSprite p = (CCSprite) sprite.parent();
            // The previous sibling is below the parent and this one is at or above it, so it goes
            // directly after the parent.
            return p.atlasIndex() + 1;
        }
    }

    /** sets a new texture atlas to the CCSpriteSheet */
    public void setTextureAtlas(CCTextureAtlas _textureAtlas) {
        if (_textureAtlas != null) {
            this.textureAtlas_ = (CCTextureAtlas) _textureAtlas.retain();
        } else
            this.textureAtlas_ = null;
    }

    public CCTextureAtlas textureAtlas() {
        return textureAtlas_;
    }

    /** returns the used blend function */
    public int[] blendFunc() {
        // Returns the live array; writing to it changes this node's blending.
        return blendFunc_;
    }

    /** sets the blend function to be used */
    public void setBlendFunc(int[] blendFunc) {
        // Only the first two entries are read; the array needs at least two.
        blendFunc_[0] = blendFunc[0];
        blendFunc_[1] = blendFunc[1];
    }

    public CCSprite createSpriteWithRect(CGGeometry.CGRect rect) {
        CCSprite sprite = CCSprite.spriteWithTexture(textureAtlas_.texture(), rect);
        sprite.useBatchNode(this);

        return sprite;
    }

    public void initSprite(CCSprite sprite, CGGeometry.CGRect b) {
        sprite.initWithTexture(textureAtlas_.texture(), b);
        sprite.useBatchNode(this);
    }

    @Override
    public void dealloc() {
        textureAtlas_.release();
        descendants_.clear();
        super.dealloc();
    }

    /** initializes a CCSpriteSheet with a FileImage and a capacity of children.
     * The capacity will be increased in 33% in runtime if it run out of space.
     * The file is loaded through the shared texture cache.
     */
    public void initWithFile(String fileImage, int capacity) {
        CCTexture2D tex = CCTextureCache.sharedTextureCache().addFile(fileImage);
        initWithTexture(tex, capacity);
    }

    /** initializes a CCSpriteSheet with a CCTexture2D and a capacity of children.
    The capacity will be increased in 33% in runtime if it run out of space.
     */
    public void initWithTexture(CCTexture2D tex, int capacity) {
        super.init();

        // Default blending is for premultiplied alpha. updateBlendFunc switches to source-alpha
        // blending for other textures.
        blendFunc_[0] = GLES10.GL_ONE;
        blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;

        textureAtlas_ = new CCTextureAtlas();
        textureAtlas_.initWithTexture(tex, capacity);

        updateBlendFunc();

        // no lazy alloc in this node
        children_ = new ArrayList<>(capacity);
        descendants_ = new ArrayList<>(capacity);
    }

    public void insertChildInAtlas(CCSprite sprite, int index) {
        /* make needed room */
        sprite.useBatchNode(this);
        sprite.setAtlasIndex(index);
        sprite.setDirty(true);

        // Grows by at most one step, which is enough because one quad is inserted per call.
        if (textureAtlas_.totalQuads() == textureAtlas_.capacity()) {
            increaseAtlasCapacity();
        }

        long quad = sprite.quad();
        textureAtlas_.insertQuad(quad, index);

        descendants_.add(index, sprite);

        // update indices
        final int count = descendants_.size();

        // Descendants after the insert point each move up one atlas slot.
        for (int i = index + 1; i < count; i++) {
            CCSprite child = descendants_.get(i);
            child.setAtlasIndex(child.atlasIndex() + 1);
        }

        // add children recursively
        final int childCount = sprite.children_.size();
        // Children go in after their parent, so atlasIndexForChild can use the parent's new index.
        for (int i = 0; i < childCount; i++) {
            CCSprite node = (CCSprite) sprite.children_.get(i);
            insertChildInAtlas(node, atlasIndexForChild(node, node.zOrder()));
        }
    }

    /* override visit.
     Don't call visit on it's children
      */
    public void visit() {
        // Children are not visited; draw renders every descendant's quad in a single atlas call.
        if (!visible_)
            return;

        GLES10.glPushMatrix();

        if (grid_ != null && grid_.active()) {
            grid_.beforeDraw();
            transformAncestors();
        }

        transform();

        draw();

        if (grid_ != null && grid_.active()) {
            grid_.afterDraw(this);
        }

        GLES10.glPopMatrix();

    }

    public void draw() {
        final int totalQuads = textureAtlas_.totalQuads();

        if (totalQuads == 0)
            return;

        int count = descendants_.size();// count of TOTAL Sprites
        // Dirty sprites write their transforms into the atlas quads before drawing.
        for (int i = 0; i < count; i++) {
            CCSprite sprite = descendants_.get(i);
            if (sprite.dirty()) {
                sprite.updateTransform();
            }
        }

        Boolean newBlend = false;
        // glBlendFunc is only called for non-default blending, and the default is restored
        // afterwards so later nodes see it.
        if (blendFunc_[0] != GLES10.GL_ONE || blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA) {
            newBlend = true;
            GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
        }

        /* fast dispatch */
        textureAtlas_.drawQuads();

        if (newBlend) {
            GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public CCTexture2D texture() {
        return textureAtlas_.texture();
    }

    /** sets a new texture on the texture atlas */
    public void setTexture(CCTexture2D texture) {
        textureAtlas_.setTexture(texture);

        updateBlendFunc();
    }

    public ArrayList<CCSprite> descendants() {
        return descendants_;
    }

    public String toString() {
        return "<" + getClass().getName() + " = " + this.hashCode() + " | Tag = " + tag_ + ">";
    }
}
