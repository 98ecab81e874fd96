/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): thrown when the SDK is used before sdkInitialize.
 */
package com.facebook;

public class FacebookSdkNotInitializedException extends FacebookException {
    public FacebookSdkNotInitializedException(String message) {
        super(message);
    }
}
