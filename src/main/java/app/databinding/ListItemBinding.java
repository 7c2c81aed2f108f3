/*
 * Binding whose base receives only the root view. mapBindings still resolves the nine ids in
 * sViewsWithIds into a ten-slot array, but the private constructor passes on bindings[0] alone,
 * then clears its tag, links itself to root and marks itself dirty. No variables are stored, and
 * executeBindings only clears the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import androidx.databinding.DataBindingComponent;
import android.view.View;

public final class ListItemBinding extends SingleViewBaseBinding {
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // view id -> index in the bindings array
    sViewsWithIds.put(2131363880, 1);
    sViewsWithIds.put(2131363312, 2);
    sViewsWithIds.put(2131363366, 3);
    sViewsWithIds.put(2131363904, 4);
    sViewsWithIds.put(2131363901, 5);
    sViewsWithIds.put(2131363903, 6);
    sViewsWithIds.put(2131362660, 7);
    sViewsWithIds.put(2131362765, 8);
    sViewsWithIds.put(2131363313, 9);
  }

  public ListItemBinding(Object bindingComponent, View root, View view) {
    super(bindingComponent, root, view);
  }

  public ListItemBinding(DataBindingComponent component, View root) {
    // Resolves to the private Object[] overload, not the (Object, View, View) one, because
    // mapBindings returns an array.
    this(component, root, mapBindings(component, root, 10, null, sViewsWithIds));
  }

  private ListItemBinding(DataBindingComponent component, View root, Object[] bindings) {
    this(component, root, (View) bindings[0]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // mDirtyFlags has no initializer and stays 0 until this call sets 0x1.
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  public  long mDirtyFlags;
}
