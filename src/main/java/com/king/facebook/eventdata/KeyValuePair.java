/*
 * Event data native code reads from an SdkEvent: one argument of an app link.
 */
package com.king.facebook.eventdata;

public class KeyValuePair {
    public String key;
    public String value;

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
