/*
 * Event data native code reads from a GameCombStoreEvent: the SDK's answer to one purchase (or to
 * the login it needed), with the purchase's transaction id and extras and the channel id.
 */
package com.king.gamecomb.store.eventdata;

public class PurchaseFinishedEventData {
    public int status;
    public String message;
    public String data;
    public String channelId;
    public String extras;
    public String transactionId;
}
