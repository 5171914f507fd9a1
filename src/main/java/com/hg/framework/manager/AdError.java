/*
 * Failure reasons passed with fireOnRequestAdFailure when a banner request fails.
 */
package com.hg.framework.manager;

/**
 * Reason why a banner ad request failed.
 */
public enum AdError
{
	AD_ERROR_NETWORK,
	AD_ERROR_NO_FILL,
	AD_ERROR_UNKNOWN,
	AD_ERROR_INVALID_REQUEST
}
