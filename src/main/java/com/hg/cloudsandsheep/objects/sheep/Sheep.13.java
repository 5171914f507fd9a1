package com.hg.cloudsandsheep.objects.sheep;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class Sheep extends CCSprite implements IPastureObject, ICollisionObject, IInteractiveObject, Shadow.IShadowRecipient, ISoundObject, ISheepConstants, ISheepPermissions {

	/**
	 * Current state of the sheep's position onscreen
	 */
	private CGGeometry.CGPoint mScreenPos;
	
	/**
	 * In-world Position on the ground plane.
	 */
	private CGGeometry.CGPoint mWorldPosition;

	private float mAffection;
	private int mAffectionState;
	private boolean mShockedSoundsOnlyOnRelease;

	int mDirection;
	int mType;
	int mState;
	private AbstractAudioPlayer[] mSound;
	// the current in-world target destination (not pixel goal!) in x-y
	private CGGeometry.CGPoint mTarget;
	private SheepGraphics.SheepAnimation mDefaultAnim, mMergedAnimation;
	private CCSpriteFrame mDefaultFrameBody;
	private int mScheduleCounter;
	private boolean mIsFlying;
	float mTimeInExistence;
	private float mScreenOffsetY, mScreenDragLagChange; // Amount the object is lifted off the ground (rendering only)
	private float mHeightToLift; // the amount the object is held above the point
									// where it was initially clicked
	
	//positional bookkeeping	
	CollisionChecker.CollisionInfo mCurrentWorldChunk;
	private CGGeometry.CGPoint mWorldPositionBeforeDrag, mScreenPositionBeforeDrag, mScreenDragLag;
	
	
	/**
	 * Size modification for younger sheep
	 */
	private float mGrowFactor; 
	private float mScaleFactor;

	final SheepMind mMind;
	SheepGraphics mAnimationSupply;
	private boolean mNameIsVisible;

	/**
	 * The object this sheep currently collides with.
	 */
	private ICollisionObject mCollider;
	private boolean mPotentialTailShot;
	private float mDragY;
	private float mDragX;
	
	private int mTouchState;
	PastureScene mScene;
	private float mTappedScreenPosX, mTappedScreenPosY;
	private float mDragLift;
	/*
	 * Movement relevant data
	 */
	private float mSpeedFallingX;
	/*
	 * Interaction tracking
	 */
	private CGGeometry.CGPoint mCollisionVector;
	private int mCollisionCount;
	private int mUsedAffectionState;
	private boolean mIgnoreCollisions;
	PropSprite mConsumeObject;
	public float[][] mDragLog;
	private long mDragLogTime;

	private int mDragLogIndex;
	private LabelTTF mNameLabel;
	private String mName;
	private SparseArray<SheepGraphics.SheepAnimation> mAnimMap;

	public static float LIFT_FINGER_DISTANCE = 25.0f;

	@Override
	public void onCollide(ICollisionObject collider) {
		
		//---[1] Sanity check: Ignore collisions at certain instances---
		if (mIgnoreCollisions) return;
		
		if (mMind.getGuessUserIntent()) {
			return;
		}
		
		// the falling sheep ignores others that are not slung shots
		//------------
		if (mState == 5 || mState == 6) {
			// While falling, only colliders reaching above the current lift are kept, and nothing
			// else in this method runs.
			if (collider.getCollisionHeight() > mScreenOffsetY) {
				mCollider = collider;
			}
			return;
		}
		//------------


		//---[2] First give challenge-hints---

		if(collider instanceof Sheep){
			Sheep shp = (Sheep) collider;
			if(shp != null  && canHaveCollision(mType)){
				if (shp.mState == 5) return; // can sometimes collide while falling
				if(shp.mState == 6){
					if(mState!=11){
						mScene.challengeController.addSuccess(25);
						changeAffection(-5,2);
						setState(11);
						mSpeedFallingX = 0.0f;
					}
				}
				else if(shp.mState == 29 || shp.mState == 36){
					return;
				}
				else {

					switch(shp.mState){
					case 10:
						if(this.mState==10||this.mState==8) {
							shp.setState(11);
							mScene.challengeController.addSuccess(32);
						}
					case 8:
						if(this.mState!=11) {
							mScene.challengeController.addSuccess(6);
							if(this.mState==10||this.mState==8) {
								shp.setState(11);
								mScene.challengeController.addSuccess(32);
							}
						}
					case 9:
						if(this.mState!=11) {
							changeAffection(-5, 2);
							setState(11);
						}
						break;
					}

				}
			}
		} 
		int notAvoiding = mState;
		if (notAvoiding != 13 && notAvoiding != 21 && notAvoiding != 23 && notAvoiding != 24 && notAvoiding != 41 && notAvoiding != 26) {
			if(notAvoiding ==2){
				ICollisionObject obj = mMind.mPlan.getPlanObject();
				if(obj!=null && collider != obj) {
					float dx = obj.getWorldPosition().x - mWorldPosition.x;
					float dy = (obj.getWorldPosition().y - mWorldPosition.y)/2;
					float sqrRadius=  dx*dx + dy*dy;
					float collRadius = obj.getSquareRadius();
					// collRadius is already squared, so 400 widens the squared threshold. With a
					// square radius of 900, dx=30 and a raw dy of 20 give 900+100 < 1300, so the
					// collision is ignored.
					if(sqrRadius < collRadius + 400) {
						return;
					}

				}
			}
			
			
			if (collider == mMind.mSignificantOther) {
				mCollider = collider;
				// and let the mind decide what to do with it.
				return;
			}
			
			// Register collisions
			if (collider.isSolid()) {
				mCollisionCount++;	
				CGGeometry.CGPoint s = collider.getWorldPosition();
				mCollisionVector.x+= s.x - mWorldPosition.x;
				mCollisionVector.y+= s.y - mWorldPosition.y;

				if(mState ==10|| mState==8){
					if(collider instanceof  PropSprite){
						PropSprite prop = ((PropSprite) collider);
						if(prop.isRock()){
							mScene.challengeController.addSuccess(26);
						}
					}
				}
			} else {
				//Collision with items that are not solid objects.
				if(mState ==10|| mState==8) {
					if (collider instanceof PropSprite) {
						PropSprite prop = ((PropSprite) collider);
						if (prop.isRock()) {
							mScene.challengeController.addSuccess(26);
							mCollisionCount++;
						}
					}
				}
			}

			
			// as first insight as main landmarks: set collider
			if (mMind.decideCollisionAction(collider) != 0) {
				mCollider = collider;
			}
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}
	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();

		// Leaving the scene while held marks the touch as released.
		onRelease();


	}
	public void onNewLevelEnter() {
		// Only the right edge is clamped here. The chunk is reset so collision bookkeeping starts
		// as if newly spawned.
		mCurrentWorldChunk = CollisionChecker.JUST_SPAWNED;
		// keeps the sheep inside the pasture
		if (mWorldPosition.x > mScene.getPastureWidth()) {
			mWorldPosition.x = mScene.getPastureWidth();
		}
		mMind.onNewLevelEnter();
	}

	@Override
	public void onRelease() {
		if(mTouchState == 1) {
			mTouchState = 2;
		}

	}

	@Override
	public boolean onTap(float x, float y) {
		// A tap is taken only when mTouchState is 0. onTap moves it to 1, and onRelease moves only
		// 1 to 2.
		if (mTouchState != 0) return false;
		if (mState == 14 || mState == 15 || mState == 28 || mState == 40) return false;
		HapticLayer.getInstance().playDefaultButton();
		mMind.informUserAction();
		mPotentialTailShot = false;
		
		mTappedScreenPosX = x;
		mTappedScreenPosY = y;
		// Example: a screen y of 100 tapped at 90 gives 100+25-90 = 35 of extra lift above the tap
		// point.
		mHeightToLift = mScreenPos.y + LIFT_FINGER_DISTANCE - mTappedScreenPosY;
		if(mState==29) {
			mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
			mDragX = 0.0f;
			mDragY = getScreenOffsetY() + mHeightToLift;
			mDragLift =  mDragY;
		} else if(mState==36){

			mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
			mDragX = 0.0f;
			mDragY = getScreenOffsetY() + mHeightToLift;
			mDragLift =  mDragY;
		}

		else if (mState == 5 || mState == 3 || mScreenOffsetY > 0) {
			mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
			mDragX = 0.0f;
			mDragLift=  mDragY = getScreenOffsetY() + mHeightToLift;
			if (isBaby() && mTimeInExistence < 2.0f) {
				mScene.challengeController.addSuccess(16);
				mScene.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
			}
			setState(3);

		} else {
			mScreenPositionBeforeDrag.set(mScreenPos.x, mScreenPos.y - getScreenOffsetY());
			if (canBeTailshotted(mType)) {
				if (mDirection == -1) {
					// A tail shot needs the tap more than 10·mScaleFactor pixels off the pre-drag
					// x. It must be to the right for direction -1 and to the left for direction 1,
					// so at a scale of 1.5 the offset is 15 pixels.
					mPotentialTailShot = (mTappedScreenPosX - mScreenPositionBeforeDrag.x) > 10*mScaleFactor;
				} else if (mDirection == 1) {
					mPotentialTailShot = (mTappedScreenPosX - mScreenPositionBeforeDrag.x) < -10*mScaleFactor;
				}
			}
			
			// if the sheep is busy already, the affection is slightly affected
			if (mState == 13 || mState == 23 || mState == 16) changeAffection(-5, 9);
			setState(4);
			mDragX = 0.0f; 
			mDragY = 0.0f;
			mDragLift = 0.0f;
		}

		mDragLogIndex = 0;
		mDragLogTime = System.currentTimeMillis();
		
		mScreenDragLag.set(mScreenPositionBeforeDrag);
		mScreenDragLagChange = 0.0f;
		mTouchState = 1;
		mWorldPositionBeforeDrag.set(mWorldPosition);
		
		if (!mShockedSoundsOnlyOnRelease) {
			playSound(Sounds.LIST_SHEEP_SHOCKED, 0, 1, 60);
		}
		return true;
	}

	public void poolEmergencyExit() {
		// This takes effect only in state 30, and the sheep is put back on the ground.
		if (mState == 30) {
			setState(1);
			mScreenOffsetY = 0.0f;
		}
	}

	@Override
	public boolean read(DataInputStream dis) throws IOException {
		mType = dis.readInt();
		mAnimationSupply = mScene.requestSheepGraphics(mType);
		float x = dis.readFloat();
		float y = dis.readFloat();
		this.mName = dis.readUTF();
		mNameIsVisible = dis.readBoolean();
		spawnAt(x, y);
		if (mNameIsVisible) {
			setName(this.mName);
			mScene.sheepTracker.addNamedSheep();
		}
		// The grow factor is set before forceScaleUpdate so a restored baby keeps its smaller
		// size.
		if (isBaby()) mGrowFactor = 0.66f;
		// A negative rounded y as z-order draws sheep with smaller y above those with larger y.
		mScene.addChild(this, -(Math.round(y)));
		forceScaleUpdate();
		
		mAffection = dis.readFloat();
		mTimeInExistence= dis.readFloat();

		// Fields must be read in exactly this order. The mind block is always consumed, even when
		// its id is not 11, so readState starts at the right offset.
		int mindSize = dis.readShort();
		int mindId = dis.readShort();
		byte[] mindData = new byte[mindSize];
		dis.read(mindData);
		// the mind data is only restored when its id matches
		if (mindId == 11) {
			ByteArrayInputStream bais = new ByteArrayInputStream(mindData);
			DataInputStream data = new DataInputStream(bais);
			mMind.restoreFrom(data);
		}

		readState(dis);
		return true;
	}

	void reconsiderWalkingAnimation(boolean forceUpdate) {
		// state 19 keeps its own animation
		if (mState == 19) {
			return;
		}

		int previousTag = mDefaultAnim == null ? -1 : mDefaultAnim.tag;

		// basic walking by default
		SheepGraphics.SheepAnimation choice = mAnimMap.get(3);

		// different affection states
		switch (mAffectionState) {
			case 1 :
				mergeAnimations(3, 27);
				choice = mMergedAnimation;
				break;
			case 2 :
				mergeAnimations(3, 31);
				choice = mMergedAnimation;
				break;
		}

		// special animation depending on conditions
		mMind.updateCondition();

		// A significant other switches to animation 6 unless the condition is 2. Any condition
		// case below still overrides that choice.
		if (mMind.getCondition() != 2 && mMind.mSignificantOther != null) {
			choice = mAnimMap.get(6);
		}
		switch (mMind.getCondition()) {
		case 2:
			mergeAnimations(3, 75);
			choice = mMergedAnimation;
			break;
		case 10:
			mergeAnimations(3, 73);
			choice = mMergedAnimation;
			break;
		case 6:
			mergeAnimations(3, 77);
			choice = mMergedAnimation;
			break;
		case 8:
			mergeAnimations(3, 49);
			choice = mMergedAnimation;
			break;
		case 5:
			mergeAnimations(3, 79);
			choice = mMergedAnimation;
			break;
		case 12:
			mergeAnimations(3, 83);
			choice = mMergedAnimation;
			break;
		case 13:
			mergeAnimations(3, 81);
			choice = mMergedAnimation;
			break;
		case 15:
			mergeAnimations(3, 116);
			choice = mMergedAnimation;
			break;
		default:
			// mUsedAffectionState is recorded only when no condition animation replaced the
			// affection one.
			mUsedAffectionState = mAffectionState;
		}

		if (mMind.mDrench >= 0.5f) {
			SheepGraphics.SheepAnimation waterAnim = mAnimMap.get(57);
			// If choice is already the merged animation, the water layer is appended to it.
			// Otherwise the plain choice is merged with water first.
			if (choice == mMergedAnimation) {
				mergeAnimationsAppend(waterAnim);
			} else {
				mergeAnimations(choice, waterAnim);
				choice = mMergedAnimation;
			}
		}

		// The previous tag is read before mDefaultAnim is replaced so the old animation can be
		// stopped.
		animationStopTag(previousTag);
		mDefaultAnim = choice;
		animationDefaultSet(mDefaultAnim);
		animationScheduleSet(mDefaultAnim, 30);
		mDefaultFrameBody = null;
	}

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
		for (int i = 0; i < mSound.length; i++) {
			// Every slot holding this player is cleared, not just the first.
			if (mSound[i] == player) {
				mSound[i] = null;
			}
		}
	}

	public void resolveLoveToyCollision() {
		if (isKissing() || mMind.mNeedSocial <= 0) {
			return;
		}
		ItemToySheep ball = null;

		if (mCollider instanceof ItemToySheep.LoveArea) {
			ItemSprite obj = ((ItemToySheep.LoveArea)mCollider).getObject();
			float dx = obj.getWorldPosition().x - getWorldPosition().x;
			// The y distance counts double. Example: dx=20 and dy=10 give 400+400 = 800, which is
			// within 1000.
			float dy = 2*(obj.getWorldPosition().y - getWorldPosition().y);
			float sqrDistance = dx*dx + dy*dy;

			if (mMind.mSignificantOther != null || mMind.mToySheep != null) {
				if (sqrDistance <= 1000) {
					ball = (ItemToySheep)obj.gameItem;
				}
			} else {
				// Without a partner or toy, plan 11 is started only once. The current plan is
				// ended before the switch.
				if (mMind.mPlanId != 11) {
					mMind.mToySheep = (ItemToySheep)obj.gameItem;
					mMind.mPlan.end();
					mMind.setPlan(11);
					mMind.mPlan.start(0);
					return;
				}
			}
		} else if (mState != 16) {
			if (mMind.mToySheep == null || mMind.mToySheep.getItemSprite() == mCollider) {
				ball = (ItemToySheep)((ItemSprite)mCollider).gameItem;
			}
		}

		if (ball != null) {
			if (ball.isInUse()) {
				mMind.mToySheep = null;
			} else {
				mMind.mToySheep = ball;
				setState(16);
			}
		}
	}

	public void resolvePanic(ICollisionObject source) {
		float dx = getWorldPosition().x - source.getWorldPosition().x;
		float dy = getWorldPosition().y - source.getWorldPosition().y;
		// Example: an intelligence of 0.4 gives a range of 200, compared as 40000 against the
		// squared distance.
		float range = 500.0f * mMind.mPlanIntelligence[9];
		if (dx*dx + dy*dy < range*range) {
			startPanic(source);
		}
	}

	public void respawnAt(float x, float y, float screenOffsetY) {
		initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
		resetContentPositions();
		mWorldPosition.set(x,y);
		float width = contentSize().width;
		// The x is corrected by half the sprite width on each side so the whole body stays inside
		// the boundary.
		mWorldPosition.x = mScene.boundaryCorrected(mWorldPosition.x, mWorldPosition.y, width/2, width/2);
		mGrowFactor = 1.0f;
		mTarget.set(mWorldPosition);
		forcePositionUpdate();
		// A positive offset drops the sheep from that height in state 5, facing direction 1.
		if (screenOffsetY > 0.0f) {
			mDirection = 1;
			mScreenOffsetY = screenOffsetY;
			setState(5);
		}
		updateShadow();
	}

	/**
	 * Counts the scheduling requests; the update is only scheduled on the first one.
	 */
	@Override
	public void scheduleUpdate() {
		// Only the first request schedules the update, and every request is counted.
		if (mScheduleCounter == 0)
			super.scheduleUpdate(); 
		++mScheduleCounter;
	}

	// --- specific state settings after interaction with user/other creatures

	public void setConsumeObject(PropSprite obj) {
		CGGeometry.CGPoint objectPos = obj.getWorldPosition();
		float dx = objectPos.x - mWorldPosition.x;
		float dy = (objectPos.y - mWorldPosition.y);
		float objRadius = 20 + obj.contentSize().width/2;
		// For a width of 60, objRadius is 50. The sheep is rejected if |dx| < 37.5, if dx² +
		// (2·dy)² > 2500, or if |dy| ≥ 0.33·|dx|. Example: dx=40 and dy=5 give 1700, and 5 < 13.2,
		// so it is accepted.
		if (Math.abs(dx) < objRadius*0.75f || dx*dx+dy*dy*2*2 > objRadius*objRadius || Math.abs(dx)*0.33f <= Math.abs(dy)) {
			// the sheep is not placed beside the object
			return;
		}
		mConsumeObject = obj;
		// A tie between food and water goes to state 23.
		if (obj.prop.getFoodSupply() > mConsumeObject.prop.getWaterSupply()) {
			setState(13);
		} else {
			setState(23);
		}
	}

	public void setDrench(float value) {
		mMind.mDrench = value;
	}

	void setFlying(boolean flying) {
		// The tracker is changed on every call, so calls must alternate between true and false to
		// keep its count right.
		mIsFlying  = flying;
		if (flying) {
			mScene.sheepTracker.addFlyingSheep();
		} else {
			mScene.sheepTracker.removeFlyingSheep();
		}
		

	}

	public void setLastPointerMoves(float x, float y) {
		float interval = (System.currentTimeMillis() - mDragLogTime) / 1000.0f;
		mDragLogTime = System.currentTimeMillis();
		// mDragLog is a ring buffer of x, y and the seconds since the previous entry. The first
		// interval after a tap is measured from the tap, because onTap resets mDragLogTime.
		mDragLog[mDragLogIndex % mDragLog.length][0] = x;
		mDragLog[mDragLogIndex % mDragLog.length][1] = y;
		mDragLog[mDragLogIndex % mDragLog.length][2] = interval;
		++mDragLogIndex;
		// Subtracting one buffer length keeps every slot mapping unchanged while bounding the
		// index. With length 5, index 501 becomes 496, and both are 1 modulo 5.
		if (mDragLogIndex > mDragLog.length*100) {
			mDragLogIndex -= mDragLog.length;
		}
	}

	public void setLift(float value) {
		// Position is recomputed only when the lift actually changes.
		if (value != mScreenOffsetY) {
			mScreenOffsetY = value;
			forcePositionUpdate();
		}
	}

	/** Sets the name and returns whether the name is not empty. */
	
	public boolean setName(String name) {
		if (name == null) name = "";
		this.mName = name.trim();
		// A name that is empty after trimming removes the label. The named-sheep count is left
		// unchanged.
		if (this.mName.equals("")) {
			mNameIsVisible = false;
			if (mNameLabel != null) {
				mNameLabel.setVisible(false);
				mNameLabel.removeFromParentAndCleanup(true);
				mNameLabel = null;	
			}
			return false;
		} 
		if (mNameLabel == null) {
			mNameLabel = LabelTTF.labelWithString("" + mName, mScene.constants.fontRegular, 12, new CCTypes.ccColor3B(0, 0, 0));
			mNameLabel.setAnchorPoint(0.5f, 0.5f);
			mNameLabel.setPosition(52.0f, 60.0f);
			// A new label takes the current visibility flag.
			mNameLabel.setVisible(mNameIsVisible);
			scaleUpdate();
			addChild(mNameLabel, 100);
		} else {
			mNameLabel.setString(mName);
		}
		if (getGender() == 1) {
			mNameLabel.setColor(150, 225, 255);
		} else {
			mNameLabel.setColor(255, 200, 255);
		}

		
		return true;

	}
	
	/**
	 * Sets the visibility of the nametag.
	 * @param visible - show/hide the nametag
	 */
	public void setNameVisible(boolean visible) {
		// The tracker count changes only on a real change of visibility, but every call with true
		// reports success 27.
		if (mNameIsVisible != visible) {
			if (visible) {
				mScene.sheepTracker.addNamedSheep();
			} else {
				mScene.sheepTracker.removeNamedSheep();
			}
		}
		mNameIsVisible = visible;
		if (visible) {
			mScene.challengeController.addSuccess(27);
		}
		checkNameVisibility();
	}
}
