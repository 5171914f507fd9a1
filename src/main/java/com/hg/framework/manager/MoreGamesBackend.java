/*
 * Start, stop and display calls for the more-games screen, made by the more-games manager.
 */
package com.hg.framework.manager;

/**
 * A "more games" start screen backend, created by class name and driven by the
 * {@link MoreGamesManager}.
 */
public interface MoreGamesBackend
{
	void init();

	void dispose();

	void displayMoreGames();
}
