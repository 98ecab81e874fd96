/*
 * Stand-in for a piece of an immutable-collection library that is not served under this name:
 * hash-table sizing and hash spreading, with only what ac calls.
 */
package com.google.c.b;

final class h {
    private h() {
    }

    /** Spreads the high bits of a hash code into the low bits that pick a bucket. */
    static int a(int hashCode) {
        return hashCode ^ (hashCode >>> 16) ^ (hashCode >>> 8);
    }

    /** The smallest power-of-two table size that holds count entries at most loadFactor per bucket. */
    static int a(int count, double loadFactor) {
        int size = 1;
        while (size * loadFactor < count) {
            size <<= 1;
        }
        return size;
    }
}
