/*
 * Builds an ItemHost pasture by hand with the graphics, lists and controllers the sheep need,
 * places sheep and grass on it, and advances it in fixed DT frames through run. Each frame enters
 * any child that is not yet running, resumes the scene's actions, checks ground collisions and
 * then ticks the scheduler; offStage undoes this after every test. The static sPasture links the
 * setup to that teardown, and SheepMindTest and SheepActionTest share these helpers.
 */
package com.hg.cloudsandsheep.objects.sheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Screen;
import com.hg.cloudsandsheep.Settings;
import com.hg.cloudsandsheep.TextureWatch;
import com.hg.cloudsandsheep.objects.Cloud;
import com.hg.cloudsandsheep.objects.CloudGraphics;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ItemHost;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.SurpriseCakeProp;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.BlackSheepFramesFemale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.BlackSheepFramesMale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepFramesFemale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepFramesMale;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.player.FlockPermissions;
import com.hg.cloudsandsheep.player.Hud;
import com.hg.cloudsandsheep.player.LightningController;
import com.hg.cloudsandsheep.player.achievements.NotificationController;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.GeneralTracker;
import com.hg.cloudsandsheep.scenes.MushroomSpawner;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.shop.QuickslotBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Jobs 23 and 25, and the wool of a shorn sheep, on ItemHost's pasture with the parts of
 * the scene the sheep use besides (HUD, permissions to tail shots and hunger, signs, notifications,
 * quick slots, names, clouds, lightning, and the sheets of sheep, clouds, effects, props and
 * signs). The pasture is not on stage, so its frames are run here: what is on the pasture entered
 * and its actions let run, as the running scene would have them, the collisions, then the
 * scheduler. The fling and the tail shot of job 23 are played in the running game instead.
 */
@RunWith(RobolectricTestRunner.class)
public class SheepTest {

	/**
	 * One frame of the hand-run pasture, 1/30 second, so run(pasture, 1) takes about 30 frames.
	 */
	static final float DT = 1 / 30f;

	/** The pasture of the running test. */
	static ItemHost sPasture;

	/**
	 * Builds a new pasture on each call and records it in sPasture for offStage. Texture bundles
	 * are loaded first, then fields named by string are filled on the scene, including empty prop
	 * and cloud lists so that each test starts with none; setMain comes next, and the controllers
	 * are created after it.
	 */
	static ItemHost pasture() {
		ItemHost pasture = new ItemHost();
		for (int bundle : new int[] { 1, 4, 5, 6, 8, 13 }) {
			TextureWatch.getInstance().load(bundle);
		}
		PastureScene scene = pasture.scene;
		// Kinds 2 and 3 get the white male and female frames, 6 and 7 the black ones; standing()
		// asks the scene for graphics by these same kinds.
		SparseArray<SheepGraphics> kinds = new SparseArray<SheepGraphics>();
		kinds.put(2, new SheepGraphics(new SheepFramesMale()));
		kinds.put(3, new SheepGraphics(new SheepFramesFemale()));
		kinds.put(6, new SheepGraphics(new BlackSheepFramesMale()));
		kinds.put(7, new SheepGraphics(new BlackSheepFramesFemale()));
		ItemHost.set(scene, PastureScene.class, "mSheepFrameSource", kinds);
		ItemHost.set(scene, PastureScene.class, "mProps", new ArrayList<PropSprite>());
		ItemHost.set(scene, PastureScene.class, "mClouds", new ArrayList<Cloud>());
		ItemHost.set(scene, PastureScene.class, "mCloudFrameSource", new CloudGraphics());
		scene.setMain(pasture.host.activity, new Constants(pasture.host.activity), null, scene.random);
		scene.generalTracker = new GeneralTracker(scene);
		scene.mushroomSpawner = new MushroomSpawner(scene);
		scene.hud = new Hud(scene, null);
		scene.flockPermissions = new FlockPermissions(scene);
		// Tail shots and food needs are allowed from the start; a test that wants food switched
		// off replaces the whole FlockPermissions.
		scene.flockPermissions.setPermissionTailshot(true);
		scene.flockPermissions.setPermissionNeedFood(true);
		scene.signManager = new SignManager(scene);
		scene.notificationController = new NotificationController(scene);
		scene.lightningController = new LightningController(scene);
		scene.qBar = new QuickslotBar(scene, null, pasture.graphics);
		// as the scene takes it from the settings
		Sheep.LIFT_GROUND_FACTOR = Settings.getInstance().controlsLiftGroundFactor;
		sPasture = pasture;
		return pasture;
	}

	@After
	public void tearDown() {
		offStage();
	}

	/** The pasture leaves the stage after a test, so that nothing of it runs on in the next one. */
	static void offStage() {
		// There is nothing to stop when no hand-built pasture exists, as in the test that runs the
		// whole game through Host.
		if (sPasture == null) {
			return;
		}
		for (CCNode child : sPasture.scene.children()) {
			if (child.isRunning()) {
				child.onExit();
			}
		}
		CCActionManager.sharedManager().pauseTarget(sPasture.scene);
	}

	/** A sheep of a kind standing at a world point, as the scene sets up its flock. */
	static Sheep standing(ItemHost pasture, int kind, float x, float y) {
		PastureScene scene = pasture.scene;
		// The sheep is registered in the sheep list and among the pasture objects, and added as a
		// child with z order -round(y). So y 40 gives -40, and sheep lower on the pasture are
		// drawn in front.
		Sheep sheep = new Sheep(scene.requestSheepGraphics(kind), pasture.graphics, scene, kind);
		sheep.spawnAt(x, y);
		scene.getSheepList().add(sheep);
		scene.getPastureObjects().add(sheep);
		scene.addChild(sheep, -Math.round(y));
		sheep.forceScaleUpdate();
		return sheep;
	}

	/** Frames of the pasture for that many seconds. */
	static void run(ItemHost pasture, float seconds) {
		for (float t = 0; t < seconds; t += DT) {
			// The children are copied first, so the loop is unaffected by changes to the list, and
			// sprites added during the last frame are entered here.
			for (CCNode child : new ArrayList<CCNode>(pasture.scene.children())) {
				if (!child.isRunning()) {
					child.onEnter();
				}
			}
			CCActionManager.sharedManager().resumeTarget(pasture.scene);
			pasture.scene.collisionCheckerGround.checkCollisions();
			CCScheduler.sharedScheduler().tick(DT);
		}
	}

	/** Grass at a world point. */
	static PropSprite grass(ItemHost pasture, float x, float y) {
		PropSprite sprite = new PropSprite(pasture.scene);
		// The grass prop comes from the map generator and is registered with the scene through
		// addProp, like any other prop.
		sprite.spawnAt(x, y, pasture.scene.getMapGenerator().createPropGrass(sprite, 3));
		pasture.scene.addProp(sprite);
		return sprite;
	}

	/** The objects of the pasture that are of the given class. */
	static <T> ArrayList<T> onPasture(ItemHost pasture, Class<T> type) {
		// Filters getPastureObjects with isInstance and casts, keeping the pasture's order; an
		// empty list means no object of that class.
		ArrayList<T> found = new ArrayList<T>();
		for (IPastureObject o : pasture.scene.getPastureObjects()) {
			if (type.isInstance(o)) {
				found.add(type.cast(o));
			}
		}
		return found;
	}

	/** Job 23: a hungry sheep walks over to the grass and eats it. */
	@Test
	public void aHungrySheepWalksToTheGrassAndEats() {
		ItemHost pasture = pasture();
		Sheep sheep = standing(pasture, 2, 100, 40);
		PropSprite grass = grass(pasture, 220, 40);
		// Food at -60 makes the sheep hungry: it is walking within 1.5 seconds, and then up to ten
		// more seconds are given until it eats.
		sheep.mMind.mNeedFood = -60;

		run(pasture, 1.5f);
		assertTrue(sheep.isWalking());
		for (int i = 0; i < 20 && !sheep.isEating(); i++) {
			run(pasture, 0.5f);
		}
		assertEquals(grass, sheep.getConsumeObject());
		// Ten seconds of eating bring food above -10, after which the sheep is back to idling or
		// walking.
		run(pasture, 10f);
		assertTrue(sheep.mMind.mNeedFood > -10);
		assertTrue(sheep.isIdling() || sheep.isWalking());
	}

	/**
	 * Job 23, in the running game: a sheep picked up and flung flies off shocked and lands; once
	 * the tail shot is allowed, pulled by its tail it rolls away.
	 */
	@Test
	public void aFlungSheepFliesOffShockedAndLandsAndShotByItsTailRollsAway() {
		// Cleared so that offStage after this test leaves an earlier hand-built pasture alone;
		// this test uses the full game from Host.
		sPasture = null;
		Host host = Host.start();
		PastureScene scene = host.play();
		// the clouds and the welcome sign go, so that the finger finds the sheep
		for (IPastureObject o : new ArrayList<IPastureObject>(scene.getPastureObjects())) {
			if (o instanceof Cloud) {
				scene.removeCloud((Cloud) o, true);
			}
		}
		scene.signManager.getSign(SignManager.SIGN_ID_WELCOME).setState(SignManager.SIGN_STATE_SOLVED_GONE);
		// the toss sign, read, waits for a toss
		Sign toss = scene.signManager.getSign(SignManager.SIGN_ID_TOSS_SHEEP);
		toss.setState(SignManager.SIGN_STATE_ACTIVE_READ);

		// a finger on a sheep's back lifts it and flings it up, towards the middle
		CGGeometry.CGPoint p = scene.getSheepList().get(0).getScreenPosition();
		// 240 is taken as the middle of the screen's width, so the drag goes 100 points towards it
		// and 125 up over 0.25 seconds; touch y is passed as 320 minus the screen y.
		float toMiddle = p.x < 240 ? 1 : -1;
		host.drag(p.x, 320 - p.y - 15, p.x + toMiddle * 100, 320 - p.y - 140, 0.25);
		Sheep flung = null;
		for (Sheep sheep : scene.getSheepList()) {
			if (sheep.isFlying()) {
				flung = sheep;
			}
		}
		float x = flung.getWorldPosition().x;
		host.frames(0.2);
		ByteArrayOutputStream screen = new ByteArrayOutputStream();
		// Prints the activity's screen into a string, so the frames on view can be searched by
		// name.
		new Screen(host.activity, new PrintStream(screen)).print();
		assertTrue(screen.toString().contains("head_shocked"));
		// Allows up to 150 frames for the landing, which must end more than 20 points from where
		// the flight began, in the direction of the drag.
		for (int i = 0; i < 150 && flung.isFlying(); i++) {
			host.frame();
		}
		assertFalse(flung.isFlying());
		assertTrue(toMiddle * (flung.getWorldPosition().x - x) > 20);
		assertTrue(toss.isSolved());

		// as the roll sign grants when read: pulled by the tail against the way it faces, the
		// sheep, standing where it landed, is charged; let go, it shoots off rolling (until
		// it runs out of speed or into something)
		scene.flockPermissions.setPermissionTailshot(true);
		int direction = 0;
		// Waits at most 500 frames, until the landed sheep faces a way, idles, and is the best
		// object under a point 25 behind it and 10 above its screen position, where its tail is
		// then grabbed.
		for (int i = 0; i < 500 && (direction == 0 || !flung.isIdling()
				|| scene.getBestInteractiveObject(p.x - direction * 25, p.y + 10, false) != flung); i++) {
			host.frame();
			p = flung.getScreenPosition();
			direction = flung.getDirection();
		}
		long down = SystemClock.uptimeMillis();
		// The touch goes down on that tail point, then five moves pull it 10 further back each,
		// from 35 to 75 behind the sheep, one frame apiece, which charges the tail shot.
		host.touch(MotionEvent.ACTION_DOWN, p.x - direction * 25, 320 - p.y - 10, down);
		host.frame();
		for (int pull = 1; pull <= 5; pull++) {
			host.touch(MotionEvent.ACTION_MOVE, p.x - direction * (25 + 10 * pull), 320 - p.y - 10, down);
			host.frame();
		}
		assertTrue(flung.isTailshot());
		host.touch(MotionEvent.ACTION_UP, p.x - direction * 75, 320 - p.y - 10, down);
		host.frame();
		// rolling, or at the end of its roll (state 11) after something stopped it at once
		assertTrue(flung.isRolling() || flung.mState == 11);
	}

	/** Job 23: a thirsty sheep shows it in a bubble now and then; a sheep that lacks nothing does not. */
	@Test
	public void aSheepShowsWhatItLacksInABubble() {
		ItemHost pasture = pasture();
		Sheep sheep = standing(pasture, 2, 200, 40);
		SheepEmoticonHandler emoticons = sheep.mEmoticonHandler;
		boolean shown = false;
		// For up to 15 seconds, frame by frame, with no needs set, the bubble never shows.
		for (float t = 0; t < 15 && !shown; t += DT) {
			run(pasture, DT);
			shown = emoticons.mBubble.visible();
		}
		assertFalse(shown);
		// Thirst at -70 brings the bubble within the next 15 seconds, with the thirsty icon in it.
		sheep.mMind.mNeedDrink = -70;
		for (float t = 0; t < 15 && !shown; t += DT) {
			run(pasture, DT);
			shown = emoticons.mBubble.visible();
		}
		assertTrue(shown);
		assertTrue(emoticons.mIcon.isFrameDisplayed(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sheep_emoticon_thirsty.png")));
	}

	/**
	 * The shop's balloons lift a sheep by the balloons it has, into the air that the air challenge
	 * counts; popped or out of air, they let it drop.
	 */
	@Test
	public void balloonsLiftTheSheepUntilTheyArePoppedOrOutOfAir() {
		ItemHost pasture = pasture();
		Sheep sheep = standing(pasture, 2, 200, 40);
		run(pasture, 0.2f);
		// The balloons are used on the sheep directly through ItemContainer; the challenge success
		// is recorded at once, before any frame runs, and five seconds then lift the sheep 50 up
		// on screen.
		ItemContainer.getInstance().getItemById(3).targetSheep(pasture.scene, pasture.graphics, sheep);
		assertEquals(Arrays.asList(31), pasture.challenges.successes);
		run(pasture, 5f);
		assertEquals(50, sheep.getScreenOffsetY(), 1);
		// two taps on the balloons pop two of them: one balloon holds the sheep lower
		for (int i = 0; i < 2; i++) {
			CGGeometry.CGPoint p = sheep.getScreenPosition();
			// Calling getTouchRating on a point above the sheep, 0.35 of its height plus 65 over
			// its position, acts here as a tap on the balloons.
			sheep.getTouchRating(p.x, p.y + 0.35f * sheep.getSizeOnScreen().height + 65);
		}
		// With one balloon left, four seconds bring the sheep down to an offset of 20, still
		// immune; eight more bring it to the ground and end the immunity.
		run(pasture, 4f);
		assertEquals(20, sheep.getScreenOffsetY(), 1);
		assertTrue(sheep.isImmune());
		run(pasture, 8f);
		assertFalse(sheep.isImmune());
		assertEquals(0, sheep.getScreenOffsetY(), 0);
	}

	/** Job 25: two sheep in love pair off, kiss, and leave the rising hearts; a big cloud in them gives a black lamb. */
	@Test
	public void twoSheepInLoveKissAndACloudInTheirHeartsGivesALamb() {
		ItemHost pasture = pasture();
		Sheep ram = standing(pasture, 2, 150, 20);
		Sheep ewe = standing(pasture, 3, 260, 60);
		// the love perfume
		ram.triggerItem(7, 1, 50);
		ewe.triggerItem(7, 1, 50);
		for (int i = 0; i < 30 && onPasture(pasture, BreedSheep.class).isEmpty(); i++) {
			run(pasture, 0.5f);
		}
		assertEquals(1, onPasture(pasture, BreedSheep.class).size());
		// the kiss ends the love, and the longing starts again from nothing
		assertEquals(0, ram.mMind.mNeedSocial, 1);
		assertEquals(0, ewe.mMind.mNeedSocial, 1);
		run(pasture, 4f);

		// once the hearts have risen, a thundercloud dragged into them
		BreedSheep hearts = onPasture(pasture, BreedSheep.class).get(0);
		CGGeometry.CGPoint p = hearts.getWorldPosition();
		// A cloud of size 16 is added at the hearts' own world position; six seconds later the
		// flock has grown from two to three, with a black newcomer at the end.
		pasture.scene.addCloud(new Cloud(pasture.scene, new CloudGraphics()), p.x, p.y, 16, true);
		run(pasture, 6f);
		assertEquals(3, pasture.scene.getSheepList().size());
		assertTrue(pasture.scene.getSheepList().get(2).isBlack());
	}

	/**
	 * Without an item, two sheep side by side at the front edge long for each other until they
	 * fall in love, pair off and kiss.
	 */
	@Test
	public void twoSheepSideBySideFallInLoveByThemselvesAndKiss() {
		ItemHost pasture = pasture();
		// Both stand at y 0, 110 apart. With idle walking off they stay put, and starting at
		// SOCIAL_LOVING - 1 means their own longing alone must bring them to love within the 20
		// seconds allowed.
		Sheep ram = standing(pasture, 2, 150, 0);
		Sheep ewe = standing(pasture, 3, 260, 0);
		for (Sheep sheep : new Sheep[] { ram, ewe }) {
			// standing still, a few seconds short of love
			sheep.mIdleWalking = false;
			sheep.mMind.mNeedSocial = SheepMind.SOCIAL_LOVING - 1;
		}
		for (int i = 0; i < 40 && onPasture(pasture, BreedSheep.class).isEmpty(); i++) {
			run(pasture, 0.5f);
		}
		assertEquals(1, onPasture(pasture, BreedSheep.class).size());
	}

	/** The wool of a shorn sheep rises and becomes a cloud, a thundercloud from a black sheep. */
	@Test
	public void theWoolOfAShornSheepRisesAndBecomesACloud() {
		ItemHost pasture = pasture();
		Sheep white = standing(pasture, 2, 100, 40);
		Sheep black = standing(pasture, 6, 300, 40);
		// One wool node for each sheep: after half a second there is no cloud yet, and after 4.5
		// seconds in all there are two.
		pasture.scene.addWoolNode(white);
		pasture.scene.addWoolNode(black);
		run(pasture, 0.5f);
		assertTrue(onPasture(pasture, Cloud.class).isEmpty());
		run(pasture, 4f);
		ArrayList<Cloud> clouds = onPasture(pasture, Cloud.class);
		assertEquals(2, clouds.size());
		// The sizes are checked as a sum, 4 + 16, so the test does not depend on which cloud is
		// listed first.
		assertEquals(4 + 16, clouds.get(0).getSize() + clouds.get(1).getSize());
	}

	/** A surprise cake saved while its sheep jumps out is loaded empty, and can be eaten. */
	@Test
	public void aCakeSavedWhileItsSheepJumpsOutIsLoadedEdible() throws IOException {
		ItemHost pasture = pasture();
		Sheep sheep = standing(pasture, 2, 200, 40);
		// The cake placed on the sheep is the only PropSprite on the pasture, so the first one
		// found is the cake.
		assertTrue(ItemContainer.getInstance().getItemById(46).targetSheep(pasture.scene, pasture.graphics, sheep));
		PropSprite cake = onPasture(pasture, PropSprite.class).get(0);
		assertTrue(cake.prop instanceof SurpriseCakeProp);
		run(pasture, 1f);
		// a tap on the cake lets the sheep out
		cake.prop.onTouchTap(0, 0);
		// 0.2 seconds after the tap at (0, 0) on the prop itself, the cake counts as active.
		run(pasture, 0.2f);
		assertTrue(((SurpriseCakeProp) cake.prop).isActive());

		// The cake is written to bytes and read back into a fresh instance from
		// createProperInstance(2). Consuming 5 from the loaded cake leaves 250, while a cake whose
		// sheep is still inside keeps its whole supply.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		cake.write(new DataOutputStream(bytes));
		PropSprite loaded = (PropSprite) pasture.scene.createProperInstance(2);
		assertTrue(loaded.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		loaded.prop.consume(5f);

		assertEquals(250f, loaded.prop.getFoodSupply(), 0f);
	}

	/** A sheep riding the sled gets off it as the scene clears the pasture for the next level. */
	@Test
	public void aSheepOnTheSledGetsOffWhenThePastureIsCleared() {
		ItemHost pasture = pasture();
		Sheep sheep = standing(pasture, 2, 200, 40);
		pasture.spawn(230, 40, new ItemSled(pasture.graphics));
		// Allows up to 600 frames, 20 seconds, for the sheep beside the sled to reach state 37;
		// sledEmergencyExit then puts it back to state 1.
		for (int i = 0; i < 600 && sheep.mState != 37; i++) {
			run(pasture, DT);
		}
		assertEquals(37, sheep.mState);

		sheep.sledEmergencyExit();

		assertEquals(1, sheep.mState);
	}
}
