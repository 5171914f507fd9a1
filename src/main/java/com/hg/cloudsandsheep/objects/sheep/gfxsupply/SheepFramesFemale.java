/*
 * Selects white fur and the "f" eye frames from the shared frame supply.
 */
package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

/** Sprite frames of the white female sheep. */
public class SheepFramesFemale extends SheepFrameSupply {

	public SheepFramesFemale() {
		super("white", "f");
	}
}
