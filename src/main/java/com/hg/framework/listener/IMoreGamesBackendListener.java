/*
 * Callback the more-games manager calls, with the backend's key, when play is pressed.
 */
package com.hg.framework.listener;

/**
 * Receives the "play" press of the more-games screen from the
 * {@link com.hg.framework.manager.MoreGamesManager}.
 */
public interface IMoreGamesBackendListener
{
	void onPlayButtonClicked(String identifier);
}
