/*
 * Wraps a range of an int array as a List of Integers without copying, so reads and writes reach
 * the array directly. Searches call MapUtils.indexOf over the range and treat its result as an
 * absolute array index. Indexes are checked against the range size. subList returns another view
 * over the same array.
 */
package app.primitives;

import app.maps.MapUtils;

import app.preferences.PreferenceStoreFactory;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * Fixed-size list view over the slice [start, end) of an int array; writes go through to the array.
 */
public final class IntArrayView extends AbstractList implements RandomAccess, Serializable {
    public final int[] array;
    public final int start;
    public final int end;

    /**
     * Nothing is checked here; the caller must give start < end within the array, since isEmpty
     * and toString assume at least one element.
     */
    public IntArrayView(int start, int end, int[] array) {
        this.array = array;
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean contains(Object o) {
        if (o instanceof Integer) {
            int value = (Integer) o;
            if (MapUtils.indexOf(array, value, start, end) != -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Two views compare element by element over their own ranges, so views with equal values
        // are equal even at different offsets or in different arrays. Other lists fall back to
        // AbstractList's element-by-element comparison.
        if (o instanceof IntArrayView) {
            IntArrayView other = (IntArrayView) o;
            int size = size();
            if (other.size() != size) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (array[start + i] != other.array[other.start + i]) {
                    return false;
                }
            }
            return true;
        }
        return super.equals(o);
    }

    @Override
    public final Object get(int index) {
        // Index is relative to start: with start 5, index 2 reads array[7].
        PreferenceStoreFactory.checkElementIndex(index, size());
        return array[start + index];
    }

    @Override
    public final int hashCode() {
        // Uses the same 31-based formula as List.hashCode on the boxed values, because
        // Integer.hashCode is the int itself, so equal lists hash alike.
        int result = 1;
        for (int i = start; i < end; i++) {
            result = result * 31 + array[i];
        }
        return result;
    }

    @Override
    public final int indexOf(Object o) {
        if (o instanceof Integer) {
            int value = (Integer) o;
            int found = MapUtils.indexOf(array, value, start, end);
            if (found >= 0) {
                // Turns the absolute array position into a view index; for example, found 7 with
                // start 5 returns 2.
                return found - start;
            }
        }
        return -1;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o instanceof Integer) {
            int value = (Integer) o;
            // Scans backwards from end - 1, so the first match found is the last one in the range.
            for (int i = end - 1; i >= start; i--) {
                if (array[i] == value) {
                    return i - start;
                }
            }
        }
        return -1;
    }

    @Override
    public final Object set(int index, Object element) {
        // A non-Integer element fails here; a null one throws when unboxed into the array, after
        // the index check.
        Integer value = (Integer) element;
        PreferenceStoreFactory.checkElementIndex(index, size());
        int position = start + index;
        int previous = array[position];
        array[position] = value;
        return previous;
    }

    @Override
    public final int size() {
        return end - start;
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        PreferenceStoreFactory.checkPositionIndexes(fromIndex, toIndex, size());
        // An empty range returns Collections.emptyList instead of a view, which keeps every view
        // non-empty, as isEmpty and toString assume.
        if (fromIndex == toIndex) {
            return Collections.emptyList();
        }
        return new IntArrayView(start + fromIndex, start + toIndex, array);
    }

    @Override
    public final String toString() {
        // Sizes the buffer at five characters per element.
        StringBuilder builder = new StringBuilder(size() * 5);
        builder.append('[');
        builder.append(array[start]);
        for (int i = start + 1; i < end; i++) {
            builder.append(", ");
            builder.append(array[i]);
        }
        return builder.append(']').toString();
    }
}
