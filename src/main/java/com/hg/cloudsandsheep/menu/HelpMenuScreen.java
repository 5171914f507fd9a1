/*
 * Shows a horizontally paged help board, one sign per SIGN_LIST entry, over a shared
 * MenuBackground whose mHelpSignIndex holds the current page. Touches run a small state machine:
 * ccTouchBegan picks a button or a drag, ccTouchMoved can turn a button press into a drag, and
 * update drives the drag and the press-and-hold repeat each frame. Page changes move the centre
 * sign and its neighbours by one screen width and scroll the background with them. Sign sprites
 * are built lazily by signFill, so every path that shows a sign calls it before moving that sign.
 */
package com.hg.cloudsandsheep.menu;

import android.graphics.Paint.Align;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.FrameworkWrapper.SafeAreaInset;

public class HelpMenuScreen extends CCScene implements CCTargetedTouchDelegate {

	/**
	 * Moves and scales use separate tags so that stopping one kind of action never cancels the
	 * other on the same sprite.
	 */
	private static final int	TAG_MOVE			= 1;
	private static final int	TAG_SCALE			= 42;
	
	
	
	private static final float	ARROW_HEIGHT		= 150;
	private static final float	ARROW_PADDING_X		= 50;
	private static final float	ARROW_WIDTH			= 100;
	private static final float	BUTTON_HEIGHT		= 50;
	private static final float	BUTTON_WIDTH		= 50;
	/**
	 * A drag must pass 20 px horizontally before a release counts as a page flip.
	 */
	private static final float	DRAG_LIMIT_X		= 20;
	private static final float	DRAG_SLOW_MOVE		= 0.5f;
	/**
	 * Squared distance: a move farther than 20 px from the press point (20² = 400) cancels a
	 * button press.
	 */
	private static final float	TOUCH_TAP_LIMIT		= 400;
	
	/**
	 * Values for mTouchState; the _HELD states mark an arrow that has already fired once and now
	 * repeats.
	 */
	private static final int	TOUCH_NONE = 0;
	private static final int	TOUCH_DRAG = 1;
	private static final int	TOUCH_BUTTON_BACK			= 10;
	private static final int	TOUCH_BUTTON_NEXT			= 20;
	private static final int	TOUCH_BUTTON_NEXT_HELD		= 21;
	private static final int	TOUCH_BUTTON_PREV			= 23;
	private static final int	TOUCH_BUTTON_PREV_HELD		= 24;

	private static final int	SIGN_GRAPHIC_0 = 0;
	private static final int	SIGN_GRAPHIC_X = 999;
	
	// string resource id, sign content graphic number
	private static final int[][] SIGN_LIST = {
		{ 2131821301,	1 },
		{ 2131821302,	2 },
		{ 2131821335,	3 },
		{ 2131821322,	18 },
		{ 2131821305,	5 },
		{ 2131821307,	7 },
		{ 2131821336,	25 },
		{ 2131821310,	10 },
		{ 2131821337,	22 },
		{ 2131821311,	11 },
		{ 2131821313,	13 },
		{ 2131821314,	14 },
		{ 2131821315,	15 },
		{ 2131821316,	16 },
		{ 2131821320,	19 },
		{ 2131821321,	20 },
	};
	/**
	 * Seconds before a held arrow first steps, then between repeats; BUTTON_HOLD_SECOND also caps
	 * how long a drag may last and still count as a flick.
	 */
	private static final float	BUTTON_HOLD_INITIAL	 = 0.1f;
	private static final float	BUTTON_HOLD_SECOND	 = 0.5f;

	private MenuBackground	mBackground;
	MainGroup				mActivity;
	private CCSprite		mArrowLeft;
	private CCSprite		mArrowRight;
	private CCSprite		mButtonBack;
	private Constants		mConstants;
	private MenuGraphics	mFrameSupply;
	/**
	 * One slot per SIGN_LIST entry; a slot stays null until signFill creates that sign.
	 */
	private CCSprite[]		mSigns;
	private CGSize			mScreenSize;

	private int			mTouchState = TOUCH_NONE;
	private CGPoint		mTouchOrigin = new CGPoint();
	private CCNode		mTouchNode = null;
	/**
	 * Current finger x while dragging; mTouchOldDrag is the x already applied, so each frame moves
	 * the sign only by the difference.
	 */
	private float		mTouchDragX = 0;
	private float		mTouchOldDrag= 0;
	private float		mTouchBackgroundStart = 0;
	/**
	 * Seconds since the touch began or since the last held-arrow step.
	 */
	private float		mTouchTimer = 0;

	public static HelpMenuScreen create(MainGroup activity, Constants c, MenuGraphics f, MenuBackground background) {
		HelpMenuScreen s = new HelpMenuScreen();
		s.mFrameSupply = f;
		s.mConstants = c;
		s.mActivity = activity;
		s.mBackground = background;
		s.init();
		return s;
	}

	/**
	 * Settles a released drag. A short drag (timer ≤ 0.5 s, |dx| between 20 px and half the
	 * screen) flips one page in the drag direction; anything else snaps back. Neighbours are
	 * parked one width off screen on either side, and -1 means no neighbour, which at index 0
	 * falls out of 0 - 1. Example with width 480: a 0.2 s drag of dx = -100 moves to the next
	 * sign, which then slides to x = 240.
	 */
	private void dragEnd() {
		int shownSign = mBackground.mHelpSignIndex;
		
		int nextSign = mBackground.mHelpSignIndex + 1;
		if (nextSign >= SIGN_LIST.length){
			nextSign = -1;
		}

		int prevSign = mBackground.mHelpSignIndex - 1;
		
		if (mTouchTimer <= BUTTON_HOLD_SECOND){
			float dx = mTouchDragX - mTouchOrigin.x;
			if (Math.abs(dx) < mScreenSize.width * 0.5f){
				if (dx < -DRAG_LIMIT_X && nextSign != -1){
					prevSign = shownSign;
					shownSign = nextSign;
					mBackground.mHelpSignIndex = shownSign;
					nextSign = -1;
				}
				else if (dx > DRAG_LIMIT_X && prevSign != -1) {
					nextSign = shownSign;
					shownSign = prevSign;
					mBackground.mHelpSignIndex = shownSign;
					prevSign = -1;
				}
			}
		}
		startMoveAction(mSigns[shownSign], mScreenSize.width * 0.5f, 0.3f);
		if (nextSign != -1){
			signFill(nextSign, mScreenSize.width * 1.5f);
			startMoveAction(mSigns[nextSign], mScreenSize.width * 1.5f, 0.3f);
		}
		if (prevSign != -1){
			signFill(prevSign, mScreenSize.width * -0.5f);
			startMoveAction(mSigns[prevSign], mScreenSize.width * -0.5f, 0.3f);
		}

		onSignArrowsUpdate();
		
		// Computed before the move actions take effect, so this is the distance the shown sign
		// still has to travel; the background follows it by the same amount.
		float dx = mScreenSize.width * 0.5f - mSigns[shownSign].position.x;
		mBackground.startMove(0.3f, dx);

	}

	/**
	 * Moves the centre sign by the finger's movement since the last frame and keeps its neighbours
	 * exactly one width to either side. Once the centre sign goes past an edge, the index
	 * switches. Example with width 480: dragging left drops signX from 240 to -10, so the next
	 * sign, now at 470, becomes the centre.
	 */
	private void dragUpdate(float dt) {

		int nextSign = mBackground.mHelpSignIndex + 1;
		if (nextSign >= SIGN_LIST.length){
			nextSign = -1;
		}
		int prevSign = mBackground.mHelpSignIndex - 1;

		float moveX = mTouchDragX - mTouchOldDrag;

		CCSprite main = mSigns[mBackground.mHelpSignIndex];
		
		float signX = main.position.x + moveX;
		mTouchOldDrag = mTouchDragX;
		main.setPosition(signX, 0);
		
		if (nextSign != -1){
			signFill(nextSign, mScreenSize.width * 1.5f);
			mSigns[nextSign].setPosition(mScreenSize.width + signX, 0);
		}
		if (prevSign != -1){
			signFill(prevSign, mScreenSize.width * -0.5f);
			mSigns[prevSign].setPosition(signX - mScreenSize.width, 0);
		}
		
		if (signX >= mScreenSize.width * 0.5f){
			if (prevSign != -1 && signX > mScreenSize.width){
				mBackground.mHelpSignIndex = prevSign;
				onSignArrowsUpdate();
			}
		}
		else {
			if (nextSign != -1 && signX < 0) {
				mBackground.mHelpSignIndex = nextSign;
				onSignArrowsUpdate();
			}
		}

		// The background follows the total drag offset from where it stood when the touch began,
		// not the per-frame step.
		float dx = mTouchDragX - mTouchOrigin.x;
		mBackground.setOffsetX(mTouchBackgroundStart + dx);
				
	}

	private void leaveScreen() {
		CCDirector dir = CCDirector.sharedDirector();
		// Only replaces the scene while this screen is running, so a repeated back press during
		// the transition does nothing.
		if (dir.runningScene() == this) {
			dir.replaceScene(MenuTransitions.TransitionHelpToMain.createWithScenes(this, mActivity.getMenuScene(),
				0.5f));
		}
	}

	/**
	 * Hit test for a w×h box placed by the node's anchor; for example, an arrow at x = 50 with
	 * anchor 0.5 and width 100 spans 0..100. Hidden nodes never match.
	 */
	private boolean onPress(CGPoint p, CCNode n, float w, float h) {
		if (!n.visible()) {
			return false;
		}

		float left = n.position.x - w * n.anchorPoint().x;
		float bottom = n.position.y - h * n.anchorPoint().y;

		if (left <= p.x && p.x <= left + w) {
			if (bottom <= p.y && p.y <= bottom + h) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows each arrow only while a page exists on that side.
	 */
	private void onSignArrowsUpdate() {
	
		if (mBackground.mHelpSignIndex <= 0){
			startScaleAway(mArrowLeft, 0);
		}
		else {
			startScaleNormal(mArrowLeft);
		}

		if (mBackground.mHelpSignIndex >= SIGN_LIST.length - 1){
			startScaleAway(mArrowRight, 0);
		}
		else {
			startScaleNormal(mArrowRight);
		}
	}

	/**
	 * Pressed arrow right or hold right
	 */
	private void onSignNext() {

		int last = mBackground.mHelpSignIndex;
		mBackground.mHelpSignIndex += 1;
		if (mBackground.mHelpSignIndex >= SIGN_LIST.length - 1){
			startScaleAway(mArrowRight, 0);
		}

		startScaleNormal(mArrowLeft);
		
		mBackground.startMove(0.5f, -mScreenSize.width);

		signFill(mBackground.mHelpSignIndex, mScreenSize.width * 1.5f);
		startMoveAction(mSigns[mBackground.mHelpSignIndex], mScreenSize.width * 0.5f, 0.5f);
		startMoveAction(mSigns[last], mScreenSize.width * -0.5f, 0.5f);
	}

	/**
	 * Pressed arrow left or hold left
	 */
	private void onSignPrev() {

		int last = mBackground.mHelpSignIndex;
		mBackground.mHelpSignIndex -= 1;
		if (mBackground.mHelpSignIndex <= 0){
			startScaleAway(mArrowLeft, 0);
		}

		startScaleNormal(mArrowRight);

		mBackground.startMove(0.5f, mScreenSize.width);
		
		signFill(mBackground.mHelpSignIndex, mScreenSize.width * -0.5f);
		startMoveAction(mSigns[mBackground.mHelpSignIndex], mScreenSize.width * 0.5f, 0.5f);
		startMoveAction(mSigns[last], mScreenSize.width * 1.5f, 0.5f);
	}

	/**
	 * Does nothing if the sign already exists, so it can be called every frame. Otherwise it
	 * builds the board at x, with z-order 2 + index, a content picture named by the zero-padded
	 * graphic number (7 gives sign_content_007.png, 18 gives _018) and the caption text.
	 */
	private void signFill(int index, float x){

		if (mSigns[index] != null){
			return;
		}

		CCSprite sign = CCSprite.spriteWithSpriteFrameName("sign_big.png");
		sign.setAnchorPoint(0.5f, 0);
		sign.setPosition(x, 0);
		addChild(sign, 2 + index);
		mSigns[index] = sign;

		int graphic = SIGN_LIST[index][1];
		if (graphic >= 0 && graphic <= 999){
			
			String file = "" + graphic;
			if (graphic < 10){
				file = "00" + file;
			}
			else if (graphic < 100){
				file = "0" + file;
			}
			CCSprite g = CCSprite.spriteWithSpriteFrameName("sign_content_" + file + ".png");
			g.setAnchorPoint(0, 0);
			sign.addChild(g, 2);

			String text = ResHandler.getString(SIGN_LIST[index][0]);
			createText(text, sign, 12, 194, 40);
		}
		
	}
	
	private void startMoveAction(CCSprite sprite, float x, float time) {
		sprite.stopActionByTag(TAG_MOVE);
		CCAction move = CCActionEase.actionWithAction(CCEaseSineInOut.class,
				CCMoveTo.actionWithDuration(CCMoveTo.class, time, x, 0));
		move.setTag(TAG_MOVE);
		sprite.runAction(move);
	}

	/**
	 * Shrinks the node to zero and then hides it, after an optional delay; hiding also makes
	 * onPress ignore it.
	 */
	private void startScaleAway(CCNode sprite, float delay) {
		sprite.stopActionByTag(TAG_SCALE);
		CCScaleTo timer = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0);
		CCHide hide = CCAction.action(CCHide.class);
		CCAction s;
		if (delay > 0){
			CCDelayTime delayAction = CCActionInterval.actionWithDuration(CCDelayTime.class, delay);
			s = CCSequence.actions(delayAction, timer, hide);
		}
		else {
			s = CCSequence.actions(timer, hide);
		}
		s.setTag(TAG_SCALE);
		sprite.runAction(s);		
	}
	
	/**
	 * Makes the node visible first, since startScaleAway leaves it hidden.
	 */
	private void startScaleNormal(CCNode sprite) {
		sprite.setVisible(true);
		sprite.stopActionByTag(TAG_SCALE);
		CCAction s = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1);
		s.setTag(TAG_SCALE);
		sprite.runAction(s);
	}

	/**
	 * Enlarges a pressed button to 1.2 as touch feedback; startScaleNormal undoes it.
	 */
	private void startScaleUp(CCNode sprite) {
		sprite.stopActionByTag(TAG_SCALE);
		CCAction s = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.2f);
		s.setTag(TAG_SCALE);
		sprite.runAction(s);
	}
	
	
	/**
	 * Slides the current sign in to the screen centre over the given time; it assumes signFill has
	 * already built that sign, as init does.
	 */
	public void animSignAppear(float time){
		startMoveAction(mSigns[mBackground.mHelpSignIndex], mScreenSize.width * 0.5f, time);
	}
	
	public void animSignDisappear(float time){
		startMoveAction(mSigns[mBackground.mHelpSignIndex], mScreenSize.width * 1.5f, time);
	}
	
	// ---------------------------------------------------------------------
	// Menu Scene Behavior
	// ---------------------------------------------------------------------

	@Override
	public void ccKeyUp(KeyEvent event, int key) {
		if (key == KeyEvent.KEYCODE_BACK) {
			leaveScreen();
		}
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		
		// Only one touch is tracked at a time.
		if (mTouchState != TOUCH_NONE){
			return false;
		}

		CGPoint loc = touch.locationInView();
		loc = CCDirector.sharedDirector().convertToGL(loc);

		mTouchTimer = 0;
		mTouchOrigin.set(loc);

		// Buttons
		
		if (mButtonBack != null && onPress(loc, mButtonBack, BUTTON_WIDTH, BUTTON_HEIGHT)) {
			mTouchState = TOUCH_BUTTON_BACK;
			mTouchNode = mButtonBack;
		}
		if (mBackground.mHelpSignIndex > 0 && onPress(loc, mArrowLeft, ARROW_WIDTH, ARROW_HEIGHT)) {
			mTouchState = TOUCH_BUTTON_PREV;
			mTouchNode = mArrowLeft;
		}
		if (mBackground.mHelpSignIndex < SIGN_LIST.length - 1 && onPress(loc, mArrowRight, ARROW_WIDTH, ARROW_HEIGHT)) {
			mTouchState = TOUCH_BUTTON_NEXT;
			mTouchNode = mArrowRight;
		}
		
		// Drag
		
		mTouchDragX = mTouchOrigin.x;
		mTouchOldDrag = mTouchDragX;
		
		mTouchBackgroundStart = mBackground.getOffsetX();

		if (mTouchNode != null){
			startScaleUp(mTouchNode);
			HapticLayer.getInstance().playDefaultButton();
			return true;
		}
		
		// No Button
		
		if (mBackground.isMoving()){
			return false;
		}
		
		mTouchState = TOUCH_DRAG;		
		return true;
		
	}
	
	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch is finished like a release, so a drag still snaps to a page.
		ccTouchEnded(touch);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (mTouchState == TOUCH_NONE) {
			return;
		}
		
		if (mTouchNode != null){
			startScaleNormal(mTouchNode);
		}

		// The _HELD states fall through with no action: the hold steps already ran in update, so
		// releasing only resets the state.
		switch (mTouchState){
		
			case TOUCH_DRAG:
				dragEnd();
				break;
				
			case TOUCH_BUTTON_BACK:
				leaveScreen();
				HapticLayer.getInstance().playDefaultButton();
				break;
				
			case TOUCH_BUTTON_NEXT:
				onSignNext();
				HapticLayer.getInstance().playDefaultButton();
				break;

			case TOUCH_BUTTON_PREV:
				onSignPrev();
				HapticLayer.getInstance().playDefaultButton();
				break;
				
		}
				
		mTouchState = TOUCH_NONE;
		mTouchNode = null;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (mTouchState == TOUCH_NONE) {
			return;
		}
		
		CGPoint loc = touch.locationInView();
		loc = CCDirector.sharedDirector().convertToGL(loc);
		
		float dx = loc.x - mTouchOrigin.x;
		float dy = loc.y - mTouchOrigin.y;

		if (mTouchState == TOUCH_DRAG){
			mTouchDragX = loc.x;
		}
		else {
			// A finger that slides off a button turns into a drag, or into no touch while the
			// background is moving.
			if (dx * dx + dy * dy > TOUCH_TAP_LIMIT){
				if (mTouchNode != null){
					startScaleNormal(mTouchNode);
				}

				if (mBackground.isMoving()){
					mTouchState = TOUCH_NONE;
				}
				else {
					mTouchState = TOUCH_DRAG;					
				}
				mTouchNode = null;
			}
		}
	}

	// ------------------------------
	// Screen Building
	// ------------------------------

	protected LabelTTF createText(String text, CCNode paper, int fontSize, float wrap, float width) {

		// The caption is centred at wrap / 2 + 52 on the sign (149 for wrap 194), 75 px up. A
		// darker copy sits half a pixel down and right behind it, at z -1, as a shadow.
		LabelTTF label = LabelTTF.labelRect(text, wrap, width, Align.CENTER, mConstants.fontRegular, fontSize);
		label.setAnchorPoint(0.5f, 0);
		label.setPosition(wrap * 0.5f + 52, 75);
		label.setColor(0x69, 0x59, 0x0d);

		LabelTTF shadow = LabelTTF.labelRect(text, wrap, width, Align.CENTER, mConstants.fontRegular, fontSize);
		shadow.setAnchorPoint(0, 0);
		shadow.setPosition(0.5f, -0.5f);
		shadow.setColor(0x00, 0x00, 0x00);
		shadow.setOpacity(0x40);

		paper.addChild(label);
		label.addChild(shadow, -1);

		return label;
	}

	/**
	 * The arrows start 0.1 s after the back button.
	 */
	public void hideExtraButtons(){
		startScaleAway(mButtonBack, 0);
		startScaleAway(mArrowLeft, 0.1f);
		startScaleAway(mArrowRight, 0.1f);
	}
		
	@Override
	public void init() {
		super.init();
		
		// Uses the larger of the left and right safe-area insets on both sides, so the controls
		// stay symmetric.
		float inset = Math.max(FrameworkWrapper.getSafeAreaInset(SafeAreaInset.LEFT.ordinal()),
					FrameworkWrapper.getSafeAreaInset(SafeAreaInset.RIGHT.ordinal()));

		mScreenSize = CCDirector.sharedDirector().winSize();

		mButtonBack = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileButtonBack());
		mButtonBack.setAnchorPoint(0.5f, 0.5f);
		mButtonBack.setPosition(25 + inset, 25);
		addChild(mButtonBack, 105);
		// Every control starts at scale 0 and grows in onEnterTransitionDidFinish.
		mButtonBack.setScale(0);

		mArrowLeft = CCSprite.spriteWithSpriteFrame(mFrameSupply.getHelpArrowLeft());
		mArrowLeft.setPosition(ARROW_PADDING_X + inset, mScreenSize.height * 0.5f);
		addChild(mArrowLeft, 106);
		mArrowLeft.setScale(0);

		mArrowRight = CCSprite.spriteWithSpriteFrame(mFrameSupply.getHelpArrowRight());
		mArrowRight.setPosition(mScreenSize.width - ARROW_PADDING_X - inset, mScreenSize.height * 0.5f);
		addChild(mArrowRight, 107);
		mArrowRight.setScale(0);

		mSigns = new CCSprite[SIGN_LIST.length];
		
		// Only the current sign is built, parked off screen to the right until animSignAppear
		// moves it in.
		signFill(mBackground.mHelpSignIndex, mScreenSize.width * 1.5f);		
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		// Priority 0 with touch swallowing, so claimed touches don't reach other delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		
		scheduleUpdate();
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
	
		setScale(1);
		
		// The shared background is moved under this scene at z -1. Passing false keeps its running
		// actions, so its current scroll continues.
		mBackground.removeFromParentAndCleanup(false);
		addChild(mBackground, -1);

		startScaleNormal(mButtonBack);
		
		if (mBackground.mHelpSignIndex> 0){
			startScaleNormal(mArrowLeft);
		}
		if (mBackground.mHelpSignIndex < SIGN_LIST.length - 1){
			startScaleNormal(mArrowRight);
		}
	}

	@Override
	public void onExit() {
		// Unregisters from the shared dispatcher before leaving, so it no longer receives touches
		// once off stage.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
		unscheduleUpdate();
	}

	@Override
	public void update(float dt) {
		
		mTouchTimer += dt;
		
		switch (mTouchState){
		
			case TOUCH_DRAG:
				dragUpdate(dt);
				break;
				
			// A held arrow steps once after 0.1 s, then every 0.5 s. After each step it returns
			// while more pages remain; at the last page it hides the arrow and ends the touch, so
			// nothing steps past the end.
			case TOUCH_BUTTON_NEXT:
				if (mTouchTimer > BUTTON_HOLD_INITIAL){
					onSignNext();
					mTouchState = TOUCH_BUTTON_NEXT_HELD;
					mTouchTimer = 0;
					if (mBackground.mHelpSignIndex < SIGN_LIST.length - 1) {
						return;
					}
					if (mTouchNode != null){
						startScaleAway(mTouchNode, 0);
					}
					mTouchState = TOUCH_NONE;
					mTouchNode = null;
				}
				
				break;

			case TOUCH_BUTTON_NEXT_HELD:
				if (mTouchTimer > BUTTON_HOLD_SECOND){
					onSignNext();
					mTouchTimer = 0;
					if (mBackground.mHelpSignIndex < SIGN_LIST.length - 1) {
						return;
					}
					if (mTouchNode != null){
						startScaleAway(mTouchNode, 0);
					}
					mTouchState = TOUCH_NONE;
					mTouchNode = null;
				}
				break;

			// Same hold pattern toward index 0.
			case TOUCH_BUTTON_PREV:
				if (mTouchTimer > BUTTON_HOLD_INITIAL){
					onSignPrev();
					mTouchState = TOUCH_BUTTON_PREV_HELD;
					mTouchTimer = 0;
					if (mBackground.mHelpSignIndex > 0) {
						return;
					}
					if (mTouchNode != null){
						startScaleAway(mTouchNode, 0);
					}
					mTouchState = TOUCH_NONE;
					mTouchNode = null;
				}
				break;

			case TOUCH_BUTTON_PREV_HELD:
				if (mTouchTimer > BUTTON_HOLD_SECOND){
					onSignPrev();
					mTouchTimer = 0;
					if (mBackground.mHelpSignIndex > 0) {
						return;
					}
					if (mTouchNode != null){
						startScaleAway(mTouchNode, 0);
					}
					mTouchState = TOUCH_NONE;
					mTouchNode = null;
				}
				break;

		}

	}
	
}
