package com.hg.cloudsandsheep;

/**
 * Reference-counted loading and unloading of the texture atlases by id.
 */
public class TextureWatch {

	private static TextureWatch sInstance = null;

	public static TextureWatch getInstance() {
		if (sInstance == null) {
			sInstance = new TextureWatch();
		}
		return sInstance;
	}

	public static void unloadAll() {
		throw new UnsupportedOperationException("gap");
	}

	public void load(int textureId) {
		throw new UnsupportedOperationException("gap");
	}

	public void unload(int textureId) {
		throw new UnsupportedOperationException("gap");
	}

	public void unloadAsRequested() {
		throw new UnsupportedOperationException("gap");
	}
}
