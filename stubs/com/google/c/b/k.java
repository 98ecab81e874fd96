/*
 * Stand-in for a piece of an immutable-collection library that is not served under this name: an
 * unmodifiable collection, with only what ac uses. Adding fails, and its iterators do not remove.
 */
package com.google.c.b;

import java.util.AbstractCollection;

abstract class k<E> extends AbstractCollection<E> {
    /** Whether this collection is a view onto part of a larger one. */
    abstract boolean b();
}
