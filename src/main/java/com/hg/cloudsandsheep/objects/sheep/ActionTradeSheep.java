/*
 * A timed cocos action that runs the trade effect on its own clock, not on its target.
 * startWithTarget creates the sign sprite, scales it in and plays the trade sound. step keeps the
 * sign over the sheep, does the one-time swap at SWAP_TIME through the scene's replaceSheep and
 * scales the sign away. At END_TIME it removes the sign and reports done. After the swap mSheep
 * holds the new sheep, so for the last half second the sign follows it.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Shop action that trades a sheep away (TradeSheep, shop id 26): the trade sign pops up over the
 * sheep, the sheep is swapped for a new grown-up sheep of its colour, of either sex and with a new
 * name, that drops onto its place with its mood and needs, and the sign goes. A sheep that leaves
 * the pasture before the swap (it dies) is not traded.
 */
public class ActionTradeSheep extends CCAction {

	/** Seconds from the start to the swap, and to the end. */
	private static final float SWAP_TIME = 0.5f;
	private static final float END_TIME = 1f;
	/** Seconds the sign takes to pop up and to go. */
	private static final float POP_TIME = 0.25f;
	/** Height the sign floats over the sheep, and the new sheep drops from. */
	private static final float SIGN_HEIGHT = 60f;
	private static final float DROP_HEIGHT = 30f;

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;
	/** The sheep traded away, then the new one. */
	protected Sheep mSheep;

	protected CCSprite mSign;
	protected CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
	protected float mTime;
	protected boolean mSwapped;
	protected boolean mDone;

	public ActionTradeSheep(PastureScene scene, ItemGraphics frameSupply, Sheep sheep) {
		super();
		mScene = scene;
		mFrameSupply = frameSupply;
		mSheep = sheep;
	}

	@Override
	public boolean isDone() {
		return mDone;
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		mTime = 0;
		mSwapped = false;
		mDone = false;
		mSign = CCSprite.spriteWithSpriteFrame(mFrameSupply.getTradeSheep());
		mSign.setAnchorPoint(0.5f, 0f);
		// The sign starts almost invisible, so the CCScaleTo to 1 below pops it up over POP_TIME.
		mSign.setScale(0.01f);
		placeSign();
		// A z order of -round(y) + 1 puts the sign one step above anything added at the sheep's
		// depth with -round(y).
		mScene.addChild(mSign, -Math.round(mSheep.getWorldPosition().y) + 1);
		mSign.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, POP_TIME, 1f));
		Sounds sounds = Sounds.getInstance();
		sounds.playSoundRandom(Sounds.LIST_TRADE_SHEEP, false, mSheep, 1f, 0f, sounds.calculatePriority(mSheep, 60));
	}

	/** The sign floats over the sheep's place. */
	private void placeSign() {
		CGGeometry.CGPoint p = mSheep.getWorldPosition();
		mScene.camera.worldToScene(p.x, p.y, mPointBuf);
		mSign.setPosition(mPointBuf.x, mPointBuf.y + SIGN_HEIGHT);
	}

	@Override
	public void step(float dt) {
		mTime += dt;
		// placeSign runs on every step, so the sign follows the sheep as it moves and as the
		// camera scrolls.
		placeSign();
		// mSwapped makes the swap happen once, even though step keeps running until END_TIME. The
		// sign starts shrinking here whether or not the sheep was still on the pasture.
		if (!mSwapped && mTime >= SWAP_TIME) {
			mSwapped = true;
			if (mScene.getSheepList().contains(mSheep)) {
				// Example: a black sheep is replaced by type 6 or 7 and any other sheep by type 2
				// or 3, with the random bit choosing between the two.
				int type = (mSheep.isBlack() ? 6 : 2) + mScene.random.nextInt(2);
				mSheep = mScene.replaceSheep(mSheep, type, DROP_HEIGHT);
			}
			mSign.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, POP_TIME, 0f));
		}
		// Removing the sign with cleanup and then setting mDone ends the action; isDone only
		// reports this flag.
		if (mTime >= END_TIME) {
			mSign.removeFromParentAndCleanup(true);
			mDone = true;
		}
	}
}
