/*
 * Checks each frame whether a ball or a sheep has entered the goal area and reports challenge
 * successes. onSpawn sizes the item to the goal frame, gives it a non-solid collision with a
 * radius of GOAL_HALF_WIDTH and schedules updates. update scans the scene's pasture objects for
 * ItemBall instances that are not held and are below the crossbar, cheering and calling kickOff
 * for each one inside. It then walks the sheep list, keeping mSheepInside so that a sheep counts
 * only when it enters. Both tests share isInside, whose direction depends on mIndex.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

/**
 * Soccer goal (index 0 left, 1 right) that counts the balls shot into it. The goal stands on the
 * pasture's edge with its mouth towards the field. A ball that gets in below the crossbar is a
 * goal: the crowd cheers, it counts for the ball challenges (also for the sheep-shot one when a
 * sheep kicked it last) and the ball drops onto the middle of the field again. A sheep thrown or
 * rolling into the goal counts for the sheep goal challenge.
 */
public class ItemGoal extends AbstractItem {

	/** How far the goal reaches into the field from the edge. */
	protected static final float GOAL_DEPTH = 30;
	/** Half the width of the mouth, in world depth. */
	protected static final float GOAL_HALF_WIDTH = 20;
	/** Height of the crossbar. */
	protected static final float GOAL_HEIGHT = 60;

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;
	/** Which of the two goals this is. */
	protected int mIndex;

	protected CCSprite mGoal;
	/** The sheep inside the goal, each counted once when it gets in. */
	protected ArrayList<Sheep> mSheepInside = new ArrayList<Sheep>();

	public ItemGoal(PastureScene scene, ItemGraphics frameSupply, int index) {
		mScene = scene;
		mFrameSupply = frameSupply;
		mIndex = index;
	}

	@Override
	public short getType() {
		return 13;
	}

	/** Whether a world position lies inside the goal. */
	protected boolean isInside(CGGeometry.CGPoint point) {
		// Example: a left goal at (0, 100) contains (25, 115) but not (35, 100) or (25, 125); a
		// right goal at (500, 100) contains points with x above 470. There is no limit on the far
		// side, so any point beyond the goal line counts as inside.
		CGGeometry.CGPoint goal = mSprite.mWorldPosition;
		if (Math.abs(point.y - goal.y) > GOAL_HALF_WIDTH) {
			return false;
		}
		if (mIndex == 0) {
			return point.x < goal.x + GOAL_DEPTH;
		}
		return point.x > goal.x - GOAL_DEPTH;
	}

	/** The right goal is the left one mirrored, its mouth to the left. */
	@Override
	public void onScaleUpdate() {
		if (mIndex == 1) {
			// The left goal's scale is left untouched.
			mSprite.setScaleX(-mSprite.scaleY());
		}
	}

	@Override
	public void onSpawn() {
		mGoal = CCSprite.spriteWithSpriteFrame(mFrameSupply.getGoal());
		CGGeometry.CGSize size = mGoal.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mGoal.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mGoal, 0);

		// Balls and sheep go in, props stay away.
		mSprite.mRadius = GOAL_HALF_WIDTH;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = false;
		mSprite.mCollisionType = 0;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = GOAL_HEIGHT;
		mSprite.scheduleUpdate();
	}

	/** The crowd cheers a goal. */
	protected void cheer() {
		Sounds sounds = Sounds.getInstance();
		sounds.playSoundRandom(Sounds.LIST_STADIUM, false, mSprite, 1.0f, 0.0f,
				sounds.calculatePriority(mSprite, 80));
	}

	@Override
	public void update(float deltaTime) {
		ArrayList<IPastureObject> objects = mScene.getPastureObjects();
		for (int i = 0; i < objects.size(); i++) {
			IPastureObject o = objects.get(i);
			if (!(o instanceof ItemSprite) || !(((ItemSprite) o).gameItem instanceof ItemBall)) {
				continue;
			}
			ItemBall ball = (ItemBall) ((ItemSprite) o).gameItem;
			// A ball still held by the player never scores, and neither does one at or above
			// GOAL_HEIGHT.
			if (!ball.isTouchHeld() && ball.mHeight < GOAL_HEIGHT && isInside(ball.mSprite.mWorldPosition)) {
				cheer();
				mScene.challengeController.addSuccess(63);
				// A shot with a last kicker counts for both challenges.
				if (ball.mLastKicker != null) {
					mScene.challengeController.addSuccess(64);
				}
				// kickOff follows every goal; this loop keeps no record of scored balls, so a ball
				// still inside on the next frame would be tested again.
				ball.kickOff();
			}
		}

		ArrayList<Sheep> sheepList = mScene.getSheepList();
		for (int i = 0; i < sheepList.size(); i++) {
			Sheep sheep = sheepList.get(i);
			if (!isInside(sheep.getWorldPosition())) {
				// Leaving the goal clears the entry, so the same sheep may count again the next
				// time it gets in.
				mSheepInside.remove(sheep);
			} else if (!mSheepInside.contains(sheep)) {
				// Recorded before the check below, so a sheep that walked in counts neither now
				// nor for as long as it stays.
				mSheepInside.add(sheep);
				// only a sheep that the player threw or sent rolling
				if (sheep.isReleased() && (sheep.isFlying() || sheep.isRolling())) {
					cheer();
					mScene.challengeController.addSuccess(62);
				}
			}
		}
	}
}
