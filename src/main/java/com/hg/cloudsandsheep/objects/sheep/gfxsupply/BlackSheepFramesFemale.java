/*
 * Selects black fur and the "f" eye frames from the shared frame supply.
 */
package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

/** Sprite frames of the black female sheep. */
public class BlackSheepFramesFemale extends SheepFrameSupply {

	public BlackSheepFramesFemale() {
		super("black", "f");
	}
}
