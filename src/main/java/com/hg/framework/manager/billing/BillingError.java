/*
 * Native code receives the ordinal, so new reasons go at the end to keep the existing numbers.
 */
package com.hg.framework.manager.billing;

/**
 * Reason why a purchase failed; the ordinal is sent to the native side.
 */
public enum BillingError
{
	ERROR_UNKNOWN,
	ERROR_DEVELOPER_ERROR,
	ERROR_ITEM_ALREADY_OWNED,
	ERROR_ITEM_NOT_OWNED,
	ERROR_ITEM_UNAVAILABLE,
	ERROR_USER_CANCELED
}
