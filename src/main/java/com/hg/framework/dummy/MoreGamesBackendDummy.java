/*
 * Stores only the module identifier, so that displayMoreGames can report back under this backend's
 * key; everything else is a no-op. MoreGamesManager.fireOnPlayButtonClicked is called
 * synchronously, so the play-button event reaches the manager before displayMoreGames returns.
 */
package com.hg.framework.dummy;

import com.hg.framework.manager.MoreGamesBackend;
import com.hg.framework.manager.MoreGamesManager;

import java.util.HashMap;

/**
 * A dummy more-games backend for builds without a more-games screen: there is nothing to show,
 * so displaying it counts as pressing its play button at once.
 */
public class MoreGamesBackendDummy implements MoreGamesBackend {

	/**
	 * The key the play-button report is sent under; it is set once in the constructor.
	 */
	private final String mModuleIdentifier;

	/**
	 * The constructor of the more-games backend.
	 *
	 * @param moduleIdentifier The unique identifier of the backend.
	 * @param properties A reference to a key-value store that stores all
	 *                   settings provided by the framework.
	 */
	public MoreGamesBackendDummy(final String moduleIdentifier, final HashMap<String, String> properties) {
		mModuleIdentifier = moduleIdentifier;
	}

	/**
	 * Callback to dispose the backend.
	 */
	@Override
	public void dispose() {

	}

	/**
	 * Callback to init the backend.
	 */
	@Override
	public void init() {

	}

	/**
	 * Reports the play button, which the game waits for to start.
	 */
	@Override
	public void displayMoreGames() {
		MoreGamesManager.fireOnPlayButtonClicked(mModuleIdentifier);
	}
}
