/*
 * Single-entry table that maps binding variable id 0 to the name "_all".
 */
package binding;

import android.util.SparseArray;

public abstract class BindingSparseKeys {

    public static final SparseArray keys = new SparseArray<>(1);

    static {
        keys.put(0, "_all");
    }
}
