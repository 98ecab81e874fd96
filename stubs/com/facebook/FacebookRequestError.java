/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): the error a graph request answered with.
 */
package com.facebook;

public class FacebookRequestError {
    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
