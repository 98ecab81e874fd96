/*
 * Static state the Java layer reads: the running game activity and its callback multiplexer, both
 * set by GameActivity.onCreate.
 */
package com.king.core;

import android.app.Activity;

public class GameLib {
    public static Activity mActivity;
    public static ActivityCallbackMultiplexer mActivityCallbackMultiplexer;
}
