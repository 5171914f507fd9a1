/*
 * Draws one achievement notification: a plate hung by its top middle, with the icon in a square at
 * its left end and the text centred in the rest. On init the plate drops one plate height down to
 * the node's origin. The node is placed by NotificationDisplay, which also removes it.
 */
package com.hg.cloudsandsheep.player.achievements;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * One achievement notification on screen: a plate with the achievement's icon and its number,
 * hanging from the top of the screen. A tap on it closes it.
 */
public class NotificationPopup extends CCNode {

	private static final int FONT_SIZE = 16;
	/** The plate drops in from above in this many seconds. */
	private static final float DROP_TIME = 0.3f;

	protected PastureScene mScene;
	private String mIconFrameName;
	private String mText;
	private CCSprite mPlate;

	public NotificationPopup(PastureScene scene, String iconFrameName, String text) {
		super();
		mScene = scene;
		mIconFrameName = iconFrameName;
		mText = text;
	}

	@Override
	public void init() {
		super.init();
		mPlate = CCSprite.spriteWithSpriteFrameName("panel01.png");
		CGGeometry.CGSize plate = mPlate.contentSize();
		mPlate.setAnchorPoint(0.5f, 1);
		addChild(mPlate, 0);

		CCSprite icon = CCSprite.spriteWithSpriteFrameName(mIconFrameName);
		// The icon is shrunk to the plate height if needed, but never enlarged.
		icon.setScale(Math.min(1, plate.height / icon.contentSize().height));
		icon.setPosition(0.5f * plate.height, 0.5f * plate.height);
		mPlate.addChild(icon, 1);

		LabelTTF label = LabelTTF.labelWithString(mText, mScene.constants.fontBold, FONT_SIZE,
				new CCTypes.ccColor3B(0, 0, 0));
		label.setAnchorPoint(0.5f, 0.5f);
		// The label is centred between the icon square's right edge at plate.height and the
		// plate's right end, hence (width + height) / 2.
		label.setPosition(0.5f * (plate.width + plate.height), 0.5f * plate.height);
		mPlate.addChild(label, 2);

		// The plate starts one plate height above its resting point and moves to (0, 0).
		mPlate.setPosition(0, plate.height);
		mPlate.runAction(CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, DROP_TIME, 0, 0)));
	}

	/**
	 * Returns whether the tap hit the popup.
	 */
	public boolean onTap(CGGeometry.CGPoint glPos) {
		// where the plate hangs once it has dropped in
		CGGeometry.CGPoint p = convertToNodeSpace(glPos);
		CGGeometry.CGSize size = mPlate.contentSize();
		// The plate is anchored at its top middle, so its rest rectangle spans ±width/2 in x and
		// -height to 0 in y. This holds even while it is still dropping.
		return Math.abs(p.x) <= 0.5f * size.width && p.y <= 0 && p.y >= -size.height;
	}
}
