package com.hg.android.cocos2d;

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
	protected CGGeometry.CGPoint positionInPixels_ = new CGGeometry.CGPoint();

	/** Anchor point, normalized (0..1 of the content size). */
	protected CGGeometry.CGPoint anchorPoint_ = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint anchorPointInPixels_ = new CGGeometry.CGPoint();

	protected CGGeometry.CGSize contentSize_ = new CGGeometry.CGSize();
	protected CGGeometry.CGSize contentSizeInPixels_ = new CGGeometry.CGSize();

	/** Rotation in degrees. */
	protected float rotation_;
	protected float scaleX_ = 1.0f;
	protected float scaleY_ = 1.0f;
	/** OpenGL z of the node. */
	protected float vertexZ_;

	protected boolean visible_ = true;
	protected boolean isRunning_;

	/** -1 while the node has no tag. */
	protected int tag_ = -1;

	protected CCNode parent_;
	/** Sorted by z; null until the first child is added. */
	protected ArrayList<CCNode> children_;

	protected CCGrid.CCGridBase grid_;

	public CCNode() {
	}

	/** Allocates and inits a node of the given class. */
	public static <T extends CCNode> T node(Class<T> type) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void init() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void dealloc() {
		throw new UnsupportedOperationException("gap");
	}

	// scene management

	/** Called when the node enters the running scene: resumes its scheduled selectors and actions. */
	public void onEnter() {
		throw new UnsupportedOperationException("gap");
	}

	/** Called when the transition that brought the node in has finished. */
	public void onEnterTransitionDidFinish() {
		throw new UnsupportedOperationException("gap");
	}

	/** Called when the node leaves the running scene: pauses its scheduled selectors and actions. */
	public void onExit() {
		throw new UnsupportedOperationException("gap");
	}

	/** Stops all actions and scheduled selectors, also of the children. */
	public void cleanup() {
		throw new UnsupportedOperationException("gap");
	}

	/** Reloads the GL resources after a context loss, also of the children. */
	public void reloadTextures() {
		throw new UnsupportedOperationException("gap");
	}

	// composition

	public CCNode addChild(CCNode child) {
		throw new UnsupportedOperationException("gap");
	}

	public CCNode addChild(CCNode child, int z) {
		throw new UnsupportedOperationException("gap");
	}

	/** Adds the child sorted by z; returns the child. */
	public CCNode addChild(CCNode child, int z, int tag) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeChild(CCNode child, boolean cleanup) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeAllChildrenWithCleanup(boolean cleanup) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		throw new UnsupportedOperationException("gap");
	}

	public void reorderChild(CCNode child, int z) {
		throw new UnsupportedOperationException("gap");
	}

	public CCNode getChildByTag(int tag) {
		throw new UnsupportedOperationException("gap");
	}

	/** @return the children sorted by z, or null before the first child is added */
	public ArrayList<CCNode> children() {
		throw new UnsupportedOperationException("gap");
	}

	public CCNode parent() {
		throw new UnsupportedOperationException("gap");
	}

	public void setParent(CCNode parent) {
		throw new UnsupportedOperationException("gap");
	}

	public int zOrder() {
		throw new UnsupportedOperationException("gap");
	}

	public int tag() {
		throw new UnsupportedOperationException("gap");
	}

	// actions

	public CCAction runAction(CCAction action) {
		throw new UnsupportedOperationException("gap");
	}

	public void stopAllActions() {
		throw new UnsupportedOperationException("gap");
	}

	public void stopAction(CCAction action) {
		throw new UnsupportedOperationException("gap");
	}

	public void stopActionByTag(int tag) {
		throw new UnsupportedOperationException("gap");
	}

	public CCAction getActionByTag(int tag) {
		throw new UnsupportedOperationException("gap");
	}

	public int numberOfRunningActions() {
		throw new UnsupportedOperationException("gap");
	}

	// scheduling

	/** Schedules the public method named selector, taking one float, every interval seconds. */
	public void schedule(String selector, float interval) {
		throw new UnsupportedOperationException("gap");
	}

	public void unschedule(String selector) {
		throw new UnsupportedOperationException("gap");
	}

	/** Schedules update(float) every frame. */
	public void scheduleUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	public void unscheduleUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void update(float dt) {
		throw new UnsupportedOperationException("gap");
	}

	// drawing

	/** Draws this node only; subclasses override it. */
	public void draw() {
		throw new UnsupportedOperationException("gap");
	}

	/** Pushes the matrix, applies the grid and transform, draws the children with z < 0, this node, then the rest. */
	public void visit() {
		throw new UnsupportedOperationException("gap");
	}

	/** Applies this node's position, rotation, scale, anchor and camera to the GL matrix. */
	public void transform() {
		throw new UnsupportedOperationException("gap");
	}

	public void transformAncestors() {
		throw new UnsupportedOperationException("gap");
	}

	public CCCamera camera() {
		throw new UnsupportedOperationException("gap");
	}

	public CCGrid.CCGridBase grid() {
		throw new UnsupportedOperationException("gap");
	}

	public void setGrid(CCGrid.CCGridBase grid) {
		throw new UnsupportedOperationException("gap");
	}

	// geometry

	public void setPosition(float x, float y) {
		throw new UnsupportedOperationException("gap");
	}

	public void setPosition(CGGeometry.CGPoint position) {
		throw new UnsupportedOperationException("gap");
	}

	public void setPositionInPixels(float x, float y) {
		throw new UnsupportedOperationException("gap");
	}

	public void setPositionInPixels(CGGeometry.CGPoint position) {
		throw new UnsupportedOperationException("gap");
	}

	public void setAnchorPoint(float x, float y) {
		throw new UnsupportedOperationException("gap");
	}

	public void setAnchorPoint(CGGeometry.CGPoint anchorPoint) {
		throw new UnsupportedOperationException("gap");
	}

	public CGGeometry.CGPoint anchorPoint() {
		throw new UnsupportedOperationException("gap");
	}

	public CGGeometry.CGPoint anchorPointInPixels() {
		throw new UnsupportedOperationException("gap");
	}

	public void setContentSize(CGGeometry.CGSize contentSize) {
		throw new UnsupportedOperationException("gap");
	}

	public void setContentSize(float width, float height) {
		throw new UnsupportedOperationException("gap");
	}

	public void setContentSizeInPixels(float width, float height) {
		throw new UnsupportedOperationException("gap");
	}

	public CGGeometry.CGSize contentSize() {
		throw new UnsupportedOperationException("gap");
	}

	public CGGeometry.CGSize contentSizeInPixels() {
		throw new UnsupportedOperationException("gap");
	}

	public void setScale(float scale) {
		throw new UnsupportedOperationException("gap");
	}

	public void setScaleX(float scaleX) {
		throw new UnsupportedOperationException("gap");
	}

	public void setScaleY(float scaleY) {
		throw new UnsupportedOperationException("gap");
	}

	/** @return the scale, if scaleX and scaleY are equal */
	public float scale() {
		throw new UnsupportedOperationException("gap");
	}

	public float scaleX() {
		throw new UnsupportedOperationException("gap");
	}

	public float scaleY() {
		throw new UnsupportedOperationException("gap");
	}

	/** Rotation in degrees, clockwise. */
	public void setRotation(float rotation) {
		throw new UnsupportedOperationException("gap");
	}

	public float rotation() {
		throw new UnsupportedOperationException("gap");
	}

	public void setVertexZ(float vertexZ) {
		throw new UnsupportedOperationException("gap");
	}

	public void setVisible(boolean visible) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean visible() {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether the anchor point is honoured when positioning (false for scenes and layers). */
	public void setIsRelativeAnchorPoint(boolean relative) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isRunning() {
		throw new UnsupportedOperationException("gap");
	}

	/** Converts a world (GL) point to this node's space. */
	public CGGeometry.CGPoint convertToNodeSpace(CGGeometry.CGPoint worldPoint) {
		throw new UnsupportedOperationException("gap");
	}

	/** Converts a point of this node's space to world (GL) space. */
	public CGGeometry.CGPoint convertToWorldSpace(CGGeometry.CGPoint nodePoint) {
		throw new UnsupportedOperationException("gap");
	}
}
