/*
 * A hierarchical state machine. push queues an event and update processes the queue in order,
 * events pushed meanwhile included. An event is looked up in the current state's transitions, then
 * in each parent's; with none found the current state is updated with it. A transition exits the
 * states from the current one up to the common ancestor of source and target and enters those from
 * below it down to the target; a target that is the current state or one of its ancestors is
 * exited and entered again. build enters the initial state, and its ancestors first, with a null
 * event.
 */
package com.king.google.hsm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class StateMachine {
    private final LinkedList<Event> mQueue = new LinkedList<Event>();
    private State mCurrent;

    private StateMachine(State initial) {
        List<State> path = pathFromRoot(initial);
        for (State state : path) {
            state.enter(null);
        }
        mCurrent = initial;
    }

    public void push(int event) {
        push(event, null);
    }

    public void push(int event, String data) {
        synchronized (mQueue) {
            mQueue.add(new Event(event, data));
        }
    }

    public void update() {
        while (true) {
            Event event;
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    return;
                }
                event = mQueue.removeFirst();
            }
            process(event);
        }
    }

    private void process(Event event) {
        Transition transition = null;
        for (State state = mCurrent; state != null && transition == null; state = state.getParent()) {
            transition = state.findTransition(event.getId());
        }
        if (transition == null) {
            mCurrent.update(event);
            return;
        }
        List<State> from = pathFromRoot(mCurrent);
        List<State> to = pathFromRoot(transition.getTarget());
        int common = 0;
        while (common < from.size() && common < to.size() && from.get(common) == to.get(common)) {
            common++;
        }
        if (common == to.size()) {
            common--;
        }
        for (int i = from.size() - 1; i >= common; i--) {
            from.get(i).exit(event);
        }
        mCurrent = transition.getTarget();
        for (int i = common; i < to.size(); i++) {
            to.get(i).enter(event);
        }
    }

    private static List<State> pathFromRoot(State state) {
        LinkedList<State> path = new LinkedList<State>();
        for (; state != null; state = state.getParent()) {
            path.addFirst(state);
        }
        return path;
    }

    public static final class Builder {
        private final Map<Integer, State> mStates = new HashMap<Integer, State>();
        private final List<int[]> mTransitions = new ArrayList<int[]>();

        public StateBuilder addState(int id) {
            return addState(new State(id), null);
        }

        public StateBuilder addState(int id, int parentId) {
            return addState(new State(id, mStates.get(parentId)), null);
        }

        public StateBuilder addState(int id, int parentId, StateListener listener) {
            return addState(new State(id, mStates.get(parentId)), listener);
        }

        private StateBuilder addState(State state, StateListener listener) {
            if (listener != null) {
                state.addListener(listener);
            }
            mStates.put(state.getId(), state);
            return new StateBuilder(state.getId());
        }

        public StateMachine build(int initialState) {
            for (int[] transition : mTransitions) {
                mStates.get(transition[0]).addTransition(transition[1], mStates.get(transition[2]));
            }
            return new StateMachine(mStates.get(initialState));
        }

        /** Adds the transitions of the state just added; done returns to the machine's builder. */
        public final class StateBuilder {
            private final int mStateId;

            private StateBuilder(int stateId) {
                mStateId = stateId;
            }

            public StateBuilder addTransition(int event, int targetState) {
                mTransitions.add(new int[] {mStateId, event, targetState});
                return this;
            }

            public Builder done() {
                return Builder.this;
            }
        }
    }
}
