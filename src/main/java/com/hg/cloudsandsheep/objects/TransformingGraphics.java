/*
 * Declares only an empty constructor, so its instances carry no state.
 */
package com.hg.cloudsandsheep.objects;

/** Sprite frames of a sheep's transformation effects (PastureScene keys 4 and 8). */
public class TransformingGraphics {

	public TransformingGraphics() {
	}
}
