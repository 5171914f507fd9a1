/*
 * A sled item on the pasture that the user can drag, lift and throw, and that a sheep can ride.
 * The touch callbacks only record a touch state and the drag made since the last frame. Each
 * frame, update first calls resolveTouchInput: while a touch is held it moves the sled with the
 * finger and logs the drag, and on release it turns the logged drag into throw speeds. With no
 * touch pending, update lets height fall under gravity, applies acceleration and friction to the
 * ground speeds, bounces off the pasture edges and turns the sprite to face its movement. setSheep
 * hides the sled and stops its updates while a sheep rides, and only the facing direction is saved
 * and restored.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.sheep.Sheep;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ItemSled extends AbstractItem {
	
	/** X-Axis Index */
	protected static final int X = 0;
	/** Y-Axis Index */
	protected static final int Y = 1;
	/** Height Index */
	protected static final int H = 2;
	/** Time Index */
	protected static final int T = 3;
	
	/** Right Index */
	public static final int RIGHT 	= 1;
	/** Left Index */
	public static final int LEFT 	= -1;
	
	public static final float RIDING_SPEED_MIN = 15;
	/** Wait delay between tornado interactions */
	public static final float TORNADO_DELAY	= 2;
	/** Offset position of sheep */
	public static final float SHEEP_OFFSET_Y = 4;
	/** Offset position of mounted sheep */
	public static final float MOUNTED_SHEEP_OFFSET_Y = 4;
	public static final float SHEEP_POS_X = 40;
	public static final float SLED_START_SPEED 	= 175;
	protected static final float TIME_WAIT 	= 0.05f;
	/** Minimum inactive time for sled usage */
	protected static final float USAGE_DELAY = 5.0f;
	/** Acceleration of the sled */
	public static final float SLED_ACCELERATION = 100;
	/** Deceleration of the sled */
	public static final float SLED_DECELERATION = 200;
	/** Minimal horizontal speed for the sled to change its facing direction */
	protected static final float SLED_MIN_X_MOVEMENT = 5;
	/** Minimal vertical movement of the sled */
	protected static final float SLED_MIN_Y_MOVEMENT = 2.5f;
	
	/**
	 * Speeds and accelerations at or below this magnitude count as at rest, so update skips that
	 * axis.
	 */
	protected static final float SPEED_EPSILON	= 0.01f;
	/**
	 * These caps are applied only while mRecentTouch is false, so a user throw can go faster until
	 * its first edge bounce.
	 */
	protected static final float SPEED_X_MAX	= 100;
	protected static final float SPEED_Y_MAX	= 50;
	/**
	 * Used as the upward height speed a tornado strike gives.
	 */
	protected static final float ACCEL_MAX		= 1000;
	/**
	 * Friction takes FRICTION times deltaTime squared off the speed each frame, and FRICTION times
	 * deltaTime off the acceleration; FRICTION_X is also a tornado's push.
	 */
	protected static final float FRICTION_X		= 5000;
	protected static final float FRICTION_Y		= 7000;
	
	/**
	 * States run NONE to BEGIN on a first tap, BEGIN to HELD on a drag or a second tap at the same
	 * point, HELD to END on release or timeout, and END to NONE once the throw is resolved.
	 */
	protected static final int TOUCH_NONE 	= 0;
	protected static final int TOUCH_BEGIN 	= 1;
	protected static final int TOUCH_HELD 	= 2;
	protected static final int TOUCH_END	= 3;
	protected static final float TOUCH_HEIGHT_SPEED_FACTOR = 0.3f;
	protected static final float TOUCH_SPEED_FACTOR 	= 0.3f;
	
	/**
	 * A drag at or above this speed, in points per second, lifts the sled instead of moving it on
	 * the ground.
	 */
	protected static final float TOUCH_SPEED_Y_LIFT 	= 600;
	protected static final float TOUCH_ACCEL_FACTOR 	= 0.25f;
	protected static final float TOUCH_EXPIRATION_TIME 	= 3;
	/**
	 * The shadow shrinks by 1/300 of its size per unit of height: at height 90 the scale is 0.7,
	 * and from height 270 it stays at the 0.1 floor.
	 */
	protected static final float SHADOW_SCALE_PER_HEIGHT = 300.0f;
	protected static final float SHEEP_MAX_LIFT_HEIGHT = 20.0f;
	protected static final float GFX_WIDTH = 65;
	protected static final float GFX_HEIGHT = 65;
	/** Number of entries in the touch drag log */
	protected static final int LOG_LENGTH = 5;
	
	protected float mSpeedX = 0;
	protected float mAccelX = 0;
	protected float mSpeedY = 0;
	protected float mAccelY = 0;
	protected float mSpeedHeight = 0;
	
	/** Whether the sled was last thrown by the user; lifts the speed limits */
	protected boolean mRecentTouch = false;
	
	/** The timer. */
	protected float mTimer = 0;
	/** The usage delay. */
	protected float mUsageDelay = 0;
	
	/** The tornado delay. */
	protected float mTornadoDelay = 0;
	
	/** The sled's facing direction. */
	protected int mDirection = LEFT;
	
	/** touch input variables */
	protected int mTouchState = TOUCH_NONE;
	/**
	 * Drag gathered since the last frame; resolveTouchInput zeroes it after each held frame.
	 */
	protected float mTouchX;
	protected float mTouchY;
	/**
	 * Smoothed drag speed in points per second.
	 */
	protected float mTouchSpeed;
	/**
	 * Screen point the held sled follows; mPointBuf receives its world conversion.
	 */
	protected CGGeometry.CGPoint mDragPos = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
	/**
	 * Ring buffer of rows holding X, Y, H and T, indexed by mTouchDragCount modulo LOG_LENGTH.
	 */
	protected float[][] mTouchDragLog = new float[LOG_LENGTH][4];
	/** The touch drag count. */
	protected int mTouchDragCount = 0;
	
	/** The height of the sled off the ground. */
	protected float mHeight = 0;
	/** The touch input timer. If it runs out without touch input, the touch is released. */
	protected float mTouchInputTimer = TOUCH_EXPIRATION_TIME;
	
	/** The current sheep */
	protected Sheep mSheep;
	
	/** Visual representation variables */
	protected CCSprite mSled;
	protected CCSprite mSledClothes;
	protected CCSprite mShadow;
	protected ItemGraphics mFrameSupply;
	
	public ItemSled(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}
	
	public float getHeightOffset() {
		// The added 32.5 is half of GFX_HEIGHT; setHeightOffset stores its argument without this
		// offset.
		return mHeight + 32.5f;
	}
	
	public Sheep getSheep() {
		return mSheep;
	}

	@Override
	public float getTouchRating(float x, float y) {
		// Returns the squared distance to a point 0.12 sprite heights above the screen position,
		// with the vertical part counted twice; outside a box of plus or minus the width and half
		// the height it returns infinity.
		ItemSprite sprite = mSprite;
		CGGeometry.CGPoint pos = sprite.mScreenPosition;
		CGGeometry.CGSize size = sprite.contentSize();
		float relX = x - pos.x;
		float relY = y - pos.y - 0.12f * size.height;
		float rating = relX * relX + 2.0f * relY * relY;
		if (Math.abs(relX) < size.width && Math.abs(relY) < 0.5f * size.height) {
			return rating;
		}
		return Float.POSITIVE_INFINITY;
	}
	
	@Override
	public int getTouchScrollAllowance() {
		return 1;
	}

	@Override
	public short getType() {
		return 17;
	}
	
	@Override
	public boolean isTouchHeld() {
		// Counts as held in the HELD and END states, and also whenever the sled is in the air,
		// even with no touch.
		return ((mTouchState == TOUCH_NONE || mTouchState == TOUCH_BEGIN) == false 
				|| mHeight > 0);
	}
	
	public boolean isUsable() {
		return mUsageDelay <= 0 
				&& mSheep == null 
				&& mTouchState == TOUCH_NONE;
	}
	
	@Override
	public void onDespawn() {
		
	}

	
	@Override
	public void onPositionUpdate() {
		// Sled and clothes are drawn half of GFX_WIDTH (32.5) in from the corner, raised by the
		// height; the shadow stays on the ground and only shrinks.
		float height = mHeight;
		float posOffset = 0.5f * GFX_WIDTH;	// Move to center
		mSled.setPosition(posOffset, posOffset + height);
		mSledClothes.setPosition(posOffset, posOffset + height);
		float shadowScale = 1.0f;
		if (height > 0) {
			shadowScale = 1.0f - height / SHADOW_SCALE_PER_HEIGHT;
			if (shadowScale < 0.1f) {
				shadowScale = 0.1f;
			}
		}
		mShadow.setScale(shadowScale);
	}
	
	@Override
	public void onScaleUpdate() {
		super.onScaleUpdate();
		
		// LEFT draws the sprite unmirrored and RIGHT mirrors it, the same rule used by update and
		// setSheep.
		if (mDirection == LEFT) {
			mSprite.setScaleX(1.0f);
		} else {
			mSprite.setScaleX(-1.0f);
		}
	}

	@Override
	public void onSpawn() {
		CCSpriteFrame frame = mFrameSupply.getSled();
		mSledClothes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSledClothes());
		mSled = CCSprite.spriteWithSpriteFrame(frame);
		mSled.setPosition(18.5f, 18.5f);
		mSledClothes.setPosition(18.5f, 18.5f);
		// The clothes use z order 2, so they are drawn above the sled at z order 1.
		mSprite.addChild(mSledClothes, 2);
		mSprite.addChild(mSled, 1);
		mSprite.mSolid = true;
		mSprite.mRadius = 52;
		// Squared radius is cached: 52 squared gives 2704.
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mCollisionLayer = 0;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionHeight = 5;
		mSprite.scheduleUpdate();
		
		frame = mFrameSupply.getSledShadow();
		mShadow = CCSprite.spriteWithSpriteFrame(frame);
		mShadow.setAnchorPoint(0.5f, 0.1f);
		mShadow.setOpacity(50);
		mShadow.setOpacityModifyRGB(true);
		mShadow.setContentSize(61, 61);
		mSprite.mShadowExtraScaling = 1.0f;
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(mShadow);	
		
		mSprite.setContentSize(GFX_WIDTH, GFX_HEIGHT);
	}

	
	@Override
	public void onTouchDragBy(float x, float y) {
		// Any drag resets the three second timeout, even when no touch is active.
		mTouchInputTimer = TOUCH_EXPIRATION_TIME;
		if (mTouchState == TOUCH_BEGIN) {
			mTouchState = TOUCH_HELD;
		}
		if (mTouchState != TOUCH_NONE) {	// Only track drags once the sled has been touched
			mTouchX += x;
			mTouchY += y;
		}
	}
	
	
	@Override
	public void onTouchRelease() {
		// A release only ends a touch that has begun.
		if (mTouchState != TOUCH_NONE) {
			mTouchState = TOUCH_END;
		}
	}
	
	
	@Override
	public boolean onTouchTap(float x, float y) {
		// Taps are rejected while HELD or END. A tap at a new point restarts BEGIN; a second tap
		// at the same point moves to HELD.
		if (mTouchState != TOUCH_NONE 
				&& mTouchState != TOUCH_BEGIN) {
			return false;
		}
		if (mTouchState == TOUCH_BEGIN 
				&& (mDragPos.x != x || mDragPos.y != y)) {	// Tapped at another position?
			mTouchState = TOUCH_NONE;
		}
		if (mTouchState == TOUCH_NONE) {
			mTouchState = TOUCH_BEGIN;
			mDragPos.set(x, y);
			mTouchDragCount = 0;
		} else if (mTouchState == TOUCH_BEGIN) {
			mTouchState = TOUCH_HELD;
			mTouchX = mTouchY = 0;
			mTouchSpeed = 0;
			// Anchors the follow point on the sled itself, so later drags move it from where it
			// stands.
			mDragPos.set(mSprite.mScreenPosition);
		}
		mTouchInputTimer = TOUCH_EXPIRATION_TIME;
		return true;
	}
	
	@Override
	public void onTouchTapCancel() {
		mTouchSpeed = 0;
	}
	
	@Override
	public void read(DataInputStream stream) throws IOException {
		// Reads the one int that write stores, in the same order.
		mDirection = stream.readInt();
	}
	
	/**
	 * Returns true whenever a touch is active, so update skips physics that frame. Because BEGIN
	 * is cleared here, a tap must be followed by a drag or second tap before the next frame to
	 * take hold.
	 */
	protected boolean resolveTouchInput(float deltaTime) {
		if (mTouchState == TOUCH_BEGIN) {
			mTouchState = TOUCH_NONE;	// A touch that was never dragged is dropped
		}
		if (mTouchState == TOUCH_NONE) {
			return false;
		}
		
		mTouchInputTimer -= deltaTime;
		// Three seconds without drag or tap input ends the touch as a release, so the throw is
		// resolved in this same call.
		if (mTouchInputTimer < 0 && mTouchState != TOUCH_NONE) {
			onTouchRelease();
		}
		
		if (mTouchState == TOUCH_END) {
			mTouchState = TOUCH_NONE;	// reset touch state
			
			// Throwing sled...
			float time = deltaTime;
			float speedX = 0;
			float speedY = 0;
			float speedH = 0;
			
			float dragX = mTouchX;
			float dragY = mTouchY;
			
			int count = Math.min(mTouchDragCount, mTouchDragLog.length);
			for (int i = 0; i < count; i++) {	// Sum up the logged drag movement
				float[] pos = mTouchDragLog[i];
				float dx = pos[X];
				float dy = pos[Y];
				float dh = pos[H];
				float dt = pos[T];
				dragX += dx;
				dragY += dy;
				speedH += dh;
				time += dt;
			}
			if (time > 0) {	// Convert distance moved over time to speed
				// Example: logged drag summing to 30 in X, 40 in Y and 0 in height over 0.1
				// seconds gives a speed of 50 / 0.1 = 500.
				mTouchSpeed = (float) Math.sqrt(dragX * dragX + dragY * dragY + speedH * speedH);
				mTouchSpeed /= time;
				speedH /= time;
			} else {
				mTouchSpeed = 0;
				speedH = 0;
			}
			
			for (int i = 0; i < mTouchDragLog.length; i++) {	// if mTouchX and mTouchY are zero use the newest logged non-zero drag
				if (mTouchX != 0 || mTouchY != 0) {
					break;
				}
				// Walks back from the newest logged entry; the index turns negative once the walk
				// passes the first entry ever written.
				int pos = (mTouchDragCount - 1 - i) % mTouchDragLog.length;
				if (pos < 0) {
					break;
				}
				float[] drag = mTouchDragLog[pos];
				mTouchX = drag[X];
				mTouchY = drag[Y];
			}
			
			float speed = (float) Math.sqrt(mTouchX * mTouchX + mTouchY * mTouchY);
			// With no drag, the sled drifts at random, between -2.5 and 2.5 on each axis, and the
			// speed caps apply.
			if (speed <= 0 || mTouchSpeed <= 0) {	// No movement performed?
				mRecentTouch = false;
				speedX = 2.5f - 5.0f * mSprite.mScene.random.nextFloat();
				speedY = SLED_MIN_Y_MOVEMENT - 2 * SLED_MIN_Y_MOVEMENT * mSprite.mScene.random.nextFloat();
			} else {
				mRecentTouch = true;
				// Direction comes from the last drag vector and Y uses half the factor: speed 500
				// with drag (3, 4) gives speedX 500 × 0.3 × 0.6 = 90 and speedY 500 × 0.15 × 0.8 =
				// 60.
				speedX = mTouchSpeed * TOUCH_SPEED_FACTOR * mTouchX / speed;
				speedY = mTouchSpeed * (TOUCH_SPEED_FACTOR * 0.5f) * mTouchY / speed;
			}
			speedH = speedH * TOUCH_HEIGHT_SPEED_FACTOR;
			mSpeedX = speedX;
			mSpeedY = speedY;
			mSpeedHeight = speedH;
			// Acceleration starts at a quarter of the speed in the same direction, so the sled
			// keeps speeding up briefly until friction wears it away.
			mAccelX = TOUCH_ACCEL_FACTOR * mSpeedX;
			mAccelY = TOUCH_ACCEL_FACTOR * mSpeedY;
			// A sled thrown from the air is not solid; update makes it solid again on landing.
			if (mHeight > 0) {
				mSprite.mSolid = false;
			}
			
			return true;
		} else {
			if (deltaTime > 0) {
				// Stores this frame's drag in the next ring slot, overwriting the oldest after
				// five frames.
				int pos = mTouchDragCount % mTouchDragLog.length;
				float[] drag = mTouchDragLog[pos];
				drag[X] = mTouchX;
				drag[Y] = mTouchY;
				drag[H] = 0;	// Adjusted by height changes
				drag[T] = deltaTime;
				mTouchDragCount++;
				
				float dragFactor = 0.7f;
				float dragDist = (float) Math.hypot(mTouchX, mTouchY);
				float currentSpeed = dragDist / deltaTime;
				// Smoothing weighs the new speed 0.7 and the old 0.3: a drag of 5 in 0.02 s is
				// 250, and with a previous 100 the result is 205.
				mTouchSpeed = dragFactor * currentSpeed + 0.3f * mTouchSpeed;
				
				if (mTouchSpeed < 1) {
					mTouchSpeed = 0;
				}
				
				if (mTouchX != 0 || mTouchY != 0) {
					mDragPos.x += mTouchX;	// Keep track of absolute mouse position
					// Vertical drag moves the sled on the ground when slower than the lift speed
					// or when it would push the height below zero, but only while the follow point
					// stays within the pasture height. Otherwise it changes the height and is
					// logged as H, so the throw can send the sled upward.
					if ((currentSpeed < TOUCH_SPEED_Y_LIFT 
							|| mHeight + mTouchY < 0) 
							&& mDragPos.y + mTouchY <= mSprite.mScene.getPastureHeight()) {
						mDragPos.y += mTouchY;		// Stays on ground, apply Y to sprites position
					} else {
						mHeight += mTouchY;		// Apply Y to sprites height (drawn on top)
						drag[Y] = 0;
						drag[H] = mTouchY;
					}
					// The follow point is converted to world space and clamped to the pasture.
					mSprite.mScene.camera.sceneToWorld(mDragPos.x, mDragPos.y, mPointBuf);
					float x = mPointBuf.x;
					float y = mPointBuf.y;
					mSprite.mWorldPosition.x = Math.max(0, Math.min(x, mSprite.mScene.getPastureWidth()));
					// Rescales only when the rounded world Y changes.
					int layer1 = Math.round(mSprite.mWorldPosition.y);
					mSprite.mWorldPosition.y = Math.max(0, Math.min(y, mSprite.mScene.getPastureHeight()));
					mSprite.forcePositionUpdate();
					int layer2 = Math.round(mSprite.mWorldPosition.y);
					if (layer1 != layer2) {	// Y-Sorting...
						mSprite.forceScaleUpdate();
					}
				}
				
				// Cleared so the next frame gathers only new drag.
				mTouchX = 0;
				mTouchY = 0;
			}
		}
		
		return true;
	}
	
	public void setHeightOffset(float height) {
		mHeight = height;
	}

	/**
	 * Sets the rider.
	 *
	 * @param sheep the new rider
	 * @return true, if successful
	 */
	public boolean setSheep(Sheep sheep) {
		// Babies are refused. Setting a rider on an occupied sled, or null on an empty one,
		// returns false.
		if (sheep != null && sheep.isBaby()) {
			return false;
		}
		if (mSheep == null && sheep != null) {	// Sheep is jumping on
			mSheep = sheep;
			// The rider stays retained while riding and is released on dismount.
			mSheep.retain();
			if (mSheep.getDirection() == RIGHT) {
				mSheep.setScaleX(-1.0f);
				mDirection = RIGHT;
			} else {
				mSheep.setScaleX(1.0f);
				mDirection = LEFT;
			}
			mSheep.setScaleY(1.0f);
			mTimer = 0;
			// While ridden, the sled is hidden, gets no updates and leaves collision with layer
			// -1, so its delays do not count down.
			mSprite.setVisible(false);
			mSprite.unscheduleUpdate();
			mSprite.setCollisionLayer(-1);
			return true;
		} else if (sheep == null && mSheep != null) {	// Sheep is jumping off
			// Five seconds count down in update after updates resume below, keeping isUsable false
			// until then.
			mUsageDelay = USAGE_DELAY;
				mSheep.release();
					if (mSheep.getDirection() == LEFT) {
							mDirection = LEFT;
							mSheep.setScaleX(1.0f);
							mSprite.setScaleX(1.0f);
					} else {
							mDirection = RIGHT;
							mSheep.setScaleX(-1.0f);
							mSprite.setScaleX(-1.0f);
					}
					
					mSheep = null;
					mSprite.setCollisionLayer(0);
					mSprite.setVisible(true);
					mSprite.scheduleUpdate();
					return true;
		}
		return false;
	}
	
	public void setWorldPosition(float x, float y) {
		mSprite.mWorldPosition.x = x;
		mSprite.mWorldPosition.y = y;
		mSprite.forcePositionUpdate();
	}
	
	/**
	 * Stops the movement of the sled.
	 * */
	public void stopMovement() {
		// Height is not reset, so a sled in the air still falls.
		mSpeedX = 0;
		mAccelX = 0;
		mSpeedY = 0;
		mAccelY = 0;
		mSpeedHeight = 0;
		mTimer = 0;
	}
	
	@Override
	public void strikeByTornado() {
		// Strikes within two seconds of the last one are ignored. Otherwise a push of 5000 goes in
		// a random direction, plus an upward speed of 1000 below height 150.
		if (mTornadoDelay > 0) {
			return;
		}
		mAccelX = FRICTION_X;
		if (!mSprite.mScene.random.nextBoolean()) {
			mAccelX *= -1;
		}
		if (mHeight < 150) {
			mSpeedHeight = ACCEL_MAX;
		}
		mTornadoDelay = TORNADO_DELAY;
	}
	
	@Override
	public void update(float deltaTime) {
		boolean moves = false;
		// Delays tick before touch handling, so they also run while the sled is held.
		mUsageDelay -= deltaTime;
		mTornadoDelay -= deltaTime;
		if (resolveTouchInput(deltaTime)) {
			return;
		}
		
		mTimer -= deltaTime;
		
		// Falls under the scene's gravity until the height reaches zero, which also ends any
		// non-solid throw.
		if (mHeight > 0 
				|| mSpeedHeight > 0) {
			mSpeedHeight -= mSprite.mScene.getGravity() * deltaTime;
			mHeight += mSpeedHeight * deltaTime;
			
			if(mHeight <= 0) {
				mHeight 		= 0;
				mSpeedHeight 	= 0;
				mSprite.mSolid		= true;
			}
			
			moves = true;
		}
		
		if ((Math.abs(mSpeedX) > SPEED_EPSILON) || (Math.abs(mAccelX) > SPEED_EPSILON)) {
			moves = true;
			
			// At deltaTime 0.02, friction removes 5000 × 0.0004 = 2 from the speed per frame,
			// clamped so it cannot reverse the sign.
			mSpeedX += mAccelX * deltaTime;
			if (mSpeedX > 0) {
				mSpeedX -= FRICTION_X * deltaTime * deltaTime;
				if (mSpeedX < 0) {
					mSpeedX = 0;
				}
			} else if (mSpeedX < 0) {
				mSpeedX += FRICTION_X * deltaTime * deltaTime;
				if (mSpeedX > 0) {
					mSpeedX = 0;
				}
			}
			
			if (!mRecentTouch) {
				mSpeedX = Math.max(-SPEED_X_MAX, Math.min(mSpeedX, SPEED_X_MAX));	// provide maximum speed
			}
			// also decelerate acceleration
			if (mAccelX > SPEED_EPSILON) {
				mAccelX -= FRICTION_X * deltaTime;
				if (mAccelX < 0) {
					mAccelX = 0;
				}
			} else if (mAccelX < SPEED_EPSILON) {
				mAccelX += FRICTION_X * deltaTime;
				if (mAccelX > 0) {
					mAccelX = 0;
				}
			} else {
				mAccelX = 0;
			}
		}
		
		if (Math.abs(mSpeedY) > SPEED_EPSILON || Math.abs(mAccelY) > SPEED_EPSILON) {
			moves = true;
			
			mSpeedY += mAccelY * deltaTime;
			if (mSpeedY > 0) {
				mSpeedY -= FRICTION_Y * deltaTime * deltaTime;
				if (mSpeedY < 0) {
					mSpeedY = 0;
				}
			} else if (mSpeedY < 0) {
				mSpeedY += FRICTION_Y * deltaTime * deltaTime;
				if (mSpeedY > 0) {
					mSpeedY = 0;
				}
			}
			
			if (!mRecentTouch) {
				mSpeedY = Math.max(-SPEED_Y_MAX, Math.min(mSpeedY, SPEED_Y_MAX));	// provide maximum speed
			}
			// also decelerate acceleration
			if (mAccelY > SPEED_EPSILON) {
				mAccelY -= FRICTION_Y * deltaTime;
				if (mAccelY < 0) {
					mAccelY = 0;
				}
			} else if (mAccelY < SPEED_EPSILON) {
				mAccelY += FRICTION_Y * deltaTime;
				if (mAccelY > 0) {
					mAccelY = 0;
				}
			} else {
				mAccelY = 0;
			}
		}
		
		if (moves) {
			// Turn the sled towards its movement direction
			ItemSprite sprite = mSprite;
			
			// Facing changes only above 5 in magnitude, so slow drift keeps the current facing.
			if (mSpeedX > SLED_MIN_X_MOVEMENT) {
				mDirection = RIGHT;
				sprite.setScaleX(-1.0f);
			} else if (mSpeedX < -SLED_MIN_X_MOVEMENT) {
				mDirection = LEFT;
				sprite.setScaleX(1.0f);
			}
			if (Math.abs(mSpeedX) < SLED_MIN_X_MOVEMENT 
					&& (Math.abs(mSpeedX) >= SLED_MIN_X_MOVEMENT || Math.abs(mSpeedY) >= SLED_MIN_Y_MOVEMENT)) {
				Math.signum(mSpeedX);
			}
			
			
			CGGeometry.CGPoint pos = sprite.mWorldPosition;
			float x = pos.x;
			float y = pos.y;
			int layer1 = Math.round(y);
			// A step outside the open range from 0 to the pasture size is cancelled, and speed and
			// acceleration are reversed to bounce; this also ends the throw's exemption from the
			// speed caps.
			float offsetX = x + mSpeedX * deltaTime;
			float offsetY = y + mSpeedY * deltaTime;
			if (0 < offsetX && offsetX < sprite.mScene.getPastureWidth()) {
				sprite.mWorldPosition.x = offsetX;
			} else {
				mRecentTouch = false;
				mSpeedX = -mSpeedX;
				mAccelX = -mAccelX;
			}
			if (0 < offsetY && offsetY < sprite.mScene.getPastureHeight()) {
				sprite.mWorldPosition.y = offsetY;
				int layer2 = Math.round(offsetY);
				if (layer1 != layer2) {
					sprite.forceScaleUpdate();
				}
			} else {
				mRecentTouch = false;
				mSpeedY = -mSpeedY;
				mAccelY = -mAccelY;
			}
			sprite.forcePositionUpdate();
		}
	}
	
	@Override
	public void write(DataOutputStream stream) throws IOException {
		// Stores only the facing direction; position, speed and rider are not written here.
		stream.writeInt(mDirection);
	}

}
