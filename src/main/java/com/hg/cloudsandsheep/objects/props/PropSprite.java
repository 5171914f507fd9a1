/*
 * Hosts one ProtoProp on the pasture. It keeps the world position, derives the screen position
 * through the scene camera and a depth-based scale, and registers itself in the props layer of the
 * ground collision checker. spawnAt ties a prop to the sprite and must run before position, scale,
 * collision or touch calls, since they use the prop and radius it sets. read rebuilds the prop
 * from its saved type and random value, then calls spawnAt. The per-frame update either runs the
 * shrink-away countdown or hands over to the prop, placing the sprite again when the prop reports
 * a changed look.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IAlterableObject;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.MapGenerator;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Pasture sprite hosting a ProtoProp: position, depth, collision, shadow and frame. Props stand
 * still; they sit in the props layer of the ground collision checker, take taps and lightning
 * (a cloud's shadow rains on their props directly), and save their prop by its type and random
 * value.
 */
public class PropSprite extends CCSprite implements IPastureObject, ICollisionObject, IAlterableObject,
		IInteractiveObject, ISoundObject {

	/** Collision type of props: the sheep's paths go around solid ones. */
	private static final int COLLISION_TYPE = 1;
	/** Opacity of the shadow, as the sheep's. */
	private static final int SHADOW_OPACITY = 50;
	/** Seconds a prop takes to shrink away. */
	private static final float SHRINK_TIME = 0.5f;

	/** The prop logic standing on this sprite. */
	public ProtoProp prop;

	/**
	 * Scene the sprite lives in; camera, layers, collision checker, controllers and the prop list
	 * all come from it.
	 */
	public PastureScene mScene;

	/**
	 * The world position is the source of truth; forcePositionUpdate derives the screen position
	 * from it, and that point also places the shadow.
	 */
	public CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	public CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();
	/** Vertical offset of the sprite from its screen position, before scaling. */
	public float mScreenOffsetY = 0;

	/** The frame the sprite shows. */
	public CCSpriteFrame mSpriteFrame;

	/** Collision radius. */
	public float mRadius;
	/** Whether the prop is a rock (stones). */
	protected boolean mRock = false;

	/** Scale by depth: 1.1 at the front edge of the pasture, 0.85 at the back. */
	private float mScaleFactor = 1.1f;
	/**
	 * Reused by getSizeOnScreen, so a returned size is overwritten by the next call.
	 */
	private CGGeometry.CGSize mSizeOnScreen = new CGGeometry.CGSize();
	/** Content size kept through frame changes; null for the frame's own size. */
	private CGGeometry.CGSize mFixedContentSize = null;

	/**
	 * JUST_SPAWNED means not registered with the collision checker. positionUpdate takes it as the
	 * previous state, and cleanup uses it to skip removal.
	 */
	private CollisionChecker.CollisionInfo mCollisionInfo = CollisionChecker.JUST_SPAWNED;

	/** Shadow in the scene's shadow layer, and how the next one is made. */
	private CCSprite mShadow = null;
	/**
	 * Remembered so that the no-argument addShadow rebuilds the shadow with the last scale, anchor
	 * and z order.
	 */
	private float mShadowScale = 1f;
	private float mShadowOffsetY = 0f;
	private int mShadowZ = 0;

	/** Left of the shrinking when the prop leaves the pasture; -1 while it stays. */
	private float mShrinkTime = -1f;

	/**
	 * The sprite has no prop, frame or radius until spawnAt runs, either directly or through read.
	 */
	public PropSprite(PastureScene scene) {
		super();
		mScene = scene;
	}

	/** Puts a shadow under the sprite matching its current frame. */
	public void addShadow() {
		addShadow(mSpriteFrame, mShadowScale, mShadowOffsetY, mShadowZ);
	}

	/**
	 * Puts a shadow of the given frame under the sprite, in place of the one it had.
	 * @param scale size of the shadow against the frame
	 * @param offsetY height of the shadow's anchor within the frame, 0 at its bottom
	 * @param z order within the shadow layer
	 */
	public void addShadow(CCSpriteFrame frame, float scale, float offsetY, int z) {
		// Only one shadow per sprite: the old one leaves the shadow layer before the new one is
		// made.
		if (mShadow != null) {
			mShadow.removeFromParentAndCleanup(true);
		}
		mShadowScale = scale;
		mShadowOffsetY = offsetY;
		mShadowZ = z;
		mShadow = CCSprite.spriteWithSpriteFrame(frame);
		// offsetY is the vertical anchor, so with 0 the shadow's bottom sits on the screen
		// position, like the sprite's own bottom-centre anchor.
		mShadow.setAnchorPoint(0.5f, offsetY);
		mShadow.setColor(0, 0, 0);
		mShadow.setOpacity(SHADOW_OPACITY);
		mScene.shadowLayer.addChild(mShadow, z);
		mShadow.setPosition(mScreenPosition.x, mScreenPosition.y);
		// The shadow scales with depth like the sprite: shadow scale 0.8 at the front edge gives
		// 0.8 * 1.1 = 0.88.
		mShadow.setScale(mShadowScale * mScaleFactor);
	}

	/** Takes the sprite out of the collisions and its shadow off the ground. */
	@Override
	public void cleanup() {
		super.cleanup();
		// Only a registered sprite is removed. Resetting to JUST_SPAWNED makes a second cleanup
		// skip the removal.
		if (mCollisionInfo != CollisionChecker.JUST_SPAWNED) {
			mScene.collisionCheckerGround.remove(this, mCollisionInfo, PastureScene.LAYER_PROPS);
			mCollisionInfo = CollisionChecker.JUST_SPAWNED;
		}
		if (mShadow != null) {
			mShadow.removeFromParentAndCleanup(true);
			mShadow = null;
		}
	}

	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition, mScreenPosition);
		// The sprite is raised by its offset times the depth scale, while the shadow stays on the
		// ground point. For example, an offset of 10 at the front edge lifts the sprite 11 units.
		setPosition(mScreenPosition.x, mScreenPosition.y + mScreenOffsetY * mScaleFactor);
		if (mShadow != null) {
			mShadow.setPosition(mScreenPosition.x, mScreenPosition.y);
		}
	}

	/** Recomputes scale and draw order from the world position. */
	public void forceScaleUpdate() {
		// A sprite without a parent only gets its scale. read adds the sprite to the scene with
		// its depth before calling this.
		if (parent_ != null) {
			parent_.reorderChild(this, getDepth());
		}
		scaleUpdate();
	}

	@Override
	public float getCollisionHeight() {
		return 0;
	}

	@Override
	public int getCollisionType() {
		return COLLISION_TYPE;
	}

	/**
	 * The z order the sprite takes in the scene: the negated world y, so props further back are
	 * drawn first. A surprise cake goes a little further back, so that the sheep jumping out of
	 * it, placed one unit behind it, is drawn in front.
	 */
	public int getDepth() {
		// Larger world y gives a smaller z, so the back is drawn first. For example, y 120.4
		// rounds to depth -120, and a prop at y 50 gets -50 and is drawn over it.
		int depth = -Math.round(mWorldPosition.y);
		if (prop instanceof SurpriseCakeProp) {
			depth += SurpriseCakeProp.DEPTH_OFFSET;
		}
		return depth;
	}

	@Override
	public float getRadius() {
		return mRadius;
	}

	@Override
	public int getSaveKey() {
		return 2;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		// Uses the depth scale, not the smaller scale set while shrinking, so a shrinking prop
		// keeps its full touch area.
		mSizeOnScreen.width = contentSize().width * mScaleFactor;
		mSizeOnScreen.height = contentSize().height * mScaleFactor;
		return mSizeOnScreen;
	}

	@Override
	public float getSquareRadius() {
		return mRadius * mRadius;
	}

	/** Taps aim at the middle of the prop. */
	@Override
	public float getTouchAnchorY() {
		return 0.5f;
	}

	/**
	 * Like a cloud's: inside an ellipse of half the width around the touch anchor, with the
	 * vertical distance weighted twice, the square distance; outside it infinity.
	 */
	@Override
	public float getTouchRating(float x, float y) {
		CGGeometry.CGSize size = getSizeOnScreen();
		// Moves the touch into coordinates around the anchor point, which lies half the on-screen
		// height above the foot point.
		x -= mScreenPosition.x;
		y = y - mScreenPosition.y - size.height * getTouchAnchorY();
		float squareDistance = x * x + 2f * y * y;
		// Example: for a size of 40 by 60, a touch 10 right of and 35 above the foot point gives x
		// = 10 and y = 35 - 30 = 5. The square distance is 100 + 2 * 25 = 150, which is below 1600
		// / 4 = 400, so 150 is returned; a touch 20 to the side at anchor height gives 400, which
		// is not below 400, so the result is infinity.
		return squareDistance < size.width * size.width / 4f ? squareDistance : Float.POSITIVE_INFINITY;
	}

	@Override
	public CGGeometry.CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	/** Props cannot be picked up. */
	@Override
	public boolean isHeld() {
		return false;
	}

	public boolean isRock() {
		return mRock;
	}

	@Override
	public boolean isSolid() {
		// Reads the prop without a null check, so collisions must not ask before spawnAt has set
		// it.
		return prop.mSolid;
	}

	/** Props stand still; the sheep react to them. */
	@Override
	public void onCollide(ICollisionObject other) {
	}

	@Override
	public void onRelease() {
	}

	/** The prop decides whether it takes the tap. */
	@Override
	public boolean onTap(float x, float y) {
		return prop.onTouchTap(x, y);
	}

	@Override
	public void onTappedCancel() {
	}

	/**
	 * Builds the prop of the stored type again, then lets it read its own state, and puts the
	 * sprite back on the pasture. Generated props come back from their random value through the
	 * map generator, which also sets the rock flag. Returns false for an edge stone, which the
	 * border seed builds again, and for a type the current scenario cannot build; the sprite then
	 * leaves the scene's lists.
	 * <p>
	 * Prop types: 0 plain decoration (odds, edge stones), 1 grass, 2 flower, 3 mushroom, 4 tree,
	 * 5 mud, 6 sign, 7 seed, 8 strawberry, 9 cake, 10 raspberry bush, 11 rose bouquet, 12 candy,
	 * 13 pumpkin, 14 haunted house, 15 lamp, 16 snowman, 17 snow tree, 18 christmas tree,
	 * 19 to 22 the Android book, music, tablet and TV, 23 surprise cake, 24 bee hive. The tree
	 * slot's props (4 and 15 to 22) come back through the scenario's tree choice.
	 */
	@Override
	public boolean read(DataInputStream stream) throws IOException {
		// Reads in the exact order write stores: type, random value, x, y, then the prop's own
		// state.
		int type = stream.readInt();
		int randomValue = stream.readInt();
		float x = stream.readFloat();
		float y = stream.readFloat();

		MapGenerator map = mScene.getMapGenerator();
		ItemGraphics frames = mScene.itemFrameSupply;
		ProtoProp p = null;
		// Any negative random value skips the switch, so p stays null and the sprite is dropped
		// below.
		if (randomValue >= 0) {
			// Types outside 0 to 24 match no case and also leave p null.
			switch (type) {
			case 0:
				p = map.createPropOdds(mScene.getScenario(), this, randomValue);
				break;
			case 1:
				p = map.createPropGrass(this, randomValue);
				break;
			case 2:
				p = map.createPropFlower(this, randomValue);
				break;
			case 3:
				p = map.createPropMushroom(this, randomValue);
				break;
			case 4:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				p = map.createPropTree(this, randomValue);
				break;
			case 5:
				p = new MudProp(this);
				break;
			case 6:
				// The sign prop reads which sign it shows.
				p = new SignProp(this, null);
				break;
			case 7:
				p = new SeedProp(this, randomValue);
				break;
			case 8:
				p = map.createPropStrawberry(this, randomValue);
				break;
			case 9:
				// Built with 0 food; p.read restores whatever state the prop saved.
				p = new CakeProp(frames, this, 0);
				break;
			case 10:
				p = new RaspberryBushProp(frames, this);
				break;
			case 11:
				p = new RoseBouquetProp(frames, this);
				break;
			case 12:
				p = new CandyProp(frames, this, 0, CandyProp.POISON_FACTOR);
				break;
			case 13:
				p = new PumpkinProp(frames, this, 0);
				break;
			case 14:
				HauntedHouseProp house = new HauntedHouseProp(frames, this);
				// The scene's reference to the house is set here, before p.read and before
				// spawning.
				mScene.hauntedHouse = house;
				p = house;
				break;
			case 23:
				p = new SurpriseCakeProp(frames, this, 0);
				break;
			case 24:
				p = new BeeHiveProp(frames, this);
				break;
			}
		}
		if (p == null) {
			// Drops the sprite so that no sprite without a prop stays in the scene, since update,
			// isSolid and onTap use prop without a check.
			mScene.removeProp(this);
			return false;
		}
		// Props built with new would otherwise keep the default 0, and the next save would write 0
		// instead of the loaded value.
		p.setRandomValue(randomValue);
		// State is read before spawnAt so that onSpawn shows the restored look: a lit pumpkin's
		// lantern frame, a grown tree, or a sign's icon, which needs the sign that read looks up.
		p.read(stream);
		spawnAt(x, y, p);
		if (p instanceof EdibleProp) {
			((EdibleProp) p).showSupply();
		}
		// Added with its depth as z order; forceScaleUpdate then reorders with the same depth and
		// applies the scale.
		mScene.addChild(this, getDepth());
		forceScaleUpdate();
		// Called for every restored prop, whatever its type.
		mScene.mushroomSpawner.onPropSpawn(this);
		return true;
	}

	/** Props hold on to no player. */
	@Override
	public void releaseSound(AbstractAudioPlayer player) {
	}

	/** Applies the world position's scale to the sprite and its shadow. */
	public void scaleUpdate() {
		// At world y 0 the factor is 1.1, at the full pasture height it is 0.85, and halfway it is
		// 1.1 - 0.125 = 0.975.
		mScaleFactor = 1.1f - 0.25f * mWorldPosition.y / mScene.getPastureHeight();
		setScale(mScaleFactor);
		if (mShadow != null) {
			mShadow.setScale(mShadowScale * mScaleFactor);
		}
	}

	/** Keeps the content size of a frame, like the display frames, at the given size. */
	@Override
	public void setDisplayFrame(CCSpriteFrame frame) {
		super.setDisplayFrame(frame);
		if (mFixedContentSize != null) {
			// Applied again after every frame change, so a sprite given a fixed size keeps it
			// whatever frame it shows.
			setContentSize(mFixedContentSize);
		}
	}

	/** Gives the sprite a content size that frame changes keep. */
	public void setFixedContentSize(float width, float height) {
		mFixedContentSize = CGGeometry.CGSizeMake(width, height);
		setContentSize(mFixedContentSize);
	}

	/** Marks the prop as a rock. */
	public void setRock() {
		mRock = true;
	}

	/**
	 * Shrinks the prop away and takes it off the pasture. The sheep leave it alone meanwhile, as
	 * it gives nothing any more.
	 */
	void shrinkAway() {
		// Only the first call starts the countdown; later calls, such as a tornado during a sign's
		// exit, change nothing.
		if (mShrinkTime < 0) {
			mShrinkTime = SHRINK_TIME;
			scheduleUpdate();
		}
	}

	/** Places the sprite at a world position with the given prop on it. */
	public void spawnAt(float x, float y, ProtoProp prop) {
		init();
		// Bottom-centre anchor: the screen position is the prop's foot point, the same point the
		// shadow and the depth order use.
		setAnchorPoint(0.5f, 0f);
		this.prop = prop;
		mWorldPosition.set(x, y);
		// onSpawn runs after the position is set and before collision registration, so the radius
		// it derives from the frame is in place when the checker places the sprite.
		prop.onSpawn();
		// The returned info is kept for the next position update and for removal in cleanup.
		mCollisionInfo = mScene.collisionCheckerGround.positionUpdate(this, mCollisionInfo, PastureScene.LAYER_PROPS);
		scaleUpdate();
		// Scale first, since forcePositionUpdate multiplies the offset by the new scale factor.
		forcePositionUpdate();
	}

	@Override
	public void strikeByLightning(int lightningId, int charge, int strength) {
		prop.strikeByLightning(lightningId, charge, strength);
	}

	@Override
	public void touchDragBy(float dx, float dy) {
	}

	/** A tap on a prop never holds back the scrolling: the camera follows the finger (the scene's border allowance). */
	@Override
	public int touchScrollAllowance() {
		return 2;
	}

	/** Runs the prop while it needs it, and the shrinking once it leaves. */
	@Override
	public void update(float dt) {
		// While shrinking, the prop's own update is skipped.
		if (mShrinkTime >= 0) {
			mShrinkTime -= dt;
			if (mShrinkTime <= 0) {
				// Unscheduled before removal so that a removed sprite gets no further updates.
				unscheduleUpdate();
				mScene.removeProp(this);
			} else {
				// Scale falls linearly with the time left: with 0.25 of 0.5 seconds left and a
				// factor of 1.0, the sprite is at half size. The shadow keeps its size.
				setScale(mScaleFactor * mShrinkTime / SHRINK_TIME);
			}
			return;
		}
		// Only a true result places the sprite again, such as a seedling that has turned into its
		// tree.
		if (prop.update(dt)) {
			scaleUpdate();
			forcePositionUpdate();
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		// The written type chooses the branch read takes, and the random value lets generated
		// props come back with the same variation.
		stream.writeInt(prop.getType());
		stream.writeInt(prop.mRandomValue);
		stream.writeFloat(mWorldPosition.x);
		stream.writeFloat(mWorldPosition.y);
		prop.write(stream);
	}
}
