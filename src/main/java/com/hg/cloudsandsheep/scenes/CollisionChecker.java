package com.hg.cloudsandsheep.scenes;

import java.util.ArrayList;

/**
 * Grid of world chunks holding the ICollisionObjects of one height (ground or sky), in layers.
 * Objects report their moves with positionUpdate; checkCollisions then tells colliding objects
 * about each other.
 */
public class CollisionChecker {

	/**
	 * Registration handle of one object: the chunk it was last sorted into.
	 */
	public static class CollisionInfo {
	}

	/** Handle of an object that is not registered yet. */
	public static final CollisionInfo JUST_SPAWNED = new CollisionInfo();

	private PastureScene mScene;
	private float mChunkWidth;
	private int mLayerCount;

	public CollisionChecker(PastureScene scene, float chunkWidth, int layerCount) {
		mScene = scene;
		mChunkWidth = chunkWidth;
		mLayerCount = layerCount;
	}

	/**
	 * Sorts the object into the chunk of its current position on the given layer and returns the
	 * new handle.
	 */
	public CollisionInfo positionUpdate(ICollisionObject object, CollisionInfo info, int layer) {
		throw new UnsupportedOperationException("gap");
	}

	public void remove(ICollisionObject object, CollisionInfo info, int layer) {
		throw new UnsupportedOperationException("gap");
	}

	public void checkCollisions() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * The objects of the layer within the area of the given radius around (x, y); factor shapes
	 * the area.
	 */
	public ArrayList<ICollisionObject> externalCollision(float x, float y, float radius, float factor, int layer) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * The chunk containing world x, as one list per layer.
	 */
	public ArrayList<ArrayList<ICollisionObject>> getChunkFor(float x, int layer) {
		throw new UnsupportedOperationException("gap");
	}

	public int getChunkId(float x) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * The id of the best chunk with no object of the given type on the layer, or -1.
	 */
	public float getBestFreeChunkId(int type, int layer) {
		throw new UnsupportedOperationException("gap");
	}

	public float getWorldChunkWidth() {
		return mChunkWidth;
	}
}
