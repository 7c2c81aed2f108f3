/*
 * Binds a form layout whose root contains an included header with its own binding, headerBar1,
 * plus thirteen views handed to the superclass. mapBindings resolves twenty slots from sIncludes
 * and sViewsWithIds. The private constructor casts them, registers headerBar1 as contained and
 * marks both bindings dirty. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings act on this binding and then forward to headerBar1, and no data is written to
 * the form views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public final class SettingsFormBinding extends SettingsFormBindingBase {
  /**
   * Initialized inline before the static block calls setIncludes on it; its size, 20, matches the
   * slot count given to mapBindings.
   */
  public static final ViewDataBinding.IncludedLayouts sIncludes = new IncludedLayouts(20);
  public static final SparseIntArray sViewsWithIds;

  static {
    // layout video_streaming_header_bar_view is included at index 1
    sIncludes.setIncludes(0, 
            new String[] {"video_streaming_header_bar_view"},
            new int[] {1},
            new int[] {2131558965});
    // view id -> index in the bindings array
    sViewsWithIds = new SparseIntArray();
    // Example: this id maps to slot 2, and bindings[2] is cast to Toolbar as the tenth superclass
    // argument.
    sViewsWithIds.put(2131362064, 2);
    sViewsWithIds.put(2131362662, 3);
    sViewsWithIds.put(2131362051, 4);
    sViewsWithIds.put(2131362059, 5);
    sViewsWithIds.put(2131364443, 6);
    sViewsWithIds.put(2131364077, 7);
    sViewsWithIds.put(2131362061, 8);
    sViewsWithIds.put(2131362063, 9);
    sViewsWithIds.put(2131362062, 10);
    sViewsWithIds.put(2131362053, 11);
    sViewsWithIds.put(2131362055, 12);
    sViewsWithIds.put(2131362054, 13);
    sViewsWithIds.put(2131362060, 14);
    sViewsWithIds.put(2131362052, 15);
    sViewsWithIds.put(2131362056, 16);
    sViewsWithIds.put(2131362058, 17);
    sViewsWithIds.put(2131362057, 18);
    sViewsWithIds.put(2131364646, 19);
  }
  public final VideoStreamingHeaderBinding headerBar1;

  public SettingsFormBinding(View root, DataBindingComponent bindingComponent) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  private SettingsFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A view of the wrong type in any cast slot throws ClassCastException during construction.
    super(bindingComponent, root
        , (com.dormeren.smartms.ui.view.CustomDateTimeView) bindings[15]
        , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[13]
        , (com.dormeren.smartms.ui.view.customfont.CustomFontEditText) bindings[12]
        , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[16]
        , (com.dormeren.smartms.ui.view.CustomAppCompatEditText) bindings[18]
        , (com.google.android.material.textfield.TextInputLayout) bindings[17]
        , (android.widget.LinearLayout) bindings[14]
        , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[10]
        , (com.dormeren.smartms.ui.view.customfont.CustomFontEditText) bindings[9]
        , (androidx.appcompat.widget.Toolbar) bindings[2]
        , (android.widget.ScrollView) bindings[3]
        , (android.widget.RadioButton) bindings[7]
        , (android.widget.Button) bindings[19]
        );
    // Slot 1 holds the binding created for the included layout, not a view.
    this.headerBar1 = (VideoStreamingHeaderBinding) bindings[1];
    setContainedBinding(this.headerBar1);
    ((android.widget.LinearLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // Forwarding sets the header's own flags too, so both rebind in the next pass.
    headerBar1.invalidateAll();
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (headerBar1.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    headerBar1.setLifecycleOwner(lifecycleOwner);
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
    // Runs the header's pending bindings; this binding itself has nothing to write once its flag
    // is cleared.
    executeBindingsOn(headerBar1);
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
