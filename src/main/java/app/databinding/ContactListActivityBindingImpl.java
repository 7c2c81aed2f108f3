/*
 * Binds a layout whose root holds an included header with its own binding, headerBar, plus three
 * views handed to the superclass. Construction maps six slots, registers headerBar as a contained
 * binding and marks both dirty. Each of invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings acts on this binding and then forwards to headerBar, keeping the header in step
 * with its parent.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public final class ContactListActivityBindingImpl extends ContactListActivityBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  public static final SparseIntArray sViewsWithIds;

  static {
    // Sized to six, the same slot count passed to mapBindings; setIncludes on slot 0 places the
    // named layout under the root view.
    sIncludes = new IncludedLayouts(6);
    // layout video_streaming_header_bar_view is included at index 1
    sIncludes.setIncludes(0, 
            new String[] {"video_streaming_header_bar_view"},
            new int[] {1},
            new int[] {2131558965});
    // view id -> index in the bindings array
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131361919, 2);
    sViewsWithIds.put(2131362662, 3);
    sViewsWithIds.put(2131361918, 4);
    sViewsWithIds.put(2131362604, 5);
  }
  public final VideoStreamingHeaderBinding headerBar;

  /**
   * Takes root before the component, the reverse of the private constructor it delegates to.
   */
  public ContactListActivityBindingImpl(View root, DataBindingComponent bindingComponent) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ContactListActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root
        , (androidx.appcompat.widget.Toolbar) bindings[2]
        , (com.dormeren.smartms.ui.view.contact.ContactListView) bindings[5]
        , (android.widget.RelativeLayout) bindings[3]
        );
    // Slot 1 holds the included layout's binding object rather than a view, because sIncludes
    // registered it there.
    this.headerBar = (VideoStreamingHeaderBinding) bindings[1];
    // Routes headerBar's own rebind requests through this binding.
    setContainedBinding(this.headerBar);
    ((android.widget.LinearLayout) bindings[0]).setTag(null);
    setRootTag(root);
    // Replaces the all-ones starting value of mDirtyFlags, set by its initializer after super
    // returned, with 0x1.
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    headerBar.invalidateAll();
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending if either this binding's flag is set or the header still has work.
    if (headerBar.hasPendingBindings()) {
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
    headerBar.setLifecycleOwner(lifecycleOwner);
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
    executeBindingsOn(headerBar);
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
