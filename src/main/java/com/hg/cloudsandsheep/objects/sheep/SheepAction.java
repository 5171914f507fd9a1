/*
 * A composite action run on the sheep body that spreads one animation over up to five sprites.
 * setActionLists and setNodes must be called before it starts. startWithTarget then copies the
 * actions of each selected part and starts them on the part sprites, filling mActions. step
 * advances only the copies that are not done, isDone waits for all of them, and stop stops each
 * copy before the base stop. Parts whose tag bit is missing, or whose action list is null, are not
 * touched by this action.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;

import java.util.ArrayList;
import java.util.List;

/**
 * Action playing a sheep animation on all the parts of a sheep at once. It runs on the sheep's
 * body under the animation's tag, and steps the actions of the parts itself: only the parts whose
 * bit the tag carries (1 body, 2 head, 4 tail, 8 eyes, 0x10 head effect), so that a set merged from
 * two animations plays as the tag it runs under says. Each part's action is copied when the action
 * starts, since the animations share their actions with the sets merged from them. The action is
 * done when the actions of all its parts are; stopping it stops them.
 */
public class SheepAction extends CCAction {

	/* Tag bits of the parts, as SheepGraphics sets them. */
	private static final int TAG_BODY = 1;
	private static final int TAG_HEAD = 2;
	private static final int TAG_TAIL = 4;
	private static final int TAG_EYES = 8;
	private static final int TAG_HEAD_FX = 0x10;

	protected Sheep mSheep;
	protected CCSprite mTail;
	protected CCSprite mHead;
	protected CCSprite mHeadFx;
	protected CCSprite mEyes;
	protected SheepGraphics.SheepAnimation mAnimation;

	/** The running copies of the parts' actions. */
	protected ArrayList<CCAction> mActions = new ArrayList<CCAction>(5);

	public SheepAction() {
		super();
	}

	/** Sets the animation whose per-part action lists are played. */
	public void setActionLists(SheepGraphics.SheepAnimation animation) {
		mAnimation = animation;
	}

	/** Sets the sprites the action drives. */
	public void setNodes(Sheep body, CCSprite tail, CCSprite head, CCSprite headFx, CCSprite eyes) {
		mSheep = body;
		mTail = tail;
		mHead = head;
		mHeadFx = headFx;
		mEyes = eyes;
	}

	@Override
	public boolean isDone() {
		// An action with no started parts counts as done at once, because the loop has nothing to
		// check.
		for (int i = 0, s = mActions.size(); i < s; i++) {
			if (!mActions.get(i).isDone()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		// Clearing drops the copies from an earlier start, so starting the same SheepAction again
		// begins every part afresh.
		mActions.clear();
		startPart(TAG_BODY, mAnimation.body, mSheep);
		startPart(TAG_HEAD, mAnimation.head, mHead);
		startPart(TAG_TAIL, mAnimation.tail, mTail);
		startPart(TAG_EYES, mAnimation.eyes, mEyes);
		startPart(TAG_HEAD_FX, mAnimation.headFx, mHeadFx);
	}

	/** Starts copies of a part's actions on its sprite, if the tag has the part's bit. */
	private void startPart(int bit, List<CCAction> actions, CCSprite sprite) {
		// tag_ is the tag the action was run under. Example: tag 0x0B (1 + 2 + 8) starts body,
		// head and eyes and leaves the tail and head effect alone.
		if ((tag_ & bit) == 0 || actions == null) {
			return;
		}
		for (int i = 0, s = actions.size(); i < s; i++) {
			// The lists are shared with the merged animation sets, so a copy gives each run its
			// own action state and target instead of rebinding the shared instance.
			CCAction action = (CCAction) actions.get(i).copy();
			action.startWithTarget(sprite);
			mActions.add(action);
		}
	}

	@Override
	public void step(float dt) {
		for (int i = 0, s = mActions.size(); i < s; i++) {
			CCAction action = mActions.get(i);
			if (!action.isDone()) {
				// Finished copies are skipped, so parts with shorter animations are not stepped
				// past their end.
				action.step(dt);
			}
		}
	}

	@Override
	public void stop() {
		for (int i = 0, s = mActions.size(); i < s; i++) {
			mActions.get(i).stop();
		}
		super.stop();
	}
}
