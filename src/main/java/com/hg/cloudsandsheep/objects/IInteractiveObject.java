package com.hg.cloudsandsheep.objects;

/** A pasture object the player can touch, pick up and drag. */
public interface IInteractiveObject {

	/** Screen height offset of the point that follows the finger. */
	public float getTouchAnchorY();

	/**
	 * Rating of a touch at the given scene position; lower is better, infinity means untouchable.
	 */
	public float getTouchRating(float x, float y);

	/** Whether the object is being held by the player. */
	public boolean isHeld();

	/** The player let go of the object. */
	public void onRelease();

	/** The object was tapped; returns whether it accepts the tap. */
	public boolean onTap(float x, float y);

	/** A tap given to this object went to another one. */
	public void onTappedCancel();

	/** The player dragged the held object by the given distance. */
	public void touchDragBy(float dx, float dy);

	/** How much the held object lets the touch scroll the camera. */
	public int touchScrollAllowance();
}
