package com.hg.cloudsandsheep.shop;

/**
 * Registers the second of the two further packs of shop items.
 */
public class ItemPack2 {

	public static void enable() {
		throw new UnsupportedOperationException("gap");
	}
}
