package com.hg.cloudsandsheep.menu;

import android.graphics.Paint;
import android.graphics.Typeface;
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
import com.hg.cloudsandsheep.Main;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;

/**
 * The pause game screen.
 * 
 */
public class PauseScreen extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate{
	
	/** Width of the background image. */
	private static final float BACKGROUND_WIDTH =303;
	/** Position of the sheep shadow graphic within the background image. */
	protected static final float SHADOW_PADDING_X = 145.5f-1;
	/**
	 * These are protected so that subclasses overriding initSheep can reuse the layout.
	 */
	protected static final float SHADOW_PADDING_Y = 65.0f-2;
	// The sheep consists of parts that shall be animated.
	// Therefore the sheep graphic is split into several superimposed parts.

    /** The distance between the shadow graphic and the body graphic. */
	protected static final float SHEEP_BODY_PADDING_X = -14.0f;
	/** The distance between the shadow graphic and the body graphic. */
	protected static final float SHEEP_BODY_PADDING_Y = 1.0f;
	/** The distance between the body graphic and the tail graphic. */
	private static final float SHEEP_TAIL_PADDING_X = 52.0f;
	/** The distance between the body graphic and the tail graphic. */
	private static final float SHEEP_TAIL_PADDING_Y = -8.0f;
	/** The distance between the body graphic and the head graphic. */
	private static final float SHEEP_HEAD_PADDING_X = 0.0f;
	/** The distance between the body graphic and the head graphic. */
	private static final float SHEEP_HEAD_PADDING_Y = -20.0f;
	
	/** The distance between the head graphic and the head effect graphic. */
	private static final float SHEEP_HEAD_FX_PADDING_X = 14.0f-0.5f;
	/** The distance between the head graphic and the head effect graphic. */
	private static final float SHEEP_HEAD_FX_PADDING_Y = 45.5f;
	
	/** Size of the clickable buttons. */
	private static final float BUTTON_WIDTH = 43;
	/** Size of the clickable buttons. */
	private static final float BUTTON_HEIGHT = 45;
	/** The distance between the buttons and the lower border of the background graphic. */
	private static final float BUTTON_PADDING_Y = 3;
	/** The distance between the buttons and the side borders of the background graphic. */
	private static final float BUTTON_PADDING_X = 4;

	/** Size of the text field with the question. */
	private static final float TEXTFIELD_WIDTH = 209;
	/** Size of the text field with the question. */
	private static final float TEXTFIELD_HEIGHT = 50;
	/** Horizontal position of the center of the text field 
	 * within the background graphic. */
	private static final float TEXTFIELD_PADDING_X = 151;
	/** The distance between the bottom of the background graphic 
	 * and the lowest border of the text field. */
	private static final float TEXTFIELD_PADDING_Y = 8;
	
	/** The opacity of the grey background screen. */
	private static final int OPACITY_BACKGROUND = 124;
	/** The opacity of the shadow below the sheep graphic. */
	protected static final int OPACITY_SHADOW = 50;

	
	/** Tag to identify an action that animates a button. */
	private static final int TAG_BUTTON_ANIM = 42;
	/** Tag to identify an action that animates the head effect. */
	private static final int TAG_ANIM_HEAD_FX = 100;
	
	/** Constant that indicates that no touch processing is active at that time. */
	protected static final int TOUCH_UNDEFINED = 0;
	/** Constant that shows that a finger is directly on a button that was touched down. */
	private static final int TOUCH_BUTTON = 1;
	
	/** Used button indices. */
	protected static final int BUTTON_BACK = 0;
	protected static final int BUTTON_OK = 1;
	
	/** Distance a touch is allowed to wander until canceling a click on a button. */ 
	private static final float TOUCH_TAP_LIMIT = 30* 30;
	
	/** Position on screen where the touch first occurred. */
	private CGGeometry.CGPoint mTouchStart = new CGGeometry.CGPoint();
	
	/** States during touch event handling. An own stats in which the touches are ignored can be 
	 * introduced when screen movement forbids input. */
	protected int mTouchState = TOUCH_UNDEFINED;
	/** Index of the button on which the finger pressed down. */
	protected int mTouchedButton;
	
	/** Game constants, e.g. the fonts. */
	protected Constants mConstants;

	/** Buffer for the graphics. */
	protected MenuGraphics mFrameSupply;
	/** The scene that is behind the grey filter layer. */
	protected CCScene mParentScene;
	/** Composite sprite for the background image. */
	protected CCSprite mBackgroundSprite;
	/** Sprite for the single Sheep Graphic. */
	protected CCSprite mSheepBody;
	/** Sprite for the single Sheep Graphic. */
	protected CCSprite mSheepTail;
	/** Sprite for the single Sheep Graphic. */
	protected CCSprite mSheepHead;
	protected CCSprite mSheepHeadFx;
	
	/** List of all the clickable buttons. */
	private ArrayList<CCSprite> mButtonList;
	/** Button sprite to close the pause screen. */
	private CCSprite mButtonBack;
	/** Button sprite to confirm the question. */
	private CCSprite mButtonOk;
	private LabelTTF mTextfield;
	protected String mQuestionText;

	/**
	 * Only stores references. Sprites are built in init().
	 */
	public PauseScreen(CCScene oldScene, MenuGraphics frameSupply, Constants constants, String question) {
        mFrameSupply = frameSupply;
		mParentScene = oldScene;
		mQuestionText = question;
		mConstants = constants;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hg.android.cocos2d.CCNode#init()
	 */
	@Override
	public void init() {
		super.init();

		mButtonList = new ArrayList<CCSprite>();
		
		// Draw the greying background.
		CGGeometry.CGSize size = CCDirector.sharedDirector().winSize();
		CCLayer.CCLayerColor layer= CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				new CCTypes.ccColor4B(0, 0, 0, OPACITY_BACKGROUND), size.width, size.height);
		layer.setAnchorPoint(0, 0);
		// z -100 puts the full-window tint beneath the background sprite at z 100.
		this.addChild(layer, -100);
		
		mBackgroundSprite = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseBackground());
		mBackgroundSprite.setAnchorPoint(0.5f, 0.5f);
		mBackgroundSprite.setPosition(size.width*0.5f, size.height*0.5f);
		addChild(mBackgroundSprite, 100);
		
		// Back button.
		mButtonBack = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonCancel());
		mButtonBack.setAnchorPoint(0.5f, 0.5f);
		// Right-aligned inside the background: 303 - 4 - 21.5 = 277.5 and 22.5 + 3 = 25.5.
		// Positions are in the background sprite's space.
		mButtonBack.setPosition(BACKGROUND_WIDTH-BUTTON_PADDING_X-BUTTON_WIDTH*.5f, 
				BUTTON_HEIGHT*0.5f+BUTTON_PADDING_Y);
		mBackgroundSprite.addChild(mButtonBack, 10);
		// The list index must equal BUTTON_BACK and BUTTON_OK. These two adds must therefore keep
		// this order.
		mButtonList.add(mButtonBack);
		
		// OK button.
		mButtonOk = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseButtonOk());
		mButtonOk.setAnchorPoint(0.5f, 0.5f);
		// Left-aligned mirror of the back button, at (25.5, 25.5).
		mButtonOk.setPosition(BUTTON_PADDING_X+BUTTON_WIDTH*.5f, 
				BUTTON_HEIGHT*0.5f+BUTTON_PADDING_Y);
		mBackgroundSprite.addChild(mButtonOk, 10);
		mButtonList.add(mButtonOk);

		initSheep();
		initText();
	}

	/**
	 * Constructs the sheep graphic out of several sprites. Is a method to be overwritable
	 * in other screens.
	 */
	protected void initSheep() {
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepShadow());
		shadow.setAnchorPoint(0.5f, 0.5f);
		shadow.setPosition(SHADOW_PADDING_X, SHADOW_PADDING_Y);
		shadow.setOpacity(OPACITY_SHADOW);
		mBackgroundSprite.addChild(shadow, 5);
		
		mSheepBody = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepBody());
		// With anchor (0, 0), each padding offset is measured from the parent sprite's lower-left
		// corner. The same holds for head, head effect and tail.
		mSheepBody.setAnchorPoint(0, 0);
		mSheepBody.setPosition(SHEEP_BODY_PADDING_X, SHEEP_BODY_PADDING_Y);
		shadow.addChild(mSheepBody, 5);
		
		mSheepHead = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepHead());
		mSheepHead.setAnchorPoint(0, 0);
		mSheepHead.setPosition(SHEEP_HEAD_PADDING_X, SHEEP_HEAD_PADDING_Y);
		mSheepBody.addChild(mSheepHead, 5);
		
		mSheepHeadFx = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepHeadFx());
		mSheepHeadFx.setAnchorPoint(0, 0);
		mSheepHeadFx.setPosition(SHEEP_HEAD_FX_PADDING_X, SHEEP_HEAD_FX_PADDING_Y);
		mSheepHead.addChild(mSheepHeadFx, 5);
		startHeadFxAnim();

		mSheepTail = CCSprite.spriteWithSpriteFrame(mFrameSupply.getPauseSheepTail());
		mSheepTail.setAnchorPoint(0, 0);
		mSheepTail.setPosition(SHEEP_TAIL_PADDING_X, SHEEP_TAIL_PADDING_Y);
		// A negative z draws the tail behind the body.
		mSheepBody.addChild(mSheepTail, -5);
	}
	
	/**
	 * Starts the animation of the head effect.
	 */
	private void startHeadFxAnim() {
		// Clears earlier actions so that a repeated call does not stack pulses.
		mSheepHeadFx.stopAllActions();
		CCActionInterval.CCScaleBy action1 = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class,0.5f, 1.1f,0.9f);
		// Scaling by (1.1, 0.9) and then by its reverse returns to the original size. Each cycle
		// therefore lasts 1 s without drifting.
		CCActionInterval.CCSequence action2 = CCActionInterval.CCSequence.actions(action1, action1.reverse());
		CCAction.CCRepeatForever seq = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, action2);
		action2.setTag(TAG_ANIM_HEAD_FX);
		mSheepHeadFx.runAction(seq);
	}
	
	private void initText() {
		// Bold font from the game constants.
		Typeface tf = mConstants.fontBold;
		
		mTextfield = LabelTTF.labelRect(mQuestionText, 
				TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT, Paint.Align.CENTER, tf, 16,
				new CCTypes.ccColor3B(0, 0, 0));
		mTextfield.setAnchorPoint(0.5f, 0);
		mTextfield.setPosition(TEXTFIELD_PADDING_X, TEXTFIELD_PADDING_Y);
		mTextfield.setColor(255, 244, 100);
		
		// This is a drop shadow for the question text. It is offset by (+1, -2), black at half
		// opacity, and at z 4 beneath the text at z 5.
		LabelTTF mText2 = LabelTTF.labelRect(mQuestionText, 
				TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT, Paint.Align.CENTER, tf, 16);
		mText2.setAnchorPoint(0.5f, 0);
		mText2.setPosition(TEXTFIELD_PADDING_X+1, TEXTFIELD_PADDING_Y-2);
		mText2.setColor(0, 0, 0);
		mText2.setOpacity(128);
		mBackgroundSprite.addChild(mText2, 4);
		mBackgroundSprite.addChild(mTextfield, 5);
	}
	
	/**
	 * Finds all sprites that are touched by this position.
	 * 
	 * @param nodeRelatedPos Position relative to the coordinate system of the background sprite.
	 * @return The index in the button list of the touched button. -1 if no button was touched.
	 */
	private int getTouchedButton(CGGeometry.CGPoint nodeRelatedPos) {
		for (CCSprite item : mButtonList) {
			if (onPress(item, nodeRelatedPos))
				return mButtonList.indexOf(item);
		}
		return -1;
	}

	/**
	 * Checks if a position is inside of a sprite by checking all it's bounds.
	 * 
	 * @param item Sprite to check for a hit.
	 * @param p Position.
	 * @return <code>true</code>: Position is inside of sprite, <code>false</code>: Not.
	 */
	private boolean onPress(CCSprite item, CGGeometry.CGPoint p) {
		// Uses the fixed button size, not the frame size or the current scale. For the back button
		// at (277.5, 25.5), the hit area is x 256..299 and y 3..48, with the borders excluded.
		float left = item.position.x - BUTTON_WIDTH * item.anchorPoint().x;
		float right = item.position.x + BUTTON_WIDTH * (1f - item.anchorPoint().x);
		float down = item.position.y - BUTTON_HEIGHT * item.anchorPoint().y;
		float up = item.position.y + BUTTON_HEIGHT * (1f - item.anchorPoint().y);
		return p.x > left && p.x < right && p.y > down && p.y < up;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hg.android.cocos2d.CCNode#onEnter()
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
		// Priority 0 with swallowing on: a touch claimed in ccTouchBegan is not passed on to other
		// targeted delegates.
		dispatcher.addTargetedDelegate(this, 0, true);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hg.android.cocos2d.CCNode#onExit()
	 */
	@Override
	public void onExit() {
		super.onExit();
		CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
		// Must mirror the registration in onEnter. Otherwise the dispatcher keeps delivering
		// touches to this scene after it has left the stage.
		dispatcher.removeDelegate(this);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate#ccTouchBegan(UITouch)
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// While a button press is tracked, further fingers are not claimed.
		if(mTouchState!=TOUCH_UNDEFINED) {
			return false;
		}
		CGGeometry.CGPoint p = touch.locationInView();
		p = CCDirector.sharedDirector().convertToGL(p);
		// The buttons are children of the background sprite, so the hit test needs the touch in
		// its node space. mTouchStart stays in GL space for the drag distance.
		CGGeometry.CGPoint nodeRelatedPos = mBackgroundSprite.convertToNodeSpace(p);
		
		mTouchStart.set(p);
		mTouchedButton = getTouchedButton(nodeRelatedPos);
		if(mTouchedButton!=-1) {
			mTouchState = TOUCH_BUTTON;
			scaleButtonUp(mButtonList.get(mTouchedButton));
			return true;
		} else {
			mTouchState = TOUCH_UNDEFINED;
			// Returning false leaves the touch unclaimed, so it is neither swallowed nor followed
			// by moved or ended events.
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate#ccTouchMoved(UITouch)
	 */
	@Override
	public void ccTouchMoved(UITouch touch) {
		if(mTouchState==TOUCH_UNDEFINED)
			return;
		
		CGGeometry.CGPoint p = touch.locationInView();
		p = CCDirector.sharedDirector().convertToGL(p);
		
		// Cancel the button press when the touch wandered too far from its start.
		float dx = p.x - mTouchStart.x;
		float dy = p.y - mTouchStart.y;
		// Resetting the state makes the later ccTouchEnded return early, so a dragged-off press
		// fires no button.
		if((dx*dx+dy*dy)>TOUCH_TAP_LIMIT) {
			endScaleOnButtons();
			mTouchState = TOUCH_UNDEFINED;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate#ccTouchEnded(UITouch)
	 */
	@Override
	public void ccTouchEnded(UITouch touch) {
		if(mTouchState==TOUCH_UNDEFINED)
			return;
		endScaleOnButtons();

		// Only TOUCH_BUTTON reaches here, and that state is only set for a valid index, so -1
		// never gets here.
		switch(mTouchedButton) {
		case BUTTON_BACK:
			// Close the pause level screen.
			CCDirector.sharedDirector().popScene();
			break;
		case BUTTON_OK:
			// Removes the pause screen before the parent scene is replaced or popped.
			CCDirector.sharedDirector().popScene();
			CCDirector.sharedDirector().setNextScene();
			if(mParentScene instanceof PastureScene) {
				Main main = ((PastureScene)mParentScene).getMain();
				main.richAdPrepare();
				CCScene s = main.getMenuScene();
				MenuTransitions.TransitionPopScene t = MenuTransitions.TransitionPastureToMain.createWithScene(s, 0.5f);
				CCDirector.sharedDirector().replaceScene(t);
			} else {
				// For other scenes pop one more scene.
				CCDirector.sharedDirector().popScene();
			}
			break;
		}
		mTouchState = TOUCH_UNDEFINED;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate#ccTouchCancelled(UITouch)
	 */
	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch runs the same path as a release, including the button action.
		ccTouchEnded(touch);
	}


	@Override
	public void ccKeyUp(android.view.KeyEvent event, int keyCode){
		// Acts like the back button but does not touch mTouchState or the button scaling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Close the pause level screen.
			CCDirector.sharedDirector().popScene();
		}
	}


	/*
	 * (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#visit()
	 */
	@Override
	public void visit() {
		// Draws the paused scene first so that it shows through behind the grey layer and the
		// dialog. This scene's own children are drawn on top of it.
		mParentScene.visit();
		super.visit();
	}
	
	/**
	 * Initiates an animation that scales a button up.
	 * 
	 * @param sp The sprite node that shall be scaled.
	 */
	public void scaleButtonUp(CCSprite sp) {
		// Do not start the scaling when the sprite is already scaling up.
		if(sp.getActionByTag(TAG_BUTTON_ANIM)==null) {
			CCActionInterval.CCScaleTo action = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.1f);
			action.setTag(TAG_BUTTON_ANIM);
			sp.runAction(action);
		}
	}
	
	
	/**
	 * Initiates an animation that scales a button down to it's normal size.
	 * 
	 * @param sp The sprite node that shall be scaled.
	 */
	public void scaleButtonDown(CCSprite sp) {
		CCActionInterval.CCScaleTo action = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f);
		sp.runAction(action);
	}
	
	/**
	 * Removes the ongoing scaling animation on all buttons and scales back the size of each.
	 */
	public void endScaleOnButtons() {
		for(CCSprite item : mButtonList) {
			// Stops a running scale-up first so it cannot fight the scale-down that follows.
			item.stopActionByTag(TAG_BUTTON_ANIM);
			// Smoothly back to standard size.
			scaleButtonDown(item);
		}
	}
}
