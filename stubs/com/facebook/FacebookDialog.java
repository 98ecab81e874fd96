/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): the kind of the SDK's dialogs.
 */
package com.facebook;

public interface FacebookDialog<CONTENT> {
    void show(CONTENT content);
}
