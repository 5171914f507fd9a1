/*
 * Offers, runs and rewards one challenge at a time, and shows it on a HUD node the scene places.
 * The call order is offerChallenge, from the challenge sign's popup, then acceptOffer when the
 * popup closes. After that, addSuccess and setSuccess move the counter until checkComplete pays
 * out once. The HUD's icon and label are built by the first updateHud. Every path that reaches
 * checkComplete calls updateHud first, so the icon exists when it blinks. The running challenge's
 * type and terms are saved and read back as a block.
 */
package com.hg.cloudsandsheep.player.challenges;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Picks and runs the current challenge from the ChallengePack, counts successes reported by game
 * events and shows the challenge on the HUD. Saved as block 18.
 * <p>
 * The challenge sign offers a challenge: offerChallenge picks one that is allowed now for the
 * sign's popup, and acceptOffer lets it run when the player has read the popup. The game
 * reports successes by challenge type; those of other types than the running one are ignored.
 * When the counter reaches the limit the reward flies as a star from the HUD to the star counter,
 * the level counts one more challenge, and the HUD shows the challenge done for a moment.
 */
public class ChallengeController {

	/** Height of the HUD; the challenge icon is scaled to it. */
	private static final float HUD_HEIGHT = 34;
	private static final float HUD_WIDTH = 90;
	private static final int FONT_SIZE = 14;
	/** Seconds the HUD shows a completed challenge before it hides. */
	private static final float DONE_TIME = 3;

	/** The running challenge, or null. */
	public Challenge challenge;

	private PastureScene mScene;
	private ChallengePack mPack;
	/** The challenge the challenge sign offers, until the player has read it. */
	private Challenge mOffered;

	private CCNode mHudNode;
	private CCSprite mIcon;
	private LabelTTF mProgressLabel;

	public ChallengeController(PastureScene scene) {
		mScene = scene;
		mPack = new ChallengePack(scene);
		mHudNode = CCNode.node(CCNode.class);
		mHudNode.setContentSize(HUD_WIDTH, HUD_HEIGHT);
		mHudNode.setVisible(false);
	}

	/**
	 * Picks the challenge the challenge sign offers, among those allowed now and not running. It
	 * is started at once, for the limit and reward its popup shows; accepting keeps them.
	 */
	public Challenge offerChallenge() {
		ArrayList<Challenge> allowed = new ArrayList<Challenge>();
		// Only challenges that are allowed and not running can be offered.
		for (int i = 0, n = mPack.mChallenges.size(); i < n; i++) {
			Challenge c = mPack.mChallenges.valueAt(i);
			if (c != challenge && c.isAllowed()) {
				allowed.add(c);
			}
		}
		// Picks uniformly among the allowed challenges.
		mOffered = allowed.get(mScene.random.nextInt(allowed.size()));
		// Starting at offer time resets the counter, limit and reward, and acceptOffer keeps them.
		mOffered.start();
		return mOffered;
	}

	/** The player has read the offer: its challenge runs now, in place of any running one. */
	public void acceptOffer() {
		if (mOffered == null) {
			return;
		}
		challenge = mOffered;
		mOffered = null;
		updateHud();
		// A challenge whose counter already meets its limit is paid out at once.
		checkComplete();
	}

	/**
	 * One more success of the given challenge type.
	 */
	public void addSuccess(int type) {
		// A completed challenge no longer counts, so its reward is paid only once.
		if (isRunning(type)) {
			challenge.mCounter++;
			updateHud();
			checkComplete();
		}
	}

	/**
	 * Sets the count of the given challenge type.
	 */
	public void setSuccess(int type, int count) {
		if (isRunning(type)) {
			// Replaces the counter outright, so it can go down as well as up.
			challenge.mCounter = count;
			updateHud();
			checkComplete();
		}
	}

	public void clearChallenge() {
		challenge = null;
		mOffered = null;
		// Stops any pending hide.
		mHudNode.stopAllActions();
		mHudNode.setVisible(false);
	}

	public CCNode getHudNode() {
		return mHudNode;
	}

	/**
	 * A tap on the HUD of a running challenge shows what the challenge asks for.
	 */
	public boolean onTap(CGGeometry.CGPoint glPos) {
		// The tap returns false when the HUD has nothing to explain, so the caller can pass the
		// tap on.
		if (challenge == null || challenge.isComplete() || !mHudNode.visible()) {
			return false;
		}
		CGGeometry.CGPoint p = mHudNode.convertToNodeSpace(glPos);
		// The rectangle runs from the HUD node's own origin to its size.
		if (p.x < 0 || p.y < 0 || p.x > HUD_WIDTH || p.y > HUD_HEIGHT) {
			return false;
		}
		mScene.signManager.startPopup(new Popup(mScene, challenge.getIconFrameName(), challenge.getText(), null));
		return true;
	}

	/**
	 * Reads what writeBlock stores: whether a challenge runs, then its type, counter, limit and
	 * reward. A type the pack does not know leaves no challenge running.
	 */
	public void readBlock(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		challenge = null;
		if (in.readBoolean()) {
			// All four values are read even for an unknown type, which keeps reading in step with
			// the saved layout.
			Challenge c = mPack.getChallenge(in.readInt());
			int counter = in.readInt();
			int limit = in.readInt();
			int reward = in.readInt();
			if (c != null) {
				c.mCounter = counter;
				c.mLimit = limit;
				c.mReward = reward;
				challenge = c;
			}
		}
		// A saved challenge that is already complete keeps the HUD hidden and is not paid again.
		if (challenge == null || challenge.isComplete()) {
			mHudNode.setVisible(false);
		} else {
			updateHud();
		}
	}

	public byte[] writeBlock() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The flag comes first, and the four ints follow only when a challenge is running.
		out.writeBoolean(challenge != null);
		if (challenge != null) {
			out.writeInt(challenge.getType());
			out.writeInt(challenge.mCounter);
			out.writeInt(challenge.mLimit);
			out.writeInt(challenge.mReward);
		}
		return bytes.toByteArray();
	}

	/** Whether a challenge of the type runs and still counts successes. */
	private boolean isRunning(int type) {
		return challenge != null && challenge.getType() == type && !challenge.isComplete();
	}

	/** Rewards a challenge that has just reached its limit; the HUD hides after a while. */
	private void checkComplete() {
		if (challenge == null || !challenge.isComplete()) {
			return;
		}
		// The reward rises as a star from the challenge's icon and flies to the star counter.
		CGGeometry.CGPoint icon = mHudNode.convertToWorldSpace(CGGeometry.CGPointMake(0.5f * HUD_HEIGHT, 0.5f * HUD_HEIGHT));
		mScene.spawnHappyPointOnScreen(icon.x, icon.y, challenge.mReward, false);
		mScene.levelControl.onChallengeSuccess();
		Sounds.getInstance().playSoundRandom(Sounds.LIST_ACHIEVEMENT_POPUP, false, null, 1.0f, 0.0f, 90);

		mIcon.runAction(CCActionInterval.CCBlink.actionWithDuration(CCActionInterval.CCBlink.class, 1.0f, 4));
		// Restarts the delay, so the HUD hides DONE_TIME seconds after this completion.
		mHudNode.stopAllActions();
		mHudNode.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, DONE_TIME),
				CCAction.action(CCActionInstant.CCHide.class)));
	}

	/** Shows the running challenge's icon and progress on the HUD. */
	private void updateHud() {
		if (mIcon == null) {
			mIcon = new CCSprite();
			mIcon.init();
			mIcon.setAnchorPoint(0, 0);
			mHudNode.addChild(mIcon, 0);
			mProgressLabel = LabelTTF.labelWithString("", mScene.constants.fontBold, FONT_SIZE, null);
			mProgressLabel.setAnchorPoint(0, 0.5f);
			mProgressLabel.setPosition(HUD_HEIGHT + 4, 0.5f * HUD_HEIGHT);
			mHudNode.addChild(mProgressLabel, 1);
		}
		mIcon.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(challenge.getIconFrameName()));
		// Scales the icon to exactly the HUD height, up or down.
		mIcon.setScale(HUD_HEIGHT / mIcon.contentSize().height);
		mIcon.setVisible(true);
		// A counter past the limit shows as the limit, so 7 of 5 reads "5/5".
		mProgressLabel.setString(Math.min(challenge.mCounter, challenge.mLimit) + "/" + challenge.mLimit);
		// Cancels a pending hide from an earlier completion.
		mHudNode.stopAllActions();
		mHudNode.setVisible(true);
	}
}
