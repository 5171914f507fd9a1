/*
 * Simulates one pasture bee, or a bee swarm, as a state machine stepped by update() each frame. A
 * normal bee wanders around an idle point, picks a nearby flower or rose bouquet with enough food,
 * feeds until sated, flies back to its hive, shrinks into it to refill it, waits, grows again and
 * starts over. Swarm mode, set by transformToBigGroup or attachToSheep, flies away or rides along
 * with a sheep, then returns to the hive and removes itself. The hive is looked up by id while it
 * is null; if it cannot be found the bee shrinks out and is destroyed. spawnAt must run before
 * either swarm method, since both use the sprite it creates.
 */
package com.hg.cloudsandsheep.objects.specials;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.BeeHiveProp;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.RoseBouquetProp;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HiveBees extends CCNode implements IPastureObject, ISoundObject{

	private static final float SPEED_LIMIT = 45;
	private static final float FOOD_SUPPLY_REQUIRED = 25f;
	
	private static final float BASIC_FLY_HEIGHT = 4;

	private static final int STATE_INVALID = -1;
	private static final int STATE_SPAWN = 0;
	private static final int STATE_IDLE = 1;
	private static final int STATE_VISIT = 2;
	private static final int STATE_FEED = 3;
	private static final int STATE_RETURN = 4;
	private static final int STATE_DELIVER = 5;
	private static final int STATE_RESET = 6;
	private static final int STATE_SHRINK = 7;
	private static final int STATE_WAIT = 8;
	private static final int STATE_GROW = 9;
	private static final int STATE_SCARED_FLIGHT = 80;
	private static final int STATE_SCARED_RETURN = 81;
	private static final int STATE_SCARED_WAIT = 82;
	private static final int STATE_ANGRY_CHASE = 83;
	private static final int STATE_LOST = 42;
	
	private static final float SCARED_WAIT_DURATION = 2f;

	private static final float SATING_SPEED = 0.3f;

	private PastureScene mScene;

	private CCSprite mSprite;

	/**
	 * Seconds since creation; drives the wing animation and the wobble offset.
	 */
	private float mLifeTimer;
	private CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mScreenPos = new CGGeometry.CGPoint();
	private CGGeometry.CGSize mScreenSize = new CGGeometry.CGSize();
	private float mScaleFactor;

	private int mState = STATE_INVALID;
	/**
	 * Shared countdown whose meaning depends on mState; each state sets it when it is entered.
	 */
	private float mTimer;
	/**
	 * Wander goal for normal bees, reused as the flight target in spawn and swarm states.
	 */
	private CGGeometry.CGPoint mIdlePoint = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mSpeed = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint mAccel = new CGGeometry.CGPoint();

	private CCSpriteFrame[] mBeeFrames;
	private int mFrameIndex;
	private int mHiveId = -1;
	private BeeHiveProp mHive;

	private PropSprite mTarget;

	boolean mScaredBeesGroup = false;
	
	Sheep mSheep;
	/**
	 * Collected food, grown while feeding and handed to the hive as a refill amount.
	 */
	float mSated;

	public HiveBees(PastureScene scene, ItemGraphics frameSupply) {

		mScene = scene;
		mBeeFrames = frameSupply.getBeehiveBeesFrames();
		mLifeTimer = 0f;

	}	

	private void destroy() {

		// Marking the bee invalid makes a later write() store -1, so read() will not respawn it.
		mState = STATE_INVALID;
		mScene.removePastureObject(this);
		this.removeFromParentAndCleanup(true);
		if(mHive != null)
			mHive.disconnectBees(this);
	}

	private PropSprite findTarget() {
		// Only the ground chunk at the bee's x is searched, so props in other chunks are ignored.
		ArrayList<ICollisionObject> objects = 
				mScene.collisionCheckerGround.getChunkFor(mWorldPosition.x, 0).get(1);
		final int count = objects.size();

		// Squared-distance bound, so props farther than about 1732 units are never chosen.
		float distMin = 3000000f;
		PropSprite result = null;

		for(int i = 0; i < count; i++) {
			ICollisionObject object = objects.get(i);

			if(object instanceof PropSprite) {
				PropSprite sprite = (PropSprite)object;
				ProtoProp prop = sprite.prop;
				if((prop instanceof FlowerProp
						|| prop instanceof RoseBouquetProp)
						&& !(prop.getFoodSupply() < FOOD_SUPPLY_REQUIRED)) {
					float dx = mWorldPosition.x - sprite.getWorldPosition().x;
					float dy = mWorldPosition.y - sprite.getWorldPosition().y;
					float dd = dx*dx + dy*dy;
					if(dd < distMin) {
						result = sprite;
						distMin = dd;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Moves at exactly SPEED_LIMIT toward the target and returns true once within 2 units on both
	 * axes. Example: an offset of (30, 40) has length 50, so mul is 0.9 and the speed becomes (27,
	 * 36), a magnitude of 45.
	 */
	private boolean flyToTarget(float dt, float targetX, float targetY) {
		targetX -= mWorldPosition.x;
		targetY -= mWorldPosition.y;

		if(-2 < targetX && targetX < 2 &&
			-2 < targetY && targetY < 2) {
			return true;
		}

		float mul = SPEED_LIMIT / (float)Math.sqrt(targetX*targetX + targetY*targetY);
		// Guards the division against a zero length, which would give an infinite multiplier.
		if(mul == 0 || Float.isInfinite(mul)) {
			mSpeed.x = 0;
			mSpeed.y = 0;
		} else {
			mSpeed.x = targetX*mul;
			mSpeed.y = targetY*mul;
		}

		mWorldPosition.x += mSpeed.x * dt;
		mWorldPosition.y += mSpeed.y * dt;
		forcePositionUpdate();

		return false;
	}

	/**
	 * Horizontal motion is a random walk on the acceleration, so speed drifts smoothly; vertical
	 * motion heads straight for the idle point's height, clamped to the speed limit.
	 */
	private void idleMovement(float dt) {

		mAccel.x += (mScene.random.nextFloat()-0.5f)*10f*dt;
		mSpeed.x += mAccel.x*dt;
		mSpeed.x = Math.max(-SPEED_LIMIT, Math.min(mSpeed.x, +SPEED_LIMIT));

		mSpeed.y = mIdlePoint.y - mWorldPosition.y;
		// Snaps onto the idle height within 2 units so the bee does not jitter around it.
		if(-2 < mSpeed.y && mSpeed.y < 2) {
			mWorldPosition.y = mIdlePoint.y;
			mSpeed.y = 0;
		} else {
			mSpeed.y = Math.max(-SPEED_LIMIT, Math.min(mSpeed.y, +SPEED_LIMIT));
		}

		mWorldPosition.x += mSpeed.x * dt;
		mWorldPosition.y += mSpeed.y * dt;
	}

	private void moveToHive(float dt) {
		if(mHive == null) {
			idleMovement(dt);
			return;
		}

		// The bee aims at the hive sprite's x shifted by the access point, at the hive's own y.
		float flyToX = mHive.getSprite().getWorldPosition().x + mHive.getAccessPoint().x;
		float flyToY = mHive.getSprite().getWorldPosition().y;
		if(flyToTarget(dt, flyToX, flyToY)) {
			mState = STATE_DELIVER;
			mTimer = 0.2f;
		}
	}

	/**
	 * Picks a random height in the pasture and a horizontal offset of up to half the pasture
	 * width. Squaring with the sign kept favours short hops: a random value of 0.25 gives 0.5,
	 * then 0.25, an offset of 0.125 times the width. The result is clamped to the pasture.
	 */
	private void resetIdle() {
		mIdlePoint.y = mScene.getPastureHeight() * mScene.random.nextFloat();
		float ideaLeft = 1f-mScene.random.nextFloat()*2f;
		if(ideaLeft < 0)
			ideaLeft = -ideaLeft*ideaLeft;
		else
			ideaLeft *= ideaLeft;
		mIdlePoint.x = mWorldPosition.x + ideaLeft * 0.5f * mScene.getPastureWidth();
		if(mIdlePoint.x < 0) {
			mIdlePoint.x = 0;
		}
		if(mIdlePoint.x > mScene.getPastureWidth()) {
			mIdlePoint.x = mScene.getPastureWidth();
		}
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPos;
	}

	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(
				mWorldPosition.x, mWorldPosition.y, mScreenPos);
		this.setPosition(mScreenPos.x, mScreenPos.y);
	}

	public void forceScaleUpdate() {
		// Scale falls linearly from 1.1 at y = 0 to 0.85 at the pasture's far edge, so distant
		// bees look smaller.
		mScaleFactor = 1.1f - 0.25f*mWorldPosition.y/mScene.getPastureHeight();
		setScale(mScaleFactor);

		mScreenSize.width = this.contentSize().width*mScaleFactor;
		mScreenSize.height = this.contentSize().height*mScaleFactor;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return mScreenSize;
	}

	public void setHiveId(int hiveId) {
		mHiveId = hiveId;
		mHive = null;
	}

	public void spawnAt(float x, float y) {
		mWorldPosition.x = x;
		mWorldPosition.y = y;
		mFrameIndex = 0;
		init();
		// The sprite is anchored at its bottom center and lifted by BASIC_FLY_HEIGHT, and the node
		// takes its size.
		mSprite = CCSprite.spriteWithSpriteFrame(mBeeFrames[mFrameIndex]);
		mSprite.setAnchorPoint(0.5f, 0);
		mSprite.setPosition(0.5f*mSprite.contentSize().width, BASIC_FLY_HEIGHT);
		addChild(mSprite, 1);
		this.setContentSize(mSprite.contentSize());
		forcePositionUpdate();
		forceScaleUpdate();

		// Lower y gives a higher z order, so nearer bees draw in front. Heights above the pasture
		// are clamped to its edge.
		int subLayer = 0;
		if(mWorldPosition.y > mScene.getPastureHeight()) {
			subLayer = -Math.round(mScene.getPastureHeight());
		} else {
			subLayer = -Math.round(mWorldPosition.y) + 1;
		}
		mScene.addChild(this, subLayer);
		mState = STATE_SPAWN;
		mTimer = 1f;
		
		if(!mScaredBeesGroup)
			resetIdle();
	}
	
	public void attachToSheep(Sheep sheep, float remainingFlightTime) {
		mScaredBeesGroup = true;
		// Index -1 together with the empty frame hides the bee. Animation is skipped in
		// STATE_ANGRY_CHASE, so it stays hidden until the chase ends.
		mFrameIndex = -1;
		mBeeFrames = mScene.itemFrameSupply.getBeehiveSwarmFrames();
		mSprite.setDisplayFrame(mScene.itemFrameSupply.getEmptyFrame());
		mSheep = sheep;
		mTimer = remainingFlightTime;
		mState = STATE_ANGRY_CHASE;
	}
	
	/**
	 * Sends the swarm off for a flight sized so that flight plus the two-second wait roughly fills
	 * lifeSpan. Example: lifeSpan 10 gives (10 - 2) / 2 = 4 and a distance of 4 * 45 = 180. With
	 * lifeSpan 0 or less the current idle point is kept, as read() relies on.
	 */
	public void transformToBigGroup(float lifeSpan) {
		mScaredBeesGroup = true;
		
		if(lifeSpan > 0) {
			float tileInScreens = (lifeSpan-SCARED_WAIT_DURATION) / 2f;
			float distance = tileInScreens * SPEED_LIMIT; 
			boolean wouldHitRight = mWorldPosition.x + distance > mScene.getPastureWidth();
			boolean wouldHitLeft = mWorldPosition.x - distance < 0;
			// If both edges are too close, it flies to the farther edge. If neither is, it picks a
			// side at random. Otherwise it turns away from the edge it would hit.
			if(wouldHitLeft && wouldHitRight) {
				distance = mScene.getPastureWidth() - mWorldPosition.x;
				if(mWorldPosition.x > distance)
					distance = -mWorldPosition.x;
			} else {
				if(wouldHitLeft == wouldHitRight) {
					if(mScene.random.nextBoolean())
						distance = -distance;
				} else if(wouldHitRight) {
					distance = -distance;
				}
			}
			float targetY = mScene.random.nextFloat()*mScene.getPastureHeight();
			mIdlePoint.x = mWorldPosition.x + distance;
			mIdlePoint.y = targetY;
		}

		mState = STATE_SCARED_FLIGHT;
		mFrameIndex = 0;
		mBeeFrames = mScene.itemFrameSupply.getBeehiveSwarmFrames();
		mSprite.setDisplayFrame(mBeeFrames[mFrameIndex]);
	}

	@Override
	public void update(float dt) {
		if(mState != STATE_ANGRY_CHASE) {
			mLifeTimer += dt;
			// Ten animation frames per second, wrapping around the frame array.
			int realFrame = (int)(mLifeTimer*10f);
			int nativeFrame = realFrame % mBeeFrames.length;
			if(nativeFrame != mFrameIndex) {
				mFrameIndex = nativeFrame;
				mSprite.setDisplayFrame(mBeeFrames[mFrameIndex]);
			}

			float dtX = (float)Math.sin(mLifeTimer*3f)*2f;
			float dtY = (float)Math.sin(mLifeTimer*5f)*2f;
			// While delivering, the wobble fades out with the 0.2-second timer. During shrink and
			// grow it is zeroed so the scale action stays centered.
			if(mState == STATE_DELIVER) {
				dtX*=mTimer;
				dtY*=mTimer;
			} else if(mState == STATE_SHRINK || mState == STATE_GROW) {
				dtX = 0;
				dtY = 0;
			}
			mSprite.setPosition(dtX, dtY + BASIC_FLY_HEIGHT);
		}

		if(mHive == null && mState != STATE_LOST) {
			PropSprite sprite = mScene.getBeeHiveById(mHiveId);
			if(sprite != null) {
				mHive = (BeeHiveProp) sprite.prop;
				// Only normal bees register with the hive; swarms only report back through
				// returnScaredBees.
				if(!mScaredBeesGroup)
					mHive.connectBees(this);
				if(mState == STATE_LOST) {
					if(mScaredBeesGroup)
						mState = STATE_SCARED_FLIGHT;
					else
						mState = STATE_SPAWN;
				}
			} else {
				// A missing hive sends the bee into a quarter-second shrink, after which it is
				// destroyed.
				mState = STATE_LOST;
				mTimer = 0.25f;
			}
		}

		// The layer before moving, compared after the switch so reordering happens only when it
		// changes.
		int originalSubLayer = -Math.round(mWorldPosition.y) + 1;
		switch (mState) {
		case STATE_LOST:
			mTimer -= dt;
			setScale(Math.min(1f, mTimer * 4f));
			if(mTimer < 0) {
				destroy();
			}
			break;
		case STATE_SPAWN:
			if(flyToTarget(dt, mIdlePoint.x, mIdlePoint.y)) {
				mState = STATE_IDLE;
				mTimer = 0;
			}
			break;
		case STATE_IDLE:
			// Leaving the pasture sends the bee home, though the target search below can still
			// switch it to STATE_VISIT in the same frame.
			if(mWorldPosition.x < 0 || mWorldPosition.x > mScene.getPastureWidth()) {
				mState = STATE_RETURN;
			}
			mTimer -= dt;
			if(mTimer < 0) {
				// Searches for food every 3 seconds and wanders between searches.
				mTimer = 3f;
				mTarget = findTarget();
				if(mTarget != null) {
					mState = STATE_VISIT;
				}
			} else {
				idleMovement(dt);
			}
			break;
		case STATE_VISIT:
			if(mTarget == null || mTarget.prop.getFoodSupply() < FOOD_SUPPLY_REQUIRED) {
				mState = STATE_IDLE;
				mTimer = 0;
				break;
			}
			CGGeometry.CGPoint targetPos = mTarget.getWorldPosition();
			if(flyToTarget(dt, targetPos.x, targetPos.y)) {
				mState = STATE_FEED;
			}
			break;
		case STATE_FEED:
			// At 0.3 per second a bee is sated after about 3.3 seconds of feeding.
			mSated += SATING_SPEED*dt;
			if(mSated >= 1) {
				mState = STATE_RETURN;
				break;
			}
			if(mTarget.prop.getFoodSupply() < FOOD_SUPPLY_REQUIRED) {
				mState = STATE_IDLE;
				// The bee keeps its current height as the new idle height when food runs out.
				mIdlePoint.y = mWorldPosition.y;
				mTimer = 0;
			}
			break;
		case STATE_RETURN:
			moveToHive(dt);
			break;
		case STATE_DELIVER:
			mTimer -= dt;
			if(mTimer <= 0) {
				mState = STATE_SHRINK;
				// Shrinks the sprite to nothing over 1 second. The 3-second timer keeps it hidden
				// for about 2 more seconds before the refill.
				CCActionInterval.CCScaleTo action = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1f, 0f);
				mSprite.runAction(action);
				mTimer = 3f;
			}
			break;
		case STATE_SHRINK:
			mTimer -= dt;
			if(mTimer <= 0) {
				mHive.refill(mSated);
				mSated = 0;
				mState = STATE_WAIT;
				// The bee stays inside the hive for a random 0 to 3 seconds.
				mTimer = mScene.random.nextFloat()*3f;
			}
			break;
		case STATE_WAIT:
			mTimer -= dt;
			if(mTimer <= 0) {
				mState = STATE_GROW;
				mTimer = 1f;
				CCActionInterval.CCScaleTo action = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1f, 1f);
				mSprite.runAction(action);
			}
			break;
		// The fall-through runs whether or not the timer has expired, so the first GROW frame
		// already switches to STATE_SPAWN with a new idle point. The grow action keeps playing
		// while the bee flies off.
		case STATE_GROW:
			mTimer -= dt;
			if(mTimer <= 0) {
				mState = STATE_RESET;
			}
			// falls through
		case STATE_RESET: // not actually resetting, but ending reset
			mState = STATE_SPAWN;
			mTimer = 0;
			resetIdle();
			break;
			
			
		// bee swarm behavior:

		case STATE_SCARED_FLIGHT:
			if(flyToTarget(dt, mIdlePoint.x, mIdlePoint.y)) {
				mState = STATE_SCARED_WAIT;
				mTimer = SCARED_WAIT_DURATION;
			}
			break;
		case STATE_SCARED_WAIT:
			mTimer -= dt;
			// Without a hive the swarm stays in this state and keeps waiting.
			if(mTimer <= 0)
				if(mHive != null) {
					mState = STATE_SCARED_RETURN;
					mIdlePoint.set(mHive.getSprite().getWorldPosition());
				}
			break;
		case STATE_SCARED_RETURN:
			if(flyToTarget(dt, mIdlePoint.x, mIdlePoint.y)) {
				if(mHive != null)
					mHive.returnScaredBees();
				destroy();
			}
			break;
		// While chasing, the hidden bee is pinned to the sheep. When time runs out it starts from
		// the sheep's position and heads for the hive.
		case STATE_ANGRY_CHASE:
			mTimer -= dt;
			if(mTimer <= 0) {
				mState = STATE_SCARED_RETURN;
				mWorldPosition.set(mSheep.getWorldPosition());
				mIdlePoint.set(mHive.getSprite().getWorldPosition());
			} else {
				mWorldPosition.set(mSheep.getWorldPosition());
				mIdlePoint.set(mWorldPosition);
			}
			break;
		}

		int subLayer = -Math.round(mWorldPosition.y) + 1;
		if(subLayer != originalSubLayer && mState != STATE_LOST) {
			forceScaleUpdate();
			mScene.reorderChild(this, subLayer);
		}
	}

	@Override
	public void releaseSound(AbstractAudioPlayer audioPlayer) {
	}

	/**
	 * Reads fields in the same order write() stores them. The saved state only decides whether the
	 * bee is respawned. spawnAt then sets the timer to 1 and, for normal bees, picks a new idle
	 * point, so only swarms keep the saved idle point. Returns false for a bee that was destroyed
	 * before saving.
	 */
	@Override
	public boolean read(DataInputStream stream) throws IOException {
		int state = stream.readInt();
		mHiveId = stream.readInt();
		mWorldPosition.x = stream.readFloat();
		mWorldPosition.y = stream.readFloat();
		mIdlePoint.x = stream.readFloat();
		mIdlePoint.y = stream.readFloat();
		mLifeTimer = stream.readFloat();
		
		mSated = stream.readFloat();
		mTimer = stream.readFloat();
		mScaredBeesGroup = stream.readBoolean();
		
		if(state != STATE_INVALID) {
			spawnAt(mWorldPosition.x, mWorldPosition.y);
			if(mScaredBeesGroup)
				transformToBigGroup(0f);
			return true;
		}
		return false;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mState);
		stream.writeInt(mHiveId);
		stream.writeFloat(mWorldPosition.x);
		stream.writeFloat(mWorldPosition.y);
		stream.writeFloat(mIdlePoint.x);
		stream.writeFloat(mIdlePoint.y);
		stream.writeFloat(mLifeTimer);
		
		stream.writeFloat(mSated);
		stream.writeFloat(mTimer);
		stream.writeBoolean(mScaredBeesGroup);
	}

	@Override
	public int getSaveKey() {
		return 24;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		this.scheduleUpdate();
	}

	@Override
	public void onExit() {
		this.unscheduleUpdate();
		super.onExit();
	}

}
