/*
 * Tests the immutable map that RegularImmutableMap.create builds from a count and an entry array.
 * It covers lookups, the order of its three views, keys that share a bucket, a count that uses
 * only part of the array, and how duplicate keys and null values are refused. The private entries
 * helper turns alternating key and value arguments into SimpleEntry objects, and each test hands
 * those to create.
 */
package com.google.c.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class RegularImmutableMapTest {
    @SuppressWarnings("unchecked")
    private static Map.Entry<String, Integer>[] entries(Object... keysAndValues) {
        // Arguments are read in pairs, so the integer division drops an odd trailing argument:
        // five arguments give two entries. Creating a raw Map.Entry array is why the unchecked
        // warning is suppressed.
        Map.Entry<String, Integer>[] entries = new Map.Entry[keysAndValues.length / 2];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new SimpleEntry<String, Integer>((String) keysAndValues[2 * i], (Integer) keysAndValues[2 * i + 1]);
        }
        return entries;
    }

    /** The example: a map from three entries, its lookups and its views in insertion order. */
    @Test
    public void mapFromThreeEntriesKeepsTheirOrder() {
        RegularImmutableMap<String, Integer> map = RegularImmutableMap.create(3, entries("gold", 100, "silver", 50, "bronze", 10));

        assertEquals(3, map.size());
        assertEquals(Integer.valueOf(50), map.get("silver"));
        // The entry view prints its entries in the order they were passed, not in hash order.
        assertEquals("[gold=100, silver=50, bronze=10]", map.entrySet().toString());
        assertEquals(Arrays.asList("gold", "silver", "bronze"), new ArrayList<String>(map.keySet()));
        assertEquals(Arrays.asList(100, 50, 10), new ArrayList<Integer>(map.values()));
        assertTrue(map.keySet().contains("bronze"));
        assertTrue(map.entrySet().contains(new SimpleEntry<String, Integer>("gold", 100)));
        // Entry containment also compares the value, so the right key with a wrong value is not
        // found.
        assertFalse(map.entrySet().contains(new SimpleEntry<String, Integer>("gold", 1)));
    }

    @Test
    public void lookupWalksTheBucketAndMissesGiveNull() {
        // "Aa" and "BB" have the same hash code, so they share a bucket.
        RegularImmutableMap<String, Integer> map = RegularImmutableMap.create(3, entries("Aa", 1, "BB", 2, "x", 3));
        assertEquals(Integer.valueOf(1), map.get("Aa"));
        assertEquals(Integer.valueOf(2), map.get("BB"));
        assertNull(map.get("tin"));
        // A null key gives null like any missing key; it does not throw.
        assertNull(map.get(null));
        assertFalse(map.containsKey("tin"));

        // A count of 2 makes create use only the first two of the three entries passed, so bronze
        // is absent.
        RegularImmutableMap<String, Integer> firstTwo = RegularImmutableMap.create(2, entries("gold", 100, "silver", 50, "bronze", 10));
        assertEquals(2, firstTwo.size());
        assertNull(firstTwo.get("bronze"));
        // A count larger than the array reaches past its end, here 4 against a single entry.
        assertThrows(IndexOutOfBoundsException.class, () -> RegularImmutableMap.create(4, entries("gold", 100)));
    }

    @Test
    public void duplicateKeysAndNullsAreRefused() {
        IllegalArgumentException duplicate = assertThrows(IllegalArgumentException.class,
                () -> RegularImmutableMap.create(3, entries("gold", 1, "silver", 2, "gold", 3)));
        // The message names both clashing entries, the earlier one first.
        assertEquals("Multiple entries with same key: gold=1 and gold=3", duplicate.getMessage());
        assertThrows(NullPointerException.class, () -> RegularImmutableMap.create(1, entries("gold", null)));
    }
}
