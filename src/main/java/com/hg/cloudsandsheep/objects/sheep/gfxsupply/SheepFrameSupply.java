/*
 * Turns pose names into sprite frames for one fur and sex by building file names and looking each
 * one up in the shared frame cache. The constructor fixes two name prefixes. The package-level
 * helpers body, head, tail and eyes add a part and a pose to these prefixes. The public getters
 * name the poses other code asks for by role. No frame is stored, so each call does a fresh cache
 * lookup and reflects whatever sheets are loaded at that moment.
 */
package com.hg.cloudsandsheep.objects.sheep.gfxsupply;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * The sprite frames of one kind of sheep (white or black, male or female). Body, head and tail
 * come from the fur ("sheep_white_body_idle.png"), the eyes from the sex ("sheep_eyes_m_open.png").
 * Every call resolves the name through the shared frame cache, so the sheet of the fur must be
 * loaded (white: bundle 1, black: bundle 13; the eyes are in bundle 1).
 */
public abstract class SheepFrameSupply {

	/** Where the rear piece of the tail shot pivots, as a fraction of the body's size. */
	private static final CGGeometry.CGPoint TAIL_SHOT_REAR_ANCHOR = CGGeometry.CGPointMake(0.8f, 0.45f);

	/**
	 * The fur prefix, for example "sheep_black_". Body, head and tail names all start with it.
	 */
	private final String mFur;
	/**
	 * The eye prefix, for example "sheep_eyes_f_". It depends only on sex, so white and black
	 * sheep of the same sex share their eye frames.
	 */
	private final String mEyes;

	/**
	 * @param fur
	 *            the fur's name in the frame names, "white" or "black".
	 * @param sex
	 *            the sex's name in the eye frame names, "m" or "f".
	 */
	protected SheepFrameSupply(String fur, String sex) {
		// For example, fur "black" gives body("idle") the name "sheep_black_body_idle.png".
		mFur = "sheep_" + fur + "_";
		mEyes = "sheep_eyes_" + sex + "_";
	}

	/**
	 * Static and package-visible, so SheepGraphics can also look up effect frames that belong to
	 * no fur.
	 */
	static CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	/** A body pose of this fur, as "idle" or "walk01". */
	CCSpriteFrame body(String pose) {
		return frame(mFur + "body_" + pose + ".png");
	}

	/** A head of this fur, as "idle" or "happy". */
	CCSpriteFrame head(String pose) {
		return frame(mFur + "head_" + pose + ".png");
	}

	/** A tail pose of this fur, as "idle" or "wag01". */
	CCSpriteFrame tail(String pose) {
		return frame(mFur + "tail_" + pose + ".png");
	}

	/** An eye pose of this sex, as "open" or "blink1". */
	CCSpriteFrame eyes(String pose) {
		// Unlike the other parts, no part name is inserted, so eyes("open") becomes
		// "sheep_eyes_m_open.png".
		return frame(mEyes + pose + ".png");
	}

	public CCSpriteFrame getBodyIdle() {
		return body("idle");
	}

	public CCSpriteFrame getDrenchedTailShotMain() {
		// The wet tail-shot poses reuse the body and tail lookups with a "wet_" pose, so they come
		// from the fur's sheet like the dry ones.
		return body("wet_tailshot_main");
	}

	public CCSpriteFrame getDrenchedTailShotMainRear() {
		return tail("wet_tailshot_rear");
	}

	public CCSpriteFrame getDrenchedTailShotStart() {
		return body("wet_tailshot_start");
	}

	/** The blank frame, for a part that shows nothing. */
	public CCSpriteFrame getEmptyFrame() {
		// A fixed name that does not use the fur or eye prefix, so it is the same for every kind
		// of sheep.
		return frame("empty.png");
	}

	public CCSpriteFrame getEyesStandingOpen() {
		return eyes("open");
	}

	public CCSpriteFrame getHeadPickedUp() {
		return head("pickedup");
	}

	public CCSpriteFrame getHeadSelected() {
		return head("selected");
	}

	public CCSpriteFrame getTailShotMain() {
		return body("tailshot_main");
	}

	public CCSpriteFrame getTailShotMainEyes() {
		return eyes("tailshot");
	}

	public CCSpriteFrame getTailShotMainHead() {
		return head("tailshot");
	}

	public CCSpriteFrame getTailShotMainRear() {
		return tail("tailshot_rear");
	}

	/** Anchor of the rear tail in the tail shot, as a fraction of the body's size. */
	public CGGeometry.CGPoint getTailShotMainRearAnchor() {
		// One static point is handed to every caller and every kind of sheep.
		return TAIL_SHOT_REAR_ANCHOR;
	}

	/** The stretched tail behind the rear piece while the tail shot charges. */
	public CCSpriteFrame getTailShotMainTailExtend() {
		return tail("tailshot_extend");
	}

	public CCSpriteFrame getTailShotStart() {
		return body("tailshot_start");
	}

	public CCSpriteFrame getTailWalking() {
		return tail("walking");
	}
}
