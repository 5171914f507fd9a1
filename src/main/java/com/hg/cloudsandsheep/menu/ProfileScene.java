/*
 * Shows a save-slot picker: three slots are rebuilt from stored save summaries each time the scene
 * is entered, and the most recently modified save is preselected if nothing was selected before.
 * Back, delete and start buttons grow or shrink through one tagged scale action, so a new
 * animation always replaces the one running. Touches use a single state code set in ccTouchBegan,
 * cleared in ccTouchMoved once the finger moves past the tap radius, and acted on in ccTouchEnded.
 * Tapping a slot selects it, and tapping the selected slot again starts the game. SaveInformation
 * reads and writes each slot's summary as prefixed SharedPreferences keys.
 */
package com.hg.cloudsandsheep.menu;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.levelchange.LevelScenarioButton;
import com.hg.cloudsandsheep.menu.MenuTransitions.TransitionProfileToMain;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.FrameworkWrapper.SafeAreaInset;

import java.text.DateFormat;
import java.util.Date;

public class ProfileScene extends CCScene implements CCTargetedTouchDelegate {
	
	/**
	 * Shared tag for every scale animation, so stopActionByTag can cancel a running grow or shrink
	 * before another starts.
	 */
	private static final int TAG_SCALE = 42;

	/**
	 * A touch state holds its target as a base plus an index: buttons use 10 to 19 and slots 50 to
	 * 59. For example, the delete button gives 11 and slot 2 gives 52, and ccTouchEnded subtracts
	 * the base again.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_BUTTON_0 = 0 + 10;
	private static final int TOUCH_BUTTON_X = 2 + 17; 
	private static final int TOUCH_SLOT_0 = 0 + 50;
	private static final int TOUCH_SLOT_X = 8 + 51;
	
	/**
	 * Compared with the squared drag distance, so a touch stays a tap within a radius of 20 units.
	 */
	private static final float TOUCH_TAP_LIMIT = 400;
	
	/**
	 * Fixed hit box for every button, whatever the sprite's size, placed around the sprite through
	 * its anchor in onPress.
	 */
	private static final float BUTTON_TOUCH_WIDTH = 70;
	private static final float BUTTON_TOUCH_HEIGHT = 70;
	
	private static final float STAR_OFFSET_Y = 34f;
	private static final float ICON_OFFSET_X = 53f;
	private static final float SHEEP_OFFSET_Y = 17f;
	
	/**
	 * Indices into mButtons, which are also the offsets added to TOUCH_BUTTON_0.
	 */
	private static final int BUTTON_BACK = 0;
	private static final int BUTTON_DELETE = 1;
	private static final int BUTTON_START = 2;
	private static final int BUTTON_COUNT = 3;
	
	private static final int SLOT_COUNT = 3;
	private static final float SLOT_HEIGHT = 60;
	
	private static final float PADDING_BUTTON_LEFT = 5;
	private static final float PADDING_BUTTON_BOTTOM = 5;
	private static final float PADDING_BUTTON_RIGHT = 5;
	private static final float PADDING_BUTTON_BETWEEN = 10;
	
	private static final float BUTTON_OFFSET_X = 15.0f;
	private static final float BUTTON_OFFSET_Y = 4.25f;
	
	MainGroup mActivity;
		
	private CCSprite[] mStar;
	private CCSprite[] mSheep;
	private CCSprite[] mScenario;
	private SaveInformation[] mInfos;

	private CCSprite[] mButtons = new CCSprite[BUTTON_COUNT];
	private CCNode[] mSlots;
	private CCSprite[] mSlotBackLeft;
	private CCSprite[] mSlotBackRight;
	private CCSprite[] mSlotBackMiddle;

	/**
	 * Index of the selected slot, or -1 when no slot is selected; the delete and start buttons are
	 * shown only while this is set.
	 */
	int mCurrentSlot = -1;
	
	private Constants mConstants;	
	private MenuGraphics mFrameSupply;
	private MenuBackground mBackground;
	
	/**
	 * Reset in onEnter and incremented in prepareSlot once for each slot that holds a save.
	 */
	private int mUsedProfiles = 0;

	/**
	 * Touch state shared across the touch callbacks; only one touch is tracked at a time.
	 */
	private int mTouchState = TOUCH_NONE;
	private CGPoint mTouchOrigin = new CGPoint();
	private CCNode mTouchNode = null;
	
	
	/**
	 * Fields are assigned before init because prepareButtons reads mFrameSupply. When no frame
	 * supply is passed, the scene builds its own and loads its textures.
	 */
	public static ProfileScene create(MainGroup activity, Constants constants, MenuGraphics frameSupply, MenuBackground background) {
		
		ProfileScene scene = new ProfileScene();

		if (frameSupply == null){
			frameSupply = new MenuGraphics();
			frameSupply.loadTextures();
		}
		
		scene.mFrameSupply = frameSupply;
		scene.mActivity = activity;
		scene.mConstants = constants;
		scene.mBackground = background;

		scene.init();
		
		return scene;
	}

	private void goBack() {
		CCDirector dir = CCDirector.sharedDirector();
		// Only acts while this scene is the running one, so the back key does nothing while a
		// popup has been pushed over it. Clearing the selection first shrinks the delete and start
		// buttons away.
		if(dir.runningScene() == this) {
			setActiveSlot(-1);
			dir.replaceScene(TransitionProfileToMain.createWithScenes(this, mActivity.getMenuScene(), 0.5f));
		}
	}
	
	/**
	 * Inclusive rectangle test placed through the node's anchor. Example: position (100, 50),
	 * anchor 0.5 and width 70 give x from 65 to 135. Hidden nodes never match, so buttons that
	 * have shrunk away and been hidden cannot be pressed.
	 */
	private boolean onPress(CGPoint currentTouch, CCNode node, float width, float height) {
		if (!node.visible()) return false;
		
		float left = node.position.x - node.anchorPoint().x*width;
		float bottom = node.position.y - node.anchorPoint().y*height;
		
		if (left <= currentTouch.x && currentTouch.x <= left+width &&
			bottom <= currentTouch.y && currentTouch.y <= bottom+height) {
			
			return true;
		}
		
		return false;
	}
	
	private void prepareButtons() {
		// The larger of the left and right safe-area insets is applied on both sides, which keeps
		// the layout symmetric.
		float widthAddition = Math.max(FrameworkWrapper.getSafeAreaInset(SafeAreaInset.LEFT.ordinal()),
									   FrameworkWrapper.getSafeAreaInset(SafeAreaInset.RIGHT.ordinal()));
		
		mButtons[BUTTON_BACK] = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileButtonBack());
		mButtons[BUTTON_START] = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileButtonOk());
		mButtons[BUTTON_DELETE] = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileButtonDelete());
		
		CGSize size = CCDirector.sharedDirector().winSize();
		float xRight = size.width - PADDING_BUTTON_RIGHT - widthAddition;
		// Lays out delete and then start from the right edge leftwards. With a width of 480, no
		// inset and a 60-wide delete sprite, delete is centred at 445 and xRight moves to 405 for
		// start. Start is moved next to the selected slot later in setActiveSlot.
		for (int i = 1; i < BUTTON_COUNT; i++) {
			mButtons[i].setAnchorPoint(0.5f, 0.5f);
			CGSize bSize = mButtons[i].contentSize();
			mButtons[i].setPosition(xRight - bSize.width*0.5f, PADDING_BUTTON_BOTTOM + bSize.height*0.5f);
			xRight = xRight - mButtons[i].contentSize().width - PADDING_BUTTON_BETWEEN;

			this.addChild(mButtons[i]);
			mButtons[i].setScale(0.0f);
		}
		CGSize bSize = mButtons[0].contentSize();
		mButtons[0].setAnchorPoint(0.5f, 0.5f);
		mButtons[0].setPosition(PADDING_BUTTON_LEFT + bSize.width*0.5f + widthAddition,
				PADDING_BUTTON_BOTTOM + bSize.height*0.5f);
		this.addChild(mButtons[0]);
		mButtons[0].setScale(0.0f);
		
		// During init no slot is selected yet, so delete and start begin hidden as well as shrunk.
		if (mCurrentSlot == -1) {
			mButtons[BUTTON_DELETE].setScale(0.0f);
			mButtons[BUTTON_DELETE].setVisible(false);
			
			mButtons[BUTTON_START].setScale(0.0f);
			mButtons[BUTTON_START].setVisible(false);	
		}
		
	}
	
	
	
	private CCNode prepareSlot(int number, float width) {
		// Builds one slot of the given width and a height of 60. Its background sprites and icons
		// are kept in the per-slot arrays, so setActiveSlot can swap their frames later.
		CCNode slot = CCNode.node(CCNode.class);
		slot.setContentSize(width, SLOT_HEIGHT);
		slot.setAnchorPoint(0.5f, 0.5f);
		
		// Left Bg
		CCSprite background = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileSlotBgLeftInactive());
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(0, 0);
		mSlotBackLeft[number] = background;
		float middlePosX = background.contentSize().width;
		slot.addChild(background, 5);
		
		// Right Bg
		background = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileSlotBgRightInactive());
		background.setAnchorPoint(1.0f, 0.0f);
		background.setPosition(width, 0);
		mSlotBackRight[number] = background;
		slot.addChild(background, 6);
		
		// Center Bg
		float sizeBgMiddle = width - background.contentSize().width - middlePosX;
		background = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileSlotBgMiddleInactive());
		background.setAnchorPoint(0.0f, 0.0f);
		background.setPosition(middlePosX, 0);
		slot.addChild(background, -1);
		background.setScaleX(sizeBgMiddle / background.contentSize().width);
		mSlotBackMiddle[number] = background;

		
		// Sheep and Star
		mSheep[number] = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileIconSheepInactive());
		mSheep[number].setPosition(width - ICON_OFFSET_X, SHEEP_OFFSET_Y);
		mSheep[number].setAnchorPoint(1f, 0f);
		slot.addChild(mSheep[number], 10);
		
		mStar[number] = CCSprite.spriteWithSpriteFrame(mFrameSupply.getProfileIconStarInactive());
		mStar[number].setPosition(width - ICON_OFFSET_X, STAR_OFFSET_Y);
		mStar[number].setAnchorPoint(1f, 0f);
		slot.addChild(mStar[number], 12);
		
		
		// Labels
		float usedWidth = 53+5+53+2;
		
		long last = mActivity.savegameLastModified(number);
		// A positive timestamp means the slot holds a save; otherwise mInfos stays null, which
		// askDestroyGame and updateSlots use to tell an empty slot.
		if (last > 0) {
			mUsedProfiles++;
						
			mInfos[number] = SaveInformation.read(number, mActivity.getPreferences(0));
			mInfos[number].lastModified = last;
			
			Date date = new Date(last);
			DateFormat format = DateFormat.getDateTimeInstance();
			String dateString = format.format(date);
			
			CCLabelTTF dateLabel = CCLabelTTF.labelWithString(dateString, mConstants.fontRegular, 12);
			dateLabel.setColor(80, 60, 20);
			dateLabel.setAnchorPoint(0.0f, 0.0f);
			dateLabel.setPosition(53+5, SHEEP_OFFSET_Y);
			slot.addChild(dateLabel, 20);
			
			// Only ever scales down; a short date keeps its natural size.
			if (dateLabel.contentSize().width > width - usedWidth - 20) {
				dateLabel.setScale((width - usedWidth - 20) / dateLabel.contentSize().width);
			}
			

			ItemGraphics itemGraphics = new ItemGraphics();
			mScenario[number] = new LevelScenarioButton(itemGraphics, mInfos[number].scenario, false);
			mScenario[number].init();
			mScenario[number].setPosition(4+14, SHEEP_OFFSET_Y);
			slot.addChild(mScenario[number], 21);
			
			
			// Stored level ids start at 0 but are shown starting at 1.
			LabelTTF level = LabelTTF.labelWithString(ResHandler.getString(R.string.Menu_Story_ProfileLevel) + " " + (mInfos[number].levelId+1), mConstants.fontBold, 16, new ccColor3B(0,0,0));
			level.setAnchorPoint(0f, 0f);
			level.setPosition(53+5, STAR_OFFSET_Y);
			slot.addChild(level, 22);

			CCLabelTTF sheepLabel = CCLabelTTF.labelWithString(""+mInfos[number].sheepcount, mConstants.fontRegular, 12);
			sheepLabel.setColor(80, 60, 20);
			sheepLabel.setAnchorPoint(1f, 0f);
			sheepLabel.setPosition(width - 20, SHEEP_OFFSET_Y);
			slot.addChild(sheepLabel, 24);
			
			CCLabelTTF starLabel = CCLabelTTF.labelWithString(""+mInfos[number].happystars, mConstants.fontRegular, 12);
			starLabel.setColor(80, 60, 20);
			starLabel.setAnchorPoint(1f, 0f);
			starLabel.setPosition(width - 20, STAR_OFFSET_Y);
			// Star count is squeezed to at most 31 units wide so it stays beside its icon.
			if (starLabel.contentSize().width > 31) {
				starLabel.setScale(31 / starLabel.contentSize().width);
			}
			slot.addChild(starLabel, 25);
		}
		else {
			// Hiding the star icon also marks the slot as empty for setActiveSlot, which then
			// keeps the delete button away.
			mStar[number].setVisible(false);
			mSheep[number].setVisible(false);
			LabelTTF empty = LabelTTF.labelWithString(ResHandler.getString(R.string.Menu_Story_ProfileEmpty), mConstants.fontBold, 16, new ccColor3B(0,0,0));
			empty.setAnchorPoint(0.5f, 0.5f);
			empty.setPosition(width*0.5f, 34.25f);
			float maxWidth = width-45;
			if (empty.contentSize().width > maxWidth) {
				empty.setScale(maxWidth / empty.contentSize().width);
			}
			slot.addChild(empty, 20);
		}
		
		return slot;
	}

	private void prepareSlots() {
		mSlots = new CCNode[SLOT_COUNT];
		mInfos = new SaveInformation[SLOT_COUNT];
		mSlotBackLeft = new CCSprite[SLOT_COUNT];
		mSlotBackRight = new CCSprite[SLOT_COUNT];
		mSlotBackMiddle = new CCSprite[SLOT_COUNT];
		mStar = new CCSprite[SLOT_COUNT];
		mSheep = new CCSprite[SLOT_COUNT];
		mScenario = new CCSprite[SLOT_COUNT];
		
		CGSize size = CCDirector.sharedDirector().winSize();
		// Slots take half the screen width but never less than 250.
		float width = Math.max(size.width * 0.5f, 250);
		// slots are spaced 72 apart and centered vertically as a block
		float slotDistance = 72f;
		// 216 is three slot distances, so the block is centred vertically. With a height of 320
		// the top is 268 and the slots are centred at 232, 160 and 88.
		float top = (size.height + 216.00002f)*0.5f;
		
		for (int i = 0; i < SLOT_COUNT; i++) {
			mSlots[i] = prepareSlot(i, width);
			mSlots[i].setAnchorPoint(0.5f, 0.5f);
			mSlots[i].setPosition(size.width*0.5f, top - 0.5f*slotDistance);
			this.addChild(mSlots[i]);
			
			top = top - slotDistance;
		}		
	}
	
	
	/**
	 * Restores the previous slot's inactive frames and then marks the new one active. The arrays
	 * must already be filled by prepareSlots for any index other than -1.
	 */
	private void setActiveSlot(int newIndex) {
		int old = mCurrentSlot;
		
		if (old != -1) {
			mSlotBackLeft[old].setDisplayFrame(mFrameSupply.getProfileSlotBgLeftInactive());
			mSlotBackRight[mCurrentSlot].setDisplayFrame(mFrameSupply.getProfileSlotBgRightInactive());
			mSlotBackMiddle[mCurrentSlot].setDisplayFrame(mFrameSupply.getProfileSlotBgMiddleInactive());
			mSheep[mCurrentSlot].setDisplayFrame(mFrameSupply.getProfileIconSheepInactive());
			mStar[mCurrentSlot].setDisplayFrame(mFrameSupply.getProfileIconStarInactive());
		}
		
		mCurrentSlot = newIndex;
				
		if (mCurrentSlot != -1) {
			mSlotBackLeft[mCurrentSlot].setDisplayFrame(mFrameSupply.getProfileSlotBgLeftActive());
			mSlotBackRight[mCurrentSlot].setDisplayFrame(mFrameSupply.getProfileSlotBgRightActive());
			mSlotBackMiddle[mCurrentSlot].setDisplayFrame(mFrameSupply.getProfileSlotBgMiddleActive());
			mSheep[mCurrentSlot].setDisplayFrame(mFrameSupply.getProfileIconSheepActive());
			mStar[mCurrentSlot].setDisplayFrame(mFrameSupply.getProfileIconStarActive());
			
			if(mStar[mCurrentSlot].visible())
				startScaleNormal(mButtons[BUTTON_DELETE]);
			else
				startScaleAway(mButtons[BUTTON_DELETE], 0.0f);
			
			startScaleNormal(mButtons[BUTTON_START]);
			
			CCNode mCurSlot = mSlots[mCurrentSlot];
			// Start is placed just right of the selected slot: the slot centre plus half its width
			// plus 15, raised by 4.25.
			mButtons[BUTTON_START].setPosition(mCurSlot.position.x + mCurSlot.contentSize().width/2.0f + BUTTON_OFFSET_X, mCurSlot.position.y + BUTTON_OFFSET_Y);
			
		}
		else {
			// On deselect, delete shrinks after a 0.1 s delay while start shrinks at once.
			startScaleAway(mButtons[BUTTON_DELETE], 0.1f);
			startScaleAway(mButtons[BUTTON_START], 0.0f);
		}
	}
	
	private void startGame() {
		if (mCurrentSlot == -1) return;
		
		mBackground.fadeOutLoop();
		// The scene change is queued on the GL view's event queue. The runnable reads mCurrentSlot
		// when it runs, not when it is queued, and fades through white for 0.5 s into the loading
		// screen for that slot.
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
			
			@Override
			public void run() {
				CCTransitionFade fade = CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 0.5f, LoadingScreen.createWithTargetSlot(mCurrentSlot, mActivity, mConstants), new ccColor3B(255,255,255));
				CCDirector.sharedDirector().replaceScene(fade);
			}
		});
	}
	
	/**
	 * Shrinks to zero over 0.3 s and then hides the node, so onPress stops matching it. An
	 * optional delay comes first.
	 */
	private void startScaleAway(CCNode node, float delay) {
		node.stopActionByTag(TAG_SCALE);
		CCScaleTo scale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0.0f);
		CCHide hide = CCAction.action(CCHide.class);
		
		CCAction action;
		if (delay > 0.0f) {
			action = CCSequence.actions(((CCDelayTime)(CCDelayTime.actionWithDuration(CCDelayTime.class, delay))), scale, hide);
		}
		else {
			action = CCSequence.actions(scale, hide);
		}
		action.setTag(TAG_SCALE);
		node.runAction(action);		
	}
	
	private void startScaleNormal(CCNode node) {
		// Made visible first so a node hidden by startScaleAway can grow back to full size in 0.1
		// s.
		node.setVisible(true);
		node.stopActionByTag(TAG_SCALE);
		CCAction scale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f);
		scale.setTag(TAG_SCALE);
		node.runAction(scale);
	}
	
	/**
	 * Press feedback: grows to 1.2 until ccTouchEnded or ccTouchMoved scales it back.
	 */
	private void startScaleUp(CCNode node) {
		node.stopActionByTag(TAG_SCALE);
		CCAction scale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.2f);
		scale.setTag(TAG_SCALE);
		node.runAction(scale);		
	}
	
	/**
	 * Slot nodes are thrown away and rebuilt, so deletions and new saves show whenever the scene
	 * is entered.
	 */
	private void updateSlots() {
		if (mSlots != null) {
			for (int i = 0; i < SLOT_COUNT; i++) {
				if(mSlots[i]!=null){
					mSlots[i].removeFromParentAndCleanup(true);
				}
			}
		}

		prepareSlots();
		
		int lastUpdate = mCurrentSlot;
		// Cleared so setActiveSlot does not treat any slot of the rebuilt arrays as a previous
		// selection.
		mCurrentSlot = -1;

		// last played level
		int newIndex = lastUpdate;
		// With no earlier selection, the save with the largest timestamp wins. If no slot holds a
		// save, index stays 0, so slot 0 is selected.
		if (lastUpdate == -1) {
			int index = 0;
			long time = 0;
			for (int i = 0; i < SLOT_COUNT; i++) {
				if (mInfos[i] != null && mInfos[i].lastModified > time) {
					index = i;
					time = mInfos[i].lastModified;
				}
			}
			newIndex = index;
		}
		
		setActiveSlot(newIndex);	
	}
	
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;
		}
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// A second touch is refused while one is being tracked.
		if (mTouchState != TOUCH_NONE) return false;
		
		CGPoint view = touch.locationInView();
		CGPoint gl = CCDirector.sharedDirector().convertToGL(view);
		CGSize size = CCDirector.sharedDirector().winSize();
		mTouchOrigin.set(gl);
		
		// Buttons are tested first and slots after, and a later match overwrites an earlier one,
		// so a slot wins where the two overlap.
		for (int i = 0; i < mButtons.length; i++) {
			if (onPress(gl, mButtons[i], BUTTON_TOUCH_WIDTH, BUTTON_TOUCH_HEIGHT)) {
				mTouchNode = mButtons[i];
				mTouchState = TOUCH_BUTTON_0 + i;
			}
		}
		
		// Slots react only to touches within the middle half of the screen width.
		if (0.25f*size.width <= gl.x && gl.x <= 0.75f*size.width) {
			for (int i = 0; i < mSlots.length; i++) {
				CGSize contentSize = mSlots[i].contentSize();
				if (onPress(gl, mSlots[i], contentSize.width, contentSize.height)) {
					mTouchState = TOUCH_SLOT_0 + i;
					mTouchNode = mSlots[i];
				}
			}
		}
		
		// Claiming the touch here lets the delegate, registered with swallowing, keep the later
		// events for this touch.
		if (mTouchState != TOUCH_NONE && mTouchNode != null) {
			HapticLayer.getInstance().playDefaultButton();
			startScaleUp(mTouchNode);
			return true;
		}
		
		return mTouchState != TOUCH_NONE;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch runs the same path as a released one, including its button or slot
		// action.
		ccTouchEnded(touch);
	}
	
	@Override
	public void ccTouchEnded(UITouch touch) {		
		if (mTouchState == TOUCH_NONE) return;
		
		// Undoes the press scale-up and plays the haptic again on release.
		if (mTouchNode != null) {
			startScaleNormal(mTouchNode);
			HapticLayer.getInstance().playDefaultButton();
		}
		
		if (mTouchState >= TOUCH_BUTTON_0 && mTouchState <= TOUCH_BUTTON_X) {
			int id = mTouchState - TOUCH_BUTTON_0;
			
			switch (id) {
			case BUTTON_DELETE:
				askDestroyGame();
				break;
			case BUTTON_START:
				startGame();
				// Starting from the button also asks the activity's helper to rebuild its friend
				// list.
				mActivity.googlePlusHelper.setFriendListRecreate();
				break;
			case BUTTON_BACK:
				goBack();
				break;
			}
		}
		else if (mTouchState >= TOUCH_SLOT_0 && mTouchState <= TOUCH_SLOT_X){
			int id = mTouchState - TOUCH_SLOT_0;
			// Slot codes above the slot count clear the selection. Otherwise the first tap selects
			// a slot and a second tap on the selected slot starts the game.
			if (id >= mSlots.length) {
				setActiveSlot(-1);
			}
			else if (mCurrentSlot != id) {
				setActiveSlot(id);
			}
			else {
				startGame();
			}
		}
		
		// Reset after every release so the next ccTouchBegan is accepted.
		mTouchState = TOUCH_NONE;
		mTouchNode = null;
	}
	
	@Override
	public void ccTouchMoved(UITouch touch) {
		if (mTouchState == TOUCH_NONE) return;
		
		CGPoint view = touch.locationInView();
		CGPoint gl = CCDirector.sharedDirector().convertToGL(view);
		// Squared distance from the touch origin. Example: a drag of (15, 15) gives 450, which is
		// above 400, so the press is dropped and ccTouchEnded does nothing.
		float xx = gl.x - mTouchOrigin.x;
		xx = xx*xx;
		float yy = gl.y - mTouchOrigin.y;
		yy = yy*yy;
		if (xx + yy > TOUCH_TAP_LIMIT) {
			if (mTouchNode != null) {
				startScaleNormal(mTouchNode);
			}
			mTouchState = TOUCH_NONE;
			mTouchNode = null;
		}
	}
	
	public void hideExtraButtons() {
		// Shrinks and hides only the back button.
		startScaleAway(mButtons[BUTTON_BACK], 0.0f);
	}
	
	private void askDestroyGame() {
		// Does nothing for an empty slot. It must run only while a slot is selected, because
		// mCurrentSlot is used as an index.
		if (mInfos[mCurrentSlot] == null) return;
		
		boolean bought = mActivity.hasBoughtPoints(mCurrentSlot);
		// Mode 2 when points were bought for this slot, otherwise 1; both are passed to the delete
		// popup.
		int destroyMode = bought ? 2 : 1;
		MenuPopup popup = new DeleteGameScreen(
				mActivity,
				this,
				mFrameSupply,
				mConstants,
				ResHandler.getString(R.string.Menu_Story_ProfileDestroy), mActivity, mCurrentSlot, destroyMode);
		popup.init();
		
		// Pushed rather than replaced, so this scene stays on the director's stack under the
		// popup.
		CCDirector.sharedDirector().pushScene(popup);
	}
	
	@Override
	public void init() {
		super.init();
		
		// Buttons are built once here, while slots are rebuilt in each onEnter.
		prepareButtons();		
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Reset before updateSlots counts the filled slots again.
		mUsedProfiles = 0;
		// Priority 0 with swallowing, so touches claimed in ccTouchBegan go to this scene alone.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		updateSlots();
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();

		// Clears any scale or offset left on the scene itself, then removes every scale action
		// tagged on it, one at a time.
		setScale(1.0f);
		setPosition(0, 0);
		
		while (getActionByTag(TAG_SCALE) != null) {
			stopActionByTag(TAG_SCALE);
		}
		
		// The shared menu background is moved under this scene at z -1. Passing false keeps its
		// running actions.
		mBackground.removeFromParentAndCleanup(false);
		this.addChild(mBackground, -1);
		
		// The back button starts at scale zero and grows in only once the transition has finished.
		startScaleNormal(mButtons[0]);
	}

	@Override
	public void onExit() {
		// The touch delegate is removed so touches stop reaching the scene after it leaves.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	
	/**
	 * Per-slot summary stored under keys made from "Profile", the slot number and a field name;
	 * for example, slot 1's level is kept under "Profile1Level". lastModified is not stored with
	 * the other fields; prepareSlot fills it from the activity.
	 */
	public static class SaveInformation {
		
		private static final String PREFIX = "Profile";
		private static final String SCENARIO = "Scenario";
		private static final String LEVEL_ID = "Level";
		private static final String HAPPYSTARS = "Balance";
		private static final String SHEEP_COUNT = "FlockSize";
		
		int scenario;
		int levelId;
		int happystars;
		int sheepcount;
		long lastModified;
		
		/**
		 * Copies the summary from a running pasture scene: happy points, scenario, level and flock
		 * size.
		 */
		public static SaveInformation extract(PastureScene scene) {
			SaveInformation data = new SaveInformation();
			data.happystars = scene.hud.getHappyPoints();
			data.scenario = scene.getScenario();
			data.levelId = scene.levelControl.getLevel();
			data.sheepcount = scene.sheepTracker.getFlockSize();
			
			return data;
		}
		
		/**
		 * Any missing key reads as 0, so an unsaved slot gives scenario 0, level 0 and zero
		 * counts.
		 */
		public static SaveInformation read(int identifier, SharedPreferences preferences) {
			SaveInformation data = new SaveInformation();
			
			String prefix = PREFIX + identifier; 
			data.scenario = preferences.getInt(prefix+SCENARIO, 0);
			data.levelId = preferences.getInt(prefix+LEVEL_ID, 0);
			data.happystars = preferences.getInt(prefix+HAPPYSTARS, 0);
			data.sheepcount = preferences.getInt(prefix+SHEEP_COUNT, 0);
			
			return data;
		}
		
		/**
		 * All four fields are written in one editor and saved together by commit.
		 */
		public void store(int identifier, SharedPreferences preferences) {
			Editor editor = preferences.edit();
			
			String prefix = PREFIX + identifier;
			editor.putInt(prefix+SCENARIO, scenario);
			editor.putInt(prefix+LEVEL_ID, levelId);
			editor.putInt(prefix+HAPPYSTARS, happystars);
			editor.putInt(prefix+SHEEP_COUNT, sheepcount);
			
			editor.commit();
		}
	}
}
