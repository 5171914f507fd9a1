/*
 * Maps asset names to the files to load, and normalises paths. With a content scale factor of 2,
 * fullPathFromRelativePath probes the assets for an -hd name and ccRemoveHDSuffixFromFile maps
 * such a name back. Both find the extension through extensionStart, so a dot in a folder name is
 * not taken for one.
 */
package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCMacros;

import java.io.IOException;
import java.util.ArrayList;

/** Asset path helpers: relative paths, the -hd suffix of retina files and path components. */
public class CCFileUtils {

	/** Suffix of the files made for the retina display (content scale factor 2). */
	private static final String CC_RETINA_DISPLAY_FILENAME_SUFFIX = "-hd";

	/** Returns the asset path for a relative file name, choosing the -hd file when retina is on. */
	public static String fullPathFromRelativePath(String relPath) {
		// The -hd file is used only if the assets have one; otherwise the normal file is loaded
		// and shows at half its size in points.
		if (CCMacros.CC_CONTENT_SCALE_FACTOR() == 2) {
			// For "ui/a.png" dot is 4 and the probe is "ui/a-hd.png"; "ui.v2/a" has no extension,
			// so the suffix goes at the end: "ui.v2/a-hd".
			int dot = extensionStart(relPath);
			String hdPath = relPath.substring(0, dot) + CC_RETINA_DISPLAY_FILENAME_SUFFIX + relPath.substring(dot);
			try {
				// Opening and closing the stream serves only as an existence check; any
				// IOException, not only a missing file, falls back to relPath.
				ResHandler.getResources().getAssets().open(hdPath).close();
				return hdPath;
			} catch (IOException e) {
				// no -hd version
			}
		}
		return relPath;
	}

	/** Returns the file name without its -hd suffix. */
	public static String ccRemoveHDSuffixFromFile(String path) {
		// Only with retina on: "ui/a-hd.png" then gives "ui/a.png", so an -hd name and the plain
		// name share one cache key.
		if (CCMacros.CC_CONTENT_SCALE_FACTOR() == 2) {
			int dot = extensionStart(path);
			String name = path.substring(0, dot);
			if (name.endsWith(CC_RETINA_DISPLAY_FILENAME_SUFFIX))
				return name.substring(0, name.length() - CC_RETINA_DISPLAY_FILENAME_SUFFIX.length()) + path.substring(dot);
		}
		return path;
	}

	/** Index of the extension's dot in the last component, or the length if it has none. */
	private static int extensionStart(String path) {
		int dot = path.lastIndexOf('.');
		// Without a slash the second lastIndexOf gives -1, so any dot counts: "a.b.png" gives 3.
		return dot > path.lastIndexOf('/') ? dot : path.length();
	}

	/** Normalises a path ("a/./b", "a/../b", doubled separators). */
	public static String fixPath(String path) {
		// Asset paths are relative, so empty components (also a leading separator) are dropped,
		// and ".." above the top is dropped too: "/maps/../img.png" gives "img.png".
		ArrayList<String> parts = new ArrayList<String>();
		// split drops trailing empty strings and the loop skips the other empty ones, so "a//b/"
		// gives "a/b".
		for (String part : path.split("/")) {
			if (part.length() == 0 || part.equals("."))
				continue;
			if (part.equals("..")) {
				if (!parts.isEmpty())
					parts.remove(parts.size() - 1);
			} else {
				parts.add(part);
			}
		}
		// Input made only of separators, dots or surplus ".." gives "".
		return String.join("/", parts);
	}

	/** Returns the path without its last component ("maps/a.tmx" gives "maps"). */
	public static String stringByDeletingLastPathComponent(String path) {
		// A name without a folder gives "".
		int slash = path.lastIndexOf('/');
		// A leading slash alone, as in "/a.tmx", also gives "".
		return slash < 0 ? "" : path.substring(0, slash);
	}
}
