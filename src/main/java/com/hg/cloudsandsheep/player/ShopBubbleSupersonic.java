/*
 * Shows a pasture speech bubble that offers a reward for watching supersonic ads, and hides it
 * again after a countdown or a tap. The constructor lays out the sprites, two labels and a
 * countdown bar, builds the scale-in and scale-out actions, registers the observer and leaves the
 * node invisible. When the observer hears that ads are available and every check passes, show()
 * resets the timer, fetches the reward and scales the bubble in. update() then shrinks the
 * highlight bar over the bubble's lifetime and hides the bubble when time runs out. A tap on the
 * button hides the bubble and asks the connector to show the ad, and cleanup() unregisters the
 * observer.
 */
package com.hg.cloudsandsheep.player;

import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.SupersonicConnector.SupersonicObserver;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.cocos2dextensions.StretchBox;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemPackMoney;
import com.hg.cloudsandsheepfree.R;

public class ShopBubbleSupersonic extends CCNode implements CCTargetedTouchDelegate {

	/**
	 * Seconds the bubble stays up; update() shrinks the highlight bar to empty over this span and
	 * then hides the bubble.
	 */
	private static final float BUBBLE_DURATION	 = 15.0f;
	/**
	 * Kept in a field so the same instance can be registered, unregistered and returned by
	 * getObserverInstance().
	 */
	private SupersonicObserver	mObserver=new SupersonicObserver(){
		@Override
		public void onSupersonicCurrencyChange(){
			ItemPackMoney.triggerSupersonicAward(MainGroup.getInstance(), MainGroup.getInstance().getPastureId());
		}

		@Override
		public void onSupersonicAdsAvailable(){
			
			if(MainGroup.getInstance().hasShowAds()){//there should be ads to show
				
				if(!mScene.hud.isShopBubbleVisible()){// This info is checked by generic (non supersonic) bubble
					if(!MainGroup.getInstance().hasParentalLock()){// would be off topic to pop up here
						if(MainGroup.getInstance().supersonic.shouldShowBrandNow()){// did not show all ads of this brand
							ShopBubbleSupersonic.this.show();// show as last action, ensuring we are just showing it if everything above checks good
						}
					}
				}
			}
		}
	};
	private PastureScene	mScene;
	private CCSprite		mLeftSprite;
	private CCSprite		mTopSprite;
	private CCSprite		mButton;
	private CGSize			mTextSize;

	private CCLabelTTF		mLabelBottom;
	private StretchBox		mBgBar;
	private StretchBox		mHighlightBar;

	private CCAction		mActionIn;
	private CCAction		mActionOut;
	private CCAction		mActionBounce;
	/** time the bubble is still visible */
	private float mShopBubbleTime;
	/** The bubble has been touched, and will be gone very soon! Don't react to a second touch now! */
	private boolean			mTouchBlocked;
	/** is the observer registered? */
	private boolean mIsObserving;
	
	/**
	 * Builds the supersonic offer bubble and registers its observer.
	 * @param scene
	 * 			The pasture scene the bubble belongs to.
	 */
	public ShopBubbleSupersonic(PastureScene scene) {
		mScene=scene;
		
		init();
		
		CGSize size=new CGSize();
		//calculated for a 300x102 bubble
		size.height=102;
		size.width=300;
		// The node is 278 wide while the background is 300, and the anchor (1,1) places the node
		// by its top-right corner.
		setContentSize(size.width-22, size.height);
		setAnchorPoint(1, 1);

		mLeftSprite=CCSprite.spriteWithSpriteFrameName("speech3b.png");
		mLeftSprite.setPosition(0, size.height*0.5f);
		mLeftSprite.setAnchorPoint(0, 0.5f);
		addChild(mLeftSprite,5);

		mTopSprite=CCSprite.spriteWithSpriteFrameName("speech3c.png");
		mTopSprite.setPosition(size.width*0.5f,size.height);
		mTopSprite.setAnchorPoint(0.5f, 1f);
		addChild(mTopSprite,10);
		
		StretchBox bg = new StretchBox();
		CCSpriteFrame frame=CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech3.png");
		bg.initWithFrame(frame, size);
		bg.setPosition(size.width, size.height);
		bg.setAnchorPoint(1, 1);
		addChild(bg,-5);
				
		mButton=CCSprite.spriteWithSpriteFrameName("shop_button_ok1.png");
		// The button's right edge sits 47 in from the bubble's right edge, and its centre is
		// raised by half the bar height (6.75) above the middle.
		mButton.setPosition(size.width-47-mButton.contentSize().width*0.5f,size.height*0.5f+13.5f*0.5f);
		addChild(mButton,50);
		
		String text=ResHandler.getString(R.string.T_SUPERSONIC_TEXT_01);
		// The bottom label's text is replaced by setReward() each time show() runs.
		String rewardstr="123";
		
		mTextSize = new CGSize();
		// The text area is 300 - 94 - button width - 5 wide and 102 - 13.5 - 27 - 23 = 38.5 high,
		// leaving room for the margins, the bar and the button.
		mTextSize.width = size.width - 47*2 - mButton.contentSize().width-5;
		mTextSize.height = size.height - 13.5f - 27 - 23;
		Typeface	typeface	= Typeface.DEFAULT;

		LabelTTF label = LabelTTF.labelRect(text, mTextSize.width, mTextSize.height*0.34f, Align.CENTER, typeface, 12);
		label.setAnchorPoint(0.5f, 0f);
		// Both labels share this point: the top label hangs above it (anchor y 0) in 34% of the
		// height, and the bottom label hangs below it (anchor y 1) in 66%; y = 23 + 13.5 + 0.75 *
		// 38.5 = 65.375.
		label.setPosition(47+mTextSize.width*0.5f,23+13.5f+mTextSize.height*0.75f);
		label.setColor(90, 60, 0);

		mLabelBottom = LabelTTF.labelRect(rewardstr, mTextSize.width, mTextSize.height*0.66f, Align.CENTER, typeface, 24);
		mLabelBottom.setAnchorPoint(0.5f, 1f);
		mLabelBottom.setPosition(label.position);
		mLabelBottom.setColor(90, 60, 0);
		
		addChild(label, 45);
		addChild(mLabelBottom,47);
		
		CCSpriteFrame frameShopBar1 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech_bar1.png");
		CCSpriteFrame frameShopBar2 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech_bar2.png");

		CGSize barsize = new CGSize();
		// The bar is 206 wide, spanning x 47 to 253. The highlight bar has the same size and draws
		// over the background bar (z 4 over 3), so shrinking it reveals the background.
		barsize.width = size.width -94;
		barsize.height = 13.5f;

		mBgBar = new StretchBox();
		mBgBar.initWithFrame(frameShopBar2, barsize);
		mBgBar.setPosition(47,23);
		mBgBar.setAnchorPoint(0,0);
		addChild(mBgBar,3);

		mHighlightBar = new StretchBox();
		mHighlightBar.initWithFrame(frameShopBar1, barsize);
		mHighlightBar.setPosition(mBgBar.position);
		mHighlightBar.setAnchorPoint(0,0);
		addChild(mHighlightBar,4);
		
		CCScaleTo scaleInStart	= CCScaleTo.actionWithDuration(CCScaleTo.class,0.3f, 1.1f);
		CCScaleTo scaleInEnd	= CCScaleTo.actionWithDuration(CCScaleTo.class,0.1f, 1);
		CCScaleTo scaleOut		= CCScaleTo.actionWithDuration(CCScaleTo.class,0.40f, 0);
		CCScaleTo scaleBounce1	= CCScaleTo.actionWithDuration(CCScaleTo.class,0.10f, 1.1f);
		CCScaleTo scaleBounce2	= CCScaleTo.actionWithDuration(CCScaleTo.class,0.1f, 1);
		CCHide hide = CCHide.action(CCHide.class);
		CCShow show = CCShow.action(CCShow.class);

		// The actions are built once and reused. Show must come first so the scale-in is visible,
		// and the out sequence ends in hide, which clears visible_; update() and ccTouchBegan both
		// test visible_.
		mActionIn = CCSequence.actions(show, scaleInStart, scaleInEnd);
		mActionOut		= CCSequence.actions(scaleOut,hide);
		mActionBounce	= CCSequence.actions(scaleBounce1, scaleBounce2);
		// do this as late as possible to ensure we would be consistent if anything prior caused troubles
		mIsObserving=true;
		MainGroup.getInstance().supersonic.registerObserver(mObserver);
		
		// stay hidden until show() is called
		setVisible(false);
	}
	
	/**
	 * @return this objects observer instance 
	 */
	public SupersonicObserver getObserverInstance(){ return mObserver;} 

	/**
	 * Acts only while hidden and ads are allowed. The highlight bar is reset to full width and
	 * scale 1 because update() may have narrowed or scaled it, and the scale-in is skipped while
	 * another action runs so two sequences never drive the scale at once.
	 */
	public void show() {
		if (!mIsObserving){
			mIsObserving=true;
			MainGroup.getInstance().supersonic.registerObserver(mObserver);
		}

		if ( !visible_ && MainGroup.getInstance().hasShowAds() ) {
			mShopBubbleTime 	= 0f;
			mTouchBlocked 		= false;
			MainGroup.getInstance().supersonic.signalBrandShowing();
			this.setReward(MainGroup.getInstance().supersonic.getAvailableReward());
			if(0==numberOfRunningActions()){
				mHighlightBar.setPosition(mBgBar.position);
				mHighlightBar.setContentSize(mBgBar.contentSize());
				mHighlightBar.setScaleX(1);
				runAction(mActionIn);
			}
		}
	}
	
	/**
	 * The node stays visible until the out sequence finishes with its hide step.
	 */
	protected void hide() {
		this.runAction(mActionOut);
	}

	@Override
	public void update(float dt) {
		// The timer runs only while the bubble is visible. Once it expires, hide() starts only
		// when no action is running, so the running out sequence keeps it from restarting every
		// frame.
		if ( visible_ ) {
			mShopBubbleTime  += dt;
			if (mShopBubbleTime > BUBBLE_DURATION) {
				if ( 0 == numberOfRunningActions() ) {
					this.hide();
				}
			}else{
				float maxLength=mBgBar.contentSize().width;
				 // The width is the full bar width times the remaining fraction; with a width of
				 // 206 at 7.5 seconds this gives 103.
				 float scale=maxLength*(1-mShopBubbleTime/BUBBLE_DURATION);
				 if(scale<7){
					 // below the minimum bar width, shrink by scaling instead
					 float factor=scale/7.0f;
					 // For a width of 3.5, factor = 0.5 and offset = 0.75, so the bar stays 7
					 // wide, is scaled to half and shifts slightly right.
					 float offset=(1-factor)*(1.5f);
					 scale= 7.0f;
					 mHighlightBar.setScaleX(factor);
					 mHighlightBar.setPosition(mBgBar.position.x+offset, mBgBar.position.y);					 
				 }
				 mHighlightBar.setContentSize(scale, mHighlightBar.contentSize().height);
			}
		}
	}

	@Override
	public void onEnter() {
		// The touch delegate is added at priority -5 and swallows touches, so the button gets
		// touches before lower-priority delegates.
		super.onEnter();
		// this only can get touches if it is visible
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -5, true);
	}

	@Override
	public void onExit() {
		// The delegate is removed before super.onExit() so no touch reaches a node leaving the
		// scene.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	@Override
	public void cleanup(){
		// Unregisters only when the observer is registered, guarded by the same flag that show()
		// checks before re-registering.
		if (mIsObserving){
			MainGroup.getInstance().supersonic.unregisterObserver(mObserver);
		}
		super.cleanup();
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if ( visible_ && !mTouchBlocked ) {
			// The touch point goes from view to GL coordinates and then into the button's node
			// space, so the hit test is a plain 0..width by 0..height box with the edges excluded.
			CGPoint	posMenuSpace	= touch.locationInView();
			posMenuSpace.set(CCDirector.sharedDirector().convertToGL(posMenuSpace));
			posMenuSpace.set(mButton.convertToNodeSpace(posMenuSpace));
			if (    0 < posMenuSpace.x && 0 < posMenuSpace.y
				 && posMenuSpace.x < mButton.contentSize().width && posMenuSpace.y < mButton.contentSize().height
			) {
				// The block is set before the 0.4 second scale-out so a second tap meanwhile does
				// nothing; returning true swallows the touch.
				mTouchBlocked 	= true;
				hide();
				MainGroup.getInstance().supersonic.showNow();
				return true;
			}
		}
		// Returning false lets the touch go on to other delegates.
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		
	}
	
	public void setReward(int value){
		// A new label is built because the text changes; a value of 50 gives "50 " plus the
		// happy-stars string.
		CCLabelTTF oldlabel=mLabelBottom;
		String	text	= 	value+
				" "+
				ResHandler.getString(R.string.T_SHOP_HAPPY_STARS);

		Typeface	typeface	= Typeface.DEFAULT;

		mLabelBottom = LabelTTF.labelRect(text, mTextSize.width, mTextSize.height*0.66f, Align.CENTER, typeface, 24);
		mLabelBottom.setAnchorPoint(0.5f, 1f);
		mLabelBottom.setPosition(oldlabel.position);
		mLabelBottom.setColor(90, 60, 0);
		// The new label is added at the old z 47 and position before the old one is removed, so
		// the field always points at an attached label.
		addChild(mLabelBottom,47);

		oldlabel.removeFromParentAndCleanup(true);
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		
	}

}
