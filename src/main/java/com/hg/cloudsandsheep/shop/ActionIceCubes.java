package com.hg.cloudsandsheep.shop;

import com.hg.android.cocos2d.CCAction;

/**
 * Shop action of the ice cubes (shop id 45), run on the item's sprite.
 */
public class ActionIceCubes extends CCAction {
}
