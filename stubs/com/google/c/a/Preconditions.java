/*
 * Stand-in for a piece of Guava's base library, kept in this package (see the README): argument
 * checks, with only what com.google.c.b.RegularImmutableMap calls.
 */
package com.google.c.a;

public final class Preconditions {
    private Preconditions() {
    }

    /** Checks that index lies in 0..size (both ends included) and returns it. */
    public static int checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index (" + index + ") must be in 0.." + size);
        }
        return index;
    }
}
