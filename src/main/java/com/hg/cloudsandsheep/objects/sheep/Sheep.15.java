package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.IInteractiveObject;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.objects.ISheepConstants;
import com.hg.cloudsandsheep.objects.ISheepPermissions;
import com.hg.cloudsandsheep.objects.Shadow;
import com.hg.cloudsandsheep.objects.sheep.gfxsupply.SheepGraphics;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.ISoundObject;
import java.util.HashSet;

public class Sheep
	extends CCSprite 
	implements 
		IPastureObject, 
		ICollisionObject,
		IInteractiveObject,
		Shadow.IShadowRecipient,
		ISoundObject,
		ISheepConstants,
		ISheepPermissions
{


private void animationStop(SheepGraphics.SheepAnimation animation, boolean alwaysReset)
{
	
	/* check if animation is actually running */
	/* if not, remove it from the queue */
	if (mAnimationScheduled == animation)
	{
		mAnimationScheduled = null;
		return;
	}
	
	// OR-ing keeps a reset requested by an earlier stop; a later call with false never cancels it.
	mResetFrames |= alwaysReset;
	mResetEyes |= alwaysReset;

	/* stop the running animation and forget it */
	this.stopActionByTag(animation.tag);
	mAnimRunningSet.remove(animation.tag);

}


/**
 * Applies the non-null parts of the given animation on top of the merged one built by
 * mergeAnimationsInit.
 */
private void mergeAnimationsAppend(SheepGraphics.SheepAnimation animation)
{

	/* handle body animation */
	if (animation.body != null)
		mMergedAnimation.body= animation.body;
	if (animation.bodyFrame != null)
		mMergedAnimation.bodyFrame = animation.bodyFrame;

	/* handle eye animation */
	if (animation.eyes != null)
		mMergedAnimation.eyes = animation.eyes;
	
	/* handle head animation */
	if (animation.head != null || animation.headFrame != null)
	{
		// Head and head frame are replaced as a pair, so an overlay that sets only one of them
		// clears the other in the merged result.
		mMergedAnimation.head = animation.head;
		mMergedAnimation.headFrame = animation.headFrame;

		// Eye frame and head effects are taken only from an overlay that also carries head data,
		// so they stay matched to the head drawn with them.
		if (animation.eyesFrame != null)
			mMergedAnimation.eyesFrame = animation.eyesFrame;

		if (animation.headFx != null || animation.headFxFrame != null)
		{
			mMergedAnimation.headFxFrame = animation.headFxFrame;
			mMergedAnimation.headFx = animation.headFx;
			mMergedAnimation.showHeadFx = animation.showHeadFx;
		}
	}

	/* handle head position */
	if (animation.headPos != null)
		mMergedAnimation.headPos = animation.headPos;
	
	/* handle tail animation */
	if (animation.tail != null)
		mMergedAnimation.tail = animation.tail;

	/* handle tail frame */
	if (animation.tailFrame != null)
		mMergedAnimation.tailFrame = animation.tailFrame;

	/* handle tail position */
	if (animation.tailPos != null)
		mMergedAnimation.tailPos = animation.tailPos;

}


/**
 * Unlike the append step, this copies every field as it is, nulls included, so nothing from an
 * earlier merge carries over.
 */
private void mergeAnimationsInit(SheepGraphics.SheepAnimation animation)
{
	// The merged animation is created once and reused, so every merge overwrites the same object.
	if (mMergedAnimation == null)
	{
		mMergedAnimation = new SheepGraphics.SheepAnimation(Float.POSITIVE_INFINITY, true, false);
	}
	
	mMergedAnimation.tag = animation.tag;

	mMergedAnimation.body = animation.body;
	mMergedAnimation.bodyFrame = animation.bodyFrame;
			
	mMergedAnimation.eyes = animation.eyes;
	mMergedAnimation.eyesFrame = animation.eyesFrame;
			
	mMergedAnimation.head = animation.head;
	mMergedAnimation.headFrame = animation.headFrame;

	mMergedAnimation.headPos = animation.headPos;
			
	mMergedAnimation.tail = animation.tail;
	mMergedAnimation.tailFrame = animation.tailFrame;

	mMergedAnimation.tailPos = animation.tailPos;

	mMergedAnimation.headFx = animation.headFx;
	mMergedAnimation.headFxFrame = animation.headFxFrame;
	mMergedAnimation.showHeadFx = animation.showHeadFx;
}



public void animationDefaultSet(SheepGraphics.SheepAnimation theAnimation)
{
	mDefaultFrameHead = theAnimation.headFrame;
	mDefaultFrameBody = theAnimation.bodyFrame;
	mDefaultFrameTail = theAnimation.tailFrame;
	mDefaultFrameEyes = theAnimation.eyesFrame;
	mDefaultFrameHeadFx = theAnimation.headFxFrame;


	contentPositionsDefaultSet(theAnimation);
}



/**
 * Same result as mergeAnimationsInit(A) followed by mergeAnimationsAppend(B), except that B's tail
 * position is not applied here.
 */
private void mergeAnimations(SheepGraphics.SheepAnimation animationA, SheepGraphics.SheepAnimation animationB)
{
	if (mMergedAnimation == null)
		mMergedAnimation = new SheepGraphics.SheepAnimation(Float.POSITIVE_INFINITY, true, false);

	// The merged animation keeps A's tag, never B's.
	mMergedAnimation.tag = animationA.tag;

	mMergedAnimation.body = animationA.body;
	mMergedAnimation.bodyFrame = animationA.bodyFrame;
			
	mMergedAnimation.eyes = animationA.eyes;
	mMergedAnimation.eyesFrame = animationA.eyesFrame;
			
	mMergedAnimation.head = animationA.head;
	mMergedAnimation.headFrame = animationA.headFrame;

	mMergedAnimation.headPos = animationA.headPos;
			
	mMergedAnimation.tail = animationA.tail;
	mMergedAnimation.tailFrame = animationA.tailFrame;

	mMergedAnimation.tailPos = animationA.tailPos;

	mMergedAnimation.headFx = animationA.headFx;
	mMergedAnimation.headFxFrame = animationA.headFxFrame;
	mMergedAnimation.showHeadFx = animationA.showHeadFx;
			
	/* overwrite with animation b */
	if (animationB.body != null)
		mMergedAnimation.body= animationB.body;

	if (animationB.bodyFrame != null)
		mMergedAnimation.bodyFrame = animationB.bodyFrame;

	if (animationB.eyes != null)
		mMergedAnimation.eyes = animationB.eyes;

	if (animationB.head != null || animationB.headFrame != null)
	{
		mMergedAnimation.head = animationB.head;
		mMergedAnimation.headFrame = animationB.headFrame;

		if (animationB.eyesFrame != null)
			mMergedAnimation.eyesFrame = animationB.eyesFrame;

		if (animationB.headFx != null || animationB.headFxFrame != null)
		{
			mMergedAnimation.headFxFrame = animationB.headFxFrame;
			mMergedAnimation.headFx = animationB.headFx;
			mMergedAnimation.showHeadFx = animationB.showHeadFx;
		}
	}

	if (animationB.headPos != null)
		mMergedAnimation.headPos = animationB.headPos;
			
	if (animationB.tail != null)
		mMergedAnimation.tail = animationB.tail;

	if (animationB.tailFrame != null)
		mMergedAnimation.tailFrame = animationB.tailFrame;
}



/* affection states: 0 = indifferent, 1 = happy, 2 = angry */
private void updateAffections()
{
	if (!mAffectionChanged)
		return;
	mAffectionChanged = false;

	// The state moves at most one step per changed update, so an angry sheep with affection above
	// 9 first becomes indifferent and only turns happy after a later change. Values from -9 to 9
	// always lead back to indifferent.
	if (mAffection > 9)
	{
		if (mAffectionState == 0)
	{
			mAffectionState = 1;
			// Each transition removes the sheep from one tracker count and adds it to another,
			// which keeps the three counts summing to the same total.
			mScene.sheepTracker.removeIndifferentSheep();
			mScene.sheepTracker.addHappySheep();
	}
		else if (mAffectionState == 2)
    {
			mAffectionState = 0;
			mScene.sheepTracker.removeAngrySheep();
			mScene.sheepTracker.addIndifferentSheep();
    }
	}
	else if (mAffection < -9)
	{
		if (mAffectionState == 0)
    {
			mAffectionState = 2;
			mScene.sheepTracker.removeIndifferentSheep();
			mScene.sheepTracker.addAngrySheep();
    }
		else if (mAffectionState == 1)
    {
			mAffectionState = 0;
			mScene.sheepTracker.removeHappySheep();
			mScene.sheepTracker.addIndifferentSheep();
    }
	}
    else
	{
		if (mAffectionState == 2)
    {
			mAffectionState = 0;
			mScene.sheepTracker.removeAngrySheep();
			mScene.sheepTracker.addIndifferentSheep();
    }
		else if (mAffectionState == 1)
    {
			mAffectionState = 0;
			mScene.sheepTracker.removeHappySheep();
			mScene.sheepTracker.addIndifferentSheep();
    }
	}


}





public void spawnAt(float x, float y, float screenOffset)
{
	initWithSpriteFrame(mAnimationSupply.mFrameSupply.getBodyIdle());
    resetContentPositions();
    mWorldPosition.set(x, y);
	// Only x is clamped, with half the sprite width as the margin on both sides. For example, a
	// width of 60 keeps the sheep 30 units inside the boundary.
	mWorldPosition.x = mScene.boundaryCorrected(mWorldPosition.x, mWorldPosition.y, contentSize().width / 2, contentSize().width / 2);
    mGrowFactor = 0.66f;
    // Setting the target to the spawn point means the sheep starts out with nowhere to walk.
    mTarget.set(mWorldPosition);
    forcePositionUpdate();
    
    // A positive offset starts the sheep in state 5, facing direction 1. An offset of zero or less
    // leaves both unchanged.
    if (screenOffset > 0)
    {
    	mDirection = 1;
    	mScreenOffsetY = screenOffset;
    	setState(5);
    }
    
	updateShadow();
}


@Override
public int getCollisionType() {
	return 0;
}


@Override
	public float getTouchAnchorY()
{
	return 0.35f;
}


@Override
public void onTappedCancel()
{

}


@Override
public float getCollisionHeight() {
	return 0.0f;
}



@Override
public float getRadius()
{
	return 20;
}



@Override
public float getSquareRadius()
{
	// This is 20 squared and must stay equal to getRadius() squared.
	return 400;
}


@Override
public int getSaveKey() {
	return 1;
}



///////////////////////////////////////////////////////////////////////////
//
// member variables
//
///////////////////////////////////////////////////////////////////////////


/* animation control */
private HashSet<Integer> mAnimRunningSet;
	private SheepGraphics.SheepAnimation mAnimationScheduled;
private boolean mResetEyes;
private boolean mResetFrames;

private SheepGraphics.SheepAnimation mMergedAnimation;


/* sheep position and movement */
private CGGeometry.CGPoint mTarget;
private CGGeometry.CGPoint mWorldPosition;
int mDirection;
	private float mScreenOffsetY;

/* sheep appearance */
private float mGrowFactor;
private CCSpriteFrame mDefaultFrameBody;
private CCSpriteFrame mDefaultFrameEyes;
private CCSpriteFrame mDefaultFrameHead;
private CCSpriteFrame mDefaultFrameHeadFx;
private CCSpriteFrame mDefaultFrameTail;

/* sheep states */
private int mAffectionState;
private boolean mAffectionChanged;
private float mAffection;


PastureScene mScene;

SheepGraphics mAnimationSupply;
}
