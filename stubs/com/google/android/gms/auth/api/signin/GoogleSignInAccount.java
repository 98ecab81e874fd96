/*
 * Stand-in for Google Play services (not served here): a signed-in account.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Holds the five values that its package's sign-in code passes in, and returns each of them
 * unchanged.
 */
public final class GoogleSignInAccount {
    private final String mId;
    private final String mEmail;
    private final String mDisplayName;
    private final String mIdToken;
    private final String mServerAuthCode;

    GoogleSignInAccount(String id, String email, String displayName, String idToken,
                        String serverAuthCode) {
        mId = id;
        mEmail = email;
        mDisplayName = displayName;
        mIdToken = idToken;
        mServerAuthCode = serverAuthCode;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
