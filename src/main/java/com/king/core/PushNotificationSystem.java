/*
 * Hands the push registration id to native code once GCMSystem has it.
 */
package com.king.core;

public class PushNotificationSystem {
    public static native void onDeviceIdRegistered(String registrationId);
}
