package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * Singleton that manages all the actions
 * 
 */
public class CCActionManager extends NSObject implements CCProtocols.CCUpdateProtocol {

	/**
	 * currentTarget is the element update is stepping. currentTargetSalvaged marks it as emptied
	 * meanwhile, so its deletion waits until update is done with it.
	 */
	protected tHashElement currentTarget;
	protected boolean currentTargetSalvaged;

	/**
	 * Creates the action list on first use.
	 */
	private void actionAllocWithHashElement(tHashElement element) {
		if (element.elements == null) {
			// 4 actions per CCNode by default
			element.elements = new ArrayList<CCAction>(4);
		}
	}

	/**
	 * Releases the retain taken when the target was first added in addAction.
	 */
	private void deleteHashElement(tHashElement element) {
		element.elements.clear();
		targets.remove(element);
		element.target.release();
	}

	/**
	 * purges the shared action manager
	 * It releases the retained instance.
	 *
	 */
	public static void purgeSharedManager() {
		// Unscheduled before release so the scheduler stops calling update on this instance.
		CCScheduler.sharedScheduler().unscheduleUpdateForTarget(sharedManager_);
		sharedManager_.release();
		sharedManager_ = null;

	}

	private void removeActionAtIndex(int index, tHashElement element) {
		CCAction a = element.elements.get((index));
		// The action being stepped is being removed. It is retained and flagged so update releases
		// it after step returns instead of also treating it as done.
		if (a == element.action && !element.paused) {
			element.action.retain();
			element.paused = true;
		}
		
		element.elements.remove(index);

		// update actionIndex in case we are in tick:, looping over the actions
		if (element.index >= index) {
			element.index--;
		}

		// An emptied element is deleted now, unless update is iterating it.
		if (element.elements.size() == 0) {
			if (currentTarget == element) {
				currentTargetSalvaged = true;
			} else {
				deleteHashElement(element);
			}
		}
	}

	private static CCActionManager sharedManager_;

	/**
	 * returns a shared instance of the ActionManager
	 */
	public static CCActionManager sharedManager() {
		if (sharedManager_ == null) {
			CCActionManager manager = new CCActionManager();
			manager.init();
			sharedManager_ = manager;
		}

		return (sharedManager_);
	}
	
	protected ArrayList<tHashElement> targets;

	/**
	 * Adds an action with a target.
	 * If the target is already present, then the action will be added to the existing target.
	 * If the target is not present, a new instance of this target will be created either paused or not, and the action will be added to the newly created target.
	 * When the target is paused, the queued actions won't be 'ticked'.
	 */
	public synchronized void addAction(CCAction action, NSObject target, boolean paused) {
		// Targets are matched by identity, with a linear scan.
		tHashElement element = null;
		// Is this the 1st time the target is being used ?
		int size = targets.size();
		for (int i = 0; i < size; i++) {
			if (targets.get(i).target == target) {
				element = targets.get(i);
				break;
			}
		}
		if (element == null) {
			element = new tHashElement();
			// locked is the target's pause state and applies only to a new element; an existing
			// one keeps its state. paused is the per-step removal flag.
			element.locked = paused;
			// Held until deleteHashElement.
			element.target = target.retain();
			targets.add(element);
		}

		actionAllocWithHashElement(element);

		// manipulating elements inside an update/paused is not recommended
		element.elements.add(action);
		// Starts immediately, so an instant action such as CCCallFunc takes effect during this
		// call.
		action.startWithTarget(target);
	}

	@Override
	public void dealloc() {
		CCMacros.CCLOGINFO("deallocing " + this);
		// Clears the singleton so the next sharedManager call builds a new one.
		sharedManager_ = null;
		super.dealloc();
	}

	/** @return an action given its tag and a target */
	public CCAction getActionByTag(int tag, NSObject target) {
		tHashElement element = null;
		for (tHashElement ressource : this.targets) {
			if (ressource.target == target) {
				element = ressource;
				break;
			}
		}
		if (element != null) {
			if (element.elements != null) {
				int count = element.elements.size();
				for (int i = 0; i < count; i++) {
					CCAction a = element.elements.get(i);
					if (a.tag_ == tag) {
						return a;
					}
				}
			}
		}

		return null;
	}

	public void init() {
		super.init();
		CCScheduler.sharedScheduler().scheduleUpdateForTarget(this, 0, false);
		targets = new ArrayList<tHashElement>();
	}

	public int numberOfRunningActionsInTarget(NSObject target) {
		tHashElement search = null;
		for (tHashElement element : this.targets) {
			if (element.target == target) {
				search = element;
				break;
			}
		}
		if (search != null) {
			if (search.elements != null) {
				return search.elements.size();
			}
		}
		return 0;
	}

	/** Pauses all running actions of the target. */
	public void pauseAllActionsForTarget(NSObject target) {
		pauseTarget(target);
	}

	/** Pauses the target: all running actions and newly added actions will be paused. */
	public void pauseTarget(NSObject target) {
		tHashElement element = null;
		for (tHashElement ressource : this.targets) {
			if (ressource.target == target) {
				element = ressource;
				break;
			}
		}
		if (element != null) {
			element.locked = true;
		}
	}

	/** Removes an action. */
	public void removeAction(CCAction action) {
		if (action == null) {
			return;
		}

		NSObject target = action.originalTarget();
		tHashElement element = null;
		for (tHashElement ressource : this.targets) {
			if (ressource.target == target) {
				element = ressource;
				break;
			}
		}
		if (element != null) {
			// indexOf compares with equals.
			int i = element.elements.indexOf(action);
			if (i != -1) {
				removeActionAtIndex(i, element);
			}
		}
	}

	/**
	* Removes an action given its tag and the target.
	*/
	public void removeActionByTag(int tag, NSObject target) {
		tHashElement element = null;
		for (tHashElement ressource : this.targets) {
			if (ressource.target == target) {
				element = ressource;
				break;
			}
		}
		if (element != null) {
			int count = element.elements.size();
			for (int i = 0; i < count; ++i) {
				CCAction action = element.elements.get(i);
				// Only the first matching action is removed.
				if (action.tag_ == tag && action.originalTarget() == target) {
					removeActionAtIndex(i, element);
					break;
				}
			}
		}
	}

	/** Removes all actions from all the targets.
	 */
	public void removeAllActions() {
		// Iterates a snapshot, because each removal can delete entries from targets.
		ArrayList<tHashElement> remove = new ArrayList<tHashElement>();
		remove.addAll(targets);
		int count = remove.size();
		for (int i = 0; i < count; i++) {
			removeAllActionsFromTarget(remove.get(i).target);
		}
	}

	/** Removes all actions from a certain target.
	 * Every 'running' action of this target will be stopped and removed.
	 */
	public void removeAllActionsFromTarget(Object target) {
		// explicit null handling
		if (target == null) {
			return;
		}

		tHashElement element = null;
		for (int i = 0, n = targets.size(); i < n; i++) {
			if (targets.get(i).target == target) {
				element = targets.get(i);
				break;
			}
		}

		if (element != null) {
			// The same retain-and-flag handoff as removeActionAtIndex, for when the action being
			// stepped is among those cleared.
			if (element.elements.contains(element.action)) {
				if (!element.paused) {
					element.action.retain();
					element.paused = true;
				}
			}

			element.elements.clear();

			if (currentTarget == element) {
				currentTargetSalvaged = true;
			} else {
				deleteHashElement(element);
			}
		}
	}

	/** Resumes all actions for the target previously paused.
	 */
	public void resumeAllActionsForTarget(NSObject target) {
		resumeTarget(target);
	}

	/** Resumes the target. All queued actions for this target will be 'ticked'.
	 */
	public void resumeTarget(NSObject target) {
		tHashElement element = null;
		for (tHashElement ressource : this.targets) {
			if (ressource.target == target) {
				element = ressource;
				break;
			}
		}
		if (element != null) {
			element.locked = false;
		}
	}

	/* update each CCActionObject in NSMutableArray */
	public void update(float dt) {
		// The bound is re-read on every pass because steps can add targets.
		for (int i = 0; i < targets.size(); i++) {
			currentTarget = targets.get(i);
			currentTargetSalvaged = false;
			if (currentTarget != null) {
				if (!currentTarget.locked) {
					for (currentTarget.index = 0; currentTarget.index < currentTarget.elements.size(); currentTarget.index++) {
						currentTarget.action = currentTarget.elements.get((currentTarget.index));
						// Reset before each step. It becomes true only if the action is removed
						// while stepping.
						currentTarget.paused = false;
						currentTarget.action.step(dt);

						if (currentTarget.paused) {
							// The action was retained at removal time and has now been removed.
							currentTarget.action.release();
						} else if (currentTarget.action.isDone()) {
							currentTarget.action.stop();

							// currentTarget.action is cleared first, so removeActionAtIndex does
							// not see the action as the active one and retain it again.
							CCAction a = currentTarget.action;
							currentTarget.action = null;
							removeAction(a);
						}
						currentTarget.action = null;
					}
				}

				// only delete currentTarget if no actions were scheduled during the cycle
				if (currentTargetSalvaged && currentTarget.elements.size() == 0) {
					deleteHashElement(currentTarget);
					i--;
				}
			}
		}
		currentTarget = null;
	}
}
