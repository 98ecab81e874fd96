/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): the graph API version requests go to.
 */
package com.facebook.internal;

public final class ServerProtocol {
    public static String getAPIVersion() {
        return "v2.5";
    }
}
