package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * An object registered in a CollisionChecker: a circle at a world position with a height, a
 * type and a solid flag, told about every collision.
 */
public interface ICollisionObject {

	/** Position in world coordinates. */
	public CGGeometry.CGPoint getWorldPosition();

	/** Collision radius. */
	public float getRadius();

	/** Square of the collision radius. */
	public float getSquareRadius();

	/** Height of the object above the ground. */
	public float getCollisionHeight();

	/** Kind of object, which decides how others react to a collision. */
	public int getCollisionType();

	/** Whether other objects cannot pass through it. */
	public boolean isSolid();

	/** Called by the CollisionChecker when another object touches this one. */
	public void onCollide(ICollisionObject other);
}
