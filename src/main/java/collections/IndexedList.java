/*
 * Holds a copy of a list together with an index; equality and hashing use only the items.
 */
package collections;

import java.util.ArrayList;
import java.util.List;

public final class IndexedList {
    public final ArrayList items;
    public final int index;

    public IndexedList(int index, List items) {
        // Copies the list, so later changes to the caller's list do not show here; a null list
        // throws.
        this.items = new ArrayList(items);
        this.index = index;
    }

    @Override
    public boolean equals(Object thatObj) {
        if (!(thatObj instanceof IndexedList)) {
            return false;
        }
        IndexedList that = (IndexedList) thatObj;
        // index is ignored, so the items [a, b] at index 0 and at index 3 are equal.
        return items.equals(that.items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return "{ " + items + " }";
    }
}
