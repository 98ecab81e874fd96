/*
 * Event data native code reads from an SdkEvent: the outcome of a game request dialog.
 */
package com.king.facebook.eventdata;

public class DialogEventData {
    public boolean success;
    public boolean canceled;
    public String errorMessage = "";
    public String requestId = "";
    public String[] recipients = new String[0];
}
