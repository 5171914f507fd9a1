package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A sunbeam wandering over the pasture with the wind. */
public class Sunray extends CCSprite implements IPastureObject {

	protected PastureScene mScene;
	protected CloudGraphics mFrameSupply;
	protected CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();

	public Sunray(PastureScene scene, CloudGraphics frameSupply) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	@Override
	public void forcePositionUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public int getSaveKey() {
		return 4;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		throw new UnsupportedOperationException("gap");
	}

	public CGGeometry.CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	/** Places the ray in the world and lets it move with the wind. */
	public void spawnAt(float x, float y, float windSpeed) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
