package com.hg.cloudsandsheep.objects;

/** An object that a lightning strike changes. */
public interface IAlterableObject {

	/** Struck by the lightning with the given id, charge and strength. */
	public void strikeByLightning(int lightningId, int charge, int strength);
}
