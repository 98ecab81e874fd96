/*
 * Stand-in for a piece of Guava's immutable collections, kept in this package (see the README): a
 * map's entry set, with only what RegularImmutableMap uses. RegularEntrySet serves the entries of
 * an array in its order and asks the map whether it holds an entry.
 */
package com.google.c.b;

import java.util.Map;

final class ImmutableMapEntrySet {
    private ImmutableMapEntrySet() {
    }

    static final class RegularEntrySet<K, V> extends ImmutableSet.Indexed<Map.Entry<K, V>> {
        private final ImmutableMap<K, V> map;
        private final Map.Entry<K, V>[] entries;

        RegularEntrySet(ImmutableMap<K, V> map, Map.Entry<K, V>[] entries) {
            this.map = map;
            this.entries = entries;
        }

        @Override
        Map.Entry<K, V> get(int index) {
            return entries[index];
        }

        @Override
        boolean isPartialView() {
            return false;
        }

        @Override
        public boolean contains(Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
            V value = map.get(entry.getKey());
            return value != null && value.equals(entry.getValue());
        }

        @Override
        public int size() {
            return entries.length;
        }
    }
}
