package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Logic of a prop on a PropSprite: type, supplies, weather and touch reactions, save. */
public class ProtoProp {

	/** The sprite this prop stands on. */
	protected PropSprite mSprite;
	/** The frame the prop shows when untouched. */
	protected CCSpriteFrame mDefaultFrame;
	/**
	 * Whether the prop is a decoration (true for map and shop props, false for the plain edge
	 * barrier stones).
	 */
	protected boolean mDecoration;
	/** Whether a tornado can carry the prop away. */
	protected boolean mCanBeStruckByTornado = true;
	/** Random value chosen by the map generator; -1 for none. */
	protected int mRandomValue = -1;

	public ProtoProp(PropSprite sprite, boolean decoration) {
		mSprite = sprite;
		mDecoration = decoration;
	}

	/** A sheep eats or drinks the given amount. */
	public void consume(float amount) {
		throw new UnsupportedOperationException("gap");
	}

	/** Whether a lightning strike does the prop good. */
	public boolean getBenefitsFromLightning() {
		throw new UnsupportedOperationException("gap");
	}

	/** Food left for the sheep; 0 for props that are no food. */
	public float getFoodSupply() {
		throw new UnsupportedOperationException("gap");
	}

	/** The prop's type id, also its save type. */
	public int getType() {
		throw new UnsupportedOperationException("gap");
	}

	/** Water left for the sheep; 0 for props without water. */
	public float getWaterSupply() {
		throw new UnsupportedOperationException("gap");
	}

	/** The prop was placed on the pasture; sets up its sprite. */
	public void onSpawn() {
		throw new UnsupportedOperationException("gap");
	}

	/** The prop was tapped; returns whether it takes the tap. */
	public boolean onTouchTap(float x, float y) {
		throw new UnsupportedOperationException("gap");
	}

	/** Rain falls on the prop. */
	public void rain(float amount) {
		throw new UnsupportedOperationException("gap");
	}

	/** Restores the prop's own state. */
	public void read(DataInputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public void setCanBeStruckByTornado(boolean canBeStruck) {
		mCanBeStruckByTornado = canBeStruck;
	}

	/** Sets the frame the prop shows when untouched. */
	public void setDefaultFrame(CCSpriteFrame frame) {
		throw new UnsupportedOperationException("gap");
	}

	/** Sets the random value that picks the prop's variations. */
	public void setRandomValue(int value) {
		throw new UnsupportedOperationException("gap");
	}

	/** Lightning strikes the prop. */
	public void strikeByLightning(int lightningId, int charge, int strength) {
		throw new UnsupportedOperationException("gap");
	}

	/** A tornado passes over the prop. */
	public void strikeByTornado() {
		throw new UnsupportedOperationException("gap");
	}

	/** Per-frame update; returns whether the prop needs further updates. */
	public boolean update(float deltaTime) {
		throw new UnsupportedOperationException("gap");
	}

	/** Stores the prop's own state. */
	public void write(DataOutputStream stream) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
