/*
 * Base scene-graph node: it keeps a child list, a parent link and its geometry, and drives its own
 * lifecycle and drawing. onEnter, onExit, cleanup and reloadTextures recurse through the children
 * and resume, pause or remove the node's entries in the shared scheduler and action manager, so a
 * node only ticks while it belongs to a running tree. visit draws the tree depth-first inside a
 * pushed GL matrix, and transform applies position, rotation, scale and anchor.
 * nodeToParentTransform builds the same steps as an affine matrix for point conversion.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGAffineTransform;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * Base of every scene graph element (cocos2d 0.99.5 CCNode).
 */
public class CCNode extends NSObject implements CCProtocols.CCUpdateProtocol {

	// Children are sorted by z. Position, anchor, size, scale and rotation are kept in points and
	// in pixels, in sync through CC_CONTENT_SCALE_FACTOR.

	/** Position in points, relative to the parent. */
	public CGGeometry.CGPoint position = new CGGeometry.CGPoint();
	/**
	 * transform reads only this pixel copy. Assign through setPosition, because writing the public
	 * position field directly leaves this copy unchanged.
	 */
	protected CGGeometry.CGPoint positionInPixels_ = new CGGeometry.CGPoint();

	/** Anchor point, normalized (0..1 of the content size). */
	protected CGGeometry.CGPoint anchorPoint_ = new CGGeometry.CGPoint();
	/**
	 * Content size in pixels times the normalized anchor: a 100×50-pixel node with anchor (0.5,
	 * 0.5) gives (50, 25).
	 */
	protected CGGeometry.CGPoint anchorPointInPixels_ = new CGGeometry.CGPoint();

	protected CGGeometry.CGSize contentSize_ = new CGGeometry.CGSize();
	protected CGGeometry.CGSize contentSizeInPixels_ = new CGGeometry.CGSize();

	/** Rotation in degrees. */
	protected float rotation_;
	protected float scaleX_ = 1.0f;
	protected float scaleY_ = 1.0f;
	/** OpenGL z of the node, in pixels. */
	protected float vertexZ_;

	protected boolean visible_ = true;
	/**
	 * Set by onEnter and cleared by onExit. It decides whether new children enter at once and
	 * whether new actions and selectors start paused.
	 */
	protected boolean isRunning_;

	/** -1 while the node has no tag. */
	protected int tag_ = -1;

	/**
	 * Written only through setParent, which addChild and the removal paths call.
	 */
	protected CCNode parent_;
	/** Sorted by z; null until the first child is added. */
	protected ArrayList<CCNode> children_;

	/**
	 * While the grid is active, visit wraps this node's drawing in beforeDraw and afterDraw.
	 */
	protected CCGrid.CCGridBase grid_;

	/** z of this node among its parent's children. */
	private int zOrder_;

	/** Whether the anchor point is the node's reference point when it is positioned. */
	private boolean isRelativeAnchorPoint_ = true;

	/** Made on the first call to camera(). */
	private CCCamera camera_;

	/**
	 * All defaults come from the field initializers, so init has nothing to reset.
	 */
	public CCNode() {
	}

	/** Allocates and inits a node of the given class. */
	public static <T extends CCNode> T node(Class<T> type) {
		// alloc only creates the object; the node is not usable until init has run.
		T node = alloc(type);
		node.init();
		return node;
	}

	/**
	 * The defaults are set when the node is made. Sprites are inited again with a new frame while
	 * they sit in the tree, so init leaves the node's place in the tree and its transform alone.
	 */
	@Override
	public void init() {
		super.init();
	}

	@Override
	public void dealloc() {
		// Children lose their parent link here but get no onExit or cleanup call.
		CCMacros.CCLOGINFO("deallocing " + this);
		camera_ = null;
		grid_ = null;

		// children
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++)
				children_.get(i).setParent(null);
			children_.clear();
		}
		super.dealloc();
	}

	// scene management

	/** Called when the node enters the running scene: resumes its scheduled selectors and actions. */
	public void onEnter() {
		// Children enter before this node is resumed, and isRunning_ becomes true only at the end.
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++)
				children_.get(i).onEnter();
		}

		CCScheduler.sharedScheduler().resumeTarget(this);
		CCActionManager.sharedManager().resumeTarget(this);

		isRunning_ = true;
	}

	/** Called when the transition that brought the node in has finished. */
	public void onEnterTransitionDidFinish() {
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++)
				children_.get(i).onEnterTransitionDidFinish();
		}
	}

	/** Called when the node leaves the running scene: pauses its scheduled selectors and actions. */
	public void onExit() {
		// The reverse order of onEnter: this node pauses first, then its children exit.
		CCScheduler.sharedScheduler().pauseTarget(this);
		CCActionManager.sharedManager().pauseTarget(this);

		isRunning_ = false;

		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++)
				children_.get(i).onExit();
		}
	}

	/** Stops all actions and scheduled selectors, also of the children. */
	public void cleanup() {
		// actions
		stopAllActions();
		// timers, and the update selector
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(this);

		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++)
				children_.get(i).cleanup();
		}
	}

	/** Reloads the GL resources after a context loss, also of the children. */
	public void reloadTextures() {
		// The textures themselves are reloaded by the texture cache; nodes holding GL buffers of
		// their own override this.
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++)
				children_.get(i).reloadTextures();
		}
	}

	// composition

	public CCNode addChild(CCNode child) {
		// A fresh node brings z 0 and tag -1 unless they were set earlier.
		return addChild(child, child.zOrder_, child.tag_);
	}

	public CCNode addChild(CCNode child, int z) {
		return addChild(child, z, child.tag_);
	}

	/**
	 * Adds the child sorted by z, after the children of the same z; returns this node. A child
	 * added to a running node enters the stage at once.
	 */
	public CCNode addChild(CCNode child, int z, int tag) {
		// The list is created lazily, so children_ stays null for leaf nodes.
		if (children_ == null)
			children_ = new ArrayList<CCNode>(4);

		// Inserts by z before the parent link is set; nothing checks whether the child already has
		// another parent.
		insertChild(child, z);

		child.tag_ = tag;
		child.setParent(this);

		// There is no transition when a child joins a running parent, so it gets both callbacks
		// immediately.
		if (isRunning_) {
			child.onEnter();
			child.onEnterTransitionDidFinish();
		}
		return this;
	}

	/** Inserts after the last child whose z is not above z, so equal z keeps the order of arrival. */
	private void insertChild(CCNode child, int z) {
		int count = children_.size();
		// Fast path: appends when the new z is at or above the last child's. For z values [-1, 0,
		// 0, 2], adding z = 0 fails this test, and the loop inserts before index 3, giving [-1, 0,
		// 0, new, 2].
		if (count == 0 || children_.get(count - 1).zOrder_ <= z) {
			children_.add(child);
		} else {
			for (int i = 0; i < count; i++) {
				if (children_.get(i).zOrder_ > z) {
					children_.add(i, child);
					break;
				}
			}
		}
		// Set after insertion; the search above compares only the other children's z.
		child.zOrder_ = z;
	}

	/** Removes the child if it is one of this node's; a running child leaves the stage first. */
	public void removeChild(CCNode child, boolean cleanup) {
		// explicit null handling
		if (child == null || children_ == null)
			return;

		// A node that is not a child is ignored silently.
		if (children_.contains(child))
			detachChild(child, cleanup);
	}

	private void detachChild(CCNode child, boolean cleanup) {
		// The child was running only if this node is, so onExit is balanced with the earlier
		// onEnter.
		if (isRunning_)
			child.onExit();

		// Cleanup stops the child's actions and selectors, so a removed child does not keep
		// running off stage.
		if (cleanup)
			child.cleanup();

		child.setParent(null);
		children_.remove(child);
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		// Only the first child with the tag, in z order, is removed.
		CCNode child = getChildByTag(tag);
		if (child == null)
			CCMacros.CCLOG("cocos2d: removeChildByTag: child not found!");
		else
			removeChild(child, cleanup);
	}

	public void removeAllChildrenWithCleanup(boolean cleanup) {
		if (children_ == null)
			return;

		// Each child is detached in place and the list is cleared once at the end, so the index
		// loop never skips an entry.
		for (int i = 0; i < children_.size(); i++) {
			CCNode c = children_.get(i);
			if (isRunning_)
				c.onExit();
			if (cleanup)
				c.cleanup();
			c.setParent(null);
		}
		children_.clear();
	}

	/** Removes this node from its parent; without a parent nothing happens. */
	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	/** Moves the child to its place for the new z, after the children already there. */
	public void reorderChild(CCNode child, int z) {
		// The child lands after the other children with the new z, so reordering to the same z
		// moves it to the end of its z group.
		children_.remove(child);
		insertChild(child, z);
	}

	/** @return the first child with the tag, or null */
	public CCNode getChildByTag(int tag) {
		if (children_ != null) {
			for (int i = 0; i < children_.size(); i++) {
				CCNode node = children_.get(i);
				if (node.tag_ == tag)
					return node;
			}
		}
		return null;
	}

	/** @return the children sorted by z, or null before the first child is added */
	public ArrayList<CCNode> children() {
		// This is the node's own list, so changes made by the caller change the tree directly and
		// skip parent links and lifecycle calls.
		return children_;
	}

	public CCNode parent() {
		return parent_;
	}

	public void setParent(CCNode parent) {
		// Sets only the link; it neither adds the node to the parent's children nor removes it
		// from them.
		parent_ = parent;
	}

	public int zOrder() {
		return zOrder_;
	}

	public int tag() {
		return tag_;
	}

	// actions

	/** Runs the action on this node; it stays paused until the node is running. */
	public CCAction runAction(CCAction action) {
		// An action added before the node enters starts paused; onEnter resumes it through
		// resumeTarget.
		CCActionManager.sharedManager().addAction(action, this, !isRunning_);
		return action;
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
	}

	public void stopAction(CCAction action) {
		CCActionManager.sharedManager().removeAction(action);
	}

	public void stopActionByTag(int tag) {
		CCActionManager.sharedManager().removeActionByTag(tag, this);
	}

	public CCAction getActionByTag(int tag) {
		return CCActionManager.sharedManager().getActionByTag(tag, this);
	}

	public int numberOfRunningActions() {
		return CCActionManager.sharedManager().numberOfRunningActionsInTarget(this);
	}

	// scheduling

	/**
	 * Schedules the public method named selector, taking one float, every interval seconds. It is
	 * paused until the node is running.
	 */
	public void schedule(String selector, float interval) {
		// Like runAction, the selector starts paused while the node is off stage.
		CCScheduler.sharedScheduler().scheduleSelector(selector, this, interval, !isRunning_);
	}

	public void unschedule(String selector) {
		if (selector == null)
			return;

		CCScheduler.sharedScheduler().unscheduleSelector(selector, this);
	}

	/** Schedules update(float) every frame, with priority 0. */
	public void scheduleUpdate() {
		// Uses the same paused rule as schedule, so update does not run before onEnter.
		CCScheduler.sharedScheduler().scheduleUpdateForTarget(this, 0, !isRunning_);
	}

	public void unscheduleUpdate() {
		CCScheduler.sharedScheduler().unscheduleUpdateForTarget(this);
	}

	/** Called every frame after scheduleUpdate; subclasses override it. */
	@Override
	public void update(float dt) {
	}

	// drawing

	/** Draws this node only; subclasses override it. */
	public void draw() {
	}

	/** Pushes the matrix, applies the grid and transform, draws the children with z < 0, this node, then the rest. */
	public void visit() {
		// quick return if not visible. children won't be drawn.
		if (!visible_)
			return;

		// Paired with glPopMatrix at the end, so this node's transform does not leak into its
		// siblings.
		GLES10.glPushMatrix();

		if (grid_ != null && grid_.active()) {
			grid_.beforeDraw();
			// With an active grid, the ancestors' transforms are applied again before this node's
			// own.
			transformAncestors();
		}

		transform();

		if (children_ != null) {
			// Both loops share i, so the second resumes at the first child with z >= 0. For z
			// values [-2, -1, 0, 3], the order is -2, -1, this node, 0, 3.
			int i = 0;
			// draw children with z < 0
			for (; i < children_.size(); i++) {
				CCNode child = children_.get(i);
				if (child.zOrder_ >= 0)
					break;
				child.visit();
			}

			// self draw
			draw();

			// draw children with z >= 0
			for (; i < children_.size(); i++)
				children_.get(i).visit();
		} else {
			draw();
		}

		if (grid_ != null && grid_.active())
			grid_.afterDraw(this);

		GLES10.glPopMatrix();
	}

	/** Applies this node's position, rotation, scale, anchor and camera to the GL matrix. */
	public void transform() {
		// With anchor (50, 25) pixels and position (200, 100), a relative anchor places the node's
		// origin at (150, 75); otherwise it sits at (200, 100). When the anchor is (0, 0), the
		// anchor translations are skipped.
		boolean anchored = anchorPointInPixels_.x != 0 || anchorPointInPixels_.y != 0;

		// A relative anchor point puts the anchor, not the corner, at the position.
		if (isRelativeAnchorPoint_ && anchored)
			GLES10.glTranslatef(-anchorPointInPixels_.x, -anchorPointInPixels_.y, 0);

		// Rotation and scale act around the anchor point.
		if (anchored)
			GLES10.glTranslatef(positionInPixels_.x + anchorPointInPixels_.x, positionInPixels_.y + anchorPointInPixels_.y, vertexZ_);
		else if (positionInPixels_.x != 0 || positionInPixels_.y != 0 || vertexZ_ != 0)
			GLES10.glTranslatef(positionInPixels_.x, positionInPixels_.y, vertexZ_);

		// Clockwise in degrees, so the GL angle is negated.
		if (rotation_ != 0)
			GLES10.glRotatef(-rotation_, 0, 0, 1);

		// Skipped when the scale is 1, to save a matrix multiply.
		if (scaleX_ != 1 || scaleY_ != 1)
			GLES10.glScalef(scaleX_, scaleY_, 1);

		// With an active grid the camera is applied by the grid, in afterDraw.
		if (camera_ != null && !(grid_ != null && grid_.active()))
			camera_.locate();

		// restore and re-position point
		if (anchored)
			GLES10.glTranslatef(-anchorPointInPixels_.x, -anchorPointInPixels_.y, 0);
	}

	/** Applies the transforms of the parents, outermost first. */
	public void transformAncestors() {
		// Recursion applies the root's transform first, down to the direct parent, matching how
		// visit nests the matrices.
		if (parent_ != null) {
			parent_.transformAncestors();
			parent_.transform();
		}
	}

	/** The node's camera, made on first use at its default place. */
	public CCCamera camera() {
		// A node that never asks for its camera has none, so transform skips camera_.locate().
		if (camera_ == null) {
			camera_ = new CCCamera();
			camera_.init();
		}
		return camera_;
	}

	public CCGrid.CCGridBase grid() {
		return grid_;
	}

	public void setGrid(CCGrid.CCGridBase grid) {
		grid_ = grid;
	}

	// geometry

	public void setPosition(float x, float y) {
		position.set(x, y);
		// Setting (10, 20) at scale factor 2 stores pixels (20, 40).
		positionInPixels_.set(x * CCMacros.CC_CONTENT_SCALE_FACTOR(), y * CCMacros.CC_CONTENT_SCALE_FACTOR());
	}

	public void setPosition(CGGeometry.CGPoint position) {
		setPosition(position.x, position.y);
	}

	public void setPositionInPixels(float x, float y) {
		positionInPixels_.set(x, y);
		position.set(x / CCMacros.CC_CONTENT_SCALE_FACTOR(), y / CCMacros.CC_CONTENT_SCALE_FACTOR());
	}

	public void setPositionInPixels(CGGeometry.CGPoint position) {
		setPositionInPixels(position.x, position.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_.set(x, y);
		updateAnchorPointInPixels();
	}

	public void setAnchorPoint(CGGeometry.CGPoint anchorPoint) {
		setAnchorPoint(anchorPoint.x, anchorPoint.y);
	}

	/**
	 * Subclasses write anchorPoint_ straight in init before they set the content size, so every
	 * size change recomputes the anchor in pixels too.
	 */
	private void updateAnchorPointInPixels() {
		// Uses the current pixel size, so the value is stale only until the next anchor or size
		// setter runs.
		anchorPointInPixels_.set(contentSizeInPixels_.width * anchorPoint_.x, contentSizeInPixels_.height * anchorPoint_.y);
	}

	public CGGeometry.CGPoint anchorPoint() {
		return anchorPoint_;
	}

	public CGGeometry.CGPoint anchorPointInPixels() {
		return anchorPointInPixels_;
	}

	public void setContentSize(CGGeometry.CGSize contentSize) {
		setContentSize(contentSize.width, contentSize.height);
	}

	public void setContentSize(float width, float height) {
		contentSize_.set(width, height);
		// Changing the size also moves the pixel anchor: anchor (0.5, 0.5) on a size of 40×40
		// points at factor 2 gives (40, 40).
		contentSizeInPixels_.set(width * CCMacros.CC_CONTENT_SCALE_FACTOR(), height * CCMacros.CC_CONTENT_SCALE_FACTOR());
		updateAnchorPointInPixels();
	}

	public void setContentSizeInPixels(float width, float height) {
		contentSizeInPixels_.set(width, height);
		contentSize_.set(width / CCMacros.CC_CONTENT_SCALE_FACTOR(), height / CCMacros.CC_CONTENT_SCALE_FACTOR());
		updateAnchorPointInPixels();
	}

	public CGGeometry.CGSize contentSize() {
		return contentSize_;
	}

	public CGGeometry.CGSize contentSizeInPixels() {
		return contentSizeInPixels_;
	}

	public void setScale(float scale) {
		// Sets both axes, so scale() is exact afterwards.
		scaleX_ = scaleY_ = scale;
	}

	public void setScaleX(float scaleX) {
		scaleX_ = scaleX;
	}

	public void setScaleY(float scaleY) {
		scaleY_ = scaleY;
	}

	/** @return the scale, if scaleX and scaleY are equal (scaleX otherwise) */
	public float scale() {
		return scaleX_;
	}

	public float scaleX() {
		return scaleX_;
	}

	public float scaleY() {
		return scaleY_;
	}

	/** Rotation in degrees, clockwise. */
	public void setRotation(float rotation) {
		rotation_ = rotation;
	}

	public float rotation() {
		return rotation_;
	}

	/** z in points; kept in pixels. */
	public void setVertexZ(float vertexZ) {
		// Stored scaled, e.g. 3 points at factor 2 give 6; transform passes it to glTranslatef as
		// the z offset.
		vertexZ_ = vertexZ * CCMacros.CC_CONTENT_SCALE_FACTOR();
	}

	public void setVisible(boolean visible) {
		visible_ = visible;
	}

	public boolean visible() {
		return visible_;
	}

	/** Whether the anchor point is honoured when positioning (false for scenes and layers). */
	public void setIsRelativeAnchorPoint(boolean relative) {
		isRelativeAnchorPoint_ = relative;
	}

	public boolean isRunning() {
		return isRunning_;
	}

	/** This node's transform in its parent's space, in pixels; the same steps as transform(). */
	private CGAffineTransform nodeToParentTransform() {
		// Mirrors transform for x and y only: vertexZ_ and the camera are left out, so the
		// conversions below are 2-D.
		CGAffineTransform t = new CGAffineTransform();
		boolean anchored = anchorPointInPixels_.x != 0 || anchorPointInPixels_.y != 0;

		// In transform, a relative anchor subtracts the anchor and the translation adds it back.
		// Here a non-relative anchor adds it. Both end with the point mapping to position + R·S·(p
		// − anchor), plus the anchor when it is not relative.
		if (!isRelativeAnchorPoint_ && anchored)
			t.translate(anchorPointInPixels_.x, anchorPointInPixels_.y);

		if (positionInPixels_.x != 0 || positionInPixels_.y != 0)
			t.translate(positionInPixels_.x, positionInPixels_.y);

		if (rotation_ != 0)
			t.rotate(-CCMacros.CC_DEGREES_TO_RADIANS(rotation_));

		if (scaleX_ != 1 || scaleY_ != 1)
			t.scale(scaleX_, scaleY_);

		if (anchored)
			t.translate(-anchorPointInPixels_.x, -anchorPointInPixels_.y);

		return t;
	}

	/** This node's transform up to the root of its tree, in pixels. */
	private CGAffineTransform nodeToWorldTransform() {
		CGAffineTransform t = nodeToParentTransform();
		// Each parent's matrix is appended walking upward, so the result includes every ancestor
		// up to the root.
		for (CCNode p = parent_; p != null; p = p.parent_)
			t.concat(p.nodeToParentTransform());
		return t;
	}

	/** Converts a world (GL) point to this node's space. */
	public CGGeometry.CGPoint convertToNodeSpace(CGGeometry.CGPoint worldPoint) {
		CGAffineTransform t = nodeToWorldTransform();
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();

		// inverse of the node to world transform
		float x = worldPoint.x * f - t.tx();
		float y = worldPoint.y * f - t.ty();
		// Inverts the 2×2 part [a c; b d] as (1/det)[d −c; −b a]. With a pure scale of 2, no
		// translation and factor 1, world (10, 6) gives det 4 and node point (5, 3).
		float det = t.a() * t.d() - t.b() * t.c();

		return CGGeometry.CGPointMake((t.d() * x - t.c() * y) / det / f, (t.a() * y - t.b() * x) / det / f);
	}

	/** Converts a point of this node's space to world (GL) space. */
	public CGGeometry.CGPoint convertToWorldSpace(CGGeometry.CGPoint nodePoint) {
		CGAffineTransform t = nodeToWorldTransform();
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float x = nodePoint.x * f;
		float y = nodePoint.y * f;

		// Forward map x' = a·x + c·y + tx in pixels, then back to points. With a translation of
		// (100, 50) pixels at factor 2, node point (10, 10) becomes pixels (20, 20), then (120,
		// 70), then (60, 35).
		return CGGeometry.CGPointMake((t.a() * x + t.c() * y + t.tx()) / f, (t.b() * x + t.d() * y + t.ty()) / f);
	}
}
