/*
 * Declares an empty abstract class that has no members, state or behavior.
 */
package com.hg.framework;

public abstract class AbstractFrameworkMarkerF {
}
