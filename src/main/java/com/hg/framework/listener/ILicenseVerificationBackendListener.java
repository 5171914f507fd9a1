/*
 * Has one method, which hands over a config string together with the passed check.
 */
package com.hg.framework.listener;

/**
 * Told when the license check has passed.
 */
public interface ILicenseVerificationBackendListener
{
	void onLicenseVerified(String config);
}
