/*
 * Drives the app from its start to the main menu and gives the menu tests their probes. It frames
 * the Host until a scene class runs or a transition ends, turns a node's middle into a tap in
 * touch coordinates, and searches the node tree for a sprite. It also captures the Screen printout
 * as text and writes savegames with their profile preferences. Every method reads the one shared
 * CCDirector, so a MenuHost is only used after Host.start() within the same test.
 */
package com.hg.cloudsandsheep.menu;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTransition;
import com.hg.cloudsandsheep.Host;
import com.hg.cloudsandsheep.Screen;
import com.hg.framework.FrameworkWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * MainGroup started through its splash to the main menu, and the ways the menu tests look at and
 * touch the scenes: the running scene, a sprite by its frame, a tap on a node's middle and the
 * screen in words.
 */
public class MenuHost {

	/** Seconds of a menu transition and a bit, so that the next scene runs. */
	static final double TRANSITION = 0.8;

	final Host host;

	MenuHost(Host host) {
		this.host = host;
	}

	/**
	 * Started up to the main menu, once the splash has faded over to it, for a player who has
	 * answered the privacy question before (so that no dialog is open over the menu).
	 */
	static MenuHost startToMenu() {
		// The consent is set before the first wait, so the menu opens with no privacy dialog over
		// it.
		MenuHost menuHost = new MenuHost(Host.start());
		FrameworkWrapper.setGDPRConsent(2);
		menuHost.waitFor(MainMenuScene.class);
		// the menu's buttons grow in once it is shown
		menuHost.host.frames(0.3);
		return menuHost;
	}

	/**
	 * Frames until a scene of the class runs, at most for ten seconds. Frames run in real time,
	 * and the first menu of a test run takes long to build, so a fixed time may fall short.
	 */
	void waitFor(Class<? extends CCScene> scene) {
		// The deadline is on the wall clock, not a frame count, since frames run in real time. The
		// do-while runs at least one frame even when the scene already runs, and the assertion
		// names the running scene when the deadline passes.
		long end = System.currentTimeMillis() + 10000;
		do {
			host.frame();
		} while (!scene.isInstance(running()) && System.currentTimeMillis() < end);
		assertTrue(String.valueOf(running()), scene.isInstance(running()));
	}

	/** Frames until no transition runs, at most for ten seconds. */
	void settle() {
		long end = System.currentTimeMillis() + 10000;
		do {
			host.frame();
		} while (running() instanceof CCTransition.CCTransitionScene && System.currentTimeMillis() < end);
	}

	CCScene running() {
		return CCDirector.sharedDirector().runningScene();
	}

	MainMenuScene menu() {
		return host.activity.getMenuScene();
	}

	/** The scenes on the director's stack: the running one and those pushed over. */
	static int scenes() throws ReflectiveOperationException {
		// scenesStack_ is private to CCDirector, so it is read by reflection; its size counts the
		// running scene and every scene pushed over it.
		Field stack = CCDirector.class.getDeclaredField("scenesStack_");
		stack.setAccessible(true);
		return ((List<?>) stack.get(CCDirector.sharedDirector())).size();
	}

	/** A tap on the middle of a node, as the player would make it. */
	void tap(CCNode node) {
		// The middle is taken in the node's own space and carried to world space, which cocos2d
		// counts from the bottom left.
		CGGeometry.CGPoint p = node.convertToWorldSpace(CGGeometry.CGPointMake(
				node.contentSize().width * 0.5f, node.contentSize().height * 0.5f));
		// Touches count y from the top, so y is flipped against the window height: with a height
		// of 320, a middle at world y 100 is tapped at 220.
		host.tap(p.x, CCDirector.sharedDirector().winSize().height - p.y);
	}

	/** Taps a node and runs the frames of the transition that it starts, until it is over. */
	void tapAndWait(CCNode node) {
		tap(node);
		// Frames for TRANSITION first so the transition has started, then settle() frames on until
		// no transition scene runs.
		host.frames(TRANSITION);
		settle();
	}

	/** The first visible sprite below the node that shows the frame, or null. */
	public static CCSprite find(CCNode node, CCSpriteFrame frame) {
		// A node without a children list ends the search on that branch.
		if (node.children() == null) {
			return null;
		}
		for (CCNode child : node.children()) {
			// An invisible node is skipped together with everything below it, so a hidden sprite
			// with the frame is never returned.
			if (!child.visible()) {
				continue;
			}
			if (child instanceof CCSprite && ((CCSprite) child).isFrameDisplayed(frame)) {
				return (CCSprite) child;
			}
			// Depth first: a child's whole subtree is searched before its next sibling.
			CCSprite found = find(child, frame);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The running scene and the views over it, as the start command's screen command shows them. */
	String screen() {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		new Screen(host.activity, new PrintStream(text)).print();
		return text.toString();
	}

	/** How often the text is on the screen. */
	int count(String text) {
		// Quoting makes the text literal, and the limit -1 keeps trailing empty pieces, so a match
		// at the very end still counts: "ab" in "ab x ab" splits into three pieces, giving 2.
		return screen().split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	/** A savegame in the profile slot, with the profile data that the profile scene shows. */
	void saveSlot(int slot, int level, int flockSize) throws IOException {
		// createNewFile is asserted, so the slot must not have a savegame yet; the file is left
		// empty.
		assertTrue(savegame(slot).createNewFile());
		// commit writes at once, before any scene reads the keys.
		host.activity.getPreferences(Context.MODE_PRIVATE).edit()
				.putInt("Profile" + slot + "Level", level)
				.putInt("Profile" + slot + "FlockSize", flockSize)
				.commit();
	}

	File savegame(int slot) {
		return new File(host.activity.getFilesDir(), "pasture" + slot + ".save");
	}
}
