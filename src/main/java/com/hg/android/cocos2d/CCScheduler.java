/*
 * Singleton scheduler that drives two kinds of callbacks once per tick: per-frame update targets,
 * held in three lists by the sign of their priority, and interval timers, grouped per target in
 * hashForSelectors and invoked by reflection. tick scales dt by timeScale_, runs the negative,
 * zero and positive update lists in that order, then fires the timers of each unpaused target.
 * Every scheduled target is retained by its hash entry and released when it is unscheduled. A
 * callback may unschedule itself or others during tick: the running timer is retained until its
 * call returns, and a target entry emptied while current is only marked salvaged and removed after
 * its loop finishes.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CCScheduler extends NSObject {
	/**
	 * 
	 * CCTimer Timer
	 * 
	 */
	public static class CCTimer extends NSObject {
		/** scheduled target */
		NSObject target;
		/** name of the method invoked on the target */
		String selector;
		/** discrete interval in seconds */
		float interval;
		/** tick interval elapsed */
		float elapsed;
		/**
		 * Public method named by selector taking one float, looked up in initWithTarget; a failed
		 * lookup throws IllegalArgumentException.
		 */
		Method impMethod;

		public float interval() {
			return interval;
		}

		@Override
		public void dealloc() {
			CCMacros.CCLOGINFO("deallocing " + this);
			super.dealloc();
		}

		@Override
		public void init() {
			throw new UnsupportedOperationException("Invalid init for Timer. Use initWithTarget:sel:");
		}

		public void initWithTarget(NSObject target, String selector) {
			this.initWithTarget(target, selector, 0);
		}

		public void initWithTarget(NSObject target, String selector, float seconds) {
			super.init();

			this.target = target;
			this.selector = selector;

			try {
				this.impMethod = target.getClass().getMethod(selector, new Class[] { float.class });
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}

			// -1 marks that update has not run yet.
			elapsed = -1;
			interval = seconds;
		}

		public static CCTimer timerWithTarget(NSObject t, String s) {
			CCTimer ret = new CCTimer();
			ret.initWithTarget(t, s);
			return ret;
		}

		public static CCTimer timerWithTarget(NSObject t, String s, float i) {
			CCTimer ret = new CCTimer();
			ret.initWithTarget(t, s, i);
			return ret;
		}

		public void setInterval(float newInterval) {
			interval = newInterval;
		}

		@Override
		public String toString() {
			return "<" + getClass() + " = " + hashCode() + " | target:" + target.getClass() + " selector:("
					+ selector + ")>";
		}

		/**
		 * The first call only sets elapsed to 0 without adding dt. With interval 0.5 and dt 0.2
		 * per call, elapsed goes 0, 0.2, 0.4, 0.6, then fires with 0.6 and restarts at 0, dropping
		 * the 0.1 overshoot; interval 0 fires on every call, including the first.
		 */
		public void update(float dt) {
			if (elapsed == -1)
				elapsed = 0;
			else
				elapsed += dt;

			if (elapsed >= interval) {
				try {
					// The callback receives the accumulated elapsed time, not dt; any exception it
					// throws is rethrown wrapped in IllegalStateException.
					invokeArgs[0] = elapsed;
					impMethod.invoke(target, invokeArgs);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				elapsed = 0;
			}
		}
	}

	private static CCScheduler sharedScheduler;
	/**
	 * One-slot argument array reused for every reflective call in this class, so no array is
	 * allocated per call.
	 */
	private static Object[] invokeArgs =  new Object[1]; 

	/**
	 * Requires an existing shared scheduler; the next sharedScheduler call builds a new one.
	 */
	public static void purgeSharedScheduler() {
		sharedScheduler.release();
		sharedScheduler = null;
	}

	/**
	 * Per-target timer record; during tick, timerIndex and currentTimer mark the timer being run
	 * so that unschedule calls can adjust the index and keep the timer alive.
	 */
	static class tHashSelectorEntry {

		// implementation of
		// selector entry
		public NSObject target;
		public int timerIndex;
		public CCTimer currentTimer;
		public boolean currentTimerRetained;
		/**
		 * Whether or not the selector is paused. #
		 */
		public boolean paused;

		/**
		 * Holds CCTimer objects, run in list order.
		 */
		ArrayList timers = new ArrayList(10);
	}

	/**
	 * Update-list node; within its list, entries are kept in ascending priority order.
	 */
	public static class tListEntry {
		public CCProtocols.CCUpdateProtocol target; // update fuction
		public int priority; // Update priority
		public boolean paused; // Whether or not the entry is paused
		public Method impMethod;

		public tListEntry next;
		public tListEntry prev; // double-linked list
	}

	/**
	 * Links a target to its list and node so unscheduleUpdateForTarget can remove it without
	 * knowing its priority.
	 */
	static class UpdateHashEntry {
		public NSObject target;
		public ArrayList list;
		public tListEntry entry;
	}

	// selectors with interval
	ArrayList<tHashSelectorEntry> hashForSelectors;
	/** currentTarget is the target that the ccTimerTargets are called */
	tHashSelectorEntry currentTarget;
	/**
	 * If true unschedule will not remove anything from a hash. Therefore it is
	 * safe for ccTimerTargets to be deleted in a ccTimerTarget.
	 */
	boolean currentTargetSalvaged;

	// Update selectors
	/** Name of the update method */
	String updateSelector;
	/**
	 * CCTimer.update(float), looked up once in init and called reflectively on each timer by tick.
	 */
	Method impMethod;

	ArrayList<UpdateHashEntry> hashForUpdates;
	/** Update selectors with priority == 0 */
	ArrayList<tListEntry> updates0;
	/** Update selectors with priority < 0 */
	ArrayList<tListEntry> updatesNeg;
	/** Updates selectors with priority > 0 */
	ArrayList<tListEntry> updatesPos;

	/** Time scale factor */
	float timeScale_;

	/**
	 * Priority-0 entries run in the order they were scheduled; the entry's priority stays at its
	 * default of 0. The target is retained until unscheduleUpdateForTarget.
	 */
	public <T extends NSObject & CCProtocols.CCUpdateProtocol> ArrayList<tListEntry> appendIn(ArrayList<tListEntry> list,
			T t, boolean paused) {
		tListEntry listElement = new tListEntry();
		listElement.target = t;
		listElement.paused = paused;
		listElement.impMethod = null;
		list.add(listElement);

		// update hash entry for quick access
		UpdateHashEntry hashElement = new UpdateHashEntry();
		hashElement.target = t.retain();
		hashElement.list = list;
		hashElement.entry = listElement;
		hashForUpdates.add(hashElement);

		return list;
	}

	@Override
	public void dealloc() {
		CCMacros.CCLOG("deallocing " + this);
		unscheduleAllSelectors();
		sharedScheduler = null;
		super.dealloc();
	}

	private void removeHashElement(tHashSelectorEntry element) {
		element.timers.clear();
		element.target.release();
		hashForSelectors.remove(element);
	}

	public static CCScheduler sharedScheduler() {
		if (sharedScheduler == null) {
			sharedScheduler = new CCScheduler();
			sharedScheduler.init();
		}
		return sharedScheduler;
	}

	@Override
	public void init() {
		super.init();

		this.timeScale_ = 1.0f;

		// updates selectors
		updateSelector = "update";
		try {
			impMethod = CCTimer.class.getMethod("update", new Class[] { float.class });
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		updates0 = new ArrayList<tListEntry>();
		updatesNeg = new ArrayList<tListEntry>();
		updatesPos = new ArrayList<tListEntry>();
		hashForUpdates = new ArrayList<UpdateHashEntry>();

		// selectors with interval
		currentTarget = null;
		currentTargetSalvaged = false;

		hashForSelectors = new ArrayList<tHashSelectorEntry>();
	}

	/**
	 * Sets paused on the first matching timer record and the first matching update entry; a target
	 * with neither is ignored.
	 */
	public void pauseTarget(NSObject target) {
		tHashSelectorEntry element = null;
		for (int i = 0, count = hashForSelectors.size(); i < count; i++) {
			if (hashForSelectors.get(i).target == target) {
				element = hashForSelectors.get(i);
				break;
			}
		}
		if (element != null)
			element.paused = true;

		UpdateHashEntry hashElement = null;
		for (int i = 0, count = hashForUpdates.size(); i < count; i++) {
			if (hashForUpdates.get(i).target == target) {
				hashElement = hashForUpdates.get(i);
				break;
			}
		}
		if (hashElement != null)
			hashElement.entry.paused = true;
	}

	/**
	 * Inserts before the first entry with a strictly higher priority, so equal priorities run in
	 * scheduling order: into [-5, -2, -2], -3 goes to index 1 and -2 goes last. A null list is
	 * replaced by a new one, which is returned.
	 */
	public <T extends NSObject & CCProtocols.CCUpdateProtocol> ArrayList<tListEntry> priorityIn(
			ArrayList<tListEntry> list, T t, int priority, boolean paused) {
		tListEntry listElement = new tListEntry();
		listElement.target = t;
		listElement.priority = priority;
		listElement.paused = paused;
		listElement.impMethod = null;
		listElement.next = listElement.prev = null;

		if (list != null) {
			boolean added = false;
			for (int i = 0, count = list.size(); i < count; i++) {
				tListEntry elem = list.get(i);
				if (priority < elem.priority) {
					added = true;
					list.add(i, listElement);
					break;
				}
			}
			// we have to add it to the end
			if (!added)
				list.add(listElement);
		} else {
			list = new ArrayList<tListEntry>();
			list.add(listElement);
		}

		// update hash entry for quicker access
		UpdateHashEntry hashElement = new UpdateHashEntry();
		hashElement.target = t.retain();
		hashElement.list = list;
		hashElement.entry = listElement;
		hashForUpdates.add(hashElement);

		return list;
	}

	public void resumeTarget(NSObject target) {
		tHashSelectorEntry element = null;
		for (int i = 0, count = hashForSelectors.size(); i < count; i++) {
			if (hashForSelectors.get(i).target == target) {
				element = hashForSelectors.get(i);
				break;
			}
		}
		if (element != null)
			element.paused = false;

		UpdateHashEntry hashElement = null;
		for (int i = 0, count = hashForUpdates.size(); i < count; i++) {
			if (hashForUpdates.get(i).target == target) {
				hashElement = hashForUpdates.get(i);
				break;
			}
		}
		if (hashElement != null) 
			hashElement.entry.paused = false;
	}

	/**
	 * A new target record takes the given paused flag, while an existing record keeps its own. A
	 * timer whose selector is the same String instance gets the new interval instead of a second
	 * timer being added.
	 */
	public void scheduleSelector(String selector, NSObject target, float interval, boolean paused) {
		tHashSelectorEntry element = null;
		for (tHashSelectorEntry e : hashForSelectors) {
			if (e.target == target) {
				element = e;
				break;
			}
		}
		if (element == null) {
			element = new tHashSelectorEntry();
			element.target = target.retain();
			hashForSelectors.add(element);
			element.paused = paused;
		}

		boolean found = false;
		for (int i = 0; i < element.timers.size(); i++) {
			CCTimer timer = (CCTimer) element.timers.get(i);

			if (selector == timer.selector) {
				CCMacros.CCLOG("CCScheduler#scheduleSelector. Selector already scheduled. Updating interval from: "
						+ timer.interval + " to " + interval);
				timer.interval = interval;
				found = true;
			}
		}

		if (!found) {
			CCTimer timer = new CCTimer();
			timer.initWithTarget(target, selector, interval);
			element.timers.add(timer);
			timer.release();
		}
	}

	public void scheduleTimer(CCTimer timer) {

	}

	public <T extends NSObject & CCProtocols.CCUpdateProtocol> void scheduleUpdateForTarget(T t, int priority,
			boolean paused) {

		// Zero appends, while negative and positive priorities are inserted in sorted order into
		// their own lists.
		if (priority == 0)
			appendIn(this.updates0, t, paused);
		else if (priority < 0)
			priorityIn(this.updatesNeg, t, priority, paused);
		else
			// priority > 0
			priorityIn(this.updatesPos, t, priority, paused);
	}

	public void setTimeScale(float timeScale_) {
		this.timeScale_ = timeScale_;
	}

	/** The main loop / update of the scheduler */
	public void tick(float dt) {

		// With timeScale 0.5, a dt of 0.016 reaches every update and timer as 0.008.
		float clampedDt = this.timeScale_ != 1.0f ? dt * this.timeScale_ : dt;

		tListEntry current;

		// updates with priority < 0

		for (int i = 0; i < updatesNeg.size();) {
			current = updatesNeg.get(i);
			if (!current.paused)
				current.target.update(clampedDt);
			// Advances only if the entry at i is unchanged; if the update removed itself, the next
			// entry has shifted into i and runs next rather than being skipped.
			if (updatesNeg.size() > i && updatesNeg.get(i) == current)
				i++;
		}

		// updates with priority == 0

		for (int i = 0; i < updates0.size();) {
			current = updates0.get(i);
			if (!current.paused)
				current.target.update(clampedDt);
			if (updates0.size() > i && updates0.get(i) == current)
				i++;
		}

		// updates with priority > 0

		for (int i = 0; i < updatesPos.size();) {
			current = updatesPos.get(i);
			if (!current.paused)
				current.target.update(clampedDt);
			if (updatesPos.size() > i && updatesPos.get(i) == current)
				i++;

		}

		// Selector callbacks (custom replacement for ios selector schedule).

		for (int i = 0; i < hashForSelectors.size(); i++) {
			tHashSelectorEntry elt = hashForSelectors.get(i);
			// Marks this record as current so unschedule calls made from its timers defer removing
			// it.
			currentTarget = elt;
			currentTargetSalvaged = false;

			if (!elt.paused) {
				// The 'timers' array may change while inside this loop
				elt.timerIndex = 0;
				// Size is re-read on each pass because callbacks can remove timers;
				// unscheduleSelector lowers timerIndex to match.
				while (elt.timerIndex < elt.timers.size()) {

					elt.currentTimer = (CCTimer) elt.timers.get(elt.timerIndex);
					elt.currentTimerRetained = false;

					try {
						invokeArgs[0] = clampedDt;
						this.impMethod.invoke(elt.currentTimer, invokeArgs);
					} catch (IllegalArgumentException e) {
						throw new IllegalStateException(e);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					} catch (InvocationTargetException e) {
						throw new IllegalStateException(e);
					}

					// Drops the retain taken when the timer was unscheduled during its own
					// callback.
					if (elt.currentTimerRetained)
						elt.currentTimer.release();

					elt.currentTimer = null;

					elt.timerIndex++;
				}
			}

			// A record emptied during its own callbacks is removed now, and i steps back so the
			// record shifted into slot i is not skipped.
			if (currentTargetSalvaged && currentTarget.timers.size() == 0) {
				removeHashElement(currentTarget);
				i--;
			}
		}

		currentTarget = null;
	}

	public float timeScale() {
		return timeScale_;
	}

	/**
	 * Iterates over a copy because each per-target call removes records from hashForSelectors; the
	 * update lists are walked backward because each removal shrinks them.
	 */
	public void unscheduleAllSelectors() {
		ArrayList hashForSelectorsTempCopy = new ArrayList();
		hashForSelectorsTempCopy.addAll(hashForSelectors);
		for (int i = 0, count = hashForSelectorsTempCopy.size(); i < count; i++) {
			unscheduleAllSelectorsForTarget(((tHashSelectorEntry) hashForSelectorsTempCopy.get(i)).target);
		}

		for (int i = updates0.size() - 1; i >= 0; i--)
			unscheduleUpdateForTarget((CCProtocols.CCUpdateProtocol) updates0.get(i).target);

		for (int i = updatesNeg.size() - 1; i >= 0; i--)
			unscheduleUpdateForTarget((CCProtocols.CCUpdateProtocol) updatesNeg.get(i).target);

		for (int i = updatesPos.size() - 1; i >= 0; i--)
			unscheduleUpdateForTarget((CCProtocols.CCUpdateProtocol) updatesPos.get(i).target);
	}

	/**
	 * Clears every timer of the target and, if it implements the update protocol, also removes its
	 * per-frame update.
	 */
	public void unscheduleAllSelectorsForTarget(NSObject target) {

		// explicity handle nil arguments when removing an object
		if (target == null)
			return;

		tHashSelectorEntry element = null;
		for (int i = 0, count = hashForSelectors.size(); i < count; i++) {
			if (hashForSelectors.get(i).target == target) {
				element = hashForSelectors.get(i);
				break;
			}
		}
		if (element != null) {
			// currentTimer is set only while tick runs this target, so this keeps the running
			// timer alive after the list is cleared.
			if (element.timers.contains(element.currentTimer) && !element.currentTimerRetained) {
				element.currentTimer.retain();
				element.currentTimerRetained = true;
			}
			element.timers.clear();

			if (currentTarget == element)
				currentTargetSalvaged = true;
			else
				removeHashElement(element);
		}

		// Custom Selectors
		if (target instanceof CCProtocols.CCUpdateProtocol)
			unscheduleUpdateForTarget((CCProtocols.CCUpdateProtocol) target);

	}

	/**
	 * Returns early only when both arguments are null. The backward scan removes a single matching
	 * timer, the last one, then stops.
	 */
	public void unscheduleSelector(String selector, NSObject target) {
		// explicity handle nil arguments when removing an object
		if (target == null && selector == null)
			return;

		tHashSelectorEntry element = null;
		for (tHashSelectorEntry h : hashForSelectors) {
			if (h.target == target) {
				element = h;
				break;
			}
		}
		if (element != null) {
			for (int i = element.timers.size() - 1; i >= 0; i--) {
				CCTimer timer = (CCTimer) element.timers.get(i);

				if (selector == timer.selector) {
					if (timer == element.currentTimer && !element.currentTimerRetained) {
						element.currentTimer.retain();
						element.currentTimerRetained = true;
					}
					element.timers.remove(i);

					// If tick is at index 2 and timer 2 removes itself, timerIndex becomes 1 and
					// tick's increment lands on 2, where the next timer now sits.
					if (element.timerIndex >= i)
						element.timerIndex--;

					if (element.timers.size() == 0) {
						if (currentTarget == element)
							currentTargetSalvaged = true;
						else
							removeHashElement(element);
					}
					return;
				}
			}
		}
	}

	public void unscheduleTimer(CCTimer timer) {

	}

	public void unscheduleAllTimers() {

	}

	/**
	 * Removes the first matching entry from its list and releases the retain taken by appendIn or
	 * priorityIn; a target that is not scheduled is ignored.
	 */
	public void unscheduleUpdateForTarget(CCProtocols.CCUpdateProtocol target) {
		if (target == null)
			return;

		// Custom Selectors
		UpdateHashEntry element = null;
		for (UpdateHashEntry e : hashForUpdates) {
			if (e.target == target) {
				element = e;
				break;
			}
		}
		if (element != null) {
			element.list.remove(element.entry);
			element.target.release();
			hashForUpdates.remove(element);
		}
	}
}
