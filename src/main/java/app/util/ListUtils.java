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

    /** The elements in a new list; null gives an empty list. */
    public static ArrayList toList(Collection<?> input) {
        return input != null ? new ArrayList(input) : new ArrayList();
    }

    /** The list itself, or an empty list for null. */
    public static List orEmpty(List<?> input) {
        return input != null ? input : new ArrayList();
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
