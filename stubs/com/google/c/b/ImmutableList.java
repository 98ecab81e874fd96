/*
 * Stand-in for a piece of Guava's immutable collections, kept in this package (see the README): an
 * unmodifiable collection read by index, iterated in index order, with only what
 * RegularImmutableMap uses.
 */
package com.google.c.b;

import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class ImmutableList<E> extends ImmutableCollection<E> {
    public abstract E get(int index);

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < size();
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(next++);
            }
        };
    }
}
