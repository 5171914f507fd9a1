package com.hg.cloudsandsheep.objects.sheep;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;
import java.io.DataOutputStream;
import java.io.IOException;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject,
		IInteractiveObject, Shadow.IShadowRecipient, ISoundObject, ISheepConstants,
		ISheepPermissions {

	public static float ROLL_SPEED_FRICTION = 50.0f;
	public static float ROLL_SPEED_MIN = 200.0f;

	PastureScene mScene;

	int 		 mState;
	int 		 mDirection;

	float		 mTimeInExistence;
	private float mTimeInState;

	final SheepMind mMind;

	private SheepGraphics.SheepAnimation mCurrentAnimIdle;
	private CCSprite mTail;
	private CCSprite mExtra;
	private CCSprite mExtraTail;
	private CCNode mItemAnimExtra;
	private CGGeometry.CGPoint mTarget;
	private CGGeometry.CGPoint mWorldPosition;
	private CGGeometry.CGPoint mScreenPositionBeforeDrag;
	private CGGeometry.CGPoint mCurrentStep;
	private int mTouchState;
	private float mTimer;
	private float mSpeedFallingX;
	private float mSpeedFallingY;
	private float mTappedScreenPosX;
	private float mTappedScreenPosY;
	private SparseArray<SheepGraphics.SheepAnimation> mAnimMap;
	private int mUsedAffectionState;
	private CGGeometry.CGPoint mLastSoundDrag;
	private float mRollDistance;
	private float mTimeIdleAnim;
	private SheepWalkPath mPath;
	private float mDragX;
	private float mDragY;
	private AbstractAudioPlayer[] mSound;
	private float[] mSoundTime;
	boolean mRainedOn;

	// update tail shot
	private void updateTailShot(final float dt) {
		// States 7 to 11 form the tail shot. 7 is charging while dragged, 8 is the launch, 9 is
		// the shock, 10 is rolling and 11 is getting up. Other states are ignored here.
		switch (mState) {
		case 7:
			boolean warn = false;
			float outX = mDragX;
			float maxDragDist = 1.5f;

			if (mDirection == -1) {
				// Warns once the drag passes 1.2 times the clamp. With the clamp at 1.5 widths,
				// that is 1.8 widths past the sheep.
				warn = mDragX > contentSize().width * maxDragDist * 1.2f;
				outX = Math.min(mDragX, contentSize().width * maxDragDist);
			} else if (mDirection == 1) {
				warn = mDragX < -contentSize().width * maxDragDist * 1.2f;
				outX = Math.max(mDragX, -contentSize().width * maxDragDist);
			}

			CGGeometry.CGPoint anchor = mExtra.anchorPoint();
			CGGeometry.CGSize anchSize = mExtra.contentSize();
			final CGGeometry.CGSize contSize = contentSize();
			final CGGeometry.CGSize tailSize = mTail.contentSize();

			float outY = mDragY - mTappedScreenPosY +
					mScreenPositionBeforeDrag.y +
					(anchor.y * contSize.height) * 0.75f;

			final float d = (float) Math.sqrt(outX * outX + outY * outY);

			float outAngle = (float) Math.toDegrees(-Math.asin(outY / d));

			// The angle is halved before clamping, so the 25 degree warning needs a raw angle of
			// about 50 degrees.
			outAngle *= 0.5f;

			if ((mDirection == -1 && outX < -contSize.width * 0.5f) ||
					(mDirection == 1 && outX > contSize.width * 0.5f)) {
				outAngle = 0;
			}

			if (outAngle > 8) {
				if (outAngle > 25) {
					warn = true;
				}
				outAngle = 8f;
			} else if (outAngle < -8) {
				if (outAngle < -25) {
					warn = true;
				}
				outAngle = -8f;
			}

			mExtra.setRotation(outAngle);
			mExtraTail.setRotation(outAngle);

			// Dragging back toward the sheep's front by more than a tenth of its width cancels the
			// shot and returns to state 1.
			if ((mDirection == -1 && mDragX < -contentSize().width * 0.1f)
					|| (mDirection == 1 && mDragX > contentSize().width * 0.1f)) {
				mTouchState = 0;
				setState(1);
				return;
			}

			// warning or not?
			if (warn) {
				// An over-stretched tail only fires if it was pulled at least half a width. A
				// shorter pull cancels.
				if ((mDirection == -1 && mDragX < contentSize().width * 0.5f)
						|| (mDirection == 1 && mDragX > -contentSize().width * 0.5f)) {
					mTouchState = 0;
					setState(1);
				} else {
					setState(9);
					mTimeIdleAnim = 0.3f;
					// Short drags shorten the pre-shock delay proportionally. A 50 drag gives 0.3
					// * 0.5 = 0.15 s.
					if (Math.abs(mDragX) < 100) {
						mTimeIdleAnim *= Math.abs(mDragX) / 100.0f;
					}
					mCurrentAnimIdle = null;
					mTouchState = 0;
				}
				return;
			}

			final float xf = mTappedScreenPosX - mScreenPositionBeforeDrag.x;
			final float yf = mTappedScreenPosY - mScreenPositionBeforeDrag.y;

			// find intersection of tail with extra
			float soef = anchor.x * contSize.width + (1 - anchor.x) *
					anchSize.width * (Math.abs(outX) / d);
			float inter = anchor.y * contSize.height + (1 - anchor.y) *
					anchSize.height * (outY / d);

			outX += xf;
			outY += yf;

			if (mDirection == 1) {
				outX = -outX;
			}

			outX += tailSize.width * 0.5f;

			outX -= soef;
			outY -= inter;

			float extraTailScale = 0;
			if (outX > 0) {
				extraTailScale = (float) Math.sqrt(outX * outX + outY * outY) / (mExtraTail.contentSize().width * 0.25f);
			}

			mExtraTail.setScaleX(extraTailScale);
			if (extraTailScale > 2.0f) {
				mExtraTail.setScaleY(2.0f / extraTailScale);
			} else {
				mExtraTail.setScaleY(1.0f);
			}

			// tail position at the end of the stretched extra tail
			extraTailScale = Math.max(0.25f, extraTailScale);

			outX = (float) (anchor.x * contSize.width +
					(1 - anchor.x) * anchSize.width *
					Math.cos(Math.toRadians(outAngle)));

			outY = (float) (anchor.y * contSize.height -
					(1 - anchor.x) * anchSize.width *
					Math.sin(Math.toRadians(outAngle)));

			outX += (float) (mExtraTail.contentSize().width * extraTailScale * 0.25f -
					tailSize.width * 0.25f) * Math.cos(Math.toRadians(outAngle) * 2);

			outY -= (float) ((mExtraTail.contentSize().width * extraTailScale * 0.25f -
					tailSize.width * 0.25f) *
					Math.sin(Math.toRadians(outAngle) * 2)) +
					tailSize.height * 0.05f * Math.cos(Math.toRadians(outAngle) * 2);
			mTail.setPosition(outX, outY);

			if (mSound[1] == null) {
				// Squared distance, so the charge sound repeats only after the drag moves more
				// than 10 units from the last recorded point.
				if (Math.abs((mDragX - mLastSoundDrag.x) * (mDragX - mLastSoundDrag.x) +
						(mDragY - mLastSoundDrag.y) * (mDragY - mLastSoundDrag.y)) > 100) {
					playSound(Sounds.LIST_TAILSHOT_CHARGE, 1, 1, 90);
				}
			} else if (!mSound[1].isPlaying() ||	mTimeInExistence - mSoundTime[1] >= 1.5f) {
				mSound[1] = null;
			} else {
				mLastSoundDrag.set(mDragX, mDragY);
			}

			break;
		case 8:
			// Launch time scales with speed. At 1000, it is 1000 * 0.005 * 0.13 = 0.65 s.
			if (mTimeInState >= Math.abs(mSpeedFallingX * 0.005f) * 0.130f) {
				setState(10);
			}

			mWorldPosition.x += mSpeedFallingX * dt;
			forcePositionUpdate();
			break;

		case 9:
			if (mTimeInState >= mTimeIdleAnim) {
				// The first pass after the delay starts the impact animation and smoke. A later
				// pass, once that animation ends, moves on to state 11.
				if (mCurrentAnimIdle == null) {
					animationStop(14, false);
					animationStop(65, false);

					if (isDrenched()) {
						mCurrentAnimIdle = mAnimMap.get(71);
					} else {
						mCurrentAnimIdle = mAnimMap.get(15);
					}

					animationScheduleSet(mCurrentAnimIdle, 30);
					mTimeIdleAnim = mTimeInState + mCurrentAnimIdle.duration;

					float smokex = 25;
					if (mDirection == 1) {
						smokex = -smokex;
					}
					final int variant = 4;
					mScene.spawnSimpleFx(mWorldPosition.x + smokex,
							mWorldPosition.y, 5, mDirection == 1, variant,
							false, 1);

				} else if (mCurrentAnimIdle == mAnimMap.get(15)
						|| mCurrentAnimIdle == mAnimMap.get(71)) {
					resetContentPositions();
					setState(11);
					mSpeedFallingX = 0;
				}
			} else if (mCurrentAnimIdle == null) {
				// Until the impact animation starts, the sheep slides at 560 per second against
				// its facing direction.
				float speedLookShock = 560 * (mDirection == 1 ? -1 : 1);
				mWorldPosition.x += speedLookShock * dt;
				forcePositionUpdate();
			}

			forcePositionUpdate();

		 break;

		 // roll after tailshot
		case 10:
			// Friction slows the roll by 50 per second and is clamped so the speed never crosses
			// zero.
			if (mSpeedFallingX > 0) {
				mSpeedFallingX -= ROLL_SPEED_FRICTION * dt;
				if (mSpeedFallingX < 0) {
					mSpeedFallingX = 0;
				}
			} else if (mSpeedFallingX < 0) {
				mSpeedFallingX += ROLL_SPEED_FRICTION * dt;
				if (mSpeedFallingX > 0) {
					mSpeedFallingX = 0;
				}
			}

			mWorldPosition.x += mSpeedFallingX * dt;
			// The guard keeps success 28 from firing more than once per roll.
			if (mRollDistance < 200) {
				mRollDistance += Math.abs(mSpeedFallingX * dt);
				if (mRollDistance >= 200) {
					mScene.challengeController.addSuccess(28);
				}
			}
			if (Math.abs(mSpeedFallingX) < ROLL_SPEED_MIN) {
				setState(11);
			} else if (mWorldPosition.x < 20 || mWorldPosition.x >
					mScene.getPastureWidth() - 20) {
				setState(11);
				mScene.challengeController.addSuccess(26);
			}
			forcePositionUpdate();

		 break;

		case 11:
			// Waits for animation 12 to finish before lying. Lying time grows with the leftover
			// roll speed, plus 0.3 to 0.8 s of randomness.
			if (mTimeInState >= mAnimMap.get(12).duration) {
				if (mCurrentAnimIdle == null) {
					if (isDrenched()) {
						mCurrentAnimIdle = mAnimMap.get(64);
					} else {
						mCurrentAnimIdle = mAnimMap.get(13);
					}
					animationStop(12, false);
					animationStop(63, false);
					animationScheduleSet(mCurrentAnimIdle, 30);

					mTimeIdleAnim = mTimeInState + Math.abs(mSpeedFallingX) *
							0.02f + 0.3f + mScene.random.nextFloat() * 0.5f;
				} else if (mTimeInState >= mTimeIdleAnim &&
							(mCurrentAnimIdle == mAnimMap.get(13) ||
							 mCurrentAnimIdle == mAnimMap.get(64))) {
					if (isDrenched()) {
						mCurrentAnimIdle = mAnimMap.get(61);
					} else {
						mCurrentAnimIdle = mAnimMap.get(10);
					}
					animationStop(13, false);
					animationStop(64, false);
					animationScheduleSet(mCurrentAnimIdle, 30);

					resetContentPositions();

					mTail.setDisplayFrame(
							getDefaultSetByNeedConditions().tailFrame);

					mTimeIdleAnim = mTimeInState + mCurrentAnimIdle.duration;
				} else if (mTimeInState >= mTimeIdleAnim) {
					if (mCurrentAnimIdle == mAnimMap.get(10) ||
							mCurrentAnimIdle == mAnimMap.get(61)) {
						setState(1);
					}
				}
			}
			break;

		default:
			break;
	}
}


	// normal walk up/down/leftright
	private void updateWalking(final float dt) {

		// Exact equality holds because a finished path snaps the position onto mTarget.
		if (mTarget.x == mWorldPosition.x && mTarget.y == mWorldPosition.y) {
			setState(1);
		} else {
			// Get progress
			float x = mWorldPosition.x;
			float y = mWorldPosition.y;

			// store old distance
			float oldDx = mPath.mCurrentX - x;
			float oldDy = mPath.mCurrentY - y;

			// move sheep
			mWorldPosition.set(x + mCurrentStep.x * dt, y + mCurrentStep.y * dt);
			float newX = mWorldPosition.x;
			float newY = mWorldPosition.y;

			// now compare new distance and old distance
			float newDx = mPath.mCurrentX - newX;
			float newDy = mPath.mCurrentY - newY;

			// Overshoot is detected by the distance to the step point growing. The move is then
			// undone and the path advances.
			boolean targetPassed = oldDx * oldDx + oldDy * oldDy <
					newDx * newDx + newDy * newDy;
			if (targetPassed) { // Sheep has passed target
				mWorldPosition.set(newX - mCurrentStep.x * dt, newY - mCurrentStep.y * dt);
				targetPassed = !mPath.advanceStep();
				if (!targetPassed) {
					// new step exists, update direction of movement
					setTargetDirection();
				}
				// Negative timer forces updateCurrentStep on this frame, so the new step's
				// velocity is picked up immediately.
				mTimer = -1f;
			}

			// if all steps are done, end state
			if (targetPassed) {
				// make sure sheep is at target and end state
				mWorldPosition.set(mTarget);
				Sheep partner = mMind.mSignificantOther;

				if (partner != null) {
					float distX = Math.abs(mWorldPosition.x - partner.mWorldPosition.x);
					float distY = Math.abs(mWorldPosition.y - mMind.mSignificantOther.mWorldPosition.y);

					// Accepts offsets within 20% of 15 horizontally and 9 vertically, meaning 12
					// to 18 and 7.2 to 10.8.
					if (12.0f <= distX && distX <= 18.0f &&
							7.2000003f <= distY && distY <= 10.8f) {

						int dir = mDirection;

						// Both partners are turned to the same direction, chosen from their
						// relative position.
						if (mWorldPosition.y < partner.mWorldPosition.y) {
							if (mWorldPosition.x < partner.mWorldPosition.x) {
								dir = 1;
							} else {
								dir = -1;
							}
						} else {
							if (partner.mWorldPosition.x < mWorldPosition.x) {
								dir = 1;
							} else {
								dir = -1;
							}
						}

						if (mDirection != dir || partner.mDirection != dir) {
							mDirection = dir;
							partner.mDirection = dir;

							forceScaleUpdate();
							mMind.mSignificantOther.forceScaleUpdate();
						}

						setState(16);
					} else {
						setState(1);
						mMind.informCollision();
					}
				} else {
					setState(1);
				}
			}

			forcePositionUpdate();
			float oldYround = (float) Math.round(y);

			// Scale is only refreshed when the rounded y changes, not on every sub-pixel step.
			if (oldYround != Math.round(mWorldPosition.y)) {
				// rounded y changed
				forceScaleUpdate();
			}
		}

		// Skips the first frame of the state, where mTimeInState has not yet exceeded one dt.
		if (mTimeInState > dt) {
			SheepGraphics.SheepAnimation requestedAnimation = mAnimMap.get(4);

			final int cond = mMind.getCondition();
			switch(cond) {
			case 2:
			case 10:
			case 15:
			case 6:
			case 12:
			case 13:
				requestedAnimation = null;
				break;

			case 8:
				requestedAnimation = mAnimMap.get(50);
				break;

			case 5:
				requestedAnimation = mAnimMap.get(6);
				break;

			default:
				switch (mUsedAffectionState) {
				case 1:
					requestedAnimation = mAnimMap.get(29);
					break;

				case 2:
					requestedAnimation = mAnimMap.get(32);
					break;
				}
			}

			if (requestedAnimation != null) {
				updateEyeAnimation(dt, requestedAnimation);
			}
		}
		if (mTimer < 0) {
			// Re-evaluates the step direction every 1 to 2 seconds.
			mTimer = 1 + mScene.random.nextFloat() * 1;

			updateCurrentStep();
		} else {
			mTimer -= dt;
		}
	}

	private float mScreenOffsetX;

	private float mScreenOffsetY;

	private float mTimeToNextWaterdropFx;

	private float mTimeToNextWaterdropHitFx;

	private int mRainDirection;

	private float mRainCoverage;

	private float mRainTime;

	private void updateWaterdropFx(float dt) {
		mTimeToNextWaterdropFx -= dt;

		// Drips only when drench is above 0.5. At drench 1 the interval is 0.25 to 0.5 s, and at
		// 0.5 it is 1.25 to 1.5 s.
		if (mTimeToNextWaterdropFx < 0 && mMind.mDrench > 0.5f) {
			float fxx = mScene.random.nextFloat() * 50 - 25;
			float fxy = 20 + mScene.random.nextFloat() * 10;

			// No drop is spawned while the sheep is on the ground. The timer is still reset.
			if (mScreenOffsetY > 0) {

				mScene.spawnWaterdropFx(mWorldPosition.x + fxx,
								  mWorldPosition.y, fxy + mScreenOffsetY + 5);
			}

			mTimeToNextWaterdropFx = 2.0f - mMind.mDrench * 2.0f + 0.25f +
			mScene.random.nextFloat() * 0.25f;
		}

		mTimeToNextWaterdropHitFx -= dt;

		if (mRainedOn) {
			mRainTime += dt;
		} else {
			mRainTime = 0;
		}

		// Hit effects need 0.75 s of continuous rain. Any frame without mRainedOn restarts the
		// count.
		if (mRainTime > 0.75f && mTimeToNextWaterdropHitFx < 0) {
			// Direction 1 spreads hits from -25 toward +25 in proportion to coverage. Other
			// directions mirror from +25.
			float fxx = mRainDirection == 1 ?
					-25 + mScene.random.nextFloat() * 50 * mRainCoverage :
					25 - mScene.random.nextFloat() * 50 * mRainCoverage;

			float fxy = 20 + mScene.random.nextFloat() * 10;

			mScene.spawnSimpleFx(mWorldPosition.x + fxx, mWorldPosition.y,
					fxy, false, 13, true, 0.5f);

			mTimeToNextWaterdropHitFx =
					mScene.random.nextFloat() * 0.25f + 0.25f;
		}

		// Coverage and direction are cleared every frame, so whatever reports rain must set them
		// again before each call.
		mRainCoverage = 0;
		mRainDirection = 0;
	}


	/**
	 * Several states collapse when saved. 3 is written as 5, the tail shot states 6 to 11 as 6,
	 * and every unlisted state as 1 with no data. The reader must follow the same layout.
	 */
	private void writeState(DataOutputStream dos) throws IOException {
		switch (mState) {
		case 2:
			dos.writeInt(2);
			dos.writeFloat(mTarget.x);
			dos.writeFloat(mTarget.y);
			break;

		case 3:
		case 5:
			dos.writeInt(5);
			dos.writeFloat(mSpeedFallingX);
			dos.writeFloat(mSpeedFallingY);
			dos.writeFloat(mScreenOffsetX);
			dos.writeFloat(mScreenOffsetY);
			break;

		case 21:
			dos.writeInt(21);
			Plan plan = mMind.mPlan;
			dos.writeFloat(plan instanceof PlanFindPlaceToSleep ?
					((PlanFindPlaceToSleep) plan).getTime() : 0.0f);
			break;
			
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			dos.writeInt(6);
			break;

		case 29:
			dos.writeInt(29);
			// While a balloon is attached, its own timer is saved instead of mTimer.
			if (mItemAnimExtra instanceof ItemBalloon) {
				ItemBalloon balloon = (ItemBalloon) mItemAnimExtra;
				dos.writeFloat(balloon.getTimer());
			} else {
				dos.writeFloat(mTimer);
			}
			break;
			
		case 36:
			dos.writeInt(36);
			dos.writeFloat(mTimer);
			break;
			
		default:
			dos.writeInt(1);
			break;
		}
	}

	public void addCharge(float charge) {
		mMind.mNeedCharged += charge;
	}
}
