/*
 * Keeps one process-wide map from frame names to CCSpriteFrame objects, filled from zwoptex plist
 * assets. addSpriteFramesWithFile reads the plist through dictionaryWithFile, works out the
 * texture path, gets the texture from CCTextureCache and passes both to
 * addSpriteFramesWithDictionary, which parses each frame's brace strings with floats. Lookups and
 * removals work on the same map by name, so frames from all plists share one namespace.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CCFileUtils;

import java.util.HashMap;

/** Singleton map from frame names to sprite frames, filled from the atlas plists. */
public class CCSpriteFrameCache extends NSObject {

	/**
	 * Created lazily by sharedSpriteFrameCache; after purgeSharedSpriteFrameCache the next call
	 * builds a new, empty cache.
	 */
	private static CCSpriteFrameCache sharedSpriteFrameCache_;

	private final HashMap<String, CCSpriteFrame> spriteFrames_ = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		if (sharedSpriteFrameCache_ == null) {
			sharedSpriteFrameCache_ = new CCSpriteFrameCache();
		}
		return sharedSpriteFrameCache_;
	}

	/** Drops the shared cache and its frames. */
	public static void purgeSharedSpriteFrameCache() {
		sharedSpriteFrameCache_ = null;
	}

	/**
	 * Adds the frames of a zwoptex plist asset (format 1 or 2), with the texture it names. The
	 * -hd plist is read when retina is on and the assets have one. The texture is the metadata's
	 * textureFileName, beside the plist, or else the plist's name with ".png".
	 */
	public void addSpriteFramesWithFile(String plist) {
		NSDictionary dict = dictionaryWithFile(plist);

		String texturePath = null;
		NSDictionary metadata = dict.objectForKey(NSDictionary.class, "metadata");
		if (metadata != null)
			texturePath = metadata.getStringValue("textureFileName");
		if (texturePath != null) {
			// The texture file name is joined to the plist's directory part, so it is looked up
			// beside the plist rather than at the asset root.
			texturePath = CCFileUtils.fixPath(CCFileUtils.stringByDeletingLastPathComponent(plist) + "/" + texturePath);
		} else {
			// Only a dot after the last slash counts as an extension: "a/hero.plist" gives
			// "a/hero.png", while "a.b/hero" has none and gives "a.b/hero.png".
			int dot = plist.lastIndexOf('.');
			texturePath = (dot > plist.lastIndexOf('/') ? plist.substring(0, dot) : plist) + ".png";
		}
		addSpriteFramesWithDictionary(dict, CCTextureCache.sharedTextureCache().addImage(texturePath));
	}

	/**
	 * Adds the frames of a zwoptex dictionary (format 1 or 2) on the texture. Format 1 has no
	 * rotated key. Rects, offsets and sizes are in pixels; a frame of a name that is already
	 * cached replaces it.
	 */
	void addSpriteFramesWithDictionary(NSDictionary dict, CCTexture2D texture) {
		NSDictionary metadata = dict.objectForKey(NSDictionary.class, "metadata");
		// A missing metadata dictionary counts as format 0, so it is rejected like any format
		// other than 1 or 2.
		int format = metadata == null ? 0 : metadata.getIntValue("format");
		if (format != 1 && format != 2)
			throw new IllegalArgumentException("cocos2d: unsupported zwoptex plist format " + format);

		NSDictionary frames = dict.objectForKey(NSDictionary.class, "frames");
		for (String name : frames.getKeys()) {
			NSDictionary frameDict = frames.objectForKey(NSDictionary.class, name);
			// After flattening by floats, frame holds x, y, width and height in that order; offset
			// and sourceSize hold two numbers each.
			float[] frame = floats(frameDict.getStringValue("frame"));
			float[] offset = floats(frameDict.getStringValue("offset"));
			float[] sourceSize = floats(frameDict.getStringValue("sourceSize"));

			CCSpriteFrame spriteFrame = CCSpriteFrame.frameWithTexture(texture,
					CGGeometry.CGRectMake(frame[0], frame[1], frame[2], frame[3]),
					frameDict.getBooleanValue("rotated"),
					CGGeometry.CGPointMake(offset[0], offset[1]),
					CGGeometry.CGSizeMake(sourceSize[0], sourceSize[1]));
			// put overwrites, so a name already loaded from another plist now points at this frame
			// and texture.
			spriteFrames_.put(name, spriteFrame);
		}
	}

	/** Removes the frames that the plist asset names; its texture stays in the texture cache. */
	public void removeSpriteFramesFromFile(String plist) {
		// Only the names are read from the plist; a cached frame with one of those names is
		// removed even if a different plist added it.
		NSDictionary frames = dictionaryWithFile(plist).objectForKey(NSDictionary.class, "frames");
		for (String name : frames.getKeys()) {
			spriteFrames_.remove(name);
		}
	}

	/** Returns the frame of that name, or null. */
	public CCSpriteFrame spriteFrameByName(String name) {
		return spriteFrames_.get(name);
	}

	private static NSDictionary dictionaryWithFile(String plist) {
		String path = CCFileUtils.fullPathFromRelativePath(plist);
		NSDictionary dict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), path);
		if (dict == null)
			throw new IllegalArgumentException("cocos2d: can't read the sprite frames of " + path);
		return dict;
	}

	/** The numbers of a zwoptex string such as "{{2,4},{30,16}}" or "{-1.5,0}". */
	private static float[] floats(String s) {
		// Example: "{{2,4},{30,16}}" loses its braces to become "2,4,30,16" and parses to {2, 4,
		// 30, 16}; the nesting is lost, so callers rely on element order.
		String[] parts = s.replace("{", "").replace("}", "").split(",");
		float[] values = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Float.parseFloat(parts[i].trim());
		}
		return values;
	}
}
