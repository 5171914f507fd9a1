/*
 * Shows a modal question over the scene beneath it: that scene is drawn first, then a dim
 * full-window layer and a centred background carrying two buttons, a title and an animated sheep.
 * init builds the whole tree once, and a subclass decides in initSheep whether the shadow is built
 * before the sheep parts are put on it. While the popup is on stage it receives targeted touches.
 * ccTouchBegan hit-tests the buttons and records the index and start point, and ccTouchMoved drops
 * the press once the finger drifts too far. The subclass's ccTouchEnded acts on mTouchedButton and
 * must set mTouchState back to 0, or no later touch is claimed.
 */
package com.hg.cloudsandsheep.menu;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;

import java.util.ArrayList;

/**
 * Base of the modal popups (pause, delete game, quit): a dimmed overlay over the parent scene, a
 * background sprite with a sheep and a row of buttons. Subclasses handle the released button in
 * ccTouchEnded; mTouchedButton is its index in mButtonList.
 */
public abstract class MenuPopup extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/** Size of the clickable buttons. */
	private static final float BUTTON_WIDTH = 43;
	/** Size of the clickable buttons. */
	private static final float BUTTON_HEIGHT = 45;
	/** The distance between the buttons and the lower border of the background graphic. */
	private static final float BUTTON_PADDING_Y = 3;
	/** The distance between the buttons and the side borders of the background graphic. */
	private static final float BUTTON_PADDING_X = 4;

	/** Height of the text field with the question; it spans the room between the buttons. */
	private static final float TEXTFIELD_HEIGHT = 50;
	/** The distance between the bottom of the background graphic and the text field. */
	private static final float TEXTFIELD_PADDING_Y = 8;

	/** Position of the sheep shadow graphic within the background image. */
	private static final float SHADOW_PADDING_Y = 63;
	// The sheep consists of parts that shall be animated.
	// Therefore the sheep graphic is split into several superimposed parts.

	/** The distance between the shadow graphic and the body graphic. */
	private static final float SHEEP_BODY_PADDING_X = -14.0f;
	/** The distance between the shadow graphic and the body graphic. */
	private static final float SHEEP_BODY_PADDING_Y = 1.0f;
	/** The distance between the body graphic and the tail graphic. */
	private static final float SHEEP_TAIL_PADDING_X = 52.0f;
	/** The distance between the body graphic and the tail graphic. */
	private static final float SHEEP_TAIL_PADDING_Y = -8.0f;
	/** The distance between the body graphic and the head graphic. */
	private static final float SHEEP_HEAD_PADDING_X = 0.0f;
	/** The distance between the body graphic and the head graphic. */
	private static final float SHEEP_HEAD_PADDING_Y = -20.0f;
	/** The distance between the head graphic and the head effect graphic. */
	private static final float SHEEP_HEAD_FX_PADDING_X = 14.0f - 0.5f;
	/** The distance between the head graphic and the head effect graphic. */
	private static final float SHEEP_HEAD_FX_PADDING_Y = 45.5f;

	/** The opacity of the grey background screen. */
	private static final int OPACITY_BACKGROUND = 124;
	/** The opacity of the shadow below the sheep graphic. */
	private static final int OPACITY_SHADOW = 50;

	/** Tag to identify an action that animates a button. */
	private static final int TAG_BUTTON_ANIM = 42;
	/** Tag to identify an action that animates the head effect. */
	private static final int TAG_ANIM_HEAD_FX = 100;

	/** Constant that indicates that no touch processing is active at that time. */
	private static final int TOUCH_UNDEFINED = 0;
	/** Constant that shows that a finger is directly on a button that was touched down. */
	private static final int TOUCH_BUTTON = 1;

	/** Distance a touch is allowed to wander until canceling a click on a button. */
	private static final float TOUCH_TAP_LIMIT = 30 * 30;

	protected MainGroup mMain;
	/**
	 * Drawn under the popup in every visit, so it must be set before the popup is shown.
	 */
	protected CCScene mParentScene;
	protected MenuGraphics mFrameSupply;
	protected Constants mConstants;
	protected String mTitle;

	protected CCSprite mBackgroundSprite;
	protected CCSprite mSheepShadow;
	/**
	 * Created in init and null before it, so touch handling needs init to have run.
	 */
	protected ArrayList<CCSprite> mButtonList;

	/** 0 while no button is pressed. */
	protected int mTouchState = TOUCH_UNDEFINED;
	/**
	 * Index into mButtonList of the pressed button, or -1 after a touch that hit none; it is
	 * meaningful only while mTouchState is TOUCH_BUTTON.
	 */
	protected int mTouchedButton;

	/** Position on screen where the touch first occurred. */
	private CGGeometry.CGPoint mTouchStart = new CGGeometry.CGPoint();

	/**
	 * Only stores references. Sprites are built in init().
	 */
	public MenuPopup(MainGroup main, CCScene parentScene, MenuGraphics frameSupply, Constants constants, String title) {
		mMain = main;
		mParentScene = parentScene;
		mFrameSupply = frameSupply;
		mConstants = constants;
		mTitle = title;
	}

	public MainGroup getMain() {
		return mMain;
	}

	/**
	 * Builds the popup: overlay, background, buttons, title and sheep. Button 0 cancels, button
	 * 1 confirms.
	 */
	@Override
	public void init() {
		// Runs the plain scene set-up before any child is added.
		sceneInit();

		mButtonList = new ArrayList<CCSprite>();

		// Draw the greying background.
		CGGeometry.CGSize size = CCDirector.sharedDirector().winSize();
		// The layer spans the whole window at alpha 124 of 255. Its z of -100 keeps it under the
		// background sprite, which sits at z 100.
		CCLayer.CCLayerColor layer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				new CCTypes.ccColor4B(0, 0, 0, OPACITY_BACKGROUND), size.width, size.height);
		layer.setAnchorPoint(0, 0);
		addChild(layer, -100);

		mBackgroundSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuPopupBackground());
		mBackgroundSprite.setAnchorPoint(0.5f, 0.5f);
		// The background is centred in the window.
		mBackgroundSprite.setPosition(size.width * 0.5f, size.height * 0.5f);
		addChild(mBackgroundSprite, 100);
		// The children below are placed in the background's own space, measured from its
		// lower-left corner, so only its width is needed.
		float width = mBackgroundSprite.contentSize().width;

		// Cancel button, right-aligned inside the background. The list index is the button's
		// number, so the adds keep this order.
		CCSprite buttonCancel = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonCancel());
		buttonCancel.setAnchorPoint(0.5f, 0.5f);
		// For example, the centre lands at x = width - 4 - 21.5 = width - 25.5 and y = 22.5 + 3 =
		// 25.5, so the button sits 4 units in from the right edge and 3 up from the bottom.
		buttonCancel.setPosition(width - BUTTON_PADDING_X - BUTTON_WIDTH * 0.5f,
				BUTTON_HEIGHT * 0.5f + BUTTON_PADDING_Y);
		mBackgroundSprite.addChild(buttonCancel, 10);
		mButtonList.add(buttonCancel);

		// OK button, the left-aligned mirror of the cancel button.
		CCSprite buttonOk = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonOk());
		buttonOk.setAnchorPoint(0.5f, 0.5f);
		// The centre lands at x = 4 + 21.5 = 25.5, on the same row (y 25.5) as the cancel button.
		buttonOk.setPosition(BUTTON_PADDING_X + BUTTON_WIDTH * 0.5f,
				BUTTON_HEIGHT * 0.5f + BUTTON_PADDING_Y);
		mBackgroundSprite.addChild(buttonOk, 10);
		mButtonList.add(buttonOk);

		// init never builds mSheepShadow itself, so a subclass's initSheep decides when the shadow
		// is built. The title is added after the sheep.
		initSheep();
		initText();
	}

	/**
	 * Initialises the scene itself, without any popup content.
	 */
	protected void sceneInit() {
		super.init();
	}

	/**
	 * Puts the parts of the pause sheep onto mSheepShadow, so initSheepShadow must have run.
	 * Popups with another sheep override this.
	 */
	protected void initSheep() {
		CCSprite body = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepBody());
		// With anchor (0, 0), each padding offset is measured from the parent sprite's lower-left
		// corner. The same holds for head, head effect and tail.
		body.setAnchorPoint(0, 0);
		body.setPosition(SHEEP_BODY_PADDING_X, SHEEP_BODY_PADDING_Y);
		// The body is a child of the shadow, so it moves with the shadow.
		mSheepShadow.addChild(body, 5);

		CCSprite head = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepHead());
		head.setAnchorPoint(0, 0);
		head.setPosition(SHEEP_HEAD_PADDING_X, SHEEP_HEAD_PADDING_Y);
		// Being the body's child, the head follows any change to the body.
		body.addChild(head, 5);

		CCSprite headFx = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepHeadFx());
		headFx.setAnchorPoint(0, 0);
		headFx.setPosition(SHEEP_HEAD_FX_PADDING_X, SHEEP_HEAD_FX_PADDING_Y);
		// Offsets add up through the parents: inside the body, the effect's lower-left corner lies
		// at (0 + 13.5, -20 + 45.5) = (13.5, 25.5).
		head.addChild(headFx, 5);
		startHeadFxAnim(headFx);

		CCSprite tail = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepTail());
		tail.setAnchorPoint(0, 0);
		// Inside the body, the tail's lower-left corner sits at (52, -8).
		tail.setPosition(SHEEP_TAIL_PADDING_X, SHEEP_TAIL_PADDING_Y);
		// A negative z draws the tail behind the body.
		body.addChild(tail, -5);
	}

	/**
	 * The shadow the sheep stands on, in the middle of the background.
	 */
	protected void initSheepShadow() {
		mSheepShadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepShadow());
		mSheepShadow.setAnchorPoint(0.5f, 0.5f);
		// With anchor (0.5, 0.5), this puts the shadow's centre midway across the background and
		// 63 units above its bottom edge.
		mSheepShadow.setPosition(mBackgroundSprite.contentSize().width * 0.5f, SHADOW_PADDING_Y);
		mSheepShadow.setOpacity(OPACITY_SHADOW);
		mBackgroundSprite.addChild(mSheepShadow, 5);
	}

	/**
	 * Starts the animation of the head effect.
	 */
	private void startHeadFxAnim(CCSprite headFx) {
		// Each step stretches x by 1.1 and squashes y by 0.9 over 0.5 s.
		CCActionInterval.CCScaleBy action1 = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.5f, 1.1f, 0.9f);
		// Scaling by (1.1, 0.9) and then by its reverse returns to the original size, so each
		// cycle lasts 1 s without drifting.
		CCActionInterval.CCSequence action2 = CCActionInterval.CCSequence.actions(action1, action1.reverse());
		CCAction.CCRepeatForever seq = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, action2);
		// The tag lets the endless action be found or stopped on headFx.
		seq.setTag(TAG_ANIM_HEAD_FX);
		headFx.runAction(seq);
	}

	/**
	 * The title between the two buttons, in yellow over a drop shadow.
	 */
	private void initText() {
		float width = mBackgroundSprite.contentSize().width;
		// The buttons' inner edges lie at 4 + 43 = 47 from either side, so the label takes exactly
		// the gap between them: width - 94.
		float textWidth = width - 2 * (BUTTON_PADDING_X + BUTTON_WIDTH);

		LabelTTF text = LabelTTF.labelRect(mTitle, textWidth, TEXTFIELD_HEIGHT, Paint.Align.CENTER,
				mConstants.fontBold, 16, new CCTypes.ccColor3B(0, 0, 0));
		// Anchor (0.5, 0) makes the position the label's bottom centre, so its 50-high box spans y
		// 8 to 58 above the background's bottom.
		text.setAnchorPoint(0.5f, 0);
		text.setPosition(width * 0.5f, TEXTFIELD_PADDING_Y);
		// The text colour (255, 244, 100) is set after creation.
		text.setColor(255, 244, 100);

		// The drop shadow is offset by (+1, -2), black at half opacity, beneath the text.
		LabelTTF shadow = LabelTTF.labelRect(mTitle, textWidth, TEXTFIELD_HEIGHT, Paint.Align.CENTER,
				mConstants.fontBold, 16);
		shadow.setAnchorPoint(0.5f, 0);
		shadow.setPosition(width * 0.5f + 1, TEXTFIELD_PADDING_Y - 2);
		shadow.setColor(0, 0, 0);
		shadow.setOpacity(128);
		mBackgroundSprite.addChild(shadow, 4);
		mBackgroundSprite.addChild(text, 5);
	}

	/**
	 * Finds the button touched at this position.
	 * 
	 * @param nodeRelatedPos Position relative to the coordinate system of the background sprite.
	 * @return The index in the button list of the touched button. -1 if no button was touched.
	 */
	private int getTouchedButton(CGGeometry.CGPoint nodeRelatedPos) {
		// The first match in list order wins; -1 means no button holds the point.
		for (int i = 0; i < mButtonList.size(); i++) {
			if (onPress(mButtonList.get(i), nodeRelatedPos))
				return i;
		}
		return -1;
	}

	/**
	 * Checks if a position is inside of a button, using the fixed button size.
	 */
	private boolean onPress(CCSprite item, CGGeometry.CGPoint p) {
		// The box comes from the fixed BUTTON_WIDTH and BUTTON_HEIGHT, not from the sprite's size
		// or scale. So a button scaled up while pressed keeps the same hit area.
		float left = item.position.x - BUTTON_WIDTH * item.anchorPoint().x;
		float right = item.position.x + BUTTON_WIDTH * (1f - item.anchorPoint().x);
		float down = item.position.y - BUTTON_HEIGHT * item.anchorPoint().y;
		float up = item.position.y + BUTTON_HEIGHT * (1f - item.anchorPoint().y);
		// For the OK button at (25.5, 25.5) with anchor 0.5, the box runs x 4 to 47 and y 3 to 48.
		// The comparisons are strict, so a point exactly on an edge misses.
		return p.x > left && p.x < right && p.y > down && p.y < up;
	}

	@Override
	public void onEnter() {
		// Registering on enter and removing on exit keeps touch delivery limited to the time the
		// popup is on stage.
		super.onEnter();
		// Priority 0 with swallowing on: a touch claimed in ccTouchBegan is not passed on.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		super.onExit();
		// After this call the dispatcher no longer holds the popup, so a popped popup gets no
		// further touches.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// While a button press is tracked, further fingers are not claimed.
		if (mTouchState != TOUCH_UNDEFINED) {
			return false;
		}
		CGGeometry.CGPoint p = touch.locationInView();
		// convertToGL turns view coordinates, with the origin at the top left, into GL
		// coordinates, with the origin at the bottom left.
		p = CCDirector.sharedDirector().convertToGL(p);
		// The buttons are children of the background sprite, so the hit test needs the touch in
		// its node space. mTouchStart stays in GL space for the drag distance.
		CGGeometry.CGPoint nodeRelatedPos = mBackgroundSprite.convertToNodeSpace(p);

		mTouchStart.set(p);
		// On -1 the method returns false and the touch goes on to other delegates, with
		// mTouchState left at 0.
		mTouchedButton = getTouchedButton(nodeRelatedPos);
		if (mTouchedButton != -1) {
			mTouchState = TOUCH_BUTTON;
			// The pressed button grows to scale 1.1 over 0.1 s.
			scaleButtonUp(mButtonList.get(mTouchedButton));
			// Claiming the touch makes the dispatcher send its move, end and cancel events to this
			// popup.
			return true;
		}
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		// Once a press is dropped, further moves of the same finger are ignored.
		if (mTouchState == TOUCH_UNDEFINED)
			return;

		CGGeometry.CGPoint p = touch.locationInView();
		p = CCDirector.sharedDirector().convertToGL(p);

		// A press that wandered too far from its start fires no button.
		float dx = p.x - mTouchStart.x;
		float dy = p.y - mTouchStart.y;
		// Squared distances are compared, so no root is needed: dx 20 and dy 25 give 400 + 625 =
		// 1025 > 900, which drops the press.
		if ((dx * dx + dy * dy) > TOUCH_TAP_LIMIT) {
			endScaleOnButtons();
			// With the state back at 0, the release that follows fires no button.
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch runs the same path as a release, including the button action.
		ccTouchEnded(touch);
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// Back closes the popup, like its cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CCDirector.sharedDirector().popScene();
		}
	}

	@Override
	public void visit() {
		// Draws the scene below first so that it shows through behind the grey layer and the
		// popup.
		mParentScene.visit();
		// The popup's own children are drawn after the parent scene, so they end up on top.
		super.visit();
	}

	/**
	 * Scales a button up while it is pressed, unless it already is.
	 */
	private void scaleButtonUp(CCSprite sp) {
		// A finished action no longer shows up under its tag, so a later press can start a new
		// scale-up.
		if (sp.getActionByTag(TAG_BUTTON_ANIM) == null) {
			CCActionInterval.CCScaleTo action = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.1f);
			action.setTag(TAG_BUTTON_ANIM);
			sp.runAction(action);
		}
	}

	/**
	 * Scales every button back to normal after a press.
	 */
	protected void endScaleOnButtons() {
		// Every button is reset, so this does not depend on mTouchedButton being valid.
		for (CCSprite item : mButtonList) {
			// Stops a running scale-up first so it cannot fight the scale-down that follows.
			item.stopActionByTag(TAG_BUTTON_ANIM);
			// Each button returns to scale 1 over 0.1 s.
			item.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f));
		}
	}
}
