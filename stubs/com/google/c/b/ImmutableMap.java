/*
 * Stand-in for a piece of Guava's immutable collections, kept in this package (see the README): an
 * unmodifiable map with no null keys or values, with only what RegularImmutableMap uses. A
 * subclass makes the entry, key and value views and the lookup; each view is made once.
 */
package com.google.c.b;

import java.util.AbstractMap;
import java.util.Map;

abstract class ImmutableMap<K, V> extends AbstractMap<K, V> {
    private transient ImmutableSet<Map.Entry<K, V>> entrySet;
    private transient ImmutableSet<K> keySet;
    private transient ImmutableCollection<V> values;

    abstract ImmutableSet<Map.Entry<K, V>> createEntrySet();

    abstract ImmutableSet<K> createKeySet();

    abstract ImmutableCollection<V> createValues();

    /** Whether this map is a view onto part of a larger one. */
    abstract boolean isPartialView();

    @Override
    public ImmutableSet<Map.Entry<K, V>> entrySet() {
        if (entrySet == null) {
            entrySet = createEntrySet();
        }
        return entrySet;
    }

    @Override
    public ImmutableSet<K> keySet() {
        if (keySet == null) {
            keySet = createKeySet();
        }
        return keySet;
    }

    @Override
    public ImmutableCollection<V> values() {
        if (values == null) {
            values = createValues();
        }
        return values;
    }

    @Override
    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    /** Refuses two entries that conflict on what conflict names (safe is false). */
    static void checkNoConflict(boolean safe, String conflict, Map.Entry<?, ?> entry, Map.Entry<?, ?> other) {
        if (!safe) {
            throw new IllegalArgumentException("Multiple entries with same " + conflict + ": " + other + " and " + entry);
        }
    }
}
