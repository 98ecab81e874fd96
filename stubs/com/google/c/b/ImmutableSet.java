/*
 * Stand-in for a piece of Guava's immutable collections, kept in this package (see the README): an
 * unmodifiable set, with only what RegularImmutableMap uses. ImmutableSet.Indexed is one whose
 * elements are read by index and iterated in index order.
 */
package com.google.c.b;

import java.util.Iterator;
import java.util.Set;

abstract class ImmutableSet<E> extends ImmutableCollection<E> implements Set<E> {
    abstract static class Indexed<E> extends ImmutableSet<E> {
        abstract E get(int index);

        @Override
        public Iterator<E> iterator() {
            return new ImmutableList<E>() {
                @Override
                public E get(int index) {
                    return Indexed.this.get(index);
                }

                @Override
                public int size() {
                    return Indexed.this.size();
                }

                @Override
                boolean isPartialView() {
                    return true;
                }
            }.iterator();
        }
    }
}
