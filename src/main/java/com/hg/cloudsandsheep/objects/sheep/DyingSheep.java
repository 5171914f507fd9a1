package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A dying sheep rising to the sky, where it becomes a cloud of the given size. */
public class DyingSheep extends CCSprite implements IPastureObject {

	protected PastureScene mScene;
	/** Size of the cloud the sheep turns into; -1 until restored. */
	protected int mCloudSize;
	protected CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();

	public DyingSheep(int cloudSize, PastureScene scene) {
		super();
		mCloudSize = cloudSize;
		mScene = scene;
	}

	@Override
	public void forcePositionUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	public int getCloudSize() {
		return mCloudSize;
	}

	@Override
	public int getSaveKey() {
		return 8;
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

	/** Starts the rise at a world position, facing the given direction. */
	public void spawnAt(float x, float y, int direction) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
