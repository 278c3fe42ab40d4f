// Stand-in for Google Play services' GoogleAuthUtil (Google sign-in is not rebuilt).
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** Drops a token from the device's token cache; the stand-in keeps no cache, so only the arguments are checked. */
    public static void clearToken(Context context, String token) {
        if (context == null) throw new IllegalArgumentException("Context must not be null");
        if (token == null || token.isEmpty()) throw new IllegalArgumentException("Token must not be empty");
    }
}
