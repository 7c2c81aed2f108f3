/*
 * Binds the video streaming screen onto the map container base: mapBindings fills eight slots, one
 * of which holds the binding of an included header layout, stored as headerBinding. The outer
 * binding has no variables, so its methods mostly forward to that child: invalidateAll invalidates
 * it, hasPendingBindings falls back to it, setLifecycleOwner passes the owner on and
 * executeBindings runs it. The constructor sets headerBinding before calling invalidateAll, which
 * dereferences it.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.EdgeToEdgeContainer;
import com.dormeren.smartms.ui.view.MapToolbar;

public final class VideoStreamingBinding extends MapBindingBase {

    public static final IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        // Eight slots in total; the include sits under the view in slot 1.
        sIncludes = new IncludedLayouts(8);
        // The include's binding lands in slot 2, which the constructor reads as headerBinding.
        int[] includeIndexes = new int[]{2};
        String[] includeLayouts = new String[]{"video_streaming_header_bar_view"};
        int[] includeLayoutIds = new int[]{R.layout.video_streaming_header_bar_view};
        sIncludes.setIncludes(1, includeLayouts, includeIndexes, includeLayoutIds);
        sViewsWithIds = new SparseIntArray();
        // Slots 3 to 7 come from these ids; the constructor casts them to the types the base class
        // expects.
        sViewsWithIds.put(R.id.map_container, 3);
        sViewsWithIds.put(R.id.map_toolbar, 4);
        sViewsWithIds.put(R.id.item_list, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.progress_view, 7);
    }

    /**
     * Only bit 0 is used; the -1 start value is replaced by invalidateAll in the constructor.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final VideoStreamingHeaderBinding headerBinding;

    public VideoStreamingBinding(View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private VideoStreamingBinding(
            View root,
            DataBindingComponent bindingComponent,
            Object[] bindings
    ) {
        super(bindingComponent, root,
                (FrameLayout) bindings[3],
                (ConstraintLayout) bindings[0],
                (RecyclerView) bindings[6],
                (MapToolbar) bindings[5],
                (Toolbar) bindings[4],
                (EdgeToEdgeContainer) bindings[1],
                (ContentLoadingProgressBar) bindings[7]);
        this.headerLayout.setTag((Object) null);
        this.edgeContainer.setTag((Object) null);
        this.headerBinding = (VideoStreamingHeaderBinding) bindings[2];
        // Makes the header a child of this binding before invalidateAll reaches into it.
        this.setContainedBinding(this.headerBinding);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }

        // The child is invalidated as well, so a full refresh also redraws the header.
        this.headerBinding.invalidateAll();
        this.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        // Pending if either this binding or the header still has work to do.
        return this.headerBinding.hasPendingBindings();
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The header then observes with the same lifecycle as this binding.
        this.headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }

        // This binding has no view updates of its own; executeBindingsOn runs the header's pending
        // bindings.
        executeBindingsOn(this.headerBinding);
    }
}
