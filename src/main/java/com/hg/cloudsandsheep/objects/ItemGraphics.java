package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * Sprite frames and animations of pasture items, shop actions and specials; one per scene. Frames
 * and animations are looked up once and kept until the scene changes its level scenario, which
 * swaps the loaded texture bundles (the items' own sheet is bundle 7).
 */
public class ItemGraphics {

	/** An animation's frames and the seconds each shows. */
	private static final class AnimationSpec {
		final String[] mFrames;
		final float mDelay;

		AnimationSpec(float delay, String... frames) {
			mDelay = delay;
			mFrames = frames;
		}
	}

	private static final String[] BEES = { "beehive_bees_01.png", "beehive_bees_02.png", "beehive_bees_03.png" };
	private static final String[] SWARM = { "beehive_swarm_01.png", "beehive_swarm_02.png", "beehive_swarm_03.png" };
	/** The cake as it is eaten, whole to crumbs. */
	private static final String[] CAKE_BITES = { "surprisecake_bite_01.png", "surprisecake_bite_02.png",
			"surprisecake_bite_03.png", "surprisecake_bite_04.png", "surprisecake_bite_05.png" };

	private static final AnimationSpec CAKE_FLAME = new AnimationSpec(0.1f,
			"item_cake_flame_01.png", "item_cake_flame_02.png", "item_cake_flame_03.png");
	private static final AnimationSpec BAT = new AnimationSpec(0.1f, "halloween_bat_01.png", "halloween_bat_02.png");
	private static final AnimationSpec HOT_WATER_BOTTLE = new AnimationSpec(0.2f,
			"item_hotwaterbottle_01.png", "item_hotwaterbottle_02.png", "item_hotwaterbottle_03.png");
	private static final AnimationSpec INJECTION = new AnimationSpec(0.15f,
			"item_injection_01.png", "item_injection_02.png", "item_injection_03.png");
	private static final AnimationSpec PARTY_HORN_EYES = new AnimationSpec(0.15f,
			"partyhorn_eyes_02.png", "partyhorn_eyes_01.png");
	private static final AnimationSpec PARTY_HORN_HEAD = new AnimationSpec(0.15f,
			"partyhorn_head_02.png", "partyhorn_head_03.png", "partyhorn_head_01.png");
	private static final AnimationSpec PERFUME = new AnimationSpec(0.15f,
			"item_perfume_01.png", "item_perfume_02.png", "item_perfume_03.png");
	/** The blink and the look end on the open eyes. */
	private static final AnimationSpec CAKE_EYE_BLINK = new AnimationSpec(0.1f,
			"surprisecake_eyes_02.png", "surprisecake_eyes_03.png", "surprisecake_eyes_02.png", "surprisecake_eyes_01.png");
	private static final AnimationSpec CAKE_EYE_LOOK = new AnimationSpec(0.2f,
			"surprisecake_eyes_04.png", "surprisecake_eyes_05.png", "surprisecake_eyes_04.png", "surprisecake_eyes_01.png");
	/** The lid flies open. */
	private static final AnimationSpec CAKE_TOP = new AnimationSpec(0.1f,
			"surprisecake_top_01.png", "surprisecake_top_02.png", "surprisecake_top_03.png");

	/** The level scenario whose item look is used. */
	protected int mScenario = 0;

	private final HashMap<String, CCSpriteFrame> mFrames = new HashMap<String, CCSpriteFrame>();
	private final HashMap<AnimationSpec, CCAnimation> mAnimations = new HashMap<AnimationSpec, CCAnimation>();

	public ItemGraphics() {
	}

	/**
	 * Selects the item look of a level scenario. A new scenario drops the frames and animations
	 * looked up so far, since the scene reloads its bundles with it.
	 */
	public void setScenario(int scenario) {
		if (scenario != mScenario) {
			mScenario = scenario;
			mFrames.clear();
			mAnimations.clear();
		}
	}

	/** A frame missing from the loaded sheets gives null and is looked up again next time. */
	private CCSpriteFrame frame(String name) {
		CCSpriteFrame frame = mFrames.get(name);
		if (frame == null) {
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
			if (frame != null) {
				mFrames.put(name, frame);
			}
		}
		return frame;
	}

	/** A new array on each call. */
	private CCSpriteFrame[] frames(String[] names) {
		CCSpriteFrame[] frames = new CCSpriteFrame[names.length];
		for (int i = 0; i < names.length; i++) {
			frames[i] = frame(names[i]);
		}
		return frames;
	}

	/** The same animation on each call within a scenario; actions made of it may run at once. */
	private CCAnimation animation(AnimationSpec spec) {
		CCAnimation animation = mAnimations.get(spec);
		if (animation == null) {
			animation = CCAnimation.animationWithFrames(CCAnimation.class,
					new ArrayList<CCSpriteFrame>(Arrays.asList(frames(spec.mFrames))), spec.mDelay);
			mAnimations.put(spec, animation);
		}
		return animation;
	}

	public CCSpriteFrame[] getBeehiveBeesFrames() {
		return frames(BEES);
	}

	public CCSpriteFrame[] getBeehiveSwarmFrames() {
		return frames(SWARM);
	}

	public CCSpriteFrame getBrandingIron() {
		return frame("item_brandingiron.png");
	}

	public CCSpriteFrame getBrandingIronGlow() {
		return frame("item_brandingiron_glow.png");
	}

	public CCSpriteFrame getCakeFlame() {
		return frame("item_cake_flame_01.png");
	}

	public CCAnimation getCakeflameAnimation() {
		return animation(CAKE_FLAME);
	}

	public CCSpriteFrame getEmptyFrame() {
		return frame("empty.png");
	}

	public CCSpriteFrame getFungicideBottle() {
		return frame("item_fungicide.png");
	}

	public CCSpriteFrame getGobletOfLife() {
		return frame("item_goblet.png");
	}

	public CCSpriteFrame getGobletOfLifeStarHighlight() {
		return frame("item_goblet_star.png");
	}

	public CCSpriteFrame getHalloweenBat() {
		return frame("halloween_bat_01.png");
	}

	public CCAnimation getHalloweenBatAnimation() {
		return animation(BAT);
	}

	public CCAnimation getHotWaterBottleAnimation() {
		return animation(HOT_WATER_BOTTLE);
	}

	public CCAnimation getInjectionAnimation() {
		return animation(INJECTION);
	}

	public CCSpriteFrame getInjectionUntouched() {
		return frame("item_injection_untouched.png");
	}

	public CCAnimation getPartyHornEyeAnimation() {
		return animation(PARTY_HORN_EYES);
	}

	public CCSpriteFrame getPartyHornEyes() {
		return frame("partyhorn_eyes_01.png");
	}

	public CCSpriteFrame getPartyHornHead() {
		return frame("partyhorn_head_01.png");
	}

	public CCAnimation getPartyHornHeadAnimation() {
		return animation(PARTY_HORN_HEAD);
	}

	public CCSpriteFrame getPartyHornSheepBody() {
		return frame("partyhorn_body_white.png");
	}

	public CCSpriteFrame getPartyHornSheepBodyBlack() {
		return frame("partyhorn_body_black.png");
	}

	public CCAnimation getPerfumeAnimation() {
		return animation(PERFUME);
	}

	public CCSpriteFrame getPerfumeStartFrame() {
		return frame("item_perfume_01.png");
	}

	public CCSpriteFrame getSled() {
		return frame("item_sled.png");
	}

	public CCSpriteFrame getSledClothes() {
		return frame("item_sled_clothes.png");
	}

	public CCSpriteFrame getSledShadow() {
		return frame("item_sled_shadow.png");
	}

	public CCSpriteFrame getSurpriseCakeBack() {
		return frame("surprisecake_back.png");
	}

	public CCSpriteFrame[] getSurpriseCakeBites() {
		return frames(CAKE_BITES);
	}

	public CCAnimation getSurpriseCakeEyeBlinkAnimation() {
		return animation(CAKE_EYE_BLINK);
	}

	public CCAnimation getSurpriseCakeEyeLookAnimation() {
		return animation(CAKE_EYE_LOOK);
	}

	public CCSpriteFrame getSurpriseCakeEyes() {
		return frame("surprisecake_eyes_01.png");
	}

	public CCSpriteFrame getSurpriseCakeFront() {
		return frame("surprisecake_front.png");
	}

	public CCSpriteFrame getSurpriseCakeSheepBody() {
		return frame("surprisecake_sheep_white.png");
	}

	public CCSpriteFrame getSurpriseCakeSheepBodyBlack() {
		return frame("surprisecake_sheep_black.png");
	}

	public CCSpriteFrame getSurpriseCakeSheepEyesFemale() {
		return frame("surprisecake_sheep_eyes_f.png");
	}

	public CCSpriteFrame getSurpriseCakeSheepEyesMale() {
		return frame("surprisecake_sheep_eyes_m.png");
	}

	public CCSpriteFrame getSurpriseCakeSheepHead() {
		return frame("surprisecake_sheep_head.png");
	}

	public CCSpriteFrame getSurpriseCakeTop() {
		return frame("surprisecake_top_01.png");
	}

	public CCAnimation getSurpriseCakeTopAnimation() {
		return animation(CAKE_TOP);
	}

	/** Icon of a level scenario, as the level-change sign and the profile slots show it. */
	public CCSpriteFrame getLevelScenarioIcon(int scenario) {
		return frame(String.format(Locale.US, "levelchange_scenario_%02d.png", scenario));
	}
}
