package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

/** Frame sets of the map props by landscape (logs, stones, stumps and the odds). */
public class PropFrameSupply {

	public PropFrameSupply() {
	}

	public CCSpriteFrame[] getLogs() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getOddsCastle() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getOddsFarm() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getOddsField() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getOddsJungle() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getOddsNativeAmerican() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getOddsPlains() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getOddsPlainsStones() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getOddsRock() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getOddsWood() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getStones() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getStonesSmall() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getStumps() {
		throw new UnsupportedOperationException("gap");
	}
}
