/*
 * Selects black fur and the "m" eye frames from the shared frame supply.
 */
package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

/** Sprite frames of the black male sheep. */
public class BlackSheepFramesMale extends SheepFrameSupply {

	public BlackSheepFramesMale() {
		super("black", "m");
	}
}
