/*
 * Recognises one handset family by matching Build.DEVICE and Build.MODEL against fixed prefixes
 * and one exact model name; any of the three matches gives true.
 */
package com.hg.android.cocos2d.platforms.android;

import android.os.Build;

/** Device checks of the engine. */
public class CCDeviceConfig {

	/**
	 * Whether this device is a Sony Ericsson Xperia Play (with its touchpad): the R800 models,
	 * code name zeus (zeusc for the CDMA one), and the Japanese SO-01D.
	 */
	public static boolean is_SonyEricsson_XPeriaPlay() {
		return Build.DEVICE.startsWith("zeus")
				|| Build.MODEL.startsWith("R800")
				|| Build.MODEL.equals("SO-01D");
	}
}
