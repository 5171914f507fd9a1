/*
 * Keeps each child at a position derived from its own ratio and offset, so children shift at
 * different rates as this node or its ancestors move. The four-argument addChild records a
 * CGPointObject in parallaxArray_ and places the child once. After that, visit recomputes every
 * child position whenever the summed ancestor position differs from lastPosition. removeChild and
 * removeAllChildrenWithCleanup keep parallaxArray_ in step with the child list.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

public class CCParallaxNode extends CCNode {

	CGPoint lastPosition;
	ArrayList<CGPointObject> parallaxArray_;
	
	/**
	 * Sums the positions of this node and every ancestor; ancestor scale, rotation and anchor
	 * points are not applied.
	 */
	private CGPoint absolutePosition_() {
    	CGPoint ret = new CGPoint(position);
    	
    	CCNode cn = this;

    	while (cn.parent() != null) {
    		cn = cn.parent();
    		ret.x += cn.position.x;
    		ret.y += cn.position.y;
    	}

    	return ret;
    }
	
	@Override
	public CCNode addChild(CCNode child, int zOrder, int tag) {
		// Unsupported: children are added with a parallax ratio and offset
		return null;
	}

	@Override
	public void dealloc() {
		if (parallaxArray_ != null) {
			parallaxArray_.clear();
			parallaxArray_ = null;
		}
		super.dealloc();
	}

	@Override
	public void init() {
		super.init();
		parallaxArray_ = new ArrayList<CGPointObject>(5);
		// Starting at (-100,-100) means the first visit normally sees a changed position and
		// places every child.
		lastPosition = CGGeometry.CGPointMake(-100, -100);
	}
	
	public ArrayList<CGPointObject> prallaxArray() {
		return parallaxArray_;
	}

	@Override
	public void removeAllChildrenWithCleanup(boolean cleanup) {
		parallaxArray_.clear();
		super.removeAllChildrenWithCleanup(cleanup);
	}

	@Override
	public void removeChild(CCNode node, boolean cleanup) {
		int size = parallaxArray_.size();
		for (int i = 0; i < size; i++) {
			final CGPointObject obj = parallaxArray_.get(i);
			// Only the first entry for the node is dropped, and the loop breaks right after
			// removal, so the shifted indices are never read.
			if (obj.child() == node) {
				parallaxArray_.remove(i);
				break;
			}
		}
		super.removeChild(node, cleanup);
	}

	public void setPrallaxArray(ArrayList<CGPointObject> p) {
		parallaxArray_ = p;
	}

	@Override
	public void visit() {
		// Absolute position of this node
    	CGPoint pos = absolutePosition_();

    	// When nothing has moved, the loop is skipped and child positions are not reset.
    	if (!CGGeometry.CGPointEqualToPoint(pos, lastPosition)) {

    		int size = parallaxArray_.size();

    		for (int i = 0; i < size; i++) {
    			CGPointObject it = parallaxArray_.get(i);
    			// Child positions are relative to this node, so subtracting pos leaves a world
    			// offset of pos*ratio+offset; pos.x 100, ratio 0.5 and offset 10 give x =
    			// -100+50+10 = -40, which is world x 60.
    			float x = -pos.x + pos.x * it.ratio().x + it.offset().x;
    			float y = -pos.y + pos.y * it.ratio().y + it.offset().y;
    			it.child().setPosition(x,y);
    		}

    		lastPosition.x = pos.x;
    		lastPosition.y = pos.y;
    	}

    	super.visit();
	}

	public CCParallaxNode addChild(CCNode child, int z, CGPoint ratio, CGPoint offset) {
		CGPointObject obj = CGPointObject.pointWithCGPoint(ratio, offset);
		obj.setChild(child);
		parallaxArray_.add(obj);

		// The first placement uses the node's own position without the subtraction; the next visit
		// whose absolute position differs from lastPosition overwrites it.
		CGPoint pos = position;
		float x = pos.x * ratio.x + offset.x;
		float y = pos.y * ratio.y + offset.y;
		child.setPosition(x, y);

		return (CCParallaxNode) super.addChild(child, z, child.tag());
	}
	
	public static class CGPointObject extends NSObject {
		CGPoint ratio_ = new CGPoint();
		CGPoint offset_ = new CGPoint();
		CCNode child_;
		
		public static CGPointObject pointWithCGPoint(CGPoint ratio, CGPoint offset) {
			CGPointObject pointObject = new CGPointObject();
			pointObject.initWithCGPoint(ratio, offset);
			return pointObject;
		}
	
		public CCNode child() {
			return child_;
		}
	
		public void initWithCGPoint(CGPoint ratio, CGPoint offset) {
			super.init();
			ratio_.x = ratio.x;
			ratio_.y = ratio.y;
			offset_.x = offset.x;
			offset_.y = offset.y;
		}
		
		public CGPoint offset() {
			return offset_;
		}
	
		public CGPoint ratio() {
			return ratio_;
		}
	
		public void setChild(CCNode c) {
			child_ = c;
		}
	
		public void setOffset(CGPoint newoffset) {
			offset_.x = newoffset.x;
			offset_.y = newoffset.y;
		}
	
		public void setRatio(CGPoint newratio) {
			ratio_.x = newratio.x;
			ratio_.y = newratio.y;
		}
	}
}
