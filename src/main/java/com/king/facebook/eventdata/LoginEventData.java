/*
 * Event data native code reads from an SdkEvent: the outcome of one login.
 */
package com.king.facebook.eventdata;

public class LoginEventData {
    public boolean success;
    public boolean canceled;
    public String accessToken = "";
    public String errorMessage = "";
}
