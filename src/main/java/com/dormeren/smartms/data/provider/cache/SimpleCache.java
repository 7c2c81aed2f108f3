package com.dormeren.smartms.data.provider.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache, using limited-capacity LRU (least-recently-used) cache eviction policy.
 */
public class SimpleCache<K, V> {
    /**
     * The map backing this cache; exactly one of the two is set.
     */
    public final SoftReferenceMap softMap;
    public final HardReferenceMap hardMap;

    /**
     * useHardReference selects the backing map; exactly one of softMap and hardMap is non-null,
     * and every method below branches on softMap.
     */
    public SimpleCache(int initialCapacity, int capacityLimit, float loadFactor, boolean useHardReference) {
        if (useHardReference) {
            this.softMap = null;
            this.hardMap = new HardReferenceMap(initialCapacity, capacityLimit, loadFactor);
        } else {
            this.softMap = new SoftReferenceMap(initialCapacity, capacityLimit, loadFactor);
            this.hardMap = null;
        }
    }

    /**
     * A null reference and one whose referent the garbage collector has cleared both yield null,
     * so a collected value reads as a miss.
     */
    public static <V> V unwrap(SoftReference<V> softValue) {
        return softValue != null ? softValue.get() : null;
    }

    @Nullable
    public V get(@NonNull Object key) {
        if (softMap != null) {
            // Cleared soft references are never purged here; their entries stay in the map and
            // still count toward the capacity limit.
            return unwrap(softMap.get(key));
        } else {
            return hardMap.get(key);
        }
    }

    /**
     * Places a value within the cache.
     *
     * @param key   A new cache key.
     * @param value A new cache value.
     * @return The value previously cached under the key, or null.
     */
    @Nullable
    public V put(@NonNull K key, @NonNull V value) {
        if (softMap != null) {
            // The previous value may already have been collected, so this can return null even
            // when the key was present.
            return unwrap(softMap.put(key, new SoftReference<>(value)));
        } else {
            return hardMap.put(key, value);
        }
    }

    /**
     * Entirely evicts the cache item represented by the given key.
     *
     * @param key The cache key.
     * @return The removed value.
     */
    @Nullable
    public V remove(@NonNull K key) {
        if (softMap != null) {
            return unwrap(softMap.remove(key));
        } else {
            return hardMap.remove(key);
        }
    }

    /** Removes every entry. */
    public void clear() {
        if (softMap != null) {
            softMap.clear();
        } else {
            hardMap.clear();
        }
    }

    public class SoftReferenceMap extends LinkedHashMap<K, SoftReference<V>> {
        private final int mMaxCapacity;

        public SoftReferenceMap(int initialCapacity, int maxCapacity, float loadFactor) {
            // Access order is true, so each get moves its entry to the tail and eviction drops the
            // least recently read entry, not the oldest inserted.
            super(initialCapacity, loadFactor, true);
            mMaxCapacity = maxCapacity;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public boolean removeEldestEntry(Map.Entry<K, SoftReference<V>> eldest) {
            // Checked after each insert and removes at most one entry. With limit 2, a third put
            // evicts the least recently used; with limit 0, every new entry is dropped at once.
            return size() > mMaxCapacity;
        }
    }

    public class HardReferenceMap extends LinkedHashMap<K, V> {
        private final int mMaxCapacity;

        public HardReferenceMap(int initialCapacity, int maxCapacity, float loadFactor) {
            super(initialCapacity, loadFactor, true);
            mMaxCapacity = maxCapacity;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > mMaxCapacity;
        }
    }

}
