/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): the signed-in user's token and its expiry; setting the current
 * token tells every tracking AccessTokenTracker.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessToken {
    static final List<AccessTokenTracker> sTrackers = new ArrayList<AccessTokenTracker>();
    private static AccessToken sCurrent;

    private final String mToken;
    private final Date mExpires;

    public AccessToken(String token, Date expires) {
        mToken = token;
        mExpires = expires;
    }

    public String getToken() {
        return mToken;
    }

    public Date getExpires() {
        return mExpires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = sCurrent;
        sCurrent = accessToken;
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(sTrackers)) {
            tracker.notifyChanged(old, accessToken);
        }
    }
}
