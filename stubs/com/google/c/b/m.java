/*
 * Stand-in for a piece of an immutable-collection library that is not served under this name: an
 * unmodifiable collection read by index, iterated in index order, with only what ac uses.
 */
package com.google.c.b;

import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class m<E> extends k<E> {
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
