/*
 * A prop that answers a tap with a short sway and a rustle sound and never takes the touch.
 * shake() refuses while any action runs on the sprite, so repeated taps do not stack rotations. It
 * reports whether a shake started, which lets subclasses such as the snow tree react only to real
 * shakes.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Tree (or the plant, cactus or rock that the landscape has in the tree's place; the map
 * generator sets its frame). A touch shakes it with a rustle; the touch is not taken, so the
 * finger still scrolls the pasture.
 */
public class TreeProp extends ProtoProp {

	/** Degrees the tree leans to each side when shaken, and the seconds of one lean. */
	private static final float SHAKE_ANGLE = 4f;
	private static final float SHAKE_TIME = 0.1f;

	public TreeProp(PropSprite sprite) {
		super(sprite, true);
	}

	@Override
	public int getType() {
		return 4;
	}

	/** Shakes the tree, unless it still shakes; returns whether it started shaking. */
	protected boolean shake() {
		if (mSprite.numberOfRunningActions() > 0) {
			return false;
		}
		// The three rotations of +4, -8 and +4 degrees, over 0.1, 0.2 and 0.1 s, add up to zero,
		// so the tree stands upright again after 0.4 s.
		mSprite.runAction(CCSequence.actions(
				CCRotateBy.actionWithDuration(CCRotateBy.class, SHAKE_TIME, SHAKE_ANGLE),
				CCRotateBy.actionWithDuration(CCRotateBy.class, 2 * SHAKE_TIME, -2 * SHAKE_ANGLE),
				CCRotateBy.actionWithDuration(CCRotateBy.class, SHAKE_TIME, SHAKE_ANGLE)));
		Sounds.getInstance().playSoundRandom(Sounds.LIST_TOUCH_TREE, false, mSprite, 0.5f, 0f, 30);
		return true;
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		shake();
		return false;
	}
}
