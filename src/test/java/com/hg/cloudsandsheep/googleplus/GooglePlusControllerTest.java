/*
 * Exercises GooglePlusController through Play Games client calls from a MainGroup activity that is
 * built but never created. setUp starts the controller and records every state it reports in
 * mStates. loadAchievements reads the player's steps back through the achievements client and runs
 * the main looper before returning. One test plays the game through Host taps, and the others call
 * the controller directly.
 */
package com.hg.cloudsandsheep.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnSuccessListener;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.menu.GamePauseScreen;
import com.hg.cloudsandsheep.menu.LoadingScreen;
import com.hg.cloudsandsheep.menu.MenuGraphics;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.framework.FrameworkWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import glstandin.GL10StandIn;

/** Job 47: Play Games sign-in, achievements and the friend list, over the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusControllerTest {

	/**
	 * The activity serves as the context for the controller and the Play Games clients.
	 */
	private MainGroup mMain;
	private GooglePlusController mController;
	/**
	 * These are the states reported by the observer, in order, for the sign-in sequence check.
	 */
	private final ArrayList<Integer> mStates = new ArrayList<Integer>();

	@Before
	public void setUp() {
		mMain = Robolectric.buildActivity(MainGroup.class).get();
		mController = new GooglePlusController(mMain);
		mController.init();
		mController.onStart(mMain);
		mController.registerObserver(newState -> mStates.add(newState));
		// Host defines the game's achievements; the tests that start no Host define the one they ask for
		Games.defineAchievement("CgkIzeTH_OgZEAIQBA", "Special sheep", false, 1);
	}

	/**
	 * Runs the tasks queued on the main looper, so callbacks posted there have run before the next
	 * check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The player's steps of each achievement, as Play Games keeps them. */
	private ArrayList<String> loadAchievements() {
		// Each entry is the achievement id, then its current steps, then " unlocked" when
		// unlocked, so tests can match exact strings with contains.
		final ArrayList<String> steps = new ArrayList<String>();
		// The load passes true to reload through the account held by the controller's helper.
		Games.getAchievementsClient(mMain, mController.getHelper().getSignInAccount()).load(true)
				.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onSuccess(AnnotatedData<AchievementBuffer> data) {
						for (int i = 0; i < data.get().getCount(); i++) {
							Achievement achievement = data.get().get(i);
							steps.add(achievement.getAchievementId() + " " + achievement.getCurrentSteps()
									+ (achievement.getState() == Achievement.STATE_UNLOCKED ? " unlocked" : ""));
						}
					}
				});
		// idle lets the success listener fill the list before it is returned.
		idle();
		return steps;
	}

	@Test
	public void aPlayerSignedInFromTheMainMenuHasAchievementsAndFriendsOnTheLoadingAndPauseScreens() {
		Host host = Host.start();
		// Consent is given before any menu frame runs.
		FrameworkWrapper.setGDPRConsent(2);
		host.frames(4);

		// A tap at 400, 26 leaves the helper in state 1, the state each sign-in ends in.
		host.tap(400, 26);
		host.frames(0.5);
		assertEquals(1, host.activity.googlePlusHelper.getCurrentState());
		// A tap at 292, 26 then starts the Play Games achievements view for a result.
		host.tap(292, 26);
		Intent achievements = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.getAction());

		// Start: the loading screen shows the friends, and its play button leads on
		host.tap(330, 150);
		host.frames(6);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof LoadingScreen);
		// The friend list node is attached to the scene that shows it, so its parent is the
		// running loading screen.
		assertSame(CCDirector.sharedDirector().runningScene(), host.activity.googlePlusHelper.getFriendListNode().parent());
		// The pasture may not follow the first tap, so the play button is tapped up to 40 times,
		// half a second apart.
		for (int i = 0; i < 40 && !(CCDirector.sharedDirector().runningScene() instanceof PastureScene); i++) {
			host.tap(450, 290);
			host.frames(0.5);
		}
		PastureScene scene = (PastureScene) CCDirector.sharedDirector().runningScene();

		// a new sheep (as its sign hands it out) counts for the born sheep, of the achievements that
		// Host defined as the console does
		scene.flockPermissions.allowItem(18);
		scene.qBar.onChange();
		// The drag starts at point 25, 30 of the first slot of the rebuilt bar, with y flipped for
		// touch coordinates. It ends on the pasture at 200, 250 after 0.3 seconds.
		CCNode slot = scene.qBar.getNode().children().get(0).children().get(0);
		CGGeometry.CGPoint from = slot.convertToWorldSpace(CGGeometry.CGPointMake(25, 30));
		host.drag(from.x, 320 - from.y, 200, 250, 0.3);
		ArrayList<String> steps = loadAchievements();
		// One achievement gains a step from the dragged sheep. The one defined in setUp stays at 0
		// steps and locked.
		assertTrue(steps.toString(), steps.contains("CgkIzeTH_OgZEAIQCw 1"));
		assertTrue(steps.toString(), steps.contains("CgkIzeTH_OgZEAIQBA 0"));

		// the pause screen shows the friends too
		host.tap(20, 20);
		host.frames(0.5);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof GamePauseScreen);
		assertSame(CCDirector.sharedDirector().runningScene(), host.activity.googlePlusHelper.getFriendListNode().parent());
	}

	@Test
	public void aSignedOutPlayerIsToldAndSendsNothing() {
		// This is sign in, sign out, an unlock while signed out, then sign in again. Each sign-in
		// reports 2 then 1 and the sign-out 0, and the unlock reports no state.
		mController.beginUserInitiatedSignIn();
		idle();
		mController.signOut();
		idle();
		mController.unlockAchievement("CgkIzeTH_OgZEAIQBA");
		mController.beginUserInitiatedSignIn();
		idle();

		assertEquals(Arrays.asList(2, 1, 0, 2, 1), mStates);
		// The unlock sent while signed out leaves the achievement at 0 and locked, even after the
		// new sign-in.
		assertTrue(loadAchievements().contains("CgkIzeTH_OgZEAIQBA 0"));
	}

	@Test
	public void theFriendListShowsTheLeaderboardAndRollsOut() {
		// An Application activity, resources, a renderer drawn once with a GL10 and the director's
		// view are set up before MenuGraphics loads the textures passed to the friend list.
		Robolectric.buildActivity(Application.class).create();
		ResHandler.setup(mMain, mMain.getPackageName());
		GLRenderer view = new GLRenderer(mMain, new Rect(0, 0, 480, 320), new GLSurfaceView(mMain, null));
		view.onDrawFrame(GL10StandIn.create());
		CCDirector.sharedDirector().setOpenGLView(view);
		MenuGraphics.getInstance().loadTextures();
		mController.beginUserInitiatedSignIn();
		idle();
		// The submitted score of 1200 is the board's only entry.
		mController.submitScore(1200);
		CCNode screen = CCNode.node(CCNode.class);

		// 300 becomes the list's height, as the content size check confirms.
		mController.showFriendList(screen, MenuGraphics.getInstance(), new Constants(mMain), 300);
		idle();

		GpFriendListNode list = mController.getFriendListNode();
		assertSame(screen, list.parent());
		// the background and the player's row (icon, name, score): the only one on the board
		assertEquals(4, list.children().size());
		assertEquals(300, list.contentSize().height, 0.001f);

		list.rollOut();

		// rollOut runs its motion as an action with tag 42 on the list.
		assertNotNull(list.getActionByTag(42));
	}
}
