package com.hg.cloudsandsheep.objects.props;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IAlterableObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Pasture sprite hosting a ProtoProp: position, depth, collision, shadow and frame. */
public class PropSprite extends CCSprite implements IPastureObject, ICollisionObject, IAlterableObject,
		ISoundObject {

	/** The prop logic standing on this sprite. */
	public ProtoProp prop;

	public PastureScene mScene;

	public CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	public CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();
	/** Vertical offset of the sprite from its screen position. */
	public float mScreenOffsetY = 0;

	/** The frame the sprite shows. */
	public CCSpriteFrame mSpriteFrame;

	/** Collision radius. */
	public float mRadius;
	/** Whether the prop is a rock (stones). */
	protected boolean mRock = false;

	public PropSprite(PastureScene scene) {
		super();
		mScene = scene;
	}

	/** Puts a shadow under the sprite matching its current frame. */
	public void addShadow() {
		throw new UnsupportedOperationException("gap");
	}

	/** Puts a shadow of the given frame under the sprite. */
	public void addShadow(CCSpriteFrame frame, float scale, float offsetY, int z) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void forcePositionUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	/** Recomputes scale and draw order from the world position. */
	public void forceScaleUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public float getCollisionHeight() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public int getCollisionType() {
		throw new UnsupportedOperationException("gap");
	}

	/** The z order the sprite takes in the scene. */
	public int getDepth() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public float getRadius() {
		return mRadius;
	}

	@Override
	public int getSaveKey() {
		return 2;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public float getSquareRadius() {
		return mRadius * mRadius;
	}

	@Override
	public CGGeometry.CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	public boolean isRock() {
		return mRock;
	}

	@Override
	public boolean isSolid() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void onCollide(ICollisionObject other) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
		throw new UnsupportedOperationException("gap");
	}

	/** Applies the world position's scale to the sprite. */
	public void scaleUpdate() {
		throw new UnsupportedOperationException("gap");
	}

	/** Gives the sprite a content size that frame changes keep. */
	public void setFixedContentSize(float width, float height) {
		throw new UnsupportedOperationException("gap");
	}

	/** Marks the prop as a rock. */
	public void setRock() {
		mRock = true;
	}

	/** Places the sprite at a world position with the given prop on it. */
	public void spawnAt(float x, float y, ProtoProp prop) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void strikeByLightning(int lightningId, int charge, int strength) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
