/*
 * A cake prop that one grown sheep can hide inside, blocking bites while it shows blinking eyes
 * and a flame until the sheep pops out. setSheep stores the sheep, detaches it from the scene and
 * starts a countdown. update runs that countdown, or reacts to a state set by a bite or a tap,
 * then calls surprise to reward nearby sheep and expelSheep to build the pop-out sprites. update
 * then follows two tagged animations, and setSheep(null) returns the sheep to the scene, after
 * which the cake can be eaten. mCakeState drives every step, and write and read store it with the
 * timer.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseElasticOut;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SurpriseCakeProp extends EdibleProp {
	/**
	 * States normally run hiding, surprise requested, waiting for the pop-out, waiting for the
	 * jump, then edible; NOT_INITIALIZED also decides whether createSurpriseCake builds the lid,
	 * eyes and flame.
	 */
	private static final int STATE_NOT_INITIALIZED = -1;
	private static final int STATE_SHEEP_HIDING = 1;
	private static final int STATE_SURPRISE_SHEEP = 2;
	private static final int STATE_WAIT_FOR_ANIMATION_1 = 3;
	private static final int STATE_WAIT_FOR_ANIMATION_2 = 4;
	/** Sheep has left the cake, the cake can be eaten */
	private static final int STATE_EDIBLE = 5;
	
	/**
	 * update treats getActionByTag returning null as the tagged action having finished. Both eye
	 * animations share one tag, so a new one starts only when neither is running.
	 */
	private static final int TAG_SURPRISE_ANIMATION_1 = 451;
	private static final int TAG_SURPRISE_ANIMATION_2 = 453;
	private static final int TAG_EYE_ANIMATION = 1337;
	
	public static final int DEPTH_OFFSET = -10;
	
	/**
	 * update waits a random pause in [0.26, 5.26) between eye animations.
	 */
	private static final float EYEBLINK_MAX_DELAY = 5.0f;
	
	/**
	 * Initial value of mTimer when a sheep enters; update subtracts each delta and expels the
	 * sheep once it reaches zero.
	 */
	private static final float SHEEP_HIDING_TIME = 60.0f;
	/**
	 * surprise scans ground chunks offset -2 to 2 from the hidden sheep's x, and only counts sheep
	 * closer than this radius.
	 */
	private static final float SEARCH_RADIUS = 100.0f;
	private static final int MAX_SEARCH_RANGE = 2;
	
	private ItemGraphics mFrameSupply;
	private CCSprite mCakeTop;
	private CCSprite mCakeBack;
	private CCSprite mFlame;
	private CCSprite mEyes;
	
	private CCAnimate mEyeBlinkAnimation;
	private CCAnimate mEyeLookAnimation;
	private float mEyeAnimationTimer = 0.0f;
	
	private int mCakeState = STATE_NOT_INITIALIZED;
	
	private Sheep mSheep = null;
	private CCSprite mSheepBody;
	private CCSprite mSheepHead;
	private CCSprite mSheepEyes;
	
	/**
	 * Remaining hiding time; expelSheep resets it to 0, and it is saved and loaded with the state.
	 */
	private float mTimer = 0.0f;
	
	/**
	 * Rain collected since the last lightning strike; once above 1 the flame is hidden.
	 */
	private float mWater;

	/**
	 * Creates a new surprise cake prop.
	 * @param frameSupply Frame supply to get frames from.
	 * @param sprite The sprite for this prop.
	 * @param foodSupply The food supply of the prop.
	 */
	public SurpriseCakeProp(ItemGraphics frameSupply, PropSprite sprite, float foodSupply) {
		super(sprite, foodSupply, frameSupply.getSurpriseCakeBites());
		mFlame = null;
		mWater = 0.0f;
		mFrameSupply = frameSupply;
		setDefaultFrame(frameSupply.getSurpriseCakeFront());
	}

	/**
	 * Only sheep count, and never the one inside the cake, so it gets no affection from its own
	 * surprise.
	 */
	private boolean checkValidity(ICollisionObject testObj) {
		return (testObj instanceof Sheep) && testObj != mSheep;
	}

	private void createFlame() {
		mFlame = CCSprite.spriteWithSpriteFrame(mFrameSupply.getCakeFlame());
		CCRepeatForever actionRepeat = CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getCakeflameAnimation()));
		
		// Local position inside the cake sprite; z order 21 puts the flame above the lid (20) and
		// below the eyes (33).
		mFlame.setPosition(82, 50);
		this.mSprite.addChild(mFlame, 21);
		mFlame.runAction(actionRepeat);
	}

	@Override
	public int getType() {
		// Item type of the surprise cake
		return 23;
	}
	
	/**
	 * Called from onSpawn. The back layer is always added, but the lid, eyes and flame only when
	 * the state is still NOT_INITIALIZED, so a cake whose state was set before spawning has none
	 * of them.
	 */
	private void createSurpriseCake() {
		mSprite.setFixedContentSize(50.0f, 50.0f);
		mSprite.setDisplayFrame(mDefaultFrame);
	
		// Collision radius
		mSprite.mRadius = 50.0f;
		
		// The shadow uses the fifth bite frame.
		mSprite.addShadow(mFrameSupply.getSurpriseCakeBites()[4], 0.5f, 0.025f, 0);
		mSprite.mScreenOffsetY = -5.0f;
		mCakeBack = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSurpriseCakeBack());
		mCakeBack.setAnchorPoint(0, 0);
		mCakeBack.setPosition(0, 0);
		mSprite.addChild(mCakeBack, - 1);

		if(mCakeState == STATE_NOT_INITIALIZED) {
			mCakeTop = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSurpriseCakeTop());
			mCakeTop.setAnchorPoint(0, 0);
			mSprite.addChild(mCakeTop, 20);
			
			mEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSurpriseCakeEyes());
			mEyes.setAnchorPoint(0, 0);
			mEyes.setPosition(0, 0);
			mSprite.addChild(mEyes, 33);
			// Both eye animations are built once and reused by update for every blink or look.
			mEyeBlinkAnimation = CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getSurpriseCakeEyeBlinkAnimation(), false);
			mEyeBlinkAnimation.setTag(TAG_EYE_ANIMATION);
			mEyeLookAnimation = CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getSurpriseCakeEyeLookAnimation(), false);
			mEyeLookAnimation.setTag(TAG_EYE_ANIMATION);
			
			createFlame();
		}
		
	}

	@Override
	public void consume(float amount) {
		// A bite while the sheep hides only requests the surprise; update carries it out on its
		// next call, and this bite itself is dropped.
		if (mCakeState == STATE_SHEEP_HIDING) {
			// Prop was consumed, expel sheep early!
			mCakeState = STATE_SURPRISE_SHEEP;
		}
		
		// Cake can only be eaten once the sheep has left it
		if(mCakeState != STATE_EDIBLE) {
			return;
		}
		// Items are not allowed to become negative.
		if (mFoodSupply > 0) {
			
			// Each unit of amount removes 20 food.
			mFoodSupply = mFoodSupply - (amount * 20);
			// Change image based on remaining food supply.
			if(mEatenFrames != null && mEatenFrames.length > 0) {
				// Example: 4 eaten frames, start supply 100, supply 60 gives floor(5*60/100) = 3.
				// Supply at 80 or more gives an index of 4 or higher, so the default front and
				// back layer stay; the first frame below 80 also removes the back.
				int pieceIndex = (int) (Math.floor(((float) (mEatenFrames.length + 1) * mFoodSupply) / mStartFoodSupply));
				if (pieceIndex < mEatenFrames.length) {
					if (mCakeBack != null) {
						mSprite.removeChild(mCakeBack, true);
						mCakeBack = null;
					}
					if (mSprite.mSpriteFrame != mEatenFrames[pieceIndex]) {
						mSprite.mSpriteFrame = mEatenFrames[pieceIndex];
						mSprite.setDisplayFrame(mSprite.mSpriteFrame);
						mSprite.addShadow();
						mSprite.forcePositionUpdate();
						mSprite.scaleUpdate();
					}
				}
			}

			// Dispose of the prop if it's used up.
			if (mFoodSupply <= 10.0f) {
				mFoodSupply = 0;
				dieAndShrink();
			}
		}	
	}

	/** Expel sheep immediately, without playing the surprise animation */
	public void emergencyReleaseSheep() {
		// Skips surprise and all animation; setSheep(null) puts the sheep back straight away.
		if(mSheep != null) {
			mSheep.cakeEmergencyExit();
			setSheep(null);
			mCakeState = STATE_EDIBLE;
		}
	}
	
	/**
	 * Requires a sheep inside and mCakeBack present, since the body sprite is attached to the back
	 * layer.
	 */
	public void expelSheep() {
		mTimer = 0.0f;
		
		if (mCakeTop != null) {
			CCAnimate lid = CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getSurpriseCakeTopAnimation(), false);
			CCHide hide = CCAction.action(CCHide.class);
			// The lid plays its opening once and then hides.
			mCakeTop.runAction(CCSequence.actionOne(lid, hide));
		}
		
		if (mEyes != null) {
			// Eyes and flame are removed for good; update then stops starting eye animations.
			mEyes.stopAllActions();
			mSprite.removeChild(mEyes, true);
			mEyes = null;
			mEyeBlinkAnimation = null;
			mEyeLookAnimation = null;
			mEyeAnimationTimer = 0.0f;
		}
		if (mFlame != null) {
			mFlame.stopAllActions();
			mSprite.removeChild(mFlame, true);
			mFlame = null;
		}
		
		if (mSheep.isBlack()) {
			mSheepBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPartyHornSheepBodyBlack());
		} else  {
			mSheepBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPartyHornSheepBody());	
		}
		mSheepBody.setAnchorPoint(0, 0);
		// Body and head start lower, then each rises 10 units with elastic easing over 0.5
		// seconds.
		mSheepBody.setPosition(0, -10);
		mCakeBack.addChild(mSheepBody);
		
		mSheepHead = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPartyHornHead());
		CCAnimate head = CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getPartyHornHeadAnimation(), false);
		// update waits for this tagged head animation to end before starting the jump.
		head.setTag(TAG_SURPRISE_ANIMATION_1);
		mSheepHead.runAction(head);
		mSheepHead.setAnchorPoint(0, 0);
		mSheepHead.setPosition(25, 15);
		mSprite.addChild(mSheepHead);
		
		CCSprite[] partList = { mSheepBody, mSheepHead };
		for (int i = 0; i < partList.length; ++i) {
			CCEaseElasticOut bounceAction = CCEaseElasticOut.actionWithAction(CCEaseElasticOut.class,
					CCMoveTo.actionWithDuration(CCMoveBy.class, 0.5f, 0, 10));
			partList[i].runAction(bounceAction);
		}
		
		// Female sheep get extra eyes
		if (mSheep.getGender() == 2) {
			mSheepEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPartyHornEyes());
			CCAnimate eyeAction = CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getPartyHornEyeAnimation(), false);
			mSheepEyes.runAction(eyeAction);
			mSheepEyes.setAnchorPoint(0, 0);
			mSheepEyes.setPosition(-25.5f, -5.5f);
			mSheepHead.addChild(mSheepEyes);
		}
		
		mCakeState = STATE_WAIT_FOR_ANIMATION_1;
	}
	
	@Override
	public boolean getBenefitsFromLightning() {
		// Lightning helps only a cake that still has a flame which rain has put out.
		return mFlame != null && !mFlame.visible();
	}

	public Sheep getSheep() {
		return mSheep;
	}

	public boolean isActive() {
		// True only between the pop-out and the sheep leaving.
		return mCakeState == STATE_WAIT_FOR_ANIMATION_1 || mCakeState == STATE_WAIT_FOR_ANIMATION_2;
	}
	
	public boolean isEdible() {
		// Depends only on whether a sheep is inside, not on mCakeState.
		return mSheep == null;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		createSurpriseCake();
		consume(0.0f);
	}

	@Override
	public boolean onTouchTap(float locationX, float locationY) {
		super.onTouchTap(locationX, locationY);
		// A tap only acts while the sheep hides, and the tap is never reported as handled.
		if (mCakeState == STATE_SHEEP_HIDING) {
			surprise();
			expelSheep();
		}
		return false;
	}

	@Override
	public void rain(float amount) {
		// Negative rain is ignored. Example: two calls of 0.6 reach 1.2 and hide the flame.
		if (amount >= 0.0f) {
			mWater = mWater + amount;
		}
		// Extinguish flame
		if (mFlame != null && mWater > 1.0f) {
			mFlame.setVisible(false);
		}
	}

	@Override
	public void read(DataInputStream dis) throws IOException {		
		super.read(dis);
		// Fields are read in the order write stores them, after the base data.
		mTimer = dis.readFloat();
		mCakeState = dis.readInt();
		// The sheep and its sprites are never saved with the cake, so a cake loaded in any state
		// that needs them must not wait for them.
		if (mCakeState == STATE_SHEEP_HIDING || mCakeState == STATE_SURPRISE_SHEEP || isActive()) {
			// No sheep is restored inside the cake, so it becomes edible
			mCakeState = STATE_EDIBLE;
		}
	}

	public boolean setSheep(Sheep pSheep) {
		
		if (pSheep != null) {
			// Babies are refused before any state changes.
			if (pSheep.isBaby()) {
				// Cake doesn't accept babies
				return false;
			}
		}
		
		// Only an empty cake accepts a sheep; a second sheep falls through and gets false.
		if (mSheep == null && pSheep != null) {
			mSheep = pSheep;
			mSheep.triggerItemSurpriseCake();
			mCakeState = STATE_SHEEP_HIDING;
			// Detach the sheep from the scene without cleaning it up
			mSheep.removeFromParentAndCleanup(false);
			mTimer = SHEEP_HIDING_TIME;
			// Starts calls to update so the countdown and eye animations run.
			mSprite.scheduleUpdate();
			return true;
		} else if (pSheep == null && mSheep != null) {
			// Put the sheep back into the scene and restore its direction
			CGPoint loc = mSheep.getWorldPosition();
			loc.set(mSprite.mWorldPosition.x, mSprite.mWorldPosition.y + 1.0f);

			// z order is minus the rounded y, so sheep lower on screen get a higher z order and
			// draw in front.
			int newZOrder = - Math.round(mSheep.getWorldPosition().y);
			mSprite.mScene.addChild(mSheep, newZOrder);

			mSheep.forcePositionUpdate();

			// Direction 1 is drawn mirrored through a negative x scale matching the cake's scale.
			if (mSheep.getDirection() == 1) {
				mSheep.setScaleX(-mSprite.scale());
			} else {
				mSheep.setScaleX(mSprite.scale());
			}
			mSheep.setScaleY(mSprite.scale());
			
			mSheep.triggerItemSurpriseCakeEnd();
			mSheep = null;
			return true;
		}
		
		// Reached when clearing an empty cake or offering a sheep to an occupied one.
		return false;
	}

	@Override
	public void strikeByLightning(int sox, int soy, int sdir) {
		// Lightning relights a hidden flame and clears the collected rain, so rain must build past
		// 1 again.
		if (mFlame == null) {
			return;
		}
		// Ignite flame
		if (! mFlame.visible()) {
			mFlame.setVisible(true);
		}
		mWater = 0.0f;
	}

	@Override
	public void strikeByTornado() {
		// Same release as emergencyReleaseSheep, done before the base tornado handling.
		if(mSheep != null) {
			mSheep.cakeEmergencyExit();
			setSheep(null);
			mCakeState = STATE_EDIBLE;
		}
		super.strikeByTornado();
	}

	@Override
	public boolean update(float delta) {
		// A new eye animation starts only when none is running and the random pause has run out.
		if (mEyes != null && mEyes.getActionByTag(TAG_EYE_ANIMATION) == null) {
			if (mEyeAnimationTimer <= 0.0f) {
				if (mSprite.mScene.random.nextBoolean()) {
					mEyes.runAction(mEyeBlinkAnimation);
				} else {
					mEyes.runAction(mEyeLookAnimation);
				}
				mEyeAnimationTimer = mSprite.mScene.random.nextFloat() * EYEBLINK_MAX_DELAY + 0.26f;
			}
		}
		// Counts down on every call, even after the eyes are gone.
		mEyeAnimationTimer -= delta;
		
		if (mCakeState == STATE_WAIT_FOR_ANIMATION_1) {
			// Pop-out done: switch to the jump pose and its 0.25 second tagged delay.
			if (mSheepHead != null && mSheepHead.getActionByTag(TAG_SURPRISE_ANIMATION_1) == null) {
				// Body and head are visible!
				startJumpAnimation();
				mCakeState = STATE_WAIT_FOR_ANIMATION_2;
				return true;
			}
		} else if (mCakeState == STATE_WAIT_FOR_ANIMATION_2) {
			// Once the jump delay ends, the sprites go and the sheep returns to the scene.
			if (mSheepHead != null && mSheepHead.getActionByTag(TAG_SURPRISE_ANIMATION_2) == null) {
				// Sheep is gone
				removeSheepSprites();
				setSheep(null);
				mCakeState = STATE_EDIBLE;
				return false;
			}
		} else if (mSheep != null) {
			// A bite during hiding set this state; surprise runs now, without waiting for the
			// timer.
			if (mCakeState == STATE_SURPRISE_SHEEP) {
				surprise();
				expelSheep();
				return true;
			} else if (mTimer > 0) {
				mTimer -= delta;
				if (mTimer <= 0) {
					surprise();
					expelSheep();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Eyes are a child of the head, so removing the head removes them too.
	 */
	private void removeSheepSprites() {
		if (mSheepBody != null) {
			mSheepBody.removeFromParentAndCleanup(true);
		}
		if (mSheepHead != null) {
			mSheepHead.removeFromParentAndCleanup(true);
		}
		mSheepEyes = null;
	}
	
	private void startJumpAnimation() {
		// Swaps body and head to the jump frames and replaces the eyes with a gender-specific set
		// for both genders.
		if(mSheep.isBlack()) {
			mSheepBody.setDisplayFrame(mFrameSupply.getSurpriseCakeSheepBodyBlack());
		} else {
			mSheepBody.setDisplayFrame(mFrameSupply.getSurpriseCakeSheepBody());
		}
		mSheepHead.setDisplayFrame(mFrameSupply.getSurpriseCakeSheepHead());
		if (mSheepEyes != null) {
			mSheepEyes.removeFromParentAndCleanup(true);
		}
		// Gender 2 is female
		if (mSheep.getGender() == 2) {
			mSheepEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSurpriseCakeSheepEyesFemale());
		} else {
			mSheepEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSurpriseCakeSheepEyesMale());
		}
		
		CCDelayTime end = CCDelayTime.actionWithDuration(CCDelayTime.class, 0.25f);
		end.setTag(TAG_SURPRISE_ANIMATION_2);
		mSheepHead.runAction(end);
		
		mSheepHead.setPosition(33.5f, 13);
		mSheepEyes.setPosition(35, 35);
		mSheepHead.addChild(mSheepEyes);
	}

	/**
	 * Each other sheep near the hidden sheep gains affection once, even if it appears in more than
	 * one chunk.
	 */
	private void surprise() {
		ArrayList<Sheep> list = new ArrayList<Sheep>();

		float x = mSheep.getWorldPosition().x;
		float y = mSheep.getWorldPosition().y;

		// Offset 0 is scanned once; the negative side is checked only for positive offsets to
		// avoid scanning it twice.
		for (int dy = 0; dy <= MAX_SEARCH_RANGE; ++dy) {
			ArrayList<ArrayList<ICollisionObject>> tr1 =
					mSprite.mScene.collisionCheckerGround.getChunkFor(x, dy);
			ArrayList<ArrayList<ICollisionObject>> tr2 =
					mSprite.mScene.collisionCheckerGround.getChunkFor(x, - dy);

			// Only the first list of each chunk is examined.
			int len = tr1.get(0).size();
			for (int k = 0; k < len; ++k) {
				if (checkValidity(tr1.get(0).get(k))) {

					CGPoint loc = tr1.get(0).get(k).getWorldPosition();
					float dx = loc.x - x;
					float dy2 = loc.y - y;
					if (dx * dx + dy2 * dy2 < SEARCH_RADIUS * SEARCH_RADIUS) {
						if (! list.contains((Sheep) tr1.get(0).get(k))) {
							list.add((Sheep) tr1.get(0).get(k));
						}
					}	
				}
			}

			if (dy > 0) {
				len = tr2.get(0).size();
				for (int k = 0; k < len; ++k) {
					if (checkValidity(tr2.get(0).get(k))) {

						CGPoint loc = tr2.get(0).get(k).getWorldPosition();
						float dx = loc.x - x;
						float dy2 = loc.y - y;
						if (dx * dx + dy2 * dy2 < SEARCH_RADIUS * SEARCH_RADIUS) {
							if (! list.contains((Sheep) tr2.get(0).get(k))) {

								list.add((Sheep) tr2.get(0).get(k));
							}
						}	
					}
				}
			}
		}

		// Both sounds share one priority computed from the cake sprite.
		int priority = Sounds.getInstance().calculatePriority(mSprite, 60);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_SURPRISE_CAKE_EXPLODE, false, mSprite, 1.0f, 0.0f, priority);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_PARTY_HORN, false, mSprite, 1.0f, 0.0f, priority);

		// Success 87 is added once per surprise, success 84 once per sheep reached.
		mSprite.mScene.challengeController.addSuccess(87);

		for (int i = 0, len = list.size(); i < len; ++i) {
			list.get(i).changeAffection(10.0f, 12);
			mSprite.mScene.challengeController.addSuccess(84);
		}	
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
		super.write(dos);
		// Written in the order read expects, after the base data.
		dos.writeFloat(mTimer);
		dos.writeInt(mCakeState);
	}
	
}
