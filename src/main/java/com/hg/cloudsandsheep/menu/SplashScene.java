package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCScene;
import com.hg.cloudsandsheep.MainGroup;

/**
 * Start-up splash scene, the first scene the director runs; it leads on to the main menu.
 */
public class SplashScene extends CCScene {

	public static SplashScene createWithActivity(MainGroup activity) {
		throw new UnsupportedOperationException("gap");
	}
}
