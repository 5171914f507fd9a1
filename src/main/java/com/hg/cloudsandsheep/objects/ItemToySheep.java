/*
 * The toy is two collision objects. The sprite itself is non-solid, with a radius of half its
 * width plus REACH. LoveArea is a wider non-solid circle that onPositionUpdate keeps in the props
 * layer of the ground collision checker and onDespawn removes. Sheep that touch the sprite are
 * checked in onCollide, and a kissing sheep whose mind points at this toy becomes mInteractor
 * while the toy is free. isInUse follows that sheep's kissing state, so the toy frees itself when
 * the kiss ends without any update call.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * Plush toy sheep that real sheep fall for and play with (shop id 34). Around the toy lies its
 * love area: a lonely sheep that walks into it makes for the toy, and a sheep that reaches the toy
 * kisses it, as it would a partner. The toy is in use by the sheep that kisses it, and no other
 * sheep kisses it meanwhile; the sheep lets go of it when the kiss is over.
 */
public class ItemToySheep extends AbstractItem {

	/** How far from the toy the sheep notice it, in world units. */
	protected static final float LOVE_RADIUS = 100;
	/** A sheep reaches the toy a little before it touches it. */
	protected static final float REACH = 5;

	/** Collision zone around the toy in which sheep notice it. */
	public class LoveArea implements ICollisionObject {

		/** The sprite of the toy this area belongs to. */
		public ItemSprite getObject() {
			// Returns the outer item's sprite, which exists only after spawn.
			return mSprite;
		}

		@Override
		public float getCollisionHeight() {
			return 0;
		}

		@Override
		public int getCollisionType() {
			return 0;
		}

		@Override
		public float getRadius() {
			return LOVE_RADIUS;
		}

		@Override
		public float getSquareRadius() {
			// Computed on each call: 100 × 100 = 10000.
			return LOVE_RADIUS * LOVE_RADIUS;
		}

		@Override
		public CGGeometry.CGPoint getWorldPosition() {
			// The sprite's own point object, so the area moves with the toy without a copy of its
			// own.
			return mSprite.getWorldPosition();
		}

		@Override
		public boolean isSolid() {
			return false;
		}

		/** The sheep that walks into the area decides what to do about the toy. */
		@Override
		public void onCollide(ICollisionObject other) {
		}
	}

	protected ItemGraphics mFrameSupply;
	/** The sheep playing with the toy, or null. */
	protected Sheep mInteractor;

	/**
	 * One area per toy, made together with the item and never replaced.
	 */
	protected LoveArea mLoveArea = new LoveArea();
	/** The love area's handle in the ground collision checker. */
	protected CollisionChecker.CollisionInfo mLoveInfo = CollisionChecker.JUST_SPAWNED;

	protected CCSprite mToy;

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

	@Override
	public short getType() {
		return 12;
	}

	/** Whether a sheep is playing with the toy: its sheep is still kissing it. */
	public boolean isInUse() {
		// A sheep that has stopped kissing stays in mInteractor but no longer counts, so another
		// sheep can take the toy.
		return mInteractor != null && mInteractor.isKissing();
	}

	/** A sheep that has taken to the toy and kisses it makes it its own, if it is free. */
	@Override
	public void onCollide(ICollisionObject other) {
		if (other instanceof Sheep && !isInUse()) {
			Sheep sheep = (Sheep) other;
			// A sheep that merely walks through, or is after another toy, does not take this one.
			if (sheep.isKissing() && sheep.getMind().mToySheep == this) {
				mInteractor = sheep;
			}
		}
	}

	/** The love area leaves the pasture with the toy. */
	@Override
	public void onDespawn() {
		// The handle is reset after removal, so a later positionUpdate would add the area anew
		// instead of moving a removed entry.
		mSprite.mScene.collisionCheckerGround.remove(mLoveArea, mLoveInfo, PastureScene.LAYER_PROPS);
		mLoveInfo = CollisionChecker.JUST_SPAWNED;
	}

	/** The love area goes where the toy goes. */
	@Override
	public void onPositionUpdate() {
		// Called from ItemSprite.forcePositionUpdate; the returned handle replaces the old one.
		mLoveInfo = mSprite.mScene.collisionCheckerGround.positionUpdate(mLoveArea, mLoveInfo,
				PastureScene.LAYER_PROPS);
	}

	@Override
	public void onSpawn() {
		mToy = CCSprite.spriteWithSpriteFrame(mFrameSupply.getToySheep());
		CGGeometry.CGSize size = mToy.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mToy.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mToy, 0);

		// Example: a toy 30 wide gets radius 20 and square radius 400, so sheep touch it 5 units
		// before the image edge.
		mSprite.mRadius = 0.5f * size.width + REACH;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		// Non-solid, so sheep can walk right up to the toy and start the kiss.
		mSprite.mSolid = false;
		mSprite.mCollisionType = 0;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
	}

	/**
	 * Sets or clears the playing sheep directly, without the checks in onCollide.
	 */
	public void setInteractor(Sheep sheep) {
		mInteractor = sheep;
	}
}
