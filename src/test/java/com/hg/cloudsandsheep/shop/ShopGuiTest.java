/*
 * Exercises the shop GUI through taps and drags on the running game. It also holds the helpers the
 * other shop tests share: toPasture plays from the main menu into a new pasture, use drags an item
 * out of the first quick slot, and tapMiddle and screen touch and read the scene. The helpers turn
 * node-local points into GL world points (origin bottom left) and flip y with height() before
 * calling Host, whose tap and drag take screen points with y growing downward. The tests cover
 * opening the shop from the selected slot, taking an item with OK, refusing a locked item, the
 * purchases tab, and saving the shop tutorial's progress.
 */
package com.hg.cloudsandsheep.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Screen;
import com.hg.cloudsandsheep.menu.MainMenuScene;
import com.hg.cloudsandsheep.menu.MenuHost;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.player.Progression;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.FrameworkWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Job 30: the shop, opened from the quick-slot bar, and the item taken from it used on the pasture. */
@RunWith(RobolectricTestRunner.class)
public class ShopGuiTest {

	/**
	 * Shop item id of the tornado, which costs 5 stars on the pasture.
	 */
	private static final int TORNADO = 42;
	/**
	 * Image name of the OK button, looked for in the screen text to tell whether OK is shown.
	 */
	private static final String OK = "shop_button_ok1.png";

	@Test
	public void theSelectedSlotOpensTheShopAndTheItemTakenThereIsPlacedOnThePasture() {
		Host host = Host.start();
		PastureScene scene = toPasture(host);
		// the shop sign of the tutorial, read, grants the shop
		scene.flockPermissions.setPermissionShop(true);
		Sign sign = scene.signManager.getSign(SignManager.SIGN_ID_SHOP);
		sign.setState(SignManager.SIGN_STATE_ACTIVE_READ);
		// First child of the first slot node: the slot's tile, which both taps and the later drag
		// use.
		CCNode slot = scene.qBar.getNode().children().get(0).children().get(0);

		// a tap selects the slot, the next opens the shop at its item
		tapMiddle(host, slot);
		// The first tap only selects the slot, and the second, on the selected slot, opens the
		// shop.
		tapMiddle(host, slot);
		ShopGui shop = scene.shopGui;
		assertTrue(shop.isOpen());

		// the objects' tab shows the tornado first; its tile is chosen, then OK takes it
		CCSpriteFrame tornado = ItemContainer.getInstance().getItemById(TORNADO).getIcon();
		// The tornado's icon is found three times in turn: as the tab icon in the left part, as
		// the tile in the category grid, and then the OK button found by its frame.
		tapMiddle(host, MenuHost.find(shop.getLeftPart(), tornado));
		tapMiddle(host, MenuHost.find(shop.getCategorySelect(), tornado));
		tapMiddle(host, MenuHost.find(shop, new ShopFrameSupply().getButtonOk()));
		assertFalse(shop.isOpen());
		// The item taken becomes the shop access item of slot 0, which the taps above had
		// selected.
		assertEquals(TORNADO, scene.qBar.getShopAccessItem().getId());
		assertTrue("taking an item solves the shop sign", sign.isSolved());

		// dragged onto the pasture, the tornado blows there and costs its 5 stars
		int stars = scene.hud.getHappyPoints();
		CGGeometry.CGPoint from = slot.convertToWorldSpace(CGGeometry.CGPointMake(25, 30));
		host.drag(from.x, height() - from.y, 200, 250, 0.3);
		// The 5 stars come off when the drag ends on the ground at (200, 250).
		assertEquals(stars - 5, scene.hud.getHappyPoints());
		assertTrue(scene.getActionByTag(99) instanceof ActionTornado);
	}

	@Test
	public void thePurchasesHaveNoDescriptionAndALockedItemIsNamedButNotTaken() {
		Host host = Host.start();
		PastureScene scene = toPasture(host);
		ShopGui shop = scene.shopGui;
		// Slot 0 is selected so that its shop access item can be checked at the end: it stays 18
		// if nothing is taken.
		scene.qBar.selectSlot(0);
		// Quoted, since the screen text writes image names in quotes.
		String ok = "\"" + OK + "\"";

		// the HUD's way in: a purchase that no category shows opens the purchases (big tiles),
		// without OK
		shop.openShop();
		// Item 1004 is a star bundle. startWithItem opens the shop at the category that lists it,
		// and one frame then builds the tiles.
		shop.startWithItem(ItemContainer.getInstance().getItemById(1004));
		host.frame();
		CCSprite purchase = MenuHost.find(shop.getCategorySelect(), ItemContainer.getInstance().getItemsFor(4).get(0).c.getIcon());
		// The purchases use big tiles, 75 wide, against the 50 of a normal tile in
		// ShopItemDisplayTest.
		assertEquals(75, purchase.parent().contentSize().width, 0);
		assertFalse(screen(host).contains(ok));

		// the garden's tab; a tap on a locked item names it, with OK dimmed
		tapMiddle(host, MenuHost.find(shop.getLeftPart(), ItemContainer.getInstance().getItemsFor(2).get(0).c.getIcon()));
		// Keeps the last locked item of category 2. If that category had none, locked would stay
		// null and the lookup below would fail.
		ShopItem locked = null;
		for (ItemContainer.CategoryInfo info : ItemContainer.getInstance().getItemsFor(2)) {
			if (!info.c.isAvailable()) {
				locked = info.c;
			}
		}
		CCSprite tile = MenuHost.find(shop.getCategorySelect(), locked.getIcon());
		tapMiddle(host, tile);
		assertTrue(screen(host).contains("text \"" + locked.getName() + "\""));
		CCSprite okButton = MenuHost.find(shop, new ShopFrameSupply().getButtonOk());
		// Only the red part is compared: OK takes the locked colour while the chosen item is
		// locked.
		assertEquals(ShopItemDisplay.COLOR_LOCKED.r, okButton.color().r);

		// taken neither by OK nor by a second tap
		tapMiddle(host, okButton);
		tapMiddle(host, tile);
		assertTrue(shop.isOpen());
		// Still 18, so neither the dimmed OK nor a second tap on the locked tile took the item.
		assertEquals(18, scene.qBar.getShopAccessItem().getId());
	}

	@Test
	public void theTutorialsProgressIsSavedUntilItIsFinished() throws Exception {
		// A pasture scene without a running Host is enough to build and save a ShopGui.
		PastureScene scene = Progression.pasture().scene;
		ShopGui shop = new ShopGui(scene, new ShopFrameSupply());
		shop.init();
		// Only the category tooltip is removed before the save, leaving the item tooltip for the
		// loaded GUI.
		shop.tutorialNode.removeTooltip(ShopTutorialNode.TOOLTIP_CATEGORY);

		ShopGui loaded = new ShopGui(scene, new ShopFrameSupply());
		loaded.init();
		loaded.readBlock(shop.saveBlock());
		loaded.tutorialNode.removeTooltip(ShopTutorialNode.TOOLTIP_ITEM);
		// The tutorial node is gone only once both tooltips are removed, so the first removal must
		// have travelled through the block.
		assertNull(loaded.tutorialNode);

		ShopGui again = new ShopGui(scene, new ShopFrameSupply());
		again.init();
		again.readBlock(loaded.saveBlock());
		// A finished tutorial stays finished after one more save and load.
		assertNull(again.tutorialNode);
	}

	/**
	 * MainGroup played from its start to a new pasture: the main menu (privacy answered before),
	 * its Start, the loading screen, and the stars of a new pasture flown into the HUD.
	 */
	public static PastureScene toPasture(Host host) {
		FrameworkWrapper.setGDPRConsent(2);
		waitFor(host, MainMenuScene.class);
		host.frames(0.3);
		// The first touchable of the main menu is the Start tapped here.
		tapMiddle(host, host.activity.getMenuScene().getTouchables().get(0));
		waitFor(host, PastureScene.class);
		PastureScene scene = (PastureScene) CCDirector.sharedDirector().runningScene();
		// Waits at most 300 frames for the stars to reach the HUD. It returns the scene even if
		// they never arrive, so callers may still see 0.
		for (int i = 0; i < 300 && scene.hud.getHappyPoints() == 0; i++) {
			host.frame();
		}
		return scene;
	}

	/**
	 * The item, put into the first quick slot as the shop does, dragged from there to a point
	 * of the scene (GL points, origin bottom left).
	 */
	public static void use(Host host, PastureScene scene, int itemId, float x, float y) {
		scene.qBar.selectSlot(0);
		scene.qBar.setShopAccessItem(itemId);
		// The slot node's point (-25, -30) is used here, while the other helpers use (25, 30) of
		// the tile inside the slot.
		CGGeometry.CGPoint from = scene.qBar.getNode().children().get(0).convertToWorldSpace(CGGeometry.CGPointMake(-25, -30));
		// Both ends are flipped because callers pass GL points here, unlike QuickslotBarTest.drag,
		// whose target is a screen point.
		host.drag(from.x, height() - from.y, x, height() - y, 0.3);
	}

	/** The sheep nearest to the middle of the screen, away from the edges that scroll. */
	public static Sheep sheepInTheMiddle(PastureScene scene) {
		Sheep best = null;
		for (Sheep sheep : scene.getSheepList()) {
			// x 200 is taken as the middle. On a tie the earlier sheep stays, and an empty flock
			// returns null.
			if (best == null || Math.abs(sheep.getScreenPosition().x - 200) < Math.abs(best.getScreenPosition().x - 200)) {
				best = sheep;
			}
		}
		return best;
	}

	/** The item used on the sheep, dragged onto its body. */
	public static void use(Host host, PastureScene scene, int itemId, Sheep sheep) {
		CGGeometry.CGPoint p = sheep.getScreenPosition();
		// 15 points above the sheep's position, upward in GL space, so the drop lands on its body.
		use(host, scene, itemId, p.x, p.y + 15);
	}

	/** The running scene as the start command's screen command shows it. */
	static String screen(Host host) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		new Screen(host.activity, new PrintStream(text)).print();
		// The captured bytes are decoded with the platform's default charset.
		return text.toString();
	}

	/** Frames until a scene of the class runs, at most for twenty seconds. */
	public static void waitFor(Host host, Class<?> scene) {
		// The deadline is 20000 ms of wall time. The loop always runs at least one frame, and the
		// assertion fails if it timed out.
		long end = System.currentTimeMillis() + 20000;
		do {
			host.frame();
		} while (!scene.isInstance(CCDirector.sharedDirector().runningScene()) && System.currentTimeMillis() < end);
		assertTrue(scene.isInstance(CCDirector.sharedDirector().runningScene()));
	}

	/** A tap on the middle of a node, as the player makes it. */
	static void tapMiddle(Host host, CCNode node) {
		// The middle of the node's content size, in its own space, turned into GL world space.
		CGGeometry.CGPoint p = node.convertToWorldSpace(CGGeometry.CGPointMake(
				node.contentSize().width * 0.5f, node.contentSize().height * 0.5f));
		host.tap(p.x, height() - p.y);
	}

	public static float height() {
		// The window height in points, used to flip y between GL and screen points.
		return CCDirector.sharedDirector().winSize().height;
	}
}
