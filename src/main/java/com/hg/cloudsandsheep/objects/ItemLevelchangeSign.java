/*
 * Draws a sign whose bar shows the level's challenge count against its goal, and opens a popup
 * through the scene's sign manager when it is tapped. onSpawn builds the board and the bar, takes
 * the progress from the level control unless read has already set it, and sets the collision
 * shape. setProgress and showProgress keep the bar length and the nodding in step. Touches come in
 * the order tap, then release or cancel, and mTapped links them. On release the sign either shows
 * the goal or offers the scenario choice, whose callback hands the picked scenario to the level
 * control.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.levelchange.LevelScenarioButton;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sign at the pasture edge showing the progress towards the next level: a bar fills with the
 * challenges done on the level. A tap shows the level goal while the bar fills; once it is full,
 * a tap offers the scenarios of the next level, and choosing one moves the flock on (statistics,
 * then the new pasture).
 */
public class ItemLevelchangeSign extends AbstractItem {

	/** Text of the level goal, and of the level done (the level sign and level done signs'). */
	private static final int TEXT_LEVEL_GOAL = 2131821328;
	private static final int TEXT_LEVEL_DONE = 2131821319;
	/** The level sign sign's picture. */
	private static final String PICTURE_LEVEL_GOAL = "sign_content_026.png";
	/** Where the bar sits on the board, as a share of its size. */
	private static final float BAR_X = 0.15f;
	private static final float BAR_Y = 0.6f;
	/** The full sign nods now and then, to be seen. */
	private static final float NOD_SCALE = 1.1f;
	/**
	 * One nod grows the board to NOD_SCALE in NOD_TIME seconds, shrinks it back in as long, then
	 * rests NOD_PAUSE seconds, so one cycle takes 0.4 + 0.4 + 2 = 2.8 seconds; TAG_NOD lets
	 * showProgress find a nod that is already running.
	 */
	private static final float NOD_TIME = 0.4f;
	private static final float NOD_PAUSE = 2;
	private static final int TAG_NOD = 1;

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;
	/** Share of the level goal reached, 0 to 1; below 0 until it is known. */
	protected float mProgress = -1;
	/** Whether the touch that went down on the sign is still on it. */
	protected boolean mTapped = false;
	/** Whether the next level is chosen; the sign takes no more taps then. */
	protected boolean mChosen = false;

	protected CCSprite mBoard;
	protected CCSprite mBar;

	public ItemLevelchangeSign(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	/** Shows the level progress, 0 to 1. */
	public void setProgress(float progress) {
		// Only the top is clamped, so 1.3 is stored as 1. If onSpawn has not yet created the bar,
		// the value is only kept, and onSpawn shows it later.
		mProgress = Math.min(1, progress);
		if (mBar != null) {
			showProgress();
		}
	}

	@Override
	public short getType() {
		return 10;
	}

	@Override
	public void onSpawn() {
		mBoard = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("item_levelchange_sign.png"));
		CGGeometry.CGSize size = mBoard.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mBoard.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mBoard, 1);

		mBar = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("item_levelchange_bar.png"));
		// Anchored at its left end, so scaling in x makes the bar grow rightwards from BAR_X of
		// the board's width instead of from its middle.
		mBar.setAnchorPoint(0, 0.5f);
		mBar.setPosition(BAR_X * size.width, BAR_Y * size.height);
		mBoard.addChild(mBar, 1);

		// A new sign shows how far the level has come; a loaded one what it showed.
		if (mProgress < 0) {
			// The cast makes the division real: 3 of 4 challenges gives 0.75, and 5 of 4 gives
			// 1.25, which is clamped to 1. Integer division would give only 0 or 1.
			mProgress = Math.min(1, (float) mScene.levelControl.getChallengeCount() / mScene.levelControl.getChallengeGoal());
		}
		showProgress();

		// The collision circle is a quarter of the board's width, narrower than the picture, but
		// its height is the full picture height.
		mSprite.mRadius = 0.25f * size.width;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
	}

	/** The scene asks twice for one touch; the sign takes it and acts when it is let go. */
	@Override
	public boolean onTouchTap(float x, float y) {
		// Returning false leaves the touch unclaimed once a scenario is chosen, so the sign cannot
		// open a second popup while the level changes.
		if (mChosen) {
			return false;
		}
		mTapped = true;
		return true;
	}

	@Override
	public void onTouchTapCancel() {
		mTapped = false;
	}

	/**
	 * Shows the level goal, or, with the goal reached, the scenarios of the next level to choose
	 * from; the level changes to the one chosen.
	 */
	@Override
	public void onTouchRelease() {
		// A release with no claimed, uncancelled tap on this sign does nothing.
		if (!mTapped) {
			return;
		}
		mTapped = false;
		// Below 1 the goal popup shows the live count and goal from the level control, for example
		// 3/4, not the stored progress.
		if (mProgress < 1) {
			mScene.signManager.startPopup(new Popup(mScene, PICTURE_LEVEL_GOAL, ResHandler.getString(TEXT_LEVEL_GOAL) + "\n"
					+ mScene.levelControl.getChallengeCount() + "/" + mScene.levelControl.getChallengeGoal(), null));
			return;
		}
		final int[] scenarios = mScene.levelControl.getNextScenarioOptions();
		Popup popup = new Popup(mScene, null, ResHandler.getString(TEXT_LEVEL_DONE), new Popup.IOnCloseCallback() {
			@Override
			public void onClose(int choice) {
				// The choice index follows the order the buttons are added below, which is the
				// order of scenarios. A negative choice closes the popup with no level change and
				// leaves the sign usable.
				if (choice >= 0) {
					mChosen = true;
					mScene.levelControl.advanceLevel(scenarios[choice]);
				}
			}
		});
		for (int scenario : scenarios) {
			LevelScenarioButton button = new LevelScenarioButton(mFrameSupply, scenario, true);
			button.init();
			popup.addChoice(button);
		}
		mScene.signManager.startPopup(popup);
	}

	/** Restores the progress, and the sign is the level's again. */
	@Override
	public void read(DataInputStream stream) throws IOException {
		// A written value of 0 or more makes a later onSpawn keep it instead of asking the level
		// control again.
		mProgress = stream.readFloat();
		mScene.levelControl.setLevelSign(this);
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeFloat(mProgress);
	}

	/** The bar as long as the progress; a full sign nods. */
	private void showProgress() {
		mBar.setScaleX(mProgress);
		// The tag check keeps repeated calls at full progress from starting a second never-ending
		// nod on the board.
		if (mProgress >= 1 && mBoard.getActionByTag(TAG_NOD) == null) {
			CCAction nod = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, NOD_TIME, NOD_SCALE),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, NOD_TIME, 1.0f),
					CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, NOD_PAUSE)));
			nod.setTag(TAG_NOD);
			mBoard.runAction(nod);
		}
	}
}
