/*
 * Sets the contract between an item and the ItemSprite that hosts it. The sprite forwards touches,
 * collisions, weather, moves, scale changes and per-frame updates to these hooks, and every hook
 * except getType and onSpawn has a default that ignores or refuses the event. Since read runs
 * before onSpawn, onSpawn can build its graphics from restored fields. Write has to store exactly
 * what read reads back, in the same order.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Logic of a usable pasture item, hosted and driven by an ItemSprite. The sprite owns the place in
 * the world, the draw order, the collision registration and the shadow; the item builds its
 * graphics on the sprite in onSpawn and is told about every change through the hooks below, which
 * do nothing unless an item needs them.
 */
public abstract class AbstractItem {

	/** The sprite that hosts this item; set when the sprite spawns with it. */
	public ItemSprite mSprite;

	/**
	 * Rating of a touch at the given scene position; lower is better, infinity means untouchable.
	 * By default the squared distance to the sprite's touch anchor, with the vertical distance
	 * counting double, inside half the sprite's width on screen.
	 */
	public float getTouchRating(float x, float y) {
		CGGeometry.CGPoint pos = mSprite.mScreenPosition;
		CGGeometry.CGSize size = mSprite.getSizeOnScreen();
		float relX = x - pos.x;
		// The touch is compared with a point getTouchAnchorY() times the on-screen height above
		// the screen position; the horizontal reference stays the screen position itself.
		float relY = y - pos.y - size.height * mSprite.getTouchAnchorY();
		// For example, relX = 10 and relY = 5 rate 100 + 2 * 25 = 150.
		float rating = relX * relX + 2.0f * relY * relY;
		// With an on-screen width of 40 the limit is 400, so the rating 150 is returned, while
		// relY = 15 rates 550 and makes the item untouchable.
		if (rating < size.width * size.width * 0.25f) {
			return rating;
		}
		return Float.POSITIVE_INFINITY;
	}

	/** How much a touch on this item lets the camera scroll: 1, at the screen's edges only. */
	public int getTouchScrollAllowance() {
		return 1;
	}

	/** The item's type id; ItemSprite.read makes the item of a saved type again. */
	public abstract short getType();

	/** Whether the player holds the item. */
	public boolean isTouchHeld() {
		return false;
	}

	/** Another object of the collision checker touches the item. */
	public void onCollide(ICollisionObject other) {
	}

	/** The item leaves the pasture. */
	public void onDespawn() {
	}

	/** The sprite's screen position changed. */
	public void onPositionUpdate() {
	}

	/** The sprite's scale changed. */
	public void onScaleUpdate() {
	}

	/** The item was placed on the pasture; builds its graphics on mSprite. */
	public abstract void onSpawn();

	/** The held item was dragged by the given distance. */
	public void onTouchDragBy(float dx, float dy) {
	}

	/** The player let go of the item. */
	public void onTouchRelease() {
	}

	/** The item was tapped; returns whether it takes the tap. */
	public boolean onTouchTap(float x, float y) {
		return false;
	}

	/** A tap on this item went to another object. */
	public void onTouchTapCancel() {
	}

	/** Restores the item's own state; called before the sprite spawns with the item. */
	public void read(DataInputStream stream) throws IOException {
	}

	/** Lightning strikes the item (the arguments as in IAlterableObject). */
	public void strikeByLightning(int lightningId, int charge, int source) {
	}

	/** A tornado passes over the item. */
	public void strikeByTornado() {
	}

	/** Per-frame update, while the sprite has its update scheduled. */
	public void update(float deltaTime) {
	}

	/** Stores the item's own state. */
	public void write(DataOutputStream stream) throws IOException {
	}
}
