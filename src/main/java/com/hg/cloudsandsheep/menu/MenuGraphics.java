/*
 * A lazily created singleton of getters: each turns a fixed frame name into a frame through
 * frame(), or a list of names into a new list through frames(). Nothing is cached here, and every
 * call asks CCSpriteFrameCache again. Animations and frame lists are built anew on each call, so
 * callers can keep and change them without touching each other's.
 */
package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.TextureWatch;

import java.util.ArrayList;

/**
 * Sprite-frame supply of the menus: main menu, pause and profile screens, help, the social
 * buttons and the menu sheep animations. Every call resolves the names through the shared frame
 * cache, so loadTextures must have run; the menu's sheet is never unloaded.
 */
public class MenuGraphics {

	/** The menu's own bundle, and the meadow bundle whose hills the menu background shows. */
	private static final int BUNDLE_MENU = 2;
	private static final int BUNDLE_MEADOW = 10;

	/** The blink ends on the open eyes. */
	private static final String[] SHEEP_BLINKING = { "menu_sheep_e02_blinking1.png", "menu_sheep_e03_blinking2.png",
			"menu_sheep_e02_blinking1.png", "menu_sheep_e01_open.png" };
	/**
	 * Each blink frame shows for 0.1 s, so a blink of four frames takes 0.4 s.
	 */
	private static final float SHEEP_BLINKING_DELAY = 0.1f;
	/** One dance step a frame; four steps make the head's and the shadow's 120/101 s period. */
	private static final String[] SHEEP_DANCING = { "menu_sheep_dancing01.png", "menu_sheep_dancing02.png",
			"menu_sheep_dancing03.png", "menu_sheep_dancing04.png" };
	/**
	 * 30/101 s per frame over four frames gives the 120/101 s period, about 1.19 s.
	 */
	private static final float SHEEP_DANCING_DELAY = 30f / 101f;
	/** The small clouds of the loading screen drift through the menu's sky too. */
	private static final String[] CLOUDS = { "loading_cloud_small_1.png", "loading_cloud_small_2.png",
			"loading_cloud_small_3.png", "loading_cloud_small_4.png" };
	private static final String[] PROPS = { "menu_prop_flower.png", "menu_prop_grass.png", "menu_prop_stone.png",
			"menu_prop_mushroom.png" };

	private static MenuGraphics sInstance = null;

	public static MenuGraphics getInstance() {
		if (sInstance == null) {
			sInstance = new MenuGraphics();
		}
		return sInstance;
	}

	/**
	 * Returns whatever the shared cache holds for the name.
	 */
	private static CCSpriteFrame frame(String name) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
	}

	private static ArrayList<CCSpriteFrame> frames(String[] names) {
		// The list is sized to the number of names and filled in their order, which becomes the
		// animation's frame order.
		ArrayList<CCSpriteFrame> list = new ArrayList<CCSpriteFrame>(names.length);
		for (String name : names) {
			list.add(frame(name));
		}
		return list;
	}

	/**
	 * Loads the menu atlases into the frame cache.
	 */
	public void loadTextures() {
		TextureWatch watch = TextureWatch.getInstance();
		watch.load(BUNDLE_MENU);
		watch.load(BUNDLE_MEADOW);
	}

	/** A new animation on each call, for the eyes of the main menu's sheep. */
	public CCAnimation getAnimMenuSheepBlinking() {
		return CCAnimation.animationWithFrames(CCAnimation.class, frames(SHEEP_BLINKING), SHEEP_BLINKING_DELAY);
	}

	/** A new animation on each call, for the body of the main menu's sheep. */
	public CCAnimation getAnimMenuSheepDancing() {
		return CCAnimation.animationWithFrames(CCAnimation.class, frames(SHEEP_DANCING), SHEEP_DANCING_DELAY);
	}

	/** The clouds of the menu's sky; all are as high as the first. */
	public ArrayList<CCSpriteFrame> getMenuClouds() {
		return frames(CLOUDS);
	}

	/** The small things standing in the menu's meadow. */
	public ArrayList<CCSpriteFrame> getMenuProps() {
		return frames(PROPS);
	}

	/**
	 * The login button frame, which GpButton uses for the sign-in button. The getters that follow
	 * return the other "gp_" frames of the sign-in panel: the guest background and the parts of
	 * the black and white sheep.
	 */
	public CCSpriteFrame getFacebookFrameButtonLogin() {
		return frame("gp_button_login.png");
	}

	public CCSpriteFrame getFacebookFramePlayAsGuestBackground() {
		return frame("gp_button_guest.png");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackBody() {
		return frame("gp_sheep_black_body.png");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackEyes() {
		return frame("gp_sheep_black_eyes.png");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackHead() {
		return frame("gp_sheep_black_head.png");
	}

	public CCSpriteFrame getFacebookFrameSheepBlackTail() {
		return frame("gp_sheep_black_tail.png");
	}

	public CCSpriteFrame getFacebookFrameSheepWhiteEyes() {
		return frame("gp_sheep_white_eyes.png");
	}

	public CCSpriteFrame getFacebookFrameSheepWhiteHead() {
		return frame("gp_sheep_white_head.png");
	}

	/**
	 * The feature banner, the help screen's arrows and the main menu's round buttons follow.
	 */
	public CCSpriteFrame getFeatureBanner() {
		return frame("menu_feature_banner.png");
	}

	public CCSpriteFrame getHelpArrowLeft() {
		return frame("help_arrow_left.png");
	}

	public CCSpriteFrame getHelpArrowRight() {
		return frame("help_arrow_right.png");
	}

	public CCSpriteFrame getMenuButtonAchievements() {
		return frame("menu_button_achievements.png");
	}

	public CCSpriteFrame getMenuButtonFacebook() {
		return frame("menu_button_facebook.png");
	}

	public CCSpriteFrame getMenuButtonLeaderboards() {
		return frame("menu_button_leaderboards.png");
	}

	public CCSpriteFrame getMenuButtonYoutube() {
		return frame("menu_button_youtube.png");
	}

	/**
	 * Scenery of the main menu: hill, sign and sun.
	 */
	public CCSpriteFrame getMenuHill() {
		return frame("menu_hill.png");
	}

	/**
	 * The popup background is the source frame of GpFriendListNode's StretchBox, whose middle
	 * slice stretches to the panel's size.
	 */
	public CCSpriteFrame getMenuPopupBackground() {
		return frame("menu_popup_bg.png");
	}

	/**
	 * Parts of the main menu's sheep: body, open eyes (also the blink's last frame), head and
	 * shadow.
	 */
	public CCSpriteFrame getMenuSheepBodyDefault() {
		return frame("menu_sheep_body.png");
	}

	public CCSpriteFrame getMenuSheepEyesOpen() {
		return frame("menu_sheep_e01_open.png");
	}

	public CCSpriteFrame getMenuSheepHead() {
		return frame("menu_sheep_head.png");
	}

	public CCSpriteFrame getMenuSheepShadow() {
		return frame("menu_sheep_shadow.png");
	}

	public CCSpriteFrame getMenuSign() {
		return frame("menu_sign.png");
	}

	public CCSpriteFrame getMenuSun() {
		return frame("menu_sun.png");
	}

	/**
	 * Background, buttons and sheep parts of the pause screen.
	 */
	public CCSpriteFrame getPauseBackground() {
		return frame("pause_bg.png");
	}

	public CCSpriteFrame getPauseButtonCancel() {
		return frame("pause_button_cancel.png");
	}

	public CCSpriteFrame getPauseButtonMenu() {
		return frame("pause_button_menu.png");
	}

	public CCSpriteFrame getPauseButtonOk() {
		return frame("pause_button_ok.png");
	}

	public CCSpriteFrame getPauseButtonOptions() {
		return frame("pause_button_options.png");
	}

	public CCSpriteFrame getPauseButtonPlay() {
		return frame("pause_button_play.png");
	}

	public CCSpriteFrame getPauseButtonStats() {
		return frame("pause_button_stats.png");
	}

	public CCSpriteFrame getPauseSheepBody() {
		return frame("pause_sheep_body.png");
	}

	public CCSpriteFrame getPauseSheepHead() {
		return frame("pause_sheep_head.png");
	}

	public CCSpriteFrame getPauseSheepHeadFx() {
		return frame("pause_sheep_headfx.png");
	}

	public CCSpriteFrame getPauseSheepShadow() {
		return frame("pause_shadow.png");
	}

	/**
	 * Only the normal tail frame is served here.
	 */
	public CCSpriteFrame getPauseSheepTail() {
		return frame("pause_tail01_normal.png");
	}

	/**
	 * Buttons of the profile screen.
	 */
	public CCSpriteFrame getProfileButtonBack() {
		return frame("profile_button_back.png");
	}

	public CCSpriteFrame getProfileButtonDelete() {
		return frame("profile_button_delete.png");
	}

	public CCSpriteFrame getProfileButtonOk() {
		return frame("profile_button_ok.png");
	}

	/**
	 * Sheep icon of the profile; GpFriendListNode also uses the active one as every friend's icon.
	 */
	public CCSpriteFrame getProfileIconSheepActive() {
		return frame("profile_icon_sheep_active.png");
	}

	public CCSpriteFrame getProfileIconSheepInactive() {
		return frame("profile_icon_sheep_inactive.png");
	}

	public CCSpriteFrame getProfileIconStarActive() {
		return frame("profile_icon_star_active.png");
	}

	public CCSpriteFrame getProfileIconStarInactive() {
		return frame("profile_icon_star_inactive.png");
	}

	/**
	 * Each profile slot background is made of three frames, left, middle and right, each in an
	 * active and an inactive variant.
	 */
	public CCSpriteFrame getProfileSlotBgLeftActive() {
		return frame("profile_slot_left_active.png");
	}

	public CCSpriteFrame getProfileSlotBgLeftInactive() {
		return frame("profile_slot_left_inactive.png");
	}

	public CCSpriteFrame getProfileSlotBgMiddleActive() {
		return frame("profile_slot_middle_active.png");
	}

	public CCSpriteFrame getProfileSlotBgMiddleInactive() {
		return frame("profile_slot_middle_inactive.png");
	}

	public CCSpriteFrame getProfileSlotBgRightActive() {
		return frame("profile_slot_right_active.png");
	}

	public CCSpriteFrame getProfileSlotBgRightInactive() {
		return frame("profile_slot_right_inactive.png");
	}
}
