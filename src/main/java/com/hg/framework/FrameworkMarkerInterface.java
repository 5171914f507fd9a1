/*
 * Declares a package-private interface with no members, so implementing it adds nothing.
 */
package com.hg.framework;

interface FrameworkMarkerInterface {

}
