/*
 * A test double for the collision grid and the shadow code. It is a fixed-radius disc that records
 * every object CollisionChecker reports touching it, and every shadow tick as a line of text, so
 * tests can compare plain lists.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.Shadow;

import java.util.ArrayList;

/** A round object on the pasture that notes what touches it and the shade it gets. */
public class Body implements ICollisionObject, Shadow.IShadowRecipient {

	public final CGGeometry.CGPoint position = new CGGeometry.CGPoint();
	public final float radius;
	/**
	 * Starts as the checker's just-spawned handle; each call of at passes the handle in and keeps
	 * the one returned, which lets the checker take the body out of its old chunk.
	 */
	public CollisionChecker.CollisionInfo info = CollisionChecker.JUST_SPAWNED;
	public final ArrayList<ICollisionObject> touched = new ArrayList<ICollisionObject>();
	/** The ticks of shade: "dir rain coverage rainDirection". */
	public final ArrayList<String> ticks = new ArrayList<String>();

	public Body(float x, float y, float radius) {
		position.set(x, y);
		this.radius = radius;
	}

	/** Puts the body on the checker's layer, at (x, y). */
	public Body at(CollisionChecker checker, float x, float y, int layer) {
		position.set(x, y);
		info = checker.positionUpdate(this, info, layer);
		return this;
	}

	@Override
	public CGGeometry.CGPoint getWorldPosition() {
		return position;
	}

	@Override
	public float getRadius() {
		return radius;
	}

	@Override
	public float getSquareRadius() {
		return radius * radius;
	}

	@Override
	public float getCollisionHeight() {
		// Height 0, type 0 and always solid, so for these bodies meeting depends only on distance
		// and layer.
		return 0;
	}

	@Override
	public int getCollisionType() {
		return 0;
	}

	@Override
	public boolean isSolid() {
		return true;
	}

	@Override
	public void onCollide(ICollisionObject other) {
		touched.add(other);
	}

	@Override
	public void tickShadow(int dir, boolean isByRain, float coverage, int rainDirection) {
		// The US locale fixes the decimal point, so a coverage of 0.5 always reads 0.50.
		ticks.add(String.format(java.util.Locale.US, "%d %b %.2f %d", dir, isByRain, coverage, rainDirection));
	}
}
