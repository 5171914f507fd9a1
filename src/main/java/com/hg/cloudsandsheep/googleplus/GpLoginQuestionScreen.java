/*
 * Shows a popup that asks the player to sign in through the main activity's Google Plus helper or
 * to play as a guest, drawn over the main menu scene. init builds a dimming layer and a centred
 * node that holds the popup background with two labels and two sprite buttons, each with a sheep
 * built from sprites. onEnter registers the scene as a touch delegate that swallows the touches it
 * claims, and onExit removes it. A touch that starts on a button stores that button's index;
 * moving more than 30 points cancels it, and lifting runs the button's action. The back key and
 * the guest button both pop the scene.
 */
package com.hg.cloudsandsheep.googleplus;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.MenuGraphics;

import java.util.ArrayList;

public class GpLoginQuestionScreen extends CCScene implements CCTargetedTouchDelegate {

	public static final boolean FACEBOOK_FORCE_DIALOG_AUTH = false;

	public static final String FACEBOOK_PERMISSIONS = "publish_stream , user_photos";

	/**
	 * Hit box size that onPress uses for both buttons, whatever the size of their sprite frames.
	 */
	private static final float BUTTON_HEIGHT = 45.0f;

	/**
	 * The button ids are also indices into mButtonList; initButtons must add login before guest,
	 * since add(1, ...) on an empty list throws IndexOutOfBoundsException.
	 */
	private static final int BUTTON_LOGIN = 0;

	private static final int BUTTON_GUEST = 1;

	private static final float BUTTON_WIDTH = 148.0f;

	private static final float HEIGHT_QUESTION = 25.0f;

	private static final float HEIGHT_TEXT_GUEST = 35.0f;

	private static final float HEIGHT_TEXT_LOGIN = 35.0f;

	private static final float NODE_HEIGHT = 150.0f;

	private static final float NODE_WIDTH = 304.0f;

	private static final float POSITION_X_BACKGROUND = 152.0f;

	private static final float POSITION_X_BUTTON_GUEST = 2.0f;

	private static final float POSITION_X_BUTTON_LOGIN = 1.5f;

	private static final float POSITION_X_GUEST = 74.0f;

	private static final float POSITION_X_LOGIN = 95.0f;

	private static final float POSITION_X_QUESTION = 151.0f;

	private static final float POSITION_Y_BACKGROUND = 65.5f;

	private static final float POSITION_Y_BUTTON = 12.0f;

	private static final float POSITION_Y_GUEST = 25.0f;

	private static final float POSITION_Y_LOGIN = 25.0f;

	private static final float POSITION_Y_QUESTION = 17.0f;

	/**
	 * Means no touch is tracked, and is also what getTouchedButtonId returns when no button
	 * contains the point.
	 */
	protected static final int TOUCH_UNDEFINED = -1;

	private static final float WIDTH_BLACK_BODY = 100.0f;
	private static final float WIDTH_QUESTION = 242.0f;
	private static final float WIDTH_TEXT_GUEST = 138.0f;
	private static final float WIDTH_TEXT_LOGIN = 99.0f;

	private static final int FONT_SIZE = 20;

	private CCSprite mBackground;
	private CCSprite mButtonGuest;
	private CCSprite mButtonLogin;
	private Constants mConstants;
	private MenuGraphics mFrameSupply;
	private String mHeadline;
	private MainMenuScene mMenuScene;
	private CCNode mMainNode;

	private String mQuestion;
	/**
	 * Kept in GL coordinates, not node space, because ccTouchMoved compares it with GL points.
	 */
	protected CGPoint mTouchStart = new CGPoint();
	/**
	 * Holds the id of the pressed button while a touch is tracked, else TOUCH_UNDEFINED.
	 */
	protected int mTouchState = TOUCH_UNDEFINED;

	protected ArrayList<CCSprite> mButtonList;

	public GpLoginQuestionScreen(MainMenuScene menuScene, MenuGraphics frameSupply) {
		super();
		mMenuScene = menuScene;
		mFrameSupply = frameSupply;
		mQuestion = ResHandler.getString(2131820866);
		mHeadline = ResHandler.getString(2131820864);
		// Needed by createText for the font, so it must be set before init builds any label.
		mConstants = mMenuScene.getConstants();

		// Stays empty until init runs, so touches before then hit no button.
		mButtonList = new ArrayList<CCSprite>();
	}

	private void initBackground() {
		mBackground = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuPopupBackground());
		// Bottom-centre anchor at x 152, half of NODE_WIDTH 304, centres the background
		// horizontally in the main node.
		mBackground.setAnchorPoint(0.5f, 0);
		mBackground.setPosition(POSITION_X_BACKGROUND, POSITION_Y_BACKGROUND);
		mMainNode.addChild(mBackground);

		// add text
		ccColor3B textColor = new ccColor3B(255, 244, 100);
		ccColor3B shadowColor = new ccColor3B(0, 0, 0);
		createText(mQuestion, mBackground, 0, FONT_SIZE, WIDTH_QUESTION, HEIGHT_QUESTION, POSITION_X_QUESTION, POSITION_Y_QUESTION, textColor, shadowColor);

		textColor = new ccColor3B(255, 255, 255);
		// The headline sits at y 17 + 25 = 42, directly above the question line.
		createText(mHeadline, mBackground, 0, FONT_SIZE, WIDTH_QUESTION, HEIGHT_QUESTION, POSITION_X_QUESTION, POSITION_Y_QUESTION + HEIGHT_QUESTION,
				textColor, shadowColor);
	}

	private void initBlackSheep() {
		// init body
		CCSprite sheepBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFacebookFrameSheepBlackBody());
		// Mirrored horizontally; z -1 draws the body behind the login button sprite itself.
		sheepBody.setScaleX(-1);
		sheepBody.setAnchorPoint(0.5f, 0);
		sheepBody.setPosition(107.0f, POSITION_Y_BUTTON + 4);
		mButtonLogin.addChild(sheepBody, -1);

		// init tail
		CCSprite sheepTail = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFacebookFrameSheepBlackTail());
		sheepTail.setAnchorPoint(1, 0);
		// The tail is a child of the body, so (100, 16) is in the body's own space.
		sheepTail.setPosition(100, 16);
		sheepBody.addChild(sheepTail, -1);

		// init head
		CCSprite sheepHead = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFacebookFrameSheepBlackHead());
		sheepHead.setScaleX(-1);
		sheepHead.setAnchorPoint(0.5f, 0);
		// At x 95 + 32 = 127 in the button's space; z 1 draws the head in front of the button.
		sheepHead.setPosition(POSITION_X_LOGIN + 32, POSITION_Y_BUTTON + 11);
		mButtonLogin.addChild(sheepHead, 1);

		// init eyes
		CCSprite sheepEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFacebookFrameSheepBlackEyes());
		sheepEyes.setAnchorPoint(0, 0);
		sheepEyes.setPosition(0, 0);
		sheepHead.addChild(sheepEyes, 1);
	}

	private void initButtonGuest() {
		mButtonGuest = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFacebookFramePlayAsGuestBackground());
		mButtonGuest.setAnchorPoint(1, 0);
		// With anchor (1, 0) at x 304 + 2 = 306, the right edge sits just past the node; onPress
		// then gives a hit box from x 158 to 306.
		mButtonGuest.setPosition(NODE_WIDTH + POSITION_X_BUTTON_GUEST, POSITION_Y_BUTTON);
		mButtonList.add(BUTTON_GUEST, mButtonGuest);
		mMainNode.addChild(mButtonGuest);

		// add text
		String text = ResHandler.getString(2131820831);
		ccColor3B textColor = new ccColor3B(255, 255, 255);
		ccColor3B shadowColor = new ccColor3B(64, 64, 64);
		createText(text, mButtonGuest, 0.5f, FONT_SIZE, WIDTH_TEXT_GUEST, HEIGHT_TEXT_GUEST, POSITION_X_GUEST, POSITION_Y_GUEST, textColor, shadowColor);

		// create sheep
		initWhiteSheep();
	}

	private void initButtonLogin() {
		mButtonLogin = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFacebookFrameButtonLogin());
		mButtonLogin.setAnchorPoint(0, 0);
		// Anchor (0, 0) at x 1.5 gives a hit box from x 1.5 to 149.5 and y 12 to 57, clear of the
		// guest box.
		mButtonLogin.setPosition(POSITION_X_BUTTON_LOGIN, POSITION_Y_BUTTON);
		mButtonList.add(BUTTON_LOGIN, mButtonLogin);
		mMainNode.addChild(mButtonLogin);

		// add text
		String text = ResHandler.getString(2131820863);
		ccColor3B textColor = new ccColor3B(255, 255, 255);
		ccColor3B shadowColor = new ccColor3B(150, 134, 88);
		createText(text, mButtonLogin, 0.5f, FONT_SIZE, WIDTH_TEXT_LOGIN, HEIGHT_TEXT_LOGIN, POSITION_X_LOGIN, POSITION_Y_LOGIN, textColor, shadowColor);

		// create sheep
		initBlackSheep();
	}

	private void initButtons() {
		initButtonLogin();
		initButtonGuest();
	}

	private void initWhiteSheep() {
		// init body
		CCSprite sheepBody = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_standing01.png"));
		sheepBody.setAnchorPoint(0.5f, 0);
		sheepBody.setPosition(35.5f,
				POSITION_Y_BUTTON + 4);
		mButtonGuest.addChild(sheepBody, -1);

		// init tail
		CCSprite sheepTail = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"pause_tail01_normal.png"));
		sheepTail.setAnchorPoint(1, 0);
		sheepTail.setPosition(100, 16);
		sheepBody.addChild(sheepTail, -1);

		// init head
		CCSprite sheepHead = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFacebookFrameSheepWhiteHead());
		sheepHead.setAnchorPoint(0.5f, 0);
		// Head at x 74 - 50 = 24 in the guest button's space.
		sheepHead.setPosition(POSITION_X_GUEST - 50, POSITION_Y_BUTTON + 10);
		mButtonGuest.addChild(sheepHead, 1);

		// init eyes
		CCSprite sheepEyes = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFacebookFrameSheepWhiteEyes());
		sheepEyes.setAnchorPoint(0, 0);
		sheepEyes.setPosition(0, 0);
		sheepHead.addChild(sheepEyes, 1);
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// Back leaves the popup without starting sign-in, like the guest button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CCDirector.sharedDirector().popScene();
		}
	}

	/*****************************************************************************
	 * TOUCH HANDLING
	 *****************************************************************************/

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// A second touch is refused while one is tracked; returning false means the dispatcher
		// sends it no move or end events.
		if (mTouchState != TOUCH_UNDEFINED) {
			return false;
		}
		CGPoint touchPoint = touch.locationInView();
		CGPoint glPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		// Converted into the main node's space because the button positions are in that node.
		touchPoint = mMainNode.convertToNodeSpace(glPoint);
		mTouchStart.set(glPoint);

		int touchedButton = getTouchedButtonId(touchPoint);
		if (touchedButton != TOUCH_UNDEFINED) {
			mTouchState = touchedButton;
			return true;
		}

		mTouchState = TOUCH_UNDEFINED;
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch runs the same action as a lifted one.
		ccTouchEnded(touch);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (mTouchState == TOUCH_UNDEFINED) {
			return;
		}
		switch (mTouchState) {
		case BUTTON_LOGIN:
			// Sign-in is started before the popup is popped, and the pop happens whatever sign-in
			// does later.
			mMenuScene.getMainActivity().googlePlusHelper.beginUserInitiatedSignIn();
			CCDirector.sharedDirector().popScene();
			break;

		case BUTTON_GUEST:
			CCDirector.sharedDirector().popScene();
			break;
		}
		// Reset so that ccTouchBegan accepts the next touch.
		mTouchState = TOUCH_UNDEFINED;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (mTouchState == TOUCH_UNDEFINED) {
			return;
		}

		CGPoint touchPoint = touch.locationInView();
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		float dx = touchPoint.x - mTouchStart.x;
		float dy = touchPoint.y - mTouchStart.y;
		// 900 is 30 squared; for example dx 20 and dy 25 give 400 + 625 = 1025, which drops the
		// press, and ccTouchEnded then does nothing.
		if (dx * dx + dy * dy > 900) {
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	/**
	 * Create a nice awesome LabelTTF.
	 * 
	 * @param text
	 *            The text to be displayed.
	 * @param parent
	 *            The label's parent.
	 * @param anchorY
	 *            Label's anchor Y.
	 * @param fontSize
	 *            The font's size.
	 * @param width
	 *            Label width.
	 * @param height
	 *            Label height.
	 * @param positionX
	 *            Label position X.
	 * @param positionY
	 *            Label position Y.
	 * @param color
	 *            Font color.
	 * @param colorShadow
	 *            Font shadow color.
	 * @return a LabeTTF.
	 */
	protected LabelTTF createText(String text, CCNode parent, float anchorY, int fontSize, float width, float height, float positionX, float positionY,
			ccColor3B color, ccColor3B colorShadow) {

		// The visible label, centred horizontally on its position with the caller's vertical
		// anchor.
		LabelTTF textLabel = LabelTTF.labelRect(text, width, height, Paint.Align.CENTER, mConstants.fontRegular, fontSize, colorShadow);
		textLabel.setAnchorPoint(0.5f, anchorY);
		textLabel.setPosition(positionX, positionY);
		textLabel.setColor(color);

		// A second copy of the text, black at opacity 64, added to the label at z -1 and offset
		// (0.5, -1.5) so it is drawn as a shadow behind it.
		LabelTTF shadow = LabelTTF.labelRect(text, width, height, Paint.Align.CENTER, mConstants.fontRegular, fontSize);
		shadow.setAnchorPoint(0, 0);
		shadow.setPosition(0.5f, -1.5f);
		shadow.setColor(0, 0, 0);
		shadow.setOpacity(64);

		parent.addChild(textLabel);
		textLabel.addChild(shadow, -1);

		return textLabel;
	}

	/**
	 * Get the touched button.
	 * 
	 * @param point
	 *            The touch point.
	 * @return The id of the pressed button.
	 */
	protected int getTouchedButtonId(CGPoint point) // check whether a button was touched
	{
		// Returns the first button whose box contains the point; login is checked first, though
		// the two boxes do not overlap.
		for (CCSprite button : mButtonList) {
			boolean pressed = onPress(button, point);
			if (pressed) {
				// The index equals the BUTTON_ constant because of the order in which initButtons
				// adds the buttons.
				return mButtonList.indexOf(button);
			}
		}
		return TOUCH_UNDEFINED;
	}

	/**
	 * Initialize the ccscene.
	 */
	@Override
	public void init() {
		super.init();

		// background
		CGSize winSize = CCDirector.sharedDirector().winSize();
		// Translucent black (alpha 124) over the whole window at z -100, drawn behind everything
		// else in this scene.
		CCLayerColor background = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(0, 0, 0, 124), winSize.width, winSize.height);
		background.setAnchorPoint(0, 0);
		addChild(background, -100);

		mMainNode = CCNode.node(CCNode.class);
		mMainNode.setContentSize(NODE_WIDTH, NODE_HEIGHT);
		mMainNode.setAnchorPoint(0.5f, 0.5f);
		// Anchor (0.5, 0.5) puts the centre of the 304 by 150 node at the centre of the menu
		// scene's screen size.
		mMainNode.setPosition(mMenuScene.getScreenSize().width * 0.5f, mMenuScene.getScreenSize().height * 0.5f);
		addChild(mMainNode, 0);

		// create graphics
		initBackground();
		// Added after the background at the same z, so the buttons are drawn above it.
		initButtons();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Priority 0 with swallowing on: a touch this scene claims is not passed to later
		// delegates; registering only while on stage stops input once the scene is popped.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	/**
	 * Is the button pressed.
	 * 
	 * @param button
	 *            A menu button.
	 * @param point
	 *            The touch point.
	 * @return weather the button is pressed.
	 */
	protected boolean onPress(CCSprite button, CGPoint point) {
		// The box is left = x - anchorX * 148, right = x + (1 - anchorX) * 148, with the same rule
		// for y using 45; the edges themselves do not count as a hit.
		return point.x > button.position.x - button.anchorPoint().x * BUTTON_WIDTH
				&& point.x < button.position.x + (1 - button.anchorPoint().x) * BUTTON_WIDTH
				&& point.y > button.position.y - button.anchorPoint().y * BUTTON_HEIGHT
				&& point.y < button.position.y + (1 - button.anchorPoint().y) * BUTTON_HEIGHT;
	}

	// draw the main menu behind this popup first
	@Override
	public void visit() {
		// The main menu is drawn each frame before this scene's own nodes, so the dimming layer
		// and popup appear over it.
		mMenuScene.visit();
		super.visit();
	}

}
