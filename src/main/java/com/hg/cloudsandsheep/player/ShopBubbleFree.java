/*
 * A variant of the shop bubble that uses a different frame, puts one shared text in both label
 * slots, opens the shop on item 1020 and stays up for 7 seconds.
 */
package com.hg.cloudsandsheep.player;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.ShopItem;

public class ShopBubbleFree extends ShopBubble {
    /**
     * ShopBubble's delay field is private, so this separate field is read only by the update()
     * override below.
     */
    private float SHOP_BUBBLE_DELAY = 7.0f;
    
    public ShopBubbleFree(PastureScene scene) {
        super(scene);
        // The frame is swapped after the base constructor has built the labels and actions on the
        // default frame.
        setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech2.png"));
        String text = ResHandler.getString(2131821290);
        // With the same text in both slots, the base class's random label pick always shows this
        // text.
        for (int i = 0; i < SHOP_BUBBLE_TEXT_COUNT; i++) {
            ((LabelTTF) mShopBubbleLabels[i]).setString(text);
        }
    }
    
    /**
     * Same hit box and shop-opening steps as ShopBubble; only the item id passed to startWithItem
     * differs.
     */
    public boolean ccTouchBegan(UITouch touch) {
        
        CGPoint touchLocation = touch.locationInView();
        touchLocation.set(CCDirector.sharedDirector().convertToGL(touchLocation));
        touchLocation.set(convertToNodeSpace(touchLocation));
        
        if (visible()) {
            if (touchLocation.x > 3.0f && touchLocation.y > 5.0f && touchLocation.x < 156.0f && touchLocation.y < 45.0f) {
                mScene.qBar.selectSlot(0);
                ShopItem item = mScene.qBar.getShopAccessItem();
                mScene.shopGui.getCategorySelect().setOldSelectedItemAny(item.getId());
                mScene.shopGui.openShop();
                mScene.shopGui.startWithItem(ItemContainer.getInstance().getItemById(1020));
                return true;
            }
            
            
        }
        
        return false;
    }
    
    /**
     * Same logic as the base update(), repeated here so that the 7-second delay is used.
     */
    public void update(float dt) {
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
