/*
 * Builds a fixed-size map from an array of entries and serves lookups from a hashed bucket table.
 * create places each entry at the index h.a(hashCode) & mask, pushes it onto the front of that
 * bucket's chain, and also stores it in a separate array in source order. get hashes the key the
 * same way and walks a single chain. Iteration, the key view and the value view all read the
 * ordered array by index, so they follow the source order.
 */
package com.google.c.b;

import java.util.Map;

final class ac<K, V>
  extends n<K, V>
{
  private final transient Map.Entry<K, V>[] entries;
  private final transient o<K, V>[] buckets;
  private final transient int mask;
  
  private ac(Map.Entry<K, V>[] entries, o<K, V>[] buckets, int mask)
  {
    this.entries = entries;
    this.buckets = buckets;
    this.mask = mask;
  }
  
  static <K, V> ac<K, V> create(int count, Map.Entry<K, V>[] sourceEntries)
  {
    com.google.c.a.h.b(count, sourceEntries.length);
    
    // The source array is reused when count covers it all. This works because slot j is read
    // before it is overwritten with the bucket entry.
    Map.Entry[] resultEntries = count == sourceEntries.length ? sourceEntries : o.a(count);
    
    int j = h.a(count, 1.2D);
    o[] table = o.a(j);
    // i is the mask. If the table length is 8 the mask is 7, so a hashed value of 13 lands in
    // bucket 13 & 7 = 5.
    int i = j - 1;
    // j held the table length until this point and is now reused as the entry counter.
    for (j = 0; j < count; j++)
    {
      Map.Entry entry = sourceEntries[j];
      Object key = entry.getKey();
      Object value = entry.getValue();
      e.a(key, value);
      int bucketIndex = h.a(key.hashCode()) & i;
      o existing = table[bucketIndex];
      
      // Reuse the entry when it is the only one in its bucket and may be reused; otherwise chain it
      o newEntry = existing == null ? ((entry instanceof o)) && (((o)entry).c()) ? (o)entry : new o(key, value) : new o.a_2(key, value, existing);
      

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
    return new ac(resultEntries, table, i);
  }
  
  /**
   * A null key returns null without hashing. Otherwise the method returns the value of the first
   * entry in the chain whose key is equal, or null if none matches.
   */
  static <V> V find(Object key, o<?, V>[] table, int mask)
  {
    if (key == null) {
      return null;
    }
    int i = h.a(key.hashCode()) & mask;
    for (o bucketEntry = table[i]; bucketEntry != null; bucketEntry = bucketEntry.a()) {
      if (key.equals(bucketEntry.getKey())) {
        return (V)bucketEntry.getValue();
      }
    }
    return null;
  }
  
  static void checkNoDuplicates(Object key, Map.Entry<?, ?> entry, o<?, ?> bucketHead)
  {
    for (o current = bucketHead; current != null; current = current.a()) {
      // The condition passed is false only when an older entry in the bucket has an equal key.
      a(!key.equals(current.getKey()), "key", entry, current);
    }
  }
  
  @Override
  s<Map.Entry<K, V>> g()
  {
    return new p.a_2(this, entries);
  }
  
  @Override
  public V get(Object key)
  {
    return (V)find(key, buckets, mask);
  }
  
  @Override
  s<K> i()
  {
    return new KeySet(this);
  }
  
  @Override
  k<V> k()
  {
    return new Values(this);
  }
  
  @Override
  boolean l()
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
    extends m<V>
  {
    final ac<K, V> map;
    
    Values(ac<K, V> map)
    {
      this.map = map;
    }
    
    @Override
    boolean b()
    {
      return true;
    }
    
    @Override
    public V get(int index)
    {
      return (V)map.entries[index].getValue();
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
    extends s.a_2<K>
  {
    private final ac<K, V> map;
    
    KeySet(ac<K, V> map)
    {
      this.map = map;
    }
    
    @Override
    K a(int index)
    {
      return (K)map.entries[index].getKey();
    }
    
    @Override
    boolean b()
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
