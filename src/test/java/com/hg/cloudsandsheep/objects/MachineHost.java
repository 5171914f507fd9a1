/*
 * Helpers shared by the machine tests: tap imitates a player's touch on an item sprite, and
 * sheepAt places a sheep where the ground collision checker finds it.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.CollisionChecker;

/** The player's tap on a machine and a sheep standing on the pasture, for the machine tests. */
public class MachineHost {

	/** A tap on the sprite as the scene gives it: tried, chosen, and let go. */
	public static void tap(ItemSprite sprite) {
		float x = sprite.mScreenPosition.x;
		// The touch point sits half the sprite's on-screen height above its screen position.
		float y = sprite.mScreenPosition.y + 0.5f * sprite.getSizeOnScreen().height;
		sprite.onTap(x, y);
		sprite.onTap(x, y);
		sprite.onRelease();
	}

	/** A sheep standing at a world point, where the collision checker finds it. */
	public static Sheep sheepAt(ItemHost pasture, float x, float y) {
		Sheep sheep = pasture.sheep();
		sheep.getWorldPosition().set(x, y);
		// Registering the sheep as JUST_SPAWNED puts it into the checker's chunks at its new
		// position, so position lookups return it.
		pasture.scene.collisionCheckerGround.positionUpdate(sheep, CollisionChecker.JUST_SPAWNED, 0);
		return sheep;
	}
}
