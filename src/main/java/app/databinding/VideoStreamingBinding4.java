/*
 * A ToolbarListBinding for a layout that includes a header layout with its own binding. It binds
 * no variables of its own and observes no fields. Its work is to keep the nested header binding in
 * step: invalidation, pending-state checks, the lifecycle owner and binding execution are each
 * passed on to the header.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.EdgeToEdgeAppBarLayout;

@SuppressWarnings("unchecked")
public final class VideoStreamingBinding4 extends ToolbarListBinding  {

    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    public static final SparseIntArray viewIds;
    static {
        // Slot 0, the root, includes one layout named video_streaming_header_bar_view whose
        // binding lands in slot 1. viewIds places five more views in slots 2 to 6, for 7 slots in
        // all.
        includedLayouts = new ViewDataBinding.IncludedLayouts(7);
        includedLayouts.setIncludes(0
            , new String[] {"video_streaming_header_bar_view"}
            , new int[] {1}
            , new int[] {2131558965});
        viewIds = new SparseIntArray();
        viewIds.put(2131362160, 2);
        viewIds.put(2131362668, 3);
        viewIds.put(2131362662, 4);
        viewIds.put(2131363349, 5);
        viewIds.put(2131363087, 6);
    }
    /**
     * Starts with all bits set, so the binding counts as pending until the constructor's
     * invalidateAll resets it to 0x1.
     */
    public long mDirtyFlags = -1L;
    public final VideoStreamingHeaderBinding headerBinding;

    public VideoStreamingBinding4(View root, DataBindingComponent bindingComponent) {
        // mapBindings fills a 7-slot array from the layout using the include table and id map
        // above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includedLayouts, viewIds));
    }
    private VideoStreamingBinding4(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 is the container, 3 the toolbar, 6 the progress bar and 5 the recycler view. Slot
        // 0 is the root LinearLayout.
        super(bindingComponent, root
            , (FrameLayout) bindings[4]
            , (Toolbar) bindings[3]
            , (ProgressBar) bindings[6]
            , (RecyclerView) bindings[5]
            );
        EdgeToEdgeAppBarLayout appBarLayout = (EdgeToEdgeAppBarLayout) bindings[2];
        this.headerBinding = (VideoStreamingHeaderBinding) bindings[1];
        // Registers the header as a child binding of this one.
        setContainedBinding(this.headerBinding);
        ((LinearLayout) bindings[0]).setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Invalidates the header too, so a full rebind also refreshes the included layout.
        headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending header counts as pending for this binding, even when its own flags are clear.
        if (headerBinding.hasPendingBindings()) {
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
        // Gives the header the same owner, so both bindings follow one lifecycle.
        headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change ever asks for a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // The flags are cleared without being read, because no view here depends on them. Only
            // the header's bindings are executed.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(headerBinding);
    }
}
