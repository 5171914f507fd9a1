/*
 * Simulates a ball that the player can carry and throw and that sheep kick. Each update either
 * follows the finger through updateTouch or runs the loose ball's physics. Gravity and bounces act
 * on mHeight, while rolling friction and edge bounces act on the sprite's world position. Touches
 * move through the states NONE, BEGIN, HELD and END, and a throw takes its speed from a ring log
 * of the held ball's last five frames.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Ball the player and the sheep kick and throw around (shop id 2); base of the soccer ball.
 * The player grabs it with a tap: slow drags roll it over the ground, fast upward drags and drags
 * in the air lift it, and letting go throws it with the speed of the last drags. Loose, it falls,
 * bounces, rolls to a stop and bounces off the pasture's edges. A sheep it touches kicks it away
 * and enjoys it; a kick from one sheep to another is a pass.
 */
public class ItemBall extends AbstractItem {

	/** Drag log index: horizontal move */
	protected static final int X = 0;
	/** Drag log index: move in depth */
	protected static final int Y = 1;
	/** Drag log index: lift */
	protected static final int H = 2;
	/** Drag log index: frame time */
	protected static final int T = 3;
	/** Number of logged frames a throw is made of */
	protected static final int LOG_LENGTH = 5;

	protected static final int TOUCH_NONE = 0;
	protected static final int TOUCH_BEGIN = 1;
	protected static final int TOUCH_HELD = 2;
	/**
	 * BEGIN marks a ball the scene is weighing for a touch, HELD a ball under the finger, and END
	 * a ball let go whose throw the next update computes.
	 */
	protected static final int TOUCH_END = 3;

	/** Upward drags faster than this (points per second) lift the ball off the ground */
	protected static final float TOUCH_SPEED_LIFT = 600;
	/** Fastest throw, in points per second */
	protected static final float THROW_SPEED_MAX = 900;
	/** Share of the falling speed that the ball keeps when it bounces off the ground */
	protected static final float BOUNCE_FACTOR = 0.6f;
	/** A ball landing slower than this stays on the ground */
	protected static final float BOUNCE_SPEED_MIN = 80;
	/** Landings at least this fast are heard */
	protected static final float BOUNCE_SPEED_SOUND = 200;
	/** Deceleration of the rolling ball */
	protected static final float ROLL_FRICTION = 120;
	/** Share of the speed kept when the ball bounces off the pasture's edge */
	protected static final float EDGE_BOUNCE_FACTOR = 0.7f;
	/** Speed of a kick; a rolling sheep kicks twice as hard. Depth gets half of it. */
	protected static final float KICK_SPEED = 160;
	/** Upward speed a kick gives a ball on the ground */
	protected static final float KICK_LIFT = 180;
	/** Difference of height within which a sheep reaches the ball */
	protected static final float KICK_REACH = 25;
	/** Seconds before the same sheep kicks again */
	protected static final float KICK_DELAY = 0.5f;
	/** Height from which the ball drops at kick-off */
	protected static final float KICK_OFF_HEIGHT = 300;
	/** The shadow shrinks with height, to a tenth at this height */
	protected static final float SHADOW_SCALE_PER_HEIGHT = 300.0f;
	/** Seconds between two tornado pushes */
	protected static final float TORNADO_DELAY = 2;
	/** Push and lift of a tornado */
	protected static final float TORNADO_SPEED = 300;

	protected ItemGraphics mFrameSupply;
	/** Height of the ball above the ground. */
	protected float mHeight = 0;

	protected float mSpeedX = 0;
	protected float mSpeedY = 0;
	protected float mSpeedHeight = 0;

	/** The sheep that kicked the ball last, while the ball is still moving from it. */
	protected Sheep mLastKicker;
	/**
	 * Counts down every frame; while it is above zero, the last kicker cannot kick again.
	 */
	protected float mKickDelay = 0;
	protected float mTornadoDelay = 0;

	protected int mTouchState = TOUCH_NONE;
	/** Drag since the last frame */
	protected float mTouchX;
	protected float mTouchY;
	/** Scene position of the ground point under the finger */
	protected CGGeometry.CGPoint mDragPos = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
	protected float[][] mTouchDragLog = new float[LOG_LENGTH][4];
	/**
	 * Counts every logged frame; count % LOG_LENGTH picks the slot, so the log always holds the
	 * last five frames.
	 */
	protected int mTouchDragCount = 0;

	protected CCSprite mBall;
	protected CCSprite mShadow;

	public ItemBall(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** The look of the ball. */
	protected CCSpriteFrame getBallFrame() {
		return mFrameSupply.getBall();
	}

	@Override
	public short getType() {
		return 0;
	}

	@Override
	public boolean isTouchHeld() {
		// END still counts as held, since the ball only turns loose when the next update throws
		// it.
		return mTouchState == TOUCH_HELD || mTouchState == TOUCH_END;
	}

	/** The ball drops onto the middle of the pasture, as at the start of a match. */
	public void kickOff() {
		PastureScene scene = mSprite.mScene;
		mSprite.mWorldPosition.set(0.5f * scene.getPastureWidth(), 0.5f * scene.getPastureHeight());
		mHeight = KICK_OFF_HEIGHT;
		mSpeedX = mSpeedY = mSpeedHeight = 0;
		mLastKicker = null;
		mTouchState = TOUCH_NONE;
		mSprite.forcePositionUpdate();
		mSprite.forceScaleUpdate();
	}

	/**
	 * A sheep that reaches the ball kicks it away from itself, unless the player holds the ball.
	 * The sheep likes it, and a ball still rolling from another sheep's kick makes a pass.
	 */
	@Override
	public void onCollide(ICollisionObject other) {
		if (!(other instanceof Sheep) || mTouchState != TOUCH_NONE) {
			return;
		}
		Sheep sheep = (Sheep) other;
		// For example, a ball 40 points up and a sheep with screen offset 10 differ by 30, which
		// is beyond KICK_REACH of 25, so the ball passes over.
		if (!sheep.isReleased() || Math.abs(sheep.getScreenOffsetY() - mHeight) > KICK_REACH) {
			return;
		}
		// The same sheep kicks again only after 0.5 s, so a sheep that stays in contact does not
		// kick the ball every frame.
		if (sheep == mLastKicker && mKickDelay > 0) {
			return;
		}
		CGGeometry.CGPoint ball = mSprite.mWorldPosition;
		CGGeometry.CGPoint pos = sheep.getWorldPosition();
		float dx = ball.x - pos.x;
		float dy = ball.y - pos.y;
		float distance = (float) Math.hypot(dx, dy);
		// Ball and sheep on the same point give no direction; the kick then goes along the sheep's
		// direction, with no depth part.
		if (distance == 0) {
			// straight ahead of the sheep
			dx = sheep.getDirection();
			distance = 1;
		}
		float kick = sheep.isRolling() ? 2 * KICK_SPEED : KICK_SPEED;
		// For example, a non-rolling sheep at (100, 100) and the ball at (103, 104) are 5 apart.
		// The ball gets speed 160 * 3 / 5 = 96 along x and 0.5 * 160 * 4 / 5 = 64 in depth.
		mSpeedX = kick * dx / distance;
		mSpeedY = 0.5f * kick * dy / distance;
		if (mHeight <= 0) {
			mSpeedHeight = KICK_LIFT;
		}
		sheep.changeAffection(Sheep.AFFECTION_GAIN_BALL, Sheep.AFFECTION_TYPE_BALL);
		// mLastKicker is cleared only at rest, on a grab and at kick-off, so a kick from another
		// sheep while the ball still moves counts as a pass.
		if (mLastKicker != null && mLastKicker != sheep) {
			mSprite.mScene.challengeController.addSuccess(60);
		}
		mLastKicker = sheep;
		mKickDelay = KICK_DELAY;
	}

	@Override
	public void onPositionUpdate() {
		CGGeometry.CGSize size = mSprite.contentSize();
		mBall.setPosition(0.5f * size.width, 0.5f * size.height + mHeight);
		// For example, at height 150 the shadow is at half size; from height 270 up it stays at
		// the 0.1 floor.
		float shadowScale = 1.0f - mHeight / SHADOW_SCALE_PER_HEIGHT;
		mShadow.setScale(Math.max(0.1f, shadowScale));
		mSprite.mCollisionHeight = mHeight + size.height;
	}

	@Override
	public void onSpawn() {
		mBall = CCSprite.spriteWithSpriteFrame(getBallFrame());
		CGGeometry.CGSize size = mBall.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mSprite.addChild(mBall, 1);

		mShadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getItemShadow());
		mShadow.setOpacity(50);
		mShadow.setOpacityModifyRGB(true);
		mSprite.mShadow = CCNode.node(CCNode.class);
		mSprite.mShadow.addChild(mShadow);
		// the shadow is as wide as the ball
		mSprite.mShadowExtraScaling = size.width / mShadow.contentSize().width;

		// A sheep reaches the ball a little before it touches it.
		mSprite.mRadius = 0.5f * size.width + 5;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = false;
		mSprite.mCollisionType = 0;
		mSprite.mCollisionLayer = 0;
		mSprite.mCollisionHeight = mHeight + size.height;
		mSprite.scheduleUpdate();
	}

	@Override
	public void onTouchDragBy(float dx, float dy) {
		if (mTouchState == TOUCH_BEGIN) {
			mTouchState = TOUCH_HELD;
		}
		if (mTouchState != TOUCH_NONE) {
			// Drags add up until the next update consumes them, however many touch events arrive
			// per frame.
			mTouchX += dx;
			mTouchY += dy;
		}
	}

	@Override
	public void onTouchRelease() {
		if (mTouchState != TOUCH_NONE) {
			mTouchState = TOUCH_END;
		}
	}

	/**
	 * The scene asks twice for one touch: while it looks for the best object and again once the
	 * ball is chosen. The second tap at the same point grabs the ball.
	 */
	@Override
	public boolean onTouchTap(float x, float y) {
		if (mTouchState == TOUCH_HELD || mTouchState == TOUCH_END) {
			return false;
		}
		// mDragPos holds the first call's point, so only a repeat at the same coordinates grabs
		// the ball. From then on mDragPos tracks the ball's screen position, so drags move the
		// ball instead of making it jump under the finger.
		if (mTouchState == TOUCH_BEGIN && mDragPos.x == x && mDragPos.y == y) {
			mTouchState = TOUCH_HELD;
			mTouchX = mTouchY = 0;
			mTouchDragCount = 0;
			// A grabbed ball stops and forgets its kicker, so a kick after the throw is no pass.
			mSpeedX = mSpeedY = mSpeedHeight = 0;
			mLastKicker = null;
			mDragPos.set(mSprite.mScreenPosition);
		} else {
			mTouchState = TOUCH_BEGIN;
			mDragPos.set(x, y);
		}
		return true;
	}

	@Override
	public void onTouchTapCancel() {
		if (mTouchState == TOUCH_BEGIN) {
			mTouchState = TOUCH_NONE;
		}
	}

	/** Lifts the ball to the given height above the ground, from where it falls. */
	public void setHeightOffset(float height) {
		// Speeds stay as they are; a positive height alone makes update treat the ball as airborne
		// and let it fall.
		mHeight = height;
	}

	@Override
	public void strikeByTornado() {
		if (mTornadoDelay > 0) {
			return;
		}
		mSpeedX = mSprite.mScene.random.nextBoolean() ? TORNADO_SPEED : -TORNADO_SPEED;
		mSpeedHeight = TORNADO_SPEED;
		mTornadoDelay = TORNADO_DELAY;
	}

	/** The held ball follows the finger; the released one is thrown. */
	protected void updateTouch(float deltaTime) {
		if (mTouchState == TOUCH_END) {
			mTouchState = TOUCH_NONE;
			float x = 0, y = 0, h = 0, time = 0;
			// For example, five logged frames of 0.02 s, each 10 points along x, sum to 50 points
			// in 0.1 s, a throw of 500 points per second. With fewer than five frames, only those
			// are used.
			int count = Math.min(mTouchDragCount, LOG_LENGTH);
			for (int i = 0; i < count; i++) {
				float[] drag = mTouchDragLog[i];
				x += drag[X];
				y += drag[Y];
				h += drag[H];
				time += drag[T];
			}
			// A release without a single logged frame throws nothing; the ball, stopped when it
			// was grabbed, just drops from where it is.
			if (time > 0) {
				mSpeedX = x / time;
				mSpeedY = y / time;
				mSpeedHeight = h / time;
				float speed = (float) Math.sqrt(mSpeedX * mSpeedX + mSpeedY * mSpeedY + mSpeedHeight * mSpeedHeight);
				// For example, speeds (600, 0, 800) make 1000, which is scaled by 0.9 to (540, 0,
				// 720) and keeps the direction.
				if (speed > THROW_SPEED_MAX) {
					float factor = THROW_SPEED_MAX / speed;
					mSpeedX *= factor;
					mSpeedY *= factor;
					mSpeedHeight *= factor;
				}
			}
			return;
		}
		if (deltaTime <= 0) {
			return;
		}
		PastureScene scene = mSprite.mScene;
		float dx = mTouchX;
		float dy = mTouchY;
		mTouchX = mTouchY = 0;
		float lift = 0;
		// Fast upward drags and drags of a ball in the air lift it; what would take it below the
		// ground moves it towards the front instead.
		if (mHeight > 0 || dy / deltaTime > TOUCH_SPEED_LIFT) {
			// For example, a drag of 15 points in a 0.02 s frame is 750 points per second and
			// lifts a grounded ball by 15. A drag of -50 at height 20 lowers the ball by only 20
			// and moves the ground point by the other -30.
			lift = Math.max(dy, -mHeight);
			mHeight += lift;
		}
		mDragPos.x += dx;
		// The lifted part is taken out of the ground point, so lifting does not also move the ball
		// in depth.
		mDragPos.y += dy - lift;
		scene.camera.sceneToWorld(mDragPos.x, mDragPos.y, mPointBuf);
		CGGeometry.CGPoint pos = mSprite.mWorldPosition;
		float oldX = pos.x;
		float oldY = pos.y;
		int layer = Math.round(pos.y);
		pos.x = Math.max(0, Math.min(mPointBuf.x, scene.getPastureWidth()));
		pos.y = Math.max(0, Math.min(mPointBuf.y, scene.getPastureHeight()));
		// the throw is made of the ball's moves in the world
		float[] drag = mTouchDragLog[mTouchDragCount % LOG_LENGTH];
		drag[X] = pos.x - oldX;
		drag[Y] = pos.y - oldY;
		drag[H] = lift;
		drag[T] = deltaTime;
		mTouchDragCount++;
		mSprite.forcePositionUpdate();
		if (layer != Math.round(pos.y)) {
			mSprite.forceScaleUpdate();
		}
	}

	@Override
	public void update(float deltaTime) {
		mKickDelay -= deltaTime;
		mTornadoDelay -= deltaTime;
		if (mTouchState == TOUCH_BEGIN) {
			// a touch that went to another object
			mTouchState = TOUCH_NONE;
		}
		if (mTouchState != TOUCH_NONE) {
			updateTouch(deltaTime);
			return;
		}
		PastureScene scene = mSprite.mScene;

		boolean airborne = mHeight > 0 || mSpeedHeight > 0;
		if (airborne) {
			mSpeedHeight -= scene.getGravity() * deltaTime;
			mHeight += mSpeedHeight * deltaTime;
			if (mHeight <= 0) {
				mHeight = 0;
				float landing = -mSpeedHeight;
				if (landing >= BOUNCE_SPEED_SOUND) {
					Sounds.getInstance().playSoundRandom(Sounds.LIST_ITEM_ON_GROUND, false, mSprite,
							Math.min(1, landing / THROW_SPEED_MAX), 0, Sounds.getInstance().calculatePriority(mSprite, 40));
				}
				// For example, landing at 300 bounces back up at 180, while 70 is below 80 and
				// ends the bouncing.
				mSpeedHeight = landing > BOUNCE_SPEED_MIN ? landing * BOUNCE_FACTOR : 0;
			}
		} else {
			// rolling on the ground
			float speed = (float) Math.hypot(mSpeedX, mSpeedY);
			if (speed > 0) {
				// For example, speed 60 over a 0.1 s frame drops by 12 to 48, a factor of 0.8. The
				// max(0, ...) makes the speed exactly zero, so the rest check below can be met.
				float factor = Math.max(0, speed - ROLL_FRICTION * deltaTime) / speed;
				mSpeedX *= factor;
				mSpeedY *= factor;
			}
		}

		if (mSpeedX == 0 && mSpeedY == 0) {
			if (airborne) {
				mSprite.forcePositionUpdate();
			} else {
				// at rest: the next kick starts a new move
				mLastKicker = null;
			}
			return;
		}

		CGGeometry.CGPoint pos = mSprite.mWorldPosition;
		int layer = Math.round(pos.y);
		float x = pos.x + mSpeedX * deltaTime;
		float y = pos.y + mSpeedY * deltaTime;
		float width = scene.getPastureWidth();
		float height = scene.getPastureHeight();
		// The edges throw the ball back, mirrored and slower.
		if (x < 0 || x > width) {
			// For example, on a pasture 1000 wide, x = 1010 comes back to 990 and the speed turns
			// around at 70 %.
			x = x < 0 ? -x : 2 * width - x;
			mSpeedX *= -EDGE_BOUNCE_FACTOR;
		}
		if (y < 0 || y > height) {
			y = y < 0 ? -y : 2 * height - y;
			mSpeedY *= -EDGE_BOUNCE_FACTOR;
		}
		pos.set(Math.max(0, Math.min(x, width)), Math.max(0, Math.min(y, height)));
		// rolls along its way
		float radius = 0.5f * mSprite.contentSize().width;
		// The rolled distance over the radius is the turn in radians, taken from the x speed only;
		// for example, 10 points on a radius of 20 turn the ball by 0.5 rad, about 28.6 degrees.
		mBall.setRotation(mBall.rotation() + (float) Math.toDegrees(mSpeedX * deltaTime / radius));
		mSprite.forcePositionUpdate();
		if (layer != Math.round(pos.y)) {
			mSprite.forceScaleUpdate();
		}
	}
}
