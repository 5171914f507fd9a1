package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.scenes.PastureScene;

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
		/** Tag of the running actions, also the animation's key in the animation map. */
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

		public SheepAnimation(float duration, boolean loop, boolean showHeadFx) {
			this.duration = duration;
			this.loop = loop;
			this.showHeadFx = showHeadFx;
		}
	}

	/** Head or tail position that follows the sheep's affection (x is infinite as the marker). */
	public static final CGGeometry.CGPoint AFFECTION_BASED_POINT =
			CGGeometry.CGPointMake(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);

	/*
	 * Idle animation tables: rows of {animation id, weight}. The sheep picks one row by weight.
	 * Only the empty table is filled yet.
	 */
	public static final int[][] IDLE_ANIMATIONS_EMPTY = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_ANGRY = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_APATHY = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_BEE_STUNG = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_CHARGED_ANGRY = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_CHARGED_HAPPY = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HAPPY = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HAPPY_ONLY_GAIN = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HAPPY_WITH_GAIN = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HUNGRY = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_HYPERACTIVE = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_INDIF = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_LOVING = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_OVERDRUNK = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_OVERFED = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_OVERHEATED = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_POISONED = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_SHIVERING = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_THIRSTY = new int[0][];
	public static final int[][] IDLE_ANIMATIONS_POSSIBLE_TIRED = new int[0][];

	/** The frames of the kind of sheep these animations are for. */
	public final SheepFrameSupply mFrameSupply;

	public SheepGraphics(SheepFrameSupply frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** Puts every sheep animation into the map, keyed by its tag. */
	public void fillAnimationMap(SparseArray<SheepAnimation> map, PastureScene scene) {
		throw new UnsupportedOperationException("gap");
	}
}
