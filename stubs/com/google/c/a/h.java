/*
 * Stand-in for a piece of an immutable-collection library that is not served under this name:
 * argument checks, with only what com.google.c.b.ac calls.
 */
package com.google.c.a;

public final class h {
    private h() {
    }

    /** Checks that index lies in 0..size (both ends included) and returns it. */
    public static int b(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index (" + index + ") must be in 0.." + size);
        }
        return index;
    }
}
