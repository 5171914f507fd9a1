/*
 * Has no code of its own beyond calling the TransformingGraphics constructor.
 */
package com.hg.cloudsandsheep.objects;

/** Black-sheep variant of the transformation frames (PastureScene key 16). */
public class BlackSheepTransformingGraphics extends TransformingGraphics {

	public BlackSheepTransformingGraphics() {
		super();
	}
}
