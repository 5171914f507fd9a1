/*
 * Plays the goblet-of-life item: it heals every sheep in the scene and shows a goblet over the
 * pasture with a pulsing star and spreading rays. spawn() fixes the world position at the viewport
 * centre and registers the action with the scene, so it must come before the goblet is positioned.
 * startWithTarget heals at once and builds the sprites. step then walks the STEP_ constants in
 * order: scale in, pulse for TIME_WHOLE_ANIMATION, shrink out, remove. Each PREPARE step runs for
 * a single frame to start its cocos2d actions. The next step then waits on mTime, which is reset
 * at every change. stop() marks the action done, heals if that has not happened yet and
 * unregisters the rays.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.cocos2dextensions.ComboAction;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.sheep.BreedSheep;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class ActionGobletOfLife extends CCAction implements IPastureObject, ISoundObject  {
	private static final int STEP_PREPARE_START = 0;
	private static final int STEP_START			= 1;
	private static final int STEP_PREPARE_MAIN	= 2;
	private static final int STEP_MAIN 			= 3;
	private static final int STEP_PREPARE_FINAL = 4;
	private static final int STEP_FINAL			= 5;
	private static final int STEP_UNDEFINED		= -1;
	
	private static final float OFFSET_GOBLET = 40;
	
	private static final int TAG_SCALE = 100;
	private static final int TAG_GOBLET_ANIMATION = 200;
	private static final int TAG_STAR_ANIMATION = 300;
	private static final int TAG_RAYS_ANIMATION = 400;
	
	private PastureScene mScene;
	private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
	
	private ItemGraphics mFrameSupply;
	
	private float mTime;
	
	private float mWorldX;
	private float mWorldY;

	private boolean mDone;
	
	private boolean mAlreadyHealed;
	
	private int mStep;

	private CCSprite mGoblet;
	private CCSprite mGobletStar;
	private RaysNodeGoblet mGobletRays;
	
	private ArrayList<Sheep> mSheepListVisible;
	
	private HighlightSheep mSheepHighlighter;

	private static final float TIME_TO_SCALE = 0.5f;
	private static final float TIME_ANIMATION_STAR = 0.35f;
	private static final float TIME_ANIMATION_GOBLET = 0.3f;
	private static final float TIME_WHOLE_ANIMATION = 2.25f;

	public ActionGobletOfLife(PastureScene scene, ItemGraphics frameSupply) {
		mDone = false;
		mAlreadyHealed = false;
		mStep = STEP_PREPARE_START;
		
		mTime = 0;
		
		mScene = scene;
		mFrameSupply = frameSupply;
	}
	
	/**
	 * Sorts all sheep that are currently visible into another list
	 */
	private void fillVisibleSheepList() {
		
		ArrayList<Sheep> sheepList = mScene.getSheepList();
		mSheepListVisible.clear();
		
		int numSheep = sheepList.size();
		for (int i = 0; i < numSheep; i++){
			Sheep sheep = sheepList.get(i);

			if (   (sheep.getScreenPosition().x > -sheep.getSizeOnScreen().width / 4)
					&& (sheep.getScreenPosition().x < mScene.getViewPortSize().width + sheep.getSizeOnScreen().width / 4)
					&& (sheep.getScreenPosition().y    < mScene.getViewPortSize().height - sheep.getSizeOnScreen().height / 4)){
				mSheepListVisible.add(sheep);
			}
		}
	}
	
	/**
	 * No state is persisted: the key is 0, read consumes nothing and reports success, and write
	 * writes nothing.
	 */
	@Override
	public int getSaveKey() {
		return 0;
	}
	
	@Override
	public boolean read(DataInputStream in) {
		return true;
	}

	@Override
	public void write(DataOutputStream out) {
				
	}

	@Override
	public boolean isDone() {
		return mDone;
	}
	
	@Override
	public void forcePositionUpdate() {
		// Same placement as in step: the camera's scene point, raised by the sky offset plus
		// OFFSET_GOBLET, is shared by the goblet, star and rays.
		mScene.camera.worldToScene(mWorldX, mWorldY, mPointBuf);
		
		if (mGoblet.visible()) {
			mPointBuf.y += mScene.getSkyScreenOffsetY() + OFFSET_GOBLET;
			mGoblet.setPosition(mPointBuf.x, mPointBuf.y);
			mGobletStar.setPosition(mPointBuf.x, mPointBuf.y);

			if (mGobletRays != null) {
				mGobletRays.setPosition(mPointBuf.x, mPointBuf.y);
			}
		}
	}
	
	
	
	/**
	 * Sheep are healed through each sheep's mind, and mAlreadyHealed keeps stop() from healing a
	 * second time.
	 */
	public void healAllSheep() {
		for (Sheep sheep : mScene.getSheepList()) {
			sheep.getMind().onUsingGobletOfLife();
		}
		mAlreadyHealed = true;
	}
	/**
	 * Places the goblet at the centre of the view and registers it with the scene
	 */
	public void spawn() {
		float x = mScene.getViewPortSize().width * 0.5f;
		// The horizontal centre is taken from the viewport, but the vertical centre from the
		// pasture height.
		float y = mScene.getPastureHeight() * 0.5f;
		mScene.camera.sceneToWorld(x, y, mPointBuf);
		mWorldX = mPointBuf.x;
		mWorldY = mPointBuf.y;
		
		mScene.addGobletRays(this);		
	}
	
	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		
		mStep = STEP_PREPARE_START;
		
		mDone = false;
		mAlreadyHealed = false;
		mTime = 0;
		
		// Only sheep visible at start are highlighted; the list is not refreshed later.
		mSheepListVisible = new ArrayList<Sheep>();
		fillVisibleSheepList();
		mSheepHighlighter = new HighlightSheep(mScene, mSheepListVisible);
		
		int z = -Math.round(mWorldY);
		
		mGoblet = CCSprite.spriteWithSpriteFrame(mFrameSupply.getGobletOfLife());
		mGoblet.setAnchorPoint(0.5f, 0.5f);
		mGoblet.setScale(0.f);
		
		mScene.addChild(mGoblet, z);
		
		mGobletStar = CCSprite.spriteWithSpriteFrame(mFrameSupply.getGobletOfLifeStarHighlight());
		mGobletStar.setAnchorPoint(0.5f, 0.5f);
		mGobletStar.setScale(0f);
		
		// The star sits five z levels behind the goblet so it glows from behind.
		mScene.addChild(mGobletStar, z - 5);
		
	
		// mAlreadyHealed was just reset, so healing always happens on start.
		if (!mAlreadyHealed) {
			healAllSheep();
		}
	}

	@Override
	public void step(float dt) {
		if (mDone) {
			return;
		}
				
		mTime += dt;
		
		if (mGoblet.visible()) {
			mScene.camera.worldToScene(mWorldX, mWorldY, mPointBuf);
			mPointBuf.y += mScene.getSkyScreenOffsetY() + OFFSET_GOBLET;
			mGoblet.setPosition(mPointBuf.x, mPointBuf.y);
			mGobletStar.setPosition(mPointBuf.x, mPointBuf.y);
		
			if (mGobletRays != null) {
				mGobletRays.setPosition(mPointBuf.x, mPointBuf.y);
			}
		}
		
		
		switch (mStep) {
		case STEP_PREPARE_START:
			// Each sprite is paired with its own scale action: the goblet scales to 1 and the star
			// to 4. The combo runs on mGoblet under TAG_SCALE so STEP_START can stop it by tag.
			CCAction scaleGoblet = ComboAction.actionWithTwo(ComboAction.class,
					mGoblet, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, TIME_TO_SCALE, 1f),
					mGobletStar, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, TIME_TO_SCALE, 4f));
			scaleGoblet.setTag(TAG_SCALE);
			
			mGoblet.runAction(scaleGoblet);

			mStep = STEP_START;
			mTime = 0;
			break;
			
		case STEP_START:
			if (mTime >= TIME_TO_SCALE) {
				// The scale is snapped to its end values so that a frame overshooting
				// TIME_TO_SCALE leaves no partial scale.
				mGoblet.stopActionByTag(TAG_SCALE);	
				mGoblet.setScale(1f);
				mGobletStar.setScale(4f);
				
				mStep = STEP_PREPARE_MAIN;
				mTime = 0;
			}
			break;
			
		case STEP_PREPARE_MAIN:
			// The goblet and star pulse endlessly, the goblet between 1.05 and 0.95 and the star
			// between 6 and 4, until STEP_MAIN stops them by tag.
			CCAction action0 = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, TIME_ANIMATION_GOBLET, 1.05f), 
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, TIME_ANIMATION_GOBLET, 0.95f)));
			action0.setTag(TAG_GOBLET_ANIMATION);
			mGoblet.runAction(action0);
			
			CCAction action1 = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, TIME_ANIMATION_STAR, 6f), 
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, TIME_ANIMATION_STAR, 4f)));
			action1.setTag(TAG_STAR_ANIMATION);
			mGobletStar.runAction(action1);
			
			mGobletRays = new RaysNodeGoblet();
			mGobletRays.init();
			mGobletRays.setAnchorPoint(0.5f, 0.5f);
			// The rays are layered relative to the scene's shadow layer rather than by world
			// depth.
			mScene.addChild(mGobletRays, mScene.getShadowLayerZ() - 11);
			
			Sounds.getInstance().playSoundRandom(Sounds.LIST_GOBLET_OF_HEALTH, false, this, 1.f, 0f, 40);
			
			mStep = STEP_MAIN;
			mTime = 0;
			break;
			
		case STEP_MAIN:
			// The highlight advances every frame for the 2.25 seconds of the main stage.
			mSheepHighlighter.updateHighlight(dt);
			if (mTime >= TIME_WHOLE_ANIMATION) {			
				mGoblet.stopActionByTag(TAG_GOBLET_ANIMATION);
				mGobletStar.stopActionByTag(TAG_STAR_ANIMATION);
				mGobletRays.stopActionByTag(TAG_RAYS_ANIMATION);
				
				mSheepHighlighter.clearSheepList();
				
				mStep = STEP_PREPARE_FINAL;
				mTime = 0;
				
			}
			break;
			
		case STEP_PREPARE_FINAL:
			CCActionInterval.CCScaleTo touchFadeAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0f);
			CCActionInterval.CCScaleTo starFadeAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0f);
			CCActionInterval.CCScaleTo rayFadeAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0f);
			
			// One combo on mGoblet shrinks all three nodes to zero over 0.5 seconds, so STEP_FINAL
			// can stop it with the single TAG_SCALE.
			ComboAction comboEmpty = ComboAction.actionWithTargets(ComboAction.class, mGoblet, mGobletStar, mGobletRays);
			comboEmpty.setActions(touchFadeAction, starFadeAction, rayFadeAction);
			
			comboEmpty.setTag(TAG_SCALE);
			mGoblet.runAction(comboEmpty);
			
			
			mStep = STEP_FINAL;
			mTime = 0;
			break;
		
		case STEP_FINAL:
			if (mTime >= 0.5f) {
				mGoblet.stopActionByTag(TAG_SCALE);
				// Only the goblet and star are removed here; the rays node removes itself once its
				// alpha reaches zero.
				mGoblet.removeFromParentAndCleanup(true);
				mGobletStar.removeFromParentAndCleanup(true);
					
				mStep = STEP_UNDEFINED;
				mTime = 0;
				
				mDone = true;
			}
			break;
		}
	}

	@Override
	public void stop() {
		mDone = true;
		
		if (!mAlreadyHealed) {
			healAllSheep();
		}
		mScene.removeGobletRays(this);		
		super.stop();
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return null;
	}
	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return null;
	}

	

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
	}
	
	
	/**
	 * Draws NUMBER_OF_RAYS rays around a small circle that rotate, widen and fade over time until
	 * the node removes itself.
	 */
	public static class RaysNodeGoblet extends BreedSheep.RaysNode implements CCProtocols.CCRGBAProtocol {
		protected static final int NUMBER_OF_RAYS = 22;
		protected static final float CIRCLE_RADIUS = 30;
		protected static final float RAYS_RADIUS_LIMIT = 2000;
		protected static final float ROTATION_CHANGE = -30;
		protected static final float SCALE_CHANGE = 800.f;
		protected static final float ALPHA_CHANGE = -0.1f;
		protected static final float SPACE_SCALE = 2f;
		
		protected RaysNodeGoblet() {
			super();
			
			// The radius follows the content scale, e.g. a factor of 2 gives radius 60 and a
			// starting mScale of 90.
			mCircleRadius = CIRCLE_RADIUS * CCMacros.CC_CONTENT_SCALE_FACTOR();
			mScale = mCircleRadius * 1.5f;
			
			// angle covered by one ray segment and the offset at which each ray starts
			final float angleStep = 0.28559935f;
			final float angleOffset = 0.095199786f;
			
			// x1 and y1 carry the end direction of the previous ray, starting at angle 0, so each
			// ray begins where the previous one ended.
			float x1 = (float)Math.cos(0.0);
			float y1 = (float)Math.sin(0.0);
			float x2, y2, x3, y3;
			
			float[] points = new float[178];
			mCirclePoints = new float[178];

			points[0] = mCirclePoints[0] = 0;
			points[1] = mCirclePoints[1] = 0;
			
			for (int i = 0; i < NUMBER_OF_RAYS; i++) {
				float currentAngle = i * angleStep;
				double startAngle = angleOffset + currentAngle;
				
				x2 = (float)Math.cos(startAngle);
				y2 = (float)Math.sin(startAngle);
				
				double endAngle = currentAngle + angleStep;
				x3 = (float)Math.cos(endAngle);
				y3 = (float)Math.sin(endAngle);

				
				setCoordinate(points, i, 0, x1, y1);
				setCoordinate(points, i, 1, x2, y2);
				setCoordinate(points, i, 2, x2 * mCircleRadius, y2 * mCircleRadius);
				setCoordinate(points, i, 3, x3 * mCircleRadius, y3 * mCircleRadius);
				
				x1 = x3;
				y1 = y3;
			}
			// The points are moved into a float buffer that update rewrites in place each frame.
			mPoints = makeFloatBuffer(points);
		}
		
		@Override
		public void update(float delta) {
			// Spins at -30 degrees per second, while the ray spread grows by 800 scaled units per
			// second.
			setRotation(rotation() + ROTATION_CHANGE * delta);
			mScale += SCALE_CHANGE * CCMacros.CC_CONTENT_SCALE_FACTOR() * delta;
			mAlphaValue += delta * ALPHA_CHANGE;
			// Clamping at zero and detaching ends the rays.
			if (mAlphaValue < 0.0f) {
				mAlphaValue = 0.0f;
				
				unscheduleUpdate();
				removeFromParentAndCleanup(true);
			}
			
			// The radius is kept between the base circle and RAYS_RADIUS_LIMIT. For example, at
			// scale factor 1 mScale starts at 45 and reaches 445 after 0.5 seconds.
			float scaleCircle = Math.max(mCircleRadius, Math.min(mScale, RAYS_RADIUS_LIMIT));
			
			for (int i = 0; i < NUMBER_OF_RAYS; i++) {			
				// Each ray takes 8 floats. Offsets 2 to 5 of each block are rescaled from the base
				// values in mCirclePoints, and the rest are left unchanged.
				mPoints.put(i * 8 + 2, mCirclePoints[i * 8 + 2] * scaleCircle);
				mPoints.put(i * 8 + 3, mCirclePoints[i * 8 + 3] * scaleCircle);
				mPoints.put(i * 8 + 4, mCirclePoints[i * 8 + 4] * scaleCircle);
				mPoints.put(i * 8 + 5, mCirclePoints[i * 8 + 5] * scaleCircle);			
			}
			
			// The buffer is rewound so drawing reads from the first coordinate.
			mPoints.position(0);
		}	
	}


}
