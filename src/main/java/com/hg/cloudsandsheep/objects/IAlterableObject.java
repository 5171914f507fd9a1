package com.hg.cloudsandsheep.objects;

/** An object that a lightning strike changes. */
public interface IAlterableObject {

	/**
	 * Struck by the lightning with the given id (one id per strike, so an object hit twice by the
	 * same strike can tell), with the charge of the strike; source 0 is the player's charge, 1 a
	 * cloud.
	 */
	public void strikeByLightning(int flashID, int strikeAmount, int source);
}
