/*
 * Stand-in for a piece of Guava's immutable collections, kept in this package (see the README): an
 * unmodifiable collection, with only what RegularImmutableMap uses. Adding fails, and its
 * iterators do not remove.
 */
package com.google.c.b;

import java.util.AbstractCollection;

abstract class ImmutableCollection<E> extends AbstractCollection<E> {
    /** Whether this collection is a view onto part of a larger one. */
    abstract boolean isPartialView();
}
