/*
 * Files every registered object in one list per chunk and layer, so collision tests only look at
 * nearby chunks. The handle that positionUpdate returns records where an object is filed; a later
 * update, or remove, takes it out of that list without searching the grid. checkCollisions walks
 * layer 0 of each chunk against the neighbouring chunks and calls onCollide on both sides of every
 * overlapping pair. externalCollision and getBestFreeChunkId answer queries over the same grid.
 * Chunks are created on first use and are never dropped.
 */
package com.hg.cloudsandsheep.scenes;

import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;

/**
 * Grid of world chunks holding the ICollisionObjects of one height (ground or sky), in layers.
 * A chunk is a stripe of the world, chunk width wide and as deep as the pasture; chunk ids count
 * from 1 at the pasture's left edge, so chunk k spans x from (k-1) * width to k * width and chunk
 * 0 and below lie left of the pasture. Each object sits in the chunk of its centre.
 * Objects report their moves with positionUpdate; checkCollisions then tells touching objects
 * about each other: the objects of layer 0 (those that move about, like sheep) meet every layer,
 * the objects of the other layers (props, items) meet only those of layer 0.
 */
public class CollisionChecker {

	/**
	 * Registration handle of one object: the checker, chunk and layer it was last sorted into.
	 */
	public static class CollisionInfo {
		CollisionChecker mChecker;
		int mChunkId;
		int mLayer;
		/**
		 * The list the object was added to; kept so the object can be taken out of it directly.
		 */
		ArrayList<ICollisionObject> mList;
	}

	/** Handle of an object that is not registered yet. */
	public static final CollisionInfo JUST_SPAWNED = new CollisionInfo();

	/**
	 * Only read in getBestFreeChunkId, for the pasture width.
	 */
	private PastureScene mScene;
	private float mChunkWidth;
	/**
	 * Number of lists in every chunk; each layer passed to the methods must be below it.
	 */
	private int mLayerCount;

	/** The chunks by id, each one list of objects per layer; made when first used. */
	private SparseArray<ArrayList<ArrayList<ICollisionObject>>> mChunks =
			new SparseArray<ArrayList<ArrayList<ICollisionObject>>>();

	public CollisionChecker(PastureScene scene, float chunkWidth, int layerCount) {
		mScene = scene;
		mChunkWidth = chunkWidth;
		mLayerCount = layerCount;
	}

	/**
	 * Creates the chunk, with one empty list per layer, the first time an id is asked for, so
	 * callers never get null.
	 */
	private ArrayList<ArrayList<ICollisionObject>> getChunk(int chunkId) {
		ArrayList<ArrayList<ICollisionObject>> chunk = mChunks.get(chunkId);
		if (chunk == null) {
			chunk = new ArrayList<ArrayList<ICollisionObject>>(mLayerCount);
			for (int i = 0; i < mLayerCount; i++) {
				chunk.add(new ArrayList<ICollisionObject>());
			}
			mChunks.put(chunkId, chunk);
		}
		return chunk;
	}

	/**
	 * Sorts the object into the chunk of its current position on the given layer and returns the
	 * new handle. A handle of another checker (one the scene replaced) counts as not registered.
	 */
	public CollisionInfo positionUpdate(ICollisionObject object, CollisionInfo info, int layer) {
		int chunkId = getChunkId(object.getWorldPosition().x);
		// A handle from this checker is updated in place; an unchanged chunk and layer return at
		// once, so the object is never listed twice.
		if (info.mChecker == this) {
			if (info.mChunkId == chunkId && info.mLayer == layer) {
				return info;
			}
			// Taken out of its old list before it is filed again, so an object sits in at most one
			// list of this checker.
			info.mList.remove(object);
		} else {
			// the shared JUST_SPAWNED handle is never changed
			info = new CollisionInfo();
			info.mChecker = this;
		}
		info.mChunkId = chunkId;
		info.mLayer = layer;
		info.mList = getChunk(chunkId).get(layer);
		info.mList.add(object);
		return info;
	}

	/**
	 * Takes the object out of the chunk its handle names (the layer is the handle's).
	 */
	public void remove(ICollisionObject object, CollisionInfo info, int layer) {
		if (info.mChecker == this) {
			info.mList.remove(object);
		}
	}

	/**
	 * Tells every two touching objects about each other (both get onCollide). Objects touch when
	 * their circles overlap. Each object of layer 0 is tested against the objects of its own and
	 * the neighbouring chunks, so that objects near a chunk border meet too.
	 */
	public void checkCollisions() {
		// the ids first: an object may move to a new chunk while it is told about a collision
		int count = mChunks.size();
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = mChunks.keyAt(i);
		}
		for (int id : ids) {
			// The size is read again on every pass, since onCollide may add objects to this list
			// or remove them from it.
			ArrayList<ICollisionObject> movers = mChunks.get(id).get(0);
			for (int i = 0; i < movers.size(); i++) {
				ICollisionObject a = movers.get(i);
				// Layer 0 is tried in the own chunk and the right neighbour only; the left
				// neighbour's pairs were already tested when that chunk was walked. Example: with
				// movers in chunks 3 and 4, their pair is tested from chunk 3 with offset 1, and
				// not again from chunk 4.
				for (int offset = 0; offset <= 1; offset++) {
					ArrayList<ArrayList<ICollisionObject>> chunk = mChunks.get(id + offset);
					if (chunk == null)
						continue;
					// layer 0 against layer 0: each pair once, from the left chunk or the later index
					ArrayList<ICollisionObject> others = chunk.get(0);
					for (int j = (offset == 0) ? i + 1 : 0; j < others.size(); j++) {
						collide(a, others.get(j));
					}
				}
				// The other layers are tried in all three chunks, since their objects are never
				// walked as movers and each pair is met only from the mover's side.
				for (int offset = -1; offset <= 1; offset++) {
					ArrayList<ArrayList<ICollisionObject>> chunk = mChunks.get(id + offset);
					if (chunk == null)
						continue;
					for (int layer = 1; layer < mLayerCount; layer++) {
						ArrayList<ICollisionObject> others = chunk.get(layer);
						for (int j = 0; j < others.size(); j++) {
							collide(a, others.get(j));
						}
					}
				}
			}
		}
	}

	private void collide(ICollisionObject a, ICollisionObject b) {
		// An object met again in a neighbouring list is not tested against itself.
		if (a == b)
			return;
		CGGeometry.CGPoint pa = a.getWorldPosition();
		CGGeometry.CGPoint pb = b.getWorldPosition();
		float dx = pb.x - pa.x;
		float dy = pb.y - pa.y;
		float reach = a.getRadius() + b.getRadius();
		// Squared distances avoid a square root; touching exactly at the sum of the radii is no
		// collision. Example: radii 10 and 15 with centres 24 apart give 576 < 625, so both
		// objects are told.
		if (dx * dx + dy * dy < reach * reach) {
			a.onCollide(b);
			b.onCollide(a);
		}
	}

	/**
	 * The objects of the layer that reach into the area of the given radius around (x, y). Depth
	 * counts factor times as much as width, so a factor of 2 makes the area an ellipse half as
	 * deep as it is wide. An object reaches in when the area, grown by the object's radius, holds
	 * its centre.
	 */
	public ArrayList<ICollisionObject> externalCollision(float x, float y, float radius, float factor, int layer) {
		ArrayList<ICollisionObject> result = new ArrayList<ICollisionObject>();
		// objects are sorted by their centre, so one more chunk on each side for their radius
		int first = getChunkId(x - radius) - 1;
		int last = getChunkId(x + radius) + 1;
		for (int id = first; id <= last; id++) {
			ArrayList<ArrayList<ICollisionObject>> chunk = mChunks.get(id);
			if (chunk == null)
				continue;
			ArrayList<ICollisionObject> objects = chunk.get(layer);
			for (int i = 0, s = objects.size(); i < s; i++) {
				ICollisionObject o = objects.get(i);
				CGGeometry.CGPoint p = o.getWorldPosition();
				float dx = p.x - x;
				// Only dy is stretched by factor; the object's radius adds to the reach
				// unstretched.
				float dy = (p.y - y) * factor;
				float reach = radius + o.getRadius();
				if (dx * dx + dy * dy < reach * reach) {
					result.add(o);
				}
			}
		}
		return result;
	}

	/**
	 * The chunk containing world x, moved by offset chunks, as one list per layer. The lists are
	 * the checker's own; the caller only reads them.
	 */
	public ArrayList<ArrayList<ICollisionObject>> getChunkFor(float x, int offset) {
		// Goes through getChunk, so a chunk that is not there yet is made, empty, rather than
		// returned as null.
		return getChunk(getChunkId(x) + offset);
	}

	/** The id of the chunk containing world x (1 for the first chunk of the pasture). */
	public int getChunkId(float x) {
		// Floor rather than a plain cast, so x just left of 0 falls into chunk 0. Example: with
		// width 100, x -30 gives floor(-0.3) + 1 = 0, and x 250 gives 3.
		return (int) Math.floor(x / mChunkWidth) + 1;
	}

	/**
	 * Where a new object fits best: the middle of the longest stretch of at least minChunks
	 * chunks of the pasture that hold no object on the layer, as a position in chunk ids (chunk k
	 * spans k to k+1, so the world x of a position p is (p-1) * chunk width). -1 if there is no
	 * such stretch.
	 */
	public float getBestFreeChunkId(int minChunks, int layer) {
		// A part of a chunk at the right edge counts as a whole chunk.
		int chunkCount = (int) Math.ceil(mScene.getPastureWidth() / mChunkWidth);
		int bestStart = -1;
		int bestLength = 0;
		int start = -1;
		// Runs one id past the last chunk, which always counts as taken, so a stretch that reaches
		// the pasture's right edge is closed and measured too.
		for (int id = 1; id <= chunkCount + 1; id++) {
			ArrayList<ArrayList<ICollisionObject>> chunk = mChunks.get(id);
			boolean free = id <= chunkCount && (chunk == null || chunk.get(layer).isEmpty());
			if (free) {
				if (start < 0)
					start = id;
			} else if (start >= 0) {
				int length = id - start;
				// Only a strictly longer stretch replaces the best, so of equal stretches the
				// leftmost wins.
				if (length > bestLength) {
					bestLength = length;
					bestStart = start;
				}
				start = -1;
			}
		}
		// The test for 0 catches a minChunks of 0 or less when no chunk is free.
		if (bestLength < minChunks || bestLength == 0) {
			return -1;
		}
		// Example: free chunks 3 to 6 give start 3, length 4 and 3 + 2 = 5, the border between
		// chunks 4 and 5, which is world x 4 * chunk width.
		return bestStart + bestLength * 0.5f;
	}

	public float getWorldChunkWidth() {
		return mChunkWidth;
	}
}
