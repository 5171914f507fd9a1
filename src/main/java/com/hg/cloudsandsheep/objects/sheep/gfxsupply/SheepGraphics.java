/*
 * Builds the map of every sheep animation, keyed by numeric id, for one kind of sheep, and holds
 * the weighted idle tables from which the sheep draws. fillAnimationMap first looks up the shared
 * frames once, through the SheepFrameSupply and the scene's effect supply. It then chains one
 * fresh Builder per animation. The part calls set each part's start frame and, where a part gets
 * two frames or more, a cocos2d action and a tag bit. put then stamps the tag and stores the
 * finished SheepAnimation. Nothing is cached between calls, so callers own the animations they
 * receive.
 */
package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Animations and idle animation tables of one kind of sheep, built on its frames. */
public class SheepGraphics {

	/**
	 * One sheep animation: the action lists and start frames of the sheep's parts (body, head,
	 * head effect, eyes, tail), head and tail positions, priority, tag and duration.
	 */
	public static class SheepAnimation {
		/** Length in seconds; infinite for looping animations. */
		public float duration;
		/**
		 * Tag of the running actions: the animation's key in the animation map times 32, plus
		 * one bit for each part that has actions (TAG_BODY .. TAG_HEAD_FX), so that the sheep tells
		 * action-driven animations from plain frame sets by the low five bits.
		 */
		public int tag;
		/** Priority against other running animations. */
		public int prio;
		/** Whether the head effect sprite is shown. */
		public boolean showHeadFx;

		/** Actions per part; null where the animation leaves the part alone. */
		public List<CCAction> body;
		public List<CCAction> head;
		public List<CCAction> headFx;
		public List<CCAction> eyes;
		public List<CCAction> tail;

		/**
		 * Start frame of each part, taken from the first frame passed to the builder even when no
		 * action is built. It stays null for a part the builder never named.
		 */
		public CCSpriteFrame bodyFrame;
		public CCSpriteFrame headFrame;
		public CCSpriteFrame headFxFrame;
		public CCSpriteFrame eyesFrame;
		public CCSpriteFrame tailFrame;

		/** Head and tail positions; null keeps the current ones. */
		public CGGeometry.CGPoint headPos;
		public CGGeometry.CGPoint tailPos;

		/** Whether the animation loops. */
		public boolean loop;

		/**
		 * prio and tag start at 0. Builder.put sets the tag, and no builder call sets prio, so
		 * every animation from fillAnimationMap has priority 0.
		 */
		public SheepAnimation(float duration, boolean loop, boolean showHeadFx) {
			this.duration = duration;
			this.loop = loop;
			this.showHeadFx = showHeadFx;
		}
	}

	/** Head or tail position that follows the sheep's affection (x is infinite as the marker). */
	public static final CGGeometry.CGPoint AFFECTION_BASED_POINT =
			CGGeometry.CGPointMake(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);

	/* Tag bits of the parts that have actions. */
	private static final int TAG_BODY = 1;
	private static final int TAG_HEAD = 2;
	private static final int TAG_TAIL = 4;
	private static final int TAG_EYES = 8;
	/**
	 * The five bits add up to at most 31, which is below the factor 32 used in put, so part bits
	 * never spill into the id.
	 */
	private static final int TAG_HEAD_FX = 0x10;

	/* Effect sets of the scene's fx supply shown over the head. */
	private static final int FX_HEARTS = 7;
	private static final int FX_STARS = 9;

	/** Seconds a frame shows in a looping animation. */
	private static final float LOOP_DELAY = 0.15f;

	/* Head positions that are not the affection's: lowered to the ground, and resting. */
	private static final CGGeometry.CGPoint HEAD_DOWN = CGGeometry.CGPointMake(28f, 24f);
	private static final CGGeometry.CGPoint HEAD_RESTING = CGGeometry.CGPointMake(32f, 28f);

	/*
	 * Idle animation tables: rows of {animation id, weight}. The sheep draws one row by weight,
	 * from the list of its affection and the list of its condition together, or from the
	 * condition's list alone for the conditions with a look of their own (hungry, loving,
	 * thirsty, tired, poisoned, shivering, overheated), so those lists must weigh more than 0.
	 * The ids are those that the sheep reacts to when an idle animation starts: 34 unhappy,
	 * 35 angry stomp, 36 happy hop, 42 to 44 looking into the camera (neutral, snorting, happy),
	 * 46 hungry, 51 overheated, 52 shivering, 53 poisoned, 54 sneezing, 55 jump for joy that
	 * leaves a happy point, 84 and 85 the charged sheep's discharge; besides 45 (tail wagging)
	 * and 50 (tired eyes).
	 */
	public static final int[][] IDLE_ANIMATIONS_EMPTY = new int[0][];
	/**
	 * The weights 4, 2, 1 and 1 total 8, so id 42 takes half of this list's share of the draw.
	 */
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_INDIF = { { 42, 4 }, { 45, 2 }, { 54, 1 }, { 34, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HAPPY = { { 36, 3 }, { 44, 2 }, { 45, 3 } };
	/**
	 * The same as the happy list plus 55 at weight 2. The total becomes 10, and the jump for joy
	 * gets a fifth of this list's share.
	 */
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HAPPY_WITH_GAIN = { { 36, 3 }, { 44, 2 }, { 45, 3 }, { 55, 2 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HAPPY_ONLY_GAIN = { { 55, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_ANGRY = { { 35, 3 }, { 43, 2 }, { 34, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_APATHY = { { 34, 2 }, { 50, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_BEE_STUNG = { { 34, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_CHARGED_ANGRY = { { 84, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_CHARGED_HAPPY = { { 85, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HUNGRY = { { 46, 3 }, { 34, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HYPERACTIVE = { { 36, 2 }, { 35, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_LOVING = { { 44, 2 }, { 45, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_OVERDRUNK = { { 54, 2 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_OVERFED = { { 34, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_OVERHEATED = { { 51, 3 }, { 34, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_POISONED = { { 53, 3 }, { 34, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_SHIVERING = { { 52, 3 }, { 54, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_THIRSTY = { { 34, 2 }, { 46, 1 } };
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_TIRED = { { 50, 2 }, { 34, 1 } };

	/** The frames of the kind of sheep these animations are for. */
	public final SheepFrameSupply mFrameSupply;

	/**
	 * Only stores the supply. No frame is looked up until fillAnimationMap runs.
	 */
	public SheepGraphics(SheepFrameSupply frameSupply) {
		mFrameSupply = frameSupply;
	}

	/**
	 * Builds one animation: frames given for a part set its start frame, and two frames or more
	 * also an action for it, looping every LOOP_DELAY for a looping animation, else spread over
	 * the duration.
	 */
	private static final class Builder {
		final SheepAnimation mAnimation;
		/**
		 * Bits of the parts that received an action. put adds them to the tag.
		 */
		int mParts = 0;

		/**
		 * An infinite duration marks the animation as looping. showHeadFx starts false and only
		 * headFx turns it on.
		 */
		Builder(float duration) {
			mAnimation = new SheepAnimation(duration, Float.isInfinite(duration), false);
		}

		private List<CCAction> actions(int part, CCSpriteFrame[] frames) {
			// With a single frame the part just shows its start frame: no action is built and its
			// tag bit stays clear.
			if (frames.length < 2) {
				return null;
			}
			mParts |= part;
			// The frames are copied into a java.util.ArrayList, because Arrays.asList only gives a
			// fixed-size view of the array.
			CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class,
					new ArrayList<CCSpriteFrame>(Arrays.asList(frames)), LOOP_DELAY);
			CCAction action;
			if (mAnimation.loop) {
				// Repeats forever, showing each frame for LOOP_DELAY. Walk's two frames therefore
				// cycle every 0.3 s. The false argument keeps the animated frame instead of
				// restoring the frame shown before.
				action = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
						CCAnimate.actionWithAnimation(CCAnimate.class, animation, false));
			} else {
				// The duration sets the pace. once(0.4f) with blink's four frames shows each frame
				// for 0.1 s and ends on the last one, open.
				action = CCAnimate.actionWithDuration(CCAnimate.class, mAnimation.duration, animation, false);
			}
			// Each part gets a list, but this builder always puts exactly one action in it.
			ArrayList<CCAction> list = new ArrayList<CCAction>(1);
			list.add(action);
			return list;
		}

		Builder body(CCSpriteFrame... frames) {
			// frames[0] is read before the length check, so each part call needs at least one
			// frame; an empty call throws ArrayIndexOutOfBoundsException.
			mAnimation.bodyFrame = frames[0];
			mAnimation.body = actions(TAG_BODY, frames);
			return this;
		}

		Builder head(CCSpriteFrame... frames) {
			mAnimation.headFrame = frames[0];
			mAnimation.head = actions(TAG_HEAD, frames);
			return this;
		}

		Builder eyes(CCSpriteFrame... frames) {
			mAnimation.eyesFrame = frames[0];
			mAnimation.eyes = actions(TAG_EYES, frames);
			return this;
		}

		Builder tail(CCSpriteFrame... frames) {
			mAnimation.tailFrame = frames[0];
			mAnimation.tail = actions(TAG_TAIL, frames);
			return this;
		}

		/** An effect over the head, which the animation shows. */
		Builder headFx(CCSpriteFrame... frames) {
			mAnimation.headFxFrame = frames[0];
			mAnimation.headFx = actions(TAG_HEAD_FX, frames);
			// Set even for a single frame, so a still effect is shown as well.
			mAnimation.showHeadFx = true;
			return this;
		}

		Builder headAt(CGGeometry.CGPoint point) {
			mAnimation.headPos = point;
			return this;
		}

		Builder tailAt(CGGeometry.CGPoint point) {
			mAnimation.tailPos = point;
			return this;
		}

		void put(SparseArray<SheepAnimation> map, int id) {
			// For walking, id 3 gets two body frames and single head, eye and tail frames, so the
			// tag is 3 * 32 + 1 = 97. Standing, id 1, has only single frames and gets 32, with low
			// bits 0.
			mAnimation.tag = id * 32 + mParts;
			// SparseArray.put replaces any entry with the same key, so each id must be used only
			// once.
			map.put(id, mAnimation);
		}
	}

	/**
	 * Infinite duration, so the result loops and each frame shows for LOOP_DELAY.
	 */
	private static Builder loop() {
		return new Builder(Float.POSITIVE_INFINITY);
	}

	private static Builder once(float duration) {
		return new Builder(duration);
	}

	/**
	 * Puts every sheep animation into the map, keyed by its id. Each call builds new animations
	 * and actions, so every sheep has its own. The sheets of the fur, of the sheep's eyes and of
	 * the effects must be loaded.
	 */
	public void fillAnimationMap(SparseArray<SheepAnimation> map, PastureScene scene) {
		// Cleared first, so no animation from an earlier fill remains under an id.
		map.clear();
		SheepFrameSupply f = mFrameSupply;
		// Each effect set is looked up once and shared by every animation that uses it. Each
		// CCAnimation still gets its own copy of the list.
		CCSpriteFrame[] hearts = scene.getFxFrameSupply().getFx(FX_HEARTS);
		CCSpriteFrame[] stars = scene.getFxFrameSupply().getFx(FX_STARS);
		CCSpriteFrame[] zzz = { SheepFrameSupply.frame("sheep_fx_zzz01.png"), SheepFrameSupply.frame("sheep_fx_zzz02.png") };
		CCSpriteFrame[] sweat = { SheepFrameSupply.frame("sheep_fx_sweat01.png"), SheepFrameSupply.frame("sheep_fx_sweat02.png") };
		CCSpriteFrame[] ice = { SheepFrameSupply.frame("sheep_fx_ice01.png"), SheepFrameSupply.frame("sheep_fx_ice02.png") };
		CCSpriteFrame[] poison = { SheepFrameSupply.frame("sheep_fx_poison01.png"), SheepFrameSupply.frame("sheep_fx_poison02.png") };
		CCSpriteFrame[] bees = { SheepFrameSupply.frame("sheep_fx_bees01.png"), SheepFrameSupply.frame("sheep_fx_bees02.png") };
		CCSpriteFrame[] notes = { SheepFrameSupply.frame("sheep_fx_notes01.png"), SheepFrameSupply.frame("sheep_fx_notes02.png") };
		CCSpriteFrame[] sparks = { SheepFrameSupply.frame("sheep_fx_spark01.png"), SheepFrameSupply.frame("sheep_fx_spark02.png") };
		CCSpriteFrame[] drops = { SheepFrameSupply.frame("sheep_fx_drops01.png"), SheepFrameSupply.frame("sheep_fx_drops02.png") };
		// Ends on open, so the eyes rest open once the blink has run.
		CCSpriteFrame[] blink = { f.eyes("blink1"), f.eyes("blink2"), f.eyes("blink1"), f.eyes("open") };
		CCSpriteFrame[] walk = { f.body("walk01"), f.body("walk02") };
		CCSpriteFrame[] wetWalk = { f.body("wet_walk01"), f.body("wet_walk02") };
		CCSpriteFrame[] wag = { f.tail("wag01"), f.tail("wag02") };

		// standing: the base of every default set
		loop().body(f.getBodyIdle()).head(f.head("idle")).eyes(f.getEyesStandingOpen()).tail(f.getTailWalking())
				.headAt(AFFECTION_BASED_POINT).tailAt(AFFECTION_BASED_POINT).put(map, 1);
		// walking, and the overlays merged into it by affection and condition
		loop().body(walk).head(f.head("idle")).eyes(f.getEyesStandingOpen()).tail(f.getTailWalking())
				.headAt(AFFECTION_BASED_POINT).tailAt(AFFECTION_BASED_POINT).put(map, 3);
		// Overlays name no body, so body and bodyFrame stay null and the body is left as the base
		// animation shows it. Only the wagging tail gets an action, giving tag 27 * 32 + 4 = 868.
		loop().head(f.head("happy")).eyes(f.eyes("happy")).tail(wag).put(map, 27);
		loop().head(f.head("angry")).eyes(f.eyes("angry")).put(map, 31);
		// A single head frame and no other part, so the tag is 75 * 32 = 2400 with clear low bits:
		// a plain frame set.
		loop().head(f.head("hungry")).put(map, 75);
		// The two poison frames set TAG_HEAD_FX: 73 * 32 + 16 = 2352.
		loop().head(f.head("sick")).headFx(poison).put(map, 73);
		loop().head(f.head("hot")).headFx(sweat).put(map, 77);
		loop().head(f.head("love")).eyes(f.eyes("love")).headFx(hearts).put(map, 79);
		loop().head(f.head("hot")).eyes(f.eyes("tired")).headFx(sweat).put(map, 81);
		// The shiver body and the ice effect both animate: 83 * 32 + 1 + 16 = 2673.
		loop().body(f.body("shiver01"), f.body("shiver02")).head(f.head("cold")).headFx(ice).put(map, 83);
		loop().head(f.head("shocked")).headFx(bees).put(map, 116);
		loop().body(wetWalk).headFx(drops).put(map, 57);
		// walking beside the partner, eyes on it
		loop().body(walk).head(f.head("love")).eyes(f.eyes("love")).tail(wag).headFx(hearts).put(map, 6);
		// looks while walking, one at a time between pauses
		once(0.4f).eyes(blink).put(map, 4);
		// Three frames over 0.6 s, 0.2 s each, starting and ending on happy.
		once(0.6f).eyes(f.eyes("happy"), f.eyes("blink2"), f.eyes("happy")).put(map, 29);
		once(0.6f).eyes(f.eyes("angry"), f.eyes("blink2"), f.eyes("angry")).put(map, 32);
		// Four frames over 1.2 s, 0.3 s each. The repeated blink2 keeps the eyes shut for 0.6 s.
		once(1.2f).eyes(f.eyes("tired"), f.eyes("blink2"), f.eyes("blink2"), f.eyes("tired")).put(map, 50);
		// the default overlays by affection and condition
		loop().head(f.head("happy")).eyes(f.eyes("happy")).tail(wag).put(map, 26);
		loop().head(f.head("angry")).eyes(f.eyes("angry")).put(map, 30);
		loop().head(f.head("tired")).eyes(f.eyes("tired")).put(map, 49);
		loop().head(f.head("sick")).headFx(poison).put(map, 72);
		loop().head(f.head("hungry")).put(map, 74);
		loop().head(f.head("hot")).headFx(sweat).put(map, 76);
		loop().head(f.head("love")).eyes(f.eyes("love")).headFx(hearts).put(map, 78);
		loop().head(f.head("hot")).eyes(f.eyes("tired")).headFx(sweat).put(map, 80);
		loop().body(f.body("shiver01"), f.body("shiver02")).head(f.head("cold")).headFx(ice).put(map, 82);
		loop().head(f.head("shocked")).headFx(bees).put(map, 115);
		loop().body(f.body("wet")).head(f.head("wet")).headFx(drops).put(map, 58);
		// held by a finger, carried, dropped, landing
		once(0.5f).head(f.getHeadSelected(), f.head("idle"), f.getHeadSelected()).put(map, 7);
		loop().body(f.body("carried01"), f.body("carried02")).head(f.getHeadPickedUp()).put(map, 8);
		loop().body(f.body("wet_carried")).head(f.head("wet")).headFx(drops).put(map, 62);
		loop().body(f.body("fall")).head(f.head("shocked")).put(map, 9);
		loop().body(f.body("wet_fall")).head(f.head("wet")).put(map, 59);
		// 0.2 s on the landing pose, then the body rests on idle.
		once(0.4f).body(f.body("land"), f.getBodyIdle()).head(f.head("idle")).put(map, 10);
		once(0.4f).body(f.body("wet_land"), f.body("wet")).head(f.head("wet")).put(map, 61);
		// rolling, its end, lying, and the flight and impact of the tail shot
		loop().body(f.body("roll01"), f.body("roll02")).put(map, 11);
		// 0.15 s per frame, ending on lying, which the lying animation 13 also starts from.
		once(0.3f).body(f.body("roll02"), f.body("lying")).put(map, 12);
		once(0.3f).body(f.body("wet_roll"), f.body("wet_lying")).put(map, 63);
		loop().body(f.body("lying")).eyes(f.eyes("dizzy")).headFx(stars).put(map, 13);
		loop().body(f.body("wet_lying")).eyes(f.eyes("dizzy")).headFx(drops).put(map, 64);
		loop().body(f.body("roll01"), f.body("roll02")).put(map, 14);
		loop().body(f.body("wet_roll")).put(map, 65);
		once(0.5f).body(f.body("land"), f.body("lying")).headFx(stars).put(map, 15);
		once(0.5f).body(f.body("wet_land"), f.body("wet_lying")).headFx(drops).put(map, 71);
		// struck by lightning
		once(0.5f).body(f.body("flash01"), f.body("flash02")).head(f.head("shocked")).eyes(f.eyes("dizzy")).put(map, 16);
		once(0.5f).body(f.body("flash02"), f.body("flash01")).head(f.head("shocked")).headFx(stars).put(map, 17);
		once(0.5f).body(f.body("flash01"), f.body("flash02")).head(f.head("angry")).eyes(f.eyes("angry")).put(map, 86);
		// eating, chewing, drinking
		loop().head(f.head("eat01"), f.head("eat02")).headAt(HEAD_DOWN).put(map, 18);
		// Sets no head position, so the head stays where the previous animation put it, for
		// example HEAD_DOWN after eating.
		loop().head(f.head("eat02"), f.head("eat01")).put(map, 21);
		loop().head(f.head("drink01"), f.head("drink02")).headAt(HEAD_DOWN).put(map, 22);
		// falling asleep, sleeping
		once(1.5f).head(f.head("tired"), f.head("sleep")).eyes(f.eyes("tired"), f.eyes("blink2")).headAt(HEAD_RESTING).put(map, 23);
		once(1.5f).body(f.body("wet")).head(f.head("wet"), f.head("sleep")).eyes(f.eyes("tired"), f.eyes("blink2")).headAt(HEAD_RESTING).put(map, 67);
		loop().body(f.body("sleep")).head(f.head("sleep")).eyes(f.eyes("blink2")).headFx(zzz).headAt(HEAD_RESTING).put(map, 24);
		// Only the body is named. Head, eyes and tail keep whatever frames they showed before.
		loop().body(f.body("wet_sleep")).put(map, 56);
		// dying
		once(2f).body(f.body("dying01"), f.body("dying02")).head(f.head("shocked")).eyes(f.eyes("dizzy")).put(map, 25);
		once(2f).body(f.body("wet_dying")).head(f.head("wet")).eyes(f.eyes("dizzy")).put(map, 68);
		// partners kissing, facing down and up
		loop().head(f.head("kiss"), f.head("love")).eyes(f.eyes("blink2")).headFx(hearts).put(map, 19);
		loop().head(f.head("love"), f.head("kiss")).eyes(f.eyes("love")).headFx(hearts).put(map, 20);
		loop().body(f.body("wet")).head(f.head("kiss"), f.head("wet")).eyes(f.eyes("blink2")).headFx(hearts).put(map, 69);
		loop().body(f.body("wet")).head(f.head("wet"), f.head("kiss")).eyes(f.eyes("love")).headFx(hearts).put(map, 70);
		// idle animations
		once(1.5f).head(f.head("idle"), f.head("tired"), f.head("idle")).eyes(f.eyes("tired")).put(map, 34);
		// Four body frames over 1.2 s, 0.3 s each, giving two stomps. Tag 35 * 32 + 1 = 1121.
		once(1.2f).body(f.body("stomp"), f.getBodyIdle(), f.body("stomp"), f.getBodyIdle()).head(f.head("angry")).eyes(f.eyes("angry")).put(map, 35);
		// Body and wag both animate: 36 * 32 + 1 + 4 = 1157. The tail's two frames take 0.6 s
		// each.
		once(1.2f).body(f.body("jump"), f.getBodyIdle(), f.body("jump"), f.getBodyIdle()).head(f.head("happy")).eyes(f.eyes("happy")).tail(wag).put(map, 36);
		// Four eye frames over 2 s, 0.5 s each, so the blink lasts half a second.
		once(2f).head(f.head("look")).eyes(f.eyes("look"), f.eyes("look"), f.eyes("blink2"), f.eyes("look")).put(map, 42);
		once(1.5f).head(f.head("look"), f.head("angry"), f.head("look")).eyes(f.eyes("angry")).put(map, 43);
		once(1.5f).head(f.head("look"), f.head("happy"), f.head("look")).eyes(f.eyes("happy")).tail(wag).put(map, 44);
		// The wag frames are written out four times, so the tail swings twice in 1.5 s, 0.375 s
		// per frame, instead of once with the two-frame wag array.
		once(1.5f).head(f.head("happy")).tail(f.tail("wag01"), f.tail("wag02"), f.tail("wag01"), f.tail("wag02")).put(map, 45);
		once(1.5f).head(f.head("hungry"), f.head("eat01"), f.head("hungry")).put(map, 46);
		once(1.5f).head(f.head("hot"), f.head("tired"), f.head("hot")).headFx(sweat).put(map, 51);
		once(1.5f).body(f.body("shiver01"), f.body("shiver02"), f.body("shiver01"), f.body("shiver02")).head(f.head("cold")).headFx(ice).put(map, 52);
		once(1.5f).head(f.head("sick"), f.head("tired"), f.head("sick")).eyes(f.eyes("dizzy")).headFx(poison).put(map, 53);
		once(1f).head(f.head("idle"), f.head("sneeze"), f.head("idle")).eyes(f.eyes("blink2"), f.eyes("open")).put(map, 54);
		once(1f).body(f.body("wet")).head(f.head("wet"), f.head("sneeze"), f.head("wet")).eyes(f.eyes("blink2"), f.eyes("open")).headFx(drops).put(map, 66);
		// The repeated jump frame holds the jump for two thirds of 1.3 s, about 0.87 s, before the
		// body settles on idle.
		once(1.3f).body(f.body("jump"), f.body("jump"), f.getBodyIdle()).head(f.head("happy")).eyes(f.eyes("happy")).tail(wag).put(map, 55);
		once(1.3f).body(f.body("wet_jump"), f.body("wet_jump"), f.body("wet")).head(f.head("happy")).eyes(f.eyes("happy")).headFx(drops).put(map, 60);
		// discharge of a charged sheep, angry and happy
		once(3f).body(f.body("flash01"), f.body("flash02")).head(f.head("angry")).eyes(f.eyes("angry")).headFx(sparks).put(map, 84);
		once(3f).body(f.body("flash01"), f.body("flash02")).head(f.head("happy")).eyes(f.eyes("happy")).headFx(sparks).put(map, 85);
		// items given to the sheep
		once(2f).head(f.head("love")).eyes(f.eyes("love")).headFx(hearts).put(map, 33);
		once(1.5f).head(f.head("pain"), f.head("shocked")).eyes(f.eyes("dizzy")).headFx(stars).put(map, 87);
		once(1.5f).head(f.head("pain"), f.head("happy")).eyes(f.eyes("blink2"), f.eyes("happy")).put(map, 88);
		once(1.5f).head(f.head("drink01"), f.head("drink02"), f.head("happy")).eyes(f.eyes("happy")).put(map, 89);
		once(1.5f).head(f.head("drink01"), f.head("drink02"), f.head("idle")).eyes(f.eyes("open"), f.eyes("look")).headFx(sparks).put(map, 90);
		once(1.5f).head(f.head("pain"), f.head("angry")).eyes(f.eyes("blink2"), f.eyes("angry")).put(map, 99);
		// Three eye frames over 2 s, about 0.67 s each. The head holds its single look frame.
		once(2f).head(f.head("look")).eyes(f.eyes("dizzy"), f.eyes("look"), f.eyes("dizzy")).put(map, 103);
		once(2f).head(f.head("happy")).eyes(f.eyes("blink2"), f.eyes("happy")).put(map, 105);
		once(2f).body(f.body("wet")).head(f.head("wet"), f.head("happy")).eyes(f.eyes("blink2"), f.eyes("happy")).put(map, 106);
		// Shivers once, then the body ends on idle.
		once(2f).body(f.body("shiver01"), f.body("shiver02"), f.getBodyIdle()).head(f.head("cold")).headFx(ice).put(map, 107);
		once(2f).body(f.body("wet"), f.body("shiver02"), f.body("wet")).head(f.head("cold")).headFx(ice).put(map, 108);
		once(1.5f).head(f.head("happy"), f.head("kiss"), f.head("happy")).eyes(f.eyes("happy")).headFx(notes).put(map, 117);
		// balloons, jumps, the witch's broom, the surprise cake
		loop().body(f.body("balloon")).head(f.head("happy")).eyes(f.eyes("happy")).tail(wag).put(map, 91);
		loop().body(f.body("wet_balloon")).head(f.head("wet")).eyes(f.eyes("happy")).headFx(drops).put(map, 92);
		loop().body(f.body("jump")).head(f.head("shocked")).eyes(f.eyes("dizzy")).put(map, 93);
		loop().body(f.body("wet_jump")).head(f.head("wet")).eyes(f.eyes("dizzy")).put(map, 94);
		loop().body(f.body("balloon")).head(f.head("look")).eyes(f.eyes("happy")).tail(wag).put(map, 101);
		loop().body(f.body("jump")).head(f.head("happy")).eyes(f.eyes("happy")).put(map, 118);
		// dancing to the gramophone, facing right and left
		loop().body(f.body("dance01"), f.body("dance02")).head(f.head("happy")).eyes(f.eyes("happy")).tail(wag).headFx(notes).put(map, 95);
		loop().body(f.body("wet_dance01"), f.body("wet_dance02")).head(f.head("wet")).eyes(f.eyes("happy")).headFx(notes).put(map, 96);
		loop().body(f.body("dance02"), f.body("dance01")).head(f.head("happy")).eyes(f.eyes("happy")).tail(wag).headFx(notes).put(map, 97);
		loop().body(f.body("wet_dance02"), f.body("wet_dance01")).head(f.head("wet")).eyes(f.eyes("happy")).headFx(notes).put(map, 98);
		// the sled: sitting, riding, falling off
		loop().body(f.body("sled")).head(f.head("happy")).eyes(f.eyes("happy")).put(map, 109);
		loop().body(f.body("wet_sled")).head(f.head("wet")).eyes(f.eyes("happy")).put(map, 110);
		// The head alternates between happy and look every 0.15 s while the body holds the sled
		// frame.
		loop().body(f.body("sled")).head(f.head("happy"), f.head("look")).eyes(f.eyes("look")).tail(wag).put(map, 111);
		loop().body(f.body("wet_sled")).head(f.head("wet"), f.head("look")).eyes(f.eyes("look")).put(map, 112);
		loop().body(f.body("fall")).head(f.head("shocked")).eyes(f.eyes("dizzy")).put(map, 113);
		// The wet fall loops a single body frame with no action, the same shape as the dry fall
		// 113.
		loop().body(f.body("wet_fall")).head(f.head("wet")).eyes(f.eyes("dizzy")).put(map, 114);
	}
}
