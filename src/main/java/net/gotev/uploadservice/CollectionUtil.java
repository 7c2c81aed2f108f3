/*
 * Makes shallow copies of lists and sets, mapping a null source to null instead of throwing. Each
 * copy is a new ArrayList or HashSet, so changing the copy leaves the source untouched.
 */
package net.gotev.uploadservice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class to work with Collection.
 */
public class CollectionUtil {
    public static <E> ArrayList<E> copyArrayList(List<E> copySet) {
        ArrayList<E> notNullList = null;
        if (copySet != null) {
            notNullList = new ArrayList<>(copySet);
        }
        return notNullList;
    }

    public static <E> Set<E> copySet(Set<E> copySet) {
        Set<E> notNullSet = null;
        if (copySet != null) {
            // A HashSet copy does not keep the source set's iteration order.
            notNullSet = new HashSet<>(copySet);
        }
        return notNullSet;
    }

    public static <E> List<E> copyList(List<E> copySet) {
        List<E> notNullList = null;
        if (copySet != null) {
            notNullList = new ArrayList<>(copySet);
        }
        return notNullList;
    }
}
