/*
 * Stand-in for a piece of an immutable-collection library that is not served under this name: an
 * unmodifiable set, with only what ac uses. s.a_2 is one whose elements are read by index and
 * iterated in index order.
 */
package com.google.c.b;

import java.util.Iterator;
import java.util.Set;

abstract class s<E> extends k<E> implements Set<E> {
    abstract static class a_2<E> extends s<E> {
        abstract E a(int index);

        @Override
        public Iterator<E> iterator() {
            return new m<E>() {
                @Override
                public E get(int index) {
                    return a(index);
                }

                @Override
                public int size() {
                    return a_2.this.size();
                }

                @Override
                boolean b() {
                    return true;
                }
            }.iterator();
        }
    }
}
