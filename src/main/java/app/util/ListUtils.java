package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ListUtils {

    /**
     * toArrayList and copyList behave the same: a shallow copy, with null returned for null.
     */
    public static ArrayList toArrayList(List<?> input) {
        return input != null ? new ArrayList(input) : null;
    }

    public static ArrayList copyList(List<?> input) {
        return input != null ? new ArrayList(input) : null;
    }

    public static HashSet toHashSet(Set<?> input) {
        return input != null ? new HashSet(input) : null;
    }

    /**
     * Null counts as empty, so callers need no separate null check.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        if (collection == null) {
            return false;
        }
        return !collection.isEmpty();
    }
}
