/*
 * Event data native code reads from an SdkEvent: the app link the game was opened with.
 */
package com.king.facebook.eventdata;

public class AppLinkEventData {
    public String url = "";
    public String refererUrl = "";
    public String refererAppName = "";
    public KeyValuePair[] data = new KeyValuePair[0];
}
