package com.hg.cloudsandsheep;

import java.util.HashMap;

/**
 * Build-flavour switches and the flavour-specific set-up of the framework modules.
 */
public final class ProductFlavorsManager {

	private ProductFlavorsManager() {
	}

	public static void init() {
		throw new UnsupportedOperationException("gap");
	}

	public static void initInterstitials() {
		throw new UnsupportedOperationException("gap");
	}

	public static void initVirtualCurrency() {
		throw new UnsupportedOperationException("gap");
	}

	public static HashMap<String, String> getGameData() {
		throw new UnsupportedOperationException("gap");
	}

	public static boolean isBillingEnabled() {
		throw new UnsupportedOperationException("gap");
	}

	public static boolean isFreeVersion() {
		throw new UnsupportedOperationException("gap");
	}

	public static boolean isNoTrackingVersion() {
		throw new UnsupportedOperationException("gap");
	}

	public static boolean isOfflineVersion() {
		throw new UnsupportedOperationException("gap");
	}

	public static boolean useGooglePlayServices() {
		throw new UnsupportedOperationException("gap");
	}
}
