/*
 * Orders SortableItem objects by the value of SortKeys.keyOf for each, delegating to
 * CursorColumns.compareValues; any other argument type fails the casts.
 */
package app.sort;

import app.compare.CursorColumns;
import app.descriptors.model.SortableItem;
import app.descriptors.util.SortKeys;

import java.util.Comparator;

public final class SortKeyComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return CursorColumns.compareValues(SortKeys.keyOf((SortableItem)first).value(), SortKeys.keyOf((SortableItem)second).value());
    }
}
