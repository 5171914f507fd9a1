/*
 * Checks FlockPermissions without a scene: when the thirst and sunray gates open from flock size,
 * and how the permissions survive a write and read of the save block. Setters are called in the
 * order the game would meet them, and the getters show the derived grants.
 */
package com.hg.cloudsandsheep.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;

/** The progression gates of a pasture: what the signs grant, what follows, and save block 15. */
public class FlockPermissionsTest {

	@Test
	public void thirstAndSunraysComeOnceAFlockThatNeedsFoodHasFourSheep() {
		FlockPermissions permissions = new FlockPermissions(null);
		// A flock of five grants nothing by itself while food is not yet needed.
		permissions.setFlockSize(5);
		assertFalse(permissions.getPermissionNeedDrink());
		permissions.setFlockSize(3);

		permissions.setPermissionNeedFood(true);
		assertFalse(permissions.getPermissionNeedDrink());
		assertFalse(permissions.getPermissionSunray());
		// Once food is needed, four sheep are enough to grant both thirst and sunrays.
		permissions.setFlockSize(4);
		assertTrue(permissions.getPermissionNeedDrink());
		assertTrue(permissions.getPermissionSunray());
		// once granted it stays
		permissions.setFlockSize(2);
		assertTrue(permissions.getPermissionNeedDrink());
	}

	@Test
	public void thePermissionsComeBackFromTheSaveBlock() throws IOException {
		FlockPermissions permissions = new FlockPermissions(null);
		// Defaults before anything is set: cloud category 4 and no flower props.
		assertEquals(4, permissions.getMaxCloudSizeCategory());
		assertEquals(0, permissions.getCountPropFlower());
		permissions.setPermissionTailshot(true);
		permissions.setPermissionFlower(true);
		permissions.setPermissionShop(true);
		permissions.setMaxCloudSizeByPlayer(8);
		permissions.setMaxCloudSizeByGame(16);
		// A loaded copy must write back the same bytes, and the derived values must return with
		// it.
		byte[] block = permissions.writeBlock();

		FlockPermissions loaded = new FlockPermissions(null);
		loaded.readBlock(block);
		assertArrayEquals(block, loaded.writeBlock());
		assertTrue(loaded.getPermissionTailshot());
		assertFalse(loaded.getPermissionHappySheep());
		assertTrue(loaded.getPermissionShopIcon());
		// No flower count is set directly; the 2 comes from the flower permission.
		assertEquals(2, loaded.getCountPropFlower());
		assertEquals(8, loaded.getMaxCloudSizeByPlayer());
		// The reported category is the game's limit of 16, not the player's 8.
		assertEquals(16, loaded.getMaxCloudSizeCategory());

		FlockPermissions skipped = new FlockPermissions(null);
		// Skipping the tutorial grants the late permissions and raises the player's cloud limit to
		// 16.
		skipped.skipTutorial();
		assertTrue(skipped.getPermissionNeedDrink() && skipped.getPermissionScreenshotCamera());
		assertEquals(16, skipped.getMaxCloudSizeByPlayer());
	}
}
