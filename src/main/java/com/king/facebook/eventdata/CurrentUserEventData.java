/*
 * Event data native code reads from an SdkEvent: the signed-in user, or the error that stopped the request.
 */
package com.king.facebook.eventdata;

public class CurrentUserEventData {
    public String id = "";
    public String nickname = "";
    public String email = "";
    public boolean error;
    public String errorMessage = "";
}
