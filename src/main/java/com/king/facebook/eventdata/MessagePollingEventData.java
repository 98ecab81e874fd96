/*
 * Event data native code reads from an SdkEvent: how many app requests wait for the user.
 */
package com.king.facebook.eventdata;

public class MessagePollingEventData {
    public int numberOfMessagesAvailable;
    public boolean error;
    public String errorMessage = "";
}
