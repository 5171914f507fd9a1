package com.google.android.gms.games;

/** Stand-in for Play Games' FriendsResolutionRequiredException: the real library is not served here. The code only names its class. */
public class FriendsResolutionRequiredException extends Exception {
}
