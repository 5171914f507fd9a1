package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

// This file holds a slice of the Sheep class: its visual scaling, head and tail placement,
// shading, state switching, and the routines that start bouncing, panicking, pool,
// sled and snoring behaviour.
public class Sheep extends CCSprite implements IPastureObject,
		ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient,
		ISoundObject, ISheepConstants, ISheepPermissions {

	private CCSprite mTail;
	private CCSprite mHead;
	private CCSprite mEyes;
	
	private CCSprite mExtra;
	private CCSprite mExtraTail;

	private CCNode mItemAnimExtra;
	private CCSprite mHeadFx;
	private LabelTTF mNameLabel;

	private CGGeometry.CGPoint mTarget;
	private CGGeometry.CGPoint mWorldPosition;
	private CGGeometry.CGPoint mPointBuffer;

	private float mScaleFactor;

	int mDirection;
	int mState;

	private boolean mIgnoreCollisions;
	private boolean mIgnorePositionUpdates;
	PastureScene mScene;
	
	private boolean mHasSeparateEyes;

	private int mTouchState;
	private float mTimeInState;

	private float mGrowFactor;

	private float mTimer;

	private float mSpeedFallingX;
	private float mSpeedFallingY;
	
	private float mSpeedFactorX;
	private float mSpeedFactorY;
	private float mTappedScreenPosX;
	private float mTappedScreenPosY;

	private int mAffectionState;
	private float mAffection;
	private CGGeometry.CGPoint mScreenPos;
	private float mScreenOffsetY;

	float mTimeInExistence;
	
	private float mTintFactor;
	private int mCurrentShading;

	private SheepGraphics.SheepAnimation mAnimationScheduled;
	private boolean mResetEyes;

	private SheepWalkPath mPath;

	private float mTimeNextSnoreSound;

	boolean mDrenchUpdate;

	final SheepMind mMind;
	ItemGraphics mItemFrameSupply;

	/**
	 * Scale shrinks with depth: y = 0 gives 1.1 * mGrowFactor and y = pasture height gives 0.85 *
	 * mGrowFactor.
	 */
	private void scaleUpdate() {
		float scale =
			(1.1F - mWorldPosition.y * 0.25F
					/ mScene.getPastureHeight()) * mGrowFactor;
		mScaleFactor = scale;
		// Direction -1 keeps the positive x scale, any other direction mirrors the sprite, and the
		// name label is mirrored with it.
		if (mDirection == -1) {
			setScaleX(scale);
			if (mNameLabel != null) {
				mNameLabel.setScaleX(scale);
			}
		} else {
			setScaleX(-scale);
			if (mNameLabel != null) {
				mNameLabel.setScaleX(-scale);
			}
		}
		setScaleY(scale);
		// The head is a child, so 1 / mGrowFactor cancels the growth and the head keeps the size
		// set by depth alone.
		mHead.setScale(1 / mGrowFactor);
		updateShadow();
	}

	private void setEyeVisibility(int state) {
		mHasSeparateEyes = true;
	}

	/**
	 * An infinite x means the default head position for the affection state is used; any finite
	 * point is taken as given.
	 */
	private void setHeadPosition(CGGeometry.CGPoint point) {
		if (Float.isInfinite(point.x)) {
			float a,b;
			switch (mAffectionState) {
			case 1:
				a = 40;
				b = 38;
				break;
			case 2:
				a = 30;
				b = 36.5f;
				break;
			default:
				// Affection is clamped to 9 and blends between the poses, e.g. 4.5 gives f = 0.5,
				// so x = 37.75 and y = 37.5.
				if (mAffection > 0) {
					float f = mAffection / 9f;
					if (f > 1f) {
						f = 1;
					}
					float oppositeF = 1f - f;
					b = oppositeF * 38f + f * 37.5f;
					a = f * 35f + oppositeF * 40f;
				} else if (mAffection < 0) {
					float f = mAffection / -9f;
					if (f > 1f) {
						f = 1;
					}
					float oppositeF = 1f - f;
					b = f * 37.5f + oppositeF * 36.5f;
					a = f * 35f + oppositeF * 30f;
				} else {
					a = 35f;
					b = 37.5f;
				}
				break;
			}
			// b is the x coordinate and a is the y coordinate.
			mHead.setPosition(b, a);
		} else {
			mHead.setPosition(point.x, point.y);
		}
	}

	private void setRandomTarget() {
		CGGeometry.CGSize contentSize = contentSize();
		float minX = contentSize.width / 2;
		float maxX = mScene.getPastureWidth() - minX;
		float maxY = mScene.getPastureHeight();
		float minStepsize = contentSize.width;
		
		float maxStepsize = mScene.getPastureWidth() / 2;
		float maxHeight = mScene.getPastureHeight() / 2;

		// At either x edge the sheep always steps inward; anywhere else the direction is random.
		float directionX = mWorldPosition.x == minX ? 1 : ((mWorldPosition.x == maxX) ? -1
				: (mScene.random.nextBoolean() ? 1 : -1));
		float directionY = mWorldPosition.y == 0 ? 1 : ((mWorldPosition.y == maxY) ? -1
				: (mScene.random.nextBoolean() ? 1 : -1));
		float targetX = mWorldPosition.x + directionX
				* (minStepsize + mScene.random.nextFloat() * maxStepsize);
		if (targetX < minX) {
			targetX = minX;
		}
		if (targetX > maxX) {
			targetX = maxX;
		}
		
		// The y step is the x distance actually travelled, capped at half the pasture height, and
		// the y offset falls in [-ystepsize, ystepsize).
		float ystepsize = (targetX - mWorldPosition.x) / directionX;
		if (ystepsize > maxHeight) {
			ystepsize = maxHeight;
		}
		float targetY = mWorldPosition.y + directionY
				* (ystepsize * 2 * mScene.random.nextFloat() - ystepsize);
		if (targetY < 0) {
			targetY = 0;
		}
		if (targetY > maxY) {
			targetY = maxY;
		}
		setTarget(targetX, targetY);
	}

	private void setShading(int targetShading, float dt) {
		int currentShading = mCurrentShading;
		// Shading moves 10% (plus dt) toward the target each call and is truncated, e.g. 200
		// toward 255 at dt 0 gives 205.
		int shading = (int) (currentShading * (0.9f - dt) + targetShading * (0.1f + dt));
		mCurrentShading = shading;

		float tintFactor = mTintFactor;
		// The tint fades in at 2 per second and is capped at 1.
		if (tintFactor < 1f - dt * 2) {
			mTintFactor += dt * 2;
		} else {
			mTintFactor = 1;
		}

		int r, g, b;
		SheepMind mind = mMind;
		if (mind.mNeedPoisoned < -50f) {
			// The sine term lies in [-2, 0], so poisoning lowers red by up to 20%, green by 2% and
			// blue by 40%. Poison takes precedence over cold, and cold over heat.
			float factor =
				((float) Math.sin(mTimeInExistence * 4) - 1) * mTintFactor;
			r = shading * (100 + (int) (factor * 10)) / 100;
			g = shading * (100 + (int) (factor * 1)) / 100;
			b = shading * (100 + (int) (factor * 20)) / 100;
		} else if (mind.mNeedHeat < -50f) {
			float factor =
				((float) Math.sin(mTimeInExistence * 4) - 1) * mTintFactor;
			r = shading * (100 + (int) (factor * 6)) / 100;
			g = shading * (100 + (int) (factor * 3)) / 100;
			b = shading * 100 / 100;
		} else if (mind.mNeedHeat > 50f) {
			float factor =
				((float) Math.sin(mTimeInExistence * 4) - 1) * mTintFactor;
			r = shading * 100 / 100;
			g = shading * (100 + (int) (factor * 3)) / 100;
			b = shading * (100 + (int) (factor * 6)) / 100;
		} else {
			r = g = b = shading;
			if (mTintFactor > 0 + dt * 2) {
				mTintFactor -= dt * 2;
			} else {
				mTintFactor = 0;
			}
		}
		// tintFactor is the value from before this call, so colours keep updating while a tint
		// fades out until it reaches 0.
		if (currentShading != mCurrentShading || tintFactor > 0) {
			setColor(r, g, b);
			mHead.setColor(r, g, b);
			mTail.setColor(r, g, b);
			mHeadFx.setColor(r, g, b);

			mExtra.setColor(r, g, b);
			mExtraTail.setColor(r, g, b);
			
			mEyes.setColor(r, g, b);
		}
	}

	private void setState(int state) {
		int previousState = mState;
		// State 15 is never left.
		if (previousState == 15) {
			return;
		}
		mAnimationScheduled = null;
		if (onLeaveState(previousState, state)) {
			resetContentAnimations();
			resetContentPositions();
			setEyeVisibility(state);
			
			mResetEyes = true;
		}

		mIgnoreCollisions = false;
		mIgnorePositionUpdates = false;

		// This is re-read so that onEnterState receives mState as it stands after onLeaveState.
		previousState = mState;
		mState = state;
		mTimeInState = 0;
		// The flags are cleared before onEnterState, so the new state can set them again.
		mDrenchUpdate = false;

		checkNameVisibility();

		onEnterState(previousState, state);
	}

	/**
	 * This mirrors setHeadPosition: an infinite x selects the default tail pose for the affection
	 * state.
	 */
	private void setTailPosition(CGGeometry.CGPoint point) {
		if (Float.isInfinite(point.x)) {
			float a,b;
			switch (mAffectionState) {
			case 1:
				a = 31;
				b = 79;
				break;
			case 2:
				a = 23;
				b = 79;
				break;
			default:
				if (mAffection > 0) {
					float f = mAffection / 9f;
					if (f > 1f) {
						f = 1;
					}
					float oppositeF = 1f - f;
					b = oppositeF * 79f + f * 80f;
					a = f * 25f + oppositeF * 31f;
				} else if (mAffection < 0) {
					float f = mAffection / -9f;
					if (f > 1f) {
						f = 1;
					}
					float oppositeF = 1f - f;
					b = oppositeF * 79f + f * 80f;
					a = f * 25f + oppositeF * 23f;
				} else {
					a = 25f;
					b = 80f;
				}
				break;
			}
			mTail.setPosition(b, a);
		} else {
			mTail.setPosition(point.x, point.y);
		}
	}

	private void setTappedTarget() {
		// A tap is acted on only when the sheep is not being touched and has been at least 0.25 s
		// in its state.
		if (mTouchState != 0 || !(mTimeInState > 0.25f)) {
			return;
		}
		float factorX, factorY, offsetX, offsetY;
		float minX, maxX, maxY;

		CGGeometry.CGSize contentSize = contentSize();
		minX = contentSize.width / 2;
		maxX = mScene.getPastureWidth() - minX;
		maxY = mScene.getPastureHeight();

		// Is target to left or to right
		factorX = mTappedScreenPosX - mScreenPos.x >= 0 ? -1 : 1;
		// The sheep moves away from the tap, to the left when the tap lies to its right.
		factorY = mTappedScreenPosY - contentSize.height / 2 - mScreenPos.y >= 0 ? -1
				: 1;

		offsetX =
			factorX
					* (contentSize.width / 2 + mScene.random.nextFloat() * 15);
		offsetY = factorY * (mScene.random.nextFloat() * 15 * 2);

		// enlarge the x offset when the y offset is larger
		if (Math.abs(offsetX) < Math.abs(offsetY)) {
			offsetX += contentSize.width;
		}

		float targetX = mScreenPos.x + offsetX;
		float targetY = mScreenPos.y + offsetY;

		// make sure, x target lies in screen
		if (targetX > maxX) {
			targetX = maxX;
		}
		if (targetX < minX) {
			targetX = minX;
		}

		if (targetY > maxY) {
			targetY = maxY;
		}
		if (targetY < 0) {
			targetY = 0;
		}

		// The target is built in screen coordinates and converted to world coordinates before use.
		mScene.camera.sceneToWorld(targetX, targetY, mPointBuffer);
		setTarget(mPointBuffer.x, mPointBuffer.y);
	}

	private void setTargetDirection() {
		int dir;
		if (mPath.mCurrentX > mWorldPosition.x) {
			dir = 1;
		} else if (mPath.mCurrentX == mWorldPosition.x) {
			// When the x values are equal, the current facing is kept.
			dir = mDirection;
		} else {
			dir = -1;
		}
		if (mDirection != dir) {
			mDirection = dir;
			forceScaleUpdate();
		}
	}

	private void showBees() {
		// swarm of bees circling the sheep
		CCSpriteFrame[] frames = mScene.itemFrameSupply.getBeehiveSwarmFrames();
		CCAnimation animation =
			CCAnimation.animation(CCAnimation.class);
		animation.setDelay(0.13f);
		for (int i = 0; i < frames.length; i++) {
			animation.addFrame(frames[i]);
		}
		CCSprite animBee = CCSprite.spriteWithSpriteFrame(frames[0]);
		animBee.runAction(CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(
						CCActionInterval.CCAnimate.class,
						animation,
						false)));
		CCActionInstant mRemove = new CCActionInstant() {
			@Override
			public void startWithTarget(NSObject aTarget) {
				super.startWithTarget(aTarget);
				if (aTarget instanceof CCNode) {
					((CCNode) aTarget).removeFromParentAndCleanup(true);
				}
			}
		};
		animBee.runAction(CCActionInterval.CCSequence
				.actionOne(
						CCActionInterval.actionWithDuration(
								CCActionInterval.CCDelayTime.class,
								mMind.mBeeAmount / 0.2f), mRemove));
		float width = contentSize().width;
		float height = contentSize().height;
		animBee.setPosition(width * 0.5f, height * 0.5f);
		CCActionInterval.CCMoveTo moveLeft =
			CCActionInterval.CCMoveTo.actionWithDuration(
					CCActionInterval.CCMoveTo.class, 1f, width * 0.2f, height * 0.5f);
		CCActionInterval.CCMoveTo moveRightCenter =
			CCActionInterval.CCMoveTo.actionWithDuration(
					CCActionInterval.CCMoveTo.class, 1f, width * 0.75f, height * 0.5f);
		CCActionInterval.CCMoveTo moveLeftover =
			CCActionInterval.CCMoveTo.actionWithDuration(
					CCActionInterval.CCMoveTo.class, 1f, width * 0.45f, height * 0.4f);
		animBee.runAction(CCActionInterval.CCSequence.actions(moveLeft, moveRightCenter,
				moveLeftover, moveRightCenter, moveLeftover, moveLeft, moveLeftover));
		addChild(animBee, 10);
	}

	/**
	 * The angle is clamped to ±180, and anything beyond ±30 is compressed tenfold, e.g. 120 gives
	 * 39 and 180 gives 45, so the result stays within ±45.
	 */
	private float smoothAngle(float angle) {
		if (angle > 180f) {
			angle = 180f;
		}
		if (angle < -180f) {
			angle = -180f;
		}
		if (Math.abs(angle) > 30) {
			if (angle < 0) {
				angle = -30 + (angle + 30) / 10;
			} else {
				angle = 30 + (angle - 30) / 10;
			}
		}
		return angle;
	}

	private void startBounce(
			ItemSprite item,
			int type,
			float targetX,
			float targetY,
			float rangeY) {
		// Bounce requests are ignored while already bouncing.
		if (mState == 31) {
			return;
		}
		SheepMind mind = mMind;
		if (mind.mInteractItem != item && type == 0) {
			mind.mInteractItem = item;
		}
		mTarget.x = targetX;
		mTarget.y = targetY;

		// Type 0 lands at screen offset rangeY and type 1 lands at offset 0.
		switch (type) {
		case 0:
			mTimer = rangeY;
			break;
		case 1:
			mTimer = 0;
			break;
		}

		// Vertical speed that carries the sheep away from the landing offset is dropped.
		if (mScreenOffsetY > mTimer && mSpeedFallingY > 0 ||
				mScreenOffsetY < mTimer && mSpeedFallingY < 0) {
			mSpeedFallingY = 0;
		}
		mSpeedFallingX = 100f;

		float width = targetX - mWorldPosition.x;
		float height = targetY - mWorldPosition.y;
		float distance = (float) Math.sqrt(width * width + height * height);
		// The distance is forced to 1 so that zero-length jumps give no NaN speed factors.
		if (distance == 0) {
			distance = 1;
		}
		// These are the absolute components of the unit direction toward the target.
		mSpeedFactorX = Math.abs(width / distance);
		mSpeedFactorY = Math.abs(height / distance);

		// The launch speed grows with distance, using 0.11 when the sheep must rise to the landing
		// offset and 0.09 otherwise.
		if (mScreenOffsetY < mTimer) {
			mSpeedFallingY = mScene.getGravity() * distance / mSpeedFallingX
					* 0.11000001f;
		} else {
			mSpeedFallingY = mScene.getGravity() * distance / mSpeedFallingX
					* 0.089999996f;
		}

		// The speeds and the target are saved and restored around setState, so the computed launch
		// values hold whatever entering state 31 does.
		float speedX = mSpeedFallingX;
		float speedY = mSpeedFallingY;

		setState(31);

		mSpeedFallingX = speedX;
		mSpeedFallingY = speedY;

		mTarget.x = targetX;
		mTarget.y = targetY;

		int direction = mDirection;

		if (width < 0) {
			direction = -1;
		} else if (width > 0) {
			direction = 1;
		}

		if (direction != mDirection) {
			mDirection = direction;
			forceScaleUpdate();
		}
	}

	private void startPanic(ICollisionObject target) {
		// Panic is skipped while the user interacts or collisions are ignored.
		if (mMind.mUserInteraction || mIgnoreCollisions) {
			return;
		}
		playSound(Sounds.LIST_SHEEP_PANIC, 0, 0.8f, 60);
		// The running plan is ended before plan 9 takes over with the collision object as its
		// target.
		mMind.mPlan.end();
		mMind.setPlan(9);
		mMind.mPlan.setPlanObject(target);
		mMind.mPlan.start(mMind.mPlanIntelligence[9]);
	}

	private void startPool() {
		if (mState == 30) {
			return;
		}
		ItemSprite item = mMind.mInteractItem;
		// The interact item must be a non-null pool here, because the cast depends on it.
		if (((ItemPool) item.gameItem).setSheep(this)) {
			// A drench update is flagged only when the sheep was dry.
			if (mMind.isDrenched() == false) {
				mDrenchUpdate = true;
			}
			mMind.mDrench = 1f;
			setState(30);
			((ItemPool) mMind.mInteractItem.gameItem).startSplash();
			changeAffection(5f, 7);
			// The item is read again and null-checked before the sheep is placed on the pool.
			item = mMind.mInteractItem;
			if (item == null) {
				return;
			}
			
			mWorldPosition.set(item.getWorldPosition());
			mScreenOffsetY = 4f;
		} else {
			item = mMind.mInteractItem;
			// On refusal, the interact item is cleared only if it is a pool, and the sheep falls
			// back to state 1.
			if (item != null && item.gameItem instanceof ItemPool) {
				mMind.mInteractItem = null;
			}
			setState(1);
		}
	}

	private void startSled() {
		int state = mState;
		// States 37 to 39 already belong to sledding.
		if (state == 37 ||
				state == 38 ||
				state == 39) {
			return;
		}
		ItemSprite item = mMind.mInteractItem;
		if (((ItemSled) item.gameItem).setSheep(this)) {
			if (mMind.isDrenched() == false) {
				mDrenchUpdate = true;
			}
			mMind.mDrench = 1f;
			item = mMind.mInteractItem;
			if (item == null) {
				return;
			}
			ItemSled sled = ((ItemSled) item.gameItem);
			if (sled == null) {
				return;
			}
			
			CCSprite sledAnim =
				CCSprite.spriteWithSpriteFrame(
						mItemFrameSupply.getSled());
			// z -5 draws the sled behind the sheep.
			addChild(sledAnim, -5);
			sledAnim.setPosition(40, 32.5f);
			mItemAnimExtra = sledAnim;
			mScreenOffsetY = 4f;
			// The position is refreshed with the new screen offset before entering state 37.
			forcePositionUpdate();
			setState(37);
		} else {
			item = mMind.mInteractItem;
			if (item != null && item.gameItem instanceof ItemSled) {
				mMind.mInteractItem = null;
			}
			setState(1);
		}
	}

	private void startSnoreSound() {
		// The next snore follows 7 to 12 s later.
		mTimeNextSnoreSound = 7f + mScene.random.nextFloat() * 5f;
		int priority =
			Sounds.getInstance().calculatePriority(this, 50);
		playSound(Sounds.LIST_SLEEPING, 1, 0.5f, priority);
	}
}
