package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;

/** Sprite frames and animations of pasture items, shop actions and specials; one per scene. */
public class ItemGraphics {

	/** The level scenario whose item look is used. */
	protected int mScenario = 0;

	public ItemGraphics() {
	}

	/** Selects the item look of a level scenario. */
	public void setScenario(int scenario) {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getBeehiveBeesFrames() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getBeehiveSwarmFrames() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getBrandingIron() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getBrandingIronGlow() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getCakeFlame() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getCakeflameAnimation() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getEmptyFrame() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getFungicideBottle() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getGobletOfLife() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getGobletOfLifeStarHighlight() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getHalloweenBat() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getHalloweenBatAnimation() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getHotWaterBottleAnimation() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getInjectionAnimation() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getInjectionUntouched() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getPartyHornEyeAnimation() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPartyHornEyes() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPartyHornHead() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getPartyHornHeadAnimation() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPartyHornSheepBody() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPartyHornSheepBodyBlack() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getPerfumeAnimation() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPerfumeStartFrame() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSled() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSledClothes() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSledShadow() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSurpriseCakeBack() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame[] getSurpriseCakeBites() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getSurpriseCakeEyeBlinkAnimation() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getSurpriseCakeEyeLookAnimation() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSurpriseCakeEyes() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSurpriseCakeFront() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSurpriseCakeSheepBody() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSurpriseCakeSheepBodyBlack() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSurpriseCakeSheepEyesFemale() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSurpriseCakeSheepEyesMale() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSurpriseCakeSheepHead() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getSurpriseCakeTop() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getSurpriseCakeTopAnimation() {
		throw new UnsupportedOperationException("gap");
	}
}
