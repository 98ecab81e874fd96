/*
 * Stand-in for a piece of an immutable-collection library that is not served under this name: a
 * map's entry set, with only what ac uses. p.a_2 serves the entries of an array in its order and
 * asks the map whether it holds an entry.
 */
package com.google.c.b;

import java.util.Map;

final class p {
    private p() {
    }

    static final class a_2<K, V> extends s.a_2<Map.Entry<K, V>> {
        private final n<K, V> map;
        private final Map.Entry<K, V>[] entries;

        a_2(n<K, V> map, Map.Entry<K, V>[] entries) {
            this.map = map;
            this.entries = entries;
        }

        @Override
        Map.Entry<K, V> a(int index) {
            return entries[index];
        }

        @Override
        boolean b() {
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
