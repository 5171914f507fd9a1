package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGAffineTransform;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.support.CGPointExtension;

/**
 * CCSprite is a subclass of CCNode that knows how to render a sprite.
 * <p>
 * It supports animations, it has the same locationInPixels, anchor and CGRect properties,
 * and it supports scalations.
 */
public class CCSprite extends CCNode implements CCProtocols.CCRGBAProtocol, CCProtocols.CCTextureProtocol {
	
	// convenience list of static initializer methods

	/**
	 * Creates a sprite using the batch node and the Rect. The offset will be (0,0).
	 * 
	 * @param node batch node to use
	 * @param rect rect of the sprite
	 * @return new CCSprite object
	 */
	public static CCSprite spriteWithBatchNode(CCSpriteBatchNode node, CGGeometry.CGRect rect) {
		CCSprite object = new CCSprite();

		object.initWithBatchNode(node, rect);
		
		return object;
	}

	/**
	 * Creates a CCSprite with an image filename.
	 * 
	 * @param filename image filename
	 * @return new CCSprite object
	 */
	public static CCSprite spriteWithFile(String filename) {
		CCSprite object = new CCSprite();
		
		object.initWithFile(filename);
		
		return object;
	}

	/**
	 * Creates a CCSprite with an SpriteFrame.
	 * 
	 * @param spriteFrame SpriteFrame
	 * @return new CCSprite object
	 */
	public static CCSprite spriteWithSpriteFrame(CCSpriteFrame spriteFrame) {
		CCSprite object = new CCSprite();
		
		object.initWithSpriteFrame(spriteFrame);
		
		return object;
	}

	/**
	 * Creates a CCSprite with an SpriteFrame name. 
	 * <p>
	 * A CCSpriteFrame will be fetched from the CCSpriteFrameCache.
	 * 
	 * @param spriteFrameName SpriteFrame name
	 * @return new CCSprite object
	 */
	public static CCSprite spriteWithSpriteFrameName(String spriteFrameName) {
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteFrameName);
		
		return spriteWithSpriteFrame(frame);
	}

	/**
	 * Creates a sprite using the SpriteSheet and the Rect. The offset will be (0,0).
	 * 
	 * @param spritesheet spritesheet to use as batch
	 * @param rect rect of the sprite
	 * @return new CCSprite object
	 */
	public static CCSprite spriteWithSpriteSheet(CCSpriteSheet spritesheet, CGGeometry.CGRect rect) {
		return spriteWithBatchNode(spritesheet, rect);
	}

	/**
	 * Creates a CCSprite with a CCTexture2D object, using the whole texture.
	 * 
	 * @param texture CCTexture2D object to use for sprite content
	 * @return new CCSprite object
	 */
	public static CCSprite spriteWithTexture(CCTexture2D texture) {
		CCSprite sprite = new CCSprite();
		
		sprite.initWithTexture(texture);
		
		return sprite;
	}
	
	/**
	 * Creates a CCSprite with an image file and a rect.
	 * 
	 * @param filename image filename
	 * @param rect rect of the sprite
	 * @return new CCSprite object
	 */
	public static CCSprite spriteWithFile(String filename, CGGeometry.CGRect rect) {
		CCSprite sprite = new CCSprite();
		
		sprite.initWithFile(filename, rect);
		
		return sprite;
	}

	/**
	 * Creates a CCSprite with a CCTexture2D object and a rect.
	 * 
	 * @param texture CCTexture2D object to use for sprite content
	 * @param rect rect of the sprite
	 * @return new CCSprite object
	 */
	public static CCSprite spriteWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		CCSprite sprite = new CCSprite();
		
		sprite.initWithTexture(texture, rect);
		
		return sprite;
	}
	
	/** 
	 * TextureAtlas used for rendering the sprite.
	 */
	CCTextureAtlas textureAtlas_;	// Texture atlas

	/** 
	 * CCSpriteBatchNode Sprite will use this to batch all of its children.
	 */
	CCSpriteBatchNode batchNode_;

	//
	// Data used when the sprite is self-rendered
	//
	int blendFunc_[] = new int[2];
	/** CCTexture2D object that is used to render the sprite. */
	CCTexture2D texture_;
	//
	// Shared data
	//
	// sub-rectangle of the texture
	CGGeometry.CGRect rect_ = new CGGeometry.CGRect();
	/**
	 * Same rect as rect_, in pixels; setTextureRectInPixels keeps both in sync.
	 */
	CGGeometry.CGRect rectInPixels_ = new CGGeometry.CGRect();

	// opacity: the opacity applied to all 4 vertices of the quad
	int opacity_;

	// image is flipped
	boolean flipX_, flipY_;

	// whether or not the Sprite needs to be updated
	boolean dirty_;
	
	/**
	 * Set once this sprite and its children have been marked dirty; cleared by updateTransform.
	 */
	boolean recursiveDirty_;
	
	// AtlasIndex
	int atlasIndex_;

	// opacity and RGB protocol
	boolean opacityModifyRGB_;
	CCTypes.ccColor3B color_ = new CCTypes.ccColor3B();
	CCTypes.ccColor3B colorUnmodified_ = new CCTypes.ccColor3B();


	/** Sprite frame offset. */
	CGGeometry.CGPoint offsetPositionInPixels_ = new CGGeometry.CGPoint();

	boolean usesBatchNode_;

	NSDictionary animations_;

	/** Makes transformer honor only the parent translate transform. */
	public static final int CC_HONOR_PARENT_TRANSFORM_TRANSLATE = 1 << 0; 
	/** Makes transformer honor only the parent rotation transform */
	public static final int CC_HONOR_PARENT_TRANSFORM_ROTATE = 1 << 1; 
	/** Makes transformer honor only the parent scale transform. */
	public static final int CC_HONOR_PARENT_TRANSFORM_SCALE = 1 << 2; 
	/** Makes transformer honor all parent transformations. */
	public static final int CC_HONOR_PARENT_TRANSFORM_ALL = CC_HONOR_PARENT_TRANSFORM_TRANSLATE | CC_HONOR_PARENT_TRANSFORM_ROTATE | CC_HONOR_PARENT_TRANSFORM_SCALE; 
	
	/**
	 * Bitmask of CC_HONOR_PARENT_TRANSFORM_* flags. It selects which parts of the parent's
	 * transform updateTransform applies to this sprite.
	 */
	int honorParentTransform_;
	
	CGGeometry.CGPoint unflippedOffsetPositionFromCenter_ = new CGGeometry.CGPoint();

	/**
	 * Mirrors children_.size() > 0; kept up to date by addChild and the remove methods.
	 */
	boolean hasChildren_;
	
	boolean rectRotated_;

	/** Native handle of the quad of 4 vertices. */
	long quad_;

	CGAffineTransform matrix_ = CGAffineTransform.CGAffineTransformMake(0, 0, 0, 0, 0, 0);

	/**
	 * Equals -1 as an int.
	 */
	public static final int CCSpriteIndexNotInitialized = 0xffffffff; /// 0xffffffff means that the index is not initialized
	
	/**
	 * Scratch objects, reused on each call to avoid allocation.
	 */
	private CGGeometry.CGPoint __relativeOffsetInPixels = new CGGeometry.CGPoint(); // used internally to return the offset;
	private CGGeometry.CGRect __rectCache = new CGGeometry.CGRect();

	/**
	 * Creates a sprite using the provided image file and the CGRect that represents the desired image area.
	 * 
	 * @param filename
	 * @param rect
	 */
	public void initWithFile(String filename, CGGeometry.CGRect rect) {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(filename);
		
		if (texture != null)
			initWithTexture(texture, rect);
	}

	/** 
	 * Allocates a sprite using an image file.
	 * 
	 * @param filename
	 * @see initWithFile
	 */
	public void initWithFile(String filename) {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(filename);

		if (texture != null) {
			CGGeometry.CGSize size = texture.contentSize();
			CGGeometry.CGRect rect = CGGeometry.CGRectMake(CGGeometry.CGPointZero, size);

			initWithTexture(texture, rect);
		}
	}

	/** 
	 * Allocates a sprite using an SpriteFrame.
	 *
	 * @param SpriteFrame spriteFrame
	 */
	public void initWithSpriteFrame(CCSpriteFrame spriteFrame) {
		// The frame must not be null. initWithTexture sets the rect from frame.rect(), then
		// setDisplayFrame applies offset, rotation and original size.
		initWithTexture(spriteFrame.texture(), spriteFrame.rect());
		setDisplayFrame(spriteFrame);
	}

	/** 
	 * Allocates a sprite using an spriteFrameName.
	 * 
	 * A CCSpriteFrame will be fetched from the CCSpriteFrameCache.
	 * 
	 * @param spriteFrameName frame name from the CCSpriteFrameCache
	 */
	public void initWithSpriteFrameName(String spriteFrameName) {
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteFrameName);

		initWithSpriteFrame(frame);
	}

	/**
	 * Creates a sprite using the whole area of the provided texture.
	 * 
	 * @param texture
	 */
	public void initWithTexture(CCTexture2D texture) {
		initWithTexture(texture, CGGeometry.CGRectMake(CGGeometry.CGPointZero, texture.contentSize()));
	}

	/**
	 * Creates a sprite using the provided texture and the CGRect that represents the desired image area.
	 * 
	 * @param texture
	 * @param rect
	 */
	public void initWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		init();
		
		// The texture is set first because setTextureRect computes texture coordinates from its
		// pixel size.
		setTexture(texture);
		
		setTextureRect(rect);

	}

	/** Constructor with sprite batch to use
	 * 
	 * @param spritesheet sprite batch to use
	 * @param rect CGRect of the sprite
	 */
	public void initWithBatchNode(CCSpriteBatchNode spritesheet, CGGeometry.CGRect rect) {
		// Initialized as self-rendered first, then switched to the batch node. The atlas index
		// stays uninitialized until setAtlasIndex is called.
		initWithTexture(spritesheet.texture(), rect);
		useBatchNode(spritesheet);
	}

	/** Constructor with sprite batch to use.
	 
	@param spriteSheet
	@param rect rect in pixels
	*/
	public void initWithBatchNodeInPixels(CCSpriteBatchNode spriteSheet, CGGeometry.CGRect rect){
		initWithTexture(spriteSheet.texture());
		// Replaces the whole-texture rect set by initWithTexture; the content size becomes the
		// rect size.
		setTextureRectInPixels(rect, false, rect.size);
		useBatchNode(spriteSheet);
	}

	/* initializes a sprite with a sprite sheet and a rect.
	*/
	public void initWithSpriteSheet(CCSpriteSheet spriteSheet, CGGeometry.CGRect rect) {
		initWithBatchNode(spriteSheet, rect);
	}

	@Override
	public void init() {
		super.init();

		dirty_ = recursiveDirty_ = false;
		
		// Runs before quad_ is created; the quad_ != 0 check in useSelfRender skips the vertex
		// update on first init.
		useSelfRender(); // by default use "Self Render".

		// Overwritten by setTexture(null) below, which sets it from the texture's alpha mode.
		opacityModifyRGB_ = true;

		opacity_ = 255;

		color_.set(CCTypes.ccWHITE);
		
		colorUnmodified_.set(CCTypes.ccWHITE);
		
		blendFunc_[0] = GLES10.GL_ONE;
		blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		
		// The quad must exist before setTexture(null), which calls updateBlendFunc. That reapplies
		// the color through updateColor, which writes to quad_.
		quad_ = createQuad();

		// update texture (calls updateBlendFunc)
		setTexture(null);

		flipX_ = false;
		flipY_ = false;

		animations_ = null;

		// default transform anchor: center
		anchorPoint_ = CGGeometry.CGPointMake(0.5f, 0.5f);

		// zwoptex default values
		offsetPositionInPixels_.set(CGGeometry.CGPointZero);

		honorParentTransform_ = CC_HONOR_PARENT_TRANSFORM_ALL;
		hasChildren_ = false;

		// Atlas: Color
		setQuadColor(quad_, 255, 255, 255, 255);

		setTextureRectInPixels(CGGeometry.CGRectZero, false, CGGeometry.CGSizeZero);
	}

	public void setTextureRectInPixels(CGGeometry.CGRect rect, boolean rotated, CGGeometry.CGSize size) {
		rectInPixels_.set(rect);
		CCMacros.CC_RECT_PIXELS_TO_POINTS(rect, rect_);
		rectRotated_ = rotated;

		// The content size may differ from the rect; the offset below centers the rect inside it.
		setContentSizeInPixels(size.width, size.height);
		updateTextureCoords(rectInPixels_);

		__relativeOffsetInPixels.set(unflippedOffsetPositionFromCenter_);

		// handle flipping
		if (flipX_)
			__relativeOffsetInPixels.x = -__relativeOffsetInPixels.x;
		if (flipY_)
			__relativeOffsetInPixels.y = -__relativeOffsetInPixels.y;

		// Centers the trimmed rect inside the content size, then adds the frame offset, negated on
		// flipped axes. Content 100x80, rect 60x40 and offset (4,-2) give (24,18). With flipX the
		// result is (16,18).
		offsetPositionInPixels_.x = __relativeOffsetInPixels.x + (contentSizeInPixels_.width - rectInPixels_.size.width) / 2.0f;
		offsetPositionInPixels_.y = __relativeOffsetInPixels.y + (contentSizeInPixels_.height - rectInPixels_.size.height) / 2.0f;

		if (usesBatchNode_) {
			// rendering using batch node: vertices are updated in updateTransform
			dirty_ = true;
		} else {
			// self rendering
			float x1 = 0.0f + offsetPositionInPixels_.x;
			float y1 = 0.0f + offsetPositionInPixels_.y;
			float x2 = x1 + rectInPixels_.size.width;
			float y2 = y1 + rectInPixels_.size.height;

			setQuadVertices(quad_, x1, x2, y1, y2);
		}
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		setDirtyRecursively();
	}

	@Override 
	public void setPosition(CGGeometry.CGPoint position) { 
		setPosition(position.x, position.y);
	}

	@Override
	public void setPositionInPixels(float x, float y) {
		super.setPositionInPixels(x, y);
		setDirtyRecursively();
	}

	@Override
	public void setPositionInPixels(CGGeometry.CGPoint position) {
		setPositionInPixels(position.x, position.y);
	}
	
	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		setDirtyRecursively();
	}

	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		setDirtyRecursively();
	}

	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		setDirtyRecursively();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible != visible_) {
			super.setVisible(visible);
			// Visibility is pushed down to children only in batch mode, and only when the subtree
			// is not already marked dirty.
			if (usesBatchNode_ && recursiveDirty_ == false) {
				recursiveDirty_ = true;
				dirty_ = true;
				for (int i=0; i < children_.size(); i++)
					children_.get(i).setVisible(visible);
			}
		}
	}

	@Override
	public void setRotation(float rotation) {
		super.setRotation(rotation);
		setDirtyRecursively();
	}

	@Override
	public void setVertexZ(float vertexZ) {
		super.setVertexZ(vertexZ);
		setDirtyRecursively();
	}

	@Override
	public void setAnchorPoint(float x, float y) {
		super.setAnchorPoint(x, y);
		setDirtyRecursively();
	}

	@Override
	public void setAnchorPoint(CGGeometry.CGPoint anchor) {
		setAnchorPoint(anchor.x, anchor.y);
	}

	@Override
	public void setIsRelativeAnchorPoint(boolean relative) {
		super.setIsRelativeAnchorPoint(relative);
	}

	@Override
	public void dealloc() {
		if (texture_ != null)
			texture_.release();
		super.dealloc();
	}

	@Override
	public void removeChild(CCNode child, boolean cleanup) {
		// In batch mode the child must be a CCSprite, and its atlas slot is freed before the node
		// tree drops it.
		if (usesBatchNode_)
			batchNode_.removeSpriteFromAtlas((CCSprite) child);
		
		super.removeChild(child, cleanup);
		
		hasChildren_ = children_.size() > 0;
	}

	public void setDirtyRecursively() {
		// Only batched sprites are marked. recursiveDirty_ stops repeat walks until
		// updateTransform clears it.
		if (usesBatchNode_ && recursiveDirty_ == false) {
			recursiveDirty_ = true;
			 // recursively set dirty
			dirty_ = true;
			if (hasChildren_) {
				setDirtyRecursively(true);
			}
		}
	}

	/**
	 * Children are always set to true, whatever value is. Every child must be a CCSprite.
	 */
	public void setDirtyRecursively(boolean value) {
		recursiveDirty_ = value;
		dirty_ = value;

		if ( hasChildren_ ) {
			for (int i=0; i < children_.size(); i++) {
				CCSprite child = (CCSprite) children_.get(i);
				child.setDirtyRecursively(true);
			}
		}
	}

	@Override
	public void removeAllChildrenWithCleanup(boolean cleanup) {
		if (usesBatchNode_) {
			int i, n = children_.size();
			for (i=0; i < n; i++) {
				CCSprite sprite = (CCSprite) children_.get(i);
				batchNode_.removeSpriteFromAtlas(sprite);
			}
		}
		super.removeAllChildrenWithCleanup(cleanup);

		hasChildren_ = false;
	}

	@Override
	public void reorderChild(CCNode child, int z) {
		if (usesBatchNode_) {
			// Retained so the removal cannot drop its last reference. Re-adding through addChild
			// recomputes its atlas index for the new z.
			child.retain();
			
			removeChild(child, false);
			
			addChild(child, z);
			
			child.release();
		} else
			super.reorderChild(child, z);
	}

	public void addAnimation(CCAnimation animation) {
		if (animations_ == null)
			initAnimationDictionary();

		animations_.setObject(animation.name(), animation);
	}
	
	public CCAnimation animationByName(String animationName) {
		// animations_ is null until addAnimation or setDisplayFrame(String, int) creates it.
		return (CCAnimation)animations_.objectForKey(animationName);
	}
	
	public void setDisplayFrame(String animationName, int frameIndex) {
		if (animations_ == null)
			initAnimationDictionary();
		
		CCAnimation currentAnimation = (CCAnimation)animations_.objectForKey(animationName);
		// The name must exist, and frameIndex must be within the frames list.
		CCSpriteFrame frame = currentAnimation.frames().get(frameIndex);

		setDisplayFrame(frame);
	}

	public void setDisplayFrameWithAnimationName(String animationName, int frameIndex) {
		CCAnimation animation = CCAnimationCache.sharedAnimationCache().animationByName(animationName);
		CCSpriteFrame frame = animation.frames().get(frameIndex);

		setDisplayFrame(frame);
	}

	// override addChild:
	@Override
	public CCNode addChild(CCNode child, int z, int tag) {
		CCNode node = super.addChild(child, z, tag);
		
		if (usesBatchNode_) {
			CCSprite sprite = (CCSprite) child;
			// The batch node derives the atlas index from z. In batch mode the child must be a
			// CCSprite.
			int index = batchNode_.atlasIndexForChild(sprite, z);
			
			batchNode_.insertChildInAtlas(sprite, index);
		}

		hasChildren_ = true;
		
		return node;
	}

	@Override
	public void setColor(CCTypes.ccColor3B color) {
		setColor(color.r, color.g, color.b);
	}
	
	@Override
	public void setColor(int r, int g, int b) {
		color_.set(r, g, b);
		colorUnmodified_.set(r, g, b);
		
		if (opacityModifyRGB_) {
			// Premultiplied mode stores RGB scaled by opacity. r=200 at opacity 128 gives
			// 200*128/255 = 100 with integer division.
			color_.r = r * opacity_ / 255;
			color_.g = g * opacity_ / 255;
			color_.b = b * opacity_ / 255;
		}

		updateColor();
	}

	/**
	 * Returns the live field, not a copy. In premultiplied mode this is the color as set, without
	 * the opacity scaling.
	 */
	@Override
	public CCTypes.ccColor3B color() {
		if (opacityModifyRGB_)
			return colorUnmodified_;
		
		return color_;
	}

	@Override
	public void setOpacity(int opacity) {
		opacity_ = opacity;

		// special opacity for premultiplied textures
		if (opacityModifyRGB_)
			setColor(colorUnmodified_);

		updateColor();
	}

	@Override
	public int opacity() {
		return opacity_;
	}

	@Override
	public void setOpacityModifyRGB(boolean modify) {
		// Read before the flag changes, so the color the caller sees is kept across the switch.
		CCTypes.ccColor3B oldColor = new CCTypes.ccColor3B(color());

		opacityModifyRGB_ = modify;
		
		setColor(oldColor);
	}

	public boolean doesOpacityModifyRGB() {
		return opacityModifyRGB_;
	}

	public void setFlipX(boolean fx) {
		if (flipX_ != fx) {
			flipX_ = fx;
			
			// Recomputes texture coordinates and the offset from the current rect for the new
			// flip.
			setTextureRectInPixels(rectInPixels_, rectRotated_, contentSizeInPixels_);
		}
	}

	public boolean flipX() {
		return flipX_;
	}

	public void setFlipY(boolean fy) {
		if (flipY_ != fy) {
			flipY_ = fy;
			
			setTextureRectInPixels(rectInPixels_, rectRotated_, contentSizeInPixels_);
		}
	}

	public boolean flipY() {
		return flipY_;
	}

	//
	// RGBA protocol
	//
	public void updateColor() {
		setQuadColor(quad_, color_.r, color_.g, color_.b, opacity_);
		
		if (usesBatchNode_) {
			// Without a slot the quad cannot be written yet, so the dirty flag defers it to
			// updateTransform.
			if (atlasIndex_ != CCSpriteIndexNotInitialized)
				textureAtlas_.updateQuad(quad_, atlasIndex_);
			else
				dirty_ = true; // status will be updated in "updateTransform"
		}
	}

	//
	// Frames
	//
	public void setDisplayFrame(CCSpriteFrame frame) {
		CGGeometry.CGPoint offset = frame.offsetInPixels();
		
		unflippedOffsetPositionFromCenter_.x = offset.x;
		unflippedOffsetPositionFromCenter_.y = offset.y;

		// update texture before updating texture rect
		CCTexture2D frameTexture = frame.texture();
		// Compares GL texture names so an equal texture is not swapped. The texture is switched
		// before the rect because texture coordinates depend on its size.
		if (frameTexture != null && (texture() == null || frameTexture.name() != texture().name()))
			setTexture(frameTexture);

		// update rect
		rectRotated_ = frame.rotated();
		setTextureRectInPixels(frame.rectInPixels(), frame.rotated(), frame.originalSizeInPixels());
	}

	public boolean isFrameDisplayed(CCSpriteFrame frame) {
		return (CGGeometry.CGRectEqualToRect(frame.rect(), rect_) && (frame.texture().name() == texture().name()));
	}

	public CCSpriteFrame displayedFrame() {
		return CCSpriteFrame.frameWithTexture(texture(), rect_ );
	}

	public void initAnimationDictionary() {
		animations_ = new NSDictionary();
	}

	//
	// CCNode overrides
	//
	@Override
	public void draw() {
		// 0 is passed when no texture is set.
		int textureId = 0;
		
		if (texture_ != null) 
			textureId = texture_.name();

		boolean changedBlend = false;
		
		// Only non-default blend modes touch GL state. This code treats (GL_ONE,
		// GL_ONE_MINUS_SRC_ALPHA) as the state to leave for the next draw, and restores it
		// afterwards.
		if (blendFunc_[0] != GLES10.GL_ONE || blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA) { 
			changedBlend = true;
			
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
		}

		nativeDraw(quad_, textureId);
		
		if (changedBlend)
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

		// Debug stuff
		if (ccConfig.CC_SPRITE_DEBUG_DRAW) {
			CGGeometry.CGSize s = contentSize();
			CGGeometry.CGPoint vertices[] = {
					CGPointExtension.ccp(0, 0), CGPointExtension.ccp(s.width, 0),
					CGPointExtension.ccp(s.width,s.height), CGPointExtension.ccp(0, s.height) };
		
			CCDrawingPrimitives.ccDrawPoly(vertices, 4, true);
		}
	}

	native private void nativeDraw(long quad, int textureId);

	native private void setQuadColor(long quad, int r, int g, int b, int a);

	public native void setQuadVertices(long quad, float x1, float x2, float y1, float y2);

	private native void setQuadVerticesEx(long quad, float x1, float y1, float z1, float x2, float y2, float z2,
			float x3, float y3, float z3, float x4, float y4, float z4);

	private native void setQuadCoordinatess(long quad, float x1, float y1, float x2, float y2);

	private native void setQuadCoordinates(long quad, float x1, float y1, float x2, float y2, float x3, float y3,
			float x4, float y4);
	
	private native long createQuad();
	
	/**
	 * Recomputes the batched quad from the node transforms and writes it to slot atlasIndex_. This
	 * needs a batch node, since textureAtlas_ is null in self-render mode. Every path clears both
	 * dirty flags.
	 */
	public void updateTransform() {
		matrix_.setIdentity();

		// Optimization: if it is not visible, then do nothing
		if (!visible_) {
			// Invisible sprites keep their atlas slot but get a zero-size quad, so nothing is
			// drawn.
			setQuadVertices(quad_, 0, 0, 0, 0);
			
			textureAtlas_.updateQuad(quad_, atlasIndex_);
			
			recursiveDirty_ = false;
			
			dirty_ = false;
			
			return;
		}

		// Optimization: If parent is batchnode, or parent is nil
		// build Affine transform manually
		if ( parent_ == null || parent_ == batchNode_) {
			// With no parent, or the batch node as direct parent, only this node's own transform
			// matters, so the matrix is built directly. The angle is negated so that a positive
			// rotation turns clockwise.
			float radians = -(float) Math.toRadians(rotation_);
			float cr = (float) Math.cos(radians);
			float sr = (float) Math.sin(radians);
			
			matrix_.setValues(cr * scaleX_, sr * scaleX_, -sr * scaleY_, cr * scaleY_, positionInPixels_.x, positionInPixels_.y);
			matrix_.translate(-anchorPointInPixels_.x, -anchorPointInPixels_.y);
		} else {
			// else do affine transformer
			int flags = CCSprite.CC_HONOR_PARENT_TRANSFORM_ALL;
			
			matrix_.setIdentity();

			CGAffineTransform t = CGAffineTransform.CGAffineTransformMake(0, 0, 0, 0, 0, 0);
			
			// Walks from this sprite up to the batch node, excluding it, and concatenates each
			// level's transform. Any invisible node on the way hides the sprite. Each node's mask,
			// read at the end of the loop, decides which parts of the next ancestor's transform
			// are honored. The cast there requires every node in the chain to be a CCSprite.
			for (CCNode n = this; n != null && n != batchNode_; n = n.parent()) {
				// an invisible ancestor hides the sprite
				if (!n.visible()) {
					setQuadVertices(quad_, 0, 0, 0, 0);
					
					textureAtlas_.updateQuad(quad_, atlasIndex_);
					
					recursiveDirty_ = false;
					dirty_ = false;
					
					return;
				}
				t.setIdentity();
				
				// Translate, Rotate, Scale
				if ((flags & CCSprite.CC_HONOR_PARENT_TRANSFORM_TRANSLATE) != 0) {
					if (n.positionInPixels_.x != 0 || n.positionInPixels_.y != 0)
						t.translate(n.positionInPixels_.x, n.positionInPixels_.y);
				}

				if ((flags & CCSprite.CC_HONOR_PARENT_TRANSFORM_ROTATE) != 0 && n.rotation_ != 0)
					t.rotate(-(float) Math.toRadians(n.rotation()));

				if ((flags & CCSprite.CC_HONOR_PARENT_TRANSFORM_SCALE) != 0)
					if (n.scaleX_ != 0 || n.scaleY_ != 0)
						t.scale(n.scaleX_, n.scaleY_);

				// Translate anchor point
				if (n.anchorPointInPixels_.x != 0 || n.anchorPointInPixels_.y != 0)
					t.translate(-n.anchorPointInPixels_.x, -n.anchorPointInPixels_.y);

				matrix_.concat(t);

				flags = ((CCSprite) n).honorParentTransform();
			}
		}
		
		//
		// calculate the Quad based on the Affine Matrix
		//

		CGGeometry.CGSize size = rectInPixels_.size;

		float x1 = offsetPositionInPixels_.x;
		float y1 = offsetPositionInPixels_.y;

		float x2 = x1 + size.width;
		float y2 = y1 + size.height;
		float x = matrix_.tx();
		float y = matrix_.ty();

		float cr = matrix_.a();
		float sr = matrix_.b();
		float cr2 = matrix_.d();
		float sr2 = -matrix_.c();
		// Applies the affine matrix to each corner as x' = a*x + c*y + tx and y' = b*x + d*y + ty.
		// sr2 holds -c, so the subtraction adds c*y. In the branch without a parent chain, scale 1
		// and rotation 90 give a=0, b=-1, c=1, d=0, so corner (10,0) maps to (tx, ty-10).
		float ax = x1 * cr - y1 * sr2 + x;
		float ay = x1 * sr + y1 * cr2 + y;

		float bx = x2 * cr - y1 * sr2 + x;
		float by = x2 * sr + y1 * cr2 + y;

		float cx = x2 * cr - y2 * sr2 + x;
		float cy = x2 * sr + y2 * cr2 + y;

		final float dx = x1 * cr - y2 * sr2 + x;
		final float dy = x1 * sr + y2 * cr2 + y;

		// Corners are passed as (x1,y1), (x2,y1), (x1,y2), (x2,y2), the same order
		// updateTextureCoords uses for texture coordinates. The int casts truncate toward zero, so
		// -1.5 becomes -1, not -2.
		if (ccConfig.CC_SPRITEBATCHNODE_RENDER_SUBPIXEL) 
			setQuadVerticesEx(quad_, ax, ay, vertexZ_, bx, by, vertexZ_, dx, dy, vertexZ_, cx, cy, vertexZ_);
		else
			setQuadVerticesEx(quad_, (int)ax, (int)ay, vertexZ_, (int)bx, (int)by, vertexZ_, (int)dx, (int)dy, vertexZ_, (int)cx, (int)cy, vertexZ_);

		textureAtlas_.updateQuad(quad_, atlasIndex_);
		
		recursiveDirty_ = false;
		
		dirty_ = false;
	}

	@Override
	public void setBlendFunc(int[] blendFunc) {
		// Keeps the caller's array, not a copy, and blendFunc() returns that same array.
		// updateBlendFunc writes into it on every later setTexture.
		blendFunc_ = blendFunc;
	}

	@Override
	public int[] blendFunc() {
		return blendFunc_;
	}

	@Override
	public void setTexture(CCTexture2D texture) {
		// accept texture==nil as argument
		if (texture_ != null)
			texture_.release();

		if (texture != null)
			texture_ = (CCTexture2D) texture.retain();
		else
			texture_ = texture;

		updateBlendFunc();
	}

	@Override
	public CCTexture2D texture() {
		return texture_;
	}

	public void setTextureRect(CGGeometry.CGRect rect) {
		CCMacros.CC_RECT_POINTS_TO_PIXELS(rect, __rectCache);
		
		setTextureRectInPixels(__rectCache, false, __rectCache.size);
	}

	public void updateBlendFunc() {
		// Premultiplied textures blend with GL_ONE and have their RGB scaled by opacity; otherwise
		// source alpha does that in GL. Switching the mode reapplies the current color.
		if (texture_ != null && texture_.hasPremultipliedAlpha()) {
			blendFunc_[0] = GLES10.GL_ONE;
			blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
			
			setOpacityModifyRGB(true);
		} else {
			blendFunc_[0] = GLES10.GL_SRC_ALPHA;
			blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
			
			setOpacityModifyRGB(false);
		}
	}

	//
	// Texture protocol
	//
	public void updateTextureCoords(CGGeometry.CGRect rect) {
		// In batch mode coordinates are computed against the atlas texture. With no texture, as
		// during init, the coordinates are left untouched.
		CCTexture2D tex = usesBatchNode_ ? textureAtlas_.texture() : texture_;
		
		if (tex == null)
			return;

		float atlasWidth = (float) tex.pixelsWide();
		float atlasHeight = (float) tex.pixelsHigh();

		// Rotated regions are stored turned in the atlas, so width and height swap roles. Here
		// flipX swaps the vertical texture pair and flipY swaps the horizontal one.
		if (rectRotated_) {
			float left, right, top, bottom;

			if (ccConfig.CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL) {
				// Insets by half a texel so sampling stays on texel centers. With x=0, width 32
				// and atlas width 256, this gives 1/512 to 63/512 instead of 0 to 64/512.
				left = (2 * rect.origin.x + 1) / (2 * atlasWidth);
				right = left + (rect.size.height * 2 - 2) / (2 * atlasWidth);
				top = (2 * rect.origin.y + 1) / (2 * atlasHeight);
				bottom = top + (rect.size.width * 2 - 2) / (2 * atlasHeight);
			} else {
				left = rect.origin.x / atlasWidth;
				right = left + (rect.size.height / atlasWidth);
				top = rect.origin.y / atlasHeight;
				bottom = top + (rect.size.width / atlasHeight);
			}

			final float j1, j2;
			if (flipX_) {
				j1 = bottom; j2 = top;
			} else {
				j1 = top; j2 = bottom;
			}

			final float k1, k2;
			if (flipY_) {
				k1 = right; k2 = left;
			} else {
				k1 = left; k2 = right;
			}

			setQuadCoordinates(quad_, k1, j1, k1, j2, k2, j1, k2, j2);
		} else {
			// v grows downward from origin.y, so when unflipped the larger v (bottom) goes to the
			// lower vertices. flipY swaps that pair and flipX swaps left and right.
			float left, right, top, bottom;

			if (ccConfig.CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL) {
				left = (2 * rect.origin.x + 1) / (2 * atlasWidth);
				right = left + (rect.size.width * 2 - 2) / (2 * atlasWidth);
				top = (2 * rect.origin.y + 1) / (2 * atlasHeight);
				bottom = top + (rect.size.height * 2 - 2) / (2 * atlasHeight);
			} else {
				left = rect.origin.x / atlasWidth;
				right = left + (rect.size.width / atlasWidth);
				top = rect.origin.y / atlasHeight;
				bottom = top + (rect.size.height / atlasHeight);
			}

			final float j1, j2;
			if (flipX_) {
				j1 = right; j2 = left;
			} else {
				j1 = left; j2 = right;
			}

			final float k1, k2;
			if (flipY_) {
				k1 = top; k2 = bottom;
			} else {
				k1 = bottom; k2 = top;
			}

			setQuadCoordinates(quad_, j1, k1, j2, k1, j1, k2, j2, k2);
		}
	}

	public void useBatchNode(CCSpriteBatchNode batchNode) {
		usesBatchNode_ = true;
		
		textureAtlas_ = batchNode.textureAtlas();
		
		batchNode_ = batchNode;
	}
	
	public void useSelfRender() {
		atlasIndex_ = CCSpriteIndexNotInitialized;
		
		usesBatchNode_ = false;
		
		textureAtlas_ = null;
		
		batchNode_ = null;
		
		dirty_ = recursiveDirty_ = false;

		// quad_ is 0 until init creates it. Arguments go in x1, x2, y1, y2 order, as
		// setQuadVertices expects.
		if (quad_ != 0)
			setQuadVertices(quad_, 0.0f + offsetPositionInPixels_.x, 0.0f + offsetPositionInPixels_.x + rectInPixels_.size.width, 0.0f + offsetPositionInPixels_.y,
					0.0f + offsetPositionInPixels_.y + rectInPixels_.size.height);
	}

	public void useSpriteSheetRender(CCSpriteSheet spriteSheet) {
		useBatchNode(spriteSheet);
	}

	public boolean usesBatchNode() {
		return usesBatchNode_;
	}

	public void setBatchNode(CCSpriteBatchNode spriteBatchNode) {
		batchNode_ = spriteBatchNode;
	}

	public void setTextureAtlas(CCTextureAtlas atlas) {
		textureAtlas_ = atlas;
	}
	
	public void setHonorParentTransform(int honorParentTransform) {
		honorParentTransform_ = honorParentTransform;
	}

	public void setAtlasIndex(int atlasIndex) {
		atlasIndex_ = atlasIndex;
	}

	public void setDirty(boolean dirty) {
		dirty_ = dirty;
	}

	public int honorParentTransform() {
		return honorParentTransform_;
	}

	public int atlasIndex() {
		return atlasIndex_;
	}

	public CCSpriteBatchNode batchNode() {
		return batchNode_;
	}

	public void setUsesBatchNode(boolean value) {
		usesBatchNode_ = value;
	}

	public CCTextureAtlas textureAtlas() {
		return textureAtlas_;
	}

	public boolean dirty() {
		return dirty_;
	}

	public long quad() {
		return quad_;
	}

	public CGGeometry.CGPoint offsetPositionInPixels() {
		return offsetPositionInPixels_;
	}

	public CGGeometry.CGRect textureRect() {
		return rect_;
	}

	public boolean textureRectRotated() {
		return rectRotated_;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		
		b.append('<').append(this.getClass()).append(" = ").append(hashCode());
		b.append(" | Rect = (").append(rect_.origin.x).append(',').append(rect_.origin.y).append(',').append(rect_.size.width).append(',').append(rect_.size.height).append(')');
		b.append(" | tag = ").append(tag_).append(" | atlasIndex = ").append(atlasIndex_).append('>');
		
		return b.toString();
	}
}
