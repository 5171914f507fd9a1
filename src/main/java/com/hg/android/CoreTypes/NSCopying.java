package com.hg.android.CoreTypes;

/**
 * Marker for objects that can be copied (CCAction and its subclasses implement copy()).
 */
public interface NSCopying {
}
