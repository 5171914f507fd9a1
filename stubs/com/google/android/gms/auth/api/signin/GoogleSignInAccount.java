/* Stand-in for GMS Auth's GoogleSignInAccount: the real library is not served here. The code only passes it on. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
