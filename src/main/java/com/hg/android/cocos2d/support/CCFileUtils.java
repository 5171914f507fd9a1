package com.hg.android.cocos2d.support;

/** Asset path helpers: relative paths, the -hd suffix of retina files and path components. */
public class CCFileUtils {

	/** Returns the asset path for a relative file name, choosing the -hd file when retina is on. */
	public static String fullPathFromRelativePath(String relPath) {
		throw new UnsupportedOperationException("gap");
	}

	/** Returns the file name without its -hd suffix. */
	public static String ccRemoveHDSuffixFromFile(String path) {
		throw new UnsupportedOperationException("gap");
	}

	/** Normalises a path ("a/./b", "a/../b", doubled separators). */
	public static String fixPath(String path) {
		throw new UnsupportedOperationException("gap");
	}

	/** Returns the path without its last component ("maps/a.tmx" gives "maps"). */
	public static String stringByDeletingLastPathComponent(String path) {
		throw new UnsupportedOperationException("gap");
	}
}
