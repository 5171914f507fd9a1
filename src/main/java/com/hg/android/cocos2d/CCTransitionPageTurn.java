/*
 * Implements a scene transition where the outgoing scene turns away like a page, or, when
 * backwards, the incoming scene turns back into place by running the same page-turn action in
 * reverse time. initWithDuration records the direction, sceneOrder uses it to choose which scene
 * is drawn on top, and onEnter builds the action with actionWithSize and then runs it on the scene
 * that moves, ending with finish and a grid stop.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

public class CCTransitionPageTurn extends CCTransition.CCTransitionScene {

    protected boolean back_;

    /**
     * creates a CCTransition with duration and incoming scene
     * @param t duration
     * @param s scene
     * @param backwards backwards
     */
    @SuppressWarnings("unchecked")
	public static CCTransitionPageTurn transitionWithDuration(Class<? extends CCTransitionPageTurn> classOfRenderable, float t, CCScene s, boolean backwards) {
    	// Allocates the requested subclass reflectively, so callers can pass a subclass that
    	// overrides actionWithSize or onEnter.
    	final CCTransitionPageTurn result = (CCTransitionPageTurn) NSObject.alloc(classOfRenderable);
    	result.initWithDuration(t, s, backwards);
    	return result;
    }

    /**
     * creates an action with duration and grid size
     * @param gridSize grid size
     * @return the page turn action, reversed when turning backwards
     */
	@SuppressWarnings("unchecked")
	public CCActionInterval actionWithSize(CCTypes.ccGridSize gridSize) {
    	// Backwards wraps the same CCPageTurn3D grid action in CCReverseTime, so the page unfolds
    	// instead of curling away over duration_.
    	if (back_) {
    		return (CCActionInterval) CCActionInterval.CCReverseTime.actionWithAction(CCActionInterval.CCReverseTime.class, CCActionGrid.CCGridAction.actionWithSize(CCActionPageTurn3D.CCPageTurn3D.class, gridSize, duration_));
    	}
    	return (CCActionInterval) CCActionGrid.CCGridAction.actionWithSize(CCActionPageTurn3D.CCPageTurn3D.class, gridSize, duration_);
    }

    public void initWithDuration(float t, CCScene scene, boolean backwards) {
    	// Set before delegating, so any overridden method the superclass initializer calls, such
    	// as sceneOrder which reads back_, already sees the chosen direction.
    	back_ = backwards;
    	super.initWithDuration(t,scene);
    }

    @Override
    public void onEnter() {
    	super.onEnter();
        
		final CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();

		// Portrait defaults to 12 columns by 16 rows, and a wider screen swaps them, so a 480x320
		// window gets a 16x12 grid; a square window keeps 12x16.
		int x = 12;
		int y = 16;
		if( winSize.width > winSize.height ) {
			x = 16;
			y = 12;
		}

     final CCActionInterval pageTurn = actionWithSize(CCTypes.ccg(x,y));

       	if( !back_ ) {
       		// The trailing null ends the action list; finish runs before CCStopGrid in this
       		// sequence.
       		outScene_.runAction(CCActionInterval.CCSequence.actions(
       				pageTurn,
       				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "finish"),
       				CCAction.action(CCActionGrid.CCStopGrid.class),
       				null
       		));
       	} else {
       		// Hidden first so the incoming scene is not drawn flat before CCShow reveals it at the
       		// start of the reversed turn.
       		inScene_.setVisible(false);
       		inScene_.runAction(CCActionInterval.CCSequence.actions(
       				CCAction.action(CCActionInstant.CCShow.class),
       				pageTurn,
       				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "finish"),
       				CCAction.action(CCActionGrid.CCStopGrid.class),
       				null
       		));
       	}
    }

    @Override
    public void sceneOrder() {
    	// The incoming scene is on top only when turning backwards, because only then is it the
    	// one that animates.
    	inSceneOnTop_ = back_;
    }
}
