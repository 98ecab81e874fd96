/*
 * Stand-in for the Google sign-in service (not served here). The sign-in intent goes to the
 * service's account picker, which this machine lacks; whoever answers it returns a result intent
 * that carries the account (extras "id", "email", "name", "id_token", "server_auth_code") or a
 * failure ("error" extra). A successful result is remembered as the last signed-in account:
 * silent sign-in answers from it, else needs sign-in, and sign-out clears it.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_FAILED = 12500;
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInAccount mLastAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public synchronized GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED"));
        }
        if (data.hasExtra("error") || !data.hasExtra("id")) {
            String message = data.hasExtra("error") ? data.getStringExtra("error") : "SIGN_IN_FAILED";
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, message));
        }
        mLastAccount = new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("name"),
                data.getStringExtra("id_token"), data.getStringExtra("server_auth_code"));
        return new GoogleSignInResult(mLastAccount, new Status(0, null));
    }

    public synchronized OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (mLastAccount != null) {
            return new OptionalPendingResult<GoogleSignInResult>(
                    new GoogleSignInResult(mLastAccount, new Status(0, null)), true);
        }
        return new OptionalPendingResult<GoogleSignInResult>(
                new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED")), false);
    }

    public synchronized PendingResult<Status> signOut(GoogleApiClient client) {
        mLastAccount = null;
        return new PendingResult<Status>(new Status(0, null));
    }
}
