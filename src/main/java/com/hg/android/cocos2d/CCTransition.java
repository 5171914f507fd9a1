/*
 * Builds scene-change effects in which the transition is itself a scene that holds the incoming
 * scene and the scene the director is running, draws both, and animates them with actions.
 * Initialization retains both scenes, turns off touch and key dispatch, and lets a subclass pick
 * the drawing order through sceneOrder. When the director enters the transition, each subclass's
 * onEnter sets the scenes' starting state and starts actions whose last step calls finish. finish
 * resets both scenes and schedules setNewScene, which hands the incoming scene to the director and
 * turns input back on. Oriented variants add a direction, and the two fade variants add an overlay
 * layer tagged kSceneFade.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionCamera.CCOrbitCamera;
import com.hg.android.cocos2d.CCActionEase.CCEaseInOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseRateAction;
import com.hg.android.cocos2d.CCActionGrid.CCGridAction;
import com.hg.android.cocos2d.CCActionGrid.CCStopGrid;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCJumpBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionTileGrid.CCFadeOutBLTiles;
import com.hg.android.cocos2d.CCActionTileGrid.CCFadeOutDownTiles;
import com.hg.android.cocos2d.CCActionTileGrid.CCFadeOutTRTiles;
import com.hg.android.cocos2d.CCActionTileGrid.CCFadeOutUpTiles;
import com.hg.android.cocos2d.CCActionTileGrid.CCSplitCols;
import com.hg.android.cocos2d.CCActionTileGrid.CCSplitRows;
import com.hg.android.cocos2d.CCActionTileGrid.CCTurnOffTiles;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.CCTypes.ccGridSize;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;


/**
 * Holder class only: every transition type is a static nested class, and the shared orientation
 * values and slide offset live here.
 */
public class CCTransition {
	
	
	/** orientation: Left/Right */
	public static enum tOrientation  {kOrientationLeftOver, kOrientationRightOver};

	/** orientation: Up/Down. */
		public static tOrientation kOrientationUpOver = tOrientation.kOrientationLeftOver;
		/**
		 * The Up/Down names reuse the two Left/Right enum values, so kOrientationUpOver equals
		 * kOrientationLeftOver and kOrientationDownOver equals kOrientationRightOver; the flip-Y
		 * variants compare against these aliases.
		 */
		public static tOrientation kOrientationDownOver = tOrientation.kOrientationRightOver;
		
	
	/**
	 * Subtracted from the window width or height in the slide transitions. With a 480-wide window
	 * the incoming scene starts at -479.5, and both scenes move by 479.5.
	 */
	static final float ADJUST_FACTOR = 0.5f;
	
	/** CCTransitionScene
	 * A CCTransition is a CCScene that takes two scenes and modify the way the second one appears on the screen.
	 * 加入 CCTransitionScene 動畫效果
	 */
	static public class CCTransitionScene extends CCScene {
	
	/** creates a base transition with duration and incoming scene
	 * 
	 * duration:指定動畫時間 
	 * scene:指定要轉換的場景 
	 */
	public static CCTransitionScene transitionWithDuration( Class<? extends CCTransitionScene> c, float duration, CCScene scene) {
		// The caller picks the subclass through the class argument, and the bound on c makes the
		// cast hold. initWithDuration is virtual, so an override such as the one in
		// CCTransitionFade runs here.
		CCTransitionScene t = (CCTransitionScene)NSObject.alloc(c);
		t.initWithDuration(duration, scene);
		return t;
	}
	
	/** initializes a transition with duration and incoming scene */
	public void initWithDuration(float duration, CCScene scene) {
		super.init();
		
		// Each subclass's onEnter reads this to time its actions, mostly split into halves or
		// quarters that add back up to the full duration.
		duration_ = duration;
		
		// retain
		inScene_ = (CCScene)scene.retain();
		// The outgoing scene is whatever the director runs at this moment, which in most cases is
		// the scene being replaced; if runningScene() gave null, the retain on the next line would
		// throw a NullPointerException.
		outScene_ = (CCScene)CCDirector.sharedDirector().runningScene();
		// Both retains are balanced by the releases in dealloc.
		outScene_.retain();

		// disable events while transitions
		CCTouchDispatcher.sharedDispatcher().setDispatchEvents(false);
		// Both dispatchers stay off until setNewScene turns them back on, so input stays blocked
		// for as long as finish has not been reached.
		CCKeyDispatcher.sharedDispatcher().setDispatchEvents(false);
		
		// Called last, so the override sees the scenes already set; the overrides shown only
		// assign inSceneOnTop_, which draw reads.
		sceneOrder();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// The two scenes are never added as children of the transition, so their lifecycle calls
		// are forwarded by hand; the incoming scene enters together with the transition.
		inScene_.onEnter();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		// Runs when the director swaps the transition out in setNewScene, so the outgoing scene
		// exits only after the effect has ended.
		outScene_.onExit();
		
		// The incoming scene gets this callback only now, after it has replaced the transition as
		// the running scene.
		inScene_.onEnterTransitionDidFinish();
	}
		
	@Override
	public void cleanup() {
		super.cleanup();
		// The flag is copied from the director in setNewScene before replaceScene, so the outgoing
		// scene is cleaned up only when the director was set to clean up replaced scenes.
		if ( sendCleanupToScene_ )
			outScene_.cleanup();
	}

	@Override
	public void dealloc() {
		// Releases the two retains taken in initWithDuration.
		inScene_.release();
		outScene_.release();
		super.dealloc();
	}
	
	/** called after the transition finishes */
	public void finish() {
		
		// clean up
		inScene_.setVisible(true);
		// Undoes every property the subclasses animate (visibility, position, scale, rotation and
		// camera), so the incoming scene is shown in its normal state after the swap no matter
		// which effect ran.
		inScene_.setPosition(0.0f, 0.0f);
		inScene_.setScale(1.0f);
		inScene_.setRotation(0.0f);
		inScene_.camera().restore();;
		
		// The outgoing scene is hidden for the frames left before the swap, and its transform is
		// reset so it is in its default state if it runs again.
		outScene_.setVisible(false);
		outScene_.setPosition(0.0f, 0.0f);
		outScene_.setScale(1.0f);
		outScene_.setRotation(0.0f);
		outScene_.camera().restore();
		
		// 在下一個 frame 切換場景
		schedule("setNewScene", 0.0f);
	}
	
	
	/** used by some transitions to hide the outter scene
	 * 隱藏舊Scene
	 */
	public void hideOutShowIn() {
		inScene_.setVisible(true);
		outScene_.setVisible(false);
	}
		
	// CCScene Overrides
	public void draw() {
		// both scenes are drawn here, in the order chosen by sceneOrder()
		if( inSceneOnTop_ ) {
			outScene_.visit();
			inScene_.visit();
		} else {
			inScene_.visit();
			outScene_.visit();
		}
	}

	public void setNewScene(float dt)
	{
		// Unscheduled first so this zero-interval selector fires only once.
		unschedule("setNewScene");
		
		// Before replacing, save the "send cleanup to scene"
		CCDirector director = CCDirector.sharedDirector();
		// Read before replaceScene so that cleanup(), which the director calls on this transition
		// during the replacement, can pass the same choice on to the outgoing scene.
		sendCleanupToScene_ = director.sendCleanupToScene();
		
		// Replaces the transition itself, the running scene, with the incoming scene; the
		// resulting onExit and cleanup on this node forward to outScene_.
		director.replaceScene(inScene_);

		// enable touch events after transition
		CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
		
		// enable key events after transition
		CCKeyDispatcher.sharedDispatcher().setDispatchEvents(true);
		
		// Undoes the hiding done in finish, so the outgoing scene is left visible in case it is
		// shown again.
		outScene_.setVisible(true);
	}
	
	public void sceneOrder()
	{
		// By default the incoming scene is visited after the outgoing one and so covers it.
		// Subclasses that uncover the incoming scene from beneath set false.
		inSceneOnTop_ = true;
	}
	
	/**
	 * Tag of the overlay layer that the fade transitions add, so that their onExit can find and
	 * remove it.
	 */
	public final static int kSceneFade = 0xFADEFADE;
	
	/**
	 * Total effect time in seconds, set once in initWithDuration.
	 */
	protected float duration_;
	protected CCScene inScene_;
	protected CCScene outScene_;
	/**
	 * True draws outScene_ first and inScene_ over it; false reverses the order.
	 */
	protected boolean inSceneOnTop_;
	/**
	 * Stays false until setNewScene copies the director's setting; read in cleanup.
	 */
	protected boolean sendCleanupToScene_;
	}
	
	
	
	/** protocol for ease actionWithAction methods of different transitions */
	public interface CCTransitionEaseScene
	{
		/** returns the Ease action to be performed */
		public CCActionInterval easeActionWithAction(CCActionInterval action);
	};

	
	/** CCRotoZoomTransition:
	 Rotate and zoom out the outgoing scene, and then rotate and zoom in the incoming
	 */
	static public class CCTransitionRotoZoom extends CCTransitionScene  {
		@Override
		public void onEnter() {
			super.onEnter();
			
			// The incoming scene starts at almost zero scale, so it is invisible until the
			// reversed action grows it. Centered anchors make both scenes scale and spin about the
			// middle.
			inScene_.setScale(0.001f);
			outScene_.setScale(1.0f);
			
			inScene_.setAnchorPoint(0.5f, 0.5f);
			outScene_.setAnchorPoint(0.5f, 0.5f);
			
			// Shrink to 0.001 while turning 720 degrees over half the duration, then wait the
			// other half. With a 2-second duration: 1 s of shrinking and spinning, then 1 s idle.
			CCActionInterval rotozoom = (CCActionInterval)CCActionInterval.CCSequence.actions(( CCActionInterval
					)CCActionInterval.CCSpawn.actions(CCActionInterval.CCScaleTo.actionWithDuration(CCScaleBy.class, duration_/2, 0.001f), CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class,  duration_/2, 360 * 2), null), CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2), null);
			
			
			outScene_.runAction( rotozoom );
			// The reversed sequence runs the delay first, then grows and unspins, so the incoming
			// scene moves only in the second half; finish comes after the full duration.
			inScene_.runAction(CCActionInterval.CCSequence.actions(rotozoom.reverse(), CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null));
		}
	}

	/** CCShrinkGrowTransition:
	 Shrink the outgoing scene while grow the incoming scene 
	*/
	static public class CCTransitionShrinkGrow extends CCTransitionScene implements CCTransitionEaseScene {
		
		@Override
		public CCActionInterval easeActionWithAction(CCActionInterval action) {
			// Ease-out with rate 2 slows each scale toward its end; both the shrink and the grow
			// go through it.
			return (CCActionInterval)CCEaseRateAction.actionWithAction(CCEaseOut.class, action, 2.0f);
		}
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			inScene_.setScale(0.001f);
			outScene_.setScale(1.0f);
			
			// Off-center anchors make the incoming scene grow from a point two thirds across while
			// the outgoing scene shrinks toward the point one third across, so the two move in
			// opposite directions.
			inScene_.setAnchorPoint(2.0f/3.0f, 0.5f);
			outScene_.setAnchorPoint(1.0f/3.0f, 0.5f);
			
			CCScaleTo scaleOut = CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, duration_, 0.01f);
			CCScaleTo scaleIn = CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, duration_, 1.0f);
			
			
			inScene_.runAction( (CCActionInterval)easeActionWithAction((CCActionInterval)scaleIn));
			// finish is chained to the outgoing scene's sequence. Both scale actions last
			// duration_, so they end together.
			outScene_.runAction( (CCActionInterval)CCActionInterval.CCSequence.actions( easeActionWithAction(scaleOut), CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null));
		}
	}
	
	/** CCJumpZoomTransition:
	 Zoom out and jump the outgoing scene, and then jump and zoom in the incoming
	 */
	static public class CCTransitionJumpZoom extends CCTransitionScene {
		@Override
		public void onEnter() {
			super.onEnter();
					
			CGSize s = CCDirector.sharedDirector().winSize();
			
			// The incoming scene starts at half scale, one window width to the right; the jump
			// below moves it back to x = 0.
			inScene_.setScale(0.5f);
			inScene_.setPosition(s.width, 0);
			inScene_.setAnchorPoint(0.5f, 0.5f);
			outScene_.setAnchorPoint(0.5f, 0.5f);
			
			// A quarter-duration move of one window width to the left in 2 hops, each as high as a
			// quarter of the width; on a 480-wide window that is 120 units high.
			CCJumpBy jump = CCActionInterval.CCJumpBy.actionWithDuration(CCJumpBy.class,  duration_/4, -s.width, 0, s.width/4, 2);
			
			CCScaleTo scaleIn = CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, duration_/4, 1.0f);
			// Outgoing: shrink to half over d/4, then jump off over d/4, so its part ends at d/2.
			CCSequence jumpZoomOut = CCActionInterval.CCSequence.actions( CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, duration_/4, 0.5f), jump, null);
			CCSequence jumpZoomIn = CCActionInterval.CCSequence.actions(jump, scaleIn, null);
			
			CCActionInterval delay = CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2 );
			
			outScene_.runAction( jumpZoomOut );
			
			// Incoming: wait d/2, jump in over d/4, then grow to full size over d/4, so finish
			// runs at d/2 + d/4 + d/4 = duration_.
			inScene_.runAction( (CCActionInterval)CCActionInterval.CCSequence.actions( delay, jumpZoomIn, CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null));	
			
		}
	}
	
	

	
	
	/** CCMoveInLTransition:
	 Move in from to the left the incoming scene.
	*/
	static public class CCTransitionMoveInL extends CCTransitionScene implements CCTransitionEaseScene {
		@Override
		public CCActionInterval easeActionWithAction(CCActionInterval action) {
			return (CCActionInterval)CCEaseRateAction.actionWithAction(CCEaseOut.class, action, 2.0f);
		}
		
		public CCActionInterval action() {
			// An absolute move to the origin, so each direction only needs its own start position
			// from initScenes.
			return CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, duration_, 0, 0);
		}
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			// Must run before the action starts, so the move begins from the offscreen spot; the
			// direction subclasses override only this method.
			initScenes();
			
			CCActionInterval action = action();
			
			// Only the incoming scene moves; with the default drawing order it slides over the
			// outgoing scene, which stays still.
			inScene_.runAction(CCActionInterval.CCSequence.actions( easeActionWithAction(action),	CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null));
		}
		
		// initScenes
		public void initScenes() {
			CGSize s = CCDirector.sharedDirector().winSize();
			// Starts one full window width off the left edge.
			inScene_.setPosition( -s.width, 0);
		}
		
		
	}

	/** CCMoveInRTransition:
	 Move in from to the right the incoming scene.
	*/
	static public class CCTransitionMoveInR extends CCTransitionMoveInL {
		@Override
		public void initScenes() {
			CGSize s = CCDirector.sharedDirector().winSize();
			// Starts one window width off the right edge.
			inScene_.setPosition( s.width, 0);
		}
	}

	/** CCMoveInTTransition:
	 Move in from to the top the incoming scene.
	*/
	static public class CCTransitionMoveInT extends CCTransitionMoveInL {
		@Override
		public void initScenes() {
			CGSize s = CCDirector.sharedDirector().winSize();
			// Starts one window height above the screen.
			inScene_.setPosition( 0, s.height);
		}
	}

	/** CCMoveInBTransition:
		Move in from to the bottom the incoming scene.
	*/
	static public class CCTransitionMoveInB extends CCTransitionMoveInL {
		@Override
		public void initScenes() {
			CGSize s = CCDirector.sharedDirector().winSize();
			// Starts one window height below the screen.
			inScene_.setPosition( 0, -s.height);
		}
	}	

	/** CCSlideInLTransition:
	 Slide in the incoming scene from the left border.
	*/
	static public class CCTransitionSlideInL extends CCTransitionScene implements CCTransitionEaseScene {
		@Override
		public CCActionInterval easeActionWithAction(CCActionInterval action) {
			return (CCActionInterval)CCEaseRateAction.actionWithAction(CCEaseOut.class, action, 2.0f);
		}
		
		public CCActionInterval action() {
			CGSize s = CCDirector.sharedDirector().winSize();
			// Passes CCMoveBy.class, so the result is a relative move of width minus ADJUST_FACTOR
			// to the right; both scenes get the same offset and travel together.
			return CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, duration_, s.width - ADJUST_FACTOR, 0);
		}
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			initScenes();
			
			CCActionInterval inAction = action();
			CCActionInterval outAction = action();	// each scene gets its own action instance
			
			CCActionInterval inAction2 = easeActionWithAction(inAction);
			// finish is chained to the outgoing scene's move. Both moves share the duration and
			// easing, so they end at the same time.
			CCActionInterval outAction2 = (CCActionInterval)CCActionInterval.CCSequence.actions(easeActionWithAction(outAction), CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);
			
			inScene_.runAction( inAction2 );
			outScene_.runAction( outAction2 );
		}
		
		@Override
		public void sceneOrder() {
			// For the left slide the incoming scene is drawn first and the outgoing one over it.
			inSceneOnTop_ = false;
		}
		
		// initScenes
		public void initScenes() {
			CGSize s = CCDirector.sharedDirector().winSize();
			// Start -(w - 0.5): after the shared move of +(w - 0.5) the incoming scene lands at 0,
			// and the outgoing scene ends at w - 0.5.
			inScene_.setPosition(  -(s.width - ADJUST_FACTOR), 0  );
		}
	}

	/** CCSlideInRTransition:
	 Slide in the incoming scene from the right border.
	*/
	static public class CCTransitionSlideInR extends CCTransitionSlideInL {
		@Override
		public CCActionInterval action() {
			CGSize s = CCDirector.sharedDirector().winSize();
			// Same relative move, mirrored: the incoming scene goes from w - 0.5 to 0 and the
			// outgoing scene from 0 to -(w - 0.5).
			return CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, duration_, -(s.width - ADJUST_FACTOR), 0);
		}
		
		@Override
		public void sceneOrder() {
			// The right slide puts the incoming scene on top.
			inSceneOnTop_ = true;
		}
		
		@Override
		public void initScenes() {
			CGSize s = CCDirector.sharedDirector().winSize();
			inScene_.setPosition( s.width-ADJUST_FACTOR, 0 );
		}
	}
	
	/** CCSlideInTTransition:
	 Slide in the incoming scene from the top border.
	*/
	static public class CCTransitionSlideInT extends CCTransitionSlideInL {
		@Override
		public CCActionInterval action(){
			CGSize s = CCDirector.sharedDirector().winSize();
			// Moves both scenes down by h - 0.5; the incoming scene starts above and ends at 0.
			return CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, duration_, 0, -(s.height-ADJUST_FACTOR) );
		}

		@Override
		public void sceneOrder() {
			inSceneOnTop_ = false;
		}
		
		@Override
		public void initScenes() {
			CGSize s = CCDirector.sharedDirector().winSize();
			inScene_.setPosition(  0, s.height-ADJUST_FACTOR   );
		}	
	}
	
	/** CCSlideInBTransition:
	 Slide in the incoming scene from the bottom border.
	*/
	static public class CCTransitionSlideInB extends CCTransitionSlideInL {
		@Override
		public CCActionInterval action(){
			CGSize s = CCDirector.sharedDirector().winSize();
			// Moves both scenes up by h - 0.5; the incoming scene starts below at -(h - 0.5).
			return CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, duration_, 0, s.height - ADJUST_FACTOR);
		}

		@Override
		public void sceneOrder() {
			inSceneOnTop_ = true;
		}
		
		@Override
		public void initScenes() {
			CGSize s = CCDirector.sharedDirector().winSize();
			inScene_.setPosition( 0, -(s.height-ADJUST_FACTOR) );
		}
	}

/** CCFadeTRTransition:
 Fade the tiles of the outgoing scene from the top-right corner to the bottom-left corner.
 */
static public class CCTransitionFadeTR extends CCTransitionScene implements CCTransitionEaseScene {
	/**
	 * Identity: the tile actions run without easing.
	 */
	public CCActionInterval easeActionWithAction(CCActionInterval action) {
		return action;
	}
	
	/**
	 * Builds the tile action over the full duration; the subclasses override only this method to
	 * pick a tile pattern.
	 */
	public CCActionInterval actionWithSize(ccGridSize size)
	{
		return CCGridAction.actionWithSize(CCFadeOutTRTiles.class, size, duration_);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		CGSize size = CCDirector.sharedDirector().winSize();
		
		// Columns follow the aspect ratio and rows stay at 12. A 480x320 window gives 12 * 1.5 =
		// 18 columns; the int cast truncates any fraction.
		int x = (int)(12.0f * (size.width / size.height));
		int y = 12;
		
		CCActionInterval action = actionWithSize(new ccGridSize(x, y));
		
		// The tiles of the outgoing scene fade out. finish only schedules the scene swap, so the
		// grid-stopping action after it is still reached in the same sequence.
		outScene_.runAction( 
			(CCActionInterval)CCActionInterval.CCSequence.actions( easeActionWithAction(action), CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"),
		                                    CCAction.action(CCStopGrid.class), null));	
	}

	@Override
	public void sceneOrder() {
		// The outgoing scene is drawn over the incoming one, so the fading tiles uncover the
		// incoming scene underneath.
		inSceneOnTop_ = false;
	}
}

/** CCFadeBLTransition:
 Fade the tiles of the outgoing scene from the left-bottom corner the to top-right corner.
 */
static public class CCTransitionFadeBL extends CCTransitionFadeTR
	{
		@Override
		public CCActionInterval actionWithSize(ccGridSize size)
		{
			// Tiles fade in the bottom-left pattern; the grid size, timing and drawing order come
			// from CCTransitionFadeTR.
			return CCGridAction.actionWithSize(CCFadeOutBLTiles.class, size, duration_);
		}
	}
	
	static public class CCTransitionFadeUp extends CCTransitionFadeTR
	{
		@Override
		public CCActionInterval actionWithSize(ccGridSize size)
		{
			// Upward tile pattern; everything else is inherited.
			return CCGridAction.actionWithSize(CCFadeOutUpTiles.class, size, duration_);
		}
	}
	
	static public class CCTransitionFadeDown extends CCTransitionFadeTR
	{
		@Override
		public CCActionInterval actionWithSize(ccGridSize size)
		{
			// Downward tile pattern; everything else is inherited.
			return CCGridAction.actionWithSize(CCFadeOutDownTiles.class, size, duration_);
		}
	};


/** CCTurnOffTilesTransition:
 Turn off the tiles of the outgoing scene
 */
static public class CCTransitionTurnOffTiles extends CCTransitionScene implements CCTransitionEaseScene {
	/**
	 * Identity: the tile action runs without easing.
	 */
	public CCActionInterval easeActionWithAction(CCActionInterval action) {
		return action;
	}
	
	@Override
	public void onEnter() {
		
		super.onEnter();
		
		CCActionInterval action;
		
		CGSize size = CCDirector.sharedDirector().winSize();
		
		// Same grid size as the fade-tile transitions: 12 rows and a column count from the aspect
		// ratio.
		int x = (int)(12.0f * (size.width / size.height));
		int y = 12;
		
		action = easeActionWithAction((CCTurnOffTiles)CCGridAction.actionWithSize(CCTurnOffTiles.class, new ccGridSize(x, y), duration_));	
		// Tiles turn off over the duration, then finish is called and the grid is stopped.
		outScene_.runAction(
			(CCActionInterval)CCActionInterval.CCSequence.actions( action, CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), CCAction.action(CCStopGrid.class), null));	
	}
	
	@Override
	public void sceneOrder() {
		// The outgoing scene stays on top, so the tiles that turn off reveal the incoming scene.
		inSceneOnTop_ = false;
	}
}

/** CCSplitColsTransition:
 Splits the columns of the outgoing scene, then joins them back showing the incoming scene.
	*/
static public class CCTransitionSplitCols extends CCTransitionScene implements CCTransitionEaseScene  {
	
	public CCActionInterval easeActionWithAction(CCActionInterval action)	{
		// Ease-in-out with rate 3, applied to the whole split, swap and rejoin sequence rather
		// than to each half.
		return (CCEaseRateAction)CCEaseRateAction.actionWithAction(CCEaseInOut.class, action, 3.0f);
	}
	
	public CCActionInterval action ()	{
		// Three columns over half the duration, so the split and its reverse together fill
		// duration_.
		return	CCActionTileGrid.CCSplitCols.actionWithCols(CCSplitCols.class, 3, duration_/2.0f);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Hidden until hideOutShowIn runs halfway through, so the first half shows only the
		// outgoing scene.
		inScene_.setVisible(false);
		
		// The reverse used for the rejoin is built from this same instance. The whole sequence
		// runs on the transition node itself, whose draw visits both scenes, instead of on either
		// scene.
		CCActionInterval split = action();
		
		// split, swap the scenes, reverse the split, then finish and stop the grid
		runAction( (CCActionInterval)CCSequence.actions(	easeActionWithAction(CCActionInterval.CCSequence.actions(split, CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideOutShowIn"), split.reverse(), null)), 
         CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), 
         CCAction.action(CCStopGrid.class), 
                null  ));	
	}
}

/** CCSplitRowsTransition:
 Same as CCSplitColsTransition, splitting rows instead of columns.
*/
static public class CCTransitionSplitRows extends CCTransitionSplitCols
	{
		@Override
		public CCActionInterval action()
		{	
			// Three rows instead of three columns; the sequence in onEnter is inherited unchanged.
			return CCActionTileGrid.CCSplitRows.actionWithRows(CCSplitRows.class, 3, duration_/2.0f); 
		}
}
	

	static public class CCTransitionSceneOriented extends CCTransitionScene {
		
		/**
		 * Set in initWithDuration and read by the flip subclasses to pick the turn direction; when
		 * the two-argument base factory is used it stays null, which selects the else branch.
		 */
		protected tOrientation orientation;
		
		public static CCTransitionSceneOriented transitionWithDuration(Class<? extends CCTransitionSceneOriented> c, float duration, CCScene scene, tOrientation orientation)
		{
			// Mirrors the base factory but routes through the three-argument initializer, so the
			// orientation is stored.
			CCTransitionSceneOriented t = (CCTransitionSceneOriented)NSObject.alloc(c);
			t.initWithDuration(duration, scene, orientation);
			return t;
		}
		
		public void initWithDuration(float duration, CCScene scene, tOrientation orientation) {
			// The base setup runs first, retaining the scenes, disabling input and calling
			// sceneOrder, before the orientation is recorded.
			super.initWithDuration(duration, scene);
			
			this.orientation = orientation;
		}
	}
	
	/** CCFlipXTransition:
	 Flips the screen horizontally.
	 */
	static public class CCTransitionFlipX extends CCTransitionSceneOriented {
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			// Hidden until the CCShow step halfway through, so it cannot appear while the outgoing
			// scene turns away.
			inScene_.setVisible(false);
			
			float inAngleZ;
			float inAngleY;
			float outAngleZ;
			
			// Right-over: the incoming camera starts at Z 270 and turns 90 to 360, and the
			// outgoing camera turns from 0 to 90. Any other value, null included, mirrors this: 90
			// down to 0, and 0 to -90.
			if ( orientation == tOrientation.kOrientationRightOver ) {
				inAngleZ = 270.0f; 
				inAngleY = 90.0f;
				
				outAngleZ = 90.0f;				
			}
			else {
				inAngleZ = 90.0f; 
				inAngleY = -90.0f;
				
				outAngleZ = -90.0f;				
			}
			
			CCSequence inA, inB;
			
			// The orbit arguments are radius, radius delta, start Z angle, Z delta, start X angle
			// and X delta. Incoming: wait d/2, show, turn over d/2, then finish.
			inA = CCActionInterval.CCSequence.actions( 
				CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2), CCAction.action(CCShow.class), 
				(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class,duration_/2, 1, 0, inAngleZ, inAngleY, 0, 0 ), 
				CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);
			
			// Outgoing: turn edge-on over d/2, hide, then wait d/2, so both sequences span
			// duration_.
			inB = CCActionInterval.CCSequence.actions(
				(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_/2, 1, 0, 0, outAngleZ, 0, 0), CCAction.action( CCHide.class ), CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2), null); 

			inScene_.runAction(inA);
			outScene_.runAction(inB);			
		}
	}

	/** CCFlipYTransition:
	 Flips the screen vertically.
	 */
	static public class CCTransitionFlipY extends CCTransitionSceneOriented {
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			inScene_.setVisible(false);
			
			float inAngleZ;
			float inAngleX;
			float outAngleZ;
			
			// Comparing with kOrientationUpOver is the same as comparing with
			// kOrientationLeftOver, so the left-over value takes the 270-degree branch here.
			if ( orientation == CCTransition.kOrientationUpOver ) {
				inAngleZ = 270.0f; 
				inAngleX = 90.0f;
				
				outAngleZ = 90.0f;				
			}
			else {
				inAngleZ = 90.0f; 
				inAngleX = -90.0f;
				
				outAngleZ = -90.0f;				
			}
			
			CCSequence inA, inB;
			
			inA = CCActionInterval.CCSequence.actions( 
				CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2), CCAction.action(CCShow.class), 
				(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class,duration_/2, 1, 0, inAngleZ, inAngleX, 90, 0 ), 
				CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);
			
			inB = CCActionInterval.CCSequence.actions(
					(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_/2, 1, 0, 0, outAngleZ, 90, 0), CCAction.action( CCHide.class ), CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2), null); 

			inScene_.runAction(inA);
			outScene_.runAction(inB);			
		}
}
	
	/** CCFlipAngularTransition:
	 Flips the screen half horizontally and half vertically.
	 */
	static public class CCTransitionFlipAngular extends CCTransitionSceneOriented {
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			inScene_.setVisible(false);
			
			float inAngleZ;
			float inAngleX;
			float outAngleZ;
			
			if ( orientation == tOrientation.kOrientationRightOver ) {
				inAngleZ = 270.0f; 
				inAngleX = 90.0f;
				
				outAngleZ = 90.0f;				
			}
			else {
				inAngleZ = 90.0f; 
				inAngleX = -90.0f;
				
				outAngleZ = -90.0f;				
			}
			
			CCSequence inA, inB;
			
			inA = CCActionInterval.CCSequence.actions( 
				CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2), CCAction.action(CCShow.class), 
				(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class,duration_/2, 1, 0, inAngleZ, inAngleX, -45, 0 ), 
				CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);
			
			inB = CCActionInterval.CCSequence.actions(
				(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_/2, 1, 0, 0, outAngleZ, 45, 0), CCAction.action( CCHide.class ), CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2), null); 

			inScene_.runAction(inA);
			outScene_.runAction(inB);
		}
	}
	
	/** CCZoomFlipXTransition:
	 Flips the screen horizontally doing a zoom out/in.
	 */
	static public class CCTransitionZoomFlipX extends CCTransitionSceneOriented {
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			inScene_.setVisible(false);
			
			float inAngleZ;
			float inAngleX;
			float outAngleZ;
			
			if ( orientation == tOrientation.kOrientationRightOver ) {
				inAngleZ = 270.0f; 
				inAngleX = 90.0f;
				
				outAngleZ = 90.0f;				
			}
			else {
				inAngleZ = 90.0f; 
				inAngleX = -90.0f;
				
				outAngleZ = -90.0f;				
			}
			
			CCSequence inA, inB;
			
			inA = CCActionInterval.CCSequence.actions( 
				CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2),
				CCActionInterval.CCSpawn.actions(
					(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class,duration_/2, 1, 0, inAngleZ, inAngleX, 0, 0 ),
					CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, duration_/2, 1.0f), CCAction.action(CCShow.class), null), 
				CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);
			
			inB = CCActionInterval.CCSequence.actions(
				CCActionInterval.CCSpawn.actions(
					(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_/2, 1, 0, 0, outAngleZ, 0, 0),
					CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, duration_/2, 0.5f), null),
				CCAction.action( CCHide.class ), CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2), null); 

			// Set before the actions start, so the incoming scene begins the grow from half size.
			inScene_.setScale(0.5f);
			
			inScene_.runAction(inA);
			outScene_.runAction(inB);			
		}
	}
	
	/** CCZoomFlipYTransition:
	 Flips the screen vertically doing a little zooming out/in.
	 */
	static public class CCTransitionZoomFlipY extends CCTransitionSceneOriented {
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			inScene_.setVisible(false);
			
			float inAngleZ;
			float inAngleX;
			float outAngleZ;
			
			if ( orientation == CCTransition.kOrientationUpOver ) {
				inAngleZ = 270.0f; 
				inAngleX = 90.0f;
				
				outAngleZ = 90.0f;				
			}
			else {
				inAngleZ = 90.0f; 
				inAngleX = -90.0f;
				
				outAngleZ = -90.0f;				
			}
			
			CCSequence inA, inB;
			
			inA = CCActionInterval.CCSequence.actions( 
				CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2),
				CCActionInterval.CCSpawn.actions(
					(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class,duration_/2, 1, 0, inAngleZ, inAngleX, 90, 0 ),
					CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, duration_/2, 1.0f), CCAction.action(CCShow.class), null), 
				CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);
			
			inB = CCActionInterval.CCSequence.actions(
				CCActionInterval.CCSpawn.actions(
					(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_/2, 1, 0, 0, outAngleZ, 90, 0),
					CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, duration_/2, 0.5f), null),
				CCAction.action( CCHide.class ), CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2), null); 

			// Same half-size start as the horizontal zoom flip; only the X angle of 90 differs.
			inScene_.setScale(0.5f);
			
			inScene_.runAction(inA);
			outScene_.runAction(inB);			
		}
	}
	
	/** CCZoomFlipAngularTransition:
	 Flips the screen half horizontally and half vertically doing a little zooming out/in.
	 */
	static public class CCTransitionZoomFlipAngular extends CCTransitionSceneOriented {
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			inScene_.setVisible(false);
			
			float inAngleZ;
			float inAngleX;
			float outAngleZ;
			
			if ( orientation == tOrientation.kOrientationRightOver ) {
				inAngleZ = 270.0f; 
				inAngleX = 90.0f;
				
				outAngleZ = 90.0f;				
			}
			else {
				inAngleZ = 90.0f; 
				inAngleX = -90.0f;
				
				outAngleZ = -90.0f;				
			}
			
			CCSequence inA, inB;
			
			inA = CCActionInterval.CCSequence.actions( 
				CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2),
				CCActionInterval.CCSpawn.actions(
					(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class,duration_/2, 1, 0, inAngleZ, inAngleX, -45, 0 ),
					CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, duration_/2, 1.0f), CCAction.action(CCShow.class), null), 
				CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);
			
			inB = CCActionInterval.CCSequence.actions(
				CCActionInterval.CCSpawn.actions(
					(CCActionInterval)CCActionCamera.CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_/2, 1, 0, 0, outAngleZ, 45, 0),
					CCActionInterval.CCScaleTo.actionWithDuration(CCScaleTo.class, duration_/2, 0.5f), null),
				CCAction.action( CCHide.class ), CCActionInterval.actionWithDuration(CCDelayTime.class, duration_/2), null); 

			// Same half-size start; the diagonal tilt comes from the -45 and 45 X angles.
			inScene_.setScale(0.5f);
			
			inScene_.runAction(inA);
			outScene_.runAction(inB);			
		}
	}

/** CCFadeTransition:
 Fade out the outgoing scene and then fade in the incoming scene.
 */
	static public class CCTransitionFade extends CCTransitionScene {
	
	/**
	 * Overlay color. initWithDuration copies only r, g and b into it; alpha is never set there.
	 */
	ccColor4B color = new ccColor4B();

	public static CCTransitionFade transitionWithDuration(Class<? extends CCTransitionFade> c, float duration, CCScene scene, ccColor3B color) {
		// Factory for a fade through the given color; the caller picks the subclass through c.
		CCTransitionFade t = (CCTransitionFade)NSObject.alloc(c);
		t.initWithDuration(duration, scene, color);
		return t;
	}
	
	public void initWithDuration(float duration, CCScene scene, ccColor3B color) {
		// Calls the base class's two-argument version explicitly, so the override below does not
		// recurse.
		super.initWithDuration(duration, scene);
		
		// Copies the components rather than keeping the caller's object.
		this.color.r = color.r;
		this.color.g = color.g;
		this.color.b = color.b;
	}
	
	@Override
	public void initWithDuration(float duration, CCScene scene) {
		// The two-argument path, including the base factory, ends up here and fades through black.
		initWithDuration(duration, scene, CCTypes.ccBLACK);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// The layer is added at z 2 with the kSceneFade tag, then fetched back by that tag, which
		// returns the same layer.
		CCLayerColor l = (CCLayerColor)CCLayerColor.layerWithColor(CCLayerColor.class, color);
		
		inScene_.setVisible(false);
		addChild(l, 2, kSceneFade);
		CCNode f = getChildByTag(kSceneFade); 
		
		// The layer fades in over d/2 to cover the outgoing scene, the scenes are swapped while
		// covered, then it fades out over d/2 to reveal the incoming scene, and finish runs.
		CCSequence a = CCActionInterval.CCSequence.actions(	CCActionInterval.actionWithDuration(CCFadeIn.class, duration_/2), CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideOutShowIn"),
		                                   
		                                       CCActionInterval.actionWithDuration(CCFadeOut.class, duration_/2), CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"),
		                                      
		                                      null);	
		f.runAction(a);
	}
	
	@Override
	public void onExit() {
		super.onExit();
		// Removes the overlay by tag without cleanup.
		removeChildByTag(kSceneFade, false);
	}
}

/** CCCrossFadeTransition:
 Cross fades two scenes using the CCRenderTexture object.
 */
	static public class CCTransitionCrossFade extends CCTransitionScene {
		
		/**
		 * Left empty so the base draw does not visit the live scenes; only the layer child holding
		 * the two textures is shown.
		 */
		public void draw() {
			// both scenes are rendered into textures that the layer draws
		}
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			// Fully transparent layer that only holds the two render textures.
			ccColor4B color = new ccColor4B(0,0,0,0);
			CGSize s = CCDirector.sharedDirector().winSize();
			
			CCLayerColor layer = (CCLayerColor)CCLayerColor.layerWithColor(CCLayerColor.class, color);
		
			// render inScene_ and don't draw it
			CCRenderTexture inTexture = (CCRenderTexture)CCRenderTexture.renderTextureWithWidth(CCRenderTexture.class, (int)s.width, (int)s.height);
			// Sprite and texture are centered and placed at the middle of the window so the
			// snapshot lines up with the screen. Each scene is rendered once here, so the
			// cross-fade blends two still images.
			inTexture.sprite().setAnchorPoint(0.5f, 0.5f);
			inTexture.setPosition(s.width/2, s.height/2);
			inTexture.setAnchorPoint(0.5f, 0.5f);
			inTexture.begin();
			inScene_.visit();
			inTexture.end();
			
			// render outScene_ and don't draw it
			CCRenderTexture outTexture = (CCRenderTexture)CCRenderTexture.renderTextureWithWidth(CCRenderTexture.class, (int)s.width, (int)s.height);
			outTexture.sprite().setAnchorPoint(0.5f, 0.5f);
			outTexture.setPosition(s.width/2, s.height/2);
			outTexture.setAnchorPoint(0.5f, 0.5f);
			outTexture.begin();
			outScene_.visit();
			outTexture.end();
			
			int[] blend1 = {1, 1};		// GL_ONE, GL_ONE: inScene will lay on background and will not be used with alpha
			int[] blend2 = {770, 771};	// GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA: we are going to blend outScene via alpha 
			
			inTexture.sprite().setBlendFunc(blend1);
			outTexture.sprite().setBlendFunc(blend2);
			
			layer.addChild(inTexture);
			layer.addChild(outTexture);
			
			
			// initial opacity:
			inTexture.sprite().setOpacity(255);
			// Both start opaque. The outgoing texture, added last, sits on top, and only its
			// sprite runs the fade to 0 over the full duration; hideOutShowIn and finish then run
			// in that order.
			outTexture.sprite().setOpacity(255);
			
			// create the blend action
			CCAction layerAction = (CCAction)CCActionInterval.CCSequence.actions( CCActionInterval.CCFadeTo.actionWithDuration(CCFadeTo.class, duration_, 0),
			                                                                  CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideOutShowIn"),
			                                                                  CCActionInstant.CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);
			// run the blend action
			outTexture.sprite().runAction( layerAction );
			
			// add the layer (which contains our two rendertextures) to the scene
			addChild(layer, 2, kSceneFade);
		}
		
		// clean up on exit
		@Override
		public void onExit() {
			// remove our layer and release all containing objects 
			removeChildByTag(kSceneFade, false);
			// The layer is removed before the base onExit, the reverse of the order
			// CCTransitionFade uses.
			super.onExit();
			
		}
	}
	
}
