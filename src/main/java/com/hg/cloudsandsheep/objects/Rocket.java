package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Firework rocket that flies up from the slot machine and explodes in a colour. */
public class Rocket extends CCSprite implements IPastureObject {

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;
	/** Horizontal offset of the flight path. */
	protected int mOffsetX;
	/** Colour of the explosion. */
	protected int mColorId;
	protected CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();

	public Rocket(PastureScene scene, ItemGraphics frameSupply, int offsetX, int colorId) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
		mOffsetX = offsetX;
		mColorId = colorId;
	}

	@Override
	public void forcePositionUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public int getSaveKey() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether the rocket is exploding. */
	public boolean isExploding() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	/** Launches the rocket from a world position, at the given scale. */
	public void spawnAt(float x, float y, float scale) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
