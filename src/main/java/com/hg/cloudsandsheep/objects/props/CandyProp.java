/*
 * An edible prop with no eaten-down frames, so its picture never changes while it is eaten. It
 * carries a poison factor that eaters read through getPoisonFactor, saved after the edible fields.
 * It turns off both regrowth in rain and the grazing animation.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.objects.ItemGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Halloween candy: food that may poison the sheep. */
public class CandyProp extends EdibleProp {

	/** The usual poison factor of candy. */
	public static final float POISON_FACTOR = 0.5f;

	/** How much of the eaten candy poisons the sheep. */
	protected float mPoisonFactor;

	public CandyProp(ItemGraphics frameSupply, PropSprite sprite, float foodSupply, float poisonFactor) {
		// Passing null frames makes showSupply return at once.
		super(sprite, foodSupply, null);
		mPoisonFactor = poisonFactor;
		setDefaultFrame(frameSupply.getCandy());
	}

	/** How much of the eaten candy poisons the sheep. */
	public float getPoisonFactor() {
		return mPoisonFactor;
	}

	@Override
	public int getType() {
		return 12;
	}

	/** Candy does not grow back. */
	@Override
	public void rain(float amount) {
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		super.read(stream);
		// This must follow super.read, because write puts the factor after the edible fields.
		mPoisonFactor = stream.readFloat();
	}

	/** Sheep take candy in one gulp, without grazing. */
	@Override
	public boolean usesEatingAnimation() {
		return false;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeFloat(mPoisonFactor);
	}
}
