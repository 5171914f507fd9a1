/*
 * A bubble node offering a rewarded video: it shows the current reward, a countdown bar and an OK
 * button, and tapping the button hides the bubble and asks the rewarded-video connector to play.
 * The constructor stores the node in a static instance for getInstance(), builds the bubble from
 * sprites and stretch boxes, and prepares pop-in and pop-out actions like ShopBubble's. show()
 * resets the timer and the touch block, signals the connector, and posts the reward refresh and
 * pop-in to the GL thread. update() then shortens the highlight bar each frame and runs the
 * pop-out once the duration has passed.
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
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.cocos2dextensions.StretchBox;
import com.hg.cloudsandsheep.scenes.PastureScene;

public class ShopBubbleRewardedVideo extends CCNode implements CCTargetedTouchDelegate {
    /**
     * Seconds the bubble stays up; also the full span of the countdown bar.
     */
    private static final float BUBBLE_DURATION = 15.0f;

    private PastureScene mScene;

    private StretchBox mBgBar;
    private StretchBox mHighlightBar;
    private CCAction mActionIn;
    private CCAction mActionOut;
    private CCAction mActionBounce;
    private CCLabelTTF mLabelBottom;
    /**
     * Text area next to the button; setReward() reuses it to size each replacement bottom label.
     */
    private CGSize mTextSize;

    private CCSprite mButton;
    private CCSprite mTopSprite;
    private CCSprite mLeftSprite;
    /**
     * Set when the button is tapped and cleared only by show(), so repeat taps during the pop-out
     * are ignored.
     */
    private boolean mTouchBlocked;

    private float mShopBubbleTime;

    /**
     * The most recently constructed bubble; getInstance() returns null before any has been built.
     */
    private static ShopBubbleRewardedVideo instance;


    public ShopBubbleRewardedVideo(PastureScene scene) {
        ShopBubbleRewardedVideo.instance = this;
        mScene = scene;

        init();

        // The full 300 x 102 background box, while the node's own content size is 22 units
        // narrower.
        CGSize csz = new CGSize();
        csz.height = 102.0f;
        csz.width = 300.0f;

        setContentSize(csz.width - 22.0f, csz.height);
        setAnchorPoint(1.0f, 1.0f); // top right

        // Left piece on the left edge, vertically centred, at z 5; top piece centred on the top
        // edge at z 10.
        mLeftSprite = CCSprite.spriteWithSpriteFrameName("speech3b.png");
        mLeftSprite.setPosition(0.0f, csz.height * 0.5f);
        mLeftSprite.setAnchorPoint(0.0f, 0.5f);
        addChild(mLeftSprite, 5);

        mTopSprite = CCSprite.spriteWithSpriteFrameName("speech3c.png");
        mTopSprite.setPosition(csz.width * 0.5f, csz.height);
        mTopSprite.setAnchorPoint(0.5f, 1.0f);
        addChild(mTopSprite, 10);

        // The stretched background sits at z -5, anchored top-right at (300, 102), so it fills the
        // box from the origin.
        CCSprite sprite = new StretchBox();
        CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech3.png");
        ((StretchBox) sprite).initWithFrame(frame, csz);
        sprite.setPosition(csz.width, csz.height);
        sprite.setAnchorPoint(1.0f, 1.0f);
        addChild(sprite, -5);

        mButton = CCSprite.spriteWithSpriteFrameName("shop_button_ok1.png");
        // The button's right edge is 47 in from the right (x = 253 - width / 2); y = (102 + 13.5)
        // / 2 = 57.75.
        mButton.setPosition(csz.width - 47.0f - mButton.contentSize().width * 0.5f, (csz.height + 13.5f) * 0.5f);
        addChild(mButton, 50);

        String text = ResHandler.getString(2131821183);
        mTextSize = new CGSize();
        // Width = 300 - 94 - button width - 5; height = 102 - 13.5 - 27 - 23 = 38.5.
        mTextSize.width = csz.width - 47.0f * 2f - mButton.contentSize().width - 5.0f;
        mTextSize.height = csz.height - 13.5f - 27.0f - 23.0f;
        // The top label takes 34% of the text height, is bottom-anchored at y = 36.5 + 38.5 * 0.75
        // = 65.375, and is centred over the text area.
        LabelTTF label = LabelTTF.labelRect(text, mTextSize.width, mTextSize.height * 0.34f, Align.CENTER, Typeface.DEFAULT, 12);
        label.setAnchorPoint(0.5f, 0.0f);
        label.setPosition(47.0f + mTextSize.width * 0.5f, 36.5f + mTextSize.height * 0.75f);
        label.setColor(ShopBubble.TEXT_COLOR_R, ShopBubble.TEXT_COLOR_G, ShopBubble.TEXT_COLOR_B);

        // The bottom label takes the other 66% and is top-anchored at the same point, so the two
        // labels meet there; "123" is replaced by setReward() on each show.
        mLabelBottom = LabelTTF.labelRect("123", mTextSize.width, mTextSize.height * 0.66f, Align.CENTER, Typeface.DEFAULT, 24);
        mLabelBottom.setAnchorPoint(0.5f, 1.0f);
        mLabelBottom.setPosition(label.position);
        mLabelBottom.setColor(ShopBubble.TEXT_COLOR_R, ShopBubble.TEXT_COLOR_G, ShopBubble.TEXT_COLOR_B);

        addChild(label, 45);
        addChild(mLabelBottom, 47);

        // Both bars are 206 x 13.5 at (47, 23); the highlight bar is drawn above the background
        // bar (z 4 over 3) and is the one update() shortens.
        CCSpriteFrame frameEmpty = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech_bar1.png");
        CCSpriteFrame frameFull = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech_bar2.png");
        CGSize sz = new CGSize();
        sz.width = csz.width - 47.0f * 2f;
        sz.height = 13.5f;
        mBgBar = new StretchBox();

        mBgBar.initWithFrame(frameFull, sz);
        mBgBar.setPosition(47, 23);
        mBgBar.setAnchorPoint(0.0f, 0.0f);
        addChild(mBgBar, 3);

        mHighlightBar = new StretchBox();
        mHighlightBar.initWithFrame(frameEmpty, sz);
        mHighlightBar.setPosition(mBgBar.position);
        mHighlightBar.setAnchorPoint(0.0f, 0.0f);
        addChild(mHighlightBar, 4);

        CCScaleTo scaleUp = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1.1f);
        CCScaleTo scaleNorm = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f);
        CCScaleTo scaleDown = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.4f, 0.0f);

        CCScaleTo bounceUp = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f);
        CCScaleTo bounceDown = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f);

        CCHide hide = CCAction.action(CCHide.class);
        CCShow show = CCAction.action(CCShow.class);
        mActionIn = CCSequence.actions(show, scaleUp, scaleNorm);
        mActionOut = CCSequence.actions(scaleDown, hide);
        mActionBounce = CCSequence.actions(bounceUp, bounceDown);

        // Starts hidden; the CCShow at the head of mActionIn makes it visible.
        setVisible(false);
    }

    public static ShopBubbleRewardedVideo getInstance() {
        return instance;
    }

    @Override
    public boolean ccTouchBegan(UITouch touch) {

        // Hidden or blocked bubbles reject the touch before any coordinate conversion.
        if (!visible_) {
            return false;
        }

        if (mTouchBlocked) {
            return false;
        }

        CGPoint touchLocation = touch.locationInView();
        touchLocation.set(CCDirector.sharedDirector().convertToGL(touchLocation));
        // Converted into the button's own node space, so the hit test is simply the button's
        // content rectangle.
        touchLocation.set(mButton.convertToNodeSpace(touchLocation));

        if (0.0f < touchLocation.x && 0.0f < touchLocation.y && touchLocation.x < mButton.contentSize().width && touchLocation.y < mButton.contentSize().height) {
            // The player hit play on the rewarded video
            mTouchBlocked = true; // block touches until we hide
            hide(); // immediately hide
            MainGroup.getMainGroupInstance().mRewardedVideoConnector.showNow();
            return true;
        }

        return false;
    }

    @Override
    public void ccTouchCancelled(UITouch touch) {

    }

    @Override
    public void ccTouchEnded(UITouch touch) {

    }

    @Override
    public void ccTouchMoved(UITouch touch) {

    }

    @Override
    public void cleanup()
    {
        super.cleanup();
    }

    protected void hide() {
        runAction(mActionOut);
    }

    /**
     * Reports the HUD's shop-bubble state, not this node's own visibility.
     */
    public boolean isShopBubbleVisible() {
        return mScene.hud.isShopBubbleVisible();
    }

    @Override
    public void onEnter() {
        super.onEnter();

        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -5, true);
    }

    @Override
    public void onExit() {

        // Unregisters before calling super.onExit(), the reverse of the order used in onEnter.
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);

        super.onExit();
    }

    /**
     * Builds a new label reading the reward, a space and a resource string (e.g. 5 gives "5 "
     * followed by the string). It adds the new label at the old one's position and z 47, then
     * removes the old label with cleanup and swaps the field.
     */
    public void setReward(int reward) {
        LabelTTF newLabelBottom;
        newLabelBottom = LabelTTF.labelRect(reward + " " + ResHandler.getString(2131821271), mTextSize.width, mTextSize.height * 0.66f, Align.CENTER, Typeface.DEFAULT, 24);
        newLabelBottom.setAnchorPoint(0.5f, 1.0f);
        newLabelBottom.setPosition(mLabelBottom.position);
        newLabelBottom.setColor(ShopBubble.TEXT_COLOR_R, ShopBubble.TEXT_COLOR_G, ShopBubble.TEXT_COLOR_B);
        addChild(newLabelBottom, 47);
        mLabelBottom.removeFromParentAndCleanup(true);
        mLabelBottom = newLabelBottom;
    }

    public void show() {
        // The visibility guard, the timer and touch resets, and the connector signal run on the
        // calling thread; only the work posted below runs on the GL thread.
        if (visible_) {
            return;
        }
        mShopBubbleTime = 0.0f;
        mTouchBlocked = false;

        MainGroup.getMainGroupInstance().mRewardedVideoConnector.signalBrandShowing();

        MainGroup.getMainGroupInstance().runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // The reward changes, set it to the current reward on show
                setReward(MainGroup.getMainGroupInstance().mRewardedVideoConnector.getAvailableReward());

                // Reset bar size and position before animating in
                if (numberOfRunningActions() == 0) {
                    mHighlightBar.setPosition(mBgBar.position);
                    mHighlightBar.setContentSize(mBgBar.contentSize());
                    // Undoes the shrinking and shifting that update() applies near the end of the
                    // countdown.
                    mHighlightBar.setScaleX(1.0f);
                    runAction(mActionIn);
                }
            }
        });
    }

    public void update(float dt) {
        if (!visible_) { // early-out if not visible
            return;
        }
        // Unlike ShopBubble, time advances only while the bubble is visible.
        mShopBubbleTime += dt;

        // The pop-out starts only when no action is running; visible_ stays true until its CCHide
        // runs, and the running action prevents a second pop-out.
        if (mShopBubbleTime > BUBBLE_DURATION) {
            if (numberOfRunningActions() == 0) {
                hide();
            }
        } else {
            // Length = full width × remaining fraction; with a 206-wide background bar at t = 7.5
            // s it is 103.
            float want_bar_length = mBgBar.contentSize().width * (1.0f - (mShopBubbleTime / BUBBLE_DURATION));
            float visible_bar_length = want_bar_length;
            if (visible_bar_length < 7.0f) { // below 7 the bar is scaled down instead of shortened
                // At t = 14.8 s the length is about 2.75, so the bar is scaled by 0.39, shifted
                // right by about 0.91 and kept 7 wide.
                float scale = visible_bar_length / 7.0f;
                mHighlightBar.setScaleX(scale);
                mHighlightBar.setPosition(mBgBar.position.x + (1.0f - visible_bar_length / 7.0f) * 1.5f, mBgBar.position.y); // shift to stay inside the background bar's edge
                want_bar_length = 7.0f;
            }
            mHighlightBar.setContentSize(want_bar_length, mHighlightBar.contentSize().height);
        }
    }
}
