/*
 * Null-tolerant shallow copy helpers: a null input gives null, otherwise a new ArrayList or
 * HashSet holding the same element references, so adding or removing elements in the copy leaves
 * the source untouched.
 */
package com.wdullaer.materialdatetimepicker;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtil {


    private CollectionUtil() {
        // No public constructor
    }


    @Nullable
    public static <E> ArrayList<E> copyArrayList(@Nullable final List<E> list){
        return list != null ? new ArrayList<>(list) : null;
    }

    @Nullable
    public static <E> List<E> copyList(@Nullable final List<E> list){
        return list != null ? new ArrayList<>(list) : null;
    }

    @Nullable
    public static <E> Set<E> copySet(@Nullable final Set<E> set){
        return set != null ? new HashSet<>(set) : null;
    }
}
