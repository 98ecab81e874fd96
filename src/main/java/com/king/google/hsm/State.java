/*
 * One node of the hierarchical state machine: an id, an optional parent, the transitions leaving
 * it, and listeners run on enter, exit and update. enter, exit and update each log the id and call
 * the listeners in the order they were added.
 */
package com.king.google.hsm;

import com.king.logging.Logging;

import java.util.ArrayList;
import java.util.List;

final class State {
    private int          mId;
    private State        mParent;
    private List<Transition>  mTransitions;
    private List<StateListener> mListeners;

    public State(int id) {
        this(id, null);
    }

    public State(int id, State parent) {
        super();
        mId          = id;
        mParent      = parent;
        mTransitions = new ArrayList<>();
        mListeners   = new ArrayList<>();
    }

    public void addListener(StateListener listener) {
        mListeners.add(listener);
    }

    /**
     * Adds a transition whose target is this same state.
     */
    public void addTransition(int action) {
        addTransition(action, this);
    }

    public void addTransition(int event, State target) {
        mTransitions.add(new Transition(event, this, target));
    }

    public void enter(Event event) {
        Logging.logInfo("Google+", "Enter state: " + mId);
        for (StateListener l : mListeners) {
            l.onEnterState(event);
        }
    }

    public void exit(Event event) {
        Logging.logInfo("Google+", "Exit state: " + mId);
        for (StateListener l : mListeners) {
            l.onExitState(event);
        }
    }

    /**
     * Returns the first transition for the event in this state's own list, or null; parent states
     * are not searched here.
     */
    public Transition findTransition(int event) {
        for (Transition t : mTransitions) {
            if (t.getEvent() == event) {
                return t;
            }
        }
        return null;
    }

    public int getId() { return mId; }

    public State getParent() {
        return mParent;
    }

    /**
     * True only for a state built without a parent.
     */
    public boolean isRoot() {
        return mParent == null;
    }

    public void removeListener(StateListener listener) {
        mListeners.remove(listener);
    }

    public void update(Event event) {
        Logging.logInfo("Google+", "Update state: " + mId);
        for (StateListener l : mListeners) {
            l.onUpdateState(event);
        }
    }
}
