/*
 * Builds a modal sign popup as a full-window node. The constructors only store their inputs, and
 * the board, picture, text and choices are laid out in init. Content for a sign is resolved in
 * init: the challenge sign asks the ChallengeController for a fresh offer, and any other sign
 * supplies its own frame and text. Choices must be added before init, because init places them in
 * a row at the board's bottom. The pasture passes taps to onTap, which works out the choice and
 * calls close. Close tells the SignManager first, then marks the sign read, then calls the
 * callback.
 */
package com.hg.cloudsandsheep.player;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.player.challenges.Challenge;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * Popup of a sign, shown by the SignManager above the pasture: the big sign board over the
 * dimmed pasture, with a picture, a text and, below the text, the choices if there are any.
 * While it is open the pasture passes every tap to it. A tap on a choice picks it, any other tap
 * closes the popup without a choice; either way the callback hears of it once.
 * <p>
 * The popup of a sign shows the sign's content and text; the challenge sign's popup shows the
 * challenge the ChallengeController offers. The sign hears when its popup opens (which only
 * happens when no other popup is open) and is read when it closes.
 */
public class Popup extends CCNode {

	/** Told when the popup closes: the index of the choice tapped, or -1 for none. */
	public interface IOnCloseCallback {
		void onClose(int choice);
	}

	/** Opacity of the black over the pasture. */
	private static final int DIM_OPACITY = 96;
	private static final int FONT_SIZE = 12;
	/** The text's share of the board width. */
	private static final float TEXT_WIDTH = 0.9f;
	/** Space between two choices. */
	private static final float CHOICE_SPACING = 10;
	/** The board grows to its size in this many seconds. */
	private static final float APPEAR_TIME = 0.15f;
	private static final float APPEAR_SCALE = 0.8f;

	protected PastureScene mScene;
	/** The sign whose popup this is, or null. */
	private Sign mSign;
	private String mPictureFrameName;
	private String mText;
	private IOnCloseCallback mCallback;
	private ArrayList<CCNode> mChoices = new ArrayList<CCNode>();
	private CCSprite mBoard;
	/**
	 * Set by close, after which onTap does nothing, so the callback and sign.read happen at most
	 * once.
	 */
	private boolean mClosed = false;

	/** The popup of a sign. */
	public Popup(PastureScene scene, Sign sign) {
		super();
		mScene = scene;
		mSign = sign;
	}

	/**
	 * A popup with a picture (a frame name, or null for none) and a text; the callback may be
	 * null.
	 */
	public Popup(PastureScene scene, String pictureFrameName, String text, IOnCloseCallback callback) {
		super();
		mScene = scene;
		mPictureFrameName = pictureFrameName;
		mText = text;
		mCallback = callback;
	}

	/** Adds a choice, a node with its content size set; before init. */
	public void addChoice(CCNode choice) {
		mChoices.add(choice);
	}

	@Override
	public void init() {
		super.init();
		// The offer is taken when the popup is built, and offerChallenge starts that challenge.
		// Its popup therefore shows a fresh counter, limit and reward.
		if (mSign != null) {
			if (mSign.getSignId() == SignManager.SIGN_ID_CHALLENGE) {
				Challenge offer = mScene.challengeController.offerChallenge();
				mPictureFrameName = offer.getIconFrameName();
				mText = offer.getText();
			} else {
				mPictureFrameName = mSign.getContentFrameName();
				mText = ResHandler.getString(mSign.getTextResId());
			}
		}
		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
		// Covering the whole window lets the dim layer shade everything behind the board.
		setContentSize(winSize.width, winSize.height);

		CCLayer.CCLayerColor dim = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				new CCTypes.ccColor4B(0, 0, 0, DIM_OPACITY));
		addChild(dim, 0);

		mBoard = CCSprite.spriteWithSpriteFrameName("sign_big.png");
		mBoard.setAnchorPoint(0.5f, 0.5f);
		mBoard.setPosition(0.5f * winSize.width, 0.5f * winSize.height);
		addChild(mBoard, 1);
		CGGeometry.CGSize board = mBoard.contentSize();

		// The picture fills the upper part of the board, the text sits below it and the choices
		// take the bottom.
		float textTop = board.height;
		if (mPictureFrameName != null) {
			CCSprite picture = CCSprite.spriteWithSpriteFrameName(mPictureFrameName);
			CGGeometry.CGSize size = picture.contentSize();
			// The picture is only ever shrunk, to fit 90% of the board width and half its height.
			// For a 200×160 board and a 300×100 picture, the scale is min(180/300, 80/100) = 0.6.
			float scale = Math.min(1, Math.min(TEXT_WIDTH * board.width / size.width, 0.5f * board.height / size.height));
			picture.setScale(scale);
			picture.setAnchorPoint(0.5f, 1);
			picture.setPosition(0.5f * board.width, board.height - 5);
			mBoard.addChild(picture, 1);
			// The 5-point top margin plus a 5-point gap under the picture make up the 10.
			textTop = board.height - 10 - scale * size.height;
		}

		LabelTTF label = LabelTTF.labelRect(mText, TEXT_WIDTH * board.width, 0, Paint.Align.CENTER,
				mScene.constants.fontRegular, FONT_SIZE);
		label.setAnchorPoint(0.5f, 1);
		label.setPosition(0.5f * board.width, textTop);
		label.setColor(0x69, 0x59, 0x0d);
		mBoard.addChild(label, 2);

		if (!mChoices.isEmpty()) {
			// Starting at minus one spacing leaves n - 1 gaps between n choices. Two choices 50
			// wide give a width of 110, so the row starts at (board width - 110) / 2.
			float width = -CHOICE_SPACING;
			for (CCNode choice : mChoices) {
				width += choice.contentSize().width + CHOICE_SPACING;
			}
			float x = 0.5f * (board.width - width);
			for (CCNode choice : mChoices) {
				choice.setAnchorPoint(0, 0);
				choice.setPosition(x, 10);
				mBoard.addChild(choice, 3);
				x += choice.contentSize().width + CHOICE_SPACING;
			}
		}

		// The board starts at 80% size and eases to full size.
		mBoard.setScale(APPEAR_SCALE);
		mBoard.runAction(CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class,
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, APPEAR_TIME, 1.0f)));

		// The sign hears of the popup only once everything is built.
		if (mSign != null) {
			mSign.onPopup();
		}
	}

	/** A tap while the popup is open: picks the choice under it, or closes the popup. */
	public void onTap(CGGeometry.CGPoint glPos) {
		if (mClosed) {
			return;
		}
		int choice = -1;
		// Choices are anchored at (0, 0), so each one's own space puts its rectangle at 0 to its
		// size. The first choice whose rectangle contains the tap, edges included, wins.
		for (int i = 0; i < mChoices.size(); i++) {
			CCNode node = mChoices.get(i);
			CGGeometry.CGPoint p = node.convertToNodeSpace(glPos);
			CGGeometry.CGSize size = node.contentSize();
			if (p.x >= 0 && p.y >= 0 && p.x <= size.width && p.y <= size.height) {
				choice = i;
				break;
			}
		}
		close(choice);
	}

	/** Takes the popup off the pasture, then the sign is read and the callback told. */
	private void close(int choice) {
		mClosed = true;
		// The SignManager is told before the sign is read and the callback runs.
		mScene.signManager.removePopup();
		removeFromParentAndCleanup(true);
		if (mSign != null) {
			mSign.read();
		}
		if (mCallback != null) {
			mCallback.onClose(choice);
		}
	}
}
