/*
 * An event pushed to the state machine, with optional text data.
 */
package com.king.google.hsm;

public final class Event {
    private final int mId;
    private final String mData;

    public Event(int id, String data) {
        mId = id;
        mData = data;
    }

    public int getId() {
        return mId;
    }

    public String getData() {
        return mData;
    }
}
