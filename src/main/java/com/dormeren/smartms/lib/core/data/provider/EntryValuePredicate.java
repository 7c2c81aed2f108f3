package com.dormeren.smartms.lib.core.data.provider;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Predicate of the value
 */
public final class EntryValuePredicate implements Predicate {
    public final int type;
    public final List values;

    public EntryValuePredicate(int type, List values) {
        this.type = type;
        this.values = values;
    }

    /**
     * Tests whether the value of the given map entry is contained in the list.
     */
    @Override
    public final boolean test(Object object) {
        // The argument must be a Map.Entry. Every type value, including unknown ones, tests
        // whether the entry's value is in values.
        Map.Entry entry = (Map.Entry) object;
        switch (this.type) {
            case 0:
                return values.contains(entry.getValue());
            case 1:
                return values.contains(entry.getValue());
            case 2:
                return values.contains(entry.getValue());
            default:
                return values.contains(entry.getValue());
        }
    }
}
