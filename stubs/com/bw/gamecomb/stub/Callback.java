/*
 * Stand-in for the GameComb SDK (a billing service, not served here): the answer to a login,
 * payment or logout.
 */
package com.bw.gamecomb.stub;

public interface Callback {
    void onFinished(int status, String message, String data);
}
