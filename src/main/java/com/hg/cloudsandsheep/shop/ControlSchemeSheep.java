/*
 * Abstract callbacks of a highlight owner: updateHighlight says whether a given sheep should stay
 * highlighted, and cancelHighlight drops a sheep whose highlight ended on its own side.
 */
package com.hg.cloudsandsheep.shop;

import com.hg.cloudsandsheep.objects.sheep.Sheep;

/**
 * Control scheme of a shop item aimed at sheep: keeps the highlight of the sheep it targets.
 */
public abstract class ControlSchemeSheep {

	/**
	 * Updates the highlight of the sheep; returns false once the sheep is no longer highlighted.
	 */
	public abstract boolean updateHighlight(float delta, Sheep sheep);

	public abstract void cancelHighlight(Sheep sheep);
}
