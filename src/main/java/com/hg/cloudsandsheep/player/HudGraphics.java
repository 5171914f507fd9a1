/*
 * Builds the cocos2d actions that the HUD star, its eyes and its digit node play, and keeps each
 * one once made. getAnimation takes one of the integer constants below and creates the matching
 * action on first request. Frame-based actions are built by turning a list of frame names into
 * frames from the shared sprite frame cache. Those frames go into a CCAnimation, stored in the
 * shared animation cache under a fixed name, which is then wrapped in a CCAnimate. The digit
 * actions are scale sequences instead. The action is stored in a field and the same instance is
 * returned on every later call.
 */
package com.hg.cloudsandsheep.player;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class HudGraphics {
	/**
	 * Indices accepted by getAnimation; each value from 0 to 8 is used once, and the chosen
	 * constant also becomes the tag of the action it selects.
	 */
	public static final int ANIMATION_STAR_GAIN =		1;
	public static final int ANIMATION_STAR_LOSE =		4;
	public static final int ANIMATION_STAR_CANNOT_BUY =	7;
	public static final int ANIMATION_NUMBERS_GAIN =	3;
	public static final int ANIMATION_NUMBERS_LOSE =	6;
	public static final int ANIMATION_EYES_GAIN =		2;
	public static final int ANIMATION_EYES_LOSE =		5;
	public static final int ANIMATION_EYES_IDLE =		0;
	public static final int ANIMATION_EYES_CANNOT_BUY =	8;

	/**
	 * Frame names played in order. Each star list has the same length as its eyes list, and each
	 * pair shares one frame delay, so the two halves of a combo end together. Each list ends on
	 * the same frames Hud starts its star and eyes with.
	 */
	private static final String[] STAR_GAIN = { "happypoint02.png", "happypoint03.png", "happypoint01.png" };
	private static final String[] EYES_GAIN = { "empty.png", "empty.png", "happypoint_h01.png"};
	private static final String[] EYES_IDLE = { "happypoint_h02.png", "happypoint_h03.png", "happypoint_h02.png", "happypoint_h01.png" };
	private static final String[] STAR_LOSE = { "happypoint02.png", "happypoint01.png" };
	private static final String[] EYES_LOSE = { "empty.png", "happypoint_h01.png"}; 
	private static final String[] STAR_CANNOT_BUY = { "happypoint04.png", "happypoint04.png", "happypoint05.png", "happypoint06.png", "happypoint05.png", "happypoint06.png", "happypoint04.png", "happypoint04.png", "happypoint01.png" };
	private static final String[] EYES_CANNOT_BUY = { "empty.png", "empty.png", "empty.png", "empty.png", "empty.png", "empty.png", "empty.png", "empty.png", "happypoint_h01.png"};

	/**
	 * Each field stays null until getAnimation first asks for it, then holds the one shared action
	 * for that index.
	 */
	private CCAction mAnimationStarGain;
	private CCAction mAnimationEyesGain;
	private CCAction mAnimationEyesIdle;
	private CCAction mAnimationStarLose;
	private CCAction mAnimationEyesLose;
	private CCAction mAnimationNumbersGain;
	private CCAction mAnimationNumbersLose;
	private CCAction mAnimationStarCannotBuy;
	private CCAction mAnimationEyesCannotBuy;


	/**
	 * Looks the name up in the shared animation cache first. On a miss it builds a new animation
	 * with the given per-frame delay and registers it under that name. On a hit it retains and
	 * returns the cached one, and the frames passed in are not used.
	 */
	private CCAnimation animationBuild(String animName, float delay, ArrayList<CCSpriteFrame> frames) {
		CCAnimation anim;
    	anim = CCAnimationCache.sharedAnimationCache().animationByName(animName);
    	if (anim == null) {
    		anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, delay);
    		CCAnimationCache.sharedAnimationCache().addAnimation(anim, animName);
        } else {
        	anim.retain();
        }
		return anim;
	}

	/**
	 * Keeps the order of names, one cache lookup per name; a null array gives null rather than an
	 * empty list.
	 */
	private ArrayList<CCSpriteFrame> createSpriteList(String[] names) {
		if (names == null) {
			return null;
		} else {
			ArrayList<CCSpriteFrame> list = new ArrayList<CCSpriteFrame>(names.length);
			for (int i = 0; i < names.length; i++) {
				list.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(names[i]));
			}
			return list;
		}
	}

	/**
	 * Each helper below only feeds one fixed name list to createSpriteList.
	 */
	private ArrayList<CCSpriteFrame> getEyesCannotBuy() {
		return createSpriteList(EYES_CANNOT_BUY);
	}

	private ArrayList<CCSpriteFrame> getEyesGain() {
		return createSpriteList(EYES_GAIN);
	}

	private ArrayList<CCSpriteFrame> getEyesIdle() {
		return createSpriteList(EYES_IDLE);
	}

	private ArrayList<CCSpriteFrame> getEyesLose() {
		return createSpriteList(EYES_LOSE);
	}

	private ArrayList<CCSpriteFrame> getStarCannotBuy() {
		return createSpriteList(STAR_CANNOT_BUY);
	}


	private ArrayList<CCSpriteFrame> getStarGain() {
		return createSpriteList(STAR_GAIN);
	}

	private ArrayList<CCSpriteFrame> getStarLose() {
		return createSpriteList(STAR_LOSE);
	}

	/**
	 * The duration of a frame animation is its frame count times its delay. For example,
	 * STAR_CANNOT_BUY has 9 frames at 0.15 s, so about 1.35 s, while STAR_GAIN has 3 frames at 0.2
	 * s, so 0.6 s.
	 */
	public CCAction getAnimation(int index) {
		CCAnimation anim;

		switch (index) {
		case ANIMATION_STAR_GAIN		:
			if (mAnimationStarGain == null) {
				anim = animationBuild("star_gain", 0.2f, getStarGain());
				mAnimationStarGain = CCAnimate.actionWithAnimation(CCAnimate.class, anim, false);
				mAnimationStarGain.setTag(ANIMATION_STAR_GAIN);
			}
			return mAnimationStarGain;

		case ANIMATION_EYES_GAIN		:
			if (mAnimationEyesGain == null) {
				anim = animationBuild("eyes_gain", 0.2f, getEyesGain());
				mAnimationEyesGain = CCAnimate.actionWithAnimation(CCAnimate.class, anim, false);
				mAnimationEyesGain.setTag(ANIMATION_EYES_GAIN);
			}
			return mAnimationEyesGain;

		case ANIMATION_EYES_IDLE		:
			if (mAnimationEyesIdle == null) {
				anim = animationBuild("eyes_idle", 0.2f, getEyesIdle());
				mAnimationEyesIdle = CCAnimate.actionWithAnimation(CCAnimate.class, anim, false);
				mAnimationEyesIdle.setTag(ANIMATION_EYES_IDLE);
			}
			return mAnimationEyesIdle;

		case ANIMATION_STAR_LOSE		:
			if (mAnimationStarLose == null) {
				anim = animationBuild("star_lose", 0.2f, getStarLose());
				mAnimationStarLose = CCAnimate.actionWithAnimation(CCAnimate.class, anim, false);
				mAnimationStarLose.setTag(ANIMATION_STAR_LOSE);
			}
			return mAnimationStarLose;

		case ANIMATION_EYES_LOSE		:
			if (mAnimationEyesLose == null) {
				anim = animationBuild("eyes_lose", 0.2f, getEyesLose());
				mAnimationEyesLose = CCAnimate.actionWithAnimation(CCAnimate.class, anim, false);
				mAnimationEyesLose.setTag(ANIMATION_EYES_LOSE);
			}
			return mAnimationEyesLose;

		case ANIMATION_STAR_CANNOT_BUY	:
			if (mAnimationStarCannotBuy == null) {
				anim = animationBuild("star_cannot_buy", 0.15f, getStarCannotBuy());
				mAnimationStarCannotBuy = CCAnimate.actionWithAnimation(CCAnimate.class, anim, false);
				mAnimationStarCannotBuy.setTag(ANIMATION_STAR_CANNOT_BUY);
			}
			return mAnimationStarCannotBuy;

		case ANIMATION_EYES_CANNOT_BUY	:
			if (mAnimationEyesCannotBuy == null) {
				anim = animationBuild("eyes_cannot_buy", 0.15f, getEyesCannotBuy());
				mAnimationEyesCannotBuy = CCAnimate.actionWithAnimation(CCAnimate.class, anim, false);
				mAnimationEyesCannotBuy.setTag(ANIMATION_EYES_CANNOT_BUY);
			}
			return mAnimationEyesCannotBuy;

		case ANIMATION_NUMBERS_GAIN		:
			if (mAnimationNumbersGain == null) {
				// Four steps of 0.1 s each make the gain pulse last 0.4 s in total.
				CCScaleBy scaleBy = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.1f, 1.1f);
				mAnimationNumbersGain = CCSequence.actions(scaleBy.reverse(), scaleBy, scaleBy, scaleBy.reverse());
				mAnimationNumbersGain.setTag(ANIMATION_NUMBERS_GAIN);
			}
			return mAnimationNumbersGain;

		case ANIMATION_NUMBERS_LOSE		:
			if (mAnimationNumbersLose == null) {
				// Two steps of 0.133 s each make the lose pulse last about 0.27 s, shorter than
				// the gain pulse.
				CCScaleBy scaleBy = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.133f, 1.1f);
				mAnimationNumbersLose = CCSequence.actions(scaleBy.reverse(), scaleBy);
				mAnimationNumbersLose.setTag(ANIMATION_NUMBERS_LOSE);
			}
			return mAnimationNumbersLose;

		// Any index other than the nine constants gives null.
		default: 
			return null;
		}
	}
    
        
}
