/*
 * Base logic behind every pasture prop. It holds the sprite, default frame, solidity, tornado flag
 * and random value, and PropSprite calls its hooks on spawn, taps, lightning, tornados, per-frame
 * updates and saving; rain and consumption are hooks for other callers. The base hooks do nothing
 * or return zero or false, so a plain instance is only a decoration. Subclasses override the hooks
 * they need and call back into the sprite for frames, shadow and shrinking.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Logic of a prop on a PropSprite: type, supplies, weather and touch reactions, save. A plain
 * ProtoProp is a decoration that only shows its frame (the map's odds and the border stones);
 * the subclasses add food, growth and their own looks.
 */
public class ProtoProp {

	/** Share of the frame width that makes the collision radius. */
	private static final float RADIUS_FACTOR = 0.25f;

	/** The sprite this prop stands on. */
	protected PropSprite mSprite;
	/** The frame the prop shows when untouched. */
	protected CCSpriteFrame mDefaultFrame;
	/**
	 * Whether sheep cannot walk through the prop: true for the map's odds and trees, false for
	 * the edge stones and for everything the sheep eat or walk over.
	 */
	protected boolean mSolid;
	/** Whether a tornado can carry the prop away. */
	protected boolean mCanBeStruckByTornado = true;
	/**
	 * Random value the map generator picked the prop's variation with; loading builds the prop
	 * again from it. -1 marks the edge stones, which loading builds from the border seed.
	 */
	protected int mRandomValue = 0;

	/**
	 * No frame is set here. Call setDefaultFrame before the sprite spawns, or onSpawn leaves the
	 * sprite without frame, radius and shadow.
	 */
	public ProtoProp(PropSprite sprite, boolean solid) {
		mSprite = sprite;
		mSolid = solid;
	}

	/** A sheep eats or drinks the given amount; a plain prop has nothing to give. */
	public void consume(float amount) {
	}

	/** Whether a lightning strike does the prop good. */
	public boolean getBenefitsFromLightning() {
		return false;
	}

	/** Food left for the sheep; 0 for props that are no food. */
	public float getFoodSupply() {
		return 0;
	}

	/** The prop's type id, also its save type (see PropSprite.read); 0 is a plain decoration. */
	public int getType() {
		return 0;
	}

	/** Water left for the sheep; 0 for props without water. */
	public float getWaterSupply() {
		return 0;
	}

	/** The prop was placed on the pasture; shows the default frame with its shadow. */
	public void onSpawn() {
		// Without a default frame, the sprite's frame, radius and shadow stay as they were.
		if (mDefaultFrame != null) {
			mSprite.mSpriteFrame = mDefaultFrame;
			mSprite.setDisplayFrame(mDefaultFrame);
			// Example: a frame 64 wide gives a collision radius of 16.
			mSprite.mRadius = mSprite.contentSize().width * RADIUS_FACTOR;
			// addShadow takes the frame just stored on the sprite.
			mSprite.addShadow();
		}
	}

	/** The prop was tapped; returns whether it takes the tap. */
	public boolean onTouchTap(float x, float y) {
		return false;
	}

	/** Rain falls on the prop; the amount is about the seconds of full rain. */
	public void rain(float amount) {
	}

	/** Restores the prop's own state; a plain prop has none. */
	public void read(DataInputStream stream) throws IOException {
	}

	public void setCanBeStruckByTornado(boolean canBeStruck) {
		mCanBeStruckByTornado = canBeStruck;
	}

	/** Sets the frame the prop shows when untouched. */
	public void setDefaultFrame(CCSpriteFrame frame) {
		mDefaultFrame = frame;
	}

	/** Sets the random value that picks the prop's variations. */
	public void setRandomValue(int value) {
		mRandomValue = value;
	}

	/** Lightning strikes the prop; a plain prop does not mind. */
	public void strikeByLightning(int lightningId, int charge, int strength) {
	}

	/** A tornado passes over the prop and carries it away, unless it is fixed to the ground. */
	public void strikeByTornado() {
		// The flag is cleared before shrinking, so the prop is carried off once, even if the
		// tornado reaches it again while it shrinks.
		if (mCanBeStruckByTornado) {
			mCanBeStruckByTornado = false;
			mSprite.shrinkAway();
		}
	}

	/**
	 * Per-frame update while the sprite is scheduled; returns whether the prop changed its look,
	 * so that the sprite places and scales itself again.
	 */
	public boolean update(float deltaTime) {
		// The base returns false, so a scheduled plain prop never causes the sprite to be placed
		// again.
		return false;
	}

	/** Stores the prop's own state; a plain prop has none. */
	public void write(DataOutputStream stream) throws IOException {
	}
}
