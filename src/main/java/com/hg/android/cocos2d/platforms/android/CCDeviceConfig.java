package com.hg.android.cocos2d.platforms.android;

/** Device checks of the engine. */
public class CCDeviceConfig {

	/** Whether this device is a Sony Ericsson Xperia Play (with its touchpad). */
	public static boolean is_SonyEricsson_XPeriaPlay() {
		throw new UnsupportedOperationException("gap");
	}
}
