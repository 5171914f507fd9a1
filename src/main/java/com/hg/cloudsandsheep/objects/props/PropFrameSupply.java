/*
 * Turns fixed lists of prop art names into arrays of sprite frames, looked up one by one in the
 * shared sprite frame cache. Each getter builds a new array on every call, in the order of its
 * name list, and nothing is kept between calls. The class holds no state, so any instance gives
 * the same results.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Frame sets of the map props by landscape (logs, stones, stumps and the odds, the small things
 * that lie about in each landscape). Every call resolves the names through the shared frame cache,
 * so the sheets must be loaded. The first big stone also marks the pasture's corners.
 */
public class PropFrameSupply {

	/**
	 * The order of each list is the order of the returned frames, so reordering a list changes
	 * which frame a given index into the array gives.
	 */
	private static final String[] STUMPS = { "stump_1.png", "stump_2.png", "stump_3.png" };
	private static final String[] STONES = { "stonebig_1.png", "stonebig_2.png", "stonebig_3.png", "stonebig_4.png" };
	private static final String[] LOGS = { "log_1.png", "log_2.png" };
	private static final String[] STONES_SMALL = { "stonesmall_7.png", "stonesmall_8.png" };

	private static final String[] ODDS_FIELD = { "odds_field_1.png", "odds_field_2.png", "odds_field_3.png" };
	private static final String[] ODDS_NATIVE_AMERICAN = { "odds_native_american_1.png", "odds_native_american_2.png", "odds_native_american_3.png" };
	private static final String[] ODDS_WOOD = { "odds_wood_1.png", "odds_wood_2.png", "odds_wood_3.png" };
	private static final String[] ODDS_ROCK = { "odds_rock_1.png", "odds_rock_2.png", "odds_rock_3.png" };
	private static final String[] ODDS_FARM = { "odds_farm_1.png", "odds_farm_2.png", "odds_farm_3.png" };
	private static final String[] ODDS_PLAINS = { "odds_plains_1.png", "odds_plains_2.png", "odds_plains_3.png" };
	private static final String[] ODDS_JUNGLE = { "odds_jungle_1.png", "odds_jungle_2.png", "odds_jungle_3.png" };
	private static final String[] ODDS_CASTLE = { "odds_castle_1.png", "odds_castle_2.png", "odds_castle_3.png" };
	/**
	 * This list has seven names where the other odds lists have three, so its arrays have length
	 * 7.
	 */
	private static final String[] ODDS_PLAINS_STONES = { "bg3_stones01.png", "bg3_stones02.png", "bg3_stones03.png",
			"bg3_stones04.png", "bg3_stones05.png", "bg3_stones06.png", "bg3_stones07.png" };

	/**
	 * No state to set up; an instance only groups the getters.
	 */
	public PropFrameSupply() {
	}

	/**
	 * Builds an array as long as names, with slot i holding the cache's frame for names[i]. The
	 * sheets must be loaded into the cache before any getter runs, or the slots hold whatever the
	 * cache returns for unknown names.
	 */
	private static CCSpriteFrame[] createFrameList(String[] names) {
		CCSpriteFrame[] frames = new CCSpriteFrame[names.length];
		for (int i = 0; i < names.length; i++) {
			frames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(names[i]);
		}
		return frames;
	}

	/**
	 * Every getter returns a freshly built array, so a caller changing its array does not change
	 * the array another caller got.
	 */
	public CCSpriteFrame[] getLogs() {
		return createFrameList(LOGS);
	}

	public CCSpriteFrame[] getOddsCastle() {
		return createFrameList(ODDS_CASTLE);
	}

	public CCSpriteFrame[] getOddsFarm() {
		return createFrameList(ODDS_FARM);
	}

	public CCSpriteFrame[] getOddsField() {
		return createFrameList(ODDS_FIELD);
	}

	public CCSpriteFrame[] getOddsJungle() {
		return createFrameList(ODDS_JUNGLE);
	}

	public CCSpriteFrame[] getOddsNativeAmerican() {
		return createFrameList(ODDS_NATIVE_AMERICAN);
	}

	public CCSpriteFrame[] getOddsPlains() {
		return createFrameList(ODDS_PLAINS);
	}

	public CCSpriteFrame[] getOddsPlainsStones() {
		return createFrameList(ODDS_PLAINS_STONES);
	}

	public CCSpriteFrame[] getOddsRock() {
		return createFrameList(ODDS_ROCK);
	}

	public CCSpriteFrame[] getOddsWood() {
		return createFrameList(ODDS_WOOD);
	}

	public CCSpriteFrame[] getStones() {
		return createFrameList(STONES);
	}

	public CCSpriteFrame[] getStonesSmall() {
		return createFrameList(STONES_SMALL);
	}

	public CCSpriteFrame[] getStumps() {
		return createFrameList(STUMPS);
	}
}
