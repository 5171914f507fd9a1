/*
 * Tracks which sprite-sheet bundles sit in the shared frame cache, so each one is loaded once and
 * freed in a single sweep. A caller runs unload on the bundles it may drop, then load on the ones
 * it needs, then unloadAsRequested. Because load clears a pending mark, a kept bundle survives the
 * sweep untouched. All state lives in one lazily built singleton: the loaded set, the marked set
 * and the frame cache they belong to. unloadAll tears everything down and discards the singleton,
 * and a new frame cache object resets both sets on the next load.
 */
package com.hg.cloudsandsheep;

import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTextureCache;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Loading and unloading of the texture bundles by id. A bundle is one sprite sheet (plist and
 * image) whose frames go into the shared frame cache. Loading a loaded bundle does nothing.
 * Unloading only marks a bundle: unloadAsRequested then drops the marked ones, and a load in
 * between takes the mark back, so a scene marks all it may not need, loads what it needs and
 * then sweeps, without reloading a bundle it keeps.
 */
public class TextureWatch {

	/** The sheet of each bundle id; null where no bundle has the id. */
	private static final String[] BUNDLE_SHEETS = new String[21];

	static {
		// white sheep, the eyes of all sheep, sheep shadow and the empty frame
		BUNDLE_SHEETS[1] = "tex_sheep.plist";
		// main menu, its background sheep and clouds, loading screen, profile, help and popups;
		// loaded by MenuGraphics and never unloaded
		BUNDLE_SHEETS[2] = "tex_menu.plist";
		// HUD, shop, speech bubbles, score digits
		BUNDLE_SHEETS[3] = "tex_hud.plist";
		// clouds, cloud births and merges, lightning
		BUNDLE_SHEETS[4] = "tex_clouds.plist";
		// effects fxNN_MM
		BUNDLE_SHEETS[5] = "tex_fx.plist";
		// props of every landscape: trees, flowers, grass, mushrooms, stones, stumps, logs, odds
		BUNDLE_SHEETS[6] = "tex_props.plist";
		// items, shop actions and specials
		BUNDLE_SHEETS[7] = "tex_items.plist";
		// signs, challenge signs and sign icons
		BUNDLE_SHEETS[8] = "tex_signs.plist";
		// meadow background (scenarios 0, 2, 3, 5, 6, 7, 9), also the menu's hills; never unloaded
		BUNDLE_SHEETS[10] = "tex_scenario_meadow.plist";
		// plains background (scenarios 1, 4)
		BUNDLE_SHEETS[11] = "tex_scenario_plains.plist";
		// jungle background (scenarios 8, 10)
		BUNDLE_SHEETS[12] = "tex_scenario_jungle.plist";
		// black sheep
		BUNDLE_SHEETS[13] = "tex_blacksheep.plist";
		// valentine background (scenario 11)
		BUNDLE_SHEETS[14] = "tex_scenario_valentine.plist";
		// soccer background (scenario 12)
		BUNDLE_SHEETS[15] = "tex_scenario_soccer.plist";
		// statistics screen
		BUNDLE_SHEETS[17] = "tex_statistics.plist";
		// halloween background (scenario 13)
		BUNDLE_SHEETS[18] = "tex_scenario_halloween.plist";
		// winter background (scenario 14)
		BUNDLE_SHEETS[19] = "tex_scenario_winter.plist";
		// google play background (scenario 15)
		BUNDLE_SHEETS[20] = "tex_scenario_googleplay.plist";
	}

	/**
	 * Built lazily by getInstance and cleared by unloadAll, so every caller shares the same two
	 * sets.
	 */
	private static TextureWatch sInstance = null;

	/**
	 * Ids whose sheet has been added to mFrameCache; the TreeSet keeps them unique and iterates
	 * them in ascending order.
	 */
	private final TreeSet<Integer> mLoaded = new TreeSet<Integer>();
	/** The frame cache the loaded bundles are in; the director purges it when it ends. */
	private CCSpriteFrameCache mFrameCache = null;
	/**
	 * Marked ids, always a subset of mLoaded, since unload only marks loaded ids and load drops
	 * the mark.
	 */
	private final TreeSet<Integer> mUnloadRequests = new TreeSet<Integer>();

	public static TextureWatch getInstance() {
		if (sInstance == null) {
			sInstance = new TextureWatch();
		}
		return sInstance;
	}

	/**
	 * Drops every loaded bundle, marked or not, with its texture; the next getInstance starts
	 * with none loaded.
	 */
	public static void unloadAll() {
		if (sInstance == null) {
			return;
		}
		// remove is static and works only on the shared caches, so it can run while this loop
		// reads the instance's set without changing it.
		for (Integer textureId : sInstance.mLoaded) {
			remove(textureId);
		}
		sInstance = null;
	}

	/**
	 * Puts the frames of the bundle into the frame cache, unless it is loaded already. Bundles
	 * loaded into a frame cache that has been purged since count as not loaded.
	 */
	public void load(int textureId) {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		// A different cache object means the old one was purged, so both sets describe frames that
		// are gone and are emptied before this load.
		if (frameCache != mFrameCache) {
			mFrameCache = frameCache;
			mLoaded.clear();
			mUnloadRequests.clear();
		}
		// Taking the mark back first keeps a bundle that is needed again from being dropped by the
		// next sweep.
		mUnloadRequests.remove(textureId);
		// add returns false for an id already in the set, so a sheet file is read only on its
		// first load.
		if (mLoaded.add(textureId)) {
			frameCache.addSpriteFramesWithFile(BUNDLE_SHEETS[textureId]);
		}
	}

	/** Marks a loaded bundle for the next unloadAsRequested; a bundle not loaded is left alone. */
	public void unload(int textureId) {
		if (mLoaded.contains(textureId)) {
			mUnloadRequests.add(textureId);
		}
	}

	/** Drops the marked bundles: their frames leave the frame cache and their textures the texture cache. */
	public void unloadAsRequested() {
		// The loop walks a copy of the marks, and each id also leaves mLoaded, so a later load
		// reads the sheet again.
		for (Integer textureId : new ArrayList<Integer>(mUnloadRequests)) {
			remove(textureId);
			mLoaded.remove(textureId);
		}
		mUnloadRequests.clear();
	}

	private static void remove(int textureId) {
		String sheet = BUNDLE_SHEETS[textureId];
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFramesFromFile(sheet);
		CCTextureCache cache = CCTextureCache.sharedTextureCache();
		// The texture key is the sheet name with .plist replaced by .png; for example,
		// tex_hud.plist gives the key tex_hud.png.
		cache.removeTexture(cache.textureForKey(sheet.substring(0, sheet.length() - ".plist".length()) + ".png"));
	}
}
