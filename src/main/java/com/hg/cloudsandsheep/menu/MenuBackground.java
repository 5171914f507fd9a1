/*
 * Builds and animates a menu backdrop layer made of sky and pasture gradients, three hill strips,
 * a rotating sun, drifting clouds, ground props with dark reflections, and a flock of small sheep
 * that walk, blink and stand at random. init builds every piece from frames supplied by the
 * MenuGraphics object and then starts the animations. Each frame, update moves clouds and walking
 * sheep, wraps them inside the band from minus one to two screen widths, and advances the menu
 * music fade. setOffsetX pans all pieces by the change in offset, weighted by height, and
 * OffsetAction drives that offset over time through startMove. cleanup stops the sun, the
 * per-frame update and the music, and onEnter restarts them.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.background.Gradient;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.Sounds;

import java.util.ArrayList;

/**
 * Draw order comes from z values rather than from the order of addChild calls: top sky -15, sun
 * -10, pasture -5, hills -4 to -2, sheep and props at 1000 minus their y, and clouds above 1000.
 */
public class MenuBackground extends CCLayer {
	
	private static final int PROP_COUNT = 50;
	private static final int SHEEP_COUNT = 15;
	private static final int CLOUD_COUNT = 20;
	private static final float SHEEP_SPEED = 15.0f;
	private static final float CLOUD_SPEED = 20.0f;
	
	/**
	 * Tag placed on the running offset action so that isMoving can look it up.
	 */
	private static final int TAG_MOVE = 42;
	
	private static final float SUN_PADDING_X = 52.5f;
	private static final float SUN_PADDING_Y = -41;
	private static final float SUN_ANCHOR_X = 146;
	private static final float SUN_ANCHOR_Y = 298;
	private static final float GRAPHICS_WIDTH_SUN = 910;
	private static final float GRAPHICS_HEIGHT_SUN = 706;
	
	static final float SCALE_FACTOR_FRONT		   = 1.1f;
	static final float SCALE_FACTOR_DEPTH_INFLUENCE = 0.25f;
	
	/**
	 * Set by startAnimations and stopAnimations; onEnter reads it to restart the animations only
	 * after cleanup has stopped them.
	 */
	private boolean mStopped = true;
	int mHelpSignIndex = 0;
	
	private MenuBackgroundLayer mBackgroundHills;
	private MenuBackgroundLayer mBackgroundHillsMiddle;
	private MenuBackgroundLayer mBackgroundHillsFront;
	
	private MiniSheep[] mFlock;
	private CCSprite[] mProps;
	private CCSprite mSun;
	private CCSprite[] mClouds;
	private CGGeometry.CGSize mScreenSize;
	
	private MenuGraphics mFrameSupply;
	
	/**
	 * Last offset passed to setOffsetX. Pieces are shifted by the difference from this value, not
	 * by the absolute offset, except for the hill layers.
	 */
	private float mOffsetX = 0;
	
	private AbstractAudioPlayer mMenuLoop;
	
	/**
	 * The frame supply must be assigned before init, because init reads the sun, cloud and prop
	 * frames from it.
	 */
	public static MenuBackground create(MenuGraphics aFrameSupply) {
		MenuBackground ret = new MenuBackground();
		ret.mFrameSupply = aFrameSupply;
		ret.init();
		return ret;
	}

	@Override
	public void cleanup() {
		stopAnimations();
		super.cleanup();
	}
	
	
	
	@Override
	public void init() {
		super.init();
		// Cached once. Every init step, update and setOffsetX read this size, so it must be set
		// before the init calls below.
		mScreenSize = CCDirector.sharedDirector().winSize();
		setupGradients();
		initSun();
		initClouds();
		initProps();
		initFlock();
		startAnimations();
		
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Right after create, mStopped is already false, so only the music loop can start here.
		// After a cleanup, both the animations and the loop restart.
		if (mStopped)
			startAnimations();
		if (mMenuLoop == null)
			startMenuLoop();
	}
	

	private MiniSheep createSheep(float aSheepScale) {
		MiniSheep ret = new MiniSheep();
		ret.sheepScale = aSheepScale;
		ret.init();
		return ret;
	}

	private void initClouds() {
		// Cloud rows fill the top 40% of the screen, from 0.6 × height up. They stop one cloud
		// height short of the top, using the height of the first frame only. For a height of 320
		// and a 28-high frame, extent = 128 − 28 = 100, so the rows sit at 192, 197, … 287.
		mClouds = new CCSprite[CLOUD_COUNT];
		ArrayList<CCSpriteFrame> cloudFrames = mFrameSupply.getMenuClouds();
		ArrayList<Float> cloudPositionsY = new ArrayList<Float>(CLOUD_COUNT);
		float offsetY = mScreenSize.height * 0.4f;
		float extent = offsetY;
		
		CGGeometry.CGSize sizeOfCloud = cloudFrames.get(0).rect().size;
		extent -= sizeOfCloud.height;
		
		float start = mScreenSize.height * 0.6f;
		float increments = extent / CLOUD_COUNT;
		
		for (int i = 0; i < CLOUD_COUNT; i++) {
			cloudPositionsY.add(increments * i + start);
		}
		
		for (int i = 0; i < CLOUD_COUNT; i++) {
			// Load and place cloud
			mClouds[i] = CCSprite.spriteWithSpriteFrame(cloudFrames.get(i % cloudFrames.size()));
			// Position
			float yPos = cloudPositionsY.remove((int)(cloudPositionsY.size() * Math.random()));
			// Math.random() × 3 − 1 lies in [−1, 2), so clouds start anywhere from one screen
			// width left to two widths right. This is the same band that update and setOffsetX
			// wrap within.
			float xPos = (float)(Math.random() * 3 - 1) * mScreenSize.width;
			mClouds[i].setPosition(xPos, yPos);
			mClouds[i].setAnchorPoint(0.5f, 0);
			// Higher clouds get lower z. Because y is below the screen height, every cloud gets z
			// above 1000 and draws over sheep and props.
			addChild(mClouds[i], Math.round(mScreenSize.height - yPos) + 1000);
		}
	}

	private void initFlock() {
		mFlock = new MiniSheep[SHEEP_COUNT];
		
		final ArrayList<Float> positionsY = new ArrayList<Float>(SHEEP_COUNT);
		// Sheep rows span the bottom quarter of the screen, starting at 2% of the height. For a
		// height of 320: start 6.4, step 5.33, rows from 6.4 to about 81.
		float sheepHeight = mScreenSize.height * 0.25f;
		float start = mScreenSize.height * 0.02f;
		float increments = sheepHeight / SHEEP_COUNT;
		for (int i = 0; i < SHEEP_COUNT; i++) {
			positionsY.add(increments * i + start);
		}
		final float sheepMaxScaleFactor = 1.1f;
		final float sheepScaleYFactor = 0.25f;
		
		for (int i = 0; i < SHEEP_COUNT; i++) {
			float xPos = (float)(Math.random() * 3 - 1) * mScreenSize.width;
			float yPos = positionsY.get(i);
			// Lower sheep are larger. With height 320, y = 6.4 gives 1.1 − 6.4 × 0.25 / 128 =
			// 1.0875, and y = 80 gives 0.94375.
			float scale = sheepMaxScaleFactor - yPos * sheepScaleYFactor / (mScreenSize.height * 0.4f);
			mFlock[i] = createSheep(scale);
			mFlock[i].setPosition(xPos, yPos);
			// Lower sheep get higher z, so nearer sheep overlap farther ones. Props use the same
			// rule, so the two interleave by depth.
			addChild(mFlock[i], 1000 - Math.round(yPos));
		}
		
	}
	
	private void initProps() {
		mProps = new CCSprite[PROP_COUNT];
		ArrayList<CCSpriteFrame> propFrames = mFrameSupply.getMenuProps();
		ArrayList<Float> positionsY = new ArrayList<Float>(PROP_COUNT);
		ArrayList<Float> positionsX = new ArrayList<Float>(PROP_COUNT);
		float propHeightY = mScreenSize.height * 0.27f;
		float propHeightX = 3.0f;
		float start = mScreenSize.height * 0.01f;
		float startX = -1;
		// Props get 50 evenly spaced y rows over 27% of the height and 50 x slots stepping 0.06
		// widths from −1 × width. The last slot is at 1.94 × width.
		float incrementsY = propHeightY / PROP_COUNT;
		float incrementsX = propHeightX / PROP_COUNT;

		
		for (int i = 0; i < PROP_COUNT; i++) {
			positionsY.add(incrementsY * i + start);
			positionsX.add((startX + i * incrementsX) * mScreenSize.width);
		}
		
		final float propMaxScaleFactor = 1.1f;
		final float propScaleYFactor = 0.25f;
		
		final CCTypes.ccColor3B black = new CCTypes.ccColor3B(0, 0, 0);
				
		
		for (int i = 0; i < PROP_COUNT; i++) {
			// Each x slot is drawn at random and removed, so every slot holds exactly one prop
			// while the y rows stay in order.
			final float xPos = positionsX.remove((int)(positionsX.size() * Math.random()));
			float yPos = positionsY.get(i);
			
			final float scale = propMaxScaleFactor - yPos * propScaleYFactor / (mScreenSize.height * 0.4f);
			
			mProps[i] = CCSprite.spriteWithSpriteFrame(propFrames.get(i % propFrames.size()));
			mProps[i].setPosition(xPos, yPos);
			mProps[i].setScale(scale);
			mProps[i].setAnchorPoint(0.5f, 0);
			addChild(mProps[i], 1000 - Math.round(yPos));
			// Reflection
			CCSprite reflection = CCSprite.spriteWithSpriteFrame(propFrames.get(i % propFrames.size()));
			reflection.setPosition(mProps[i].contentSize().width / 2, 0);
			reflection.setScaleX(scale);
			reflection.setScaleY(scale * -0.2f);
			reflection.setAnchorPoint(0.5f, 0);
			reflection.setColor(black);
			reflection.setOpacity(50);
			mProps[i].addChild(reflection);
			
		}
	}
	
	private void initSun() {
		CGGeometry.CGSize screenSize = CCDirector.sharedDirector().winSize();
		// Sun
		mSun = CCSprite.spriteWithSpriteFrame(mFrameSupply.getMenuSun());
		// The anchor is a point given in pixels of the sun graphic, divided by the graphic's size
		// to get the 0–1 anchor that sprites expect.
		mSun.setAnchorPoint(SUN_ANCHOR_X / GRAPHICS_WIDTH_SUN, SUN_ANCHOR_Y / GRAPHICS_HEIGHT_SUN);
		// The sun is pinned near the top-left corner. The negative y padding places the anchor 41
		// points below the top edge.
		mSun.setPosition(SUN_PADDING_X, screenSize.height + SUN_PADDING_Y);
		addChild(mSun, -10);
	}
	
	private void setupGradients() {
		CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
		float grassYOffset = 50;
		float buttonYOffset = 37.5f;
		float bottomYOffset = 30;
		
		// Height left for grass after the fixed offsets. For a height of 320: 320 − 117.5 = 202.5,
		// so the pasture gradient is 202.5 / 2 / 0.8 ≈ 126.6 high and the sky fills the remaining
		// ≈ 193.4 above it.
		float grassHeight = s.height - grassYOffset - buttonYOffset - bottomYOffset;
		
		Gradient bottomSky = Gradient.gradientWithColor(MainMenuScene.GRADIENT_PASTURE_TOP, MainMenuScene.GRADIENT_PASTURE_BOTTOM, s.width, grassHeight/2 / 0.8f);
		CCNode topSky = Gradient.gradientWithColor(MainMenuScene.GRADIENT_SKY_TOP, MainMenuScene.GRADIENT_SKY_BOTTOM, s.width, s.height- grassHeight/2 / 0.8f);
		topSky.setPosition(CGGeometry.CGPointMake(0, grassHeight/2 / 0.8f));
		addChild(bottomSky, -5);
		addChild(topSky, -15);
		
		
		float width = CCDirector.sharedDirector().winSize().width;
		float height = 155;
		
		// Each hill strip gets a random int below 9991 as its first argument and is placed at 96%,
		// 92% and 86% of the pasture height. Farther strips sit higher and get lower z.
		mBackgroundHills = MenuBackgroundLayer.createWithFrameNames((int) (Math.random() * 9991), width, height
    			, "bg1_l3_3.png"
    			, "bg1_l3_4.png"
    			, "bg1_l3_5.png"
    			, "bg1_l3_6.png"
    			, "bg1_l3_7.png");
		mBackgroundHills.setPosition(0, grassHeight/2 / 0.8f * 0.96f);
		addChild(mBackgroundHills, -4);
		mBackgroundHillsMiddle = MenuBackgroundLayer.createWithFrameNames((int) (Math.random() * 9991), width, height
				, "bg1_l2_1.png"
				, "bg1_l2_2.png");
		mBackgroundHillsMiddle.setPosition(0, grassHeight/2 / 0.8f * 0.92f);
		addChild(mBackgroundHillsMiddle, -3);
		mBackgroundHillsFront = MenuBackgroundLayer.createWithFrameNames((int) (Math.random() * 9991), width, height
				, "bg1_l1_1.png"
				, "bg1_l1_2.png");
		mBackgroundHillsFront.setPosition(0, grassHeight/2 / 0.8f * 0.86f);
		addChild(mBackgroundHillsFront, -2);
				
	}
	
	/**
	 * One bob cycle moves down-left, back, down-right, back. Each move is paired with its reverse,
	 * so the node returns to its start every 0.52 s and never drifts.
	 */
	private CCAction.CCRepeatForever createBobAction() {
		final float duration = 0.13f;
		final float yOffset = -2;
		final float xOffset = 1;
		CCActionInterval.CCMoveBy bobJumpLeftBottom = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, duration, -xOffset, yOffset);
		CCActionInterval.CCMoveBy bobJumpRightBottom = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, duration, xOffset, yOffset);
		
		CCActionInterval.CCSequence bobAnim = CCActionInterval.CCSequence.actions(bobJumpLeftBottom, bobJumpLeftBottom.reverse(), bobJumpRightBottom, bobJumpRightBottom.reverse());
		CCAction.CCRepeatForever repeatBob = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, bobAnim);
		
		return repeatBob;
	}

	/**
	 * Same pattern as the bob, but twice as fast (0.26 s per cycle). It is a small up-and-back
	 * then down-and-back jiggle with a slight leftward x.
	 */
	private CCAction.CCRepeatForever createSwayAction() {
		final float duration = 0.065f;
		final float yOffset = 2;
		final float xOffset= -0.5f;
		CCActionInterval.CCMoveBy swayJumpLeftBottom = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, duration, xOffset, yOffset);
		CCActionInterval.CCMoveBy swayJumpLeftTop = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, duration, xOffset, -yOffset);
		
		CCActionInterval.CCSequence swayAnim = CCActionInterval.CCSequence.actions(swayJumpLeftBottom, swayJumpLeftBottom.reverse(), swayJumpLeftTop, swayJumpLeftTop.reverse());
		CCAction.CCRepeatForever repeatSway = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, swayAnim);
		
		return repeatSway;
	}

	/**
	 * startMenuLoop returns early when a loop already exists only by calling start on it, so this
	 * is the path used both on first start and after a restart.
	 */
	private void startAnimations() {
		mStopped = false;
		startSunAnimation();
		scheduleUpdate();
		startMenuLoop();
		
	}

	private void startMenuLoop() {
		if (mMenuLoop == null) {
			// playSound can return null. The field then stays null, and the next onEnter or
			// startAnimations tries again.
			mMenuLoop = Sounds.getInstance().playSound(-1, Sounds.LIST_MUSIC_MENU[0], true, null, 0, 0, 70);
			if (mMenuLoop == null)
				return;
			// The fade state is configured and then pushed to the player immediately, rather than
			// waiting for the first updateSounds call.
			mMenuLoop.setFadeFactor(0);
			mMenuLoop.setFadeSpeed(0.075f);
			mMenuLoop.setVolume(1);
			mMenuLoop.setFade(1);
			mMenuLoop.updateSoundFadeOut();
			mMenuLoop.updateSoundWithoutPosition();
		} else
			mMenuLoop.start();
	}
	
	private void startSunAnimation() {
		// An instant action that snaps the rotation back to 0 at the end of every cycle. The sun
		// therefore turns from 0 to 30 degrees over about 0.594 s and repeats instead of
		// accumulating rotation.
		CCActionInstant reset = new CCActionInstant() {

			@Override
			public void startWithTarget(NSObject target) {
				super.startWithTarget(target);
				if (target instanceof CCNode)
					((CCNode)target).setRotation(0);
			}
		};
		CCAction rotateAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.5940594f, 30), reset));
		mSun.runAction(rotateAction);
	}
	
	/**
	 * The exact reverse of startAnimations: mSun.stopAllActions removes the rotation so it can be
	 * rebuilt fresh later.
	 */
	private void stopAnimations() {
		mStopped = true;
		mSun.stopAllActions();
		unscheduleUpdate();
		stopMenuLoop();
	}
	

	@Override
	public void update(float dt) {
		if (mClouds != null) {
			for (int i = 0; i < CLOUD_COUNT; i++) {
				
				CCSprite cloud = mClouds[i];
				
				float xCurrent = cloud.position.x;
				float yCurrent = cloud.position.y;
				
				// Speed depends on height. yMidFactor is 0 at mid-screen and ±1 at the bottom and
				// top, so the multiplier runs from 2 down to 1. With height 320, a cloud at y =
				// 240 has factor 0.5 and moves 20 × 1.75 = 35 points per second.
				float yMidFactor = (yCurrent / (mScreenSize.height * 0.5f)) - 1;
				
				float newX = xCurrent + CLOUD_SPEED * dt * (2 - yMidFactor * yMidFactor);
				// Clouds only move right, so only the right edge of the band wraps, back to
				// −width.
				if (newX > mScreenSize.width * 2)
				{
					newX = -mScreenSize.width;
				} 
				cloud.setPosition(newX, yCurrent);
				
			}
		}
		if (mFlock != null) {
			for (int i = 0; i <	SHEEP_COUNT; i++) {
				// The sheep's own timer runs first, so the direction read below already reflects
				// any start or stop made on this frame.
				mFlock[i].update(dt);
				int moveDirection = mFlock[i].getDirection();
				if (moveDirection != 0)
				{
					CCNode sheep = mFlock[i];
					
					float xCurrent = sheep.position.x;
					float yCurrent = sheep.position.y;
					
					// Unlike clouds, yMidFactor here is y / (height / 2) without subtracting 1.
					// Sheep sit low, so the multiplier stays near 2. Movement is opposite to
					// direction, and both edges wrap because sheep walk either way.
					float yMidFactor = (yCurrent / (mScreenSize.height * 0.5f));
					
					float newX = xCurrent + -moveDirection * SHEEP_SPEED * dt * (2 - yMidFactor * yMidFactor);
					if (newX > mScreenSize.width * 2)
						newX = -mScreenSize.width;
					else if (newX < -mScreenSize.width)
						newX = mScreenSize.width * 2;
					
					
					sheep.setPosition(newX, yCurrent);
					
				}
			}
		}
		updateSounds();
	}
	
	private void updateSounds() {
		if (mMenuLoop != null) {
			mMenuLoop.updateSoundFadeOut();
			mMenuLoop.updateSoundWithoutPosition();
			// Once the player's fade state reads 3, the loop is stopped and released. This
			// completes a fade started by fadeOutLoop.
			if (mMenuLoop.getFade() == 3)
				stopMenuLoop();
		}
	}

	/**
	 * Pieces are panned by the change since the last call, not placed from scratch. This keeps the
	 * wandering positions from update. Weighting by height gives a parallax.
	 */
	public void setOffsetX(float aOffset) {
		// An unchanged offset would give a zero diff; returning early skips the three loops.
		if (mOffsetX == aOffset)
			return;
		final float offsetFactor = 0.15f;
		float diff = aOffset - mOffsetX;
		mOffsetX = aOffset;
		
		// Shift clouds
		for (int i = 0; i < CLOUD_COUNT; i++) {
			CCSprite cloud = mClouds[i];
			CGGeometry.CGPoint pos = cloud.position;
			float yMidFactor = (pos.y / (mScreenSize.height * 0.5f)) - 1;
			// For a diff of 100, a mid-height cloud moves 100 × 0.15 × 2 = 30, and a cloud at the
			// top moves 15.
			float newX = pos.x + diff * offsetFactor * (2 - yMidFactor * yMidFactor);
			// Wrapping by a full three widths keeps x inside [−width, 2 × width] and preserves
			// spacing, instead of snapping to an edge as update does.
			if (newX < -mScreenSize.width)
				newX += mScreenSize.width * 3;
			else if (newX > mScreenSize.width * 2)
				newX -= mScreenSize.width * 3;
			cloud.setPosition(newX, pos.y);
		}
		
		// Shift flock
		for (int i = 0; i < SHEEP_COUNT; i++) {
			CCNode sheep = mFlock[i];
			CGGeometry.CGPoint pos = sheep.position;
			float yMidFactor = (pos.y / (mScreenSize.height * 0.5f));
			float newX = pos.x + diff * offsetFactor * (2 - yMidFactor * yMidFactor);
			if (newX < -mScreenSize.width)
				newX += mScreenSize.width * 3;
			else if (newX > mScreenSize.width * 2)
				newX -= mScreenSize.width * 3;
					
					
			sheep.setPosition(newX, pos.y);
		}
		
		// Shift props
		for (int i = 0; i < PROP_COUNT; i++) {
			CCSprite prop = mProps[i];
			CGGeometry.CGPoint pos = prop.position;
			float yMidFactor = (pos.y / (mScreenSize.height * 0.5f));
			float newX = pos.x + diff * offsetFactor * (2 - yMidFactor * yMidFactor);
			if (newX < -mScreenSize.width)
				newX += mScreenSize.width * 3;
			else if (newX > mScreenSize.width * 2)
				newX -= mScreenSize.width * 3;
					
					
			prop.setPosition(newX, pos.y);
		}
		// Hill strips receive the absolute offset, scaled 0.05, 0.1 and 0.2 from back to front.
		// Nearer hills therefore pan faster.
		mBackgroundHills.setOffset(aOffset * 0.05f);
		mBackgroundHillsMiddle.setOffset(aOffset * 0.1f);
		mBackgroundHillsFront.setOffset(aOffset * 0.2f);
	}
	
	public float getOffsetX() {
		return mOffsetX;
	}
	
	/**
	 * Eases the offset from its current value to current plus aOffset over aDuration. aOffset is a
	 * relative amount, because OffsetAction captures the start offset when it begins.
	 */
	public void startMove(float aDuration, float aOffset) {
		CCAction move = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, OffsetAction.actionWithDuration(OffsetAction.class, aDuration, aOffset));
		move.setTag(TAG_MOVE);
		runAction(move);
	}
	
	public boolean isMoving() {
		return getActionByTag(TAG_MOVE) != null;
	}
	
	/**
	 * Switches the player to fade state 2 at a slower speed. The per-frame updateSounds advances
	 * it and releases the player when the state reaches 3.
	 */
	public void fadeOutLoop() {
		if (mMenuLoop != null) {
			mMenuLoop.setFade(2);
			mMenuLoop.setFadeSpeed(0.05f);
		}
	}
	
	public void stopMenuLoop() {
		// Nulling the field after stop lets startMenuLoop create a fresh player later, instead of
		// restarting this one.
		try {
			if (mMenuLoop != null) {
				mMenuLoop.stop();
				mMenuLoop = null;
			}
		} catch (NullPointerException e) {
			return;
		}
	}
	
	/**
	 * Re-applies the player's volume without changing its fade state.
	 */
	public void onSoundVolumeChanged() {
		if (mMenuLoop != null) {
			mMenuLoop.updateSoundWithoutPosition();
		}
	}
	
	/**
	 * A composite sheep built from body, tail, head, eye and shadow sprites. Its own countdown
	 * alternates it between walking (direction ±1) and standing (direction 0).
	 */
	private class MiniSheep extends CCNode {
		
		private int direction = 0;
		ComboAction walkAction;
		ComboAction blinkAction;
		float sheepScale = 1;
		
		CCSprite bodySprite;
		CCSprite tailSprite;
		CCSprite headSprite;
		CCSprite eyeSprite;
		CCSprite shadowSprite;
		private CCSpriteFrame standingFrame;
		private CCSpriteFrame idleHeadFrame;
		/**
		 * Seconds until the next walk or stand decision. At 0 on creation, the first update starts
		 * walking at once.
		 */
		private float idleTimer = 0;
		
		public int getDirection() {
			return direction;
		}
		
		@Override
		public void init() {
			super.init();
			
			// The standing body and idle head frames are kept so stopWalking can restore them
			// after the walk animations have changed the displayed frames.
			standingFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_standing01.png");
			idleHeadFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_selected_h01.png");
			bodySprite = CCSprite.spriteWithSpriteFrame(standingFrame);
			bodySprite.setAnchorPoint(0.5f, 0);
			tailSprite = CCSprite.spriteWithSpriteFrameName("pause_tail01_normal.png");
			tailSprite.setPosition(80, 25);
			headSprite = CCSprite.spriteWithSpriteFrameName("menu_walking_h02.png");
			headSprite.setPosition(37.5f, 35);
			eyeSprite = CCSprite.spriteWithSpriteFrameName("menu_walking_e01_open.png");
			eyeSprite.setAnchorPoint(0, 0);
			shadowSprite = CCSprite.spriteWithSpriteFrameName("pause_shadow.png");
			shadowSprite.setAnchorPoint(0.4f, 0.25f);
			shadowSprite.setScale(0.75f);
			shadowSprite.setOpacity(50);
			
			// The shadow draws behind the body, the tail behind the body, and the head and eye in
			// front. They are nested so the bob and sway move with the body.
			addChild(bodySprite, 5);
			addChild(shadowSprite, -1);
			bodySprite.addChild(tailSprite, -1);
			bodySprite.addChild(headSprite, 1);
			headSprite.addChild(eyeSprite, 1);
			// The initial x scale is negative to mirror the sheep. startWalking later replaces it
			// with direction × sheepScale.
			this.setScaleX(-sheepScale);
			this.setScaleY(sheepScale);
			
			setupAnimations();
		}
		
		private void setupAnimations() {
			// Body animation
			CCAnimation animation = CCAnimationCache.sharedAnimationCache().animationByName("menu_sheep_body");
			// Animations are stored in the shared cache by name, so only the first sheep builds
			// them and the rest reuse them.
			if (animation == null) {
				String[] bodyFrames = new String[] { 
						"menu_walking01.png",
						"menu_walking02.png",
						"menu_walking03.png",
						"menu_walking04.png"
				};
				ArrayList<CCSpriteFrame> animationFrames = new ArrayList<CCSpriteFrame>();
				for (int i = 0; i < bodyFrames.length; i++) {
					String frameName = bodyFrames[i];
					CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName);
					animationFrames.add(frame);
				}
				float animationSpeed = 0.13f;
				animation = CCAnimation.animationWithFrames(CCAnimation.class, animationFrames, animationSpeed);
				CCAnimationCache.sharedAnimationCache().addAnimation(animation, "menu_sheep_body");
			}
			CCAction.CCRepeatForever repeatPace = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation, false));

			// Head animation
			animation = CCAnimationCache.sharedAnimationCache().animationByName("menu_sheep_head");
			if (animation == null) {
				final String[] headForwardFrames = new String[] { 
						"menu_walking_h01.png",
						"menu_walking_h02.png",
						"menu_walking_h03.png",
						"menu_walking_h04.png"
				};
				ArrayList<CCSpriteFrame> animationFrames = new ArrayList<CCSpriteFrame>();
				for (int i = 0; i < headForwardFrames.length; i++) {
					String frameName = headForwardFrames[i];
					CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName);
					animationFrames.add(frame);
				}
				float animationSpeed = 0.13f;
				animation = CCAnimation.animationWithFrames(CCAnimation.class, animationFrames, animationSpeed);
				CCAnimationCache.sharedAnimationCache().addAnimation(animation, "menu_sheep_head");
			}
			CCAction.CCRepeatForever repeatHeadPace = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation, false));
			CCActionInstant show = CCAction.action(CCActionInstant.CCShow.class);
			// Targets are listed as body, head, eye, head, tail, and actions as body pace, head
			// pace, show, bob, sway, in the same order. The show re-reveals the eye that
			// stopWalking hid.
			walkAction = ComboAction.actionWithTargets(ComboAction.class, bodySprite, headSprite, eyeSprite, headSprite, tailSprite);
			walkAction.setActions(repeatPace, repeatHeadPace, show, createBobAction(), createSwayAction());
			
			// Eye animation
			animation = CCAnimationCache.sharedAnimationCache().animationByName("menu_sheep_eye");
			if (animation == null) {
				final String[] eyeFrames = new String[] {
						"menu_walking_e02_blinking1.png",
						"menu_walking_e03_blinking2.png",
						"menu_walking_e02_blinking1.png",
						"menu_walking_e01_open.png",
				};
				ArrayList<CCSpriteFrame> animationFrames = new ArrayList<CCSpriteFrame>();
				for (int i = 0; i < eyeFrames.length; i++) {
					String frameName = eyeFrames[i];
					CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName);
					animationFrames.add(frame);
				}
				float animationSpeed = 0.13f;
				animation = CCAnimation.animationWithFrames(CCAnimation.class, animationFrames, animationSpeed);
				CCAnimationCache.sharedAnimationCache().addAnimation(animation, "menu_sheep_eye");
			}
			CCActionInterval eyeAnim = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation, false);
			// The blink is a single, non-repeating pass that ends on the open-eye frame.
			blinkAction = ComboAction.actionWithTargets(ComboAction.class, eyeSprite);
			blinkAction.setActions(eyeAnim);
		}
		
		/**
		 * Stopping here leaves the sheep standing. A short timer makes it decide again within 0.1
		 * s once updates resume.
		 */
		@Override
		public void cleanup() {
			stopWalking();
			idleTimer = 0.1f;
			super.cleanup();
		}
		
		
		@Override
		public void update(float dt) {
			// When the timer expires, a new wait of 1 to 5 s is drawn. A walking sheep blinks and
			// keeps walking if the wait exceeds 3 (e.g. random 0.7 gives 3.8); otherwise it stops
			// (random 0.3 gives a 2.2 s stand). A standing sheep starts walking.
			idleTimer -= dt;
			
			if (idleTimer > 0)
				return;
			
			if (direction != 0) {
				idleTimer = (float)Math.random() * 4 + 1;
				if (idleTimer > 3)
					startBlink();
				else
					stopWalking();
			}
			else {
				idleTimer = (float)Math.random() * 4 + 1;
				startWalking();
			}
		}
		
		/**
		 * The walking guard prevents running walkAction twice. The direction is chosen at random,
		 * and the scale sign follows it so the sprite faces the way MenuBackground.update moves it
		 * (opposite to direction).
		 */
		public void startWalking() {
			if (direction != 0)
				return;
			
			runAction(walkAction);
			direction = Math.random() >= 0.5 ? 1 : -1;
			this.setScaleX(direction * sheepScale);
		}
		
		public void startBlink() {
			if (direction != 0) {
				runAction(blinkAction);
			}
		}
		
		/**
		 * Besides stopping the actions, this resets the frames and positions those actions changed
		 * and hides the eye, so a stopped sheep always looks the same.
		 */
		public void stopWalking() {
			if (direction != 0) {
				direction = 0;
				stopAction(walkAction);
				stopAction(blinkAction );
				bodySprite.setDisplayFrame(standingFrame);
				headSprite.setDisplayFrame(idleHeadFrame);
				headSprite.setPosition(37.5f, 35);
				tailSprite.setPosition(80, 25);
				eyeSprite.setVisible(false);
			}
		}
		
	}
	
	
	// Moves the entire menu by this offset
	public static class OffsetAction extends CCActionInterval {
		/**
		 * mStartOffset is captured when the action starts, so a move builds on wherever the offset
		 * was at that moment.
		 */
		private float mDelta;
		private float mStartOffset;

		/**
		 * Follows the framework's alloc-and-init factory pattern, so subclasses can be created
		 * through the class argument.
		 */
		public static OffsetAction actionWithDuration(
				Class<? extends OffsetAction> thisClass, float duration,
				float aOffset) {
			OffsetAction ret = alloc(thisClass);
			ret.initWithDuration(duration, aOffset);
			return ret;
		}

		/**
		 * mDelta is the whole offset, and update adds mDelta times the progress value t to
		 * the offset captured at start.
		 */
		public void initWithDuration(float duration, float aOffset) {
			super.initWithDuration(duration);
			mDelta = aOffset;
		}
			
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			// The target must be a MenuBackground; it is cast both here and in update.
			mStartOffset = ((MenuBackground)target).getOffsetX();
		}
		
		/**
		 * t runs from 0 to 1 (eased when wrapped by startMove). Each step sets the absolute
		 * offset, and setOffsetX turns it into a diff for the pieces.
		 */
		@Override
		public void update(float t) {
			((MenuBackground)target_).setOffsetX(mStartOffset + mDelta * t);
		}
		
	}

}
