/*
 * Holds one static label, _all under key 0, set when the class loads.
 */
package lookup;

import android.util.SparseArray;

public abstract class ScopeLabels {
    public static final SparseArray labels = new SparseArray(1);
    static {
        labels.put(0, "_all");
    }
}
