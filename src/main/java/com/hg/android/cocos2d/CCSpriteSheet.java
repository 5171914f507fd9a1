package com.hg.android.cocos2d;

/** Former name of CCSpriteBatchNode, kept for the spriteSheet* factories. */
public class CCSpriteSheet extends CCSpriteBatchNode {
}
