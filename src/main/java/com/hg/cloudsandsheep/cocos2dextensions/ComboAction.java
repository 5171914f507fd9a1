/*
 * An interval action that fans out into parallel actions on their own nodes. The factories build
 * it through NSObject.alloc with its targets; setActions then supplies one action per target and
 * sets the duration. When the combo starts, it starts each action on the target at the same index.
 * step advances the unfinished actions and stops each one as it finishes, and isDone turns true
 * only when all are done. stop ends whatever is still running before the base class stops.
 */
package com.hg.cloudsandsheep.cocos2dextensions;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;

/**
 * Runs one action per target node at the same time, the targets paired with the actions in
 * order. The combo itself runs on any one node: stopping it (or removing it by its tag) stops all
 * of its actions. It is done once every action is done, so a combo holding a CCRepeatForever runs
 * until it is stopped. A combo can be run again after it was stopped; its actions start anew.
 */
public class ComboAction extends CCActionInterval {

	/**
	 * Targets and actions pair by index, so there must be at least as many targets as actions, or
	 * startWithTarget runs past the end of mTargets.
	 */
	protected CCNode[] mTargets;
	protected CCAction[] mActions;
	/** Which actions have ended (and were stopped) in the current run. */
	protected boolean[] mEnded;

	/**
	 * Combo of two targets with one action each.
	 */
	public static <T extends ComboAction> T actionWithTwo(Class<T> c, CCNode target1, CCAction action1,
			CCNode target2, CCAction action2) {
		T combo = actionWithTargets(c, target1, target2);
		combo.setActions(action1, action2);
		return combo;
	}

	/**
	 * Combo over the given targets; the actions follow with setActions.
	 */
	public static <T extends ComboAction> T actionWithTargets(Class<T> c, CCNode... targets) {
		T combo = NSObject.alloc(c);
		combo.initWithTargets(targets);
		return combo;
	}

	protected void initWithTargets(CCNode[] targets) {
		// The duration is 0 until setActions; with no actions, mEnded is empty and isDone is true
		// at once.
		initWithDuration(0);
		mTargets = targets;
		mActions = new CCAction[0];
		mEnded = new boolean[0];
	}

	/**
	 * One action per target, in the order of the targets. The combo lasts as long as its longest
	 * action.
	 */
	public void setActions(CCAction... actions) {
		mActions = actions;
		// A fresh flag array, all false, sized to the new actions.
		mEnded = new boolean[actions.length];
		float duration = 0;
		for (CCAction action : actions) {
			if (action instanceof CCAction.CCFiniteTimeAction) {
				duration = Math.max(duration, ((CCAction.CCFiniteTimeAction) action).duration());
			} else {
				// Any action that is not a finite-time action makes the duration Float.MAX_VALUE;
				// otherwise the longest wins, so durations 0.5 and 2 give 2.
				duration = Float.MAX_VALUE;
			}
		}
		initWithDuration(duration);
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		for (int i = 0; i < mActions.length; i++) {
			// The flags reset on each start, which is what lets a stopped combo run again.
			mEnded[i] = false;
			mActions[i].startWithTarget(mTargets[i]);
		}
	}

	/**
	 * Steps every running action by its own clock; an action that is done is stopped, as the
	 * action manager would.
	 */
	@Override
	public void step(float dt) {
		for (int i = 0; i < mActions.length; i++) {
			if (!mEnded[i]) {
				// Each action is stepped with the same dt and keeps its own elapsed time, so their
				// durations may differ freely.
				mActions[i].step(dt);
				if (mActions[i].isDone()) {
					mActions[i].stop();
					mEnded[i] = true;
				}
			}
		}
	}

	@Override
	public boolean isDone() {
		// Done goes by the flags alone, not by the combo's own elapsed time.
		for (boolean ended : mEnded) {
			if (!ended) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void stop() {
		for (int i = 0; i < mActions.length; i++) {
			// Only actions still running are stopped, so none is stopped twice.
			if (!mEnded[i]) {
				mActions[i].stop();
				mEnded[i] = true;
			}
		}
		super.stop();
	}
}
