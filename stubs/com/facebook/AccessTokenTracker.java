/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): is told each time the current access token changes.
 */
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        AccessToken.sTrackers.add(this);
    }

    public void stopTracking() {
        AccessToken.sTrackers.remove(this);
    }

    void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
    }
}
