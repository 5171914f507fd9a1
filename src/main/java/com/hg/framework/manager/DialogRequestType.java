/*
 * Three request kinds; their order matters, since callers pass the ordinal as an index.
 */
package com.hg.framework.manager;

/**
 * Why a dialog is requested; the ordinal is the index passed to the {@link DialogManager}.
 */
public enum DialogRequestType
{
	DIALOG_REQUEST_TYPE_DEFAULT,
	DIALOG_REQUEST_TYPE_CUSTOM,
	DIALOG_REQUEST_TYPE_FORCED
}
