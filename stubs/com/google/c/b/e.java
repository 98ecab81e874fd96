/*
 * Stand-in for a piece of an immutable-collection library that is not served under this name:
 * the entry check, with only what ac calls.
 */
package com.google.c.b;

final class e {
    private e() {
    }

    /** Refuses an entry with a null key or a null value. */
    static void a(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        }
        if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }
}
