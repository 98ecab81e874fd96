/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): its initialisation state, app id and the graph server's base
 * URL, which the setting facebook.graph.url (a system property) gives; runs point it at a server
 * on this machine.
 */
package com.facebook;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static boolean sInitialized;
    private static String sApplicationId;
    private static Executor sExecutor = Executors.newCachedThreadPool();

    public static synchronized void sdkInitialize(Context context) {
        sInitialized = true;
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        sdkInitialize(context);
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static void setExecutor(Executor executor) {
        sExecutor = executor;
    }

    public static Executor getExecutor() {
        return sExecutor;
    }

    public static String getSdkVersion() {
        return "4.0.0";
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static String getGraphBaseUrl() {
        return System.getProperty("facebook.graph.url", "https://graph.facebook.com");
    }
}
