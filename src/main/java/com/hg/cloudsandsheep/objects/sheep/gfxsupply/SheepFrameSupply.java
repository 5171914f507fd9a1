package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSpriteFrame;

/** The sprite frames of one kind of sheep (white or black, male or female). */
public abstract class SheepFrameSupply {

	public SheepFrameSupply() {
	}

	public CCSpriteFrame getBodyIdle() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getDrenchedTailShotMain() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getDrenchedTailShotMainRear() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getDrenchedTailShotStart() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getEmptyFrame() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getEyesStandingOpen() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getHeadPickedUp() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getHeadSelected() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getTailShotMain() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getTailShotMainEyes() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getTailShotMainHead() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getTailShotMainRear() {
		throw new UnsupportedOperationException("gap");
	}

	/** Anchor of the rear tail in the tail shot, in body coordinates. */
	public CGGeometry.CGPoint getTailShotMainRearAnchor() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getTailShotMainTailExtend() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getTailShotStart() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getTailWalking() {
		throw new UnsupportedOperationException("gap");
	}
}
