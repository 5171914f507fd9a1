package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Anything kept in the pasture's object list: positioned on screen and saved by its save key. */
public interface IPastureObject {

	/** Recomputes the screen position from the world position. */
	public void forcePositionUpdate();

	/** The current position on screen, in points. */
	public CGGeometry.CGPoint getScreenPosition();

	/** The size the object takes up on screen. */
	public CGGeometry.CGSize getSizeOnScreen();

	/** The key that PastureScene.createProperInstance maps back to this object's class. */
	public int getSaveKey();

	/** Restores the object's state; returns whether the object is valid. */
	public boolean read(DataInputStream stream) throws IOException;

	/** Stores the object's state. */
	public void write(DataOutputStream stream) throws IOException;
}
