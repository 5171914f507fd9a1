/*
 * Checks TextureWatch, which loads texture bundles by id into the shared sprite frame cache and
 * unloads them. One test loads every listed bundle and checks sample frames by name. It then uses
 * reflection to check every frame the graphics supply classes hand out, unloads everything and
 * checks the frames are gone. The other test checks that unload only marks a bundle, that a later
 * load clears the mark, and that unloadAsRequested removes what stays marked. setUp resets the
 * stage and the watch so each test starts with no bundles loaded.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.GLStage;
import com.hg.cloudsandsheep.menu.MenuGraphics;
import com.hg.cloudsandsheep.objects.CloudGraphics;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.props.PropFrameSupply;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.BlackSheepFramesFemale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.BlackSheepFramesMale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepFramesFemale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepFramesMale;
import com.hg.cloudsandsheep.shop.ShopFrameSupply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/** The texture bundles: the frames the code asks for, served while loaded and gone when unloaded. */
@RunWith(RobolectricTestRunner.class)
public class TextureWatchTest {

	/** Bundle ids and some frame names the code asks for from each, literal or built. */
	private static final Object[][] BUNDLES = {
		{ 1, "shadow1_3_normal.png", "empty.png" },
		{ 2, "loading_clouds_1.png", "menu_walking_e03_blinking2.png", "sign_content_025.png", "score_panel07.png" },
		{ 3, "but_screenshot.png", "score_7.png", "shop1_witch.png", "purchases_noadvertising.png", "speech_bar2.png", "shop_arrow_fade.png" },
		{ 4, "cloud_s16_warning.png", "cloud_s08_right3.png", "black_cloud_birth1_07.png", "lightning.png" },
		{ 5, "fx03_01.png", "fx17_04.png" },
		{ 6, "tree_3.png", "items1_strawberry2_03.png", "odds_castle_3.png", "bg3_stones07.png" },
		{ 7, "surprisecake_bite_05.png" },
		{ 8, "sign_challenge_wet_dreams.png", "signicon_28.png" },
		{ 10, "bg1_l3_8.png", "bg2_l3_4.png", "ruin05.png", "hut_2.png" },
		{ 11, "bg3_cactus06.png", "bg3_l3_4.png" },
		{ 12, "bg4_plant12.png", "bg4_l3_3.png" },
		{ 13, "sheep_black_body_idle.png" },
		{ 14, "bg5_l1_10.png" },
		{ 15, "bg_soccer_l3b.png" },
		{ 17, "statistic_chart05.png", "happycamera_e01_open.png" },
		{ 18, "bg_halloween_l1_01.png", "moon.png", "items1_horrortree3.png" },
		{ 19, "bg8_l2_4.png", "birdhouse.png" },
		{ 20, "bg9_l3_03.png", "jelly.png" },
	};

	/**
	 * Taken fresh in setUp, after unloadAll, so no state is carried over from an earlier test.
	 */
	private TextureWatch mWatch;

	@Before
	public void setUp() {
		// a director with a GL view, which the textures are made with
		GLStage.setUp();
		TextureWatch.unloadAll();
		mWatch = TextureWatch.getInstance();
	}

	private static CCSpriteFrame frame(String name) {
		// A null result means the name is not in the cache; this is how the tests tell loaded from
		// unloaded.
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	/** Every public getter without arguments hands out frames, none null. */
	private static void assertServed(Object supply) throws Exception {
		for (Method getter : supply.getClass().getMethods()) {
			// Only public instance getters without parameters are called. getMethods includes
			// inherited ones such as getClass, whose value is neither a list nor a frame and so is
			// not checked.
			if (!getter.getName().startsWith("get") || getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers())) {
				continue;
			}
			Object value = getter.invoke(supply);
			String what = supply.getClass().getSimpleName() + "." + getter.getName();
			// Animations are checked through their frames and arrays as lists, so one loop checks
			// every element.
			if (value instanceof CCAnimation) {
				value = ((CCAnimation) value).frames();
			}
			if (value instanceof CCSpriteFrame[]) {
				value = Arrays.asList((CCSpriteFrame[]) value);
			}
			if (value instanceof List) {
				for (Object element : (List<?>) value) {
					assertNotNull(what, element);
				}
			} else if (getter.getReturnType() == CCSpriteFrame.class) {
				assertNotNull(what, value);
			}
		}
	}

	@Test
	public void eachBundleServesTheFramesOfTheCodeUntilItIsUnloaded() throws Exception {
		for (Object[] bundle : BUNDLES) {
			mWatch.load((Integer) bundle[0]);
			for (int i = 1; i < bundle.length; i++) {
				assertNotNull(bundle[i] + " of bundle " + bundle[0], frame((String) bundle[i]));
			}
		}
		// Kept in its own variable because the scenario icons below need a getter with a
		// parameter.
		ItemGraphics items = new ItemGraphics();
		Object[] supplies = { new MenuGraphics(), items, new SheepFramesMale(), new SheepFramesFemale(),
				new BlackSheepFramesMale(), new BlackSheepFramesFemale(), new PropFrameSupply(),
				new ShopFrameSupply(), new CloudGraphics() };
		for (Object supply : supplies) {
			assertServed(supply);
		}
		// Scenario icons 0 to 15 come from a getter with a parameter, which the reflection loop
		// skips.
		for (int scenario = 0; scenario <= 15; scenario++) {
			assertNotNull(items.getLevelScenarioIcon(scenario));
		}

		for (Object[] bundle : BUNDLES) {
			mWatch.unload((Integer) bundle[0]);
		}
		// unload only marks a bundle. Nothing leaves the cache until this sweep, after which every
		// sample frame must be null.
		mWatch.unloadAsRequested();
		for (Object[] bundle : BUNDLES) {
			for (int i = 1; i < bundle.length; i++) {
				assertNull(bundle[i] + " of bundle " + bundle[0], frame((String) bundle[i]));
			}
		}
	}

	@Test
	public void anUnloadIsOnlyAMarkThatALoadTakesBackAndTheSweepCarriesOut() {
		// the level change: every scenario bundle marked, the needed one loaded, then the sweep
		mWatch.load(11);
		mWatch.load(12);
		// 11 and 12 are marked, and 14 is marked though never loaded. The second load of 11 clears
		// its mark, so the sweep removes only 12.
		mWatch.unload(11);
		mWatch.unload(12);
		mWatch.unload(14);
		mWatch.load(11);
		mWatch.unloadAsRequested();
		assertNotNull(frame("bg3_cactus01.png"));
		assertNull(frame("bg4_plant01.png"));
		assertNull("a bundle not loaded is not loaded by its unload", frame("bg5_l2_1.png"));

		// a purged frame cache holds no bundle, so a load fills it again
		CCSpriteFrameCache.purgeSharedSpriteFrameCache();
		mWatch.load(11);
		// The watch still has 11 as loaded, yet this load refills the cache.
		assertNotNull(frame("bg3_cactus01.png"));

		TextureWatch.unloadAll();
		assertNull(frame("bg3_cactus01.png"));
		// unloadAll replaces the instance, so a watch held from before is not the one getInstance
		// now returns.
		assertNotSame(mWatch, TextureWatch.getInstance());
	}
}
