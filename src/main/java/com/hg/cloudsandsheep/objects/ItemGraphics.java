/*
 * Looks up sprite frames by name in the shared CCSpriteFrameCache and builds CCAnimations from
 * fixed frame lists, keeping both in two maps. Items call the getters, each a one-line wrapper
 * around frame, frames or animation. Single frames and animation frames go through the same frame
 * cache, so a name yields one frame object either way. Only setScenario empties the maps, so after
 * a bundle swap the old frames stay in use until it is called with a different scenario.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Sprite frames and animations of pasture items, shop actions and specials; one per scene. Frames
 * and animations are looked up once and kept until the scene changes its level scenario, which
 * swaps the loaded texture bundles (the items' own sheet is bundle 7).
 */
public class ItemGraphics {

	/** An animation's frames and the seconds each shows. */
	private static final class AnimationSpec {
		/**
		 * The varargs array is kept as given, not copied.
		 */
		final String[] mFrames;
		final float mDelay;

		AnimationSpec(float delay, String... frames) {
			mDelay = delay;
			mFrames = frames;
		}
	}

	/**
	 * Frame lists for callers that want plain arrays rather than animations; frames turns each one
	 * into a fresh array.
	 */
	private static final String[] BEES = { "beehive_bees_01.png", "beehive_bees_02.png", "beehive_bees_03.png" };
	private static final String[] SWARM = { "beehive_swarm_01.png", "beehive_swarm_02.png", "beehive_swarm_03.png" };
	/** The cake as it is eaten, whole to crumbs. */
	private static final String[] CAKE_BITES = { "surprisecake_bite_01.png", "surprisecake_bite_02.png",
			"surprisecake_bite_03.png", "surprisecake_bite_04.png", "surprisecake_bite_05.png" };

	/** The shop's cake as it is eaten, the most eaten first. */
	private static final String[] PLAIN_CAKE_BITES = { "item_cake_bite_01.png", "item_cake_bite_02.png",
			"item_cake_bite_03.png" };
	/**
	 * The specs are static singletons, and mAnimations keys on them by identity because
	 * AnimationSpec does not override equals or hashCode; a second spec with the same frames would
	 * build and cache a second animation.
	 */
	private static final AnimationSpec CAKE_FLAME = new AnimationSpec(0.1f,
			"item_cake_flame_01.png", "item_cake_flame_02.png", "item_cake_flame_03.png");
	/**
	 * Begins on the frame that getHalloweenBat returns.
	 */
	private static final AnimationSpec BAT = new AnimationSpec(0.1f, "halloween_bat_01.png", "halloween_bat_02.png");
	private static final AnimationSpec HOT_WATER_BOTTLE = new AnimationSpec(0.2f,
			"item_hotwaterbottle_01.png", "item_hotwaterbottle_02.png", "item_hotwaterbottle_03.png");
	private static final AnimationSpec INJECTION = new AnimationSpec(0.15f,
			"item_injection_01.png", "item_injection_02.png", "item_injection_03.png");
	/**
	 * Starts on frame 02 and ends on 01, the frame getPartyHornEyes shows, so a played-out
	 * animation rests on the still eyes.
	 */
	private static final AnimationSpec PARTY_HORN_EYES = new AnimationSpec(0.15f,
			"partyhorn_eyes_02.png", "partyhorn_eyes_01.png");
	/**
	 * Likewise ends on head 01, the still frame returned by getPartyHornHead.
	 */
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
	/** The funnel of the tornado, whirling. */
	private static final AnimationSpec TORNADO = new AnimationSpec(0.1f,
			"item_tornado_01.png", "item_tornado_02.png", "item_tornado_03.png");

	/** The flames around the ring of fire. */
	private static final AnimationSpec RING_OF_FIRE_FLAME = new AnimationSpec(0.1f,
			"item_ringoffire_flame_01.png", "item_ringoffire_flame_02.png", "item_ringoffire_flame_03.png");
	/** The corner flag fluttering in the wind. */
	private static final AnimationSpec CORNER_FLAG = new AnimationSpec(0.25f,
			"item_cornerflag_01.png", "item_cornerflag_02.png");

	/** The flames of the campfire. */
	private static final AnimationSpec CAMPFIRE_FLAME = new AnimationSpec(0.1f,
			"item_campfire_flame_01.png", "item_campfire_flame_02.png", "item_campfire_flame_03.png");
	/** The horn of the gramophone swinging to the music. */
	private static final AnimationSpec GRAMOPHONE = new AnimationSpec(0.25f,
			"item_gramophone_01.png", "item_gramophone_02.png");
	/** The bursts of the rockets, one per colour. */
	private static final String[] ROCKET_EXPLOSIONS = { "item_rocket_explosion_01.png",
			"item_rocket_explosion_02.png", "item_rocket_explosion_03.png" };
	/** The symbols on the reels of the slot machine: seven, sheep, branding iron, rocket. */
	private static final String[] SLOT_MACHINE_SYMBOLS = { "item_slotmachine_symbol_01.png",
			"item_slotmachine_symbol_02.png", "item_slotmachine_symbol_03.png", "item_slotmachine_symbol_04.png" };
	/** The balloons a sheep floats on, one of each colour. */
	private static final String[] BALLOONS = { "item_balloon_01.png", "item_balloon_02.png", "item_balloon_03.png" };

	/** The level scenario whose item look is used. */
	protected int mScenario = 0;

	/**
	 * Frame cache keyed by file name; only frames that were found are stored.
	 */
	private final HashMap<String, CCSpriteFrame> mFrames = new HashMap<String, CCSpriteFrame>();
	/**
	 * Animation cache keyed by spec identity.
	 */
	private final HashMap<AnimationSpec, CCAnimation> mAnimations = new HashMap<AnimationSpec, CCAnimation>();

	public ItemGraphics() {
	}

	/**
	 * Selects the item look of a level scenario. A new scenario drops the frames and animations
	 * looked up so far, since the scene reloads its bundles with it.
	 */
	public void setScenario(int scenario) {
		// Calling again with the current scenario keeps both caches, so setScenario(2) twice
		// clears only once. The starting scenario is 0, so setScenario(0) on a new instance clears
		// nothing.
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
			// The shared cache is global, so the result depends on which sheets the scene has
			// loaded at the moment of the call.
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
			if (frame != null) {
				mFrames.put(name, frame);
			}
		}
		return frame;
	}

	/** A new array on each call. */
	private CCSpriteFrame[] frames(String[] names) {
		// One slot per name, in the same order; a slot is null where its name is not loaded.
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
			// Built on the first request. Arrays.asList gives a fixed-size view, so the frames are
			// copied into a growable ArrayList. A frame missing at that time stays missing in the
			// cached animation until setScenario clears it, even if frame could find it later.
			animation = CCAnimation.animationWithFrames(CCAnimation.class,
					new ArrayList<CCSpriteFrame>(Arrays.asList(frames(spec.mFrames))), spec.mDelay);
			mAnimations.put(spec, animation);
		}
		return animation;
	}

	/** The tree an apple seedling grows into. */
	public CCSpriteFrame getAppleTree() {
		return frame("item_appletree.png");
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

	public CCSpriteFrame getCake() {
		return frame("item_cake.png");
	}

	public CCSpriteFrame[] getCakeBites() {
		// Returns the shop cake's bite frames, most eaten first, not the surprise cake's.
		return frames(PLAIN_CAKE_BITES);
	}

	public CCSpriteFrame getCandy() {
		return frame("item_candy.png");
	}

	public CCSpriteFrame getCakeFlame() {
		// The first frame of CAKE_FLAME, sharing its cache entry.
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

	/** The tree a pear seedling grows into. */
	public CCSpriteFrame getPearTree() {
		return frame("item_peartree.png");
	}

	public CCAnimation getPerfumeAnimation() {
		return animation(PERFUME);
	}

	public CCSpriteFrame getPerfumeStartFrame() {
		// The first frame of PERFUME, shown before the animation runs.
		return frame("item_perfume_01.png");
	}

	public CCSpriteFrame getPumpkin() {
		return frame("item_pumpkin.png");
	}

	/** The pumpkin lit up by lightning. */
	public CCSpriteFrame getPumpkinLantern() {
		return frame("item_pumpkin_lantern.png");
	}

	public CCSpriteFrame getRaspberryBush() {
		return frame("item_raspberrybush.png");
	}

	/** The bush without berries. */
	public CCSpriteFrame[] getRaspberryBushEaten() {
		// Builds a new one-element name array on each call.
		return frames(new String[] { "item_raspberrybush_eaten.png" });
	}

	public CCSpriteFrame getRoseBouquet() {
		return frame("item_rosebouquet.png");
	}

	/** Planted seeds of grass, flowers and strawberries. */
	public CCSpriteFrame getSeeds() {
		return frame("item_seeds.png");
	}

	/** A planted apple or pear tree seedling. */
	public CCSpriteFrame getSeedling() {
		return frame("item_seedling.png");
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
		// The open eyes that both eye animations end on.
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
		// The closed lid, the first frame of CAKE_TOP.
		return frame("surprisecake_top_01.png");
	}

	public CCAnimation getSurpriseCakeTopAnimation() {
		return animation(CAKE_TOP);
	}

	public CCSpriteFrame getTornado() {
		// The first frame of TORNADO.
		return frame("item_tornado_01.png");
	}

	public CCAnimation getTornadoAnimation() {
		return animation(TORNADO);
	}

	/** The sign over a sheep that is traded for a new one. */
	public CCSpriteFrame getTradeSheep() {
		return frame("item_tradesheep.png");
	}

	public CCSpriteFrame getWateringCan() {
		return frame("item_wateringcan.png");
	}

	public CCSpriteFrame getBall() {
		return frame("item_ball.png");
	}

	public CCSpriteFrame getBallHalloween() {
		return frame("item_ball_halloween.png");
	}

	public CCSpriteFrame getBallSoccer() {
		return frame("item_ball_soccer.png");
	}

	/** The balloons a sheep floats on, one of each colour. */
	public CCSpriteFrame[] getBalloons() {
		// Three frames in the order of BALLOONS; a null slot means that frame is not in the loaded
		// sheets.
		return frames(BALLOONS);
	}

	/** The witch's broom a sheep rides. */
	public CCSpriteFrame getBroom() {
		return frame("item_broom.png");
	}

	public CCSpriteFrame getCornerFlag() {
		// The first frame of CORNER_FLAG, so the still flag matches the start of the flutter.
		return frame("item_cornerflag_01.png");
	}

	public CCAnimation getCornerFlagAnimation() {
		return animation(CORNER_FLAG);
	}

	public CCSpriteFrame getGoal() {
		return frame("item_goal.png");
	}

	/** The round ground shadow of the pasture items. */
	public CCSpriteFrame getItemShadow() {
		return frame("item_shadow.png");
	}

	public CCSpriteFrame getPool() {
		return frame("item_pool.png");
	}

	public CCSpriteFrame getPoolSplash() {
		return frame("item_pool_splash.png");
	}

	public CCSpriteFrame getRingOfFire() {
		return frame("item_ringoffire.png");
	}

	public CCSpriteFrame getRingOfFireFlame() {
		// The first frame of RING_OF_FIRE_FLAME.
		return frame("item_ringoffire_flame_01.png");
	}

	public CCAnimation getRingOfFireFlameAnimation() {
		return animation(RING_OF_FIRE_FLAME);
	}

	public CCSpriteFrame getTrampoline() {
		return frame("item_trampoline.png");
	}

	public CCSpriteFrame getTrampolineCloth() {
		return frame("item_trampoline_cloth.png");
	}

	public CCSpriteFrame getCampfire() {
		return frame("item_campfire.png");
	}

	public CCSpriteFrame getCampfireFlame() {
		// The first frame of CAMPFIRE_FLAME.
		return frame("item_campfire_flame_01.png");
	}

	public CCAnimation getCampfireFlameAnimation() {
		return animation(CAMPFIRE_FLAME);
	}

	public CCSpriteFrame getFireworks() {
		return frame("item_fireworks.png");
	}

	public CCSpriteFrame getGramophone() {
		// The resting frame that stopRecord restores, and also the first frame of the GRAMOPHONE
		// swing.
		return frame("item_gramophone_01.png");
	}

	public CCAnimation getGramophoneAnimation() {
		return animation(GRAMOPHONE);
	}

	public CCSpriteFrame getLightningRod() {
		return frame("item_lightningrod.png");
	}

	/** The rod lit up by a strike. */
	public CCSpriteFrame getLightningRodGlow() {
		return frame("item_lightningrod_glow.png");
	}

	public CCSpriteFrame getRocket() {
		return frame("item_rocket.png");
	}

	public CCSpriteFrame[] getRocketExplosions() {
		// Three entries, the same count as the colours ItemFireworks draws from.
		return frames(ROCKET_EXPLOSIONS);
	}

	public CCSpriteFrame getSlotMachine() {
		return frame("item_slotmachine.png");
	}

	public CCSpriteFrame[] getSlotMachineSymbols() {
		return frames(SLOT_MACHINE_SYMBOLS);
	}

	public CCSpriteFrame getSunshade() {
		// The open shade; getSunshadeClosed gives the other state.
		return frame("item_sunshade_open.png");
	}

	public CCSpriteFrame getSunshadeClosed() {
		return frame("item_sunshade_closed.png");
	}

	public CCSpriteFrame getToySheep() {
		return frame("item_toysheep.png");
	}

	/** The tombstone of a named sheep. */
	public CCSpriteFrame getTombStone() {
		return frame("item_tombstone.png");
	}

	public CCSpriteFrame getWaterPump() {
		return frame("item_waterpump.png");
	}

	/** The pump with its handle pushed down. */
	public CCSpriteFrame getWaterPumpPushed() {
		return frame("item_waterpump_push.png");
	}

	public CCSpriteFrame getBeeHive() {
		return frame("beehive_hive.png");
	}

	public CCSpriteFrame getHauntedHouse() {
		return frame("haunted_house.png");
	}

	public CCSpriteFrame getAndroidBook() {
		return frame("android_book.png");
	}

	public CCSpriteFrame getAndroidMusic() {
		return frame("android_music.png");
	}

	public CCSpriteFrame getAndroidTablet() {
		return frame("android_tablet.png");
	}

	public CCSpriteFrame getAndroidTv() {
		return frame("android_tv.png");
	}

	/** Icon of a level scenario, as the level-change sign and the profile slots show it. */
	public CCSpriteFrame getLevelScenarioIcon(int scenario) {
		// Locale.US keeps the digits ASCII whatever the device locale. %02d pads to at least two
		// digits: scenario 3 gives levelchange_scenario_03.png, 12 gives _12 and 123 gives _123.
		return frame(String.format(Locale.US, "levelchange_scenario_%02d.png", scenario));
	}
}
