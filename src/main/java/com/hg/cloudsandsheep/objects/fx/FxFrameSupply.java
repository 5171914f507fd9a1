package com.hg.cloudsandsheep.objects.fx;

import com.hg.android.cocos2d.CCSpriteFrame;

/** Frame sets of the effects, by effect id. */
public class FxFrameSupply {

	public FxFrameSupply() {
	}

	/** The frames of an effect. */
	public CCSpriteFrame[] getFx(int id) {
		throw new UnsupportedOperationException("gap");
	}
}
