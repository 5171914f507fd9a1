package com.hg.cloudsandsheep.background;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Biplane flying over the pasture of scenario 15, sometimes pulling a banner. Save key 25.
 */
public class Plane extends CCSprite implements IPastureObject {

	private PastureScene mScene;

	public Plane(PastureScene scene) {
		mScene = scene;
	}

	public boolean hasBanner() {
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
		return 25;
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
