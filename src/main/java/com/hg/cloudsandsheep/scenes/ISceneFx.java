package com.hg.cloudsandsheep.scenes;

/**
 * Scene-wide effect run by the pasture, as given by FlockPermissions.getSceneFx().
 */
public interface ISceneFx {

	/** Starts the effect. */
	public void start();

	/** Advances the effect by delta seconds. */
	public void update(float delta);
}
