package com.hg.android.cocos2d;

/**
 * Build switches of the engine (compile-time constants, as in cocos2d's ccConfig.h).
 */
public class ccConfig {

	/** The director draws the FPS counter with a CCLabelAtlas (fps_images.png). */
	public static final boolean CC_DIRECTOR_FAST_FPS = true;

	/** Texture coordinates are not stretched by half a texel to hide seams. */
	public static final boolean CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL = false;

	/** Batched sprites keep sub-pixel vertex positions instead of rounding to whole pixels. */
	public static final boolean CC_SPRITEBATCHNODE_RENDER_SUBPIXEL = true;

	/** No debug outline is drawn around sprites. */
	public static final boolean CC_SPRITE_DEBUG_DRAW = false;
}
