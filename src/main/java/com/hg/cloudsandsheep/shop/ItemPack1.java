package com.hg.cloudsandsheep.shop;

/**
 * Registers the first of the two further packs of shop items.
 */
public class ItemPack1 {

	public static void enable() {
		throw new UnsupportedOperationException("gap");
	}
}
