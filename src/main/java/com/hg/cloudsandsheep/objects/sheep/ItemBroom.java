/*
 * A node that shows the broom sprite under a sheep and counts how long it has flown. The timer
 * only advances while the node is on stage, because onEnter schedules update and onExit
 * unschedules it. hasExistenceLeft compares the timer with the 20-second flight, and setTimer lets
 * a caller resume a partly used broom.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;

/**
 * Witch broom a sheep rides for a while (shop id 37). The broom lies under the sheep's belly; it
 * flies for a fixed time, then the sheep drops off it.
 */
public class ItemBroom extends CCNode {

	/** Seconds the broom flies. */
	private static final float FLIGHT_TIME = 20f;
	/** Where the broom lies, in the sheep's own coordinates: under its belly. */
	private static final float POSITION_X = 42f;
	private static final float POSITION_Y = 8f;

	protected Sheep mSheep;
	protected ItemGraphics mFrameSupply;
	/** Time the broom has flown. */
	protected float mTimer;

	/** Creates the broom for a sheep. */
	public static ItemBroom initWithSheep(Sheep sheep, ItemGraphics frameSupply) {
		ItemBroom broom = new ItemBroom();
		broom.init();
		broom.mSheep = sheep;
		broom.mFrameSupply = frameSupply;
		broom.addChild(CCSprite.spriteWithSpriteFrame(frameSupply.getBroom()));
		broom.setPosition(POSITION_X, POSITION_Y);
		return broom;
	}

	/** Whether the broom still flies. */
	public boolean hasExistenceLeft() {
		// Example: a broom restored with setTimer(15) reports existence for 5 more seconds of
		// running time.
		return mTimer < FLIGHT_TIME;
	}

	public void setTimer(float time) {
		mTimer = time;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void update(float deltaTime) {
		mTimer += deltaTime;
	}
}
