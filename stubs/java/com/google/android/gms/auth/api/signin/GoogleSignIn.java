/*
 * Stand-in for Google sign-in (play-services-auth), which no registry reached here serves. The
 * sign-in screen itself is not rebuilt: whoever plays its part answers the intent of
 * GoogleSignInClient.getSignInIntent with a result intent carrying EXTRA_EMAIL and EXTRA_ID_TOKEN.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Unlike the library, success here rests only on an email extra.
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return new Task<>(null, new ApiException("Sign-in failed: no account chosen"));
        }
        return new Task<>(new GoogleSignInAccount(
            data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN)), null);
    }
}
