package com.king.google.hsm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {
    private final List<String> log = new ArrayList<String>();
    private StateMachine machine;

    private StateListener recorder(final String name) {
        return new StateListener() {
            @Override
            public void onEnterState(Event event) {
                log.add("enter " + name + " " + (event == null ? null : event.getId()));
                if (name.equals("b") && event != null && event.getId() == 1) {
                    machine.push(2, "from b");
                }
            }

            @Override
            public void onExitState(Event event) {
                log.add("exit " + name);
            }

            @Override
            public void onUpdateState(Event event) {
                log.add("update " + name + " " + event.getId() + " " + event.getData());
            }
        };
    }

    /** root { a { a1 }, b { b1 } }: 1 on a goes to b1, 2 on b1 goes to b, 3 is declared nowhere. */
    private void build() {
        machine = new StateMachine.Builder()
                .addState(0).done()
                .addState(10, 0, recorder("a")).addTransition(1, 21).done()
                .addState(11, 10, recorder("a1")).done()
                .addState(20, 0, recorder("b")).done()
                .addState(21, 20, recorder("b1")).addTransition(2, 20).done()
                .build(11);
    }

    @Test
    public void initialStateIsEnteredBelowItsAncestorsWithNoEvent() {
        build();
        assertEquals("[enter a null, enter a1 null]", log.toString());
    }

    @Test
    public void transitionsAreFoundInParentsAndRunUpAndDownFromTheCommonAncestor() {
        build();
        log.clear();
        machine.push(1);
        assertEquals("[]", log.toString());
        machine.update();
        // 1 is declared on a, the parent of a1; b's enter pushes 2, handled in the same update,
        // and 2 targets b1's parent b, which is exited and entered again.
        assertEquals("[exit a1, exit a, enter b 1, enter b1 1, exit b1, exit b, enter b 2]", log.toString());
        log.clear();
        machine.push(3, "x");
        machine.update();
        assertEquals("[update b 3 x]", log.toString());
    }
}
