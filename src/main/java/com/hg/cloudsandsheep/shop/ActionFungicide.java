/*
 * Animates a fungicide bottle over a world point and clears mushrooms around it, as a frame-driven
 * state machine that mScene steps. startWithTarget must run before step: it delays mushroom
 * spawning, adds the tilted bottle to the scene and plays a sound. step then tilts the bottle,
 * plays a spray effect while scattering poison puffs, and finally shrinks the bottle and sets
 * mDone. Mushrooms are hit through killMushrooms, either when the spray frames run out or from
 * stop() if the action ends before the shrink stage.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.MushroomProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

public class ActionFungicide extends CCAction implements ISoundObject {

	private static final float BOTTLE_OFFSET_Y = 50;
	private static final float TIME_TURN = 0.5f;
	private static final float TURN_START_ANGLE = -10;
	private static final float TURN_END_ANGLE = -90;
	private static final float MUSHROOM_SPAWN_DELAY = 60f;
	
	private static final int BUBBLE_COUNT = 20;
	private static final float FRAME_TIME = 0.1f;
	
	private CGGeometry.CGPoint mPointBuf = new CGGeometry.CGPoint();
	
	private PastureScene mScene;
	
	private ItemGraphics mFrameSupply;
	
	private float mTime;
	
	private float mTimeFx;
	private int mFrameId;
	
	private CCSprite mBottle;
	private CCSprite mFx;
	private CCSpriteFrame mFrames[];
	
	private float mAngle;
	
	private int mBubbleCount;

	private float mWorldX, mWorldY;
	
	private boolean mDone;
	
	private int mStep;
	
	public ActionFungicide(PastureScene scene, ItemGraphics frameSupply, float worldX, float worldY) {
		mFx = null;
		mDone = false;
		
		mStep = 0;
		
		mAngle = TURN_START_ANGLE;
		
		mTime = 0;
		mBubbleCount = 0;
		
		mScene = scene;
		mWorldX = worldX;
		mWorldY = worldY;
		
		mFrameSupply = frameSupply;
	}
	
	@Override
	public boolean isDone() {
		return mDone;
	}
	
	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		
		mStep = 0;
		
		mDone = false;
		mTime = 0;
		mBubbleCount = 0;
		
		// Postpones new mushrooms so the pasture is not refilled while the spray runs.
		mScene.mushroomSpawner.delay(MUSHROOM_SPAWN_DELAY);
		
		mBottle = CCSprite.spriteWithSpriteFrame(mFrameSupply.getFungicideBottle());
		mAngle = TURN_START_ANGLE;
		mBottle.setRotation(mAngle);
	
		// Depth comes from the negated, rounded world Y, e.g. worldY 120.4 gives z -120.
		mScene.addChild(mBottle, -Math.round(mWorldY));
		
		Sounds.getInstance().playSoundRandom(Sounds.LIST_FUNGICIDE, false, this, 1.0f, 0f, 90);
	}
		
	@Override
	public void step(float dt) {
		if (mDone) {
			return;
		}
				
		mTime += dt;
		
		if (mBottle.visible()) {
			// The bottle follows the camera each frame: 20 world units right of the target, then
			// BOTTLE_OFFSET_Y screen units up.
			mScene.camera.worldToScene(mWorldX + 20, mWorldY, mPointBuf);
			mBottle.setPosition(mPointBuf.x, mPointBuf.y + BOTTLE_OFFSET_Y);
		}
		
		switch (mStep) {
		case 0:
			// Linear tilt from -10 to -90 degrees over TIME_TURN, e.g. mTime 0.25 gives -10 + (-80
			// * 0.5) = -50.
			mAngle = TURN_START_ANGLE + (TURN_END_ANGLE - TURN_START_ANGLE) * (mTime / TIME_TURN);
			mBottle.setRotation(mAngle);
			if (mTime > TIME_TURN) {
				mFrames = mScene.getFxFrameSupply().getFx(17);
				
				mFx = CCSprite.spriteWithSpriteFrame(mFrames[0]);
				mFx.setAnchorPoint(0.297F, 0.868F);
				mFx.setPosition(mBottle.contentSize().width / 2, mBottle.contentSize().height);
				// The effect is a child of the rotated bottle, so the opposite rotation keeps it
				// upright on screen.
				mFx.setRotation(-mBottle.rotation());
				mBottle.addChild(mFx);
				
				mStep = 1;
				mTime = 0;
			}
			
			break;
		case 1:
			if (mFx != null) {
				mTimeFx += dt;
				
				if (mTimeFx > FRAME_TIME) {
					// Catches up after long frames, e.g. mTimeFx 0.25 advances two frames and
					// leaves 0.05.
					while (mTimeFx > FRAME_TIME) {
						mTimeFx -= FRAME_TIME;
						mFrameId++;
					}
					
					if (mFrameId >= mFrames.length) {
						mFx.removeFromParentAndCleanup(true);
						mFx = null;
						
						killMushrooms();
						// Skips the puff for this step; later steps spawn puffs with mFx null.
						return;
					} else {
						mFx.setDisplayFrame(mFrames[mFrameId]);
					}
				}
			}
			
			// At most one puff per step, targeting BUBBLE_COUNT per second: at mTime 0 the target
			// is 1, so the first puff spawns at once.
			if (((int)(BUBBLE_COUNT * mTime / 1.0f) + 1 ) > mBubbleCount) {
				mBubbleCount++;
				// Puffs spread outward over time on a flattened ellipse, e.g. mTime 0.5 gives
				// radius 35 across and 17.5 deep.
				float radius = 70.f * (mTime / 1.0f);
				double angle = mScene.random.nextDouble() * 2 * Math.PI;
				float offsetX = (float)Math.sin(angle) * radius;
				float offsetY = radius / 2f * (float)Math.cos(angle);
				
				mScene.spawnPoisonFx(mWorldX + offsetX, mWorldY + offsetY, 0f);
			}
			
			if (mTime > 2.f) {
				mStep = 2;
				mTime = 0;
			}
			break;
		case 2:
			if (mBottle.visible()) {
				if (mTime < 0.5f) {
					// Shrinks from full size to zero in half a second, e.g. mTime 0.25 gives scale
					// 0.5.
					mBottle.setScale(1f - (mTime / 0.5f));
				}
			}
			if (mTime > 0.5f) {
				mBottle.setVisible(false);			
				mStep = 3;
				mDone = true;
			}
			break;
		}
		
	}
	
	@Override
	public void stop() {
		super.stop();
		
		mDone = true;
		
		// An action cut short before the shrink stage still applies its effect to the mushrooms.
		if (mStep < 2) {
			killMushrooms();
		}
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return null;
	}
	
	/**
	 * Queries ground collisions around the bottle's world point and calls onFungicide on each one
	 * that is a PropSprite holding a MushroomProp.
	 */
	private void killMushrooms() {
		for (ICollisionObject collision : mScene.collisionCheckerGround.externalCollision(mWorldX, mWorldY, 70f, 1f, 1)) {
			if (collision instanceof PropSprite) {
				ProtoProp prop = ((PropSprite) collision).prop;
				if (prop instanceof MushroomProp) {
					MushroomProp mushroom = (MushroomProp) prop;
					mushroom.onFungicide();
				}
			}
		}
	}

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
	}

}
