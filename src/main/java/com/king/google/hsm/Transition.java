/*
 * A move from one state to another on an event.
 */
package com.king.google.hsm;

final class Transition {
    private final int mEvent;
    private final State mTarget;

    Transition(int event, State source, State target) {
        mEvent = event;
        mTarget = target;
    }

    public int getEvent() {
        return mEvent;
    }

    public State getTarget() {
        return mTarget;
    }
}
