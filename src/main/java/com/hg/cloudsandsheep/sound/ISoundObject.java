package com.hg.cloudsandsheep.sound;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * Source of a positional sound: its screen position sets pan and volume, and it is told when one
 * of its players has finished.
 */
public interface ISoundObject {

	/** Position on screen, in points. */
	public CGGeometry.CGPoint getScreenPosition();

	/** The player has finished; the object must drop its reference to it. */
	public void releaseSound(AbstractAudioPlayer player);
}
