/*
 * Builds one horizontal strip of background scenery for a pasture scene and keeps it placed on
 * screen through the scene camera. spawnType picks a list of sprite frames and optional special
 * sprites by layer type and scenario number, sets the spacing and scale fields, and works out a
 * start and end x. It then hands them to spawnAt, or to spawnSpecialsAt for scenario 12's front
 * and middle rows. The layout draws from a Random seeded with mRandomSeed, so the same seed,
 * inputs and scene sizes rebuild the same strip. write stores the drawing y, type, offset value,
 * seed and scenario, and read replays spawnType with them before adding the layer to the scene.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * A layer of background tiles that is positioned at a certain position.
 */
public class BackgroundLayer extends CCLayer implements IPastureObject {

	/**
	 * Type values double as depth: read adds the layer at the scene's shadow-layer z minus one
	 * minus the type. The sky (3) sits deepest and the front row (0) nearest; with a shadow z of
	 * 10, the front goes to 9 and the back to 7.
	 */
	public static final int TYPE_UNDEFINED = -1;
	public static final int TYPE_FRONT = 0;
	public static final int TYPE_MIDDLE = 1;
	public static final int TYPE_BACK = 2;
	public static final int TYPE_SKY = 3;

	/**
	 * Seeded in spawnType and read only by spawnSpecialsAt, so that method must run after
	 * spawnType has set it; spawnAt uses its own Random with the same seed.
	 */
	private Random mRandom;

	/**
	 * Base y for scenario 12 shadows in spawnSpecialsAt, where spawnAt uses 1 instead.
	 */
	private static final float SHADOW_OFFSET_SCENARIO_EM = 3.f;

	/**
	 * World position given to the camera: x is the strip's start and y the row height chosen in
	 * spawnType.
	 */
	public CGGeometry.CGPoint mPosition = new CGGeometry.CGPoint();
	public CGGeometry.CGPoint mScreenPos = new CGGeometry.CGPoint();
	/**
	 * Screen y of the layer; forcePositionUpdate takes only x from the camera and uses this value
	 * for y.
	 */
	private float mDrawingY = 0.f;

	/**
	 * Gap added after each tile; -1.5 stays in force for every row whose init method does not set
	 * it, such as the back row.
	 */
	private float mOffsetWidth = -1.5f;
	/**
	 * Upper bound of a random extra gap, scaled by nextFloat() in [0, 1); only scenario 11's front
	 * row sets it.
	 */
	private float mOffsetWidthVariation = 0.f;

	private int mType = TYPE_UNDEFINED;

	private PastureScene mScene;

	CCTypes.ccColor3B mShadowColor;
	CCSprite mShadow;

	/**
	 * Scale multiplied onto every tile and shadow; only scenarios 8 and 10 lower it, to 0.69.
	 */
	private float mSpriteScale = 1.0f;

	private int mRandomSeed;

	private int mScenario;

	/**
	 * Shift added to mPosition.x when positioning; spawnAt sets it once, from the first cursor
	 * value past 0.
	 */
	private float mOffsetX = 0.f;

	/**
	 * Offset value from spawnType; it moves the start x left by a per-row factor and is saved so
	 * that read rebuilds the same range.
	 */
	private float mRandomOffsetValue;

	/**
	 * Creates an empty background layer.
	 */
	public BackgroundLayer(PastureScene aScene, CCTypes.ccColor3B aShadowColor) {
		mScene = aScene;
		this.mShadowColor = new CCTypes.ccColor3B(aShadowColor);
	}

	/**
	 * Builds the sprites for scenario 12's front row (a board chosen by aIndex modulo 6, so
	 * indices 0, 6 and 12 repeat) and middle row; any other scenario or type gives null, which
	 * spawnSpecialsAt skips.
	 */
	private CCSprite createSpecialSprite(int aScenario, int aType, int aIndex, boolean aIsShadow) {
		if (aScenario == 12) {
			if (aType == TYPE_FRONT) {
				return new SoccerRowBoards(mScene, aIndex % 6, aIsShadow);
			} else if (aType == TYPE_MIDDLE) {
				return new SoccerRowHgBanner(mScene, aIsShadow);
			}
		}
		return null;
	}

	/**
	 * Looks up each name in the shared sprite frame cache and keeps the order; a repeated name
	 * gives a repeated entry.
	 */
	private CCSpriteFrame[] createSpriteFrames(String[] aNames) {
		CCSpriteFrame[] frames = new CCSpriteFrame[aNames.length];
		for (int i = 0; i < aNames.length; i++) {
			frames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(aNames[i]);
		}
		return frames;
	}

	/**
	 * Front-row frames by scenario; scenarios listed together share art, and unlisted ones such as
	 * 12 return null. A name listed twice is drawn twice per shuffle round in spawnAt, as with
	 * each grass frame in scenarios 8 and 10.
	 */
	private CCSpriteFrame[] getFirstRow(int aScenario) {
		CCSpriteFrame[] frames = null;

		switch (aScenario) {
		case 0:
		case 6:
		case 7:
		case 9:
			frames = createSpriteFrames(new String[]{
					"bg1_l1_1.png", "bg1_l1_2.png"});
			break;

		case 1:
		case 4:
			frames = createSpriteFrames(new String[]{
					"bg3_l1_1.png", "bg3_l1_2.png", "bg3_l1_3.png",
					"bg3_l1_4.png"});
			break;

		case 2:
		case 3:
		case 5:
			frames = createSpriteFrames(new String[]{
					"bg2_l1_1.png", "bg2_l1_2.png", "bg2_l1_3.png",
					"bg2_l1_4.png", "bg2_l1_5.png"});
			break;

		case 8:
		case 10:
			frames = createSpriteFrames(new String[]{
					"bg4_plant01.png", "bg4_plant02.png", "bg4_plant03.png",
					"bg4_plant04.png", "bg4_plant05.png", "bg4_plant06.png",
					"bg4_plant07.png", "bg4_plant08.png", "bg4_plant09.png",
					"bg4_plant10.png", "bg4_plant11.png", "bg4_plant12.png",
					"bg4_grass01.png", "bg4_grass02.png", "bg4_grass03.png",
					"bg4_grass04.png", "bg4_grass05.png", "bg4_grass06.png",
					"bg4_grass01.png", "bg4_grass02.png", "bg4_grass03.png",
					"bg4_grass04.png", "bg4_grass05.png", "bg4_grass06.png"});
			break;

		case 11:
			frames = createSpriteFrames(new String[]{
					"bg5_l1_01.png", "bg5_l1_02.png", "bg5_l1_03.png",
					"bg5_l1_04.png", "bg5_l1_05.png", "bg5_l1_06.png",
					"bg5_l1_07.png", "bg5_l1_08.png", "bg5_l1_09.png",
					"bg5_l1_10.png"});
			break;

		case 14:
			frames = createSpriteFrames(new String[]{
					"bg8_l1_1.png", "bg8_l1_2.png", "bg8_l1_3.png",
					"bg8_l1_4.png", "bg8_l1_5.png", "bg8_l1_6.png",
					"bg8_l1_7.png", "bg8_l1_8.png", "bg8_l1_9.png",});
			break;

		case 15:
			frames = createSpriteFrames(new String[]{
					"bg9_l1_02.png", "bg9_l1_03.png",
					"bg9_l1_06.png", "bg9_l1_07.png", "bg9_l1_08.png",
					"bg9_l1_09.png", "bg9_l1_10.png", "bg9_l1_10.png",
					"bg9_l1_12.png"});
			break;
			
		case 13:
			frames = createSpriteFrames(new String[]{
					"bg_halloween_l3_03.png", "bg_halloween_l3_04.png",
					"bg_halloween_l3_05.png", "bg_halloween_l3_06.png",
					"bg_halloween_l3_07.png",});
			break;
		}

		return frames;
	}

	/**
	 * Front-row specials in shadow/sprite pairs, as spawnAt expects: the even index is the shadow
	 * copy and the odd index the sprite that is placed.
	 */
	private CCSprite[] getFirstRowSpecials(int aScenario) {
		switch (aScenario) {
		case 6:
			CCSprite[] huts = {
					CCSprite.spriteWithSpriteFrameName("hut_2.png"),
					CCSprite.spriteWithSpriteFrameName("hut_2.png")
			};
			
			for (int i = 0; i < huts.length; i++) {
				huts[i].setScale(0.69f);
			}
			return huts;
			
		case 7:
			float scale = 0.69f;
			CCSprite[] ruins = {
					CCSprite.spriteWithSpriteFrameName("ruin01.png"),
					CCSprite.spriteWithSpriteFrameName("ruin01.png"),
					CCSprite.spriteWithSpriteFrameName("ruin02.png"),
					CCSprite.spriteWithSpriteFrameName("ruin02.png"),
					CCSprite.spriteWithSpriteFrameName("ruin03.png"),
					CCSprite.spriteWithSpriteFrameName("ruin03.png"),
					CCSprite.spriteWithSpriteFrameName("ruin04.png"),
					CCSprite.spriteWithSpriteFrameName("ruin04.png"),
					CCSprite.spriteWithSpriteFrameName("ruin05.png"),
					CCSprite.spriteWithSpriteFrameName("ruin05.png"),
					};
			
			for (int i = 0; i < ruins.length; i++) {
				ruins[i].setScale(scale);
			}
			return ruins;
			
		case 9:
			CCSprite[] windmill = new CCSprite[2];
			windmill[0] = new WindMill(mScene, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l1_3a.png"), true);
			windmill[1] = new WindMill(mScene, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l1_3a.png"), false);
			return windmill;
		
		case 13:
			CCSprite[] pumpkins = {
					CCSprite.spriteWithSpriteFrameName("bg_halloween_l3_02.png"),
					CCSprite.spriteWithSpriteFrameName("bg_halloween_l3_02.png")
			};
			for (int i = 0; i < pumpkins.length; i++) {
				pumpkins[i].setScale(0.69f);
			}
			return pumpkins;
			
		case 15:
			CCSprite[] tiles = {
					CCSprite.spriteWithSpriteFrameName("bg9_l1_01.png"),
					CCSprite.spriteWithSpriteFrameName("bg9_l1_01.png"),
					CCSprite.spriteWithSpriteFrameName("bg9_l1_04.png"),
					CCSprite.spriteWithSpriteFrameName("bg9_l1_04.png"),
					CCSprite.spriteWithSpriteFrameName("bg9_l1_05.png"),
					CCSprite.spriteWithSpriteFrameName("bg9_l1_05.png"),
					};
			
			return tiles;
		}
		return null;
	}
	
	/**
	 * Middle-row frames by scenario; scenario 12 gets null because its middle row is built by
	 * spawnSpecialsAt instead.
	 */
	private CCSpriteFrame[] getSecondRow(int aScenario) {
		CCSpriteFrame[] frames = null;

		switch (aScenario) {
		case 0:
		case 6:
		case 7:
		case 9:
			frames = createSpriteFrames(new String[]{
					"bg1_l2_1.png",
					"bg1_l2_2.png"});
			break;

		case 1:
		case 4:
			frames = createSpriteFrames(new String[]{
					"bg3_l2_1.png", "bg3_l2_2.png", "bg3_l2_3.png"});
			break;

		case 2:
		case 3:
		case 5:
			frames = createSpriteFrames(new String[]{
					"bg2_l2_1.png", "bg2_l2_2.png"});
			break;

		case 8:
		case 10:
			frames = createSpriteFrames(new String[]{
					"bg4_plant01.png", "bg4_plant02.png", "bg4_plant03.png",
					"bg4_plant04.png", "bg4_plant05.png", "bg4_plant06.png",
					"bg4_plant08.png", 
					"bg4_grass01.png", "bg4_grass02.png", "bg4_grass03.png",
					"bg4_grass04.png", "bg4_grass05.png", "bg4_grass06.png",
					"bg4_plant07.png", "bg4_plant09.png", "bg4_plant10.png",
					"bg4_plant11.png",
					"bg4_plant12.png"
					});
			break;

		case 11:
			frames = createSpriteFrames(new String[]{
					"bg5_l2_1.png", "bg5_l2_2.png", "bg5_l2_3.png"});
			break;

		case 14:
			frames = createSpriteFrames(new String[]{
					"bg8_l2_1.png", "bg8_l2_2.png", "bg8_l2_3.png"});
			break;

		case 15:
			frames = createSpriteFrames(new String[]{
					"bg9_l2_01.png",
					"bg9_l2_05.png", "bg9_l2_06.png", "bg9_l2_07.png", "bg9_l2_08.png", "bg9_l2_09.png", "bg9_l2_10.png", "bg9_l2_11.png"});
			break;
			
		case 13:
			frames = createSpriteFrames(new String[]{
					"bg_halloween_l2_01.png", "bg_halloween_l2_02.png", "bg_halloween_l2_03.png"});
			break;
		}

		return frames;
	}

	/**
	 * Middle-row specials, again shadow first and then sprite. For scenario 14 the bear is the
	 * placed sprite and the bg8_l2_4 sprite fills its shadow slot, which is used because the
	 * middle row has a nonzero shadow scale.
	 */
	private CCSprite[] getSecondRowSpecials(int aScenario) {
		switch (aScenario) {
		case 14:
			CCSprite[] specials = {
					CCSprite.spriteWithSpriteFrameName("bg8_l2_4.png"),
					new WinterBear(),
			};
			
			return specials;
			
		case 15:
			CCSprite[] arches = {
					CCSprite.spriteWithSpriteFrameName("bg9_l2_02.png"),
					CCSprite.spriteWithSpriteFrameName("bg9_l2_02.png"),
					CCSprite.spriteWithSpriteFrameName("bg9_l2_03.png"),
					CCSprite.spriteWithSpriteFrameName("bg9_l2_03.png")
			};
			return arches;
		}
		
		return null;
	}

	/**
	 * Back-row frames; scenario 12 lists two frames five times each, so each shuffle round of ten
	 * draws each image five times.
	 */
	private CCSpriteFrame[] getThirdRow(int aScenario) {
		CCSpriteFrame[] frames = null;

		switch (aScenario) {
			case 0:
			case 6:
			case 7:
			case 9:
				frames = createSpriteFrames(new String[]{
						"bg1_l3_2.png", "bg1_l3_3.png", "bg1_l3_4.png",
						"bg1_l3_5.png", "bg1_l3_6.png", "bg1_l3_7.png" });
				break;

			case 1:
			case 4:
				frames = createSpriteFrames(new String[]{
						"bg3_l3_1.png", "bg3_l3_2.png", "bg3_l3_3.png",
						"bg3_l3_4.png"});
				break;

			case 2:
			case 3:
			case 5:
				frames = createSpriteFrames(new String[]{
						"bg2_l3_1.png", 
						"bg2_l3_3.png", "bg2_l3_4.png"});
				break;

			case 8:
			case 10:
				frames = createSpriteFrames(new String[]{
						"bg4_l3_1.png", "bg4_l3_2.png", "bg4_l3_3.png"});
				break;

			case 11:
				frames = createSpriteFrames(new String[]{
						"bg5_l3_1.png", "bg5_l3_2.png"});
				break;

			case 14:
				frames = createSpriteFrames(new String[]{
						"bg8_l3_1.png", "bg8_l3_2.png"});
				break;

			case 15:
				frames = createSpriteFrames(new String[]{
						"bg9_l3_01.png",
						"bg9_l3_02.png"});
				break;

			case 12:
				frames = createSpriteFrames(new String[]{
						"bg_soccer_l3a.png", "bg_soccer_l3b.png",
						"bg_soccer_l3a.png", "bg_soccer_l3b.png",
						"bg_soccer_l3a.png", "bg_soccer_l3b.png",
						"bg_soccer_l3a.png", "bg_soccer_l3b.png",
						"bg_soccer_l3a.png", "bg_soccer_l3b.png"
						});
				break;
				
			case 13:
				frames = createSpriteFrames(new String[]{
						"bg_halloween_l1_01.png"});
				break;
			}
		return frames;
	}

	/**
	 * Back-row specials leave the even (shadow) slots null, so each pair adds only a sprite; the
	 * back row passes a shadow scale of 0 in any case. Scenarios 0, 6 and 9 give two specials, and
	 * the other listed scenarios give one.
	 */
	private CCSprite[] getThirdRowSpecials(int aScenario) {
		switch (aScenario) {
			case 0:
			case 6:
			case 9:
	    		CCSprite[] hay = new CCSprite[4];
	    		hay[1] = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l3_1.png"));
	    		hay[3] = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l3_8.png"));
	    		return hay;

			case 7:
	    		CCSprite[] haySingle = new CCSprite[2];
	    		haySingle[1] = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l3_1.png"));
	    		return haySingle;
			
			case 13:
	    		CCSprite[] tree = new CCSprite[2];
	    		tree[1] = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg_halloween_l1_01.png"));
	    		return tree;
	    		
			case 15:
	    		CCSprite[] chair = new CCSprite[2];
	    		chair[1] = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg9_l3_03.png"));
	    		return chair;
	    		
			case 2:
			case 3:
			case 5:
	    		CCSprite[] flowers = new CCSprite[2];
	    		flowers[1] = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg2_l3_2.png"));
	    		return flowers;

			case 11:
	    		CCSprite[] rainbow = new CCSprite[2];
	    		rainbow[1] = new Rainbow(mScene);
	    		return rainbow;
	    		
			case 10:
	    		CCSprite[] volcano = new CCSprite[2];
	    		volcano[1] = new Vulcano();
	    		return volcano;
		}
		return null;
	}
	
	
	/**
	 * Sets front-row spacing and scale; this must run before spawnAt, which reads these fields.
	 * With the default gap of 50, a 100-wide tile takes 150 of the strip.
	 */
	private void initFirstRowValues(int aScenario) {
		switch (aScenario) {
			case 8:
			case 10:
				mOffsetWidth = 15.f;
				mSpriteScale = 0.69f;
				break;

			case 11:
				mOffsetWidth = 5.f;
				mOffsetWidthVariation = 10.f;
				break;

			case 12:
				mOffsetWidth = 0.5f;
				break;

			default:
				mOffsetWidth = 50;
				break;
		}
	}
	
	/**
	 * Middle-row spacing; a negative gap such as -25 makes neighbouring tiles overlap by that
	 * much. Unlisted scenarios keep what the fields already hold, which is -1.5 and 1 on a fresh
	 * layer.
	 */
	private void initSecondRowValues(int aScenario) {
		switch (aScenario) {
			case 8:
			case 10:
				mOffsetWidth = -25.f;
				mSpriteScale = 0.69f;
				break;

			case 11:
				mOffsetWidth = 10.f;
				break;

			case 15:
				mOffsetWidth = 15.f;
				break;

			case 12:
				mOffsetWidth = -9.f;
				break;
		}
	}
	
	private void initThirdRowValues(int aScenario) {
	}

	/**
	 * Fixed step for scenario 12's front row (134) and middle row (227), which spawnSpecialsAt
	 * uses to count its sprites; any other pair returns 0.
	 */
	private float getBgFrameWidth(int aScenario, int aType) {
		if (aScenario == 12) {
			if (aType == TYPE_FRONT) {
				return 134.0f;
			} else if (aType == TYPE_MIDDLE) {
				return 227.0f;
			}
		}
		return 0.0f;
	}

	/**
	 * Only scenario 13 adds anything: a moon centred at x 0 and placed midway between 0.7 of the
	 * pasture height and 1.3 of the viewport height. A pasture height of 100 and a viewport height
	 * of 480 give (70 + 624) / 2 = 347.
	 */
	private void spawnSkyLayer(float aY) {
		if (mScenario == 13) {
			float height = (mScene.getPastureHeight() * 0.7f + mScene.getViewPortSize().height * 1.3f) / 2;
			CCSprite sprite = CCSprite.spriteWithSpriteFrameName("moon.png");
			sprite.setPosition(0, height);
			sprite.setAnchorPoint(0.5f, 0.5f);
			addChild(sprite);
			mPosition.y = aY;
			mPosition.x = 0;
			forcePositionUpdate();
		}
	}
	
	/**
	 * We do not want to have a CCSprite position for this layer because it
	 * spans over the whole page width. Instead, force-update the position using
	 * the player's camera.
	 */
	@Override
	public void forcePositionUpdate() {
		// Only the x of the converted point is used; y comes from mDrawingY, so vertical placement
		// is set by setDrawingY and not by the camera.
		mScene.camera.worldToScene(mPosition.x + mOffsetX, mPosition.y, mScreenPos);
		setPosition(mScreenPos.x, mDrawingY);
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		// Returns the node's own position field, as set by forcePositionUpdate.
		return position;
	}

	public float getShadowScale() {
		// Sprite scale times the shadow scale passed to spawnAt; it is zero for the back and sky
		// rows.
		return mShadowScale;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return contentSize();
	}

	@Override
	public boolean read(DataInputStream aStream) throws IOException {
		// Fields are read in the exact order write emits them; any mismatch would shift every
		// later value.
		setDrawingY(aStream.readFloat());
		int type = aStream.readByte();
		float randomOffset = aStream.readFloat();
		mRandomSeed = aStream.readInt();
		// Skips a counted list of ints; write always stores a count of 0, so nothing is skipped
		// for data it produced.
		int flags = aStream.readInt();
		for (int i = 0; i < flags; i++) {
			aStream.readInt();
		}
		// write stores the scenario shifted by 0, so this is the scenario number itself.
		int scenario = aStream.readInt();

		// Rebuilding from the saved seed and offset recreates the layout without storing each
		// tile.
		spawnType(type, scenario, randomOffset, mRandomSeed);
		// Deeper types get a lower z, which keeps the back row behind the middle and front rows.
		mScene.addChild(this, mScene.getShadowLayerZ() - 1 - type);
		mScene.onBackgroundRead(this);
		return true;
	}

	public void setDrawingY(float aDrawingY) {
		this.mDrawingY  = aDrawingY;
	}

	/**
	 * One candidate tile for spawnAt: its sprite, an optional shadow copy, the strip width it
	 * takes including the gap, and whether it came from the specials list.
	 */
	private static class SpawnEntry {
		CCSprite sprite = null;
		CCSprite shadowSprite = null;
		float width = 0;
		int index = 0;
		boolean fromSpecials;
		
		public SpawnEntry(boolean aFromSpecials) {
			fromSpecials = aFromSpecials;
		}
	}
	
	/**
	 * Running x cursor in spawnAt; after spawning it holds the strip's end, which spawnType passes
	 * to Train and Bus.
	 */
	private float mLayerWidth;
	private float mShadowScale;
	
	/**
	 * Lays tiles from left to right, starting at aStartX, until the cursor reaches aEndX. It first
	 * builds a pool holding every special pair, then shuffled frames until the summed widths cover
	 * aEndX - aStartX. Entries whose running sum stays under the pasture width are counted as soon
	 * visible and are preferred while the cursor is in view. Each entry is removed when it is
	 * placed, so no sprite is added twice.
	 */
	public void spawnAt(CCSpriteFrame[] aFrames, CCSprite[] aSpecialSprites, float aY, float aShadowScale, float aStartX, float aEndX, int aOpacity) {
		// A local Random with the stored seed makes the picks repeat exactly for the same inputs.
		Random rand = new Random(mRandomSeed);
		init();
		setAnchorPoint(0, 0);
		// Set before the sky check so that getShadowScale holds a value for every type.
		mShadowScale = mSpriteScale * aShadowScale;
		
		// Sky layer
		if (mType == TYPE_SKY) {
			spawnSkyLayer(aY);
			return;
		} 

		/*
		 * Create lists of elements. These are elements that will be randomly
		 * spawned and stored in the background layer
		 */
		ArrayList<SpawnEntry> elements = new ArrayList<SpawnEntry>();
		float fullWidth = 0.f;
		int numSoonVisible = 0;
		if (aSpecialSprites != null) {
			/* Special sprites come in pairs: the shadow sprite first, then the sprite itself */
			for (int i = 0; i < aSpecialSprites.length - 1; i+=2) {

				SpawnEntry entry = new SpawnEntry(true);
				
				entry.sprite = aSpecialSprites[i + 1];
				if (aShadowScale != 0.f) {
					entry.shadowSprite = aSpecialSprites[i];
				}
				entry.index = i;
				// Width is the content width plus the gap plus variation × nextFloat(); a 120-wide
				// sprite with a gap of 5, a variation of 10 and a draw of 0.4 takes 129.
				entry.width = entry.sprite.contentSize().width + (mOffsetWidth + mOffsetWidthVariation * rand.nextFloat());
				fullWidth += entry.width;
				// Counts the leading entries that end inside the pasture width; with a pasture
				// width of 500 and widths of 150 each, the sums 150, 300 and 450 count three.
				if (fullWidth < mScene.getPastureWidth()) {
					numSoonVisible++;
				}
				elements.add(entry);
			}
		}
		
		ArrayList<Integer> numberList = new ArrayList<Integer>();
		// Needs a non-empty aFrames whenever the specials alone do not cover the range, since
		// nextInt(0) would throw.
		while (fullWidth < aEndX-aStartX) {

			if (numberList.size() == 0) {
				/* Refill the list of frame indices. Every frame is picked once at random
				 * before the list is refilled.
				 */
				for (int i = 0; i < aFrames.length; i++) {
					numberList.add(i);
				}
			}
			
			SpawnEntry entry = new SpawnEntry(false);

			// Draws a random remaining slot, so each frame index is used once per round;
			// entry.index records the slot, not the frame.
			int idx = rand.nextInt(numberList.size());
			int sprIdx = numberList.remove(idx);
			CCSpriteFrame frame = aFrames[sprIdx];
			entry.sprite = CCSprite.spriteWithSpriteFrame(frame);
			if (aShadowScale != 0.f) {
				entry.shadowSprite = CCSprite.spriteWithSpriteFrame(frame);
			}
			entry.index = idx;
			entry.width = entry.sprite.contentSize().width + (mOffsetWidth + mOffsetWidthVariation * rand.nextFloat());
			fullWidth += entry.width;
			if (fullWidth < mScene.getPastureWidth()) {
				numSoonVisible++;
			}
			elements.add(entry);
		}

		/*
		 * Now create the tiles that will be spawned randomly into the background layer
		 */
		mOffsetX = 0;
		mLayerWidth = aStartX;
		mPosition.y = aY;
		mPosition.x = mLayerWidth;
		CCSprite sprite = null;
		while (mLayerWidth < aEndX && elements.size() > 0) {
			int idx;
			// Outside the visible start area, pick any of the elements after the soon visible ones
			if (mLayerWidth < 0 || mLayerWidth > mScene.getPastureWidth() && numSoonVisible == 0) {
				int offset = elements.size() - numSoonVisible;
				if (offset > 0) {
					idx = rand.nextInt(offset) + numSoonVisible;
				} else {
					// With no entries beyond the soon-visible ones, idx falls back to
					// numSoonVisible and is clamped further down.
					idx = numSoonVisible;
				}
			} else {
				// Shift the layer so that the first visible element lands on its start
				if (mOffsetX == 0 && mLayerWidth > 0) {
					// Set once, at the first cursor value past 0: with the cursor at 120, mOffsetX
					// becomes -120 and the end grows by 120, so the range still gets filled.
					mOffsetX = -mLayerWidth;
					aEndX+=mLayerWidth;
				}
				/*
				 * At the first run, the player is positioned at the start, so we choose one
				 * of the few next objects to be shown first by default, then decrease the
				 * soon visible number.
				 */
				if (numSoonVisible > 0) {
					// Chooses among the first numSoonVisible entries, where the specials come
					// first, so specials tend to appear in the opening view.
					idx = rand.nextInt(numSoonVisible);
				} else {
					idx = 0;
				}
				if (numSoonVisible > 0) {
					numSoonVisible--;
				}
				// This clamp keeps idx inside the list when numSoonVisible exceeds its size after
				// removals.
				if (idx >= elements.size()) {
					idx = elements.size() - 1;
				}
				SpawnEntry entry = elements.get(idx);
				if (!entry.fromSpecials && entry.index == -1) {
					idx += 1;
				}
			}
			
			// Same clamp for the far branch, where idx can equal the size.
			if (idx >= elements.size()) {
				idx = elements.size() - 1;
			}
			SpawnEntry entry = elements.remove(idx);
			
			sprite = entry.sprite;
			CCSprite shadowSprite = entry.shadowSprite;
			if (shadowSprite != null) {
				// mShadow keeps only the most recent shadow; every shadow is still held by the
				// layer through addChild.
				mShadow = shadowSprite;
				mShadow.setAnchorPoint(0.f, 1.f);
				float opacity = 50;
				mShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
				mShadow.setOpacity((int) opacity);
				
				/* Add shadow first */
				addChild(mShadow, -1); // set primary shadow

				// The y position uses the sprite height times the shadow scale before the scales
				// change; the negative y scale then mirrors the shadow vertically under its top
				// anchor.
				mShadow.setPosition(mLayerWidth, 1.f - sprite.contentSize().height * aShadowScale * mShadow.scaleY());
				mShadow.setScaleX(mShadow.scaleX() * mSpriteScale);
				mShadow.setScaleY(mShadow.scaleY() * -aShadowScale);
			}
			
			sprite.setAnchorPoint(0.f, 0.f);
			sprite.setOpacity(aOpacity);
			sprite.setScale(sprite.scale() * mSpriteScale);

			addChild(sprite);
			sprite.setPosition(mLayerWidth, 0);
			// Advances by the stored width, not the scaled sprite width, so the spacing follows
			// the pool's sums.
			mLayerWidth += entry.width;
		}
		// Places the layer once mOffsetX is final.
		forcePositionUpdate();
	}

	/**
	 * Places scenario 12's fixed sprites starting at aStartX. The count is range / step + 1, so a
	 * range of 1000 with the front step of 134 gives 7 + 1 = 8 boards. Each advance uses the real
	 * content width plus the gap and mRandom, so mRandom must already be set.
	 */
	public void spawnSpecialsAt(int aScenario, int aType, float aY, float aShadowScale, float aStartX, float aEndX) {
		init();
		setAnchorPoint(0, 0);
		mPosition.y = aY;
		mPosition.x = aStartX;
		int numSpecials = (int) ((aEndX - aStartX) / getBgFrameWidth(aScenario, aType)) + 1;

		float startX = aStartX;
		for (int i = 0; i < numSpecials; i++) {
			CCSprite sprite = createSpecialSprite(aScenario, aType, i, false);
			if (sprite != null) {
			sprite.setPosition(startX, 0);
			sprite.setAnchorPoint(0.f, 0.f);
			sprite.setScale(sprite.scale() * mSpriteScale);
			startX += sprite.contentSize().width + mOffsetWidth + mOffsetWidthVariation * mRandom.nextFloat();
			addChild(sprite);

			// Only the front row passes a positive shadow scale here; the middle row passes 0.
			if (aShadowScale > 0) {
				mShadow = createSpecialSprite(aScenario, aType, i, true);
				if (mShadow != null) {
					mShadow.setAnchorPoint(0.f, 1.f);
					float opacity = 50;
					mShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
					mShadow.setOpacity((int) opacity);
					
					addChild(mShadow, -1); // set primary shadow
	
					mShadow.setPosition(startX, SHADOW_OFFSET_SCENARIO_EM - mShadow.contentSize().height * aShadowScale * mShadow.scaleY());
					mShadow.setScaleX(mShadow.scaleX() * mSpriteScale);
					mShadow.setScaleY(mShadow.scaleY() * -aShadowScale);
				}
			}
			}

		}
		forcePositionUpdate();
	}
	
	/**
	 * Stores the values that write saves, seeds mRandom, and then picks frames, specials and
	 * spacing for the type. A row's start x is half the viewport width times a factor, minus the
	 * offset value times a per-row factor, minus 60. A viewport width of 800 and an offset of 0.5
	 * on the back row give -240 - 35 - 60 = -335. The end x adds a fraction of the pasture width,
	 * the start's magnitude and 120.
	 */
	public void spawnType(int aType, int aScenario, float aOffsetValue, int aRandomSeed) {
		mType = aType;
		mRandomOffsetValue = aOffsetValue;
		mRandomSeed = aRandomSeed;
		mRandom = new Random(mRandomSeed);
		mScenario = aScenario;
		
		switch (aType) {
			case TYPE_BACK: {
				
				CCSpriteFrame[] frames = getThirdRow(aScenario);
				CCSprite[] specialSprites = getThirdRowSpecials(aScenario);
				// This init must come before spawnAt, which reads the spacing fields.
				initThirdRowValues(aScenario);
				float startX = mScene.getViewPortSize().width * -0.6f / 2 - mRandomOffsetValue * 70.f - 60;
				float endX = mScene.getPastureWidth() * 0.6f - startX + 120;
				// Back row: a shadow scale of 0 and an opacity of 235.
				spawnAt(frames, specialSprites, mScene.getPastureHeight() * 2.5f, 0, startX, endX, 235);
				break;
			}

			case TYPE_MIDDLE: {
				CCSpriteFrame[] frames = getSecondRow(aScenario);
				CCSprite[] specialSprites = getSecondRowSpecials(aScenario);
				initSecondRowValues(aScenario);
				float startX = mScene.getViewPortSize().width * -0.65f / 2 - mRandomOffsetValue * 150f - 60;
				float endX = mScene.getPastureWidth() * 0.9f - startX + 120;
				if (aScenario == 12) {
					spawnSpecialsAt(aScenario, BackgroundLayer.TYPE_MIDDLE, mScene.getPastureHeight() * 2f, 0f, startX, endX);
				} else {
					spawnAt(frames, specialSprites, mScene.getPastureHeight() * 2f, 0.15f, startX, endX, 255);
					
					if (aScenario == 14) {
						// mLayerWidth now holds where spawnAt stopped, which gives Train and Bus
						// the strip's span.
						Train train = new Train(startX, mLayerWidth, mSpriteScale, this);
						addChild(train, -1);
	
					} else if (aScenario == 15) {
						Bus bus = new Bus(startX, mLayerWidth, mSpriteScale, this);
						addChild(bus, 100);
					} 
				}
				break;
			}

			case TYPE_FRONT: {
				CCSpriteFrame[] frames = getFirstRow(aScenario);
				CCSprite[] specialSprites = getFirstRowSpecials(aScenario);
				initFirstRowValues(aScenario);
				float startX = mScene.getViewPortSize().width * -0.75f / 2 - mRandomOffsetValue * 100.f - 60;
				float endX = mScene.getPastureWidth() * 0.76f - startX + 120;
				if (aScenario == 12) {
					spawnSpecialsAt(aScenario, BackgroundLayer.TYPE_FRONT, mScene.getPastureHeight() * 1.6f, 0.3f, startX, endX);
				} else {
					spawnAt(frames, specialSprites, mScene.getPastureHeight() * 1.6f, 0.3f, startX, endX, 255);
				}
				
				break;
			}
			
			case TYPE_SKY:
				// Null frames and a start and end of 0 are fine here, because spawnAt returns at
				// the sky check before it uses them.
				spawnAt(null, null, mScene.getPastureHeight() * 4.f, 0f, 0, 0, 255);
				break;
				
		}
	}

	@Override
	public void write(DataOutputStream aStream) throws IOException {
		// The order must match read: float, byte, float, int, a zero count, int.
		aStream.writeFloat(mDrawingY);
		aStream.writeByte(mType);
		aStream.writeFloat(mRandomOffsetValue);
		aStream.writeInt(mRandomSeed);
		int flags = 0;
		aStream.writeInt(flags);
		int extra = 0;
		// Packs the scenario into an int with no other bits set.
		extra |= ((mScenario << 0));
		aStream.writeInt(extra);
	}

	@Override
	public int getSaveKey() {
		// Every background layer returns the same key, whatever its type.
		return 5;
	}
}
