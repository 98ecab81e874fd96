/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): the outcome of a login or a dialog.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
