/*
 * Shows the shop's category tabs and a two-row grid of item cells for the current category,
 * scrolling horizontally when the items don't fit, and turns taps into selections passed to the
 * owning ShopGui. The constructor is followed by init(), which builds the arrows and tabs.
 * onEnter() then loads the category's items and calls updateDisplayableItems(), which sizes cells,
 * decides scrolling, recycles ShopItemDisplay nodes and hands off to repaintDisplayableItems() and
 * refreshScrollVisibility(). The touch callbacks and update() share mScrollX, mScrollGoalX and
 * mScrollMaxX: touches move the goal and update() eases mScrollX toward it at a fixed speed. Cell
 * index i sits in column i/2, with even indices in the upper row and odd ones in the lower row,
 * and visit() clips all children to mClippingArea through the GL viewport.
 */
package com.hg.cloudsandsheep.shop;

import android.graphics.Paint;
import android.opengl.GLES10;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.util.ArrayList;

// ---------------------------------------------------------------------------
public class ShopCategorySelect extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
    // ---------------------------------------------------------------------------
    // LAYOUT VARIABLES
    private static final float SHOP_HEIGHT = 230.0f + 1.0f;
    /**
     * Width of each scroll arrow strip; SHOP_CATEGORY_OFFSET_X reuses it, so the node sits this
     * far right and scrollable cells start this far in.
     */
    private static final float SHOP_ARROW_WIDTH = 25.0f;
    /**
     * Vertical pitch of the category tabs: tabs are stacked downward from SHOP_HEIGHT in steps of
     * it, and getTouchedTab() divides by it to recover the slot.
     */
    private static final float SHOP_TAB_HEIGHT = 54.0f;
    private static final float SHOP_TAB_WIDTH = 55.0f;
    private static final float SHOP_CATEGORY_SHIFT_X = 14.0f;
    private static final float SHOP_CATEGORY_OFFSET_X = SHOP_ARROW_WIDTH;
    /**
     * The node's y position inside the GUI, also used as the base of the clipping rectangle.
     */
    private static final float SHOP_CATEGORY_OFFSET_Y = 100.0f + 1.0f;
    /**
     * Inset on each side of the grid in default style: the default cell width is computed from the
     * width minus twice this, and refreshScrollVisibility() shifts cells right by it while
     * scrolling.
     */
    private static final float SHOP_INSET_SCROLL = 31.25f;
    private static final float SHOP_GRID_OFFSET_X = 0.0f;
    /**
     * Row height for default icons; two rows make the grid 120 tall, the same band ccTouchBegan()
     * tests for arrow presses.
     */
    private static final float SHOP_ITEM_HEIGHT = 60.0f;
    /**
     * Minimum cell width; the actual width is the available width divided by how many of these
     * fit, so cells stretch to fill the row.
     */
    private static final float SHOP_ITEM_WIDTH_BASE = 50.0f;
    private static final float SHOP_ITEM_HEIGHT_BIG = 75.0f;
    private static final float SHOP_ITEM_WIDTH_BASE_BIG = 75.0f;

    private static final float SHOP_BOX_DESCRIPTION_HEIGHT = 61.0f;
    private static final float SHOP_BOX_DESCRIPTION_OFFSET_Y = 25.0f;

    private static final float HEADLINE_PADDING_X = 100.0f;

    /**
     * Pixels per second, used both for easing mScrollX toward mScrollGoalX and for moving the goal
     * while an arrow is held.
     */
    private static final float SCROLL_SPEED = 500.0f;
    static final int ICON_STYLE_DEFAULT = 0;
    static final int ICON_STYLE_BIG = 1;

    // ---------------------------------------------------------------------------
    // OTHER VARIABLES
    private ShopGui mGui;
    private ShopFrameSupply mFrameSupply;
    /**
     * Marks that no item id is remembered, matching the initial value of mOldSelectedItemAny.
     */
    private static final int ITEM_STORED_ID_NOTHING = -1;
    // categories to be displayed, in the order of display
    private static final int SHOP_CATEGORIES[] = {
            1,
            2,
            3,
            4
    };

    /**
     * Categories that have at least one item, rebuilt by initCategoryTabs(); a category's index
     * here is its tab slot, which is what getTouchedTab() returns.
     */
    private int mShopCategories[] = SHOP_CATEGORIES;

    private int mIconStyle = ICON_STYLE_DEFAULT;
    /**
     * Gate for updateDisplayableItems(): the rebuild only runs while this is true, and
     * repaintDisplayableItems() clears it.
     */
    private boolean mNewCategory = true;

    private float mAnchorX;
    private float mAnchorY;

    /**
     * Category id currently shown, or -1 until onEnter() or reinitTabs() picks category 1.
     */
    private int mCurrentCategory = -1;
    /**
     * True when the category has more cells than fit on one page; enables the arrows, dragging,
     * arrow hit testing and the scroll inset.
     */
    private boolean mCanScroll = false;
    /**
     * Bitmask of SCROLL_LEFT and SCROLL_RIGHT last applied to the arrow frames, so frames are
     * swapped only when the allowed directions change.
     */
    private int mScrollAllowance = 0;
    private float mScrollX = 0.0f;			// Scrolling offset
    private float mScrollGoalX = 0.0f;		// Scrolling goal
    /**
     * Largest allowed mScrollX, computed in updateDisplayableItems(); 0 when nothing scrolls.
     */
    private float mScrollMaxX = 0.0f;
    private CCSprite mScrollArrowLeft;
    private CCSprite mScrollArrowRight;
    /**
     * Current cell width, set by calculateItemParameters() and overwritten with the base width
     * when scrolling is needed.
     */
    private float mShopItemWidth = SHOP_ITEM_WIDTH_BASE;
    /**
     * Tabs keyed by category id, so selectCategory() can find the old and new tab directly.
     */
    private SparseArray<ShopCategoryTab> mAvailableTabs = new SparseArray<ShopCategoryTab>();
    /**
     * Items of the current category as returned by ItemContainer; cell index i shows entry i.
     */
    private ArrayList<ItemContainer.CategoryInfo> mItemsInCategory = new ArrayList<ItemContainer.CategoryInfo>();
    /**
     * Cell displays in the same order as mItemsInCategory, followed by empty filler cells, so this
     * list can be longer than the item list.
     */
    private ArrayList<ShopItemDisplay> mDisplayableItems = new ArrayList<ShopItemDisplay>();
    /**
     * Number of onEnter() calls not yet matched by onExit(); the touch delegate is added only on
     * the first entry and removed only on the last exit.
     */
    private int mEntered = 0;
    /**
     * Width of the grid area, given by the owner.
     */
    private float mWidth;
    // headline for market page
    private LabelTTF[] mHeadlines = null;
    private CCNode mHeadlineNode = null;
    /**
     * Countdown in seconds until the next headline rotation; 0 makes update() switch on the next
     * frame.
     */
    private float mHeadlineTime = 0.0f;
    private int mHeadlineIndex = 0;
    // selected cell when touched
    private int mTouchCell = -1;
    /**
     * Selected cell, highlighted with background color 1, or -1 when nothing is selected.
     */
    private int mCurrentCell = -1;
    /**
     * Tab slot hit at touch start; ccTouchEnded() compares it with the slot at release, so only a
     * press and release on the same tab switches category.
     */
    private int mTouchedTab = -1;
    private int mTouchScroll = 0; // 0: no touch, -1: scroll left, 1: scroll right, 10: pay no attention anymore
    /**
     * mScrollX when the touch began; ccTouchMoved() compares against it to cancel a tap after
     * TOUCH_TAP_LIMIT pixels of scrolling.
     */
    private float mTouchScrollStart = 0.0f;
    /**
     * Pointer id owning the current touch, -1 when idle; other pointers are refused while it is
     * set.
     */
    private int mTouchPointerId = -1;
    /**
     * Seconds the current touch has lasted, -1 when no touch is active; update() scrolls while an
     * arrow is held, and ccTouchEnded() treats a press under one second as a single step.
     */
    private float mTouchArrowTime = -1.0f;
    private static final float TOUCH_TAP_LIMIT = 40.0f;
    // the values that control what is selected when user changes category or re-enters menu
    private int mOldSelectedItemMarket = 1004;
    /**
     * Id reselected when any other category is opened; -1 selects nothing.
     */
    private int mOldSelectedItemAny = -1;

    /**
     * Threshold fraction refreshScrollVisibility() uses when deciding whether to also show the
     * column left of the first visible one.
     */
    private static final float MIN_VISIBILITY_FACTOR = 0.25f;

    /**
     * Rectangle in the GUI parent's space that visit() restricts drawing to;
     * updateDisplayableItems() rebuilds it.
     */
    private CGGeometry.CGRect mClippingArea = CGGeometry.CGRectMake(0.0f, 0.0f, 0.0f, 0.0f);


    /**
     * Special selection indexes: negative values are valid, they mean
     * something else than the cell indexes. They are outside the valid
     * index range
     */
    private static final int CELL_ARROW_LEFT = -101;
    /**
     * getTouchedCell() returns these values, and ccTouchEnded() and update() compare mTouchCell
     * against them to tell arrows apart from cells.
     */
    private static final int CELL_ARROW_RIGHT = -102;

    /**
     * Only stores the collaborators. init() must run before onEnter(), because the layout code
     * uses the arrows and tabs that init() builds.
     */
    public ShopCategorySelect(ShopGui gui, ShopFrameSupply frameSupply, float width) {
        mGui = gui;
        mFrameSupply = frameSupply;
        mWidth = width;
    }

    /**
     * Derives mShopItemWidth from mWidth and the icon style and moves the arrows to match; the
     * fade sprites are found by TAG_FADE, which initArrows() assigns.
     */
    private void calculateItemParameters() {
        int iconStyle = mIconStyle;
        if (iconStyle != ICON_STYLE_DEFAULT) {
            if (iconStyle == ICON_STYLE_BIG) {
                // Big icons use the full width: with mWidth 400, 400/75 = 5.33 gives 5 columns,
                // each 80 wide.
                mShopItemWidth = (mWidth - SHOP_GRID_OFFSET_X) / (int) ((mWidth - SHOP_GRID_OFFSET_X) / SHOP_ITEM_WIDTH_BASE_BIG);
                if (mScrollArrowLeft != null) {
                    // Big cells straddle y 0 (rows centered at +37.5 and -37.5), so the arrows sit
                    // near 0 and their fades are stretched taller.
                    mScrollArrowLeft.setPosition(0, 4.0f);
                    mScrollArrowRight.setPosition(mWidth, 4.0f);

                    mScrollArrowLeft.getChildByTag(TAG_FADE).setScaleY(2.5f);
                    mScrollArrowRight.getChildByTag(TAG_FADE).setScaleY(2.5f);
                }
            }
        } else {
            // Default icons leave SHOP_INSET_SCROLL on each side: with mWidth 400, 337.5/50 = 6.75
            // gives 6 columns, each 56.25 wide.
            mShopItemWidth = (mWidth - SHOP_GRID_OFFSET_X - SHOP_INSET_SCROLL*2) / (int) ((mWidth - SHOP_GRID_OFFSET_X - SHOP_INSET_SCROLL*2) / SHOP_ITEM_WIDTH_BASE);
            if (mScrollArrowLeft != null) {
                mScrollArrowLeft.setPosition(0, SHOP_ITEM_HEIGHT);
                mScrollArrowRight.setPosition(mWidth, SHOP_ITEM_HEIGHT);
                mScrollArrowLeft.getChildByTag(TAG_FADE).setScaleY(2.0f);
                mScrollArrowRight.getChildByTag(TAG_FADE).setScaleY(2.0f);
            }
        }
    }

    /**
     * Selects the cell showing itemId, jumping the scroll so that column starts the view when
     * scrolling is on. With updateArrows true the loop stops at the match. With false it goes on
     * and recolors every other item by availability and price (0 when affordable, 2 when not),
     * since the happy-point balance may have changed.
     */
    private void forceItemSelection(int itemId, boolean updateArrows) {
        int happyPoints = mGui.mScene.hud.getHappyPoints();
        int len = mDisplayableItems.size();
        for (int i = 0; i < len; ++i) {
            ShopItemDisplay item = mDisplayableItems.get(i);
            if (null == item.mItem) {
                continue;
            }
            if (item.mItem.getId() == itemId) {// select this item
                if (mCanScroll) {
                    // scroll to show the item completely for an update
                    if (mIconStyle != ICON_STYLE_BIG) {
                        // Column start of cell i: for i = 9 and width 50 the column is 4, so
                        // mScrollX becomes 200 before it is clamped to mScrollMaxX.
                        mScrollX = i/2 * mShopItemWidth;
                    } else {
                        mScrollX = i/2 * mShopItemWidth;
                    }
                    if (mScrollX > mScrollMaxX) {
                        mScrollX = mScrollMaxX;
                    }
                    // Setting the goal as well keeps update() from easing away from the jump.
                    mScrollGoalX = mScrollX;
                }
                setCellSelection(i);
                if (updateArrows) {
                    break;
                }
            }
            else {
                if (!updateArrows) {
                    // don't forget to update happiness point dependent stuff
                    if (item.mItem.isAvailable() && item.mItem.mPrice <= happyPoints) {
                        item.adjustBackgroundColor(0);
                    }
                    else {
                        item.adjustBackgroundColor(2);
                    }
                }
            }
        }
        // Repositions the cells and updates the arrow frames for the new mScrollX.
        if (mCanScroll)
            refreshScrollVisibility();
    }

    /**
     * Get the index of the cell the coordinates are in.
     * Coordinates are expected to be relative to the node. Return values may be
     * outside the valid index range if selecting something that is not a cell
     * (e.g. empty space around the grid); negative values other than -1 mark
     * the scroll arrows
     *
     * @param x coordinate in node space, relative to anchor point
     * @param y coordinate in node space, relative to anchor point
     * @return the index of the cell the coordinates are in, an arrow cell, or -1
     *         if they don't correspond to a cell
     */
    private int getTouchedCell(float x, float y) {
        // Default rows span y 0 to 120; big rows span -75 to 75, hence the negative offset.
        int result = -1;

        float itemHeight = SHOP_ITEM_HEIGHT;
        float itemOffset = 0.0f;
        if (mIconStyle == ICON_STYLE_BIG) {
            itemHeight = SHOP_ITEM_HEIGHT_BIG;
            itemOffset = -SHOP_ITEM_HEIGHT_BIG;
        }
        if (mCanScroll) {
            // The cell band leaves out an arrow strip of SHOP_CATEGORY_OFFSET_X on each side.
            float scrollAreaWidth = mWidth - SHOP_CATEGORY_OFFSET_X*2f;

            if (x >= SHOP_CATEGORY_OFFSET_X &&
                    x < scrollAreaWidth+SHOP_CATEGORY_OFFSET_X &&
                    y >= itemOffset &&
                    y < itemHeight*2f+itemOffset) {// coordinates are in scrollable area
                // Content x including the scroll: for x 100, mScrollX 30 and width 50,
                // (75+30+1)/50 = 2.12 gives column 2, and a touch in the lower row then yields
                // cell 5.
                float item_x = ((x-SHOP_CATEGORY_OFFSET_X)+mScrollX+1.0f)/mShopItemWidth;
                int x_index = (int) item_x;
                int y_index = y < itemOffset+itemHeight ? 1 : 0;
                result = x_index * 2 + y_index;
            }
            else if (y >= itemOffset && y <= itemOffset+itemHeight*2f) {
                // check arrow cell
                if (x >= 0 && x <= SHOP_CATEGORY_OFFSET_X) { // left arrow, scroll to the left
                    // Within the rows' height, the left strip maps to the left arrow and the right
                    // strip to the right arrow; anything else returns -1.
                    result = CELL_ARROW_LEFT;
                }
                else if (x >= mWidth - SHOP_CATEGORY_OFFSET_X && x <= mWidth) {// right arrow, scroll right
                    result = CELL_ARROW_RIGHT;
                }
                // don't return anything in the default case.
            }
        }
        else {
            // Without scrolling the whole width is cells and no offset applies; indices past the
            // item count hit filler cells, which the callers reject.
            if (x >= 0 && x < mWidth && y >= itemOffset && y < itemOffset+itemHeight*2f) {
                float item_x = (x - SHOP_GRID_OFFSET_X) / mShopItemWidth;
                int x_index = (int) item_x;
                int y_index = y < itemOffset+itemHeight ? 1 : 0;
                result = x_index * 2 + y_index;
            }
        }
        return result;
    }

    /**
     * Arrows start with inactive frames at z 200, so they draw above the cells at z 5. Each gets a
     * fade sprite behind it at z -1, tagged TAG_FADE so calculateItemParameters() can rescale it.
     */
    private void initArrows() {

        mScrollArrowLeft = CCSprite.spriteWithSpriteFrame(mFrameSupply.getScrollArrowLeftInactive());
        mScrollArrowLeft.setAnchorPoint(0.0f, 0.5f);
        mScrollArrowLeft.setPosition(0, SHOP_ITEM_HEIGHT);
        addChild(mScrollArrowLeft, 200);
        mScrollArrowRight = CCSprite.spriteWithSpriteFrame(mFrameSupply.getScrollArrowRightInactive());
        mScrollArrowRight.setAnchorPoint(1.0f, 0.5f);
        mScrollArrowRight.setPosition(mWidth, SHOP_ITEM_HEIGHT);
        addChild(mScrollArrowRight, 200);

        CCSpriteFrame fade = mFrameSupply.getShopArrowFade();
        CCSprite sprite = CCSprite.spriteWithSpriteFrame(fade);
        sprite.setAnchorPoint(0.0f, 0.5f);
        sprite.setPosition(0.0f, mScrollArrowLeft.contentSize().height * 0.5f);
        sprite.setScaleY(2.0f);
        mScrollArrowLeft.addChild(sprite, -1, TAG_FADE);

        sprite = CCSprite.spriteWithSpriteFrame(fade);
        sprite.setAnchorPoint(0.0f, 0.5f);
        sprite.setPosition(mScrollArrowRight.contentSize().width, mScrollArrowRight.contentSize().height * 0.5f);
        // Mirrors the fade horizontally so the right arrow's gradient runs the other way.
        sprite.setScaleX(-1.0f);
        sprite.setScaleY(2.0f);
        mScrollArrowRight.addChild(sprite, -1, TAG_FADE);
    }

    /**
     * Removes the tabs and rebuilds them from current item availability. mShopCategories is
     * replaced, so tab slots can shift when a category becomes empty or gains items again.
     */
    private void initCategoryTabs() {
        for (int i = 0; i < mAvailableTabs.size(); ++i) {
            mAvailableTabs.valueAt(i).removeFromParentAndCleanup(true);
        }
        mAvailableTabs.clear();

        // count how many item groups there actually are in the shop
        int[] avail = new int[SHOP_CATEGORIES.length];
        ItemContainer container = ItemContainer.getInstance();
        int count = 0;
        // Compacts the categories that have items into avail, in display order; count ends as the
        // number kept.
        for (int i = 0; i < SHOP_CATEGORIES.length; ++i) {
            ArrayList<ItemContainer.CategoryInfo> items = container.getItemsFor(SHOP_CATEGORIES[i]);
            if (items != null && items.size() > 0) {
                avail[count] = SHOP_CATEGORIES[i];
                ++count;
            }
        }
        // create blocked out array fitting the number of item groups
        mShopCategories = new int[count];
        for (int i = 0; i < mShopCategories.length; ++i) {
            mShopCategories[i] = avail[i];
            final int category = mShopCategories[i];
            final ShopCategoryTab tab = new ShopCategoryTab(mGui, mFrameSupply, category);
            tab.init();
            // anchor tab at top right so it slides inwards
            tab.setAnchorPoint(1.0f, 1.0f);
            // The tab for mCurrentCategory is made active, or the first slot when no category has
            // been chosen yet; the active tab goes in front at z 5 and the others behind at -5.
            if (mCurrentCategory == -1 ? 0 == i : category == mCurrentCategory) {
                // position and add in shop
                tab.setPosition(SHOP_CATEGORY_SHIFT_X, SHOP_HEIGHT - i * SHOP_TAB_HEIGHT);
                mGui.getLeftPart().addChild(tab, 5);
                // set as active and store in map
                tab.setActive();
            }
            else {
                // position and add in shop
                tab.setPosition(SHOP_CATEGORY_SHIFT_X,
                        SHOP_HEIGHT - i * SHOP_TAB_HEIGHT );
                mGui.getLeftPart().addChild(tab, -5);
                // set as inactive and store in map
                tab.setInactive();
            }
            // Keyed by category id rather than by slot, so lookups still work after slots shift.
            mAvailableTabs.put(mShopCategories[i], tab);
        }
    }

    // name the states of scrolling. combine with binary OR
    private static final int SCROLL_LEFT = 1;
    private static final int SCROLL_RIGHT = 2;

    /**
     * Runs while scrolling, or while the arrows still show a direction, so leaving scroll mode
     * resets the arrows once. It updates the arrow frames, places every cell by mScrollX and hides
     * the columns outside the computed visible range.
     */
    private void refreshScrollVisibility() {
        if (mCanScroll || mScrollAllowance != 0) {
            int allowed = 0;
            if (mScrollX > 0)
                allowed |= SCROLL_LEFT;
            if (mScrollX < mScrollMaxX)
                allowed |= SCROLL_RIGHT;
            // Frames are swapped only when the set of allowed directions changes.
            if (mScrollAllowance != allowed) {
                if ((allowed & SCROLL_LEFT) != 0)
                    mScrollArrowLeft.setDisplayFrame(mFrameSupply.getScrollArrowLeftActive());
                else
                    mScrollArrowLeft.setDisplayFrame(mFrameSupply.getScrollArrowLeftInactive());
                if ((allowed & SCROLL_RIGHT) != 0)
                    mScrollArrowRight.setDisplayFrame(mFrameSupply.getScrollArrowRightActive());
                else
                    mScrollArrowRight.setDisplayFrame(mFrameSupply.getScrollArrowRightInactive());
                mScrollAllowance = allowed;
            }

            // hide/show the items in view
            float offset = 0.0f;
            if (mCanScroll)
                offset = SHOP_INSET_SCROLL;

            // With mScrollX 60 and width 50, 61/50 gives column 1; its left edge 50 minus 60 is
            // -10, which is below 37.5, so column 0 is shown too.
            int firstVisible = (int)((mScrollX + 1.0f) / mShopItemWidth);
            float item_x = ((float)firstVisible) * mShopItemWidth;
            // also show the item on the left that is still partly visible
            if (item_x - mScrollX < (1.0f - MIN_VISIBILITY_FACTOR) * mShopItemWidth) {
                if (firstVisible > 0)
                    firstVisible -= 1;
            }

            // Last column reaching into the view: mScrollX 60, mWidth 400 and offset 31.25 give
            // (60+337.5)/50 = 7.95, so column 7, before the cap below.
            int lastVisible = (int)((mScrollX + mWidth - offset*2f) / mShopItemWidth);
            int availableItems = mItemsInCategory.size();
            // In default style an even item count is raised by one, and lastVisible is capped at
            // one less than the result.
            if ((availableItems%2 == 0) && (mIconStyle == ICON_STYLE_DEFAULT))
                availableItems++;
            if (lastVisible >= availableItems)
                lastVisible = availableItems - 1;

            int numItems = mDisplayableItems.size();
            for (int i = 0; i < numItems; ++i) {
                ShopItemDisplay item = mDisplayableItems.get(i);
                // Two cells per column: i/2 is the column and i%2 the row.
                int x_index = i / 2;
                float x = 0.0f;
                float y = 0.0f;
                if (mIconStyle != ICON_STYLE_BIG) {
                    // Default style: even cells are centered at y 90 and odd cells at 30; x is the
                    // column center, shifted by the inset and the scroll.
                    y = (i%2==0 ? SHOP_ITEM_HEIGHT : 0.0f) + SHOP_ITEM_HEIGHT*0.5f;
                    x = x + offset - mScrollX + x_index * mShopItemWidth + mShopItemWidth*0.5f;
                }
                else {
                    // Big style: even cells are centered at y 37.5 and odd cells at -37.5.
                    y = (i%2==0 ? 0.0f : -SHOP_ITEM_HEIGHT_BIG) + SHOP_ITEM_HEIGHT_BIG*0.5f;
                    x = x + offset - mScrollX + x_index * mShopItemWidth + mShopItemWidth*0.5f;
                }
                item.setScaleX(1.0f);
                item.setPosition(x, y);
                item.setVisible(firstVisible <= x_index && x_index <= lastVisible);
            }
        }
    }

    /**
     * Adds every display to this node at z 5, sets its icon style and an unscrolled position, then
     * calls refreshScrollVisibility(), which repositions cells by the scroll when it runs.
     */
    private void repaintDisplayableItems(int visibleItems) {
        mScrollArrowLeft.setVisible(mCanScroll);
        mScrollArrowRight.setVisible(mCanScroll);

        // reposition all active items
        final int maxAvailableItems = visibleItems;
        final int items = mDisplayableItems.size();
        for (int i = 0; i < items; ++i) {
            // set display parameters to correct positioning
            ShopItemDisplay item = mDisplayableItems.get(i);
            // check is on stage and add it
            if (item.parent() != this) {
                item.removeFromParentAndCleanup(true);
                addChild(item, 5);
            }
            item.setIconStyle(mIconStyle);

            // Position maximum of the number of items per page
            float x = 0.0f;
            float y = 0.0f;
            if (mIconStyle != ICON_STYLE_BIG) {
                y = (i%2==0 ? SHOP_ITEM_HEIGHT : 0.0f) + SHOP_ITEM_HEIGHT*0.5f;
                x = x + SHOP_CATEGORY_OFFSET_X + (i/2) * mShopItemWidth;
            }
            else {
                y = (i%2==0 ? 0.0f : -SHOP_ITEM_HEIGHT_BIG) + SHOP_ITEM_HEIGHT_BIG*0.5f;
                x = x + (i/2) * mShopItemWidth + SHOP_ITEM_WIDTH_BASE_BIG*0.5f;
            }
            item.setPosition(x, y);

            // override position when it is possible to serve elements
            if (!mCanScroll && i < maxAvailableItems) {
                item.setVisible(true);
                item.setScaleX(1.0f);
            }
        }
        mNewCategory = false;
        refreshScrollVisibility();
    }

    /**
     * Moves the highlight: resetCellSelection() restores the old cell's color, and the new cell
     * gets color 1 if its index is within mDisplayableItems. An index of -1 or one out of range
     * leaves nothing selected; selecting the current cell again does nothing.
     */
    private void setCellSelection(int index) {
        if (index != mCurrentCell) {
            resetCellSelection();
            if (index == -1) {
                return;
            }
            if (index < mDisplayableItems.size()) {
                mCurrentCell = index;
                mDisplayableItems.get(mCurrentCell).adjustBackgroundColor(1);
            }
        }
    }

    /**
     * Rebuilds the grid only when mNewCategory is set. It computes the cell width and page
     * capacity, decides whether to scroll and how far, rebuilds the clipping rectangle, reuses or
     * creates one display per item, trims surplus displays, pads with empty fillers, then
     * repaints.
     */
    private void updateDisplayableItems() {
        if (!mNewCategory) {
            return;
        }
        // Adjust item Width, grid width
        calculateItemParameters();

        // Page capacity in cells: mWidth 400 with width 56.25 gives 7 columns, so 14 cells.
        int maxAvailableItems = (int) ((mWidth - SHOP_GRID_OFFSET_X*2f) / mShopItemWidth) * 2;

        // Calculate maximum panel X offset
        // scrolling is needed if not all items fit on one page
        mCanScroll = (mItemsInCategory.size() > maxAvailableItems);
        if(mCanScroll){
            // Reset scrollbar position map
            if (mIconStyle != ICON_STYLE_BIG) {
                // When scrolling, cells use the base width instead of the stretched one.
                mShopItemWidth = SHOP_ITEM_WIDTH_BASE;
            } else {
                mShopItemWidth = SHOP_ITEM_WIDTH_BASE_BIG;
            }
            float arrowArea = 2f * SHOP_CATEGORY_OFFSET_X;
            float canvasWidth = mWidth - SHOP_GRID_OFFSET_X - arrowArea;
            int currentItemCount = mItemsInCategory.size();
            // Columns needed, rounding up: 21 items give 10 + 1 = 11.
            int itemCount = currentItemCount / 2 + currentItemCount % 2;
            // Maximum scroll is the width of the overflowing columns, minus 1 and most of the
            // leftover canvas: mWidth 400 gives a canvas of 350 holding 7 columns, so 20 items (10
            // columns) give (10-7)*50 - 1 - 0 = 149.
            mScrollMaxX = (itemCount - (int) (canvasWidth / mShopItemWidth))*mShopItemWidth -1.0f - (int) ((canvasWidth % mShopItemWidth) * 0.95f);
            // keep the old scroll position if it still fits
            mScrollX = Math.min(mScrollGoalX, mScrollMaxX);
            mScrollGoalX = mScrollX;
        }
        else {
            mScrollGoalX = 0.0f;
            mScrollX = 0.0f;
            mScrollMaxX = 0.0f;
        }

        // rebuild clipping area
        {
            // The rectangle starts at the GUI's left padding plus the arrow strip and at the
            // node's y. With guiY 0 the default height is 231 - 101 + 18 - 25 = 123; in big style
            // y drops by 75, so the height becomes 198.
            float guiY = this.mGui.position.y;
            float x = this.mGui.mShopPaddingLeft + SHOP_CATEGORY_OFFSET_X;
            float y = guiY + SHOP_CATEGORY_OFFSET_Y;
            // big icons reach one row below the anchor
            if (mIconStyle == ICON_STYLE_BIG)
                y -= SHOP_ITEM_HEIGHT_BIG;
            mClippingArea.set(x, y, mWidth,
                    SHOP_HEIGHT - y + 18.0f - 25.0f + guiY);
        }

        // update the displays for all items of the category
        for (int i = 0; i < mItemsInCategory.size(); ++i) {

            ShopItem item = mItemsInCategory.get(i).c;
            ShopItemDisplay itemDisplay = null;
            // reuse an existing display
            if (i < mDisplayableItems.size()) {
                itemDisplay = mDisplayableItems.get(i);
                itemDisplay.setItem(item);
            }
            else {
                itemDisplay = ShopItemDisplay.displayWithItem(item, mFrameSupply);
                itemDisplay.setAnchorPoint(0.5f, 0.5f);
                mDisplayableItems.add(itemDisplay);
            }

            // Affordable means the item is available and priced at or below the HUD's happy
            // points.
            if (item.isAvailable()
                    && item.getPrice() <= mGui.mScene.hud.getHappyPoints()) {
                itemDisplay.setCanBuy(true);
            }
            else {
                itemDisplay.setCanBuy(false);
            }
        }

        // remove surplus displays
        int itemsCategory = mDisplayableItems.size();
        // Removes displays from the end until the count matches the item count, detaching each
        // from the scene.
        for (int i = itemsCategory, e = mItemsInCategory.size(); i > e; --i) {
            final ShopItemDisplay itemDisplay = mDisplayableItems.remove(i - 1);
            itemDisplay.removeFromParentAndCleanup(true);
        }

        // hide items that aren't available anymore
        for (int i = mItemsInCategory.size(), e = mDisplayableItems.size(); i < e; ++i) {
            ShopItemDisplay itemDisplay = mDisplayableItems.get(i);
            itemDisplay.setItem(null);
        }

        // Create new dummy objects up to the maximum number of visible elements of one page
        for (int i = mDisplayableItems.size(); i < maxAvailableItems
                || i%2==1
                ; ++i) {
            // Fillers have no item and pad the list up to a page and to an even length, so every
            // column has both rows: 3 items with a page of 14 get 11 fillers, and 21 scrolling
            // items get 1.
            ShopItemDisplay testDisplay = new ShopItemDisplay(mFrameSupply);
            testDisplay.mItem = null;
            testDisplay.init();
            testDisplay.setAnchorPoint(0.5f, 0.5f);
            mDisplayableItems.add(testDisplay);
        }
        repaintDisplayableItems(maxAvailableItems);
    }

    /**
     * Fetches the list for mCurrentCategory and flags a rebuild; the displays don't change until
     * updateDisplayableItems() runs.
     */
    private void updateItemsInCategory() {
        ItemContainer allItems = ItemContainer.getInstance();
        mItemsInCategory = allItems.getItemsFor(mCurrentCategory);
        mNewCategory = true;
    }

    /**
     * Claims a touch that lands on an item cell, an arrow cell, a tab or an arrow strip. Returning
     * false releases the pointer lock, and the touch is left to other delegates.
     */
    @Override
    public boolean ccTouchBegan(UITouch touch) {
        // ignore touches from other sources
        if ((mTouchPointerId != -1 && touch.getPointerID() != mTouchPointerId)) {
            return false;
        }

        // remember the pointer of this touch
        mTouchPointerId = touch.getPointerID();

        final CGGeometry.CGPoint touchpos = touch.locationInView();
        final CGGeometry.CGPoint glPos = CCDirector.sharedDirector().convertToGL(touchpos);
        final CGGeometry.CGPoint localPos = convertToNodeSpace(glPos);
        // Tabs are hit-tested in the GUI's space, cells in this node's space.
        final CGGeometry.CGPoint guiPos = mGui.convertToNodeSpace(glPos);
        final float x = localPos.x;
        final float y = localPos.y;

        // Snapshot for the tap limit in ccTouchMoved() and start of the arrow hold timer used by
        // update().
        mTouchScrollStart = mScrollX;
        mTouchArrowTime = 0.0f;
        mTouchCell = getTouchedCell(x, y);
        // Filler cells past the item count don't count as a hit; arrow cells are negative and are
        // kept.
        if (mTouchCell >= mItemsInCategory.size()) {
            mTouchCell = -1;
        } else if (mTouchCell >= 0) {   // add bounce FX when first contact
            startBounceOnItem(mDisplayableItems.get(mTouchCell));
            HapticLayer.getInstance().playDefaultButton();
        }

        mTouchedTab = getTouchedTab(guiPos.x, guiPos.y);
        mTouchScroll = 0;
        // Haptic feedback only for a tab that would change the category.
        if ((mTouchedTab > -1 && mTouchedTab < mShopCategories.length) && (mShopCategories[mTouchedTab] != mCurrentCategory))
            HapticLayer.getInstance().playDefaultButton();

        // finish if event is on an active part of the shop
        if (mTouchCell != -1 || mTouchedTab != -1) {
            return true;
        }

        // start scrolling if the touch is on the arrows
        if (mCanScroll && y > 0.0f && y < 120.0f) {
            if (x > 0.0f && x < SHOP_CATEGORY_OFFSET_X) {
                mTouchScroll = -1;
            } else if (x > mWidth-SHOP_CATEGORY_OFFSET_X && x < mWidth) {
                mTouchScroll = 1;
            }
        }

        // Nothing was hit, so the pointer is freed again.
        if (mTouchScroll == 0) {
            mTouchPointerId = -1;
            return false;
        }
        return true;
    }

    /**
     * Cancelling a touch is just ending it
     */
    @Override
    public void ccTouchCancelled(UITouch touch) {
        ccTouchEnded(touch);
    }

    /**
     * Acts only when the release lands on the same cell or tab the touch began on. A second tap on
     * the selected cell calls onDoubleTapItem(), a first tap selects the cell, a short arrow press
     * steps one column, and a tab press switches category. The touch state is cleared at the end.
     */
    @Override
    public void ccTouchEnded(UITouch touch) {
        mTouchPointerId = -1;

        final CGGeometry.CGPoint touchpos = touch.locationInView();
        final CGGeometry.CGPoint glPos = CCDirector.sharedDirector().convertToGL(touchpos);
        final CGGeometry.CGPoint localPos = convertToNodeSpace(glPos);
        final CGGeometry.CGPoint guiPos = mGui.convertToNodeSpace(glPos);

        if (mTouchCell >= 0) {
            final float x = localPos.x;
            final float y = localPos.y;

            int _current = getTouchedCell(x, y);
            if (_current == mTouchCell && mTouchCell < mItemsInCategory.size()) {
                ItemContainer.CategoryInfo _selection = mItemsInCategory.get(mTouchCell);
                if (_selection != null) {
                    HapticLayer.getInstance().playDefaultButton();
                    // Second tap on the cell that is already selected.
                    if (mTouchCell == mCurrentCell) {
                        mGui.onDoubleTapItem(_selection);
                    } else {
                        mGui.setItem(_selection);
                        setCellSelection(mTouchCell);
                        // special category
                        if (_selection.a == 4) {
                            mGui.onDoubleTapItem(_selection);
                        }
                        else {
                            mOldSelectedItemAny = _selection.c.getId();
                        }
                        // Tooltip 2 is removed once an available item that isn't a ShopMarketItem
                        // is chosen while a tutorial is shown.
                        if (_selection.c.isAvailable() && null != mGui.tutorialNode && !(_selection.c instanceof ShopMarketItem)) {
                            mGui.tutorialNode.removeTooltip(2);
                        }
                    }
                }
            }
        }
        else if (mTouchCell != -1) {//arrow
            // A press shorter than one second steps one column: mScrollX 120 with width 50 gives
            // column 2, so right sets the goal to 150 (clamped to mScrollMaxX) and left to 50,
            // never below 0. Longer holds have already scrolled in update().
            if (mTouchArrowTime < 1.0f) {
                // scroll a cell in correct direction
                int scrollGoal = (int) (mScrollX / mShopItemWidth);
                if (mTouchCell == CELL_ARROW_RIGHT) {
                    scrollGoal++;
                } else if (mTouchCell == CELL_ARROW_LEFT){
                    scrollGoal--;
                    if (scrollGoal < 0) scrollGoal = 0;
                }
                mScrollGoalX = scrollGoal * mShopItemWidth;
                mScrollGoalX = Math.min(mScrollGoalX, mScrollMaxX);
                mTouchScroll = 0;
            }
        }
        else if (mTouchedTab != -1){
            // Hit-tested again at release, so sliding off the tab cancels the switch.
            int _tab = getTouchedTab(guiPos.x, guiPos.y);
            if (_tab == mTouchedTab && mTouchedTab < mShopCategories.length) {
                HapticLayer.getInstance().playDefaultButton();
                selectCategory(mShopCategories[mTouchedTab]);
                // delete tooltip of parent
                ShopTutorialNode tutorial = mGui.tutorialNode;
                if (null != tutorial) {
                    tutorial.removeTooltip(1);
                }
            }
        }
        // Touch targets and the hold timer are reset whatever branch ran.
        mTouchCell = -1;
        mTouchedTab = -1;
        mTouchArrowTime = -1.0f;
    }

    /**
     * Turns a tap into a drag once the finger leaves the touched cell or the view has scrolled
     * more than TOUCH_TAP_LIMIT. While dragging, the goal and the position follow the finger's
     * horizontal movement, clamped to 0..mScrollMaxX.
     */
    @Override
    public void ccTouchMoved(UITouch touch) {
        final CGGeometry.CGPoint touchpos = touch.locationInView();
        final CGGeometry.CGPoint glPos = CCDirector.sharedDirector().convertToGL(touchpos);
        final CGGeometry.CGPoint localPos = convertToNodeSpace(glPos);
        final float x = localPos.x;
        final float y = localPos.y;

        // a touch that has scrolled too far is no tap anymore
        if (mCanScroll && Math.abs(mTouchScrollStart - mScrollX) > TOUCH_TAP_LIMIT) {
            mTouchCell = -1;
            // 10 marks a running drag; this touch can no longer produce a tap.
            mTouchScroll = 10;
        }

        if (mTouchCell != -1 && getTouchedCell(x, y) != mTouchCell) {
            mTouchCell = -1;
            mTouchScroll = 10;
        }

        if (mTouchCell >= 0 || mTouchScroll == 10) {
            float oldScrollX = mScrollX;
            // shift in opposite direction because right movement must shift
            // elements to the left and thus scrolls to the right
            CGGeometry.CGPoint swipedStartLoc = touch.previousLocationInView();
            final CGGeometry.CGPoint oldGlPos = CCDirector.sharedDirector().convertToGL(swipedStartLoc);

            // A finger moving right by 20 lowers the goal by 20, which moves the content right;
            // with nothing to scroll, the clamp keeps it at 0.
            mScrollGoalX = Math.max(0.0f, Math.min(mScrollGoalX - (glPos.x - oldGlPos.x), mScrollMaxX));
            // The position jumps straight to the goal, so dragging has no easing lag.
            mScrollX = mScrollGoalX;
            if (oldScrollX != mScrollX) {
                refreshScrollVisibility();
                mTouchScroll = 10;
            }
        }
    }

    /**
     * Finds the first tab in display order, other than the current category and category 4, whose
     * list holds an entry with a non-null c, and writes that tab's center in GUI space into rect.
     * rect gets +infinity coordinates when no tab qualifies; the passed point doubles as the
     * result.
     */
    public CGGeometry.CGPoint getPositionOfFirstValidCategory(CGGeometry.CGPoint rect) {

        SparseArray<ArrayList<ItemContainer.CategoryInfo>> itemList = ItemContainer.getInstance().getItemList();
        boolean found = false;
        for (int i = 0; i < mShopCategories.length; ++i) {
            int currentKey = mShopCategories[i];
            if (currentKey == mCurrentCategory || currentKey == 4) {
                continue;
            }
            ArrayList<ItemContainer.CategoryInfo> category = itemList.get(currentKey);
            for (int i_id = 0; i_id < category.size(); ++i_id) {
                if (category.get(i_id).c != null) {
                    // Half-tab offset from the tab's top-right anchored position to its center.
                    rect.set(-SHOP_TAB_WIDTH/2f, -SHOP_TAB_HEIGHT/2f);
                    CGGeometry.CGPoint position = mAvailableTabs.get(mShopCategories[i]).position;
                    rect.set(position.x + mGui.mShopPaddingLeft + rect.x, position.y + rect.y);
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        if (!found) {
            rect.x = Float.POSITIVE_INFINITY;
            rect.y = Float.POSITIVE_INFINITY;
        }
        return rect;
    }

    /**
     * Writes the world position of a fixed point inside the first display whose item is available,
     * affordable and isn't mGui.mScene.qBar's shop access item; both coordinates become +infinity
     * when there is none. Cells are checked in grid order.
     */
    public CGGeometry.CGPoint getPositionOfFirstValidItem(CGGeometry.CGPoint point) {
        boolean found = false;
        for (ShopItemDisplay itemDisplay : mDisplayableItems) {
            ShopItem item = itemDisplay.mItem;
            if (item != null && item.isAvailable() && itemDisplay.mItem != mGui.mScene.qBar.getShopAccessItem()) {
                if (itemDisplay.isAffordable()) {
                    // The fixed offset inside the display is converted to world space.
                    point.set(23.0f, 27.5f);
                    point.set(itemDisplay.convertToWorldSpace(point));
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            point.x = Float.POSITIVE_INFINITY;
            point.y = Float.POSITIVE_INFINITY;
        }
        return point;
    }

    /**
     * Builds the arrows, places the node at the arrow-strip and SHOP_CATEGORY_OFFSET_Y offsets
     * with a bottom-left anchor, builds the tabs and computes the cell width; the cell displays
     * come later, from onEnter().
     */
    @Override
    public void init() {
        super.init();
        initArrows();
        mAnchorX = SHOP_CATEGORY_OFFSET_X;
        mAnchorY = SHOP_CATEGORY_OFFSET_Y;
        setAnchorPoint(0.0f, 0.0f);
        setPosition(mAnchorX, mAnchorY);
        initCategoryTabs();
        // Adjust item Width, grid width
        calculateItemParameters();
        mEntered = 0;
    }

    /**
     * Starts per-frame updates, picks category 1 on first entry and rebuilds the grid.
     * mNewCategory is set again afterwards, so the next updateDisplayableItems() call rebuilds
     * too.
     */
    @Override
    public void onEnter() {
        super.onEnter();
        scheduleUpdate();
        if (mCurrentCategory == -1) {
            mCurrentCategory = 1;
            updateItemsInCategory();
        }
        updateDisplayableItems();
        // add delegates only during onEnter() => user can anyways not touch the
        // items in this situation. can have many onEnters()/onExits() per cycle
        mNewCategory = true;
        if (mEntered == 0) {
            // Priority -100 with swallowing on: this node sees touches before delegates with
            // higher priority values, and touches it claims go no further.
            CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -100, true);
        }
        ++mEntered;
    }

    @Override
    public void onExit() {
        // Balances onEnter(); the delegate is removed only when the last entry exits.
        --mEntered;
        if (mEntered == 0) {
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        }
        unscheduleUpdate();
        super.onExit();
    }

    /**
     * Rebuilds the category tabs, e.g. after the availability of items changed
     */
    void reinitTabs() {
        initCategoryTabs();
        // Same default as onEnter() when no category has been chosen yet.
        if (mCurrentCategory == -1) {
            mCurrentCategory = 1;
            updateItemsInCategory();
        }
    }

    /**
     * Restores the selected cell's color from availability and price (0 or 2) and clears the
     * selection; an out-of-range index is only cleared.
     */
    void resetCellSelection() {
        if (mCurrentCell != -1 && mCurrentCell < mDisplayableItems.size()) {
            ShopItemDisplay item = mDisplayableItems.get(mCurrentCell);
            if (item.mItem.isAvailable() && item.mItem.getPrice() <= mGui.mScene.hud.getHappyPoints()) {
                item.adjustBackgroundColor(0);
            }
            else {
                item.adjustBackgroundColor(2);
            }
        }
        mCurrentCell = -1;
    }

    /**
     * Switches the category in a fixed order: icon style and headline, cell width, clearing the
     * selection, swapping tab activity, loading the items, notifying them, rebuilding the
     * displays, then restoring the remembered selection and showing its tooltip through
     * mGui.setItem(). Selecting the current category does nothing.
     */
    public void selectCategory(int category) {
        if (category == mCurrentCategory) {
            return;
        }
        // Captured before the rebuild, which may bind this cell to another item.
        ShopItem _selectedItem = null;
        if (mCurrentCell >= 0) {
            _selectedItem = mDisplayableItems.get(mCurrentCell).mItem;
        }
        // do the special headline
        if (category == 4) {
            // Category 4 uses big icons and a rotating headline that is built on the first visit.
            mIconStyle = ICON_STYLE_BIG;
            // add headlines & background on first visit
            if (mHeadlines == null) {
                // rebuild the upper part of the market
                mHeadlineNode = CCNode.node(CCNode.class);
                // The headline group is centered horizontally above the grid.
                mHeadlineNode.setPosition(mWidth*0.5f, 116.0f);
                addChild(mHeadlineNode, 250);
                // left part
                CCSprite ul = CCSprite.spriteWithSpriteFrameName("purchases_infobox_1.png");
                ul.setAnchorPoint(1.0f, 1.0f);
                // horizontal expander
                CCSprite middle = CCSprite.spriteWithSpriteFrameName("purchases_infobox_2.png");
                middle.setAnchorPoint(0.5f, 1.0f);
                // The middle piece is stretched to mWidth minus 100; the end caps sit just inside
                // its edges, at ±0.49 of that width.
                float expandedWidth = mWidth - HEADLINE_PADDING_X;
                float scaleFactor = expandedWidth/middle.contentSize().width;
                middle.setScaleX(scaleFactor);
                // right part
                CCSprite ur = CCSprite.spriteWithSpriteFrameName("purchases_infobox_3.png");
                ur.setAnchorPoint(0.0f, 1.0f);
                ul.setPosition(- expandedWidth*0.49f, 0.0f);
                ur.setPosition(expandedWidth*0.49f, 0.0f);
                mHeadlineNode.addChild(ul,-3);
                mHeadlineNode.addChild(ur,-4);
                mHeadlineNode.addChild(middle,-5);
                // String resource ids resolved through ResHandler, one label per entry.
                final int HEADLINE_TIPS[] = {
                        2131821272,
                        2131821273,
                        2131821274,
                        2131821275,
                        2131821276,
                        2131821277
                };
                mHeadlines = new LabelTTF[HEADLINE_TIPS.length];
                CCTypes.ccColor3B fontColor = new CCTypes.ccColor3B(0,0,0);
                // Wrap width adds three quarters of the two caps' widths to the middle width.
                float wrapWidth = expandedWidth + ( ul.contentSize().width + ur.contentSize().width ) * 0.75f;
                for (int i = 0; i < HEADLINE_TIPS.length; ++i) {
                    String string = ResHandler.getString(HEADLINE_TIPS[i]);
                    // On HD displays at least 800 wide the color is passed when the label is
                    // created; otherwise it is set afterwards.
                    if (mGui.mScene.getMain().decideHdUsage() && mGui.mScene.getMain().getDisplayWidth() >= 800) {
                        mHeadlines[i] = LabelTTF.labelRect(string, wrapWidth, 20.0f, Paint.Align.CENTER, mGui.mScene.constants.fontRegular, 20, fontColor);
                    } else {
                        mHeadlines[i] = LabelTTF.labelRect(string, wrapWidth, 20.0f, Paint.Align.CENTER, mGui.mScene.constants.fontRegular, 20);
                        mHeadlines[i].setColor(fontColor);
                    }
                    mHeadlines[i].setAnchorPoint(0.5f, 0.5f);
                    // Only the label at mHeadlineIndex starts visible.
                    mHeadlines[i].setVisible(mHeadlineIndex == i);
                    // Labels wider than the wrap width are scaled down to fit: 500 wide at a wrap
                    // width of 400 gives 0.8.
                    if (mHeadlines[i].contentSize().width > wrapWidth) {
                        float factor = wrapWidth / mHeadlines[i].contentSize().width;
                        mHeadlines[i].setScale(factor);
                    }
                    mHeadlines[i].setPosition(0.0f, -16.0f);

                    mHeadlineNode.addChild(mHeadlines[i], i);
                }
            }
            // Resetting the countdown makes update() rotate the headline on the next frame.
            mHeadlineTime = 0.0f;
            mHeadlineNode.setVisible(true);
        }
        else {
            mIconStyle = ICON_STYLE_DEFAULT;
            if (mHeadlineNode != null) {
                mHeadlineNode.setVisible(false);
            }
        }

        // The cell width must follow the new style before the selection color is reset and the
        // grid is rebuilt.
        calculateItemParameters();
        resetCellSelection();
        // reset old tab selection
        {
            // Looks up the current category's tab and moves it behind at z -5.
            ShopCategoryTab oldTab = mAvailableTabs.get(mCurrentCategory);
            oldTab.setInactive();
            mGui.getLeftPart().reorderChild(oldTab, -5);
        }
        // set new current category and tab
        mNewCategory = true;
        mCurrentCategory = category;
        {
            ShopCategoryTab newTab = mAvailableTabs.get(mCurrentCategory);
            newTab.setActive();
            mGui.getLeftPart().reorderChild(newTab, 5);
        }
        updateItemsInCategory();
        // Items are notified before the displays read their availability and price.
        triggerOnChange();
        updateDisplayableItems();
        // if selected category that has central operation
        ShopItem item = null;
        if (mCurrentCategory != 4) {
            // store old special item selection
            if (_selectedItem != null && _selectedItem.getControlSchemeType() == 4) {
                mOldSelectedItemMarket = _selectedItem.getId();
            }
            // Passing true stops at the match without recoloring the other cells.
            forceItemSelection(mOldSelectedItemAny, true);
            // show default tooltip in field right now
            if (mOldSelectedItemAny != ITEM_STORED_ID_NOTHING) {
                item = ItemContainer.getInstance().getItemById(mOldSelectedItemAny);
            }
        }
        else {
            // store standard old item selection
            if (_selectedItem != null && _selectedItem.getControlSchemeType() != 4) {
                mOldSelectedItemAny = _selectedItem.getId();
            }
            forceItemSelection(mOldSelectedItemMarket, true);
            // show default tooltip in field right now
            if (mCurrentCell >= 0) {
                item = mDisplayableItems.get(mCurrentCell).mItem;
            }
        }
        // trigger tooltip of item
        if (item != null) {
            mGui.setItem(item.info);
        }
    }

    public void setOldSelectedItemAny(int id) {
        mOldSelectedItemAny = id;
    }

    /**
     * Switches to the item's category via selectCategory(item.info.a) and selects the item. Ids
     * below 1000 are remembered for ordinary categories and the rest for category 4. When the
     * category is already shown, forceItemSelection() runs with false, which also recolors the
     * other cells.
     */
    public void setSelectedItem(ShopItem item) {
        boolean force = mCurrentCategory != item.info.a;
        int id = item.getId();
        if (id < 1000) {
            mOldSelectedItemAny = id;
        }
        else {
            mOldSelectedItemMarket = id;
        }
        selectCategory(item.info.a);
        forceItemSelection(id, force);
    }

    /**
     * Stops running actions first, so repeated taps restart the bounce instead of stacking; scales
     * to 1.1 and back to 1.0, 0.1 s each.
     */
    public void startBounceOnItem(ShopItemDisplay rect) {
        rect.stopAllActions();
        final float scale = 1.1f;
        CCAction bounce = CCActionInterval.CCSequence.actions(
                CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, scale),
                CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f)
        );
        rect.runAction(bounce);
    }

    /**
     * Lets each item of the current category react to the scene through onChange(), then refreshes
     * affordability and price on the displays with the same index. Does nothing while the GUI has
     * no scene.
     */
    public void triggerOnChange() {
        if (mGui.mScene == null) {
            return;
        }
        for (int i = 0, s = mItemsInCategory.size(); i < s; ++i) {
            ItemContainer.CategoryInfo info = mItemsInCategory.get(i);
            info.c.onChange(mGui.mScene);
        }
        for (int i = 0; i < mItemsInCategory.size(); ++i) {
            ShopItem item = mItemsInCategory.get(i).c;
            if (i < mDisplayableItems.size()) {
                ShopItemDisplay currentDisplay = mDisplayableItems.get(i);
                boolean canBuy = (item.isAvailable() && item.getPrice() <= mGui.mScene.hud.getHappyPoints());
                currentDisplay.setCanBuy(canBuy);
                currentDisplay.updatePrice();
            }
        }
    }

    /**
     * Each frame: while an arrow is held the goal moves at SCROLL_SPEED, then mScrollX steps
     * toward the goal at the same speed without overshooting. In category 4 the headline rotates
     * every 5 seconds.
     */
    @Override
    public void update(float dt) {
        if (mCanScroll) {
            if (mTouchPointerId != -1 && mTouchArrowTime >= 0.0f) {
                mTouchArrowTime += dt;
                if (mTouchCell == CELL_ARROW_RIGHT) {
                    // At 500 px/s a 16 ms frame moves the goal by 8 px.
                    mScrollGoalX += dt * SCROLL_SPEED;
                    if (mScrollGoalX > mScrollMaxX) {
                        mScrollGoalX = mScrollMaxX;
                    }
                }
                else if (mTouchCell == CELL_ARROW_LEFT) {
                    mScrollGoalX -= dt * SCROLL_SPEED;
                    if (mScrollGoalX < 0) {
                        mScrollGoalX = 0;
                    }
                }
            }
            if (mScrollX != mScrollGoalX) {
                if (mScrollX < mScrollGoalX) {
                    // Each step is clamped at the goal, so mScrollX ends exactly on it and the
                    // loop stops refreshing.
                    mScrollX += dt * SCROLL_SPEED;
                    if (mScrollX > mScrollGoalX) {
                        mScrollX = mScrollGoalX;
                    }
                }
                else if (mScrollX > mScrollGoalX) {
                    mScrollX -= dt * SCROLL_SPEED;
                    if (mScrollX < mScrollGoalX) {
                        mScrollX = mScrollGoalX;
                    }
                }
                refreshScrollVisibility();
            }
        }
        // rotate the market headlines
        if (mCurrentCategory == 4 && mHeadlines != null) {
            mHeadlineTime -= dt;
            if (mHeadlineTime <= 0.0f) {
                mHeadlineTime = 5.0f;
                // The previous index is kept so the hide and show actions run only when the random
                // pick differs.
                int _last = mHeadlineIndex;
                int _size = mHeadlines.length;
                // the last tip is left out when no ad is shown
                int _amount = mGui.mScene.getAdHeight() == 0.0f ? _size - 1 : _size;
                // pick a random tip
                int _current = mGui.mScene.random.nextInt( _amount );
                // change those selectors
                if (_last != _current) {
                    // hide current
                    mHeadlines[_last].runAction(CCAction.action(CCActionInstant.CCHide.class));
                    mHeadlines[_current].runAction(CCAction.action(CCActionInstant.CCShow.class));
                }
                mHeadlineIndex = _current;

                // bounce the current node
                final float scale = 1.1f;
                // The CCScaleBy factors multiply: 1.1 × 0.8 × 1.1363635 ≈ 1.0, so the label pops
                // up, dips and returns to its earlier scale.
                CCAction bounce = CCActionInterval.CCSequence.actions(
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, scale),
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 0.8f),
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.1363635f));
                mHeadlines[mHeadlineIndex].runAction(bounce);
            }
        }
    }

    /**
     * Restricts drawing of this node and its children to mClippingArea. The GL viewport is set to
     * the rectangle scaled by canvas and content scale, with an orthographic projection of that
     * size and the modelview shifted by the origin. Afterwards the director's projection is set
     * again.
     */
    @Override
    public void visit() {
        // clipping
        CGGeometry.CGRect clippingArea = mClippingArea;
        boolean clippingDisabled = CGGeometry.CGRectIsNull(clippingArea);
        float scaleEnlarge = CCDirector.sharedDirector().openGLView().canvasScale() * CCMacros.CC_CONTENT_SCALE_FACTOR();
        if (!clippingDisabled) {
            // Example: origin x 50 with a combined scale of 2 gives viewport x 100.
            int x = (int) (clippingArea.origin.x*scaleEnlarge);
            int y = (int) (clippingArea.origin.y*scaleEnlarge);
            int sizeX = (int) (clippingArea.size.width*scaleEnlarge);
            int sizeY = (int) (clippingArea.size.height*scaleEnlarge);

            // this clipping is not stackable
            GLES10.glViewport(x, y, sizeX, sizeY);
            // then update the projection matrix to that of the viewport size
            GLES10.glMatrixMode(GLES10.GL_PROJECTION);
            GLES10.glLoadIdentity();
            // emulate usual projection but with a different viewport and a possible z shift
            GLES10.glOrthof(0, sizeX, 0, sizeY, -1024 * CCMacros.CC_CONTENT_SCALE_FACTOR(), 1024 * CCMacros.CC_CONTENT_SCALE_FACTOR());

            GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
            // Pushed so the translation is undone after the children have drawn.
            GLES10.glPushMatrix();
            GLES10.glTranslatef(-clippingArea.origin.x* CCMacros.CC_CONTENT_SCALE_FACTOR(), -clippingArea.origin.y* CCMacros.CC_CONTENT_SCALE_FACTOR(), 0.0f);
        }

        // process rest recursively
        super.visit();

        // clipping
        if (!clippingDisabled) {
            // restore old values
            GLES10.glPopMatrix();

            // setProjection() runs between a push and a pop, so any modelview change it makes is
            // discarded.
            GLES10.glPushMatrix();
            CCDirector.sharedDirector().setProjection(CCDirector.sharedDirector().projection());
            GLES10.glPopMatrix();
        }
    }

    /**
     * Tag of the fade sprite under each arrow, used by calculateItemParameters() to rescale it.
     */
    private static final int TAG_FADE = 1;

    /**
     * Get the tab touched from a GUI coordinate
     *
     * @param x x position
     * @param y y position
     * @return -1 if no table touched, 0..n otherwise
     */
    private int getTouchedTab(float x, float y) {
        // Flips y to measure down from SHOP_HEIGHT, matching the tab stacking: GUI y 150 gives 81,
        // and 81/54 is slot 1. The x band is the tab width left of SHOP_CATEGORY_SHIFT_X. Slots
        // can go past the tab count (231/54 reaches 4), so callers check the bound.
        y = SHOP_HEIGHT - y;
        if (x >= -SHOP_TAB_WIDTH && x <= SHOP_CATEGORY_SHIFT_X
                && y >= 0.0f && y <= SHOP_HEIGHT
                ) {
            return (int) (y / SHOP_TAB_HEIGHT);
        }
        return -1;
    }
}
