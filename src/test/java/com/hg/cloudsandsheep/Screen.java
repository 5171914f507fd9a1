/*
 * Prints what is on the screen as text. print walks the running scene's node tree and names each
 * visible node by its label text, or by the cached sprite frame or texture it shows, with its box
 * in top-left screen points. It then lists the views of the game's layout and every window over
 * the game. The frame and texture names and winSize are read on each print, so describe depends on
 * print having set them. Nodes off screen are left out, unless one of their children is printed,
 * and are counted instead.
 */
package com.hg.cloudsandsheep;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.support.GLSurfaceView;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the player sees, in words: the running scene and its visible nodes (class, sprite frame
 * name or label text, place and size in screen points, origin top left), the Android views over
 * the game, and the open dialogs and menus with their texts and buttons.
 */
public class Screen {

	private final Activity activity;
	private final PrintStream out;
	/** Sprite frames by name, and the names of textures. */
	private final LinkedHashMap<String, CCSpriteFrame> frames = new LinkedHashMap<String, CCSpriteFrame>();
	/**
	 * Keyed by the texture objects themselves, so a sprite's texture is found by identity,
	 * whatever its equals does.
	 */
	private final IdentityHashMap<Object, String> textures = new IdentityHashMap<Object, String>();
	/**
	 * Set only by print, and only when a scene runs; describe reads it.
	 */
	private CGGeometry.CGSize winSize;

	public Screen(Activity activity, PrintStream out) {
		this.activity = activity;
		this.out = out;
	}

	public void print() {
		CCScene scene = CCDirector.sharedDirector().runningScene();
		if (scene == null) {
			out.println("scene: none");
		} else {
			// The caches are read again on each print. Entries are added and never removed, so a
			// later print keeps earlier frames unless a name is reused.
			winSize = CCDirector.sharedDirector().winSize();
			out.printf("scene: %s (%.0fx%.0f points)%n", className(scene), winSize.width, winSize.height);
			for (Map.Entry<String, Object> e : cached(CCSpriteFrameCache.sharedSpriteFrameCache()).entrySet()) {
				frames.put(e.getKey(), (CCSpriteFrame) e.getValue());
			}
			for (Map.Entry<String, Object> e : cached(CCTextureCache.sharedTextureCache()).entrySet()) {
				textures.put(e.getValue(), e.getKey());
			}
			// Top-level nodes are indented by two spaces, and each level below by two more.
			printChildren(scene, "  ");
		}
		// the views of the game's layout over the GL view
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			printViews(content.getChildAt(i), true);
		}
		printWindows();
	}

	/** The open dialogs and menus, top last. */
	public void printWindows() {
		for (View window : Host.windowsOver(activity)) {
			out.println(hasMenuItem(window) ? "menu:" : "dialog:");
			printViews(window, false);
		}
	}

	/**
	 * The visible children on the screen, and those with such a child of their own, so the tree
	 * holds together; the others are counted.
	 */
	private void printChildren(CCNode node, String indent) {
		// Lines are gathered first, because a parent's line is placed above its children only once
		// it is known whether any child was kept.
		ArrayList<String> lines = new ArrayList<String>();
		int offScreen = collectChildren(node, indent, lines);
		for (String line : lines) {
			out.println(line);
		}
		if (offScreen > 0) {
			out.println(indent + "(" + offScreen + " more visible nodes off screen)");
		}
	}

	/** Adds the lines of the children; returns how many visible nodes were left out. */
	private int collectChildren(CCNode node, String indent, ArrayList<String> lines) {
		ArrayList<CCNode> children = node.children();
		// A node without children has a null list here.
		if (children == null) {
			return 0;
		}
		int offScreen = 0;
		for (CCNode child : new ArrayList<CCNode>(children)) {
			// An invisible node is skipped with all it holds, and is not counted as off screen.
			if (!child.visible()) {
				continue;
			}
			String line = describe(child);
			// at is where this node's line will go: its children's lines are added first.
			int at = lines.size();
			offScreen += collectChildren(child, indent + "  ", lines);
			// The line is kept if the node is on screen or if any child line was added. Example:
			// an off-screen layer holding an on-screen sprite prints both lines, while an
			// off-screen leaf only adds 1 to the count.
			if (!line.endsWith(OFF_SCREEN) || lines.size() > at) {
				lines.add(at, indent + line);
			} else {
				offScreen++;
			}
		}
		return offScreen;
	}

	private String describe(CCNode node) {
		StringBuilder s = new StringBuilder(className(node));
		// Labels are tested first, so a label that is also a sprite shows its text.
		if (node instanceof CCProtocols.CCLabelProtocol) {
			s.append(" text \"").append(labelText(node)).append('"');
		} else if (node instanceof CCSprite) {
			CCSprite sprite = (CCSprite) node;
			String frame = frameName(sprite);
			if (frame != null) {
				s.append(" frame \"").append(frame).append('"');
			} else if (textures.get(sprite.texture()) != null) {
				s.append(" texture \"").append(textures.get(sprite.texture())).append('"');
			}
		}
		// the node's box on the screen: its four corners in the world, y turned downwards
		CGGeometry.CGSize size = node.contentSize();
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		// The corner bits choose the box's corners: 0 gives (0,0), 1 gives (w,0), 2 gives (0,h), 3
		// gives (w,h). The extremes of these four world points give the bounding box even for a
		// node that is turned or scaled.
		for (int corner = 0; corner < 4; corner++) {
			CGGeometry.CGPoint p = node.convertToWorldSpace(CGGeometry.CGPointMake(
					(corner & 1) * size.width, (corner >> 1) * size.height));
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y);
			maxY = Math.max(maxY, p.y);
		}
		// y goes downward from the top. Example: a box from y 20 to 70 on a screen 320 high prints
		// at 250 with height 50.
		s.append(String.format(" at %.0f,%.0f size %.0fx%.0f", minX, winSize.height - maxY, maxX - minX, maxY - minY));
		// Only a box lying wholly outside the screen counts; a box that is partly shown is on
		// screen.
		if (maxX < 0 || minX > winSize.width || maxY < 0 || minY > winSize.height) {
			s.append(OFF_SCREEN);
		}
		return s.toString();
	}

	/**
	 * collectChildren looks for this exact ending to tell which lines it may drop.
	 */
	private static final String OFF_SCREEN = " (off screen)";

	/** Views shown over the game in its own window, or everything in a dialog or menu. */
	private void printViews(View view, boolean gameWindow) {
		ArrayList<String> lines = new ArrayList<String>();
		// Field and slider numbers start again at 1 for each printed view.
		int[] fields = new int[2];
		collectViews(view, gameWindow, lines, fields);
		for (String line : lines) {
			out.println("  " + line);
		}
	}

	private void collectViews(View view, boolean gameWindow, ArrayList<String> lines, int[] counts) {
		// A view that is not shown is left out with all of its children, and so is the GL view.
		if (!view.isShown() || view instanceof GLSurfaceView) {
			return;
		}
		String line = null;
		// The order matters: an EditText is a TextView and a checkbox is a Button, so the narrower
		// classes are tested first.
		if (view instanceof EditText) {
			line = String.format("field %d: \"%s\"", ++counts[0], ((EditText) view).getText());
		} else if (view instanceof CompoundButton) {
			CompoundButton box = (CompoundButton) view;
			line = String.format("checkbox [%s] \"%s\"", box.isChecked() ? "x" : " ", box.getText());
		} else if (view instanceof Button || isMenuItem(view)) {
			line = String.format("button \"%s\"", itemText(view));
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				// A text view with the id alertTitle is printed as the dialog's title.
				line = (idName(view).equals("alertTitle") ? "title: \"" : "text: \"") + text + "\"";
			}
		} else if (view instanceof SeekBar) {
			SeekBar bar = (SeekBar) view;
			line = String.format("slider %d: %d of %d", ++counts[1], bar.getProgress(), bar.getMax());
		} else if (gameWindow && (view instanceof ProgressBar
				|| !(view instanceof ViewGroup) || view.getBackground() != null)) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			// Pixels are divided by the scale, giving points like those of the nodes.
			float scale = CCDirector.ccContentScaleFactor();
			line = String.format("view %s%s at %.0f,%.0f size %.0fx%.0f", view.getClass().getSimpleName(),
					view.getId() != View.NO_ID ? " " + idName(view) : "", at[0] / scale, at[1] / scale,
					view.getWidth() / scale, view.getHeight() / scale);
		}
		if (line != null) {
			// Only controls are marked as disabled.
			boolean control = view instanceof Button || view instanceof EditText || view instanceof SeekBar;
			lines.add(control && !view.isEnabled() ? line + " (disabled)" : line);
		}
		// A menu item's children are not walked, because its text is already on its button line.
		if (view instanceof ViewGroup && !isMenuItem(view)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectViews(group.getChildAt(i), gameWindow, lines, counts);
			}
		}
	}

	private static boolean hasMenuItem(View view) {
		// Searched depth first, stopping at the first item; a window that holds one is printed as
		// a menu.
		if (isMenuItem(view)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasMenuItem(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** A view of an options menu: one item. */
	static boolean isMenuItem(View view) {
		// && binds tighter than ||. The view counts if its class name ends in MenuItemView, or if
		// it is a list row that is not itself a text view.
		return view.getClass().getSimpleName().endsWith("MenuItemView")
				|| view.getParent() instanceof AdapterView && !(view instanceof TextView);
	}

	/** The text of a button or menu item: its own, or its first text view's. */
	static String itemText(View view) {
		// The first non-empty text found depth first; an empty string when there is none.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = itemText(group.getChildAt(i));
				if (text.length() > 0) {
					return text;
				}
			}
		}
		return "";
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			// An id with no entry name, such as NO_ID, makes the lookup throw; the number is
			// printed after "#" instead.
			return "#" + view.getId();
		}
	}

	private static String className(Object o) {
		Class<?> c = o.getClass();
		// An anonymous class has an empty simple name, so the first named superclass is used. The
		// loop ends at the latest at Object.
		while (c.getSimpleName().isEmpty()) {
			c = c.getSuperclass();
		}
		return c.getSimpleName();
	}

	/** The label's text, from its string field. */
	private static String labelText(CCNode label) {
		// Searched from the class upward; the first String field whose name starts with "string"
		// wins. A null value prints as "null", and no such field gives "?".
		for (Class<?> c = label.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == String.class && f.getName().startsWith("string")) {
					try {
						f.setAccessible(true);
						return String.valueOf(f.get(label));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return "?";
	}

	/** The name of the cached frame that the sprite shows, if any. */
	private String frameName(CCSprite sprite) {
		// A sprite with no texture shows no frame.
		if (sprite.texture() == null) {
			return null;
		}
		for (Map.Entry<String, CCSpriteFrame> e : frames.entrySet()) {
			// The first match in the cache's order wins; cached frames without a texture are
			// passed over.
			if (e.getValue().texture() != null && sprite.isFrameDisplayed(e.getValue())) {
				return e.getKey();
			}
		}
		return null;
	}

	/** What a cache keeps by name (frames or textures): its map field, whatever its name. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> cached(Object cache) {
		// Only the cache's own class is searched, and its first non-null Map field is used. With
		// none, an empty map is returned, so nodes are printed without frame or texture names.
		for (Field f : cache.getClass().getDeclaredFields()) {
			if (Map.class.isAssignableFrom(f.getType())) {
				try {
					f.setAccessible(true);
					Map<String, Object> map = (Map<String, Object>) f.get(cache);
					if (map != null) {
						return map;
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return new LinkedHashMap<String, Object>();
	}
}
