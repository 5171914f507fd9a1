package com.hg.cloudsandsheep;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.cloudsandsheep.scenes.PastureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/** SCRATCH (walker wE): the start command's session plus probes. Deleted after the walk. */
@RunWith(RobolectricTestRunner.class)
public class WalkWE {

	@Test
	public void walk() throws Exception {
		Start.Session s = new Start.Session();
		Method start = Start.Session.class.getDeclaredMethod("startGame");
		start.setAccessible(true);
		start.invoke(s);
		Method run = Start.Session.class.getDeclaredMethod("run", String.class);
		run.setAccessible(true);
		Method report = Start.Session.class.getDeclaredMethod("reportScene");
		report.setAccessible(true);
		Host host = ReflectionHelpers.getField(s, "host");
		BufferedReader in = new BufferedReader(new FileReader(System.getProperty("walk.script")));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			PastureScene scene = host.activity.getPastureScene();
			if (line.equals("probe")) {
				ShadowVibrator v = shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE));
				System.out.println("  vibrating=" + v.isVibrating() + " pattern=" + Arrays.toString(v.getPattern()));
				System.out.println("  toast=" + ShadowToast.getTextOfLatestToast());
				Intent i;
				while ((i = shadowOf(host.activity).getNextStartedActivity()) != null) {
					System.out.println("  started=" + i);
				}
				System.out.println("  billing=" + host.activity.iapHelper.isBillingSupported() + " showAds=" + host.activity.hasShowAds()
						+ " lock=" + host.activity.hasParentalLock() + " gp=" + host.activity.googlePlusHelper.getCurrentState());
				for (Map.Entry<String, ?> e : host.activity.getPreferences(Context.MODE_PRIVATE).getAll().entrySet()) {
					System.out.println("  P " + e.getKey() + "=" + e.getValue());
				}
				if (scene != null) {
					System.out.println("  stars=" + scene.hud.getHappyPoints() + " bought=" + scene.hud.getBoughtHappyPoints());
					for (com.hg.cloudsandsheep.shop.QuickslotItem q : ReflectionHelpers.<java.util.ArrayList<com.hg.cloudsandsheep.shop.QuickslotItem>>getField(scene.qBar, "mSlots")) {
						System.out.println("  slot item " + q.getItemId() + " available=" + q.getItem().isAvailable() + " canBuy=" + ReflectionHelpers.getField(q, "mCanBuy") + " scheme=" + q.controlScheme);
					}
				}
			} else if (line.equals("vib reset")) {
				shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
				((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
			} else if (line.startsWith("allow ")) {
				scene.flockPermissions.allowItem(Integer.parseInt(line.substring(6)));
				scene.qBar.onChange();
			} else if (line.startsWith("stars ")) {
				scene.hud.setHappyPoints(Integer.parseInt(line.substring(6)));
			} else if (line.startsWith("bubbletimer ")) {
				ReflectionHelpers.setField(scene, "mTimeSinceLastSpeechBubbleFree", Float.parseFloat(line.substring(12)));
			} else if (line.equals("grant shop")) {
				scene.flockPermissions.setPermissionShop(true);
			} else if (line.startsWith("cloud ")) {
				String[] w = line.split(" ");
				com.hg.cloudsandsheep.objects.Cloud c = new com.hg.cloudsandsheep.objects.Cloud(scene, new com.hg.cloudsandsheep.objects.CloudGraphics());
				com.hg.android.CoreGraphics.CGGeometry.CGPoint p = new com.hg.android.CoreGraphics.CGGeometry.CGPoint();
				scene.camera.sceneToWorld(Float.parseFloat(w[2]), Float.parseFloat(w[3]), p);
				scene.addCloud(c, p.x, p.y, Integer.parseInt(w[1]), true);
				host.frames(0.5);
				System.out.println("  cloud at " + c.getScreenPosition() + " size " + c.getSizeCategory());
			} else if (line.startsWith("clouds")) {
				for (com.hg.cloudsandsheep.objects.Cloud c : ReflectionHelpers.<java.util.ArrayList<com.hg.cloudsandsheep.objects.Cloud>>getField(scene, "mClouds")) {
					System.out.println("  cloud at " + c.getScreenPosition() + " size " + c.getSizeCategory() + " onscreen " + c.getSizeOnScreen());
				}
			} else if (line.startsWith("billing")) {
				long end = System.currentTimeMillis() + 5000;
				while (!host.activity.iapHelper.isBillingSupported() && System.currentTimeMillis() < end) {
					host.idle();
					Thread.sleep(50);
				}
			} else {
				run.invoke(s, line);
			}
			host.idle();
			report.invoke(s);
		}
		System.out.println("bye");
	}
}
