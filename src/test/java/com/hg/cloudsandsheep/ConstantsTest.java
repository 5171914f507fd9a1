package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** The shared fonts come from the assets, and each name pool has the 50 distinct names PastureScene draws from. */
@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

	@Test
	public void fontsLoadAndNamePoolsHoldFiftyDistinctNames() {
		Constants constants = new Constants(Robolectric.buildActivity(MainGroup.class).get());
		assertNotNull(constants.fontRegular);
		assertNotNull(constants.fontBold);
		assertNotNull(constants.fontMainMenuSign);

		for (String[] names : new String[][] { constants.namesMale, constants.namesFemale }) {
			assertTrue(names.length >= 50);
			assertEquals(50, new HashSet<String>(Arrays.asList(names).subList(0, 50)).size());
		}
	}
}
