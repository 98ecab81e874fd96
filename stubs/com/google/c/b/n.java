/*
 * Stand-in for a piece of an immutable-collection library that is not served under this name: an
 * unmodifiable map with no null keys or values, with only what ac uses. A subclass makes the
 * entry, key and value views (g, i, k) and the lookup; each view is made once.
 */
package com.google.c.b;

import java.util.AbstractMap;
import java.util.Map;

abstract class n<K, V> extends AbstractMap<K, V> {
    private transient s<Map.Entry<K, V>> entrySet;
    private transient s<K> keySet;
    private transient k<V> values;

    abstract s<Map.Entry<K, V>> g();

    abstract s<K> i();

    abstract k<V> k();

    /** Whether this map is a view onto part of a larger one. */
    abstract boolean l();

    @Override
    public s<Map.Entry<K, V>> entrySet() {
        if (entrySet == null) {
            entrySet = g();
        }
        return entrySet;
    }

    @Override
    public s<K> keySet() {
        if (keySet == null) {
            keySet = i();
        }
        return keySet;
    }

    @Override
    public k<V> values() {
        if (values == null) {
            values = k();
        }
        return values;
    }

    @Override
    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    /** Refuses two entries that conflict on what conflict names (safe is false). */
    static void a(boolean safe, String conflict, Map.Entry<?, ?> entry, Map.Entry<?, ?> other) {
        if (!safe) {
            throw new IllegalArgumentException("Multiple entries with same " + conflict + ": " + other + " and " + entry);
        }
    }
}
