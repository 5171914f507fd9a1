/*
 * Parses a Tiled TMX map from the app's assets into plain info objects: CCTMXMapInfo holds map
 * size, tile size, orientation and properties plus lists of CCTMXTilesetInfo, CCTMXLayerInfo and
 * CCTMXObjectGroup. Calling initWithTMXFile creates the empty lists and then runs a SAX pass whose
 * MapXMLHandler callbacks fill them as tags arrive. Nested tags always attach to the most recently
 * added tileset, layer or object group, and the parentElement field decides where a property tag
 * is stored. Layer tile data is read as base64 text, optionally gzip-inflated, and packed into one
 * int GID per tile.
 */
package com.hg.android.cocos2d;

import android.content.Context;
import android.content.res.AssetManager;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.Base64;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CCFileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CCTMXXMLParser {
	
	/// parent element types
	public static final int TMXPropertyNone								= 0;
	public static final int TMXPropertyMap								= 1;
	public static final int TMXPropertyLayer							= 2;
	public static final int TMXPropertyObjectGroup						= 3;
	public static final int TMXPropertyObject							= 4;
	public static final int TMXPropertyTile								= 5;
	
	/**
	 * Bit flags that are ORed into layerAttribs, so a gzip-compressed base64 layer ends up with 2
	 * | 4 = 6.
	 */
	public static final int TMXLayerAttribNone							= 1 << 0;
	public static final int TMXLayerAttribBase64						= 1 << 1;
	public static final int TMXLayerAttribGzip							= 1 << 2;
	
	/**
	 * Parse result and parser state in one object: the inner handler writes straight into these
	 * fields, so they only hold a complete map after initWithTMXFile returns.
	 */
	public static class CCTMXMapInfo extends NSObject {
		
		/// filename to be parsed
        protected String filename_;
        /// map orientation
 		protected int orientation_;
 		/// map width & height
 		protected CGSize mapSize_;
 		/// tiles width & height
 		protected CGSize tileSize_;
 		/// tiles properties
 		protected NSDictionary tileProperties_;
 		/// each layer information
 		ArrayList<CCTMXLayerInfo> layers_;
 		/// tilesets
 		ArrayList<CCTMXTilesetInfo> tilesets_;
 		// ObjectGroups
 		ArrayList<CCTMXObjectGroup> objectGroups_;
 		/// parent GID
 		protected int parentGID_;
 		/// layer attribs
 		protected int layerAttribs;
 		/// is storing characters
 		protected boolean storingCharacters;
 		/// properties
 		NSDictionary properties_;
 		
 		/** Awaits the following types:       
 		 * 0: None    
 		 * 1: Map     
 		 * 2: Layer     
 		 * 3: ObjectGroup     
 		 * 4: Object     
 		 * 5: Tile     
 		 */                            
 		protected int parentElement;

 		/**
 		 * Collects base64 text from characters() between a data start tag and its end tag; it is
 		 * emptied after each decoded layer so the next layer starts fresh.
 		 */
 		protected StringBuffer currentString;

 		/**
 		 * Allocates an instance of the given subclass and parses the file synchronously, so the
 		 * returned object is already filled in.
 		 */
 		public static <T extends CCTMXMapInfo> T formatWithTMXFile(Class<T> c, String tmxFile) {
 			CCTMXMapInfo ret = NSObject.alloc(c);

 			ret.initWithTMXFile(tmxFile);

 			return (T) ret;
 		}
		
 		/**
 		 * The size objects are created here because every setter and the parser only overwrite
 		 * their fields with set or direct assignment.
 		 */
 		public CCTMXMapInfo() {
 			mapSize_ = new CGSize();
 			tileSize_ = new CGSize();
 		}
 		
 		/**
 		 * Clearing empties the same list objects that layers(), tilesets() and objectGroups()
 		 * handed out, so callers holding them see empty lists afterwards.
 		 */
 		@Override
 		public void dealloc() {
 			tilesets_.clear();
 			layers_.clear();
 			objectGroups_.clear();
 			super.dealloc();
 		}

 		public String fileName() {
 			return filename_;
 		}

 		/// Init a TMX Map with a TMX file
 		public void initWithTMXFile(String tmxFile) {
 			// The lists, dictionaries and buffer must exist before parseXMLFile runs, because the
 			// handler adds to them and appends to currentString during the parse.
 			super.init();
 			setTilesets(new ArrayList<CCTMXTilesetInfo>(4));
 			setLayers(new ArrayList<CCTMXLayerInfo>(4));
 			setFileName(tmxFile);
 			setObjectGroups(new ArrayList<CCTMXObjectGroup>(4));
 			setProperties(new NSDictionary());
 			setTileProperties(new NSDictionary());
 			currentString = new StringBuffer(1024);
 			storingCharacters = false;
 			layerAttribs = TMXLayerAttribNone;
 			parentElement = TMXPropertyNone;
 			parseXMLFile(filename_);
 		}
		
 		public ArrayList<CCTMXLayerInfo> layers() {
 			return layers_;
 		}

 		public CGSize mapSize() {
 			return mapSize_;
 		}

 		public ArrayList<CCTMXObjectGroup> objectGroups() {
 			return objectGroups_;
 		}

 		public int orientation() {
 			return orientation_;
 		}
		
 		/**
 		 * Only logs; a failed parse leaves whatever lists and sizes were filled before the error.
 		 */
 		public void parseErrorOccurred(SAXParser parser, Exception ex) {
 			CCMacros.CCLOG("cocos2d: Error on XML Parse: " + ex.getMessage());
 			ex.printStackTrace();
 		}

		/**
		 * Also re-entered for an external tileset file; each call uses a new handler but the same
		 * fields, so the tileset's tags are added to this map's lists.
		 */
		protected void parseXMLFile(String xmlFilename) {
			InputStream inputStream = null;
			SAXParser saxParser = null;
			try {
				Context context = ResHandler.getContext();
				// Collapses doubled slashes that arise from joining a directory and a name, e.g.
				// "maps//a.tmx" becomes "maps/a.tmx", before the asset lookup.
				xmlFilename = xmlFilename.replace("//", "/");
				inputStream = context.getAssets().open(xmlFilename,
						AssetManager.ACCESS_BUFFER);
				saxParser = SAXParserFactory.newInstance().newSAXParser();
				// Any exception thrown from a handler callback, such as a NumberFormatException on
				// a bad numeric attribute, stops the parse and lands in the catch below.
				saxParser.parse(inputStream, new MapXMLHandler());
			} catch (Exception pce) {
				parseErrorOccurred(saxParser, pce);
			} finally {
				try {
					inputStream.close();
				} catch (Exception ex) {
				}
			}
		}

 		public NSDictionary properties() {
 			return properties_;
 		}

 		public void setFileName(String f) {
 			filename_ = f;
 		}
		
 		public void setLayers(ArrayList<CCTMXLayerInfo> children) {
 			layers_ = children;
 		}

 		public void setMapSize(float width, float heigth) {
 			mapSize_.set(width, heigth);
 		}

 		public void setMapSize(CGSize mapSize) {
 			mapSize_.set(mapSize);
 		}

 		public void setObjectGroups(ArrayList<CCTMXObjectGroup> objectGroups) {
 			objectGroups_ = objectGroups;
 		}

 		public void setOrientation(int orientation) {
 			orientation_ = orientation;
 		}

 		public void setProperties(NSDictionary properties) {
 			properties_ = properties;
 		}

 		public void setTileProperties(
 				NSDictionary tileProperties) {
 			tileProperties_ = tileProperties;
 		}

 		public void setTileSize(float tileWidth, float tileHeigth) {
 			tileSize_.set(tileWidth, tileHeigth);
 		}

 		public void setTileSize(CGSize tileSize) {
 			tileSize_.set(tileSize);
 		}

 		public void setTilesets(ArrayList<CCTMXTilesetInfo> tileSets) {
 			tilesets_ = tileSets;
 		}

 		public NSDictionary tileProperties() {
 			return tileProperties_;
 		}

 		public CGSize tileSize() {
 			return tileSize_;
 		}

 		public ArrayList<CCTMXTilesetInfo> tilesets() {
 			return tilesets_;
 		}
 		
 		private class MapXMLHandler extends DefaultHandler {

			public void characters(char[] ch, int start, int length) {

				// True only inside a base64 data element, so whitespace and text elsewhere in the
				// document is ignored.
				if (storingCharacters) {
					currentString.append(ch, start, length);
				}
			}

			public void endElement(java.lang.String uri,
					java.lang.String localName, java.lang.String qName) {

				// Lower-casing makes tag matching case-insensitive, so "Layer" and "layer" take
				// the same branch.
				localName = localName.toLowerCase();
				if ("data".equals(localName)) {
					if ((layerAttribs & TMXLayerAttribBase64) != 0) {
						storingCharacters = false;
						// The data element belongs to the layer opened just before it, which is
						// always the last one appended to layers_.
						CCTMXLayerInfo layer = layers_
								.get(layers_.size() - 1);
						byte[] dataTiles = Base64.decode(
								currentString.toString(), 0);

						// On a decode failure the method returns early and the layer keeps a null
						// tiles array.
						if (dataTiles == null) {
							CCMacros.CCLOG("cocos2d: TiledMap: decode data error");
							return;
						}
						if ((layerAttribs & TMXLayerAttribGzip) != 0) {
							byte[] destTiles = null;
							ByteArrayInputStream bis = null;
							GZIPInputStream gzipis = null;
							ByteArrayOutputStream bos = null;
							try {

								bis = new ByteArrayInputStream(dataTiles);
								gzipis = new GZIPInputStream(bis);
								bos = new ByteArrayOutputStream(1024);

								// Inflated bytes are copied one at a time into a growable buffer;
								// an IOException leaves destTiles null and takes the error branch
								// below.
								while (gzipis.available() != 0)
									bos.write(gzipis.read());

								destTiles = bos.toByteArray();
							} catch (IOException e) {
							} finally {

								try {
									if (gzipis != null) {
										gzipis.close();
									}
								} catch (Exception e) {
								}
								try {
									if (bos != null) {
										bos.close();
									}
								} catch (Exception e) {
								}
							}
							if (destTiles == null) {
								CCMacros.CCLOGERROR("cocos2d: TiledMap: inflate data error");
								return;
							} else {

								// Every 4 bytes form one GID in little-endian order. Example:
								// bytes 0x01 0x02 0x00 0x00 give 0x01 | 0x02 << 8 = 513.
								int nSize = destTiles.length / 4;
								int[] tiles = new int[nSize];
								int v = 0;
								for (int i = 0; i < destTiles.length; i += 4) {

									// Java bytes are signed, so a negative value is shifted up by
									// 256; byte -1 becomes 255 before it is masked into place.
									v = (int) destTiles[i] < 0 ? 256
											+ (int) destTiles[i]
											: (int) destTiles[i];
									tiles[i / 4] = v & 0x000000FF;
									v = (int) destTiles[i + 1] < 0 ? 256
											+ (int) destTiles[i + 1]
											: (int) destTiles[i + 1];
									tiles[i / 4] |= ((v << 8) & 0x0000FF00);
									v = (int) destTiles[i + 2] < 0 ? 256
											+ (int) destTiles[i + 2]
											: (int) destTiles[i + 2];
									tiles[i / 4] |= ((v << 16) & 0x00FF0000);
									v = (int) destTiles[i + 3] < 0 ? 256
											+ (int) destTiles[i + 3]
											: (int) destTiles[i + 3];
									tiles[i / 4] |= ((v << 24) & 0xFF000000);
								}
								layer.setTiles(tiles);
							}
						} else {

							// Uncompressed base64 data uses the same little-endian 4-byte layout
							// as the inflated branch above.
							int nSize = dataTiles.length / 4;
							int[] tiles = new int[nSize];
							int v = 0;
							for (int i = 0; i < dataTiles.length; i += 4) {
								v = (int) dataTiles[i] < 0 ? 256
										+ (int) dataTiles[i]
										: (int) dataTiles[i];
								tiles[i / 4] = v & 0x000000FF;
								v = (int) dataTiles[i + 1] < 0 ? 256
										+ (int) dataTiles[i + 1]
										: (int) dataTiles[i + 1];
								tiles[i / 4] |= ((v << 8) & 0x0000FF00);
								v = (int) dataTiles[i + 2] < 0 ? 256
										+ (int) dataTiles[i + 2]
										: (int) dataTiles[i + 2];
								tiles[i / 4] |= ((v << 16) & 0x00FF0000);
								v = (int) dataTiles[i + 3] < 0 ? 256
										+ (int) dataTiles[i + 3]
										: (int) dataTiles[i + 3];
								tiles[i / 4] |= ((v << 24) & 0xFF000000);
							}
							layer.setTiles(tiles);
						}
						// Emptying the buffer here keeps one layer's text from being prefixed to
						// the next layer's data.
						currentString.delete(0, currentString.length());
					}
				} else if ("map".equals(localName)) {
					// Closing a map, layer, object group or object returns property routing to
					// none, so a stray property tag after it is logged instead of stored.
					parentElement = TMXPropertyNone;
				} else if ("layer".equals(localName)) {
					parentElement = TMXPropertyNone;
				} else if ("objectgroup".equals(localName)) {
					parentElement = TMXPropertyNone;
				} else if ("object".equals(localName)) {
					parentElement = TMXPropertyNone;
				}
			}

			public void startElement(String uri, String localName,
					String qName, Attributes attributes) {

				localName = localName.toLowerCase();
				// A version other than "1.0" is only logged; parsing carries on with the same
				// attribute reads.
				if ("map".equals(localName)) {
					String version = attributes.getValue("version");
					if (!"1.0".equals(version)) {
						CCMacros
								.CCLOG("cocos2d: TMXFormat: Unsupported TMX version: "
										+ version);
					}
					String orientation = attributes.getValue("orientation");
					// Orientation is stored as 0 for orthogonal, 1 for hexagonal and 2 for
					// isometric; any other value leaves the previous orientation_ in place.
					if ("orthogonal".equals(orientation))
						orientation_ = 0;
					else if ("isometric".equals(orientation))
						orientation_ = 2;
					else if ("hexagonal".equals(orientation))
						orientation_ = 1;
					else
						CCMacros
								.CCLOG("cocos2d: TMXFomat: Unsupported orientation: "
										+ orientation_);
					// These four attributes are required, because parseInt on a missing value
					// throws and ends the whole parse.
					mapSize_.width = Integer.parseInt(attributes.getValue("width"));
					mapSize_.height = Integer.parseInt(attributes.getValue("height"));
					tileSize_.width = Integer.parseInt(attributes.getValue("tilewidth"));
					tileSize_.height = Integer.parseInt(attributes.getValue("tileheight"));
					parentElement = TMXPropertyMap;
				} else if ("tileset".equals(localName)) {
					String externalTilesetFilename = attributes.getValue("source");
					// A tileset with a source attribute is read from a file next to the TMX file;
					// filename_ is not changed, so image paths inside it still resolve against the
					// TMX file's directory.
					if (externalTilesetFilename != null) {
						String dir = CCFileUtils
								.stringByDeletingLastPathComponent(filename_);
						externalTilesetFilename = dir + "/"
								+ externalTilesetFilename;
						parseXMLFile(externalTilesetFilename);
					} else {
						CCTMXTilesetInfo tileset = new CCTMXTilesetInfo();
						tileset.setName(attributes.getValue("name"));
						tileset.setFirstGid(Integer.parseInt(attributes
								.getValue("firstgid")));
						// Spacing and margin are optional and stay 0 when absent.
						String spacing = attributes.getValue("spacing");
						if (spacing != null)
							tileset.setSpacing(Integer.parseInt(spacing));
						String margin = attributes.getValue("margin");
						if (margin != null)
							tileset.setMargin(Integer.parseInt(margin));
						tileset.setTileSize(Integer.parseInt(attributes
								.getValue("tilewidth")), Integer
								.parseInt(attributes.getValue("tileheight")));
						tilesets_.add(tileset);
					}
				} else if ("tile".equals(localName)) {
					// A tile tag needs an earlier tileset. Its global id is the tileset's firstgid
					// plus the local id, e.g. firstgid 1 and id 5 give key "6" in tileProperties_.
					CCTMXTilesetInfo info = tilesets_.get(tilesets_.size() - 1);
					NSDictionary dict = new NSDictionary();
					parentGID_ = info.firstGid()
							+ Integer.parseInt(attributes.getValue("id"));
					tileProperties_.setObject(String.valueOf(parentGID_), dict);
					// A closing tile tag has no branch in endElement, so properties keep going to
					// this tile's dictionary until another element changes parentElement.
					parentElement = TMXPropertyTile;
				} else if ("layer".equals(localName)) {
					CCTMXLayerInfo layer = new CCTMXLayerInfo();
					layer.init();
					layer.setName(attributes.getValue("name"));
					layer.setLayerSize(Integer.parseInt(attributes
							.getValue("width")), Integer.parseInt(attributes
							.getValue("height")));
					String visible = attributes.getValue("visible");
					// Only an explicit "0" hides the layer; a missing visible attribute counts as
					// visible.
					layer.setVisible(!"0".equals(visible));
					if (attributes.getValue("opacity") != null) {
						// Opacity is given as a fraction and is scaled to 0..255 with truncation,
						// e.g. "0.5" gives 127.
						layer.setOpacity((int) (255 * Float
								.parseFloat(attributes.getValue("opacity"))));
					} else {
						layer.setOpacity(255);
					}
					// Layer x and y default to 0 and are stored as given, with no conversion to
					// pixels.
					String x = attributes.getValue("x");
					int x_ = 0;
					if (x != null) {
						x_ = Integer.parseInt(x);
					}
					String y = attributes.getValue("y");
					int y_ = 0;
					if (y != null) {
						y_ = Integer.parseInt(y);
					}
					layer.setOffset(x_, y_);
					layers_.add(layer);
					parentElement = TMXPropertyLayer;
				} else if ("objectgroup".equals(localName)) {
					CCTMXObjectGroup objectGroup = new CCTMXObjectGroup();
					objectGroup.init();
					objectGroup.setGroupName(attributes.getValue("name"));
					float positionOffsetX = 0.0f;
					float positionOffsetY = 0.0f;
					String x = attributes.getValue("x");
					if (x != null) {
						// Object group offsets are given in tiles and converted to pixels with the
						// map tile size, e.g. x=2 with 32-pixel tiles gives 64; this relies on the
						// map tag having been parsed first.
						positionOffsetX = ((float) Integer.parseInt(x))
								* tileSize_.width;
					}
					String y = attributes.getValue("y");
					if (y != null) {
						positionOffsetY = ((float) Integer.parseInt(y))
								* tileSize_.height;
					}
					objectGroup.setPositionOffset(positionOffsetX,
							positionOffsetY);
					objectGroups_.add(objectGroup);
					parentElement = TMXPropertyObjectGroup;
				} else if ("image".equals(localName)) {
					// An image tag sets the image of the latest tileset, with its path built from
					// the directory of the TMX file.
					CCTMXTilesetInfo info = tilesets_.get(tilesets_.size() - 1);
					String image = attributes.getValue("source");
					String dir = CCFileUtils
							.stringByDeletingLastPathComponent(filename_);
					info.setSourceImage(CCFileUtils.fixPath(dir + "/" + image));
				} else if ("data".equals(localName)) {
					String encoding = attributes.getValue("encoding");
					String compression = attributes.getValue("compression");
					// Only base64 data turns on text capture; any other encoding leaves
					// storingCharacters false, so the element's text is never collected.
					if ("base64".equals(encoding)) {
						layerAttribs |= TMXLayerAttribBase64;
						storingCharacters = true;
						if ("gzip".equals(compression))
							layerAttribs |= TMXLayerAttribGzip;
					}
				} else if ("object".equals(localName)) {
					CCTMXObjectGroup objectGroup = objectGroups_
							.get(objectGroups_.size() - 1);
					NSDictionary dict = new NSDictionary();
					String name = attributes.getValue("name");
					if (name != null) {
						dict.setObject("name", name);
					}
					String type = attributes.getValue("type");
					if (type != null) {
						dict.setObject("type", type);
					}
					// Object coordinates are shifted by the group's pixel offset so they are
					// relative to the map, not the group.
					dict.setObject("x", Integer.parseInt(attributes
							.getValue("x"))
							+ (int) objectGroup.positionOffset().x);
					int y = Integer.parseInt(attributes.getValue("y"))
							+ (int) objectGroup.positionOffset().y;
					int height = 0;
					String s = attributes.getValue("height");
					if (s != null) {
						height = Integer.parseInt(s);
					}
					// Object y is measured from the bottom edge of the map. Example: 10 rows of
					// 32-pixel tiles give 320, so y=64 with height 32 is stored as 320 - 64 - 32 =
					// 224.
					dict.setObject("y", (int) mapSize_.height
							* (int) tileSize_.height - y - height);
					String width = attributes.getValue("width");
					// Width and height default to 0 when the object has none.
					dict.setObject("width", width != null ? Integer
							.parseInt(width) : 0);
					dict.setObject("height", height);
					objectGroup.objects().add(dict);
					parentElement = TMXPropertyObject;
				} else if ("property".equals(localName)) {
					// Each property goes to whatever element was opened last: the map, the latest
					// layer, the latest object group, that group's latest object, or the tile
					// whose GID is in parentGID_.
					if (parentElement == TMXPropertyNone) {
						CCMacros.CCLOG("TMX tile map: Parent element is unsupported. Cannot add property named '"
								+ attributes.getValue("name") + "' with value '"
								+ attributes.getValue("value") + "'");
					} else if (parentElement == TMXPropertyMap) {
						properties_.setObject(attributes.getValue("name"),
								attributes.getValue("value"));
					} else if (parentElement == TMXPropertyLayer) {
						CCTMXLayerInfo layer = layers_.get(layers_.size() - 1);
						layer.properties().setObject(attributes.getValue("name"),
								attributes.getValue("value"));
					} else if (parentElement == TMXPropertyObjectGroup) {
						CCTMXObjectGroup objectGroup = objectGroups_
								.get(objectGroups_.size() - 1);
						objectGroup.properties().setObject(attributes.getValue("name"),
								attributes.getValue("value"));
					} else if (parentElement == TMXPropertyObject) {
						CCTMXObjectGroup objectGroup = objectGroups_
								.get(objectGroups_.size() - 1);
						NSDictionary dict = (NSDictionary) objectGroup.objects().get(objectGroup.objects().size() - 1);
						dict.setObject(attributes.getValue("name"),
								attributes.getValue("value"));
					} else if (parentElement == TMXPropertyTile) {
						NSDictionary dict = (NSDictionary) tileProperties_
								.objectForKey(String.valueOf(parentGID_));
						dict.setObject(attributes.getValue("name"),
								attributes.getValue("value"));
					}
				}
			}
		}
 	}

	/**
	 * Describes one tileset image and how to find a tile's rectangle in it; imageSize_ is not set
	 * by the parser here and must be filled with setImageSize before rectForGID is used.
	 */
	public static class CCTMXTilesetInfo extends NSObject {

		protected String name_;
		protected int firstGid_;
		protected String sourceImage_;
		protected int spacing_;
		protected int margin_;
		protected CGSize tileSize_ = new CGSize();
		protected CGSize imageSize_ = new CGSize();
		/**
		 * One reusable rectangle returned by every rectForGID call, so each call overwrites the
		 * previous result and callers must copy it to keep it.
		 */
		protected CGRect _rect = new CGRect();

		@Override
		public void dealloc() {
			super.dealloc();
		}

		public int firstGid() {
			return firstGid_;
		}

		public CGSize imageSize() {
			return imageSize_;
		}

		public int margin() {
			return margin_;
		}

		public String name() {
			return name_;
		}

		/**
		 * Converts a global id to a local index and lays tiles out row by row. Example: image
		 * width 256, tile width 32, margin 0, spacing 0 give maxX = 8 columns, so gid 11 with
		 * firstGid 1 is index 10, at column 2, row 1, origin (64, 32).
		 */
		public CGRect rectForGID(int gid) {
			_rect.size.set(tileSize_);
			gid = gid - firstGid_;
			int imageW = (int) imageSize_.width;

			// Columns that fit across the image: the margins are removed from both sides, and one
			// spacing is added back because the last column has no gap after it. Example: width
			// 256, margin 2, spacing 2, tile 32 give 254 / 34 = 7.
			int maxX = (imageW - margin_*2 + spacing_) / ((int) tileSize_.width + spacing_);
			_rect.origin.x = (gid % maxX) * (tileSize_.width + spacing_) + margin_;
			_rect.origin.y = (gid / maxX) * (tileSize_.height + spacing_) + margin_;
			return _rect;
		}

		public void setFirstGid(int gid) {
			firstGid_ = gid;
		}

		public void setImageSize(CGSize size) {
			imageSize_.set(size);
		}

		public void setImageSize(float imageWidth, float imageHeight) {
			imageSize_.set(imageWidth, imageHeight);
		}

		public void setMargin(int margin) {
			margin_ = margin;
		}

		public void setName(String tilesetName) {
			name_ = tilesetName;
		}

		public void setSourceImage(String source) {
			sourceImage_ = source;
		}

		public void setSpacing(int spacing) {
			spacing_ = spacing;
		}

		public void setTileSize(CGSize size) {
			tileSize_.set(size);
		}

		public void setTileSize(float tileWidth, float tileHeight) {
			tileSize_.set(tileWidth, tileHeight);
		}

		public String sourceImage() {
			return sourceImage_;
		}

		public int spacing() {
			return spacing_;
		}

		public CGSize tileSize() {
			return tileSize_;
		}
	}

	/**
	 * CCTMXLayerInfo contains the information about the layers like:
	 * "Name of the layer" and the tiles that belongs to the layer.
	 */
	public static class CCTMXLayerInfo extends NSObject {

		/**
		 * Filled by the parser with name, size, visibility, opacity, offset, properties and the
		 * decoded tile GIDs.
		 */
		protected String name_;
		protected CGSize layerSize_ = new CGSize();
		/**
		 * One GID per tile as decoded from the data element; it stays null if the layer had no
		 * base64 data or decoding failed.
		 */
		protected int[] tiles_;
		protected boolean ownTiles_;
		protected int minGID_;
		protected int maxGID_;
		protected int opacity_;
		protected boolean visible_;
		protected CGPoint offset_ = new CGPoint();
		protected NSDictionary properties_;

		@Override
		public void dealloc() {
			super.dealloc();
		}

		@Override
		public void init() {
			super.init();
			ownTiles_ = true;
			// minGID_ starts high and maxGID_ at 0 so a later scan can lower and raise them; this
			// parser sets neither.
			minGID_ = 100000;
			maxGID_ = 0;
			setName(null);
			tiles_ = null;
			offset_.set(CGGeometry.CGPointZero);
			// Each layer gets its own dictionary so property tags routed to this layer do not mix
			// with other layers.
			setProperties(new NSDictionary());
		}

		public CGSize layerSize() {
			return layerSize_;
		}

		public int maxGID() {
			return maxGID_;
		}

		public int minGID() {
			return minGID_;
		}

		public String name() {
			return name_;
		}

		public CGPoint offset() {
			return offset_;
		}

		public int opacity() {
			return opacity_;
		}

		public boolean ownTiles() {
			return ownTiles_;
		}

		public NSDictionary properties() {
			return properties_;
		}

		public void setLayerSize(CGSize size) {
			layerSize_.set(size);
		}

		public void setLayerSize(float _width, float _height) {
			layerSize_.set(_width, _height);
		}

		public void setMaxGID(int maxgid) {
			maxGID_ = maxgid;
		}

		public void setMinGID(int mingid) {
			minGID_ = mingid;
		}

		public void setName(String _name) {
			name_ = _name;
		}

		public void setOffset(CGPoint offs) {
			offset_.set(offs);
		}

		public void setOffset(float _x, float _y) {
			offset_.set(_x, _y);
		}

		public void setOpacity(int o) {
			opacity_ = o;
		}

		public void setOwnTiles(boolean own) {
			ownTiles_ = own;
		}

		public void setProperties(NSDictionary properties) {
			properties_ = properties;
		}

		/**
		 * Stores the array reference as given, without copying it.
		 */
		public void setTiles(int[] tiles) {
			tiles_ = tiles;
		}

		public void setVisible(boolean visible) {
			visible_ = visible;
		}

		public int[] tiles() {
			return tiles_;
		}

		public boolean visible() {
			return visible_;
		}
	}

}
