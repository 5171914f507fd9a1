/*
 * Applies a cloud's shade and rain, once per frame, to what lies below it, using a node that draws
 * nothing. The cloud feeds it through setRadius, setRain and updatePosition. updatePosition also
 * reattaches a detached shadow to the shadow layer and schedules it, so disappear followed by
 * updatePosition brings it back. Each update queries the ground checker on the sheep layer for
 * recipients and, only while it rains, on the props layer for props to water.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * The ground area under a cloud: every frame its shade, or its rain, reaches each
 * IShadowRecipient below it, and its rain waters the props below it. It draws nothing (the cloud
 * has its own shadow sprite); it lives in the scene's shadow layer only to be updated.
 */
public class Shadow extends CCNode {

	/** An object that feels the shade or rain of a cloud above it, or the light of a sunray. */
	public interface IShadowRecipient {

		/**
		 * One frame of shade, rain or sunlight.
		 * @param dir 1 for the shade of a cloud, -1 for a sunray
		 * @param isByRain whether it rains rather than only shades
		 * @param coverage how much of the recipient's width the rain covers, 0 to 1
		 * @param rainDirection 1 if the rain covers the recipient from its left, -1 from its right
		 */
		public void tickShadow(int dir, boolean isByRain, float coverage, int rainDirection);
	}

	/** Depth counts this many times as much as width: the area is an ellipse on the ground. */
	private static final float DEPTH_FACTOR = 2f;

	protected PastureScene mScene;
	protected float mRadius;
	protected boolean mRain = false;
	protected float mWorldX;
	protected float mWorldY;

	/**
	 * The shadow is not on the layer yet; the first updatePosition adds it.
	 */
	public Shadow(PastureScene scene, float radius) {
		super();
		mScene = scene;
		mRadius = radius;
	}

	/** Removes the shadow from the ground. */
	public void disappear() {
		removeFromParentAndCleanup(true);
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public void setRain(boolean rain) {
		mRain = rain;
	}

	/** Moves the shadow to a new world position; a shadow that had disappeared comes back. */
	public void updatePosition(float x, float y) {
		mWorldX = x;
		mWorldY = y;
		// A null parent marks a shadow that was never added or was removed by disappear. The check
		// keeps a shadow from being added twice.
		if (parent_ == null) {
			mScene.shadowLayer.addChild(this);
			scheduleUpdate();
		}
	}

	@Override
	public void update(float dt) {
		ArrayList<ICollisionObject> below = mScene.collisionCheckerGround.externalCollision(
				mWorldX, mWorldY, mRadius, DEPTH_FACTOR, PastureScene.LAYER_SHEEP);
		for (int i = 0, s = below.size(); i < s; i++) {
			ICollisionObject o = below.get(i);
			if (o instanceof IShadowRecipient) {
				CGGeometry.CGPoint p = o.getWorldPosition();
				float r = o.getRadius();
				// the part of the recipient's width inside the shadow
				float inside = mRadius + r - Math.abs(p.x - mWorldX);
				// Worked example: a shadow of radius 50 and a recipient of radius 10 whose centre
				// lies 45 to the right give inside 15 and coverage 0.75, with rain direction 1. A
				// recipient fully under the shadow clamps to 1, and one only touching the edge to
				// 0.
				float coverage = Math.max(0, Math.min(1, inside / (2 * r)));
				((IShadowRecipient) o).tickShadow(1, mRain, coverage, p.x > mWorldX ? 1 : -1);
			}
		}
		// Props are watered only while it rains; plain shade leaves them alone.
		if (mRain) {
			below = mScene.collisionCheckerGround.externalCollision(
					mWorldX, mWorldY, mRadius, DEPTH_FACTOR, PastureScene.LAYER_PROPS);
			for (int i = 0, s = below.size(); i < s; i++) {
				ICollisionObject o = below.get(i);
				// Only PropSprite hits are watered; other objects on the props layer are skipped.
				if (o instanceof PropSprite) {
					// the water of this frame, a second of rain makes 1
					((PropSprite) o).prop.rain(dt);
				}
			}
		}
	}
}
