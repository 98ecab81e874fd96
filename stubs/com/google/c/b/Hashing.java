/*
 * Stand-in for a piece of Guava's immutable collections, kept in this package (see the README):
 * hash-table sizing and hash spreading, with only what RegularImmutableMap calls.
 */
package com.google.c.b;

final class Hashing {
    private Hashing() {
    }

    /** Spreads the high bits of a hash code into the low bits that pick a bucket. */
    static int smear(int hashCode) {
        return hashCode ^ (hashCode >>> 16) ^ (hashCode >>> 8);
    }

    /** The smallest power-of-two table size that holds count entries at most loadFactor per bucket. */
    static int closedTableSize(int count, double loadFactor) {
        int size = 1;
        while (size * loadFactor < count) {
            size <<= 1;
        }
        return size;
    }
}
