/*
 * Shows a confirmation popup for deleting one profile's savegame. mQuestion decides whether OK
 * deletes at once or first opens a second popup of the same class. Touch releases are routed
 * through mTouchedButton, where 0 cancels and 1 confirms.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

public class DeleteGameScreen extends MenuPopup {

	public static final int QUESTION_NONE = 0;
	public static final int QUESTION_ASK_ONE = 1;
	public static final int QUESTION_ASK_BOTH = 2;
	public static final int QUESTION_ASK_SECOND = 3;

	private MainGroup mMainActivity;
	private int mProfileId;
	private int mQuestion;

	public DeleteGameScreen(MainGroup main, CCScene parent,
			MenuGraphics frameSupply, Constants consts, String title,
			MainGroup mainActivity, int profileId, int question) {
		super(main, parent, frameSupply, consts, title);
		mProfileId = profileId;
		mMainActivity = mainActivity;
		mQuestion = question;
	}

	private void onButtonOk() {
		// Only QUESTION_ASK_ONE and QUESTION_ASK_SECOND delete. QUESTION_ASK_BOTH deletes nothing
		// here and puts a QUESTION_ASK_SECOND copy in this popup's place, so a savegame is removed
		// only after two OKs.
		switch (mQuestion) {
		case QUESTION_ASK_ONE:
		case QUESTION_ASK_SECOND:
			mMainActivity.deleteSavegame(mProfileId);
			CCDirector.sharedDirector().popScene();
			break;
		case QUESTION_ASK_BOTH:
			// ask a second time before deleting
			MenuPopup screen = new DeleteGameScreen(mMain, this, mFrameSupply,
					mConstants, ResHandler.getString(2131821010),
					mMainActivity, mProfileId, QUESTION_ASK_SECOND);
			screen.init();
			// Replacing rather than pushing means the later popScene from the second popup returns
			// straight to the scene under the first one.
			CCDirector.sharedDirector().replaceScene(screen);
			return;
		case QUESTION_NONE:
		default:
			CCDirector.sharedDirector().popScene();
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		// mTouchState is cleared at the end of every handled release, so a release with no tracked
		// press does nothing.
		if (mTouchState == 0)
			return;

		HapticLayer.getInstance().playDefaultButton();

		endScaleOnButtons();

		switch (mTouchedButton) {
		case 0:
			// cancel
			CCDirector.sharedDirector().popScene();
			break;
		case 1:
			onButtonOk();
			break;
		}

		mTouchState = 0;
	}

	@Override
	protected void initSheep() {
		// The shadow and the sheep share the point 65 units up at the panel's horizontal centre.
		// The sheep is anchored at its bottom centre so it stands on the shadow, and the shadow is
		// added first so it draws beneath it.
		CGGeometry.CGSize size = mBackgroundSprite.contentSize();
		CCSprite sheepShadow = CCSprite.spriteWithSpriteFrameName("pause_shadow.png");
		sheepShadow.setPosition(size.width * 0.5f, 65);
		sheepShadow.setOpacity(50);
		sheepShadow.setScale(0.7f);
		mBackgroundSprite.addChild(sheepShadow);
		
		CCSprite sheep = CCSprite.spriteWithSpriteFrameName("popupsheep02.png");
		sheep.setPosition(size.width * 0.5f, 65);
		sheep.setAnchorPoint(0.5f, 0);
		mBackgroundSprite.addChild(sheep);
	}

}
