/*
 * Keeps map entries keyed by Comparable values. Up to maxSize of them sit in a list of SmallEntry
 * objects sorted by key and found by binary search, and any further entries sit in overflowMap,
 * which becomes a TreeMap on first use. Every key in the list is smaller than every key in the
 * overflow map. Both containers start as shared empty collections and are replaced only when
 * written. Each mutating method here calls checkMutable first, so once isImmutable is set any
 * change throws UnsupportedOperationException.
 */
package app.bytes;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ProtoFieldMap extends AbstractMap {


    public static final int ZERO = 0;

    public boolean isImmutable;
    public volatile SmallEntrySet entrySetCache;
    public final int maxSize;
    public List list;
    public Map overflowMap;



    public ProtoFieldMap(int maxSize) {
        this.maxSize = maxSize;
        this.list = Collections.emptyList();
        this.overflowMap = Collections.emptyMap();
    }

    /**
     * Tries the last entry first, so keys added in ascending order cost one comparison. It returns
     * the index when the key is found, else -(insertion point + 1): with keys [2, 5, 9], key 12
     * gives -4 and key 3 gives -2.
     */
    public final int binarySearchInArray(Comparable key) {

        int lo = 0;
        int hi = list.size() - 1;

        if (hi >= 0) {
            int compare = key.compareTo(((SmallEntry) list.get(hi)).key);
            if (compare > 0) {
                return -(hi + 1) - 1;
            } else if (compare == 0) {
                return hi;
            }
        }
        while (lo <= hi) {
            final int mid = (lo + hi) / 2;
            int compare = key.compareTo(((SmallEntry) list.get(mid)).key);

            if (compare < 0) {
                hi = mid - 1;
            } else if (compare > 0) {
                lo = mid + 1;
            } else {
                return mid;
            }
        }

        return -(lo + 1);
    }

    public final void checkMutable() {
        if (isImmutable) {
            throw new UnsupportedOperationException();
        }
    }

    public final Iterable overflowEntries() {
        return overflowMap.isEmpty() ? ByteStringSupport.EMPTY_ITERABLE :
                overflowMap.entrySet();
    }

    @Override
    public final void clear() {
        checkMutable();

        if (!list.isEmpty()) {
            list.clear();
        }

        if (!overflowMap.isEmpty()) {
            overflowMap.clear();
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        Comparable comparable = (Comparable) key;
        return binarySearchInArray(comparable) >= 0 || overflowMap.containsKey(comparable);
    }

    public final SortedMap getOverflowMap() {
        checkMutable();
        // Swaps the shared empty map for a TreeMap, so overflow entries stay sorted and the
        // SortedMap cast holds.
        if (overflowMap.isEmpty() && !(overflowMap instanceof TreeMap)) {
            overflowMap = new TreeMap();
        }
        return (SortedMap) overflowMap;
    }

    public final Object putEntry(Comparable key, Object value) {
        checkMutable();
        int index = binarySearchInArray(key);
        if (index >= 0) {
            return ((SmallEntry) list.get(index)).setValue(value);
        }
        checkMutable();

        if (list.isEmpty() && !(list instanceof ArrayList)) {
            list = new ArrayList(maxSize);
        }
        // Turns the search result back into the insertion point. An entry that would land past the
        // last list slot goes straight to overflow.
        index = -(index + 1);
        if (index >= maxSize) {
            return getOverflowMap().put(key, value);
        }

        // A full list moves its largest entry to overflow to make room. Example: with maxSize 2
        // and keys [1, 3], putting 2 moves 3 to overflow and leaves [1, 2]; putting 4 then goes
        // directly to overflow.
        if (list.size() == maxSize) {
            SmallEntry lastEntry = (SmallEntry) list.remove(maxSize - 1);
            getOverflowMap().put(lastEntry.key, lastEntry.value);
        }

        list.add(index, new SmallEntry(this, key, value));

        // null marks a newly added key, as Map.put does.
        return null;
    }


    @Override
    public final Set entrySet() {
        // Built once and then reused; the field is volatile, so other threads see the instance
        // once it is set.
        if (entrySetCache == null) {
            entrySetCache = new SmallEntrySet(this, 0);
        }
        return entrySetCache;
    }

    public final Object removeArrayEntry(int index) {
        checkMutable();
        Object removed = ((SmallEntry) list.remove(index)).value;

        // Refills the freed slot with the first, and so smallest, overflow key, appended at the
        // end. This keeps the list holding the lowest keys in sorted order.
        if (!overflowMap.isEmpty()) {
            Iterator e = getOverflowMap().entrySet().iterator();
            Map.Entry entry = (Map.Entry) e.next();
            list.add(new SmallEntry(this, (Comparable) entry.getKey(), entry.getValue()));
            e.remove();
        }
        return removed;
    }

    @Override
    public final Object get(Object key) {
        // Looks in the sorted list first and then in the overflow map; a key that is not
        // Comparable throws ClassCastException.
        Comparable comparable = (Comparable) key;
        int i = binarySearchInArray(comparable);
        if (i >= 0) {
            return (( SmallEntry ) list.get(i)).value;
        }
        return    overflowMap.get(comparable);
    }

    @Override
    public final Object put(Object key, Object value) {
        // Only ProtoFieldDescriptor keys are accepted; any other key fails the cast.
        return putEntry(( ProtoFieldDescriptor ) key, value);
    }

    @Override
    public final Object remove(Object key) {
        checkMutable();
        Comparable comparable = (Comparable) key;
        int index = binarySearchInArray(comparable);
        if (index >= 0) {
            return removeArrayEntry(index);
        }
        if (overflowMap.isEmpty()) {
            return null;
        }
        return overflowMap.remove(comparable);
    }

    @Override
    public final int size() {
        return list.size() +
                overflowMap.size();
    }

}
