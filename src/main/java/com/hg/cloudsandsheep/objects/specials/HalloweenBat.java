/*
 * A night-flying sprite that drifts over the pasture, chases ripe happy-point stars within reach,
 * carries one to the haunted house and shrinks into it, or flees when tapped. Each frame, update()
 * runs a state machine (spawn, idle, chase, carry, deliver, flee) that moves the bat in world
 * coordinates plus a separate height above ground; forcePositionUpdate() and forceScaleUpdate()
 * turn that into screen position, depth scale and z-order. Touch handling can cut any active state
 * short. write() and read() save and restore the state, position and any carried value, and
 * destroy() unregisters the bat from the scene and the house.
 */
package com.hg.cloudsandsheep.objects.specials;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.fx.HappyPointFx;
import com.hg.cloudsandsheep.objects.props.HauntedHouseProp;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HalloweenBat extends CCSprite implements IPastureObject,
		CCTargetedTouchDelegate, ISoundObject {

	private static final int STATE_UNDEFINED = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_CHASE = 1;
	private static final int STATE_CARRY = 2;
	private static final int STATE_FLEE = 3;
	private static final int STATE_SPAWN = 4;
	private static final int STATE_DELIVER = 5;
	private static final int STATE_INVALID = 6;
	private static final float TIME_TO_SHRINK = 1.0f;
	private static final float DISAPPEAR_SPEED = 90.0f;
	private static final float DISAPPEAR_DURATION = 1.0f;
	private static final float SPAWN_SCALE_DURATION = 1.0f;
	private static final float SPAWN_START_HEIGHT = 50.0f;
	private static final float FLY_HEIGHT_OFFSET = -5.0f;
	private static final int SPOT_RADIUS = 250;
	private static final float HAPPY_POS_X = 42.0f;
	private static final float HAPPY_POS_Y = 2.0f;
	private static final int TOUCH_DELEGATE_PRIORITY = -25706;
	private static final float SPEED_LIMIT = 60.0f;

	/**
	 * Star being chased; it is cleared once seized, and the chase is dropped if it is no longer
	 * ripe.
	 */
	private HappyPointFx mTarget;
	private CCSpriteFrame[] mStarFrames;
	private int mStarFrameId;
	/**
	 * Countdown to the next carried-star animation frame, reset to 0.12 seconds each time it runs
	 * out.
	 */
	private float mTimeNextStarFrame;
	private CCSprite mStarSprite;
	/**
	 * Height above the ground point; forcePositionUpdate() multiplies it by mScaleFactor before
	 * adding it to the screen y.
	 */
	private float mHeight;
	private float mScaleFactor;
	private CGPoint mWorldPosition = new CGPoint();
	private CGPoint mScreenPos = new CGPoint();
	private CGSize mScreenSize = new CGSize();
	private CGPoint mSpawn = new CGPoint();
	private float mIdleY;

	private PastureScene mScene;
	private ItemGraphics mFrameSupply;
	private int mState = STATE_UNDEFINED;
	private float mTimer = 0.0f;
	private CGPoint mSpeed = new CGPoint();
	private CGPoint mAccel = new CGPoint();
	private int mValue = 0;
	private boolean mRegistered = false;
	/**
	 * Negative means no drop-off x has been chosen yet; moveToHouse() picks one once, and it then
	 * stays fixed for this bat.
	 */
	private float mHouseTargetX = -1.0f;

	public HalloweenBat(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	/**
	 * The hit test compares the touch, in node space, against mScreenSize, which is the content
	 * size times mScaleFactor. Returning false in every case leaves the touch free for other
	 * delegates.
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (mState == STATE_IDLE || mState == STATE_CARRY
				|| mState == STATE_CHASE || mState == STATE_SPAWN) {
			CGPoint location = touch.locationInView();
			location = convertToNodeSpace(CCDirector.sharedDirector()
					.convertToGL(location));
			if (0 <= location.x && location.x <= mScreenSize.width) {
				if (0 <= location.y && location.y <= mScreenSize.height) {
					HapticLayer.getInstance().playDefaultButton();
					// The star reward has to be paid before onTapped() switches the state to flee.
					if (mState == STATE_CARRY) {
						onTappedStar();
					}
					onTapped();
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	/**
	 * Five stars are spread 72 degrees apart, the first at 90 minus 72 degrees. They are placed at
	 * the bat's position and height, at half their normal scale.
	 */
	private void animateStarDissolve() {
		final CGPoint starPosition = new CGPoint();
		starPosition.set(mWorldPosition);

		final int starCount = 5;
		final HappyPointFx[] stars = new HappyPointFx[starCount];
		final float angleDiffStars = 2 * 3.14159265358f / starCount;
		final float angleFirstStar = (float) (Math.PI / 2.0f - angleDiffStars);
		for (int i = 0; i < starCount; i++) {
			final HappyPointFx newStar = HappyPointFx.createDisolvingStar(
					mScene, i * angleDiffStars + angleFirstStar);
			newStar.spawnAtWorld(starPosition.x, starPosition.y, mHeight
					- FLY_HEIGHT_OFFSET + HAPPY_POS_Y, false, false,
					DISAPPEAR_DURATION);
			newStar.setScale(newStar.scale() * 0.5f);
			newStar.setAnchorPoint(0.5f, 0.5f);
			stars[i] = newStar;
		}
	}

	/**
	 * Resetting the state first means later updates in this frame do nothing. The house
	 * unregistration matches the registration made in update().
	 */
	private void destroy() {
		mState = STATE_UNDEFINED;
		mScene.removePastureObject(this);
		removeFromParentAndCleanup(true);

		HauntedHouseProp house = mScene.hauntedHouse;
		if (house != null) {
			house.unregisterBat(this);
		}
	}

	/**
	 * Linear scan for the nearest ripe star strictly inside a 250 radius, compared as squared
	 * distances against 62500. A star at exactly 250 is excluded, and stars with no world position
	 * are skipped. Returns null if no star qualifies.
	 */
	private HappyPointFx findTarget() {
		HappyPointFx nearest = null;
		float nearestDistSqr = SPOT_RADIUS * SPOT_RADIUS;

		final ArrayList<HappyPointFx> stars = mScene.getHappyStars();
		final int pointCount = stars.size();
		for (int i = 0; i < pointCount; i++) {
			final HappyPointFx star = stars.get(i);
			final CGPoint pointPos = star.getWorldPosition();
			if (pointPos == null || !star.isRipe()) {
				continue;
			}
			final float difX = pointPos.x - mWorldPosition.x;
			final float difY = pointPos.y - mWorldPosition.y;
			final float newDistSqr = difX * difX + difY * difY;

			if (newDistSqr < nearestDistSqr) {
				nearest = star;
				nearestDistSqr = newDistSqr;
			}
		}

		return nearest;

	}

	/**
	 * Height moves toward th at 60 per second and snaps once within 2. Ground movement is also
	 * scaled to 60 per second: difX 30 and difY 40 give dist 50, so the speed is (36, 48). Returns
	 * true only when height and both axes are within 2; otherwise it moves and returns false.
	 */
	private boolean flyToTarget(final float dt, final float tx,
			final float ty, final float th) {
		boolean done = false;
		final float difX = tx - mWorldPosition.x;
		final float difY = ty - mWorldPosition.y;
		final float difH = th - mHeight;
		if (-2.0f < difH && difH < 2.0f) {
			mHeight = th;
			done = true;
		} else {
			final float sign = difH / Math.abs(difH);
			final float v = sign * SPEED_LIMIT;
			mHeight += v * dt;
		}
		if (-2 < difX && difX < 2 && -2 < difY && difY < 2 && done) {
			return true;
		} else {
			final float dist = (float) Math.sqrt(difX * difX + difY * difY);
			final float speedVal = SPEED_LIMIT;
			if (dist != 0) {
				mSpeed.x = difX / (dist / speedVal);
				mSpeed.y = difY / (dist / speedVal);
			} else {
				mSpeed.x = 0;
				mSpeed.y = 0;
			}
			final float difTravX = dt * mSpeed.x;
			final float difTravY = dt * mSpeed.y;
			mWorldPosition.x += difTravX;
			mWorldPosition.y += difTravY;
			forcePositionUpdate();
		}
		return false;
	}

	public CGPoint getScreenPosition() {
		return mScreenPos;
	}

	public CGSize getSizeOnScreen() {
		return mScreenSize;
	}

	/**
	 * Fixed key identifying this object type in saved data.
	 */
	public int getSaveKey() {
		return 23;
	}

	public boolean hasStar() {
		return mValue > 0;
	}

	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,
				TOUCH_DELEGATE_PRIORITY, false);
	}

	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		super.onExit();
	}

	/**
	 * Format matches write(): int state, then x, y and idle y, followed by an int value for carry
	 * or two spawn floats for spawn. Flee, undefined and invalid bats are not rebuilt, so false is
	 * returned. A chasing bat is restored as idle, because its target is not saved.
	 */
	public boolean read(DataInputStream stream) throws IOException {
		final int state = stream.readInt();
		mWorldPosition.x = stream.readFloat();
		mWorldPosition.y = stream.readFloat();
		mIdleY = stream.readFloat();
		boolean createSprite = true;
		int value = 0;
		switch (state) {
		case STATE_INVALID:
		case STATE_UNDEFINED: {
			mState = STATE_UNDEFINED;
			createSprite = false;
			break;
		}
		case STATE_CARRY: {
			value = stream.readInt();
			break;
		}
		case STATE_FLEE: {
			mState = STATE_UNDEFINED;
			createSprite = false;
			break;
		}
		case STATE_SPAWN: {
			mSpawn.x = stream.readFloat();
			mSpawn.y = stream.readFloat();
			break;
		}
		case STATE_CHASE:
		case STATE_IDLE:
		default: {
			break;
		}
		}

		if (createSprite) {
			// spawnAt() sets the state to spawn, so the switch below overrides it and the
			// STATE_SPAWN case passes the guard in setSpawnTarget().
			spawnAt(mWorldPosition.x, mWorldPosition.y);
			if (mState == STATE_INVALID) {
				return false;
			}
			switch (state) {
			case STATE_CARRY: {
				mState = STATE_CARRY;
				// A null target only rebuilds the star sprite with the saved value; no scene star
				// is claimed.
				seizeStar(null, value);
				break;
			}
			case STATE_SPAWN: {
				mState = STATE_SPAWN;
				setSpawnTarget(mSpawn.x, mSpawn.y);
				// These override the timer and height reset by setSpawnTarget(), so a restored bat
				// starts at full size at sky height.
				mTimer = SPAWN_SCALE_DURATION;
				mHeight = mScene.getSkyScreenOffsetY();
				break;
			}
			case STATE_IDLE:
			case STATE_CHASE: {
				mState = STATE_IDLE;
				break;
			}
			}
			return true;
		}
		return false;
	}

	/**
	 * Ignored unless the bat is already spawning. It restarts the grow-in from zero scale at
	 * height 50.
	 */
	public void setSpawnTarget(float x, float y) {
		if (mState != STATE_SPAWN) {
			return;
		}
		mSpawn.x = x;
		mSpawn.y = y;
		mState = STATE_SPAWN;
		mTimer = 0.0f;
		mHeight = SPAWN_START_HEIGHT;

		forcePositionUpdate();
		setScale(0.0f);
	}

	public void spawnAt(float x, float y) {
		// bats only exist in the haunted house scenario
		if (mScene.getScenario() != 13) {
			initWithSpriteFrame(mFrameSupply.getEmptyFrame());
			mState = STATE_INVALID;
			return;
		}
		mWorldPosition.x = x;
		mWorldPosition.y = y;
		// A spawn point of exactly (0,0) is treated as unset and replaced by the spawn position.
		if (mSpawn.x == 0 && mSpawn.y == 0) {
			mSpawn.x = x;
			mSpawn.y = y;
		}
		mHeight = mScene.getSkyScreenOffsetY();
		initWithSpriteFrame(mFrameSupply.getHalloweenBat());
		setAnchorPoint(0.5f, 0f);
		runAction(CCRepeatForever.actionWithAction(
				CCRepeatForever.class,
				CCAnimate.actionWithAnimation(CCAnimate.class,
						mFrameSupply.getHalloweenBatAnimation(), false)));
		// Starts tilted by -3 degrees, so the endless +6/-6 rotation sequence rocks it between -3
		// and +3.
		setRotation(-3f);
		runAction(CCRepeatForever.actionWithAction(
				CCRepeatForever.class,
				CCSequence.actions(
						CCActionEase.actionWithAction(
								CCEaseSineInOut.class,
								CCRotateBy.actionWithDuration(CCRotateBy.class,
										0.5f, 6f)),
						CCActionEase.actionWithAction(
								CCEaseSineInOut.class,
								CCRotateBy.actionWithDuration(CCRotateBy.class,
										0.5f, -6f)))));

		forcePositionUpdate();
		forceScaleUpdate();

		// Deeper rows get lower z, and y is capped at the pasture height. For example, y 120.4
		// gives z -120.
		final int zOrder = -((mWorldPosition.y > mScene.getPastureHeight()) ? Math
				.round(mScene.getPastureHeight()) : Math
				.round(mWorldPosition.y));
		mScene.addChild(this, zOrder);
		mState = STATE_SPAWN;
		mTimer = SPAWN_SCALE_DURATION;
		// Random target row anywhere between 0 and the pasture height, used by idleMovement().
		mIdleY = mScene.random.nextFloat() * mScene.getPastureHeight();
	}

	public void forceScaleUpdate() {
		// Depth scale runs from 1.1 at y 0 down to 0.85 at the pasture height; with height 400 and
		// y 200 it is 0.975. mScreenSize uses this factor even while the spawn grow-in shows the
		// sprite smaller.
		mScaleFactor = 1.1f - 0.25f * mWorldPosition.y
				/ mScene.getPastureHeight();
		if (mState == STATE_SPAWN && mTimer < SPAWN_SCALE_DURATION) {
			setScale(mScaleFactor * mTimer / SPAWN_SCALE_DURATION);
		} else {
			setScale(mScaleFactor);
		}

		mScreenSize.width = contentSize().width * mScaleFactor;
		mScreenSize.height = contentSize().height * mScaleFactor;
	}

	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y,
				mScreenPos);
		setPosition(mScreenPos.x, mScreenPos.y + mHeight * mScaleFactor);
	}

	/**
	 * Random jitter of up to ±5·dt is added to the x acceleration each frame, so horizontal drift
	 * wanders. Both speeds are clamped to ±60. Vertical speed equals the remaining distance to
	 * mIdleY and snaps to it within 2.
	 */
	private void idleMovement(final float dt) {
		mAccel.x += (mScene.random.nextFloat() - 0.5f) * 10.0f * dt;
		mSpeed.x += mAccel.x * dt;
		mSpeed.x = Math.max(-SPEED_LIMIT, Math.min(mSpeed.x, SPEED_LIMIT));
		mSpeed.y = mIdleY - mWorldPosition.y;
		if (-2 < mSpeed.y && mSpeed.y < 2) {
			mWorldPosition.y = mIdleY;
			mSpeed.y = 0;
		} else {
			mSpeed.y = Math.max(-SPEED_LIMIT, Math.min(mSpeed.y, SPEED_LIMIT));
		}
		mWorldPosition.x += mSpeed.x * dt;
		mWorldPosition.y += mSpeed.y * dt;

		forcePositionUpdate();
	}

	/**
	 * Without a house the bat keeps idling, still carrying its star. Arrival needs the house x
	 * plus the chosen offset, the house y, and sky height.
	 */
	private void moveToHouse(float dt) {
		HauntedHouseProp house = mScene.hauntedHouse;
		if (house == null) {
			idleMovement(dt);
			return;
		}
		if (mHouseTargetX < 0.0f) {
			mHouseTargetX = house.getSprite().getWorldPosition().x
					+ mScene.hauntedHouse.getRandomOffsetX();
		}
		float y = mScene.hauntedHouse.getSprite().getWorldPosition().y;
		float h = mScene.getSkyScreenOffsetY();
		if (flyToTarget(dt, mHouseTargetX, y, h)) {
			Sounds.getInstance().playSoundRandom(Sounds.LIST_BAT, false, this,
					0.5f, 0f, 30);
			mState = STATE_DELIVER;
			mTimer = 0.0f;
		}
	}

	private void onTapped() {
		mState = STATE_FLEE;
		mTimer = 0.0f;
		// x speed is random in [-60, 60], and y is chosen so the total speed is 90: x 36 gives y =
		// sqrt(8100 - 1296) ≈ 82.5. In flee, y is used as the climb rate of the height.
		mSpeed.x = 1.0f - mScene.random.nextFloat() * 2.0f;
		mSpeed.x *= SPEED_LIMIT;
		mSpeed.y = (float) Math.sqrt(DISAPPEAR_SPEED * DISAPPEAR_SPEED
				- mSpeed.x * mSpeed.x);

		mScene.challengeController.addSuccess(66);
		Sounds.getInstance().playSoundRandom(Sounds.LIST_BAT, false, this, 1f,
				0f, 90);
	}

	private void onTappedStar() {
		animateStarDissolve();
		mStarSprite.removeFromParentAndCleanup(true);

		// Each carried point counts once toward challenge 14; after that mValue is 0, so hasStar()
		// becomes false.
		mScene.hud.addHappyPoints(mValue);
		for (int count = 0; count < mValue; count++) {
			mScene.challengeController.addSuccess(14);
		}
		mScene.incrementAchievement("ACHIEVEMENT_ID_PLACEHOLDER", mValue);
		mValue = 0;
		AbstractAudioPlayer player = Sounds.getInstance().playSoundRandom(
				Sounds.LIST_GAIN_HAPPY_POINTS, false, this, 1.0f, 0f, 87);
		if (player != null) {
			player.updateSoundPosition();
		}
		mScene.challengeController.addSuccess(67);
	}

	private void seizeStar(final HappyPointFx target, final int value) {
		mValue = value;
		if (target != null) {
			target.wasClaimed();
			mScene.removeHappyPoint(target);
			target.removeFromParentAndCleanup(true);
		}
		// Fx set 9 supplies the carried-star frames. The sprite sits behind the bat at the
		// happy-point offset.
		mStarFrames = mScene.getFxFrameSupply().getFx(9);
		mStarFrameId = 0;
		mTimeNextStarFrame = 0.12f;
		mStarSprite = CCSprite.spriteWithSpriteFrame(mStarFrames[mStarFrameId]);
		mStarSprite.setPosition(HAPPY_POS_X, HAPPY_POS_Y);
		addChild(mStarSprite, -1);
	}

	private void shrinkToHouse(float dt) {
		mTimer += dt;
		// Height and scale fall linearly over one second, for example to half at 0.5 seconds.
		// Delivery happens when time runs out or the height drops to 50 or below.
		if (mTimer < TIME_TO_SHRINK && mHeight > 50) {
			float scale = 1.0f - (mTimer / TIME_TO_SHRINK);
			mHeight = mScene.getSkyScreenOffsetY() * scale;
			forcePositionUpdate();
			setScale(mScaleFactor * scale);
		} else {
			mScene.hauntedHouse.deliverStar(mValue);
			destroy();
		}
	}

	public void releaseSound(AbstractAudioPlayer player) {
	}

	public void update(float dt) {
		// Bats more than one viewport width beyond either pasture edge are removed.
		if (mWorldPosition.x < -mScene.getViewPortSize().width
				|| mWorldPosition.x > mScene.getPastureWidth()
						+ mScene.getViewPortSize().width) {
			mState = STATE_UNDEFINED;
			destroy();
		}
		// Registration is retried each frame until the scene has a haunted house, and happens only
		// once.
		if (!mRegistered) {
			HauntedHouseProp house = mScene.hauntedHouse;
			if (house != null) {
				mRegistered = true;
				house.registerBat(this);
			}
		}
		// The z-order here uses uncapped y, unlike spawnAt(). A change triggers both a rescale and
		// a reorder.
		int oldZOrder = -Math.round(mWorldPosition.y);
		switch (mState) {
		case STATE_UNDEFINED: {
			break;
		}
		case STATE_IDLE: {
			// Searches for a target run once every 3 seconds; on a search frame the bat does not
			// move. After a spawn, the first search comes 0.25 seconds later.
			mTimer -= dt;
			if (mTimer < 0.0f) {
				mTimer = 3.0f;
				mTarget = findTarget();
				if (mTarget != null && mTarget.isRipe()) {
					mState = STATE_CHASE;
				}
			} else {
				idleMovement(dt);
			}
			break;
		}
		case STATE_CHASE: {
			if (mTarget != null && mTarget.isRipe()) {
				// Aims 5 below the star's height; FLY_HEIGHT_OFFSET is negative.
				boolean arrived = flyToTarget(dt, mTarget.getWorldPosition().x,
						mTarget.getWorldPosition().y, mTarget.getHeight()
								+ FLY_HEIGHT_OFFSET);
				if (arrived) {
					mState = STATE_CARRY;
					seizeStar(mTarget, mTarget.getValue());
					mTarget = null;
				}
			} else {
				mTimer = 0.0f;
				mState = STATE_IDLE;
			}
			break;
		}
		case STATE_CARRY: {
			moveToHouse(dt);
			mTimeNextStarFrame -= dt;
			if (mTimeNextStarFrame <= 0.0f) {
				mTimeNextStarFrame = 0.12f;
				// Modulo wraps the carried-star animation back to frame 0.
				mStarFrameId = (mStarFrameId + 1) % mStarFrames.length;
				mStarSprite.setDisplayFrame(mStarFrames[mStarFrameId]);
			}
			break;
		}
		case STATE_FLEE: {
			mTimer += dt;
			if (mTimer < DISAPPEAR_DURATION) {
				mHeight += mSpeed.y * dt;
				mWorldPosition.x += mSpeed.x * dt;
				forcePositionUpdate();

				setScale(mScaleFactor * (1.0f - mTimer / DISAPPEAR_DURATION));
			} else {
				destroy();
			}
			break;
		}
		case STATE_SPAWN: {
			mTimer += dt;
			// Passing the current height makes the height check pass at once, so arrival depends
			// only on the ground distance. Over the first second the height rises from 50 toward
			// sky offset minus 5; at 0.5 seconds it is 50 + (S - 55) * 0.5.
			if (flyToTarget(dt, mSpawn.x, mSpawn.y, mHeight)) {
				mTimer = 0.25f;
				mState = STATE_IDLE;
			} else if (mTimer < SPAWN_SCALE_DURATION) {
				mHeight = SPAWN_START_HEIGHT
						+ (mScene.getSkyScreenOffsetY() + FLY_HEIGHT_OFFSET - SPAWN_START_HEIGHT)
						* mTimer / SPAWN_SCALE_DURATION;
				setScale(mScaleFactor * mTimer / SPAWN_SCALE_DURATION);
			} else {
				mHeight = mScene.getSkyScreenOffsetY();
				setScale(mScaleFactor);
			}
			break;
		}
		case STATE_DELIVER: {
			shrinkToHouse(dt);
			break;
		}
		case STATE_INVALID: {
			destroy();
			break;
		}
		}
		int newZOrder = -Math.round(mWorldPosition.y);
		if (newZOrder != oldZOrder) {
			forceScaleUpdate();
			mScene.reorderChild(this, newZOrder);
		}
	}

	/**
	 * Only carry and spawn write extra data after the common header; read() relies on this exact
	 * order.
	 */
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mState);
		stream.writeFloat(mWorldPosition.x);
		stream.writeFloat(mWorldPosition.y);
		stream.writeFloat(mIdleY);
		switch (mState) {
		case STATE_CARRY: {
			stream.writeInt(mValue);
			break;
		}
		case STATE_SPAWN: {
			stream.writeFloat(mSpawn.x);
			stream.writeFloat(mSpawn.y);
			break;
		}
		case STATE_UNDEFINED:
		case STATE_INVALID:
		case STATE_FLEE: {
			break;
		}
		case STATE_CHASE:
		case STATE_IDLE:
		default: {
			break;
		}
		}
	}

}
