/*
 * Writes the objects into one byte array and reads them back into the given list in saved order.
 * write first buffers each object's own bytes in a second, reusable stream, so that their length
 * can go before them. read cuts each slice out by that length and hands it to a fresh instance
 * made from the key.
 */
package com.hg.cloudsandsheep.saves;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serialises the pasture object list (save block 10): each object by its save key and its own
 * write/read; PastureScene.createProperInstance rebuilds the objects when reading.
 * 
 * Layout: [int count], then per object [int save key][int length][length bytes of its write].
 * The length lets the reader step over an object whose key makes no instance (an unknown key,
 * a key without a class such as a rocket's, or the plane outside its scenario).
 */
public class SaveGame {

	public byte[] write(PastureScene scene, ArrayList<IPastureObject> objects) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		ByteArrayOutputStream objectBytes = new ByteArrayOutputStream();
		DataOutputStream objectOut = new DataOutputStream(objectBytes);

		out.writeInt(objects.size());
		for (int i = 0, s = objects.size(); i < s; i++) {
			IPastureObject o = objects.get(i);
			// The buffer is shared by all objects; reset drops the previous object's bytes, so the
			// length written below is this object's alone.
			objectBytes.reset();
			o.write(objectOut);
			// Flushed before size() is read, so the length covers everything the object wrote.
			objectOut.flush();
			out.writeInt(o.getSaveKey());
			out.writeInt(objectBytes.size());
			objectBytes.writeTo(out);
		}
		out.flush();
		return bos.toByteArray();
	}

	public void read(byte[] data, PastureScene scene, ArrayList<IPastureObject> objects) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			int key = in.readInt();
			// The whole slice is read even when no instance comes of it, which leaves the stream
			// at the next object's key; a truncated array makes readFully throw EOFException.
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			// Null for a key that makes no instance; the object's own read then decides whether it
			// is kept.
			IPastureObject o = scene.createProperInstance(key);
			// an object that finds itself no longer valid is left out of the pasture
			if (o != null && o.read(new DataInputStream(new ByteArrayInputStream(bytes)))) {
				objects.add(o);
			}
		}
	}
}
