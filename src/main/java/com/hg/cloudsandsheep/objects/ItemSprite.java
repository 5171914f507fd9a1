/*
 * Hosts one AbstractItem on the pasture. The item is either made by the caller and handed to
 * spawnWithItem, or made by read from a saved type code. During onSpawn it fills the sprite with
 * its child graphics, collision values and optional shadow. forcePositionUpdate and
 * forceScaleUpdate turn the world position into a screen position, draw order and depth scale, and
 * keep the ground collision handle current. Every touch, collision, lightning strike and frame
 * update goes to the item through gameItem. Despawning shrinks the sprite over half a second
 * before it takes itself out of the scene, and the item's onDespawn runs from cleanup.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Pasture sprite hosting an AbstractItem: position, height, collision data and shadow. The sprite
 * stands with its bottom centre on the item's ground point and holds no image of its own; the item
 * adds its graphics as children in onSpawn and sets the content size. Touch, collisions, lightning
 * and saving are passed on to the item.
 */
public class ItemSprite extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject,
		IAlterableObject, ISoundObject {

	/** Seconds a despawning sprite takes to shrink away. */
	private static final float SHRINK_DURATION = 0.5f;

	/** The item logic living on this sprite. */
	public AbstractItem gameItem;

	public PastureScene mScene;
	/**
	 * Passed to every item that createItem makes, so restored items draw from the same frames as
	 * new ones.
	 */
	protected ItemGraphics mFrameSupply;

	/**
	 * The world point is the source of truth; the screen point is derived from it through the
	 * scene camera.
	 */
	public CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	/**
	 * Getters hand out these same point objects, so holders see later moves without asking again.
	 */
	public CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();

	/** Collision radius and its square; the item keeps both in step. */
	public float mRadius;
	public float mSqRadius;
	/**
	 * These collision values, like the radius, are filled in by the item during onSpawn.
	 */
	public boolean mSolid;
	public float mCollisionHeight;
	public int mCollisionType;
	/** Collision checker layer the sprite is registered in; -1 for none. */
	public int mCollisionLayer = -1;

	/** Node holding the item's ground shadow, and the shadow's extra scale. */
	public CCNode mShadow;
	/**
	 * Multiplies the depth scale for the shadow node only.
	 */
	public float mShadowExtraScaling = 1.0f;

	/** The handle of the ground collision checker, while the sprite is registered there. */
	private CollisionChecker.CollisionInfo mCollisionInfo = CollisionChecker.JUST_SPAWNED;
	/**
	 * Content size times the depth scale, kept without the shrink factor.
	 */
	private CGGeometry.CGSize mSizeOnScreen = new CGGeometry.CGSize();
	/** Seconds left of the shrinking; below zero while the sprite is not despawning. */
	private float mShrinkTimer = -1;

	/**
	 * No item yet: spawnWithItem or read must run before anything that touches gameItem.
	 */
	public ItemSprite(PastureScene scene, ItemGraphics frameSupply) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	/** Makes the item of a saved type, or null for an unknown type. */
	private AbstractItem createItem(short type, float x, float y) {
		// Each case number must equal the getType of the item it builds (ItemSunshade returns 7,
		// case 7), or saved items come back as the wrong kind. A tombstone gets the saved ground
		// point and no sheep.
		switch (type) {
		case 0:
			return new ItemBall(mFrameSupply);
		case 1:
			return new ItemPool(mFrameSupply);
		case 2:
			return new ItemTrampoline(mFrameSupply);
		case 3:
			return new ItemRingOfFire(mFrameSupply);
		case 4:
			return new ItemCampfire(mScene, mFrameSupply);
		case 5:
			return new ItemGramophone(mScene, mFrameSupply);
		case 6:
			return new ItemLightningRod(mFrameSupply);
		case 7:
			return new ItemSunshade(mFrameSupply);
		case 8:
			return new ItemWaterPump(mFrameSupply);
		case 9:
			return new ItemTombStone(mScene, mFrameSupply, null, x, y);
		case 10:
			return new ItemLevelchangeSign(mScene, mFrameSupply);
		case 11:
			return new Gift(mFrameSupply);
		case 12:
			return new ItemToySheep(mFrameSupply);
		case 13:
			return new ItemGoal(mScene, mFrameSupply, 0);
		case 14:
			return new ItemCornerFlag(mScene, mFrameSupply);
		case 15:
			return new ItemBallSoccer(mFrameSupply);
		case 16:
			return new ItemBallHalloween(mFrameSupply);
		case 17:
			return new ItemSled(mFrameSupply);
		case 18:
			return new ItemSlotMachine(mFrameSupply);
		case 19:
			return new ItemFireworks(mScene, mFrameSupply);
		default:
			return null;
		}
	}

	/**
	 * Lets the sprite shrink away and leave the pasture. It leaves the collision checker at once
	 * and takes no more touches.
	 */
	public void despawn() {
		// A second call would restart the shrink, so it is ignored.
		if (mShrinkTimer >= 0) {
			return;
		}
		mShrinkTimer = SHRINK_DURATION;
		// Leaves collisions now rather than at removal, so nothing bumps into a vanishing item.
		setCollisionLayer(-1);
		// Scheduled here because not every item schedules updates (the toy sheep never does), and
		// the shrink runs in update.
		scheduleUpdate();
	}

	/** The sprite leaves the pasture: out of the collision checker, the shadow with it. */
	@Override
	public void cleanup() {
		super.cleanup();
		// Also reached after despawn or a second cleanup; with the layer already -1,
		// setCollisionLayer only resets the handle.
		setCollisionLayer(-1);
		if (mShadow != null) {
			// The shadow sits in the scene's shadow layer, not under this sprite, so it must be
			// removed separately.
			mShadow.removeFromParentAndCleanup(true);
		}
		// Lets the item drop its own registrations, such as the toy sheep's love area or the
		// tombstone's entry in the scene.
		gameItem.onDespawn();
	}

	/** Recomputes the screen position from the world position. */
	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition, mScreenPosition);
		setPosition(mScreenPosition.x, mScreenPosition.y);
		if (mShadow != null) {
			mShadow.setPosition(mScreenPosition.x, mScreenPosition.y);
		}
		if (mCollisionLayer >= 0) {
			// The checker returns a new handle each time; the old one must not be reused.
			mCollisionInfo = mScene.collisionCheckerGround.positionUpdate(this, mCollisionInfo, mCollisionLayer);
		}
		// Items that keep extra collision objects move them from this hook.
		gameItem.onPositionUpdate();
	}

	/** Recomputes scale and draw order from the world position. */
	public void forceScaleUpdate() {
		// Drawn in front of everything farther back: the z order is the negated rounded world y.
		mScene.reorderChild(this, -Math.round(mWorldPosition.y));
		// Like the sheep, 1.1 at the front edge down to 0.85 at the back edge.
		float scale = 1.1f - 0.25f * mWorldPosition.y / mScene.getPastureHeight();
		// Example: content 40 by 60 halfway up the pasture gives scale 1.1 - 0.125 = 0.975 and a
		// screen size of 39 by 58.5.
		CGGeometry.CGSize content = contentSize();
		mSizeOnScreen.set(content.width * scale, content.height * scale);
		if (mShrinkTimer >= 0) {
			// With 0.25 of the 0.5 seconds left, the drawn scale is halved.
			scale *= mShrinkTimer / SHRINK_DURATION;
		}
		setScale(scale);
		if (mShadow != null) {
			mShadow.setScale(scale * mShadowExtraScaling);
		}
		gameItem.onScaleUpdate();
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
		// The live object, not a copy.
		return mScreenPosition;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return mSizeOnScreen;
	}

	@Override
	public float getSquareRadius() {
		return mSqRadius;
	}

	/** The touch anchor sits halfway up the sprite. */
	@Override
	public float getTouchAnchorY() {
		return 0.5f;
	}

	@Override
	public float getTouchRating(float x, float y) {
		// A shrinking sprite answers with the largest float, and its item is no longer asked.
		if (mShrinkTimer >= 0) {
			return Float.POSITIVE_INFINITY;
		}
		return gameItem.getTouchRating(x, y);
	}

	@Override
	public CGGeometry.CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	@Override
	public boolean isHeld() {
		return gameItem.isTouchHeld();
	}

	/** Whether the sprite is shrinking away (the item is despawning). */
	public boolean isShrinking() {
		return mShrinkTimer >= 0;
	}

	@Override
	public boolean isSolid() {
		return mSolid;
	}

	@Override
	public void onCollide(ICollisionObject other) {
		gameItem.onCollide(other);
	}

	@Override
	public void onRelease() {
		gameItem.onTouchRelease();
	}

	@Override
	public boolean onTap(float x, float y) {
		return gameItem.onTouchTap(x, y);
	}

	@Override
	public void onTappedCancel() {
		gameItem.onTouchTapCancel();
	}

	/**
	 * Reads what write stores and places the item on the pasture again. The soccer field's goals
	 * and corner flags are not restored: the scene puts them up again with the border props.
	 */
	@Override
	public boolean read(DataInputStream stream) throws IOException {
		// Same order as write: type, x, y, then the item's own data.
		short type = stream.readShort();
		float x = stream.readFloat();
		float y = stream.readFloat();
		AbstractItem item = createItem(type, x, y);
		// An unknown type stops here, before anything is added to the scene.
		if (item == null) {
			return false;
		}
		// Read before the spawn so that onSpawn already sees the restored state, such as the
		// sunshade's open flag.
		item.read(stream);
		// Their data has still been read above, which keeps the stream aligned for the objects
		// that follow.
		if (item instanceof ItemGoal || item instanceof ItemCornerFlag) {
			return false;
		}
		spawnWithItem(x, y, item);
		// Same z order as forceScaleUpdate computes from the world y.
		mScene.addChild(this, -Math.round(y));
		// Position first: it registers the sprite in its collision layer with the fresh handle,
		// then scale sets size and draw order.
		forcePositionUpdate();
		forceScaleUpdate();
		return true;
	}

	/** The items keep no sound players. */
	@Override
	public void releaseSound(AbstractAudioPlayer player) {
	}

	/** Moves the sprite to another collision checker layer (-1 takes it out of collisions). */
	public void setCollisionLayer(int layer) {
		// The old handle and layer are needed to leave the old layer, so removal comes before both
		// are overwritten.
		if (mCollisionLayer >= 0) {
			mScene.collisionCheckerGround.remove(this, mCollisionInfo, mCollisionLayer);
		}
		// A fresh handle makes the checker add the sprite to the new layer instead of moving it.
		mCollisionInfo = CollisionChecker.JUST_SPAWNED;
		mCollisionLayer = layer;
		if (layer >= 0) {
			mCollisionInfo = mScene.collisionCheckerGround.positionUpdate(this, mCollisionInfo, layer);
		}
	}

	/** The shadow shows and hides with the sprite. */
	@Override
	public void setVisible(boolean visible) {
		// The shadow is not a child of this sprite, so it would not follow the sprite's visibility
		// on its own.
		super.setVisible(visible);
		if (mShadow != null) {
			mShadow.setVisible(visible);
		}
	}

	/**
	 * Places the sprite at a world position with the given item on it. The caller adds the sprite
	 * to the scene and then updates its position and scale.
	 */
	public void spawnWithItem(float x, float y, AbstractItem item) {
		// Resets the sprite's state, then sets the bottom-centre anchor that puts the ground point
		// at the sprite's foot.
		init();
		setAnchorPoint(0.5f, 0.0f);
		mWorldPosition.set(x, y);
		gameItem = item;
		// The back reference must be set before onSpawn, which builds everything through mSprite.
		item.mSprite = this;
		item.onSpawn();
		// mShadow is only set if the item made one in onSpawn.
		if (mShadow != null) {
			mScene.shadowLayer.addChild(mShadow);
		}
	}

	@Override
	public void strikeByLightning(int lightningId, int charge, int strength) {
		gameItem.strikeByLightning(lightningId, charge, strength);
	}

	@Override
	public void touchDragBy(float dx, float dy) {
		gameItem.onTouchDragBy(dx, dy);
	}

	@Override
	public int touchScrollAllowance() {
		return gameItem.getTouchScrollAllowance();
	}

	/** The item's frame update; a despawning sprite only shrinks and finally removes itself. */
	@Override
	public void update(float deltaTime) {
		// Example: with 0.5 left and a 0.2 second frame, 0.3 remains and the sprite is drawn at 60
		// percent. Once the timer reaches zero, it is clamped so that isShrinking stays true. The
		// sprite then leaves the pasture list and the node tree, and the removal runs cleanup.
		if (mShrinkTimer >= 0) {
			mShrinkTimer -= deltaTime;
			if (mShrinkTimer <= 0) {
				mShrinkTimer = 0;
				mScene.removePastureObject(this);
				removeFromParentAndCleanup(true);
			} else {
				forceScaleUpdate();
			}
			return;
		}
		// Items only get frames while the sprite is not shrinking, so they cannot act during their
		// own despawn.
		gameItem.update(deltaTime);
	}

	/** The item's type and ground point, then the item's own state. */
	@Override
	public void write(DataOutputStream stream) throws IOException {
		// The type short is what createItem switches on when reading back.
		stream.writeShort(gameItem.getType());
		stream.writeFloat(mWorldPosition.x);
		stream.writeFloat(mWorldPosition.y);
		gameItem.write(stream);
	}
}
