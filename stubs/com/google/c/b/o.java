/*
 * Stand-in for a piece of an immutable-collection library that is not served under this name: a
 * map entry that a hash table can hold in a bucket, with only what ac calls. A plain o is alone
 * in its bucket; o.a_2 links to the older entries of its bucket.
 */
package com.google.c.b;

import java.util.AbstractMap;

class o<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {
    o(K key, V value) {
        super(key, value);
    }

    @SuppressWarnings("unchecked")
    static <K, V> o<K, V>[] a(int size) {
        return new o[size];
    }

    /** The next entry in the same bucket, or null. */
    o<K, V> a() {
        return null;
    }

    /** Whether a table may take this entry as it is: only an entry linking to no other. */
    boolean c() {
        return true;
    }

    static final class a_2<K, V> extends o<K, V> {
        private final o<K, V> next;

        a_2(K key, V value, o<K, V> next) {
            super(key, value);
            this.next = next;
        }

        @Override
        o<K, V> a() {
            return next;
        }

        @Override
        boolean c() {
            return false;
        }
    }
}
