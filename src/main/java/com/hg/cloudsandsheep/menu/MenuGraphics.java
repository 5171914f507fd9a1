package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.util.ArrayList;

/**
 * Sprite-frame supply of the menus: main menu, pause and profile screens, help, the social
 * buttons and the menu sheep animations.
 */
public class MenuGraphics {

	private static MenuGraphics sInstance = null;

	public static MenuGraphics getInstance() {
		if (sInstance == null) {
			sInstance = new MenuGraphics();
		}
		return sInstance;
	}

	/**
	 * Loads the menu atlases into the frame cache.
	 */
	public void loadTextures() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getAnimMenuSheepBlinking() {
		throw new UnsupportedOperationException("gap");
	}

	public CCAnimation getAnimMenuSheepDancing() {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<CCSpriteFrame> getMenuClouds() {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<CCSpriteFrame> getMenuProps() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getFacebookFrameButtonLogin() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getFacebookFramePlayAsGuestBackground() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackBody() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackEyes() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackHead() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackTail() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getFacebookFrameSheepWhiteEyes() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getFacebookFrameSheepWhiteHead() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getFeatureBanner() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getHelpArrowLeft() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getHelpArrowRight() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuButtonAchievements() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuButtonFacebook() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuButtonLeaderboards() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuButtonYoutube() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuHill() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuPopupBackground() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuSheepBodyDefault() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuSheepEyesOpen() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuSheepHead() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuSheepShadow() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuSign() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getMenuSun() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseBackground() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseButtonCancel() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseButtonMenu() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseButtonOk() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseButtonOptions() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseButtonPlay() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseButtonStats() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseSheepBody() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseSheepHead() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseSheepHeadFx() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseSheepShadow() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getPauseSheepTail() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileButtonBack() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileButtonDelete() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileButtonOk() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileIconSheepActive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileIconSheepInactive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileIconStarActive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileIconStarInactive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileSlotBgLeftActive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileSlotBgLeftInactive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileSlotBgMiddleActive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileSlotBgMiddleInactive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileSlotBgRightActive() {
		throw new UnsupportedOperationException("gap");
	}

	public CCSpriteFrame getProfileSlotBgRightInactive() {
		throw new UnsupportedOperationException("gap");
	}
}
