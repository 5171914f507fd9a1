/*
 * Cake food whose candle flame is a child sprite made on spawn. mBurning records the flame state,
 * so rain, lightning and loading can set it before the sprite exists; onSpawn then shows the flame
 * only if it burns. Rain adds up water until the flame goes out, and lightning relights it and
 * empties the water.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Cake from the shop: food for sheep, with a candle flame on top. Rain puts the flame out,
 * lightning lights it again.
 */
public class CakeProp extends EdibleProp {

	/** Water that puts the flame out, about a second of full rain. */
	private static final float WATER_TO_EXTINGUISH = 1.0f;

	protected ItemGraphics mFrameSupply;
	private CCSprite mFlame = null;
	private float mWater = 0f;
	/** Whether the flame burns; kept for the flame made on spawn. */
	private boolean mBurning = true;

	public CakeProp(ItemGraphics frameSupply, PropSprite sprite, int foodSupply) {
		super(sprite, foodSupply, frameSupply.getCakeBites());
		mFrameSupply = frameSupply;
		setDefaultFrame(frameSupply.getCake());
	}

	@Override
	public boolean getBenefitsFromLightning() {
		// Lightning helps only a spawned cake whose flame is out.
		return mFlame != null && !mBurning;
	}

	/** Cake. */
	@Override
	public int getType() {
		return 9;
	}

	/** Puts the flame on top of the cake. */
	@Override
	public void onSpawn() {
		super.onSpawn();
		mFlame = CCSprite.spriteWithSpriteFrame(mFrameSupply.getCakeFlame());
		mFlame.setAnchorPoint(0.5f, 0f);
		mFlame.setPosition(mSprite.contentSize().width * 0.5f, mSprite.contentSize().height);
		mFlame.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getCakeflameAnimation())));
		// Visibility follows mBurning, so a flame state restored by read carries over to the new
		// sprite.
		mFlame.setVisible(mBurning);
		mSprite.addChild(mFlame, 1);
	}

	/** Rain puts the flame out; a cake does not grow back. */
	@Override
	public void rain(float amount) {
		// Negative amounts are ignored, and the water only grows until lightning resets it.
		if (amount >= 0) {
			mWater += amount;
		}
		// The water must exceed the limit: two showers of 0.6 make 1.2 and put the flame out,
		// while a single 1.0 does not.
		if (mWater > WATER_TO_EXTINGUISH) {
			mBurning = false;
			if (mFlame != null) {
				mFlame.setVisible(false);
			}
		}
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		super.read(stream);
		// The flag is read after the edible fields, matching the order in write.
		mBurning = stream.readBoolean();
	}

	/** Lightning lights the flame again and dries the cake. */
	@Override
	public void strikeByLightning(int lightningId, int charge, int strength) {
		if (mFlame == null) {
			// Before spawn there is no flame, so lightning leaves both the burning state and the
			// water unchanged.
			return;
		}
		mBurning = true;
		mFlame.setVisible(true);
		mWater = 0f;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeBoolean(mBurning);
	}
}
