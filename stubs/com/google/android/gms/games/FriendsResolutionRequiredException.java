/* Stand-in for Play Games' FriendsResolutionRequiredException: the real library is not served here. The code only names its class. */
package com.google.android.gms.games;

public class FriendsResolutionRequiredException extends Exception {
}
