/*
 * Edible pumpkin with a lit state. The first lightning swaps its default frame to the lantern and
 * records the challenge success. The flag is saved after the edible state, so a loaded pumpkin
 * spawns already lit.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Halloween pumpkin: food for sheep. Lightning lights it up as a jack-o'-lantern, which counts
 * for challenge 65.
 */
public class PumpkinProp extends EdibleProp {

	protected ItemGraphics mFrameSupply;
	/** Whether lightning has lit the pumpkin. */
	private boolean mLit = false;

	public PumpkinProp(ItemGraphics frameSupply, PropSprite sprite, float foodSupply) {
		super(sprite, foodSupply, null);
		mFrameSupply = frameSupply;
		setDefaultFrame(frameSupply.getPumpkin());
	}

	@Override
	public boolean getBenefitsFromLightning() {
		// Only an unlit pumpkin reports a benefit, matching strikeByLightning, which ignores lit
		// ones.
		return !mLit;
	}

	@Override
	public int getType() {
		return 13;
	}

	/** A pumpkin does not grow back. */
	@Override
	public void rain(float amount) {
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		super.read(stream);
		mLit = stream.readBoolean();
		if (mLit) {
			// Sets only the default frame; onSpawn shows it when the sprite spawns afterwards.
			setDefaultFrame(mFrameSupply.getPumpkinLantern());
		}
	}

	@Override
	public void strikeByLightning(int lightningId, int charge, int strength) {
		// Eaten-up pumpkins are not lit.
		if (mLit || mEatenUp) {
			return;
		}
		mLit = true;
		setDefaultFrame(mFrameSupply.getPumpkinLantern());
		// The pumpkin is already on the pasture here, unlike in read, so frame and shadow are
		// applied at once.
		mSprite.mSpriteFrame = mDefaultFrame;
		mSprite.setDisplayFrame(mDefaultFrame);
		mSprite.addShadow();
		mSprite.mScene.challengeController.addSuccess(65);
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeBoolean(mLit);
	}
}
