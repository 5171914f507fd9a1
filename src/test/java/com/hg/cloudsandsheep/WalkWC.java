package com.hg.cloudsandsheep;

import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.QuickslotItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

/** SCRATCH (walker wC): the start command's session read from a growing file, frames while idle, plus probes. Deleted after the walk. */
@RunWith(RobolectricTestRunner.class)
public class WalkWC {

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
		while (true) {
			line = in.readLine();
			if (line == null) {
				host.frame();
				continue;
			}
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
				System.out.println("  stars=" + scene.hud.getHappyPoints() + " shop=" + scene.flockPermissions.getPermissionShopIcon());
				for (QuickslotItem q : ReflectionHelpers.<ArrayList<QuickslotItem>>getField(scene.qBar, "mSlots")) {
					System.out.println("  slot item " + q.getItemId() + " available=" + q.getItem().isAvailable() + " price=" + q.getItem().getPrice()
							+ " canBuy=" + ReflectionHelpers.getField(q, "mCanBuy") + " scheme=" + q.controlScheme);
				}
				for (Sheep sh : scene.getSheepList()) {
					System.out.println("  sheep " + sh.getName() + " named=" + sh.isNameVisible() + " gender=" + sh.getGender() + " black=" + sh.isBlack()
							+ " at screen " + sh.getScreenPosition() + " state=" + ReflectionHelpers.getField(sh, "mState") + " health=" + ReflectionHelpers.getField(ReflectionHelpers.getField(sh, "mMind"), "mHealth") + " social=" + ReflectionHelpers.getField(ReflectionHelpers.getField(sh, "mMind"), "mNeedSocial"));
				}
				System.out.println("  tombs=" + scene.getPastureTombstones().size() + " objects=" + scene.getPastureObjects().size());
			} else if (line.equals("grant shop")) {
				// what the shop sign's popup grants
				scene.flockPermissions.setPermissionShop(true);
				scene.qBar.selectSlot(0);
			} else if (line.startsWith("allow ")) {
				scene.flockPermissions.allowItem(Integer.parseInt(line.substring(6)));
				scene.qBar.onChange();
			} else if (line.startsWith("stars ")) {
				scene.hud.setHappyPoints(Integer.parseInt(line.substring(6)));
			} else if (line.startsWith("health ")) {
				String[] w = line.split(" ");
				ReflectionHelpers.setField(ReflectionHelpers.getField(scene.getSheepList().get(Integer.parseInt(w[1])), "mMind"), "mHealth", Float.parseFloat(w[2]));
			} else if (line.startsWith("slot ")) {
				String[] w = line.split(" ");
				scene.qBar.selectSlot(Integer.parseInt(w[1]));
				ReflectionHelpers.callInstanceMethod(scene.qBar, "setShopAccessItem",
						ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(w[2])));
			} else if (line.startsWith("peek ")) {
				String[] w = line.split(" ");
				Sheep sh = scene.getSheepList().get(Integer.parseInt(w[1]));
				for (int i = 2; i < w.length; i++) {
					Object v = sh;
					for (String f : w[i].split("\\.")) {
						v = v == null ? null : ReflectionHelpers.getField(v, f);
					}
					System.out.println("  " + w[i] + "=" + v);
				}
			} else if (line.startsWith("ipeek ")) {
				String[] w = line.split(" ");
				for (Object o : scene.getPastureObjects()) {
					if (o instanceof com.hg.cloudsandsheep.objects.ItemSprite
							&& ((com.hg.cloudsandsheep.objects.ItemSprite) o).gameItem.getClass().getSimpleName().equals(w[1])) {
						Object item = ((com.hg.cloudsandsheep.objects.ItemSprite) o).gameItem;
						for (int i = 2; i < w.length; i++) {
							System.out.println("  " + w[i] + "=" + ReflectionHelpers.getField(item, w[i]));
						}
					}
				}
			} else if (line.startsWith("touch ")) {
				String[] w = line.split(" ");
				Object best = scene.getBestInteractiveObject(Float.parseFloat(w[1]), 320 - Float.parseFloat(w[2]), false);
				System.out.println("  best=" + (best instanceof com.hg.cloudsandsheep.objects.ItemSprite
						? ((com.hg.cloudsandsheep.objects.ItemSprite) best).gameItem : best));
			} else if (line.startsWith("mbp ")) {
				String[] w = line.split(" ");
				com.hg.android.CoreGraphics.CGGeometry.CGPoint r = new com.hg.android.CoreGraphics.CGGeometry.CGPoint();
				boolean ok = scene.getMapGenerator().makeBestPropPoint(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), r);
				System.out.println("  mbp=" + ok + " " + r);
			} else if (line.equals("muds")) {
				for (Object o : scene.getPastureObjects()) {
					if (o instanceof com.hg.cloudsandsheep.objects.props.PropSprite
							&& ((com.hg.cloudsandsheep.objects.props.PropSprite) o).prop instanceof com.hg.cloudsandsheep.objects.props.MudProp) {
						com.hg.cloudsandsheep.objects.props.PropSprite m = (com.hg.cloudsandsheep.objects.props.PropSprite) o;
						System.out.println("  mud at " + m.getWorldPosition() + " visible=" + m.visible() + " parent=" + m.parent() + " running=" + m.isRunning()
								+ " frame=" + m.displayedFrame() + " scale=" + m.scale() + " size=" + m.contentSize() + " opacity=" + m.opacity());
					}
				}
			} else if (line.equals("items")) {
				for (Object o : scene.getPastureObjects()) {
					if (o instanceof com.hg.cloudsandsheep.objects.ItemSprite) {
						com.hg.cloudsandsheep.objects.ItemSprite it = (com.hg.cloudsandsheep.objects.ItemSprite) o;
						System.out.println("  item " + it.gameItem.getClass().getSimpleName() + " at screen " + it.getScreenPosition() + " world " + it.getWorldPosition());
					} else if (!(o instanceof Sheep) && !(o instanceof com.hg.cloudsandsheep.objects.props.PropSprite)) {
						System.out.println("  object " + o.getClass().getSimpleName());
					}
				}
			} else if (line.startsWith("eval ")) {
				System.out.println("  " + line);
			} else {
				run.invoke(s, line);
			}
			host.idle();
			report.invoke(s);
		}
		System.out.println("bye");
	}
}
