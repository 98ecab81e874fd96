/*
 * Builds a fixed-size map from an array of entries and serves lookups from a hashed bucket table.
 * create places each entry at the index Hashing.smear(hashCode) & mask, pushes it onto the front
 * of that bucket's chain, and also stores it in a separate array in source order. get hashes the
 * key the same way and walks a single chain. Iteration, the key view and the value view all read
 * the ordered array by index, so they follow the source order.
 */
package com.google.c.b;

import java.util.Map;

final class RegularImmutableMap<K, V>
  extends ImmutableMap<K, V>
{
  private final transient Map.Entry<K, V>[] entries;
  private final transient ImmutableMapEntry<K, V>[] buckets;
  private final transient int mask;
  
  private RegularImmutableMap(Map.Entry<K, V>[] entries, ImmutableMapEntry<K, V>[] buckets, int mask)
  {
    this.entries = entries;
    this.buckets = buckets;
    this.mask = mask;
  }
  
  static <K, V> RegularImmutableMap<K, V> create(int count, Map.Entry<K, V>[] sourceEntries)
  {
    com.google.c.a.Preconditions.checkPositionIndex(count, sourceEntries.length);
    
    // The source array is reused when count covers it all. This works because slot j is read
    // before it is overwritten with the bucket entry.
    Map.Entry[] resultEntries = count == sourceEntries.length ? sourceEntries : ImmutableMapEntry.createEntryArray(count);
    
    int tableSize = Hashing.closedTableSize(count, 1.2D);
    ImmutableMapEntry[] table = ImmutableMapEntry.createEntryArray(tableSize);
    // If the table length is 8 the mask is 7, so a hashed value of 13 lands in bucket 13 & 7 = 5.
    int mask = tableSize - 1;
    for (int j = 0; j < count; j++)
    {
      Map.Entry entry = sourceEntries[j];
      Object key = entry.getKey();
      Object value = entry.getValue();
      CollectPreconditions.checkEntryNotNull(key, value);
      int bucketIndex = Hashing.smear(key.hashCode()) & mask;
      ImmutableMapEntry existing = table[bucketIndex];
      
      // Reuse the entry when it is the only one in its bucket and may be reused; otherwise chain it
      ImmutableMapEntry newEntry = existing == null
        ? entry instanceof ImmutableMapEntry && ((ImmutableMapEntry)entry).isReusable() ? (ImmutableMapEntry)entry : new ImmutableMapEntry(key, value)
        : new ImmutableMapEntry.NonTerminalImmutableMapEntry(key, value, existing);
      

      // The newest entry becomes the head of its bucket, so it links to the older entries through
      // existing.
      table[bucketIndex] = newEntry;
      // The ordered array holds the same object as the bucket, so iteration and lookup see
      // identical entries.
      resultEntries[j] = newEntry;
      // Only the older chain in this bucket is checked. Equal keys must have equal hash codes, so
      // a duplicate can only sit in the same bucket.
      checkNoDuplicates(key, newEntry, existing);
    }
    return new RegularImmutableMap(resultEntries, table, mask);
  }
  
  /**
   * A null key returns null without hashing. Otherwise the method returns the value of the first
   * entry in the chain whose key is equal, or null if none matches.
   */
  static <V> V find(Object key, ImmutableMapEntry<?, V>[] table, int mask)
  {
    if (key == null) {
      return null;
    }
    int i = Hashing.smear(key.hashCode()) & mask;
    for (ImmutableMapEntry bucketEntry = table[i]; bucketEntry != null; bucketEntry = bucketEntry.getNextInKeyBucket()) {
      if (key.equals(bucketEntry.getKey())) {
        return (V)bucketEntry.getValue();
      }
    }
    return null;
  }
  
  static void checkNoDuplicates(Object key, Map.Entry<?, ?> entry, ImmutableMapEntry<?, ?> bucketHead)
  {
    for (ImmutableMapEntry current = bucketHead; current != null; current = current.getNextInKeyBucket()) {
      // The condition passed is false only when an older entry in the bucket has an equal key.
      checkNoConflict(!key.equals(current.getKey()), "key", entry, current);
    }
  }
  
  @Override
  ImmutableSet<Map.Entry<K, V>> createEntrySet()
  {
    return new ImmutableMapEntrySet.RegularEntrySet(this, entries);
  }
  
  @Override
  public V get(Object key)
  {
    return find(key, buckets, mask);
  }
  
  @Override
  ImmutableSet<K> createKeySet()
  {
    return new KeySet(this);
  }
  
  @Override
  ImmutableCollection<V> createValues()
  {
    return new Values(this);
  }
  
  @Override
  boolean isPartialView()
  {
    return false;
  }
  
  @Override
  public int size()
  {
    // The size is the entry count, because the ordered array has exactly count slots.
    return entries.length;
  }
  
  /**
   * Exposes the values as a list indexed in the same order as the entries array.
   */
  private static final class Values<K, V>
    extends ImmutableList<V>
  {
    final RegularImmutableMap<K, V> map;
    
    Values(RegularImmutableMap<K, V> map)
    {
      this.map = map;
    }
    
    @Override
    boolean isPartialView()
    {
      return true;
    }
    
    @Override
    public V get(int index)
    {
      return map.entries[index].getValue();
    }
    
    @Override
    public int size()
    {
      return map.size();
    }
  }
  
  /**
   * Exposes the keys by index in entry order; contains goes to the map's hashed lookup instead of
   * scanning.
   */
  private static final class KeySet<K, V>
    extends ImmutableSet.Indexed<K>
  {
    private final RegularImmutableMap<K, V> map;
    
    KeySet(RegularImmutableMap<K, V> map)
    {
      this.map = map;
    }
    
    @Override
    K get(int index)
    {
      return map.entries[index].getKey();
    }
    
    @Override
    boolean isPartialView()
    {
      return true;
    }
    
    @Override
    public boolean contains(Object key)
    {
      return map.containsKey(key);
    }
    
    @Override
    public int size()
    {
      return map.size();
    }
  }
}
