package com.hg.android.cocos2d;

/** Bitmap-font label. The engine loads no bitmap fonts, so only the cache purge exists. */
public class CCLabelBMFont {

	/** Purges the cached font configurations; none are ever cached here. */
	public static void purgeCachedData() {
	}
}
