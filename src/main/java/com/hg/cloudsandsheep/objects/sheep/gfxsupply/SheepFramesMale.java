/*
 * Selects white fur and the "m" eye frames from the shared frame supply.
 */
package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

/** Sprite frames of the white male sheep. */
public class SheepFramesMale extends SheepFrameSupply {

	public SheepFramesMale() {
		super("white", "m");
	}
}
