/*
 * Keeps an open or closed flag that a completed tap toggles, and shows the matching canopy frame.
 * While it is open, the sunshade asks the ground collision checker each frame for the sheep within
 * an elliptical area around the pole and gives them shade. The flag is the only saved state;
 * ItemSprite.read restores it before onSpawn, so showCanopy draws the saved frame at once.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sunshade that gives the sheep shade (shop id 25). It is placed open, and a tap closes or opens
 * it. While it is open, the sheep below its canopy are in its shade every frame, as under the
 * shadow of a cloud; the sheep walk around its pole.
 */
public class ItemSunshade extends AbstractItem {

	/** Reach of the shade around the pole, in world units. */
	protected static final float SHADE_RADIUS = 35;
	/** The pole the sheep walk around. */
	protected static final float POLE_RADIUS = 6;
	/** The shade is an ellipse on the ground, half as deep as it is wide, as a cloud's. */
	protected static final float SHADE_DEPTH_FACTOR = 2;

	protected ItemGraphics mFrameSupply;

	/**
	 * Default for a newly placed sunshade; a saved one gets its flag from read.
	 */
	protected boolean mOpen = true;
	/** Whether the player's finger is on the sunshade. */
	protected boolean mPressed;

	/**
	 * One child sprite whose display frame is swapped between open and closed; the sprite's
	 * content size comes from the open frame.
	 */
	protected CCSprite mShade;

	public ItemSunshade(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	@Override
	public short getType() {
		return 7;
	}

	@Override
	public void onSpawn() {
		mShade = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSunshade());
		CGGeometry.CGSize size = mShade.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mShade.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mShade, 0);
		showCanopy();

		// Only the pole blocks sheep, while the shade reaches out to SHADE_RADIUS, so sheep can
		// stand under the canopy.
		mSprite.mRadius = POLE_RADIUS;
		mSprite.mSqRadius = POLE_RADIUS * POLE_RADIUS;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		// Setting the field instead of calling setCollisionLayer registers nothing yet; the first
		// forcePositionUpdate adds the sprite with its fresh handle.
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
		// Without a scheduled update, update never runs and no shade is cast.
		mSprite.scheduleUpdate();
	}

	/** Lets go of the sunshade: a tap that was not taken by another object opens or closes it. */
	@Override
	public void onTouchRelease() {
		if (mPressed) {
			mPressed = false;
			// A tap only toggles on release, and only if no cancel came in between; the sound then
			// follows the new state.
			mOpen = !mOpen;
			showCanopy();
			Sounds sounds = Sounds.getInstance();
			sounds.playSoundRandom(mOpen ? Sounds.LIST_SUNSHADE_OPEN : Sounds.LIST_SUNSHADE_CLOSE, false,
					mSprite, 1.0f, 0.0f, sounds.calculatePriority(mSprite, 60));
		}
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		// Claims the touch but changes nothing until the release.
		mPressed = true;
		return true;
	}

	@Override
	public void onTouchTapCancel() {
		mPressed = false;
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		mOpen = stream.readBoolean();
	}

	protected void showCanopy() {
		mShade.setDisplayFrame(mOpen ? mFrameSupply.getSunshade() : mFrameSupply.getSunshadeClosed());
	}

	/** The open canopy shades the sheep below it. */
	@Override
	public void update(float deltaTime) {
		if (!mOpen) {
			return;
		}
		CGGeometry.CGPoint position = mSprite.mWorldPosition;
		// Only the sheep layer is searched, and the found objects that cannot take a shadow are
		// skipped.
		ArrayList<ICollisionObject> below = mSprite.mScene.collisionCheckerGround.externalCollision(
				position.x, position.y, SHADE_RADIUS, SHADE_DEPTH_FACTOR, PastureScene.LAYER_SHEEP);
		for (int i = 0, s = below.size(); i < s; i++) {
			if (below.get(i) instanceof Shadow.IShadowRecipient) {
				((Shadow.IShadowRecipient) below.get(i)).tickShadow(1, false, 0, 0);
			}
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeBoolean(mOpen);
	}
}
