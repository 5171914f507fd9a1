package com.hg.cloudsandsheep.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Logic of a usable pasture item, hosted and driven by an ItemSprite. */
public abstract class AbstractItem {

	/** The sprite that hosts this item; set when the sprite spawns with it. */
	public ItemSprite mSprite;

	/**
	 * Rating of a touch at the given scene position; lower is better, infinity means untouchable.
	 */
	public float getTouchRating(float x, float y) {
		throw new UnsupportedOperationException("gap");
	}

	/** How much a touch on this item lets the camera scroll. */
	public int getTouchScrollAllowance() {
		throw new UnsupportedOperationException("gap");
	}

	/** The item's type id. */
	public short getType() {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether the player holds the item. */
	public boolean isTouchHeld() {
		throw new UnsupportedOperationException("gap");
	}

	/** The item leaves the pasture. */
	public void onDespawn() {
		throw new UnsupportedOperationException("gap");
	}

	/** The sprite's screen position changed. */
	public void onPositionUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	/** The sprite's scale changed. */
	public void onScaleUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	/** The item was placed on the pasture; builds its graphics on mSprite. */
	public void onSpawn() {
		throw new UnsupportedOperationException("gap");
	}

	/** The held item was dragged by the given distance. */
	public void onTouchDragBy(float dx, float dy) {
		throw new UnsupportedOperationException("gap");
	}

	/** The player let go of the item. */
	public void onTouchRelease() {
		throw new UnsupportedOperationException("gap");
	}

	/** The item was tapped; returns whether it takes the tap. */
	public boolean onTouchTap(float x, float y) {
		throw new UnsupportedOperationException("gap");
	}

	/** A tap on this item went to another object. */
	public void onTouchTapCancel() {
		throw new UnsupportedOperationException("gap");
	}

	/** Restores the item's own state. */
	public void read(DataInputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	/** A tornado passes over the item. */
	public void strikeByTornado() {
		throw new UnsupportedOperationException("gap");
	}

	/** Per-frame update. */
	public void update(float deltaTime) {
		throw new UnsupportedOperationException("gap");
	}

	/** Stores the item's own state. */
	public void write(DataOutputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
