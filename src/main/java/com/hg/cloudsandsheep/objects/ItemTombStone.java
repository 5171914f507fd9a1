/*
 * Runs a small state machine on mResurrectionTime. While it is below zero the stone is idle, and
 * each frame scans the pasture objects for an ActionGobletOfLife. Once one is found, it counts
 * down while the stone shakes and the scene's resurrection count is raised. At zero the scene
 * respawns a sheep of the stored kind and name at the stone's point, and the sprite despawns. The
 * stone registers itself with the scene in onSpawn and unregisters in onDespawn, which
 * ItemSprite.cleanup calls.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ActionGobletOfLife;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tombstone of a dead sheep; the sheep can be brought back from it. The stone keeps the kind and
 * the name of its sheep (a stone read from a save has no sheep, only these). While the goblet of
 * life shines on the pasture, the stone shakes, and its sheep drops back onto the pasture where it
 * lies; the stone goes.
 */
public class ItemTombStone extends AbstractItem {

	/** Seconds the stone shakes before the sheep comes back. */
	protected static final float RESURRECTION_TIME = 1f;
	/** Height the sheep comes back from. */
	protected static final float RESPAWN_HEIGHT = 40f;
	/** The stone is a small block the sheep walk around. */
	protected static final float RADIUS = 10f;

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;
	/** The dead sheep. */
	protected Sheep mSheep;
	/**
	 * Ground point passed in by the creator (the saved point for a restored stone), and the point
	 * the sheep returns at.
	 */
	protected float mX;
	protected float mY;
	/** Kind and name of the dead sheep. */
	protected int mSheepType;
	/**
	 * Starts as a string, never null, so writeUTF has a value even when no sheep was given.
	 */
	protected String mName = "";

	protected CCSprite mStone;
	/** Seconds left until the sheep is back; negative while no resurrection runs. */
	protected float mResurrectionTime = -1;

	public ItemTombStone(PastureScene scene, ItemGraphics frameSupply, Sheep sheep, float x, float y) {
		mScene = scene;
		mFrameSupply = frameSupply;
		mSheep = sheep;
		mX = x;
		mY = y;
		// A stone made from a save gets a null sheep here; read fills kind and name instead.
		if (sheep != null) {
			mSheepType = sheep.getType();
			mName = sheep.getName();
		}
	}

	/** The sprite hosting the stone. */
	public IPastureObject getSprite() {
		return mSprite;
	}

	@Override
	public short getType() {
		return 9;
	}

	/** Whether the goblet of life shines on the pasture. */
	private boolean isGobletShining() {
		// A linear scan of all pasture objects, repeated every frame while no resurrection runs.
		for (IPastureObject o : mScene.getPastureObjects()) {
			if (o instanceof ActionGobletOfLife) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDespawn() {
		mScene.removeTombStone(this);
	}

	@Override
	public void onSpawn() {
		mStone = CCSprite.spriteWithSpriteFrame(mFrameSupply.getTombStone());
		CGGeometry.CGSize size = mStone.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mStone.setAnchorPoint(0.5f, 0f);
		mStone.setPosition(0.5f * size.width, 0f);
		mSprite.addChild(mStone, 0);

		mSprite.mRadius = RADIUS;
		mSprite.mSqRadius = RADIUS * RADIUS;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
		mSprite.scheduleUpdate();
		mScene.registerTombStone(this);
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		mSheepType = stream.readInt();
		mName = stream.readUTF();
	}

	/** The goblet starts the resurrection; when the stone has shaken, the sheep is back. */
	@Override
	public void update(float deltaTime) {
		if (mResurrectionTime < 0) {
			if (isGobletShining()) {
				// The count raised here is lowered again when the sheep returns.
				mResurrectionTime = RESURRECTION_TIME;
				mScene.increaseResurrectionCount();
				Sounds sounds = Sounds.getInstance();
				sounds.playSoundRandom(Sounds.LIST_RESURRECT, false, mSprite, 1f, 0f, sounds.calculatePriority(mSprite, 60));
				// The shake turns 10 degrees over 0.1 seconds and back, five times: 5 × 0.2 = 1
				// second, matching RESURRECTION_TIME, so the stone comes to rest as the sheep
				// appears.
				CCActionInterval.CCRotateBy shake = CCActionInterval.CCRotateBy.actionWithDuration(
						CCActionInterval.CCRotateBy.class, 0.1f, 10f);
				mStone.runAction(CCActionInterval.CCRepeat.actionWithAction(CCActionInterval.CCRepeat.class,
						CCActionInterval.CCSequence.actions(shake, shake.reverse()), 5));
			}
			return;
		}
		mResurrectionTime -= deltaTime;
		if (mResurrectionTime <= 0) {
			mScene.respawnSheepFromTomb(mSheepType, mName, mX, mY, RESPAWN_HEIGHT);
			mScene.decreaseResurrectionCount();
			mScene.challengeController.addSuccess(54);
			// From here on ItemSprite.update stops calling this update, so the respawn and the
			// count decrease happen once.
			mSprite.despawn();
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mSheepType);
		stream.writeUTF(mName);
	}
}
