/*
 * Holds one tile layer of a TMX map and draws it as quads in a sprite batch node. It keeps each
 * cell's GID in the flat tiles_ array and keeps each occupied cell index z (col + row * layer
 * width) in the sorted atlasIndexArray_. The position of z in that set is the index of the tile's
 * quad in the texture atlas. initWithTilesetInfo must run first, then setupTiles builds the quads.
 * After that, setTileGID, removeTileAt and tileAt keep tiles_, the index set, the atlas quads and
 * the atlas indices of child sprites in step with each other.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;

import java.util.Iterator;
import java.util.TreeSet;

public class CCTMXLayer extends CCSpriteBatchNode {

	public static <T extends CCTMXLayer> T layerWithTilesetInfo(Class<T> layerClass,
			CCTMXXMLParser.CCTMXTilesetInfo tilesetInfo, CCTMXXMLParser.CCTMXLayerInfo layerInfo,
			CCTMXXMLParser.CCTMXMapInfo mapInfo) {
		CCTMXLayer tmpLayer = NSObject.alloc(layerClass);

		tmpLayer.initWithTilesetInfo(tilesetInfo, layerInfo, mapInfo);

		return (T) tmpLayer;
	}

	protected float alphaFuncValue_;

	/**
	 * Sorted and without duplicates, so each occupied cell appears once, in the same order as its
	 * quad in the atlas.
	 */
	protected TreeSet<Integer> atlasIndexArray_;
	protected String layerName_;

	// 0 = ortho, 1 = hex, 2 = iso
	protected int layerOrientation_;
	protected CGGeometry.CGSize layerSize_ = new CGGeometry.CGSize();
	protected CGGeometry.CGSize mapTileSize_ = new CGGeometry.CGSize();
	public int maxGID_;
	public int minGID_;
	public int opacity_;
	protected NSDictionary properties_;
	/**
	 * One sprite shared by appendTileForGID, insertTileForGID and updateTileForGID to write a
	 * single quad. It is never added as a child, and each call re-initialises it, so a returned
	 * sprite is only valid until the next such call.
	 */
	protected CCSprite reusedTile_;

	protected int[] tiles_;
	protected CCTMXXMLParser.CCTMXTilesetInfo tileset_;

	protected boolean useAutomaticVertexZ_;
	protected int vertexZvalue_;

	/**
	 * Shared result object for positionAt and calculateLayerOffset, so a returned point is
	 * overwritten by the next call to either one.
	 */
	protected CGGeometry.CGPoint _pointCache = new CGGeometry.CGPoint();

	/**
	 * Used by setupTiles. It passes the set's current size as the quad index, which keeps set and
	 * atlas in step only because setupTiles visits cells in ascending z order.
	 */
	protected CCSprite appendTileForGID(int gid, float col, float row) {
		CGGeometry.CGRect rect = tileset_.rectForGID(gid);

		// For example, with a layer width of 10, col 3 and row 2 give z = 23. Fractional col and
		// row values are truncated.
		int z = (int) col + (int) row * (int) layerSize_.width;

		if (null == reusedTile_) {
			reusedTile_ = new CCSprite();
			reusedTile_.initWithBatchNodeInPixels(this, rect);
		} else {
			reusedTile_.initWithBatchNodeInPixels(this, rect);
		}

		reusedTile_.setPositionInPixels(positionAt(col, row));
		reusedTile_.setVertexZ(vertexZForPos(col, row));
		reusedTile_.setAnchorPoint(CGGeometry.CGPointZero);
		reusedTile_.setOpacity(opacity_);

		int indexForZ = atlasIndexArray_.size();

		addQuadFromSprite(reusedTile_, indexForZ);
		atlasIndexArray_.add(z);

		return reusedTile_;
	}

	/**
	 * Walks the sorted set until it reaches z. With {4, 9, 23} and z = 9 this returns 1. If z is
	 * absent, it returns the set's size.
	 */
	public int atlasIndexForExistantZ(int z) {
		int index = 0;

		// position of z within the sorted atlas index set
		Iterator<Integer> ite = atlasIndexArray_.iterator();
		while (ite.hasNext() && z != ite.next()) {
			index++;
		}

		return index;
	}

	/**
	 * Gives the atlas slot a new z would take. With {4, 9, 23} and z = 15, it counts 4 and 9,
	 * stops at 23, and returns 2.
	 */
	public int atlasIndexForNewZ(int z) {

		int index = 0;

		// number of stored entries that are not greater than z
		Iterator<Integer> ite = atlasIndexArray_.iterator();
		while (ite.hasNext() && z >= ite.next()) {
			index++;
		}

		return index;
	}

	@Override
	public CCNode addChild(CCNode child, int z, int tag) {
		return this;
	}

	/**
	 * Turns a tile offset into pixels. For ortho with 32x32 tiles, (2, 1) gives (64, -32). For iso
	 * with 64x32 tiles, (1, 0) gives (32, -16). Hex orientation, and any other value, leave the
	 * point at zero.
	 */
	protected CGGeometry.CGPoint calculateLayerOffset(CGGeometry.CGPoint pos) {
		_pointCache.set(CGGeometry.CGPointZero);

		switch (layerOrientation_) {
			case 0:
				_pointCache.set(pos.x * mapTileSize_.width, -pos.y * mapTileSize_.height);
				break;
			case 2:
				_pointCache.set((mapTileSize_.width / 2) * (pos.x - pos.y),
						(mapTileSize_.height / 2) * (-pos.x - pos.y));
				break;
			default:
				// hex offset is not computed
				break;
		}
		return _pointCache;
	}

	protected int compareInts(int a, int b) {
		return (a - b);
	}
	
	@Override
	public void dealloc() {
		super.dealloc();
	}

	@Override
	public void draw() {
		// The alpha test is only switched on around the batch draw, and only when vertex Z is
		// automatic. Pixels with alpha at or below alphaFuncValue_ are discarded, so clear tile
		// edges do not hide tiles behind them.
		if (useAutomaticVertexZ_) {
			GLES10.glEnable(GLES10.GL_ALPHA_TEST);
			GLES10.glAlphaFunc(GLES10.GL_GREATER, alphaFuncValue_);
		}
		super.draw();

		if (useAutomaticVertexZ_) {
			GLES10.glDisable(GLES10.GL_ALPHA_TEST);
		}
	}

	public void initWithTilesetInfo(CCTMXXMLParser.CCTMXTilesetInfo tilesetInfo, CCTMXXMLParser.CCTMXLayerInfo layerInfo,
			CCTMXXMLParser.CCTMXMapInfo mapInfo) {
		CGGeometry.CGSize size = layerInfo.layerSize();

		float totalNumberOfTiles = (size.width * size.height);

		// For a 20x15 layer: 300 * 0.35 + 1 = 106 quads. The atlas starts at that capacity.
		float capacity = totalNumberOfTiles * 0.35F + 1; // 35% is usually
															// enough

		CCTexture2D t = null;
		// With a null tileset the batch node is initialised with a null texture.
		if (tilesetInfo != null) {
			t = CCTextureCache.sharedTextureCache().addImage(tilesetInfo.sourceImage());
		}

		super.initWithTexture(t, (int) capacity);

		setLayerName(layerInfo.name());

		layerSize_.set(layerInfo.layerSize());
		tiles_ = layerInfo.tiles();
		minGID_ = layerInfo.minGID();
		maxGID_ = layerInfo.maxGID();

		opacity_ = layerInfo.opacity();

		NSDictionary tmpDictionary = new NSDictionary();
		// The layer's properties are copied into a new dictionary owned by this layer.
		tmpDictionary.addEntriesFromDictionary(layerInfo.properties());
		setProperties(tmpDictionary);

		setTileset(tilesetInfo);

		mapTileSize_.set(mapInfo.tileSize());

		layerOrientation_ = mapInfo.orientation();

		// offset (after layer orientation is set);
		CGGeometry.CGPoint offset = calculateLayerOffset(layerInfo.offset());
		setPositionInPixels(offset);

		atlasIndexArray_ = new TreeSet<Integer>();

		setContentSizeInPixels(layerSize_.width * mapTileSize_.width, layerSize_.height * mapTileSize_.height);

		useAutomaticVertexZ_ = false;
		vertexZvalue_ = 0;
		alphaFuncValue_ = 0;
	}

	protected CCSprite insertTileForGID(int gid, float col, float row) {
		CGGeometry.CGRect rect = tileset_.rectForGID(gid);

		// Computed before the set changes, because the atlas slot depends on the z values that are
		// already stored.
		int z = (int) col + (int) row * (int) layerSize_.width;

		if (null == reusedTile_) {
			reusedTile_ = new CCSprite();
			reusedTile_.initWithBatchNodeInPixels(this, (rect));
		} else {
			reusedTile_.initWithBatchNodeInPixels(this, (rect));
		}

		reusedTile_.setPositionInPixels(positionAt(col, row));
		reusedTile_.setVertexZ(vertexZForPos(col, row));
		reusedTile_.setAnchorPoint(CGGeometry.CGPointZero);
		reusedTile_.setOpacity(opacity_);

		// get atlas index
		int indexForZ = atlasIndexForNewZ(z);

		// Optimization: add the quad without adding a child
		this.addQuadFromSprite(reusedTile_, indexForZ);

		// insert it into the local atlasindex array
		atlasIndexArray_.add(z);

		// update possible children
		int ai = 0;
		int count = children_.size();
		for (int i = 0; i < count; i++) {
			CCSprite sprite = (CCSprite) children_.get(i);
			ai = sprite.atlasIndex();
			// The new quad pushes every later quad up by one slot, so child sprites at or after
			// indexForZ must shift too.
			if (ai >= indexForZ) {
				sprite.setAtlasIndex(ai + 1);
			}
		}

		// update dat structure
		tiles_[z] = gid;

		return reusedTile_;
	}

	public String layerName() {
		return layerName_;
	}

	public int layerOrientation() {
		return layerOrientation_;

	}

	public CGGeometry.CGSize layerSize() {
		return layerSize_;
	}

	public CGGeometry.CGSize mapTileSize() {
		return mapTileSize_;

	}

	/**
	 * Must run before any tile is positioned, because vertexZForPos reads useAutomaticVertexZ_ and
	 * vertexZvalue_. A cc_vertexz value other than "automatic" must be an integer, or parseInt
	 * throws NumberFormatException.
	 */
	public void parseInternalProperties() {
		// if cc_vertex=automatic, then tiles will be rendered using vertexz

		String vertexz = (String) propertyNamed("cc_vertexz");
		if (vertexz != null) {
			if (vertexz.equals("automatic")) {
				useAutomaticVertexZ_ = true;
			} else {
				vertexZvalue_ = Integer.parseInt(vertexz);
			}
		}

		String alphaFuncVal = (String) propertyNamed("cc_alpha_func");
		// Reset first, so the threshold is 0 when cc_alpha_func is absent.
		alphaFuncValue_ = 0;
		if (alphaFuncVal != null) {
			alphaFuncValue_ = Float.parseFloat(alphaFuncVal);
		}
	}

	/**
	 * The result is the shared _pointCache. Callers that keep it across another position call need
	 * their own copy.
	 */
	public CGGeometry.CGPoint positionAt(float col, float row) {
		_pointCache.set(CGGeometry.CGPointZero);

		switch (layerOrientation_) {
		case 0:
			_pointCache.set(positionForOrthoAt(col, row));
			break;
		case 2:
			_pointCache.set(positionForIsoAt(col, row));
			break;
		case 1:
			_pointCache.set(positionForHexAt(col, row));
			break;
		}
		return _pointCache;
	}

	protected CGGeometry.CGPoint positionForHexAt(float col, float row) {
		float diffY = 0;
		// Odd columns sit half a tile lower. Columns advance by three quarters of the tile width.
		// The % test is only true for positive odd columns.
		if (((int) col) % 2 == 1) {
			diffY = -mapTileSize_.height / 2;
		}

		_pointCache.set((col * mapTileSize_.width * 3 / 4), ((layerSize_.height - row - 1) * mapTileSize_.height) + diffY);
		return _pointCache;
	}

	protected CGGeometry.CGPoint positionForIsoAt(float col, float row) {
		// With a 10x10 layer and 64x32 tiles, cell (0, 0) maps to (288, 288), the top corner of
		// the diamond.
		_pointCache.set((mapTileSize_.width / 2) * ((layerSize_.width + col) - row - 1),
				((mapTileSize_.height / 2) * (((layerSize_.height * 2) - col - row) - 2)));
		return _pointCache;
	}

	protected CGGeometry.CGPoint positionForOrthoAt(float col, float row) {
		// Row 0 sits at the top. With a layer height of 10 and 32x32 tiles, (2, 0) maps to (64,
		// 288).
		_pointCache.set(col * mapTileSize_.width, (layerSize_.height - row - 1) * mapTileSize_.height);
		return _pointCache;
	}

	public NSDictionary properties() {
		return properties_;
	}

	public Object propertyNamed(String propertyName) {
		return properties_.objectForKey(propertyName);
	}

	/**
	 * After this call, every method that reads tiles_ or atlasIndexArray_ can no longer be used.
	 */
	public void releaseMap() {
		tiles_ = null;
		atlasIndexArray_ = null;
	}

	@Override
	public void removeChild(CCNode node, boolean cleanup) {
		if (node == null) {
			return;
		}

		CCSprite sprite = (CCSprite) node;

		// The atlas index is mapped back to its cell z so the cell can be cleared in tiles_ and
		// dropped from the set before the batch node removes the sprite.
		int atlasIndex = sprite.atlasIndex();
		int zz = 0;
		int i = 0;

		// find the z stored at the sprite's atlas index (0 if none)
		Iterator<Integer> ite = atlasIndexArray_.iterator();
		while (ite.hasNext()) {
			int value = ite.next();
			if (i == atlasIndex) {
				zz = value;
				break;
			}
			i++;
		}

		tiles_[zz] = 0;
		atlasIndexArray_.remove(zz);

		super.removeChild(sprite, cleanup);
	}

	public void removeTileAt(float col, float row) {

		int gid = tileGIDAt(col, row);
		if (gid == 0) {
			return;
		}

		int z = (int) col + (int) row * (int) layerSize_.width;

		// remove tile from atlas (don't create a CCSprite)
		int atlasIndex = atlasIndexForExistantZ(z);

		tiles_[z] = 0;

		atlasIndexArray_.remove(z);
		// remove it from sprites and/or texture atlas
		CCSprite sprite = (CCSprite) (getChildByTag(z));
		if (sprite != null) {
			super.removeChild(sprite, true);
		} else {
			textureAtlas_.removeQuadAtIndex(atlasIndex);

			// update possible children
			int ai = 0;
			int count = children_.size();
			for (int i = 0; i < count; i++) {
				sprite = (CCSprite) children_.get(i);
				ai = sprite.atlasIndex();
				if (ai >= atlasIndex) {
					sprite.setAtlasIndex(ai - 1);
				}
			}
		}

	}

	public void setLayerName(String ln) {
		layerName_ = ln;
	}

	public void setLayerOrientation(int o) {
		layerOrientation_ = o;
	}

	public void setLayerSize(CGGeometry.CGSize l) {
		layerSize_.width = l.width;
		layerSize_.height = l.height;
	}

	public void setLayerSize(float w, float h) {
		layerSize_.width = w;
		layerSize_.height = h;
	}

	public void setMapTileSize(CGGeometry.CGSize t) {
		mapTileSize_.width = t.width;
		mapTileSize_.height = t.height;
	}

	public void setMapTileSize(float w, float h) {
		mapTileSize_.width = w;
		mapTileSize_.height = h;
	}

	public void setProperties(NSDictionary p) {
		properties_ = p;
	}

	/**
	 * Three cases: gid 0 removes the tile, an empty cell gets a new quad, and an occupied cell is
	 * retextured. If the cell has a child sprite, that sprite is retextured; otherwise the quad is
	 * rewritten in place.
	 */
	public void setTileGID(int gid, float col, float row) {
		int currentGID = tileGIDAt(col, row);

		if (currentGID != gid) {
			// setting gid=0 is equal to remove the tile
			if (gid == 0) {
				removeTileAt(col, row);
			}
			// empty tile. create a new one
			else if (currentGID == 0) {
				insertTileForGID(gid, col, row);
			}
			// modifying an existing tile with a non-empty tile
			else {
				int z = (int) col + (int) row * (int) layerSize_.width;
				CCSprite sprite = (CCSprite) getChildByTag(z);
				if (sprite != null) {
					CGGeometry.CGRect rect = tileset_.rectForGID(gid);
					sprite.setTextureRectInPixels(rect, false, rect.size);

					tiles_[z] = gid;
				} else {
					updateTileForGID(gid, col, row);
				}
			}

		}

	}

	public void setTiles(int[] t) {
		tiles_ = t;
	}

	public void setTileset(CCTMXXMLParser.CCTMXTilesetInfo t) {
		tileset_ = t;
	}

	/**
	 * Must run after initWithTilesetInfo, because it reads tiles_, layerSize_ and textureAtlas_.
	 */
	public void setupTiles() {
		// Optimization: quick hack that sets the image size on the tileset
		if (tileset_ != null) {
			tileset_.setImageSize(textureAtlas_.texture().contentSizeInPixels());
		}

		// By default all the tiles are aliased
		// pros:
		// - easier to render
		// cons:
		// - difficult to scale / rotate / etc.
		if (textureAtlas_ != null && textureAtlas_.texture() != null) {

				textureAtlas_.texture().setAliasTexParameters();
		}

		// Parse cocos2d properties
		parseInternalProperties();

		// Row-major order visits z in ascending order, which appendTileForGID relies on.
		for (int y = 0; y < layerSize_.height; y++) {
			for (int x = 0; x < layerSize_.width; x++) {

				int pos = (int) layerSize_.width * y + x;
				int gid = tiles_[pos];

				// gid == 0 --> empty tile
				if (gid != 0) {
					appendTileForGID(gid, x, y);

					// Optimization: update min and max GID rendered by the
					// layer
					minGID_ = Math.min(gid, minGID_);
					maxGID_ = Math.max(gid, maxGID_);
				}
			}
		}
	}

	/**
	 * Returns null for an empty cell. Otherwise it returns the child sprite tagged with z,
	 * creating it once and binding it to the cell's existing quad, so later edits can go through
	 * that sprite.
	 */
	public CCSprite tileAt(float col, float row) {
		CCSprite tile = null;
		int gid = tileGIDAt(col, row);

		// if GID == 0, then no tile is present
		if (gid != 0) {
			int z = (int) col + (int) row * (int) layerSize_.width;
			tile = (CCSprite) getChildByTag(z);

			// tile not created yet. create it
			if (tile == null) {

				CGGeometry.CGRect rect = tileset_.rectForGID(gid);

				tile = new CCSprite();
				tile.initWithBatchNodeInPixels(this, rect);

				tile.setPositionInPixels(positionAt(col, row));
				tile.setVertexZ(vertexZForPos(col, row));
				tile.setAnchorPoint(CGGeometry.CGPointZero);
				tile.setOpacity(opacity_);

				int indexForZ = atlasIndexForExistantZ(z);

				addSpriteWithoutQuad(tile, indexForZ, z);
			}
		}

		return tile;
	}

	/**
	 * col and row must lie inside layerSize_, otherwise z falls outside tiles_ or points at
	 * another row's cell.
	 */
	public int tileGIDAt(float col, float row) {

		int z = (int) col + (int) row * (int) layerSize_.width;
		return tiles_[z];
	}

	public int[] tiles() {
		return tiles_;
	}

	public CCTMXXMLParser.CCTMXTilesetInfo tileset() {
		return tileset_;

	}

	/**
	 * Overwrites the quad already at z's atlas slot without changing the set or the children. The
	 * cell must already be occupied.
	 */
	protected CCSprite updateTileForGID(int gid, float col, float row) {
		CGGeometry.CGRect rect = tileset_.rectForGID(gid);
		int z = (int) col + (int) row * (int) layerSize_.width;

		if (null == reusedTile_) {
			reusedTile_ = new CCSprite();
			reusedTile_.initWithBatchNodeInPixels(this, (rect));
		} else {
			reusedTile_.initWithBatchNodeInPixels(this, (rect));
		}

		reusedTile_.setPositionInPixels(positionAt(col, row));
		reusedTile_.setVertexZ(vertexZForPos(col, row));
		reusedTile_.setAnchorPoint(CGGeometry.CGPointZero);
		reusedTile_.setOpacity(opacity_);

		// get atlas index
		int indexForZ = atlasIndexForExistantZ(z);
		reusedTile_.setAtlasIndex(indexForZ);
		reusedTile_.setDirty(true);

		reusedTile_.updateTransform();

		tiles_[z] = gid;

		return reusedTile_;
	}

	/**
	 * With automatic vertex Z, iso gives -(width + height - (row + col)), for example -15 for cell
	 * (2, 3) on a 10x10 layer. Ortho gives -(height - row), for example -7 for row 3 with height
	 * 10. Without automatic vertex Z, every tile gets vertexZvalue_.
	 */
	public int vertexZForPos(float col, float row) {
		int ret = 0;
		int maxVal = 0;

		if (useAutomaticVertexZ_) {
			switch (layerOrientation_) {
			case 2:
				maxVal = (int) layerSize_.width + (int) layerSize_.height;
				ret = -(maxVal - ((int) row + (int) col));
				break;
			case 0:
				ret = -((int) layerSize_.height - (int) row);
				break;
			default:
				break;
			}
		} else {
			ret = vertexZvalue_;
		}

		return ret;
	}

	public final int tileGIDAt(CGGeometry.CGPoint pos) {
		return this.tileGIDAt(pos.x, pos.y);
	}

	public final CGGeometry.CGPoint positionAt(CGGeometry.CGPoint pos) {
		return this.positionAt(pos.x, pos.y);
	}

	public final void setTileGID(int gid, CGGeometry.CGPoint pos) {
		this.setTileGID(gid, pos.x, pos.y);
	}

	public final CCSprite tileAt(CGGeometry.CGPoint pos) {
		return this.tileAt(pos.x, pos.y);
	}

	public final void removeTileAt(CGGeometry.CGPoint pos) {
		this.removeTileAt(pos.x, pos.y);
	}

	protected CCSprite updateTileForGID(int gid, CGGeometry.CGPoint pos) {
		return updateTileForGID(gid, pos.x, pos.y);
	}

	protected final CCSprite insertTileForGID(int gid, CGGeometry.CGPoint pos) {
		return insertTileForGID(gid, pos.x, pos.y);
	}

}
