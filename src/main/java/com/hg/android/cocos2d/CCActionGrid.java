/*
 * Grid-distortion actions for a node's grid: CCGridAction installs or reuses a grid on the target
 * node when started, and its 3D and tiled subclasses build the grid type they need and read or
 * write vertices or tiles through the target's current grid. Three amplitude wrappers set another
 * interval action's amplitude rate from progress while passing time through unchanged. CCReuseGrid
 * raises the target grid's reuse count so the next grid action of matching size keeps the active
 * grid, and CCStopGrid deactivates the target's grid.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCGrid.CCGrid3D;
import com.hg.android.cocos2d.CCGrid.CCGridBase;
import com.hg.android.cocos2d.CCGrid.CCTiledGrid3D;
import com.hg.android.cocos2d.CCTypes.ccGridSize;
import com.hg.android.cocos2d.CCTypes.ccQuad3;
import com.hg.android.cocos2d.CCTypes.ccVertex3F;

// Grid based actions
public class CCActionGrid {

	public static class CCGrid3DAction extends CCGridAction
	{
		/**
		 * Each call builds a new CCGrid3D of gridSize_; startWithTarget calls it once per start.
		 */
		public CCGridBase grid() {
			return CCGridBase.gridWithSize(CCGrid3D.class, gridSize_);
		}
		
		public ccVertex3F originalVertex(ccGridSize pos) {
			// Goes through the target node's current grid, which must be the CCGrid3D installed by
			// startWithTarget.
			return ((CCGrid3D) ((CCNode)target_).grid()).originalVertex(pos);
		}
		
		public void setVertex(ccGridSize pos, ccVertex3F vertex) {
			((CCGrid3D) ((CCNode)target_).grid()).setVertex(pos, vertex);
		}
		
		public ccVertex3F vertex(ccGridSize pos) {
			return ((CCGrid3D) ((CCNode)target_).grid()).vertex(pos);
		}
	}
	
	public static class CCTiledGrid3DAction extends CCGridAction
	{
		public CCGridBase grid() {
			// Each call builds a new tiled grid of gridSize_.
			return CCGridBase.gridWithSize(CCTiledGrid3D.class, this.gridSize_);
		}
		
		public ccQuad3 originalTile(ccGridSize pos) {
			// The target's grid must be a CCTiledGrid3D, as installed by startWithTarget.
			return ((CCTiledGrid3D) ((CCNode)target_).grid()).originalTile(pos);
		}
		
		public void setTile(ccGridSize pos, ccQuad3 coords) {
			((CCTiledGrid3D) ((CCNode)target_).grid()).setTile(pos, coords);
		}
		
		public ccQuad3 tile(ccGridSize pos) {
			return ((CCTiledGrid3D) ((CCNode)target_).grid()).tile(pos);
		}
	}

	public static class CCAccelDeccelAmplitude extends CCActionInterval
	{
		/**
		 * Inner action whose amplitude rate this wrapper drives.
		 */
		protected CCActionInterval other;
		protected float rate;
		
		/**
		 * duration is the wrapper's own length, independent of the inner action's duration.
		 */
		public static <T extends CCAccelDeccelAmplitude> T actionWithAction(Class<T> aClass, CCAction action, float duration) {
			T newInstance = (T) NSObject.alloc(aClass);
			newInstance.initWithAction(action, duration);
			return newInstance;
		}
		
		@Override
		public void dealloc() {
			this.other.release();
			super.dealloc();
		}

		public void initWithAction(CCAction action, float duration) {
			super.initWithDuration(duration);
			this.rate = 1;
			// The cast means a CCAction that is not a CCActionInterval throws ClassCastException
			// here; rate starts at 1, so amplitude follows progress linearly until setRate changes
			// it.
			this.other  = (CCActionInterval) action.retain();
		}

		public float rate() {
			return rate;
		}

		public void setRate(float rate) {
			this.rate = rate;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			// target_ has just been set by the superclass call, so the inner action runs on the
			// same node.
			this.other.startWithTarget(this.target_);
		}
		
		@Override
		public void update(float time) {
			// amplitude rises during the first half and falls during the second
			float t = 2 * time;
			// Folds progress into a triangle peaking at time 0.5: time 0.75 gives t 1.5, folded to
			// 0.5, so with rate 1 the amplitude rate is 0.5.
			if(t > 1) {
				t = 2 - t;
			}
			this.other.setAmplitudeRate((float) Math.pow(t, this.rate));
			// Time is passed through unchanged; only the amplitude is shaped.
			this.other.update(time);
		}
		
		@Override
		public CCActionInterval reverse() {
			// The factory resets rate to 1, so the reversed wrapper does not keep a rate set
			// through setRate.
			return CCAccelDeccelAmplitude.actionWithAction(this.getClass(), this.other.reverse(), this.duration_);
		}
	}

	public static class CCAccelAmplitude extends CCActionInterval
	{
		protected CCActionInterval other;
		protected float rate;

		public static <T extends CCAccelAmplitude> T actionWithAction(Class<T> aClass, CCAction action, float duration) {
			T newInstance = (T) NSObject.alloc(aClass);
			newInstance.initWithAction(action, duration);
			return newInstance;
		}

		@Override
		public void dealloc() {
			this.other.release();
			super.dealloc();
		}

		public void initWithAction(CCAction action, float duration) {
			super.initWithDuration(duration);
			this.rate = 1;
			this.other  = (CCActionInterval) action.retain();
		}

		public float rate() {
			return rate;
		}

		public void setRate(float rate) {
			this.rate = rate;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			this.other.startWithTarget(this.target_);
		}

		@Override
		public void update(float time) {
			// Amplitude grows from 0 to 1 as time^rate; rate 2 at time 0.5 gives 0.25.
			this.other.setAmplitudeRate((float) Math.pow(time, this.rate));
			this.other.update(time);
		}

		@Override
		public CCActionInterval reverse() {
			// As with the other wrappers, the reversed copy starts with rate 1.
			return CCAccelAmplitude.actionWithAction(this.getClass(), this.other.reverse(), this.duration());
		}
	}

	public static class CCDeccelAmplitude extends CCActionInterval
	{
		protected CCActionInterval other;
		protected float rate;

		public static <T extends CCDeccelAmplitude> T actionWithAction(Class<T> aClass, CCAction action, float duration) {
			T newInstance = (T) NSObject.alloc(aClass);
			newInstance.initWithAction(action, duration);
			return newInstance;
		}

		@Override
		public void dealloc() {
			this.other.release();
			super.dealloc();
		}

		public void initWithAction(CCAction action, float duration) {
			super.initWithDuration(duration);
			this.rate = 1;
			this.other  = (CCActionInterval) action.retain();
		}

		public float rate() {
			return rate;
		}

		public void setRate(float rate) {
			this.rate = rate;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			this.other.startWithTarget(this.target_);
		}

		@Override
		public void update(float time) {
			// Amplitude falls from 1 to 0 as (1 - time)^rate; rate 2 at time 0.5 gives 0.25.
			this.other.setAmplitudeRate((float) Math.pow(1 - time, this.rate));
			this.other.update(time);
		}

		@Override
		public CCActionInterval reverse() {
			return CCDeccelAmplitude.actionWithAction(this.getClass(), this.other.reverse(), this.duration());
		}
	}

	public static class CCStopGrid extends CCActionInstant
	{
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			CCNode t = (CCNode) this.target();
			// Does nothing when the target has no grid or its grid is already inactive.
			if(t.grid() != null && t.grid().active()) {
				t.grid().setActive(false);
			}
		}
	}

	public static class CCReuseGrid extends CCActionInstant
	{
		/**
		 * Amount added to the target grid's reuse count.
		 */
		protected int t;
		
		public static <T extends CCReuseGrid> T actionWithTimes(Class<T> aClass, int times) {
			T newInstance = (T) NSObject.alloc(aClass);
			newInstance.initWithTimes(times);
			return newInstance;
		}

		public void initWithTimes(int t) {
			super.init();
			this.t = t;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			CCNode t = (CCNode) this.target_;
			// Only an active grid has its count raised; without one the action has no effect.
			if(t.grid() != null && t.grid().active()) {
				t.grid().reuseGrid_ += this.t;
			}
		}
	}



	public static class CCGridAction extends CCActionInterval
	{
		/**
		 * Grid dimensions; compared in x and y with the target grid's size when reuse is
		 * requested.
		 */
		protected ccGridSize gridSize_;
		
		public static <T extends CCGridAction> T actionWithSize(Class<T> aClass, ccGridSize gridSize, float duration) {
			T newInstance = (T) NSObject.alloc(aClass);
			newInstance.initWithSize(gridSize, duration);
			return newInstance;
		}	
		
		public CCGridBase grid() {
			// Subclasses must override this to create their grid.
			throw new UnsupportedOperationException("Abstract class needs implementation");
		}

		public ccGridSize gridSize() {
			return gridSize_;
		}

		public void initWithSize(ccGridSize gridSize, float duration) {
			super.initWithDuration(duration);
			this.gridSize_ = gridSize;
		}

		public void setGridSize(ccGridSize gridSize) {
			this.gridSize_ = gridSize;
		}
		
		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			CCGridBase g = this.grid();
			CCNode t = (CCNode) this.target_;
			
			CCGridBase targetGrid = t.grid();
			
			// A positive reuse count, raised by CCReuseGrid, means keep the existing grid; it must
			// be active and match gridSize_ in x and y, or IllegalStateException is thrown.
			if(targetGrid != null && targetGrid.reuseGrid() > 0) {
				if(targetGrid.active() && targetGrid.gridSize().x == this.gridSize_.x && targetGrid.gridSize().y == this.gridSize_.y) {
					targetGrid.reuse();
				} else {
					throw new IllegalStateException("GridBase: Cannot reuse grid");
				}
			} else {
				// Otherwise any active old grid is switched off before the freshly built grid
				// replaces it and is activated.
				if(targetGrid != null && targetGrid.active()) {
					targetGrid.setActive(false);
				}
				
				t.setGrid(g);
				t.grid().setActive(true);
			}
		}

		@Override
		public CCActionInterval reverse() {
			// Reversal wraps this action in CCReverseTime instead of building a reversed grid
			// effect.
			return CCReverseTime.actionWithAction(CCReverseTime.class, this);
		}
	}

}
