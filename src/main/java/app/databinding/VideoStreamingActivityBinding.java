/*
 * Binds an activity layout made of a frame container, a toolbar, an app bar and an included header
 * bar whose own binding is nested here. The binding has no variables, and its work is keeping the
 * header in step. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each
 * forward to the header binding, and a change the header reports as all properties changed sets
 * flag 0x1.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.ui.view.EdgeToEdgeAppBarLayout;

public final class VideoStreamingActivityBinding extends ToolbarFrameBinding {

    /**
     * Five slots are needed: slot 0 holds the root, the root's included header goes to slot 1, and
     * three view ids fill slots 2 to 4.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Index 0 is the parent whose include is described, and the header's binding is placed in
        // slot 1.
        sIncludes.setIncludes(0,
                new String[] {"video_streaming_header_bar_view"},
                new int[] {1},
                new int[] {2131558965});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363862, 2);
        sViewsWithIds.put(2131363863, 3);
        sViewsWithIds.put(2131363864, 4);
    }

    public VideoStreamingActivityBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(root, bindingComponent, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private VideoStreamingActivityBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Slot 4 is the frame, slot 3 the toolbar and slot 1 the header binding, passed to
        // ToolbarFrameBinding in that order.
        super(root, (FrameLayout) bindings[4], (Toolbar) bindings[3], bindingComponent, (VideoStreamingHeaderBinding) bindings[1]);
        // the app bar is only type-checked here
        EdgeToEdgeAppBarLayout appBar = (EdgeToEdgeAppBarLayout) bindings[2];
        // Marks this binding as the header's container before invalidateAll, which also
        // invalidates the header.
        setContainedBinding(this.includeBar);
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full rebind, while 0x1 is set when the header reports a change.
                mDirtyFlags = 0x2L;
        }
        includeBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The header is checked on its own because its flags are not merged into this binding's
        // flags.
        if (includeBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the header uses the same lifecycle owner as this binding.
        includeBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the header binding.
                return onChangeIncludeBar((VideoStreamingHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeBar(VideoStreamingHeaderBinding IncludeBar, int fieldId) {
        // Field id 0 means all properties changed. Any other id is ignored and returns false.
        switch (fieldId) {
            // all properties changed
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Runs the header's pending bindings as part of this pass, since this binding has no views
        // of its own to update.
        executeBindingsOn(includeBar);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeBar
        flag 1 (0x2L): null
    flag mapping end*/
}
