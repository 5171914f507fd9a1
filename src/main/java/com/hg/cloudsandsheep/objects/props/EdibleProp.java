/*
 * Keeps an edible prop's food supply between zero and its start amount. consume takes from the
 * supply and shrinks the prop away once little is left. Rain adds supply back, up to the start
 * amount, unless the prop is already eaten up. Both redraw the frame through showSupply. The start
 * and current supply are saved, in that order, after the base fields.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A prop the sheep eat (grass as it is; flowers, mushrooms and the shop's food as subclasses):
 * food supply, eaten-down frames, shrinks away when eaten up. Rain lets a plant that is not eaten
 * up grow back.
 */
public class EdibleProp extends ProtoProp {

	/** Supply a unit of eating takes: a sheep eats 20 a second. */
	private static final float SUPPLY_PER_BITE = 20f;
	/** A prop with no more than this left is eaten up. */
	private static final float SUPPLY_EATEN_UP = 10f;
	/** Supply that a second of full rain grows back. */
	private static final float SUPPLY_PER_RAIN = 10f;

	/** Food left, and the food it started with. */
	protected float mFoodSupply;
	protected float mStartFoodSupply;
	/** Frames of the eaten-down prop, the most eaten first; may be null. */
	protected CCSpriteFrame[] mEatenFrames;
	/** Whether the prop is eaten up and shrinking away. */
	protected boolean mEatenUp = false;

	public EdibleProp(PropSprite sprite, float foodSupply, CCSpriteFrame[] eatenFrames) {
		super(sprite, false);
		mFoodSupply = foodSupply;
		mStartFoodSupply = foodSupply;
		mEatenFrames = eatenFrames;
	}

	/** A sheep eats for the given seconds. */
	@Override
	public void consume(float amount) {
		// Items are not allowed to become negative.
		if (mFoodSupply > 0) {
			// Eating for half a second takes 10, so 100 becomes 90.
			mFoodSupply = mFoodSupply - amount * SUPPLY_PER_BITE;
			showSupply();
			// Dispose of the prop if it's used up.
			if (mFoodSupply <= SUPPLY_EATEN_UP) {
				// Setting zero here makes the guard above skip later bites while the prop shrinks,
				// so dieAndShrink runs only once.
				mFoodSupply = 0;
				dieAndShrink();
			}
		}
	}

	/** The prop is eaten up: it shrinks away and leaves the pasture. */
	public void dieAndShrink() {
		mEatenUp = true;
		mSprite.shrinkAway();
	}

	@Override
	public float getFoodSupply() {
		return mFoodSupply;
	}

	/** Grass. */
	@Override
	public int getType() {
		return 1;
	}

	/** Rain grows a plant back, up to the food it started with. */
	@Override
	public void rain(float amount) {
		// The mEatenUp check keeps a shrinking prop from growing back.
		if (amount > 0 && !mEatenUp) {
			mFoodSupply = Math.min(mStartFoodSupply, mFoodSupply + amount * SUPPLY_PER_RAIN);
			showSupply();
		}
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		super.read(stream);
		mStartFoodSupply = stream.readFloat();
		// The start supply comes first, matching the order in write.
		mFoodSupply = stream.readFloat();
	}

	/**
	 * Shows the frame for the food left; a loaded prop does so once it stands on the pasture. The index grows with the food: with 1 eaten frame the
	 * eaten frame shows below half the start supply, with 4 below 80 %; above that the default
	 * frame shows.
	 */
	protected void showSupply() {
		if (mEatenFrames == null || mEatenFrames.length == 0) {
			return;
		}
		// With 2 eaten frames and a start of 100: 50 left gives floor(1.5) = 1, the less eaten
		// frame; 70 gives floor(2.1) = 2, the default frame; 0 gives frame 0, the most eaten.
		int pieceIndex = (int) Math.floor((mEatenFrames.length + 1) * mFoodSupply / mStartFoodSupply);
		CCSpriteFrame frame = pieceIndex < mEatenFrames.length ? mEatenFrames[Math.max(0, pieceIndex)]
				: mDefaultFrame;
		// The shadow, position and scale are redone only when the frame actually changes.
		if (frame != null && mSprite.mSpriteFrame != frame) {
			mSprite.mSpriteFrame = frame;
			mSprite.setDisplayFrame(frame);
			mSprite.addShadow();
			mSprite.forcePositionUpdate();
			mSprite.scaleUpdate();
		}
	}

	/** Whether a sheep plays its eating animation on this prop. */
	public boolean usesEatingAnimation() {
		return true;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeFloat(mStartFoodSupply);
		stream.writeFloat(mFoodSupply);
	}
}
