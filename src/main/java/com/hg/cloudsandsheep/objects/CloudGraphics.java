/*
 * Fetches every cloud frame by name from the shared sprite frame cache, so frames are found only
 * once their sheet is loaded there. Standing looks come from a table per size category and leaning
 * frames from a name pattern. fillAnimationMap wraps frame lists into CloudAnimation objects,
 * which a cloud starts on its sprite and can later find by their tag. No frame is kept here; each
 * getter asks the cache anew.
 */
package com.hg.cloudsandsheep.objects;

import android.util.SparseArray;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Sprite frames and animation table of clouds. Clouds come in the size categories 1, 2, 4, 8 and
 * 16: the two small ones in several looks and without leaning frames, the larger ones in one
 * look with three leaning frames to each side. Category 8 rains and category 16 thunders, each
 * with its animations.
 */
public class CloudGraphics {

	/** Animation keys (also the action tags) as Cloud uses them. */
	private static final int ANIMATION_THUNDER_WARNING = 2;
	private static final int ANIMATION_FLASH = 3;
	private static final int ANIMATION_LIGHTNING = 4;
	private static final int ANIMATION_RAIN = 5;

	/** Time from the start of the flash to the strike. */
	private static final float FLASH_DURATION = 1.2f;
	/**
	 * At 0.1 s per frame, the 1.2 s flash is 12 frames that alternate between the flash look and
	 * the normal look.
	 */
	private static final float FLASH_DELAY = 0.1f;
	/**
	 * Two frames at 0.15 s make one 0.3 s round of the warning.
	 */
	private static final float WARNING_DELAY = 0.15f;
	private static final float RAIN_DELAY = 0.25f;

	/** The looks of each size category, indexed by category. */
	private static final SparseArray<String[]> DEFAULT_FRAMES = new SparseArray<String[]>();
	static {
		DEFAULT_FRAMES.put(1, new String[] { "cloud_s01_1_normal.png", "cloud_s01_2_normal.png", "cloud_s01_3_normal.png" });
		DEFAULT_FRAMES.put(2, new String[] { "cloud_s02_1_normal.png", "cloud_s02_2_normal.png" });
		DEFAULT_FRAMES.put(4, new String[] { "cloud_s04_1_normal.png" });
		DEFAULT_FRAMES.put(8, new String[] { "cloud_s08_normal.png" });
		DEFAULT_FRAMES.put(16, new String[] { "cloud_s16_normal.png" });
	}

	private static final String[] THUNDER_WARNING_FRAMES = { "cloud_s16_warning.png", "cloud_s16_normal.png" };
	private static final String[] RAIN_FRAMES = { "cloud_s08_rain1.png", "cloud_s08_rain2.png" };
	private static final String FLASH_FRAME = "cloud_s16_flash.png";

	/**
	 * One cloud animation: started on a sprite, known by its tag, lasting duration seconds (one
	 * round for the looping ones). A frame animation runs over frames of the cloud; the lightning
	 * bolt instead grows to full size.
	 */
	public static class CloudAnimation {
		/** Length of the animation in seconds. */
		public float duration;
		/** Tag of the running action, also the animation's key in the animation map. */
		public int tag;

		/**
		 * Null only for the lightning bolt, which start scales instead of animating.
		 */
		private CCAnimation mAnimation;
		private boolean mLoop;

		private CloudAnimation(int tag, float duration) {
			this.tag = tag;
			this.duration = duration;
		}

		private CloudAnimation(int tag, ArrayList<CCSpriteFrame> frames, float delay, boolean loop) {
			// The duration is the frame count times the delay, for example 2 * 0.25 = 0.5 s per
			// round of rain.
			this(tag, frames.size() * delay);
			mAnimation = CCAnimation.animationWithFrames(CCAnimation.class, frames, delay);
			mLoop = loop;
		}

		/** Runs the animation on the given sprite. */
		public void start(CCSprite sprite) {
			CCAction action;
			if (mAnimation == null) {
				// the bolt, set up by the cloud at half width and no height, grows to full size
				action = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, duration, 1f, 1f);
			} else {
				// In cocos2d this flag restores the frame from before the animation when it ends;
				// it is set for one-shot animations only, such as the flash.
				CCActionInterval.CCAnimate animate = CCActionInterval.CCAnimate.actionWithAnimation(
						CCActionInterval.CCAnimate.class, mAnimation, !mLoop);
				if (mLoop) {
					// A looping animation never ends by itself; it runs until the action is
					// stopped, which the tag set below makes possible.
					action = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, animate);
				} else {
					action = animate;
				}
			}
			action.setTag(tag);
			sprite.runAction(action);
		}
	}

	public CloudGraphics() {
	}

	private static CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	private static ArrayList<CCSpriteFrame> frameList(String... names) {
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(names.length);
		for (String name : names) {
			frames.add(frame(name));
		}
		return frames;
	}

	/**
	 * Puts every cloud animation into the map, keyed by its tag: the thunder warning (looping),
	 * the flash before the strike, the lightning bolt and the rain (looping). Each cloud has its
	 * own map.
	 */
	public void fillAnimationMap(SparseArray<CloudAnimation> map, PastureScene scene) {
		map.put(ANIMATION_THUNDER_WARNING, new CloudAnimation(ANIMATION_THUNDER_WARNING,
				frameList(THUNDER_WARNING_FRAMES), WARNING_DELAY, true));

		ArrayList<CCSpriteFrame> flash = new ArrayList<CCSpriteFrame>();
		CCSpriteFrame flashFrame = frame(FLASH_FRAME);
		CCSpriteFrame normalFrame = getDefaultFrame(16, 0);
		// Math.round guards against 1.2f / 0.1f coming out just under 12 in float arithmetic,
		// which a plain cast would cut to 11.
		for (int i = 0; i < Math.round(FLASH_DURATION / FLASH_DELAY); i++) {
			// Even steps show the flash and odd ones the normal look, so with 12 steps the last
			// step is the normal thundercloud.
			flash.add(i % 2 == 0 ? flashFrame : normalFrame);
		}
		map.put(ANIMATION_FLASH, new CloudAnimation(ANIMATION_FLASH, flash, FLASH_DELAY, false));

		// The bolt grows for as long as the flash lasts, 1.2 s.
		map.put(ANIMATION_LIGHTNING, new CloudAnimation(ANIMATION_LIGHTNING, FLASH_DURATION));

		map.put(ANIMATION_RAIN, new CloudAnimation(ANIMATION_RAIN, frameList(RAIN_FRAMES), RAIN_DELAY, true));
	}

	public CCSpriteFrame getCloudShadow() {
		return frame("cloud_shadow.png");
	}

	/** The standing frame of a cloud of the given size category, in one of its looks. */
	public CCSpriteFrame getDefaultFrame(int sizeCategory, int variation) {
		String[] looks = DEFAULT_FRAMES.get(sizeCategory);
		// For example, category 1 with variation 4 takes look 4 % 3 = 1, cloud_s01_2_normal.png; a
		// category missing from the table gets null from the SparseArray and fails on
		// looks.length.
		return frame(looks[variation % looks.length]);
	}

	/** The bolt hanging below a thundercloud. */
	public CCSpriteFrame getLightningFlashFrame() {
		return frame("lightning.png");
	}

	/** The beam of a sunray shining through the clouds onto the pasture. */
	public CCSpriteFrame getSunrayFrame() {
		return frame("cloud_sunray.png");
	}

	/**
	 * The leaning frame of a moving cloud of the given size category (4, 8 or 16): frame 0 is
	 * upright, 1 to 3 lean ever further right, -1 to -3 left.
	 */
	public CCSpriteFrame getMovingFrame(int sizeCategory, int frame) {
		if (frame == 0) {
			return getDefaultFrame(sizeCategory, 0);
		}
		// For example, category 8 and frame -2 give cloud_s08_left2.png; Locale.US keeps the
		// digits ASCII whatever the device language.
		return frame(String.format(Locale.US, "cloud_s%02d_%s%d.png", sizeCategory, frame > 0 ? "right" : "left", Math.abs(frame)));
	}
}
