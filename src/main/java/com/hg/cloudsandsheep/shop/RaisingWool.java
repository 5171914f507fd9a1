package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.CloudGraphics;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wool tuft of a shorn sheep rising to the sky, where the pasture turns it into a cloud.
 */
public class RaisingWool extends CCSprite implements IPastureObject {

	private CloudGraphics mFrameSupply;
	private PastureScene mScene;
	private Sheep mSheep;

	public RaisingWool(CloudGraphics frameSupply, PastureScene scene, Sheep sheep) {
		mFrameSupply = frameSupply;
		mScene = scene;
		mSheep = sheep;
	}

	/**
	 * The sheep the wool came from.
	 */
	public Sheep getSheepType() {
		throw new UnsupportedOperationException("gap");
	}

	public void spawnAt(float worldX, float worldY, int direction) {
		throw new UnsupportedOperationException("gap");
	}

	public CGGeometry.CGPoint getWorldPosition() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void forcePositionUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public int getSaveKey() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
