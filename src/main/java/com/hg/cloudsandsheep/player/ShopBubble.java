/*
 * A speech-bubble sprite that pops in with one of its text labels picked at random, hides itself
 * after a delay, and opens the shop when tapped. show() passes a visibility check, a
 * billing-support check and a permission check, then picks a label and runs either the pop-in or a
 * short bounce. update() adds frame time to mShopBubbleTime, which show() resets, and runs the
 * shrink-and-hide sequence once the delay has passed and no action is running. The node registers
 * for touches in onEnter and unregisters in onExit.
 */
package com.hg.cloudsandsheep.player;

import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ShopItem;

public class ShopBubble extends CCSprite implements CCTargetedTouchDelegate {
    /**
     * RGB text colour for the bubble labels, also used by ShopBubbleRewardedVideo for its labels.
     */
    public final static int TEXT_COLOR_R = 90;
    public final static int TEXT_COLOR_G = 60;
    public final static int TEXT_COLOR_B = 0;
    
    /**
     * Number of alternative texts: it sets how many consecutive string resource ids are loaded and
     * is the bound for the random pick in show().
     */
    protected final static int SHOP_BUBBLE_TEXT_COUNT = 2;
    /**
     * Box each label is laid out in; the height is also used to centre the label vertically.
     */
    protected static final float SHOP_BUBBLE_TEXT_HEIGHT = 35.0f;
    protected static final float SHOP_BUBBLE_TEXT_WIDTH = 105.0f;
    
    protected PastureScene mScene;
    
    /**
     * Seconds since the last show(); update() keeps adding to it even while the bubble is hidden.
     */
    protected float mShopBubbleTime = 0.0f;

    /**
     * Private, so subclasses cannot change it and must supply their own update() to use a
     * different delay.
     */
    private float SHOP_BUBBLE_DELAY = 3.0f;
    
    protected CCSprite[] mShopBubbleLabels;
    protected CCSequence mShopBubbleIn;
    protected CCSequence mShopBubbleOut;
    protected CCSequence mShopBubbleBounce;
    
   
    
    public ShopBubble(PastureScene scene) {
        mScene = scene;

        initWithSpriteFrameName("speech.png");
        // Starts at scale 0 and invisible, so the first pop-in grows the bubble out of its
        // top-right corner.
        setAnchorPoint(1.0f, 1.0f); // top right
        setScale(0.0f);
        
        setVisible(false);

        
        mShopBubbleLabels = new LabelTTF[SHOP_BUBBLE_TEXT_COUNT];
        for (int i = 0; i < SHOP_BUBBLE_TEXT_COUNT; i++) {
            // Label i reads the string resource at the base id plus i.
            mShopBubbleLabels[i] = LabelTTF.labelRect(ResHandler.getString(2131821293 + i), SHOP_BUBBLE_TEXT_WIDTH, SHOP_BUBBLE_TEXT_HEIGHT, Align.LEFT, Typeface.DEFAULT_BOLD, 16); 
            mShopBubbleLabels[i].setAnchorPoint(0.0f, 0.0f);
            // Centres the label in the 35-high box above a 9-unit margin, e.g. a 20-high label
            // gets y = 9 + (35 - 20) / 2 = 16.5.
            mShopBubbleLabels[i].setPosition(47.0f, 9.0f + (SHOP_BUBBLE_TEXT_HEIGHT - mShopBubbleLabels[i].contentSize().height) / 2.0f);
            mShopBubbleLabels[i].setColor(TEXT_COLOR_R, TEXT_COLOR_G, TEXT_COLOR_B);
            // All labels start hidden; show() turns exactly one of them on.
            mShopBubbleLabels[i].setVisible(false);
            addChild(mShopBubbleLabels[i]);
        }
        
        // Pop-in: show, grow to 1.1 over 0.3 s, settle to 1.0 over 0.1 s. Pop-out: shrink to 0
        // over 0.4 s, then hide. Bounce: 1.1 and back to 1.0 in 0.2 s.
        CCScaleTo scaleUp = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1.1f);
        CCScaleTo scaleNorm = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f);
        CCScaleTo scaleDown = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.4f, 0.0f);

        CCScaleTo bounceUp = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f);
        CCScaleTo bounceDown = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f);

        CCHide hide = CCAction.action(CCHide.class);
        CCShow show = CCAction.action(CCShow.class);
        mShopBubbleIn = CCSequence.actions(show, scaleUp, scaleNorm);
        mShopBubbleOut = CCSequence.actions(scaleDown, hide);
        mShopBubbleBounce = CCSequence.actions(bounceUp, bounceDown);
    }
    
    /**
     * The touch is converted to GL, then node space, so the tap box x in (3, 156), y in (5, 45) is
     * measured from the sprite's bottom-left corner. It returns true only for a hit, which claims
     * the touch for this swallowing delegate.
     */
    public boolean ccTouchBegan(UITouch touch) {
        
        CGPoint touchLocation = touch.locationInView();
        touchLocation.set(CCDirector.sharedDirector().convertToGL(touchLocation));
        touchLocation.set(convertToNodeSpace(touchLocation));
        
        if (visible()) {
            if (touchLocation.x > 3.0f && touchLocation.y > 5.0f && touchLocation.x < 156.0f && touchLocation.y < 45.0f) {
                // Slot 0 is selected before its shop access item is read, and that item's id is
                // stored as the category selector's previous selection before the shop opens on
                // item 1004.
                mScene.qBar.selectSlot(0);
                ShopItem item = mScene.qBar.getShopAccessItem();
                mScene.shopGui.getCategorySelect().setOldSelectedItemAny(item.getId());
                mScene.shopGui.openShop();
                mScene.shopGui.startWithItem(ItemContainer.getInstance().getItemById(1004));
                return true;
            }
            
            
        }
        
        return false;
    }

    public void ccTouchCancelled(UITouch touch) {
        
    }

    public void ccTouchEnded(UITouch touch) {
        
    }

    public void ccTouchMoved(UITouch touch) {
        
    }
    
    protected void hide() {
        // visible() stays true until the final CCHide step runs, so update() relies on
        // numberOfRunningActions() to avoid restarting this sequence.
        runAction(mShopBubbleOut);
    }
    
    @Override
    public void onEnter() {
        super.onEnter();
        // Priority -5 with swallowing on; the matching removeDelegate in onExit stops the
        // dispatcher from calling a detached node.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -5, true);
    }
    
    @Override
    public void onExit() {
        super.onExit();
        
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    }
    
    public void show() {
        if (visible()) {
            return;
        }
        
        if (!this.mScene.getMain().iapHelper.isBillingSupported()) {
            
            return;
        }
        
        if (!mScene.flockPermissions.getPermissionShopIcon()) {
            
            return;
        }
        
        for (int i = 0; i < SHOP_BUBBLE_TEXT_COUNT; i++) {
            mShopBubbleLabels[i].setVisible(false);
        }
        // Exactly one label, chosen uniformly at random, ends up visible.
        mShopBubbleLabels[mScene.random.nextInt(SHOP_BUBBLE_TEXT_COUNT)].setVisible(true);
        
        
        mShopBubbleTime = 0;
        
        // No new action starts while one is still running. At full scale only the bounce plays;
        // otherwise, as at scale 0 after a hide, the pop-in plays and its CCShow makes the node
        // visible.
        if (numberOfRunningActions() == 0) {
            float s = scale();
            if (s == 1.0f) {
                runAction(mShopBubbleBounce);
            } else {
                runAction(mShopBubbleIn);
            }
        }
    }
    
    public void update(float dt) {
        // Time accumulates every frame; a hide is triggered only when the bubble is visible and
        // idle and more than 3 s have passed since show().
        mShopBubbleTime += dt;

        if (visible()) {
            if (numberOfRunningActions() == 0) {
                if (mShopBubbleTime > SHOP_BUBBLE_DELAY) {
                    hide();
                }
            }
        }
    }
}
