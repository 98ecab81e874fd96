/*
 * Stand-in for a piece of Guava's immutable collections, kept in this package (see the README): a
 * map entry that a hash table can hold in a bucket, with only what RegularImmutableMap calls. A
 * plain ImmutableMapEntry is alone in its bucket; a NonTerminalImmutableMapEntry links to the
 * older entries of its bucket.
 */
package com.google.c.b;

import java.util.AbstractMap;

class ImmutableMapEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {
    ImmutableMapEntry(K key, V value) {
        super(key, value);
    }

    @SuppressWarnings("unchecked")
    static <K, V> ImmutableMapEntry<K, V>[] createEntryArray(int size) {
        return new ImmutableMapEntry[size];
    }

    /** The next entry in the same bucket, or null. */
    ImmutableMapEntry<K, V> getNextInKeyBucket() {
        return null;
    }

    /** Whether a table may take this entry as it is: only an entry linking to no other. */
    boolean isReusable() {
        return true;
    }

    static final class NonTerminalImmutableMapEntry<K, V> extends ImmutableMapEntry<K, V> {
        private final ImmutableMapEntry<K, V> next;

        NonTerminalImmutableMapEntry(K key, V value, ImmutableMapEntry<K, V> next) {
            super(key, value);
            this.next = next;
        }

        @Override
        ImmutableMapEntry<K, V> getNextInKeyBucket() {
            return next;
        }

        @Override
        boolean isReusable() {
            return false;
        }
    }
}
