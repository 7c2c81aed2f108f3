/*
 * Concrete binding that finds the nine views for GeolocationMapBinding and sets no data on them.
 * mapBindings fills a ten-slot array using the ids in sViewsWithIds. The private constructor casts
 * the slots into the superclass parameters in its own order. The dirty flag then goes through a
 * set, check and clear cycle without writing any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public final class GeolocationMapBindingImpl extends GeolocationMapBinding {
  public static final SparseIntArray sViewsWithIds;

  static {
    // view id -> index in the bindings array
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131363414, 1);
    sViewsWithIds.put(2131362987, 2);
    // Example: this id maps to slot 3, and bindings[3] is cast to SwipeRefreshLayout and becomes
    // refreshLayout.
    sViewsWithIds.put(2131362993, 3);
    sViewsWithIds.put(2131364075, 4);
    sViewsWithIds.put(2131362988, 5);
    sViewsWithIds.put(2131362991, 6);
    sViewsWithIds.put(2131362990, 7);
    sViewsWithIds.put(2131362989, 8);
    sViewsWithIds.put(2131362992, 9);
  }

  public GeolocationMapBindingImpl(View root, DataBindingComponent bindingComponent) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }
  private GeolocationMapBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Argument order follows the superclass parameters, not slot numbers: slot 2 goes first as
    // container, while slot 1 becomes mapContainer.
    super(bindingComponent, root
        , (android.widget.LinearLayout) bindings[2]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.LinearLayout) bindings[7]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
        , (androidx.recyclerview.widget.RecyclerView) bindings[9]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
        , (android.widget.FrameLayout) bindings[1]
        , (com.dormeren.smartms.geolocation.ui.view.MapScaleView) bindings[4]
        );
    ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
    setRootTag(root);
    // Overwrites the all-ones initial value of mDirtyFlags with 0x1, so the first executeBindings
    // has something to clear.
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
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
