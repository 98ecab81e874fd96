/*
 * Starts a Facebook login whose result, routed through FacebookSdkWrapper's callback manager,
 * reaches the given callback.
 */
package com.king.facebook;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collection;

public class LoginManagerAdapter {
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(FacebookSdkWrapper.GetCallBackManager(), callback);
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }
}
