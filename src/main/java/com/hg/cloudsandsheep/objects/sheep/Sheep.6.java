package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {

	//////////////////////////////////////////////////////////////
	//// declarations ////////////////////////////////////////////
	//////////////////////////////////////////////////////////////

	/** DRAGGING <br>
	 * factor of the lift height up to which a slowly dragged sheep is lifted. */
	public static float LIFT_GROUND_FACTOR;

	/** squared drag speed above which the drag lift follows the finger directly */
	public static float MIN_SPEED_TO_CHANGE_DRAG_LIFT = 250000.0F;

	/** speed a sheep gets when it starts rolling after being dragged against its direction. */
	public static float ROLL_SPEED_START_FACTOR = 1.5F;
	public static float ROLL_SPEED_START_CONSTANT = 150.0F;

	//////////////////////////////////////////////////////////////
	//// main variables //////////////////////////////////////////
	//////////////////////////////////////////////////////////////
	final SheepMind mMind;

	PastureScene mScene;
	int mState;

	// WALKING AND MOVING
	private CGGeometry.CGPoint mWorldPosition;
	private CGGeometry.CGPoint mTarget;
	private boolean mIgnoreCollisions;

	// AFFECTION
	private int mAffectionState;
	private int mUsedAffectionState;

	private int mTouchState;
	private CGGeometry.CGPoint mScreenPos;
	private float mScreenOffsetY;
	private float mScreenOffsetX;
	private float mTimeTapped;
	private float mDragX;

	// TOSS AND DRAG
	public float[][] mDragLog;
	private int mDragLogIndex;
	private float mSpeedFallingX;
	private float mSpeedFallingY;
	private float mHeightToLift;

	// SHADING
	private int mShadowDepth;
	private boolean mRainedOnThisFrame;
	boolean mRainedOn;
	boolean mInShadow;
	boolean mInSunray;
	boolean mDrenchUpdate;

	private float mMinDragX;
	private float mMaxDragX;

	/** how far is this sheep dragged up into the air? */
	private float mDragLift;
	private boolean mShockedSoundsOnlyOnRelease;

	// COLLISION
	/** time passed since last collision handled, in seconds. */
	private float mTimeSinceLastCollision;
	private int mCollisionCount;
	private ICollisionObject mCollider;

	/** collision vector is a sum of X and Y exertion values, occurring when colliding with objects */
	private CGGeometry.CGPoint mCollisionVector;
	/** last drag vector */
	private CGGeometry.CGPoint mLastDrag;

	private float mTimer;

	PropSprite mConsumeObject;

	private SheepGraphics.SheepAnimation mDefaultAnim;

	int mDirection;
	private boolean mHadTouchInput;

	/**
	 * States 5 and 6 use the in-air handling. All other states consume the collider decision and
	 * then react to the averaged crowd vector.
	 */
	private void resolveCollisions(float timeElapsed) {
		// in-air states resolve their collisions separately.
		if (!mIgnoreCollisions)
		switch (mState) {
		case 5:
		case 6:
			resolveCollisionInAir();
			break;

		default:
			mTimeSinceLastCollision += timeElapsed;

			if (mCollider != null) {
				switch (mMind.decideCollisionAction(mCollider)) {
				case 1:
					if (mState != 13) {
						// The cast requires the collider to be a PropSprite for this decision.
						mConsumeObject = (PropSprite)mCollider;
						setState(13);
						mCollider = null;
			            mCollisionVector.x = 0;
			            mCollisionVector.y = 0;
						mCollisionCount = 0;
						return;
					}
					break;

				case 2:
					resolveLoveCollision();
					break;

				case 3:
					if (mState != 23) {
						mConsumeObject = (PropSprite)mCollider;
						setState(23);
						mCollider = null;
			            mCollisionVector.x = 0;
			            mCollisionVector.y = 0;
						mCollisionCount = 0;
						return;
					}
					break;

				case 5:
					startPanic(mCollider);
					mCollider = null;
		            return;
					
				case 6:
					startBounce(mMind.mInteractItem, 0, mCollider.getWorldPosition().x, mCollider.getWorldPosition().y, 14.0f);
					mCollider = null;
					return;
					
				case 7:
					if (mState != 32) {
						setState(32);
					}
					mCollider = null;
					return;
					
				case 8:
					startBounce((ItemSprite)mCollider, 0, mCollider.getWorldPosition().x, mCollider.getWorldPosition().y, 20.0f);
					mCollider = null;
					return;

				case 9:
					// pick plan for item interaction
					if (mMind.mPlanId == 0) {
						mMind.setPlan(10);
						mMind.mPlan.start(0.0f);
						mMind.mPlan.setPlanObject(mCollider);
					}
					mCollider = null;
					return;

				case 10:
					resolveLoveToyCollision();
		            mCollisionVector.x = 0;
		            mCollisionVector.y = 0;
					mCollisionCount = 0;
					break;
					
				case 12:
					// stop the sled
					ItemSprite itemSprite = (ItemSprite)mCollider;
					if (itemSprite.gameItem instanceof ItemSled) {
						((ItemSled)itemSprite.gameItem).stopMovement();
					}
					startBounce(itemSprite, 0, mCollider.getWorldPosition().x, mCollider.getWorldPosition().y, 4.0f);
					mCollider = null;
					mCollisionVector.x = 0;
					mCollisionVector.y = 0;
					mCollisionCount = 0;
					return;

				case 13:
					// pick plan for item interaction
					if (mMind.mPlanId == 0) {
						mMind.setPlan(13);
						mMind.mPlan.start(0.0f);
						mMind.mPlan.setPlanObject(mCollider);
					}
					mCollider = null;
					return;

				default:
					break;
				}
				// A collider is handled once and then dropped, even when its action changed
				// nothing.
				mCollider = null;
			}

			if (mCollisionCount == 0) {
				return;
			}

			switch (mState) {
			case 8:
			case 10:
	            mCollisionVector.x = 0;
	            mCollisionVector.y = 0;
				mCollisionCount = 0;
	            setState(11);
	            return;

			case 37:
			case 38:
			case 39:
	            mCollisionVector.x = 0;
	            mCollisionVector.y = 0;
				mCollisionCount = 0;
				stopSled();
				return;

			default:
				// in all other states, the sheep moves and now reacts to the collision.
				if (mTimeSinceLastCollision < 0.3f) {
					// wait until the next collision can be handled.
					// until then, cut off the current crowd vector.
		            mCollisionVector.x = 0;
		            mCollisionVector.y = 0;
		            mCollisionCount = 0;
		            return;
				}
				
				int resolution = mMind.getCollisionResolution();
				
				if (resolution != 0) {

		            mCollisionVector.x = 0;
		            mCollisionVector.y = 0;
		            mCollisionCount = 0;

	            	if (resolution == 1 && mState == 2) {
		            	// Keep the walk target across the state change and the animation setup,
		            	// and restore it afterwards.
		            	float tx = mTarget.x, ty = mTarget.y;
		            	setState(19);
		            	mUsedAffectionState = mAffectionState;
		            	mDefaultAnim = getDefaultSetByNeedConditions();
		            	animationScheduleSet(mDefaultAnim, 30);
		            	animationDefaultSet(mDefaultAnim);
		        		mTimer = 0.6f;
						mTarget.set(tx, ty);
	            	}

					return;
				}
	            
				// waiting passed
				mTimeSinceLastCollision = -mScene.random.nextFloat() * 0.3f;
	            
	            // mCollisionCount is above zero here because the zero case returned earlier.
	            float vx = mCollisionVector.x / mCollisionCount,
	            	vy = mCollisionVector.y / mCollisionCount;
	            float vl = (float)Math.sqrt(vx * vx + vy * vy);
	            // An exact overlap gives no direction, so a random one in [-0.5, 0.5] is used.
	            // That can still be zero, hence the second check.
	            if (vl <= 0) {
	            	vx = 0.5f - mScene.random.nextFloat();
	            	vy = 0.5f - mScene.random.nextFloat();
	            	vl = (float)Math.sqrt(vx * vx + vy * vy);
	            }
	            
	            if (vl > 0) {
	            	// move away from the crowd, with a small random offset.
		            float tx = mWorldPosition.x - vx / vl * 30.0f + mScene.random.nextInt(5) - 2.0f;
		            // y is clamped to the pasture, but x is not. The random offset is in -2..2.
		            float ty = Math.max(0, Math.min(mWorldPosition.y - vy / vl * 27.0f + mScene.random.nextInt(5) - 2.0f, mScene.getPastureHeight()));

		            // For example, an x change of 5 and a y change of 20 becomes an x change of
		            // 20.
		            if (Math.abs(tx - mWorldPosition.x) < Math.abs(ty - mWorldPosition.y)) {
		            	// make the x-change at least as big as the y-change, keeping its sign.
		            	if (tx - mWorldPosition.x < 0) {
			            	tx = mWorldPosition.x - Math.abs(ty - mWorldPosition.y);
		            	} else {
			            	tx = mWorldPosition.x + Math.abs(ty - mWorldPosition.y);
		            	}
		            }
		            
		            mMind.informCollision();
		            if (mState != 13 && mState != 21) {
		            	setTarget(tx, ty, false);
		            }
	            }

	            // cut off the used-up sum.
	            mCollisionVector.x = 0;
	            mCollisionVector.y = 0;
	            mCollisionCount = 0;
			}
			break;
		}
	}


	private void resolveDrag(float timeElapsed) {
		float lastDragLength2 = mLastDrag.x * mLastDrag.x + mLastDrag.y * mLastDrag.y;

		// A zero or negative frame time would divide by zero in the speed test.
		if (timeElapsed <= 0) {
			timeElapsed = 0.01f;
		}
		
		// Both sides are squared, so the threshold is 500 units per second. For example, a drag of
		// 6 in 0.01 seconds gives 36 / 0.0001 = 360000, and the lift follows directly.
		if (lastDragLength2 / timeElapsed / timeElapsed > MIN_SPEED_TO_CHANGE_DRAG_LIFT) {
			mDragLift += mLastDrag.y;
			if (mDragLift <= 0) {
				mDragLift = 0;
			}
			
		} else if (mDragLift < mHeightToLift * LIFT_GROUND_FACTOR) {
			mDragLift += mLastDrag.y;
			mDragLift = Math.max(0, Math.min(mDragLift, mHeightToLift * LIFT_GROUND_FACTOR));
		}

		if (mLastDrag.x != 0 || mLastDrag.y != 0) {
			mHadTouchInput = true;
			mLastDrag.x = 0;
			mLastDrag.y = 0;
		}

		// The release runs after the lift update of this frame.
		resolveRelease();
	}

	private void resolveRelease() {
		// A release is handled once: the touch state is cleared here, so later frames return
		// early.
		if (mTouchState != 2) {
			return;
		}
		
		mTimeTapped = 0;
		mTouchState = 0;
		mMinDragX = 0;
		mMaxDragX = 0;
		
		switch (mState) {
		case 29:
		case 36:
		case 41:
			return;
			
		case 4:
			if (mShockedSoundsOnlyOnRelease)
				playSound(Sounds.LIST_SHEEP_SHOCKED, 0, 1f, 60);
			return;
			
		case 7:
			// Dragging against the facing starts a roll. Any other release ends in state 1.
			if (mDirection == 1 && mDragX < 0 || mDirection == -1 && mDragX > 0) {
				// start rolling against the drag direction
				mSpeedFallingX = -mDragX * ROLL_SPEED_START_FACTOR - Math.signum(mDragX) * ROLL_SPEED_START_CONSTANT;
				setState(8);
				return;

			} else {
				setState(1);
				return;
			}
			
		default:

			// continue with falling
			boolean shock;

			// A sheep lifted more than 5 gets its world position back from the screen position.
			// Only the first entry into state 5 counts as a shock toss.
			if (getScreenOffsetY() > 5) {

				// shock falling before drag-falling
				mScene.camera.sceneToWorld(mScreenPos.x - mScreenOffsetX, mScreenPos.y - mScreenOffsetY, mWorldPosition);

				shock = mState != 5;
				setState(5);

			} else {
				shock = false;
				mScreenOffsetY = 0;
				setState(6);
			}

			// The index points one past the newest entry. At zero it stays at zero.
			if (mDragLogIndex > 0) {
				mDragLogIndex--;
			}
			float dx = mDragLog[mDragLogIndex % mDragLog.length][0];
			float dy = mDragLog[mDragLogIndex % mDragLog.length][1];

			// skip empty drag log entries, going back in time.
			for (int i = 1; i < mDragLog.length && dx == 0 && dy == 0; i++) {
				int index = (mDragLogIndex - i) % mDragLog.length;
				if (index < 0) {
					break;
				}
				
				dx = mDragLog[index][0];
				dy = mDragLog[index][1];
			}
			
			float[] sum = getLastPointerMovesSum();
			float totalSum = (float)Math.sqrt(sum[0] * sum[0] + sum[1] * sum[1]);

			// The offset keeps the divisor below away from zero when the gesture reports no
			// duration.
			sum[2] += 0.012f;

			// adjust strength depending on the length of the last gesture.
			float factor = Math.max(5.0f, totalSum) * 50.0f * 0.01f / sum[2];

			if (totalSum >= 2) {
				float l = (float)Math.sqrt(dx * dx + dy * dy);
				if (l == 0) {
					l = 1;
				}

				// interpolate the full vector.
				dx = dx / l * 0.8f + sum[0] * 0.2f / totalSum;
				dy = dy / l * 0.8f + sum[1] * 0.2f / totalSum;
			} else {
				dx = 0;
				dy = 0;
			}
			
			// Horizontal speed is capped at ±750 and vertical speed at ±375.
			mSpeedFallingX = dx * factor;
			if (mSpeedFallingX >= 750.0f) {
				mSpeedFallingX = 750.0f;
			}
			if (mSpeedFallingX <= -750.0f) {
				mSpeedFallingX = -750.0f;
			}
			
			mSpeedFallingY = dy * factor;
			if (mSpeedFallingY >= 375.0f) {
				mSpeedFallingY = 375.0f;
			}
			if (mSpeedFallingY <= -375.0f) {
				mSpeedFallingY = -375.0f;
			}
			
			// Zero horizontal speed keeps the old facing. The scale is refreshed only on a real
			// flip.
			int oldDirection = mDirection;
			if (mSpeedFallingX > 0) {
				mDirection = 1;
			} else if (mSpeedFallingX < 0) {
				mDirection = -1;
			}
			if (oldDirection != mDirection) {
				forceScaleUpdate();
			}
			
			if (Math.abs(mSpeedFallingX) + Math.abs(mSpeedFallingY) > 1.5f) {
				playSound(Sounds.LIST_SHEEP_FLYING, 1, 1.0f, 60);
				changeAffection(5, 5);
			} else if (getScreenOffsetY() > 30) {
				playSound(Sounds.LIST_SHEEP_FALLING, 1, 1.0f, 60);
			} else {
				playSound(Sounds.LIST_SHEEP_FALLING, 1, 1.0f, 60);
			}
			
			if (shock) {
				mScene.notificationController.updateToss(mSpeedFallingX, mSpeedFallingY, mWorldPosition.x, mWorldPosition.y, mScreenOffsetY);
				if (Math.abs(mSpeedFallingX) > 125) {
					mMind.resetGuessUserIntent();
				}
			}
		}
	}

	private void resolveLoveCollision() {
		if (isKissing()) {
			return;
		}
		
		Sheep significantOther = mMind.mSignificantOther;
		if (significantOther == null) {
			return;
		}
		
		// Only one sheep of a pair walks over: the one with the smaller y. On equal y, it is the
		// one whose partner is already in state 16.
		boolean requestKiss = mWorldPosition.y < significantOther.mWorldPosition.y || mWorldPosition.y == significantOther.mWorldPosition.y && significantOther.mState == 16; 

		if (requestKiss) {
			// move next to the partner
			float targetX = significantOther.mWorldPosition.x + (mWorldPosition.x < significantOther.mWorldPosition.x ? -15.0f : 15.0f);
			float targetY = significantOther.mWorldPosition.y + -9.0f;

			// Within 2 units in both axes counts as arrived.
			if (Math.abs(targetX - mWorldPosition.x) > 2 || Math.abs(targetY - mWorldPosition.y) > 2) {
				if (mState == 2) {
					setTarget(targetX, targetY, false);
					
					if (mMind.mSignificantOther.mState == 16 && mDirection != mMind.mSignificantOther.mDirection) {
						mMind.mSignificantOther.mDirection = mDirection;
						mMind.mSignificantOther.forceScaleUpdate();
					}
				}
				
			} else {
				
				if (mDirection == 1 && mWorldPosition.x > mMind.mSignificantOther.mWorldPosition.x) {
					mDirection = -1;
					forceScaleUpdate();
				} else if (mDirection == -1 && mWorldPosition.x < mMind.mSignificantOther.mWorldPosition.x) {
					mDirection = 1;
					forceScaleUpdate();
				}
				
				// align directions with the sheep partner
				if (mMind.mSignificantOther.mDirection != mDirection) {
					mMind.mSignificantOther.mDirection = mDirection;
					mMind.mSignificantOther.forceScaleUpdate();
				}

				if (mState != 16) {
					setState(16);
				}
			}
		} else {
			if (mState != 16) {
				// take over the partner's direction
				if (significantOther.mState == 16 && mDirection != significantOther.mDirection) {
					mDirection = significantOther.mDirection;
					forceScaleUpdate();
				}
				setState(16);
			}
		}
	}

	private void resolveShading(float timeElapsed) {
        // manage wetness
		float drench = mMind.mDrench;
		
        mRainedOn = mRainedOnThisFrame;
        if (mRainedOn) {
        	// Rain wets at 0.2 per second. Otherwise wetness dries at 0.001 in deep shade, 0.03 in
        	// state 10 and 0.01 elsewhere.
        	mMind.mDrench = 0.2f * timeElapsed + drench; 
        
        } else if (mShadowDepth >= 2) {
        	mMind.mDrench = -0.001f * timeElapsed + drench;

        } else if (mState == 10){
        	mMind.mDrench = -0.03f * timeElapsed + drench;

        } else {
        	mMind.mDrench = -0.01f * timeElapsed + drench;
        }
        
        // Sunray or being lifted dries an extra 0.2 per second.
        if (mShadowDepth == -1 || mScreenOffsetY > 0){
        	mMind.mDrench += -0.2f * timeElapsed;
        }
        mMind.mDrench = Math.max(0, Math.min(mMind.mDrench, 1.0f));

        // Crossing 0.5 in either direction adds a 0.1 push past the threshold, so small changes do
        // not flip the state every frame. For example, 0.49 rising to 0.51 becomes 0.61.
        if (drench < 0.5f && mMind.mDrench >= 0.5f) {
        	mMind.mDrench = mMind.mDrench + 0.1f;
        	mDrenchUpdate = true;
        	mScene.challengeController.addSuccess(12);
			if (isSleeping())mScene.challengeController.addSuccess(21);
        } else if (drench >= 0.5f && mMind.mDrench < 0.5f) {
        	mMind.mDrench = mMind.mDrench - 0.1f;
        	mDrenchUpdate = true;
        	mScene.challengeController.addSuccess(15);
        }

        // finalize
        mRainedOnThisFrame = false;
        int shading = 255; // full color
        // State 12 always shows full color, whatever the shadow.
        if (mState != 12) {
        	if (mShadowDepth >= 2) {
        		shading = 215;
	        } else if (mShadowDepth >= 1) {
        		shading = 235;
        	}
        }
		setShading(shading, timeElapsed);
		
		boolean wasInShadow = mInShadow;
		mInShadow = shading != 255;
		
		// The tracker count changes only on transitions, so each sheep is counted at most once.
		if (wasInShadow && !mInShadow) {
			mScene.sheepTracker.removeSheepInShadow();
		} else if (!wasInShadow && mInShadow) {
			mScene.sheepTracker.addSheepInShadow();
		}
		
		mInSunray = mShadowDepth == -1;
        
        // reset
        mShadowDepth = 0;

	}
	
}
