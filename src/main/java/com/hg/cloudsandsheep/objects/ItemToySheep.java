package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

/** Plush toy sheep that real sheep fall for and play with (shop id 34). */
public class ItemToySheep extends AbstractItem {

	/** Collision zone around the toy in which sheep notice it. */
	public class LoveArea implements ICollisionObject {

		/** The sprite of the toy this area belongs to. */
		public ItemSprite getObject() {
			return mSprite;
		}

		@Override
		public float getCollisionHeight() {
			throw new UnsupportedOperationException("gap");
		}

		@Override
		public int getCollisionType() {
			throw new UnsupportedOperationException("gap");
		}

		@Override
		public float getRadius() {
			throw new UnsupportedOperationException("gap");
		}

		@Override
		public float getSquareRadius() {
			throw new UnsupportedOperationException("gap");
		}

		@Override
		public CGGeometry.CGPoint getWorldPosition() {
			return mSprite.getWorldPosition();
		}

		@Override
		public boolean isSolid() {
			return false;
		}

		@Override
		public void onCollide(ICollisionObject other) {
			throw new UnsupportedOperationException("gap");
		}
	}

	protected ItemGraphics mFrameSupply;
	/** The sheep playing with the toy, or null. */
	protected Sheep mInteractor;

	public ItemToySheep(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	public Sheep getInteractor() {
		return mInteractor;
	}

	/** The sprite hosting the toy. */
	public ItemSprite getItemSprite() {
		return mSprite;
	}

	/** Whether a sheep is playing with the toy. */
	public boolean isInUse() {
		throw new UnsupportedOperationException("gap");
	}

	public void setInteractor(Sheep sheep) {
		mInteractor = sheep;
	}
}
