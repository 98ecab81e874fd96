/*
 * Stand-in for a piece of Guava's immutable collections, kept in this package (see the README):
 * the entry check, with only what RegularImmutableMap calls.
 */
package com.google.c.b;

final class CollectPreconditions {
    private CollectPreconditions() {
    }

    /** Refuses an entry with a null key or a null value. */
    static void checkEntryNotNull(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        }
        if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }
}
