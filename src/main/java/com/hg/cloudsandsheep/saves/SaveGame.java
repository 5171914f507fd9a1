package com.hg.cloudsandsheep.saves;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Serialises the pasture object list (save block 10): each object by its save key and its own
 * write/read; PastureScene.createProperInstance rebuilds the objects when reading.
 */
public class SaveGame {

	public byte[] write(PastureScene scene, ArrayList<IPastureObject> objects) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public void read(byte[] data, PastureScene scene, ArrayList<IPastureObject> objects) throws IOException {
		throw new UnsupportedOperationException("gap");
	}
}
