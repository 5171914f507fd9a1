package com.hg.framework.listener;

/**
 * Marker type of the Java listeners kept by the {@link com.hg.framework.manager.DialogManager}.
 */
public interface IDialogBackendListener
{
}
