/*
 * Places props, scenario items and background layers into a PastureScene's pasture. It reads free
 * space from the scene's ground collision checker and draws randomness from the scene's Random.
 * setupProps is the entry point: on a scene with no props it spawns odd props and trees at spots
 * from getFreePositionForSolidProp, then seeded border props, and on every call it adds grass and
 * flower props at spots from setupPropsFindFreeChunkX and makeBestPropPoint. makeBestPropPoint and
 * spreadSeeds share one distribution grid, which fillDistributionList resets and marks and
 * spreadDistributionList raises before the cells are read, so these steps must run in that order
 * and must not interleave. The create* methods pick frames and prop classes from an integer seed
 * by taking it modulo the size of a choice list.
 */
package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.background.BackgroundLayer;
import com.hg.cloudsandsheep.background.Plane;
import com.hg.cloudsandsheep.objects.ItemCornerFlag;
import com.hg.cloudsandsheep.objects.ItemGoal;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.AndroidBookProp;
import com.hg.cloudsandsheep.objects.props.AndroidMusicProp;
import com.hg.cloudsandsheep.objects.props.AndroidTabletProp;
import com.hg.cloudsandsheep.objects.props.AndroidTvProp;
import com.hg.cloudsandsheep.objects.props.ChristmasTreeProp;
import com.hg.cloudsandsheep.objects.props.EdibleProp;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.HauntedHouseProp;
import com.hg.cloudsandsheep.objects.props.LampProp;
import com.hg.cloudsandsheep.objects.props.MushroomProp;
import com.hg.cloudsandsheep.objects.props.PropFrameSupply;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.SignProp;
import com.hg.cloudsandsheep.objects.props.SnowTreeProp;
import com.hg.cloudsandsheep.objects.props.SnowmanProp;
import com.hg.cloudsandsheep.objects.props.StrawberryProp;
import com.hg.cloudsandsheep.objects.props.TreeProp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

public class MapGenerator {
	
	/**
	 * Number of corner flags placed in scenario 12; setupPropsBorder reads this many x,y pairs
	 * from its four-corner array.
	 */
	private final static int CORNER_COUNT = 4;
	
	/**
	 * SOLID_PROP_MIN_RADIUS serves as the minimum distance between two solid props.
	 */
	public static final float SOLID_PROP_MIN_RADIUS = 120f;
	
	/** the following constants represent possible values inside the distribution map */
	private static final int 	DISTRIB_BORDER_VALUE = 1;
	/**
	 * Value written into grid cells covered by a near object; spreading gives neighbours this
	 * value minus one per step (minus two diagonally), so with the border value of 1 the cells
	 * hold values from 0 to 3. makeBestPropPoint also starts its search threshold at this value.
	 */
	private static final int 	DISTRIB_BASE_VALUE = 3;

	/** pixel size of a cell of the propDistribution List */ 
	private static final float 	DISTRIB_COL_WIDTH = 10f * 2f; 
	/**
	 * A cell is 20 wide and 10 tall, and callers make the row count about half the column count,
	 * so the grid covers a strip about a quarter as tall as it is wide; e.g. 9 by 5 cells span 180
	 * by 50 pixels. Indices are row-major, col + row * columns, and the array holds at most 1000
	 * cells.
	 */
	private static final float 	DISTRIB_ROW_HEIGHT = 5f * 2f;

	/** grid of distribution values used to find free spots for props */
	private int[] mPropDistributionList = new int[1000];
	
	/**
	 * Indices into the frame lists of PropFrameSupply; createPropOdds maps each entry of its
	 * selector array to one getter through these values.
	 */
	private final static int LIST_STUMPS = 0;
	private final static int LIST_STONES = 1;
	private final static int LIST_LOGS = 2;
	private final static int LIST_STONES_SMALL = 3;	

	private final static int LIST_ODDS_FIELD = 4;
	private final static int LIST_ODDS_NATIVE_AMERICAN = 5;
	private final static int LIST_ODDS_WOODS = 6;
	private final static int LIST_ODDS_ROCK = 7;	
	private final static int LIST_ODDS_FARM = 8;
	private final static int LIST_ODDS_PLAINS = 9;
	private final static int LIST_ODDS_JUNGLE = 10;
	private final static int LIST_ODDS_CASTLE = 11;
	private final static int LIST_ODDS_PLAINS_STONES = 12;	
	
	/**
	 * Frame names per scenario; createPropTree indexes one of these with seed modulo its length,
	 * so the order of the names decides which frame a given seed gets.
	 */
	private final String[] TREES_DEFAULT = new String[] {"tree_1.png", "tree_2.png", "tree_3.png",};
	private final String[] TREES_WOOD = new String[] {"tree_1.png", "tree_2.png", "tree_3.png", "conifer01.png", "conifer02.png", "conifer03.png", "conifer04.png", "conifer05.png",};
	private final String[] TREES_MOUNTAINS = new String[] {"conifer01.png", "conifer02.png", "conifer03.png", "conifer04.png", "conifer05.png",};
	private final String[] TREES_ROCK = new String[] {"stones_1.png", "stones_2.png", "stonebig_1.png", "stonebig_2.png", "stonebig_3.png", "stonebig_4.png", "stonesmall_7.png", "stonesmall_8.png"};
	private final String[] TREES_JUNGLE = new String[] {"bg4_plant01.png", "bg4_plant02.png", "bg4_plant03.png", "bg4_plant04.png", "bg4_plant05.png", "bg4_plant06.png", "bg4_plant07.png", "bg4_plant08.png"};
	private final String[] TREES_PLAINS = new String[] {"bg3_cactus01.png", "bg3_cactus02.png", "bg3_cactus03.png", "bg3_cactus04.png", "bg3_cactus05.png", "bg3_cactus06.png", "bg3_stones01.png", "bg3_stones02.png", "bg3_stones03.png", "bg3_stones04.png", "bg3_stones05.png", "bg3_stones06.png", "bg3_stones07.png"};	
	private final String[] TREES_HALLOWEEN = new String[] {"items1_horrortree1.png", "items1_horrortree2.png", "items1_horrortree3.png",};
	private final String[] TREES_WINTER = new String[] {"birdhouse.png",};
	private final String[] TREES_GOOGLE_PLAY = new String[] {"cupcake.png", "donut.png", "gingerbread.png", "ics.png", "jelly.png",};
	
	/** 
	 * index of the first stone in TREES_PLAINS
	 */
	private final static int TREES_PLAINS_INDEX_FIRST_STONE = 6;
	
	/**
	 * Scene that receives every created prop and supplies the random generator, pasture size and
	 * collision checker used throughout.
	 */
	private PastureScene mScene;
	
	/**
	 * Frame lists for stumps, stones, logs and the odd-prop sets, used by createPropOdds and
	 * setupPropsBorder.
	 */
	private PropFrameSupply mPropFrameSource;
	
	/**
	 * Graphics passed to the goals and corner flags of scenario 12.
	 */
	private ItemGraphics mItemFrameSupply;
	
	/**
	 * The prop frame supply is built here; the scene and the item graphics are only kept as
	 * references.
	 */
	public MapGenerator(PastureScene scene, ItemGraphics itemFrameSource) {
		
		mScene = scene;
		mPropFrameSource = new PropFrameSupply();
		mItemFrameSupply = itemFrameSource;
		
	}	
	
	/**
	 * Fills the distribution grid around the position: border cells get DISTRIB_BORDER_VALUE,
	 * cells covered by solid objects get DISTRIB_BASE_VALUE. Returns true if no cell was covered.
	 */
	private boolean fillDistributionList(float posX, float posY, float exclusionRadius, int columnCount, int rowCount) {
		
		// Cells used by this call. The grid array is shared and reused, so only the first
		// locationsCount entries are reset and meaningful. With a radius of 50 from
		// makeBestPropPoint the grid is 9 by 5, so 45 cells.
		int locationsCount = columnCount*rowCount;
		boolean allEmpty = true;
		
		// reset the distribution map list
		for (int i = 0; i < locationsCount; i++) {
			
			mPropDistributionList[i] = 0;
			
		}
		// fill first and last row with BORDER values 
		for (int i = 0; i < columnCount; i++) {
			
			// The outer frame holds the border value, and spreading only raises values, so border
			// cells are never 0 and never count as empty spots.
			mPropDistributionList[i] = DISTRIB_BORDER_VALUE;
			mPropDistributionList[(rowCount-1)*columnCount+i] = DISTRIB_BORDER_VALUE;
			
		}	
		// fill first and last column with BORDER values
		for (int i = 0; i < rowCount; i++) {
			
			mPropDistributionList[         0   +i*columnCount  ] = DISTRIB_BORDER_VALUE;
			mPropDistributionList[columnCount-1+i*columnCount  ] = DISTRIB_BORDER_VALUE;
				
		}
		// iterate over collision and mark distribution list according to difference between posX, posY
		for (ICollisionObject collOb : mScene.collisionCheckerGround.externalCollision(posX, posY, exclusionRadius, 2, 1)) {
			
			// Each object the checker reports within exclusionRadius of the position is projected
			// into the grid relative to the grid centre.
			CGGeometry.CGPoint enemyPos = collOb.getWorldPosition();
			float dx  =  enemyPos.x - posX;
			float dy  =  enemyPos.y - posY;
			
			float radius = collOb.getRadius();
			
			// For scene nodes, half the content width is used when it exceeds the collision
			// radius, so wide sprites cover more columns.
			if (collOb instanceof CCNode && ((CCNode) collOb).contentSize() != null) {
				float radius2 = 0.5f * ((CCNode) collOb).contentSize().width;
				radius = Math.max(radius, radius2);
			}			
			
			// The object's left and right edges map to columns counted from the centre column.
			// Example with 9 columns: dx 30 and radius 15 give col 4 + round(0.75) = 5 and coli 4
			// + round(2.25) = 6, so only column 5 is marked. dy 12 gives row 2 + round(1.2) = 3.
			// Only one row per object is marked, whatever its height.
			int col  =  columnCount / 2  +  Math.round((dx - radius) / DISTRIB_COL_WIDTH);
			int coli =  columnCount / 2  +  Math.round((dx + radius) / DISTRIB_COL_WIDTH);
			
			int row  =  rowCount / 2  +  Math.round(dy / DISTRIB_ROW_HEIGHT);
			for(int i = col; i < coli; i++) {
				
				// Indices outside the grid are dropped. The strict lower bounds also skip column 0
				// and row 0, so those border cells keep the border value.
				if (i > 0 && i < columnCount) {
					if (row > 0 && row < rowCount) {
						
						mPropDistributionList[i + row*columnCount] = DISTRIB_BASE_VALUE;
						allEmpty = false;
						
					}
				}
			}
		}
		
		// True when no object landed inside the grid; callers then skip spreading because the
		// interior is all zeros.
		return allEmpty;
		
	}

	/**
	 * Finds a spot for a solid prop or returns null. It starts from an x inside the emptiest run
	 * of chunks and a y biased toward high values. It then scores a 5 by 5 grid over a one-chunk
	 * window against near objects. It tries in turn the best column in the row of y, the best cell
	 * overall, and up to 500 random spots, each checked by canBePlaced with SOLID_PROP_MIN_RADIUS.
	 */
	private CGGeometry.CGPoint getFreePositionForSolidProp() {

		CGGeometry.CGPoint pos = new CGGeometry.CGPoint();
		
		pos.x = setupPropsFindFreeChunkX();
		
		if (pos.x < 0) {

			pos.x = mScene.random.nextFloat() * mScene.getPastureWidth();
			
		}
		
		// getRandomExponential gives values in (0, 1] skewed toward 1, so y lies above 0.2 of the
		// pasture height and is mostly high. E.g. r = 0.5 gives 0.75, so y = 0.75 * 0.8 + 0.2 =
		// 0.8 of the height.
		pos.y = getRandomExponential() * 0.8f * mScene.getPastureHeight() + mScene.getPastureHeight() * 0.2f;
		
		pos.x = mScene.boundaryCorrected(pos.x, pos.y, 10f, 10f);
		
		CollisionChecker chec = mScene.collisionCheckerGround;
		// Objects from the chunk of x and its two neighbours, fetched once and used for every
		// fitness cell below.
		ArrayList<ICollisionObject> nearObjects = getListForNearObjects(pos.x);
		
		final int MAX_ITERATIONS = 500;
		
		final int GRID_WIDTH = 5;
		final int GRID_HEIGHT = 5;
		
		// grid heuristic to rate the locations around the chosen chunk
		
		float visibilityDist = 1337;
		
		float scanY = 0.0f;
		// The scan window starts at the chunk numbered one less than the chunk id of x, and spans
		// one chunk width and the full pasture height.
		float scanX = (chec.getChunkId(pos.x) - 1) * chec.getWorldChunkWidth();				
		float scanWidth = chec.getWorldChunkWidth();
		float scanHeight = mScene.getPastureHeight();
		
		// Indexed [column][row]. Row 0 is never scored, so it stays 0 and cannot beat a positive
		// score in the later searches.
		float[][] fitness = new float[GRID_WIDTH][GRID_HEIGHT];
		
		for (int y = 1; y < GRID_HEIGHT; y++) {

			for (int x = 0; x < GRID_WIDTH; x++) {

				float meanX = scanX + (x+0.5f) * scanWidth / GRID_WIDTH;
				float meanY = scanY + (y+0.5f) * scanHeight / GRID_HEIGHT;
				
				for (ICollisionObject collObj : nearObjects) {
					
					float dx = meanX - collObj.getWorldPosition().x;
					float dy = meanY - collObj.getWorldPosition().y;
					
					// Sums the distances to all near objects, so cells far from existing objects
					// score higher; with no near objects the sum is 0.
					fitness[x][y] += (float) Math.sqrt(dx * dx + dy * dy);
					
				}
				// now add in the "exploration"
				float dx = meanX - scanX + 0.5f*scanWidth;
				// Subtracted below, this length grows with the cell's offset from the window's
				// lower left corner plus half the window size, so cells toward the right and top
				// lose more. E.g. the lower left scored cell has dx = 0.1 + 0.5 = 0.6 window
				// widths and dy = 0.3 + 0.5 = 0.8 window heights.
				float dy = meanY - scanY + 0.5f*scanHeight;
				
				fitness[x][y] -= (float) Math.sqrt(dx * dx + dy * dy);
				
				// penalize cells close to the pasture borders
				
				dx = mScene.getPastureWidth() - meanX;
				// meanX becomes the distance to the nearer side border; cells within half a chunk
				// width of either side lose the fixed 1337 penalty.
				meanX = (meanX < dx ? meanX : dx);
				
			    if(meanX < scanWidth/2f) 
			    	fitness[x][y] -= visibilityDist;
				
			}
			
		}
		
		// choose the best spot
		float value = 0;
		
		// First try: keep the row that pos.y falls in, e.g. y at 0.7 of the height gives row 3.
		// Then move x to the centre of the column with the highest positive score in that row. The
		// loop variable walks the columns. If no score is positive, x stays at the chunk pick.
		for (int y = 0; y < GRID_HEIGHT; y++) {

			int row = Math.min(GRID_HEIGHT-1, (int) (pos.y*GRID_HEIGHT / scanHeight));
			if (fitness[y][row] > value) {

				value = fitness[y][row];
				pos.x = scanX + scanWidth  * (y + 0.5f) / GRID_WIDTH;
				
			}
			
		}		
		
		// just try to  place actively
		if (canBePlaced(SOLID_PROP_MIN_RADIUS, pos.x, pos.y)) {
			
			return pos;
			
		}
		
		// Second try: reset the best score and take the centre of the cell with the highest
		// positive score over all scored rows, changing both x and y. If no score is positive, the
		// previous point is simply checked again.
		value = 0;
		
		for (int y = 1; y < GRID_HEIGHT; y++) {

			for (int x = 0; x < GRID_WIDTH; x++) {

				if (fitness[x][y] > value) {

					//simply try to place it at a different height now
					pos.x = scanX + scanWidth  * (x + 0.5f) / GRID_WIDTH;					
					pos.y = scanY + scanHeight * (y + 0.5f) / GRID_HEIGHT;
					
					value = fitness[x][y];
										
				}
				
			}
			
		}		
		
		// just try to  place actively
		if (canBePlaced(SOLID_PROP_MIN_RADIUS, pos.x, pos.y)) {
			
			return pos;
			
		}
		
		// fall back to random positions
		for (int i = 0; i < MAX_ITERATIONS; i++) {
			
			// Last resort: random x over the whole width and the same high-biased y, without chunk
			// choice or boundary correction, until one passes canBePlaced.
			pos.x = mScene.random.nextFloat() * mScene.getPastureWidth();
			
			pos.y = getRandomExponential() * 0.8f * mScene.getPastureHeight() + mScene.getPastureHeight() * 0.2f;
			
			// just try to  place actively
			if (canBePlaced(SOLID_PROP_MIN_RADIUS, pos.x, pos.y)) {
				
				return pos;
				
			}			
			
		}
		
		// no free position found
		return null;

	}
	
	/**
	 * Concatenates element 1 of the chunks at posX minus one chunk width, posX, and posX plus one
	 * chunk width; element 1 is treated as the chunk's object list. Objects outside these three
	 * chunks are not seen by the placement checks.
	 */
	private ArrayList<ICollisionObject> getListForNearObjects(float posX) {

		ArrayList<ICollisionObject> nearObjects = new ArrayList<ICollisionObject>();
		
		CollisionChecker chec = mScene.collisionCheckerGround;
		
		float chunkWidth = chec.getWorldChunkWidth();
		nearObjects.addAll((Collection) chec.getChunkFor(posX - chunkWidth, 0).get(1));
		nearObjects.addAll((Collection) chec.getChunkFor(posX, 0).get(1));
		nearObjects.addAll((Collection) chec.getChunkFor(posX + chunkWidth, 0).get(1));

		return nearObjects;		
		
	}
	
	
	/**
	 * Returns 1 - r² for uniform r in [0, 1), so values lie in (0, 1]. Half of them are above
	 * 0.75, since r < 0.5 has chance one half.
	 */
	private float getRandomExponential() {
		
		float r1 = mScene.random.nextFloat();
		return 1.0f-r1*r1;
		
	}	

	/**
	 * Null names give null; otherwise each name is looked up in the shared frame cache and stored
	 * at the same index.
	 */
	private CCSpriteFrame[] makeSpriteList(String[] spriteNames) {
		
		if (spriteNames == null) {
			
			return null;
			
		}		
		
		CCSpriteFrame[] spriteList = new CCSpriteFrame[spriteNames.length];
		for(int i=0; i<spriteNames.length; i++) {
			
			CCSpriteFrame frame =  CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteNames[i]);
			spriteList[i] = frame;
			
		}
		
		return spriteList;	
		
	}	
	
	/**
	 * creates and places certain odd props with different sets of props
	 * per type
	 *  
	 * @param type
	 * @param count
	 */
	private void setupPropsOdds(int type, int count) {
		
		float x, y;
		
		// Types 13 and 15 first add one extra object, the haunted house or a plane. createPropOdds
		// has no selector for these types and returns null, so the loop below places no odd props
		// for them.
		if (type == 13) {
			
			PropSprite sprite = new PropSprite(mScene);			
			HauntedHouseProp d = new HauntedHouseProp(mScene.itemFrameSupply, sprite);
			// The haunted house stands at the horizontal middle on the top edge of the pasture and
			// is stored in the scene.
			sprite.spawnAt(mScene.getPastureWidth()*0.5f, mScene.getPastureHeight(), d);
			mScene.addProp(sprite);
			mScene.hauntedHouse = d;
			
		}
		
		if (type == 15) {
			
			Plane plane = new Plane(mScene);
			mScene.addPlaneToPastureObjects(plane);
			
		}
		
		for (int i = 0; i < count; i++) {
			
			CGGeometry.CGPoint pos = getFreePositionForSolidProp();
			
			if (pos == null) {
				
				// count is only an upper bound: a failed search or a null prop leaves that slot
				// empty.
				continue;
				
			}
			
			x = pos.x;
			y = pos.y;			
			
			PropSprite sprite = new PropSprite(mScene);		
			// The seed lies in 0..99990 and decides both the frame list and the frame within it.
			ProtoProp prop = createPropOdds(type, sprite, mScene.random.nextInt(99991));
			
			if (prop != null) {
			
				sprite.spawnAt(x, y, prop);
				mScene.addProp(sprite);				
				
			}
			
		}
		
	}
	
	/**
	 * Spread the DISTRIB_* values over the distribution list (in DISTRIB_* are set 
	 * as needed). Each cell passes its value reduced by 1 to its right and bottom
	 * neighbour and reduced by 2 to its right bottom neighbour, e.g.
	 * 
	 * 1 1 1 1 1
	 * 1 2 2 2 1
	 * 1 2 3 2 1
	 * 1 2 2 2 1
	 * 1 1 1 1 1
	 * 
	 * @param cols
	 * @param rows
	 * @param iterations maximum iteration count
	 */
	private void spreadDistributionList(int cols, int rows, int iterations) {
		
		// Raises cells toward their neighbours. For each right and bottom pair, the lower cell
		// becomes the higher one minus 1; for the diagonal pair it becomes at least the higher one
		// minus 2. Values only ever rise, so a marked 3 ends with rings of 2 and 1 around it. A
		// pass ends the loop early only if no neighbour pair differed; since border cells of 1
		// meet interior 0 cells, passes normally run up to the iteration count.
		boolean killLoops = false;
		
		for(int iter = 0; !killLoops && iter < iterations; iter++) {
			
			killLoops = true;
			
			for (int col = 0; col < cols; col++) {
				
				for (int row = 0; row < rows; row++) {
					
					int i = col + row * cols;
					
					// right
					if (col < cols-1) {
						
						if (mPropDistributionList[i+1] > mPropDistributionList[i]) {
							
							mPropDistributionList[i] = mPropDistributionList[i+1] - 1;
							killLoops = false;
							
						} else if (mPropDistributionList[i+1] < mPropDistributionList[i]) {
							
							mPropDistributionList[i+1] = mPropDistributionList[i] - 1;
							killLoops = false;
							
						}
					}
					// bottom
					if (row < rows-1) {
						
						if (mPropDistributionList[i+cols] > mPropDistributionList[i]) {
							
							mPropDistributionList[i] = mPropDistributionList[i+cols] - 1;
							killLoops = false;
							
						} else if (mPropDistributionList[i+cols] < mPropDistributionList[i]) {
							
							mPropDistributionList[i+cols] = mPropDistributionList[i] - 1;
							killLoops = false;
							
						}
					}
					
					// right bottom
					if (row < rows-1 && col < cols-1) {
						
						if (mPropDistributionList[i+cols+1] > mPropDistributionList[i]) {
							
							// -2 is the top-speed
							mPropDistributionList[i]		= Math.max(mPropDistributionList[i], 			mPropDistributionList[i+cols+1]-2); 
							killLoops = false;
							
						} else if (mPropDistributionList[i+cols+1] < mPropDistributionList[i]) {
							
							mPropDistributionList[i+cols+1]	= Math.max(mPropDistributionList[i+cols+1],	mPropDistributionList[i]-2);
							killLoops = false;
							
						}												
					}
					
				}
			}
		}
	}
	
	/**
	 * Checks whether a prop keeps the given distance to the side borders and
	 * to all near objects.
	 */
	public boolean canBePlaced(float size, float x, float y) {

		// dx becomes the distance to the nearer side border; the top and bottom borders are not
		// checked here.
		float dx = mScene.getPastureWidth() - x;
		dx = (x < dx ? x : dx);
		
	    if(dx < size) 
	    	return false;
	    
		ArrayList<ICollisionObject> collobjs = getListForNearObjects(x);
		for (ICollisionObject collObj : collobjs) {
			
			dx = x - collObj.getWorldPosition().x;
			float dy = y - collObj.getWorldPosition().y;
			
			// Squared distances are compared, so no root is needed. E.g. with size 120, an object
			// 100 away gives 10000 < 14400, so the spot is rejected.
			if (dx*dx + dy*dy < size*size) {
				
				return false;
				
			}			
		}
		
		return true;
	}	
	
	/**
	 * Package-visible field that createProp overwrites on each call and returns.
	 */
	ProtoProp prop = null;
	
	/**
	 * Starting index for tree frames. The first tree takes a random seed, and each later tree uses
	 * the next integer, so successive trees step through a scenario's choices in order.
	 */
	int mTreeIndex = 0;
	
	/**
	 * @param sprite
	 * @param isTree
	 */
	public ProtoProp createProp(PropSprite sprite, boolean isTree) {

		// Builds a weighted list of type codes. Trees only use 4. Other props use four grass
		// entries plus one flower entry per flower permission; e.g. two permissions give a list of
		// six with a flower chance of 2 in 6.
		ArrayList<Integer>	propTypes = new ArrayList<Integer>();

		if (isTree) {

			propTypes.add(4);
		
		} else {
			
			propTypes.add(1);
			propTypes.add(1);
			propTypes.add(1);
			propTypes.add(1);
			
			for (int i = mScene.flockPermissions.getCountPropFlower(); i > 0; i--) {
			
				propTypes.add(2);
				
			}
			
		}
		
		// choose one of the type
		int type = propTypes.get(mScene.random.nextInt(propTypes.size()));

		// One seed from 0..99990 picks the grass or flower variant and is stored as the prop's
		// random value. Trees use mTreeIndex for the frame but still get this seed as their random
		// value.
		int seed = mScene.random.nextInt(99991);
		
		switch (type) {
		
			case 1:
			
				prop = createPropGrass(sprite, seed);
				break;
			
			case 2:
			
				prop = createPropFlower(sprite, seed);
				break;
			
			case 4:
				
				if (mTreeIndex == 0) {
					
					mTreeIndex = seed;
					
				}
				prop = createPropTree(sprite, mTreeIndex);
				mTreeIndex++;
				break;
				
			default:
				
				prop = createPropGrass(sprite, seed);
				
		}
		
		prop.setRandomValue(seed);
				
		return prop;
		
	}
	
	/**
	 * @param sprite
	 * @param seed
	 */
	public ProtoProp createPropFlower(PropSprite sprite, int seed) {
		
		ProtoProp prop = null;
		
		// From createProp the seed is non-negative, so seed % 2 is 0 or 1 and one case always
		// applies. The second variant gets a one-frame list in addition to its default frame.
		int choose = seed % 2;
		
		CCSpriteFrame[] spriteList;
		
		switch (choose) {	
		
			case 0:
			
				prop = new FlowerProp(sprite, 80f, null);
				prop.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("flower_1.png"));
				break;
			
			case 1:
				
				spriteList = makeSpriteList(new String[] {"flower_1.png"});
				
				prop = new FlowerProp(sprite, 100f, spriteList);
				prop.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("flower_2.png"));
				break;
			
				
		}
		
		return prop;
		
	}
	
	/**
	 * @param sprite
	 * @param seed
	 */
	public ProtoProp createPropGrass(PropSprite sprite, int seed) {
		
		ProtoProp prop = null;
		
		// The four grass variants differ in the size argument and the frame; only the last also
		// gets a one-frame list.
		int choose = seed % 4;
		
		CCSpriteFrame[] spriteList;
		
		switch (choose) {
			
		case 0:
			
			prop = new EdibleProp(sprite, 50f, null);
			prop.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("grass_1.png"));
			break;
		
		case 1:
			
			prop = new EdibleProp(sprite, 60f, null);
			prop.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("grass_2.png"));
			break;
			
		case 2:

			prop = new EdibleProp(sprite, 60f, null);
			prop.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("grass_3.png"));
			break;

		case 3:
			
			spriteList = makeSpriteList(new String[] {"grass_2.png"});
			
			prop = new EdibleProp(sprite, 70f, spriteList);
			prop.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("grass_4.png"));
			break;
			
			
		}
		
		return prop;
		
	}
	
	/**
	 * @param sprite
	 * @param seed
	 */
	public ProtoProp createPropMushroom(PropSprite sprite, int seed) {
		
		ProtoProp prop = null;
		
		// Two mushroom variants chosen by seed parity, the second with a one-frame list; both pass
		// 30 as the last constructor value.
		int choose = seed % 2;
		
		CCSpriteFrame[] spriteList;
		
		switch (choose) {	
		
			case 0:
			
				prop = new MushroomProp(sprite, 60f, null, 30f);
				prop.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("mushroom_1.png"));
				break;
			
			case 1:
				
				spriteList = makeSpriteList(new String[] {"mushroom_1.png"});				
				
				prop = new MushroomProp(sprite, 90f, spriteList, 30f);
				prop.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("mushroom_2.png"));
				break;
				
		}
		
		return prop;
		
	}
	
	/**
	 * Creates a proto prop for special tiles. The type determines the set of returned 
	 * props.
	 */
	public ProtoProp createPropOdds(int type, PropSprite sprite, int seed) {
		
		 // Maps the tile type to a selector of frame-list indices. It picks an entry with seed
		 // modulo the selector length, and a frame with seed times 1213 modulo the list length.
		 // Repeated entries weight the pick: type 1 is {3, 5, 5}, so seed 7 gives 7 % 3 = 1, which
		 // is list 5. With seeds up to 99990 the product stays below 2^31. Types without a case
		 // keep the empty selector and yield null.
		 ProtoProp prop = null;
		
		 int propSelector[] = new int[0];
		 
		 switch (type) {
		 
		 case 0:
			 propSelector = 	new int[] 		{0, 1, 2, 3, 4, 7};
			 break;
		 case 1:				// special set
			 propSelector = 	new int[] 		{3, 5, 5};		// native_american
			 break;
		 case 2:
			 propSelector = 	new int[] 		{0, 0, 2, 6, 6, 6};
			 break;
		 case 3:
			 propSelector = 	new int[] 		{0, 1, 1, 3, 7, 7};
			 break;
		 case 4:				// special set
			 propSelector = 	new int[] 		{9, 12};		// plains stones
			 break;			 
		 case 5:
			 propSelector = 	new int[] 		{0, 1, 1, 3, 7, 7};
			 break;
		 case 6:				// special set
			 propSelector = 	new int[] {3, 8};		// odds - farm
			 break;			 
		 case 7:				// special set
			 propSelector = 	new int[] 		{11};
			 break;
		 case 8:				// special set
			 propSelector = 	new int[] 		{10, 0};
			 break;
		 case 9:				// special set
			 propSelector = 	new int[] 		{3, 4, 7};		// odds - field
			 break;
		 case 10:				// special set
			 propSelector = 	new int[] 		{10, 0, 1, 3};
			 break;	
			 
		 case 11:				// special set
			 propSelector = 	new int[] 		{3, 0};
			 break;				 
		 }
		 
		 int size = propSelector.length;
		 
		 if (size == 0) {
			 
			return null; 
			 
		 }		 
		 
		 CCSpriteFrame[] frameList;
		 
		 switch (propSelector[seed % size]) {
		 	case LIST_STUMPS:
		 		
			 	frameList = mPropFrameSource.getStumps();
		 		break;
		 		
		 	case LIST_STONES:
		 		
		 		frameList = mPropFrameSource.getStones();
		 		// Every stone and rock list below marks the sprite as rock before the frame is
		 		// set.
		 		sprite.setRock();
		 		break;		 		
		 		
		 	case LIST_LOGS:
		 		
		 		frameList = mPropFrameSource.getLogs();
		 		break;

		 	case LIST_STONES_SMALL:
		 	
		 		frameList = mPropFrameSource.getStonesSmall();
		 		sprite.setRock();
		 		break;
		 		
		 	case LIST_ODDS_FIELD:
		 		
		 		frameList = mPropFrameSource.getOddsField();
		 		break;
		 		
		 	case LIST_ODDS_NATIVE_AMERICAN:
	
		 		frameList = mPropFrameSource.getOddsNativeAmerican();
		 		break;
		 		
		 	case LIST_ODDS_WOODS:
		 		
		 		frameList = mPropFrameSource.getOddsWood();
		 		break;
		 		
		 	case LIST_ODDS_ROCK:
		 		
		 		frameList = mPropFrameSource.getOddsRock();
		 		sprite.setRock();
		 		break;
		 		
		 	case LIST_ODDS_FARM:
		 		
		 		frameList = mPropFrameSource.getOddsFarm();
		 		break;		 		
		 		
		 	case LIST_ODDS_PLAINS:
		 		
		 		frameList = mPropFrameSource.getOddsPlains();
		 		break;
		 		
		 	case LIST_ODDS_JUNGLE:
		 		
		 		frameList = mPropFrameSource.getOddsJungle();
		 		break;		 		
		 		
		 	case LIST_ODDS_CASTLE:
		 		
		 		frameList = mPropFrameSource.getOddsCastle();
		 		break;
		 		
		 	case LIST_ODDS_PLAINS_STONES:
		 		
		 		frameList = mPropFrameSource.getOddsPlainsStones();
		 		sprite.setRock();
		 		break;		 		
		 		
		 		
		 	default:
		 		frameList = null;
		 		break;
		 }
		 
		 if (frameList != null) {
		 
			 // E.g. seed 7 with a list of 5 frames gives 8491 % 5 = 1.
			 int randInt = (seed * 1213) % frameList.length;
			 
			 prop = new ProtoProp(sprite, true);
			 prop.setDefaultFrame(frameList[randInt]);
			 prop.setRandomValue(seed);
			 
		 }
		 
		 return prop;
		 
	}
	
	/**
	 * @param sprite
	 * @param seed
	 */
	public ProtoProp createPropStrawberry(PropSprite sprite, int seed) {
				
		// For a non-negative seed, seed % 3 + 1 selects variant 1 to 3 for both names, so the on
		// and off frames always match.
		String frameOn = "items1_strawberry1_0" + (seed % 3 + 1) + ".png";
		String frameOff = "items1_strawberry2_0" + (seed % 3 + 1) + ".png";
		
		CCSpriteFrame[] spriteList;
		spriteList = makeSpriteList(new String[] {frameOn});
		
		ProtoProp 		prop = new StrawberryProp(sprite, 100f, spriteList);
		prop.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameOff));
		
		return prop;
		
	}
	
	/**
	 * @param sprite
	 * @param seed
	 */
	public ProtoProp createPropTree(PropSprite sprite, int seed) {
		
		
		String[] tree_names = null;
		
		// Chooses the frame set by the level's scenario. Some scenarios return special prop
		// classes for certain seed residues instead of a TreeProp. Scenarios without a case use
		// TREES_DEFAULT.
		switch(mScene.levelControl.getInfo().scenario) {
			
			case 1:
			case 4:
				
				tree_names = TREES_PLAINS;
				
				// In the plains set, indices from 6 on are stones, so those picks are marked as
				// rock; the same index picks the frame below.
				if (seed % tree_names.length >= TREES_PLAINS_INDEX_FIRST_STONE) {
					
					sprite.setRock();
					
				}				
				break;	
				
			case 2:
				
				tree_names = TREES_WOOD;
				break;
				
			case 3:
			case 10:

				tree_names = TREES_ROCK;
				sprite.setRock();
				break;				
				
			case 5:
				
				tree_names = TREES_MOUNTAINS;
				break;				
				
			case 8:
				
				tree_names = TREES_JUNGLE;
				break;
			
			case 13:
				
				tree_names = TREES_HALLOWEEN;
				
				// A residue of 1 out of 4 gives a lamp; the other residues give a horror tree from
				// TREES_HALLOWEEN.
				switch (seed % 4) {
				
					case 0:
					case 2:
					case 3:
						break;
					case 1:
						return new LampProp(sprite);
					
					
				}
				break;				
				
			case 14:
				
				tree_names = TREES_WINTER;
				
				// Residues 0 to 2 give snow trees with that residue as the variant, 3 a snowman, 5
				// a Christmas tree, and 4 the only TREES_WINTER frame. With consecutive tree
				// indices these come in turn; e.g. index 10 gives 10 % 6 = 4, the frame.
				switch (seed % 6) {
				
					case 0:
					case 1:
					case 2:
						return new SnowTreeProp(sprite, seed % 6);
					case 3:
						return new SnowmanProp(sprite);
					case 4:
						break;
					case 5:
						return new ChristmasTreeProp(sprite);
					
					
				}
				break;
				
			case 15:
				
				tree_names = TREES_GOOGLE_PLAY;
				
				// Residues 5 to 8 out of 9 return item props. Residues 0 to 4 fall through to one
				// of the five TREES_GOOGLE_PLAY frames, chosen again by seed modulo 5.
				switch (seed % 9) {
				
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						break;
					case 5:
						return new AndroidMusicProp(mScene.itemFrameSupply, sprite);
					case 6:
						return new AndroidTabletProp(mScene.itemFrameSupply, sprite);
					case 7:
						return new AndroidBookProp(mScene.itemFrameSupply, sprite);
					case 8:
						return new AndroidTvProp(mScene.itemFrameSupply, sprite);

					
					
				}
				break;				
				
			default:
				
				tree_names = TREES_DEFAULT;
				break;
				
		}
		
		ProtoProp prop = new TreeProp(sprite);
		
		// The frame index uses the same seed modulo the chosen set's length.
		prop.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(tree_names[seed % tree_names.length]));
		
		return prop;
		
	}
	
	/**
	 * Calculates the best position for a sign.
	 */
	public float getBestSignPositionX(float posX) {
		
		//get a list of close by signs
		ArrayList<ICollisionObject> collobjs = getListForNearObjects(posX);
		// Keeps only near objects that are PropSprites carrying a SignProp.
		ArrayList<PropSprite> signList = new ArrayList<PropSprite>();
		for (ICollisionObject collObj2 : collobjs) {

			if (collObj2 instanceof PropSprite) {
				
				PropSprite collObj = (PropSprite)collObj2;
				
				if (collObj.prop instanceof SignProp) {
					
					signList.add(collObj);
					
				}
			}
		}		
		
		float maxDist = 0f;		
			
		Float[] possiblePos;
		
		// Ten random candidates lie within a quarter of the viewport width on either side of posX.
		// Each is scored by its horizontal distance to the nearest sign, starting at 1000, and the
		// highest score wins. With no near signs, every candidate scores 1000 and the first one is
		// returned; posX itself is returned only if every candidate scores 0.
		int possibleCount = 10;
		possiblePos = new Float[possibleCount];
		Float[] distances = new Float[possibleCount];
		
		Float posXBestDistance = posX;
		
		for (int i = 0; i < possibleCount; i++) {
			
			// nextFloat * 0.5 - 0.25 lies in [-0.25, 0.25) and is scaled to the viewport width;
			// e.g. 0.9 gives +0.2 widths, 160 pixels on an 800-wide viewport.
			possiblePos[i] = mScene.random.nextFloat() * 0.5f - 0.25f; // relative to viewport size
			possiblePos[i] *= mScene.getViewPortSize().width;
			possiblePos[i] += posX;
			
			distances[i] = 1000f;
			
			// calculation possible dist
			for (PropSprite sign : signList) {

				float distX = Math.abs(sign.getWorldPosition().x - possiblePos[i]);

				if (distX < distances[i]) {

					distances[i] = distX;
					
				}
			}
			
			// find max distance
			if (distances[i] > maxDist) {

				maxDist = distances[i];
				posXBestDistance = possiblePos[i];
				
			}
		}
		
		return posXBestDistance;
		
	}
	
	
	
	/**
	 * Returns 0 when a solid prop near posX stands close to the ground line,
	 * otherwise posY.
	 */	
	public float getBestSignPositionY(float posX, float posY) {
		
		// Looks at the same three chunks around posX as the other placement checks.
		ArrayList<ICollisionObject> collobjs = getListForNearObjects(posX);
		
		for (ICollisionObject collObj : collobjs) {
			
			// other props in ground level
			if (collObj instanceof PropSprite) {
				
				PropSprite spriteObj = (PropSprite)collObj;
				
				// Only solid props below y 15 count, and the first one found decides.
				if (spriteObj.isSolid() && collObj.getWorldPosition().y < 15f) {

					return 0f;
					
				}					
			} 					
		}
		
		return posY;
		
	}	
	
	/**
	 * Returns true in case of a good spot (balanced) without nearby props,
	 * and false when it found the "best" place in the area but it is not 
	 * good enough.
	 */	
	public boolean makeBestPropPoint(float posX, float posY, float radius, CGGeometry.CGPoint result) {
		
		// Converts the search radius to cells and squares it, e.g. 50 / 20 = 2.5 gives 6.25. The
		// circle test below uses this column-width unit for both axes.
		float pixelRadius = radius / DISTRIB_COL_WIDTH;
		pixelRadius *= pixelRadius;
		
		// The grid reaches two cells past the radius on each side; radius 50 gives a half width of
		// 90, ceil(180 / 20) = 9 columns and ceil(9 / 2) = 5 rows.
		float gridWidth = radius + 2f*DISTRIB_COL_WIDTH;
		int colCount = (int) Math.ceil(gridWidth*2 / DISTRIB_COL_WIDTH);
		int rowCount = colCount / 2;
		rowCount += colCount % 2;
		
		// fill the propDistributionList
		if (fillDistributionList(posX, posY, gridWidth, colCount, rowCount)) {
			
			// not necessary to propagate there are only zeros
			
		} else {
			
			// not exactly efficient - but who cares
			spreadDistributionList(colCount, rowCount, 2);
			
		}
		
		// get the prop position
		result.x = posX;
		// The output defaults to the input point. result may be the object that supplied posX and
		// posY; those values were copied into the parameters at the call, so writing result does
		// not change them.
		result.y = posY;
		
		int startColumn = colCount / 2;
		int startRow    = rowCount / 2;
		
		int col = -1;
		int row = -1;
		
		// Cells in the circle are compared to this threshold. A lower value, or an equal one
		// nearer the centre in row plus column steps, becomes the new choice. Before any choice,
		// col and row are -1, so the first cell at the threshold value also qualifies.
		int minVal = DISTRIB_BASE_VALUE; // any cell below this seams acceptable ...
		
		for (int i = 0; i < colCount; i++) {
			
			for (int j = 0; j < rowCount; j++) {
				
				int counter = i + j * colCount;
				float dx = startColumn - i;
				float dy = startRow - j;
				
				// Only cells whose column and row offsets from the centre fall inside the radius
				// in cell units are tested; e.g. offset (2, 1) gives 5 < 6.25, while offset (2, 2)
				// gives 8 and is skipped.
				if (dx * dx + dy * dy < pixelRadius) {
					
					if (	mPropDistributionList[counter] < minVal 	||
							(	mPropDistributionList[counter] == minVal &&
								Math.abs(startColumn - i) + Math.abs(startRow - j) < Math.abs(startColumn - col) + Math.abs(startRow - row)) ) {
						
						minVal = mPropDistributionList[counter];						
						col = i;
						row = j;						
						
					} 
					
				}
			}
		}
		
		// normal free space
		if (col != -1) {

			// prop has found a suitable distribution location
			result.x = (col - startColumn) * DISTRIB_COL_WIDTH + posX;
			// The chosen cell converts back to pixels around the input point; e.g. column 6 and
			// row 1 in a 9 by 5 grid give x + 40 and y - 10.
			result.y = (row - rowCount / 2) * DISTRIB_ROW_HEIGHT + posY;
			
			if (result.y > 0 && result.y < mScene.getPastureHeight() && result.x > 0 && result.x < mScene.getPastureWidth()) {
				
				// True only when the chosen cell is 0, a value that spreading leaves only away
				// from objects and borders; any positive value means a crowded spot.
				return minVal == 0f;
				
			} 
			
			// clamp the point into the pasture
			result.y = Math.max(0f, Math.min(result.y, mScene.getPastureHeight()));			
			// Out-of-pasture points are clamped to the edge and always reported false.
			result.x = Math.max(0f, Math.min(result.x, mScene.getPastureWidth()));				
				
		}
		
		// Also reached when no cell in the circle met the threshold; result then stays at the
		// input point.
		return false;
		
	}

	/**
	 * sets up the background layers
	 */
	public void setupBackground(LevelController.LevelInfo info, int zdex) {
		
		// One grass-green color is passed to every layer.
		CCTypes.ccColor3B color = new CCTypes.ccColor3B(0x91, 0xC5, 0x00);
		
		if (info == null) {
			// A null info is replaced by a default LevelInfo, whose flags and scenario then decide
			// the layers.
			info = new LevelController.LevelInfo();
		}
		
		// The pasture takes 0.8 of the field height, so layers 0 to 2 are drawn at 0.88, 0.92 and
		// 0.96 of the field, above the pasture. E.g. a pasture 240 high gives a field of 300 and
		// layer 0 at 264.
		float fieldHeight = mScene.getPastureHeight() / 0.8f;
		
		BackgroundLayer bkg_0, bkg_1, bkg_2, bkg_3;
		
		if (info.hasBackgroundLayerType[0]) {
			
			bkg_0 = new BackgroundLayer(mScene, color);
			bkg_0.setDrawingY(0.88f*fieldHeight);
			bkg_0.spawnType(0, info.scenario, mScene.random.nextFloat(), mScene.random.nextInt());
			mScene.addBackgroundLayer(bkg_0, zdex);
			
		}

		if (info.hasBackgroundLayerType[1]) {

			bkg_1 = new BackgroundLayer(mScene, color);
			bkg_1.setDrawingY(0.92f*fieldHeight);
			bkg_1.spawnType(1, info.scenario, mScene.random.nextFloat(), mScene.random.nextInt());
			// Layers 1 and 2 get z one and two below zdex, so the higher layers draw behind layer
			// 0.
			mScene.addBackgroundLayer(bkg_1, zdex-1);
			
		}
		
		if (info.hasBackgroundLayerType[2]) {

			bkg_2 = new BackgroundLayer(mScene, color);
			bkg_2.setDrawingY(0.96f*fieldHeight);
			bkg_2.spawnType(2, info.scenario, mScene.random.nextFloat(), mScene.random.nextInt());
			mScene.addBackgroundLayer(bkg_2, zdex-2);
		
		}
		
		if (info.hasBackgroundLayerType[3]) {
			
			bkg_3 = new BackgroundLayer(mScene, color);
			bkg_3.setDrawingY(0f);
			bkg_3.spawnType(3, info.scenario, mScene.random.nextFloat(), mScene.random.nextInt());
			// Layer 3 is drawn from y 0 and placed eleven z steps below the shadow layer,
			// independent of zdex.
			mScene.addBackgroundLayer(bkg_3, mScene.getShadowLayerZ()-11);
			
		}		
		
	}	
	
	/**
	 * setup Props in pasture, counterpart to setupBackground
	 */
	public void setupProps(int propsOdds, int propsCount) {
		
 		// The first block runs only on a scene with no props, so calling this again adds only the
 		// grass and flower props of the last loop.
 		int countProps = 0;
 		
 		float countFactor;

 		if (mScene.getPropCount() == 0) {
 			
 			// Counts scale with the pasture width in viewport widths; e.g. a pasture three
 			// viewports wide with a factor of 2 tries 6 odd props.
 			countFactor = mScene.getPastureWidth() / mScene.getViewPortSize().width * PastureScene.PROPS_COUNT_ODDS;

 			countProps = Math.round(countFactor);
 			
 			this.setupPropsOdds(propsOdds, countProps);
 			
			countFactor = mScene.getPastureWidth() / mScene.getViewPortSize().width
					* mScene.levelControl.getInfo().treeCount;

			// Trees use the level's treeCount per viewport width. Each tree gets a fresh solid
			// spot and is skipped when none is found.
			countProps = Math.round(countFactor);
 			
 			for (int i = 0; i < countProps; i++) {
 				
 				CGGeometry.CGPoint pos = getFreePositionForSolidProp();

 				if (pos != null) { // if no position was found skip to next prop
 					
 					PropSprite sprite = new PropSprite(mScene);		
 					ProtoProp prop = createProp(sprite, true);
 					
 					sprite.spawnAt(pos.x, pos.y, prop);
 					mScene.addProp(sprite);
 					
 				}
 			}
 			
 			// The border seed is stored in the scene before use, so the border stone frames can be
 			// rebuilt later from the same seed.
 			mScene.setBorderSeed(mScene.random.nextLong());
 			setupPropsBorder(mScene.getBorderSeed());
 			
 		}			
		
		// and normal props
		countFactor = mScene.getPastureWidth() / mScene.getViewPortSize().width * propsCount;

 		// Normal props use propsCount per viewport width on every call.
 		countProps = Math.round(countFactor);
 		
		for (int i = 0; i < countProps; i++) { 
			
			CGGeometry.CGPoint pos = new CGGeometry.CGPoint();
			
			// non tree
			pos.x = setupPropsFindFreeChunkX();
			
			if (pos.x < 0) {

				pos.x = mScene.random.nextFloat() * mScene.getPastureWidth();
				
			}

			// Unlike trees, y is uniform over the full pasture height.
			pos.y = mScene.random.nextFloat() * mScene.getPastureHeight();
			
			pos.x = mScene.boundaryCorrected(pos.x, pos.y, 10f, 10f);
			// pos is both the input and the result. The prop is placed only when makeBestPropPoint
			// reports an empty cell inside the pasture, so crowded picks are dropped rather than
			// clamped.
			if (makeBestPropPoint(pos.x, pos.y, 50f, pos)) {
				
				PropSprite sprite = new PropSprite(mScene);
				ProtoProp prop = createProp(sprite, false);
				
				sprite.spawnAt(pos.x, pos.y, prop);
 				mScene.addProp(sprite);
				
 			}
		}
	}
	
	/**
	 * put props for the border. uses a random generator seeded by the seed to
	 * generate border props at the same position
	 */
	public void setupPropsBorder(long seed) {

		// Scenario 12 gets two goals on the side edges at a third of the height and four corner
		// flags, and returns without stones.
		int scenario = mScene.levelControl.getInfo().scenario;
		
		// castle scenario: goals and corner flags instead of stones
		if (scenario == 12) {
			
			ItemGoal goal;
			ItemCornerFlag corner;
			
			float[] borderPoints = new float[] {
				0f, 0f,
				0f, mScene.getPastureHeight(),
				mScene.getPastureWidth(), 0f,
				mScene.getPastureWidth(), mScene.getPastureHeight(),
			};
			
			float[] pastures = new float[] {
				0f, 					mScene.getPastureHeight()/3f,
				mScene.getPastureWidth(), 	mScene.getPastureHeight()/3f,
			};
			
			for (int i = 0; i < 2; i++) {
				
				goal = new ItemGoal(mScene, mItemFrameSupply, i);
				mScene.spawnItem(pastures[i*2], pastures[i*2+1], goal);
			}
			
			for (int i = 0; i < CORNER_COUNT; i++) {
				
				corner = new ItemCornerFlag(mScene, mItemFrameSupply);
				mScene.spawnItem(borderPoints[i*2], borderPoints[i*2+1], corner);
				
			}
			
			return;
			
		}		
		
		// This local generator, seeded with the given seed, only picks the small stone frames, so
		// one seed always gives the same frames. The small x jitter comes from the scene's
		// generator and differs per call.
		Random random = new Random(seed);
		
		// spawn some barriers
		CCSpriteFrame frame = mPropFrameSource.getStones()[0];
		
		float posHeight;
		float posX = 0;
		
		// Large stones from the first stone frame mark the bottom and top corners of the left
		// edge.
		for (int i = 0; i < 2; i++) {
			
			posHeight = i * mScene.getPastureHeight();
			PropSprite sprite = new PropSprite(mScene);
			ProtoProp prop = new ProtoProp(sprite, false);
			// Border stones are exempt from tornadoes, get -1 as random value, and are added
			// through the two-argument addProp.
			prop.setCanBeStruckByTornado(false);
			prop.setDefaultFrame(frame);
			prop.setRandomValue(-1);
			sprite.spawnAt(posX, posHeight, prop);
			mScene.addProp(sprite, true);			
			
		}
		
		// few more
		for (int i = 1; i < 4; i++) {
			
			// Three small stones sit along the left edge at a quarter, a half and three quarters
			// of the height, each shifted by up to 2.5 pixels in x.
			posHeight = i  * mScene.getPastureHeight()  / 4f;
			posX = i * 0;
			
			PropSprite sprite = new PropSprite(mScene);
			ProtoProp prop = new ProtoProp(sprite, false);
			prop.setCanBeStruckByTornado(false);			
			CCSpriteFrame[] frameList = mPropFrameSource.getStonesSmall(); 
			prop.setDefaultFrame(frameList[random.nextInt(frameList.length)]);
			prop.setRandomValue(-1);
			
			sprite.spawnAt(posX + mScene.random.nextFloat()*5f - 2.5f, posHeight, prop);
			mScene.addProp(sprite, true);
			
		}
		
		// The same layout is repeated on the right edge at the pasture width.
		posX = mScene.getPastureWidth();
		
		for (int i = 0; i < 2; i++) {
			
			posHeight = i * mScene.getPastureHeight();
			PropSprite sprite = new PropSprite(mScene);
			ProtoProp prop = new ProtoProp(sprite, false);
			prop.setCanBeStruckByTornado(false);
			prop.setDefaultFrame(frame);
			prop.setRandomValue(-1);
			sprite.spawnAt(posX, posHeight, prop);
			mScene.addProp(sprite, true);
			
		}
		
		// few more
		for (int i = 1; i < 4; i++) {
			
			posHeight = i * mScene.getPastureHeight() / 4f;
			posX = mScene.getPastureWidth() + i*0;
			
			PropSprite sprite = new PropSprite(mScene);
			ProtoProp prop = new ProtoProp(sprite, false);
			prop.setRandomValue(-1);
			prop.setCanBeStruckByTornado(false);
			CCSpriteFrame[] frameList = mPropFrameSource.getStonesSmall();
			prop.setDefaultFrame(frameList[random.nextInt(frameList.length)]);
			
			sprite.spawnAt(posX + mScene.random.nextFloat()*5f - 2.5f, posHeight, prop);
			mScene.addProp(sprite, true);
		}
	}

	/**
	 * Finds a free chunk based on chunk numbers and returns an x position inside the
	 * longest run of empty chunks. If no such run exists it returns the position of
	 * the least used chunk.
	 */	
	public float setupPropsFindFreeChunkX() {
		
		// Scans chunks left to right for the longest run of chunks whose object list is empty. A
		// run's length lives in currentLength; non-empty chunks store minus their object count
		// there, so runs compare above any crowded stretch. For counts [0, 0, 0, 2, 0], the first
		// run reaches 3 and wins, and the result is (0 + 1.5 + r) chunk widths for random r in [0,
		// 1).
		CollisionChecker checker = mScene.collisionCheckerGround;
		float chunkWidth = checker.getWorldChunkWidth();
		// The chunk count rounds the width down and adds one, so a last partial chunk is included;
		// chunk i is sampled at x = i * chunkWidth.
		int maxCount = (int) (mScene.getPastureWidth() / chunkWidth) + 1;		
		
		// run values: grow for runs of empty chunks, the negative prop count otherwise
		int currentLength = Integer.MIN_VALUE;
		int bestLength = Integer.MIN_VALUE;
		
		int minCount = -1;
		int currentStartChunk = -1;
		int leastUsedChunk = -1;
		int bestStartChunk = -1;
		
		for (int i = 0; i < maxCount; i++) {
			
			// count props in chunk
			int count = ((ArrayList) checker.getChunkFor(chunkWidth*i, 0).get(1)).size();
			
			// remember the least used chunk
			if (count < minCount || minCount < 0) {

				// The least used chunk is the first chunk with the smallest count, since the
				// comparison is strict.
				leastUsedChunk = i;
				minCount = count;
				
			}

			if (count == 0) {

				if (currentStartChunk != -1) {

					// A fresh run starts at 0, so its second empty chunk jumps it to 2 and each
					// further one adds 1. A run of k empty chunks thus has length k for k of 2 or
					// more, but 0 for a single chunk, which then loses to the least used chunk at
					// the end.
					if (currentLength <= 0) {
						
						currentLength = 1;
						
					}
					currentLength++;

				} else {

					currentLength = -count;
					currentStartChunk = i;
					
				}
				
			} else {
				
				// keep the better one of the current and the best run
				if (currentLength > bestLength) {

					if (currentLength < 0) {
						
						currentStartChunk = i - 1;
						
					}
					
				} else {
					
					// When the stretch just ended is not better than the best so far, the best run
					// is carried forward as the current one.
					currentLength = bestLength;
					currentStartChunk = bestStartChunk;
					
				}

				// Among crowded stretches, a chunk with fewer objects than the current negative
				// value becomes bestStartChunk. An equal count moves it there with a chance that
				// shrinks as i grows, since nextInt(maxCount) must exceed i.
				if (currentLength < 0 && currentLength < -count) {
					
					currentLength = -count;
					bestStartChunk = i;
				
				} else if (currentLength < 0 && currentLength == -count && mScene.random.nextInt(maxCount) > i) {
				
					// if equal - pick this chunk by chance
					bestStartChunk = i;
					
				} else {
					
					bestStartChunk = currentStartChunk;
					
				}
				
				currentStartChunk = -1;
				// The winner so far becomes the best, and the chunk just seen starts a new crowded
				// stretch holding minus its count.
				bestLength = currentLength;
				currentLength = -count;
			}
		}
		
		// do we have the longest gap?
		if (currentLength <= bestLength) {						
			
			// A run still open at the last chunk is compared with the best once more.
			currentLength = bestLength;
			currentStartChunk = bestStartChunk;
			
		}
	
		if (currentLength > 0) {

			// The point lies half the run length into the run, plus a random fraction of a chunk.
			return (currentStartChunk + currentLength * 0.5f + mScene.random.nextFloat()) * chunkWidth;
		}
		
		return leastUsedChunk * chunkWidth; // choose least used chunk when no chunk is empty
	}
	
	/**
	 * Interface for prop seed generation.
	 */
	public interface IPropGenerator {
		
		/**
		 * Creates the prop for the given sprite.
		 */
		public ProtoProp generate(PropSprite sprite);
		
	}	
	
	/**
	 * Creates a linear probability from a value map and spawns props in the map
	 * indicated by order of highest probability 
	 */
	public int spreadSeeds(float xPos, float yPos, float radius, IPropGenerator generator, int maxCount) {

		// Same grid sizing as makeBestPropPoint, but objects are spread by only one pass, so the
		// ring of raised values is narrower and more zero cells remain.
		float gridWidth = radius + 2f*DISTRIB_COL_WIDTH;
		int colCount = (int) Math.ceil(gridWidth*2 / DISTRIB_COL_WIDTH);
		int rowCount = colCount / 2;
		rowCount += colCount % 2;
		
		// fill the propDistributionList
		if (fillDistributionList(xPos, yPos, gridWidth, colCount, rowCount)) {
			
			// not necessary to propagate there are only zeros
			
		} else {
			
			spreadDistributionList(colCount, rowCount, 1);
			
		}		
		
		int counter = 0;		
		
		// any cell below this seams acceptable ...  
		int minVal = 10;		
		
		int startColumn = colCount / 2;
		int startRow    = rowCount / 2;
		
		// walk rows and columns alternating outwards from the center
		for (int y = 1; y < rowCount; y++) {
			
			// Rows alternate around the centre; e.g. with 5 rows and centre 2 the order is 2, 3,
			// 1, 4. Columns do the same, giving 4, 5, 3, 6, 2, 7, 1, 8 for 9 columns, so row 0 and
			// column 0 are never visited.
			int row = ((y % 2 == 0) ? startRow + y/2 : startRow - y/2);
			
			for (int x = 1; x < colCount; x++) {
				
				int col = ((x % 2 == 0) ? startColumn + x/2 : startColumn - x/2);
				
				int i = col + row * colCount;
				
				// minVal counts cells since the last spawn attempt: it starts at 10, drops to 0
				// after an attempt, and rises by one on each skipped cell. After a spawn, at least
				// three cells are therefore skipped before a zero cell can pass. A zero cell then
				// passes with chance (minVal - 1) / minVal, e.g. 2 in 3.
				if (	(mPropDistributionList[i] == 0 && minVal > 2 && mScene.random.nextInt(minVal) > 0)) {
									
					// prop has found a suitable distribution location
					float posX = xPos + (col - startColumn) * DISTRIB_COL_WIDTH;
					// Jitter of up to 2 pixels in x and 3 in y.
					posX += 2f*(1f - 2f*mScene.random.nextFloat());
					
					float posY = yPos + (row - startRow) * DISTRIB_ROW_HEIGHT;
					posY += 3f*(1f - 2f*mScene.random.nextFloat());					
					
					// never spawn out of bounds
					if (0 < posY && posY < mScene.getPastureHeight() && 0 < posX && posX < mScene.getPastureWidth()) {										
						
						PropSprite sprite = new PropSprite(mScene);
						ProtoProp prop = generator.generate(sprite);
						
						sprite.spawnAt(posX, posY, prop);
						mScene.addProp(sprite);
						
						counter++;
						
						// Stops as soon as maxCount props are placed.
						if (counter >= maxCount) {
							
							return counter;
							
						}						
						
					} 
					
					// The counter resets even when the point lay outside the pasture and nothing
					// spawned.
					minVal = 0;
						
				} else {
					
					minVal++;
					
				}
			}
		}
		
		// The number of props placed, possibly 0.
		return counter;
		
	}	
}
