package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Pasture sprite hosting an AbstractItem: position, height, collision data and shadow. */
public class ItemSprite extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
		IAlterableObject {

	/** The item logic living on this sprite. */
	public AbstractItem gameItem;

	public PastureScene mScene;
	protected ItemGraphics mFrameSupply;

	public CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	public CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();

	/** Collision radius and its square; the item keeps both in step. */
	public float mRadius;
	public float mSqRadius;
	public boolean mSolid;
	public float mCollisionHeight;
	public int mCollisionType;
	/** Collision checker layer the sprite is registered in; -1 for none. */
	public int mCollisionLayer;

	/** Node holding the item's ground shadow, and the shadow's extra scale. */
	public CCNode mShadow;
	public float mShadowExtraScaling = 1.0f;

	public ItemSprite(PastureScene scene, ItemGraphics frameSupply) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	/** Recomputes the screen position from the world position. */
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
		return mCollisionHeight;
	}

	@Override
	public int getCollisionType() {
		return mCollisionType;
	}

	@Override
	public float getRadius() {
		return mRadius;
	}

	@Override
	public int getSaveKey() {
		return 14;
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
		return mSqRadius;
	}

	@Override
	public float getTouchAnchorY() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public float getTouchRating(float x, float y) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public CGGeometry.CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	@Override
	public boolean isHeld() {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether the sprite is shrinking away (the item is despawning). */
	public boolean isShrinking() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean isSolid() {
		return mSolid;
	}

	@Override
	public void onCollide(ICollisionObject other) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void onRelease() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean onTap(float x, float y) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void onTappedCancel() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	/** Moves the sprite to another collision checker layer (-1 takes it out of collisions). */
	public void setCollisionLayer(int layer) {
		throw new UnsupportedOperationException("gap");
	}

	/** Places the sprite at a world position with the given item on it. */
	public void spawnWithItem(float x, float y, AbstractItem item) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void strikeByLightning(int lightningId, int charge, int strength) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void touchDragBy(float dx, float dy) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public int touchScrollAllowance() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
