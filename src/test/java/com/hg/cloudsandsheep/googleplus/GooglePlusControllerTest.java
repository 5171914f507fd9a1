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
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.menu.MenuGraphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import glstandin.GL10StandIn;

/** Job 47: Play Games sign-in and achievements, over the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusControllerTest {

	private MainGroup mMain;
	private GooglePlusController mController;
	private final ArrayList<Integer> mStates = new ArrayList<Integer>();

	@Before
	public void setUp() {
		mMain = Robolectric.buildActivity(MainGroup.class).get();
		mController = new GooglePlusController(mMain);
		mController.init();
		mController.onStart(mMain);
		mController.registerObserver(newState -> mStates.add(newState));
		Games.defineAchievement("CgkIzeTH_OgZEAIQBA", "Special sheep", false, 1);
		Games.defineAchievement("CgkIzeTH_OgZEAIQCw", "Born sheep", true, 100);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The player's steps of each achievement, as Play Games keeps them. */
	private ArrayList<String> loadAchievements() {
		final ArrayList<String> steps = new ArrayList<String>();
		Games.getAchievementsClient(mMain, mController.getHelper().h()).load(true)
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
		idle();
		return steps;
	}

	@Test
	public void theMainMenusLoginButtonSignsInAndItsAchievementsButtonOpensTheirScreen() {
		Host host = Host.start();
		host.frames(4);

		host.tap(400, 26);
		host.frames(0.5);

		assertEquals(1, host.activity.googlePlusHelper.getCurrentState());

		host.tap(292, 26);

		Intent achievements = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.getAction());
	}

	@Test
	public void aSignedInPlayerUnlocksAndIncrementsAchievements() {
		mController.beginUserInitiatedSignIn();
		idle();

		assertEquals(Arrays.asList(2, 1), mStates);
		assertEquals(1, mController.getCurrentState());

		mController.unlockAchievement("CgkIzeTH_OgZEAIQBA");
		mController.incrementAchievement("CgkIzeTH_OgZEAIQCw", 3);
		mController.incrementAchievement("CgkIzeTH_OgZEAIQCw", 2);

		assertEquals(Arrays.asList("CgkIzeTH_OgZEAIQBA 1 unlocked", "CgkIzeTH_OgZEAIQCw 5"), loadAchievements());
	}

	@Test
	public void aSignedOutPlayerIsToldAndSendsNothing() {
		mController.beginUserInitiatedSignIn();
		idle();
		mController.signOut();
		idle();
		mController.unlockAchievement("CgkIzeTH_OgZEAIQBA");
		mController.beginUserInitiatedSignIn();
		idle();

		assertEquals(Arrays.asList(2, 1, 0, 2, 1), mStates);
		assertTrue(loadAchievements().contains("CgkIzeTH_OgZEAIQBA 0"));
	}

	@Test
	public void theFriendListShowsTheLeaderboardAndRollsOut() {
		Robolectric.buildActivity(Application.class).create();
		ResHandler.setup(mMain, mMain.getPackageName());
		GLRenderer view = new GLRenderer(mMain, new Rect(0, 0, 480, 320), new GLSurfaceView(mMain, null));
		view.onDrawFrame(GL10StandIn.create());
		CCDirector.sharedDirector().setOpenGLView(view);
		MenuGraphics.getInstance().loadTextures();
		mController.beginUserInitiatedSignIn();
		idle();
		mController.submitScore(1200);
		CCNode screen = CCNode.node(CCNode.class);

		mController.showFriendList(screen, MenuGraphics.getInstance(), new Constants(mMain), 300);
		idle();

		GpFriendListNode list = mController.getFriendListNode();
		assertSame(screen, list.parent());
		// the background and the player's row (icon, name, score): the only one on the board
		assertEquals(4, list.children().size());
		assertEquals(300, list.contentSize().height, 0.001f);

		list.rollOut();

		assertNotNull(list.getActionByTag(42));
	}
}
