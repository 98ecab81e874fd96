/*
 * Told when its state is entered, exited or updated; each method does nothing unless overridden.
 * The event is null when the machine enters its initial state.
 */
package com.king.google.hsm;

public abstract class StateListener {
    public void onEnterState(Event event) {
    }

    public void onExitState(Event event) {
    }

    public void onUpdateState(Event event) {
    }
}
