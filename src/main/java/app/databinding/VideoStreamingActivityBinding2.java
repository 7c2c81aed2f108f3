/*
 * Binds a video-streaming screen made of a frame container, a toolbar and an included header bar.
 * There are no variables of its own, so each pass clears the flags and then runs the header's
 * bindings. Invalidation, pending checks and the lifecycle owner are all forwarded to the header,
 * and a change reported by the header marks this binding dirty.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public final class VideoStreamingActivityBinding2 extends VideoStreamingBaseBinding2 {
    /**
     * Sized to the four mapped slots.
     */
    public static final IncludedLayouts includedLayouts = new IncludedLayouts(4);
    public static final SparseIntArray sViewsWithIds;

    static {
        // Declares the include under the root (slot 0), which mapBindings turns into a nested
        // binding stored in slot 1.
        includedLayouts.setIncludes(0, new String[]{"video_streaming_header_bar_view"}, new int[]{1}, new int[]{2131558965});
        sViewsWithIds = new SparseIntArray();
        // Ids mapped to slot 2 (the toolbar) and slot 3 (the frame container), as the constructor
        // casts them.
        sViewsWithIds.put(2131363167, 2);
        sViewsWithIds.put(2131361915, 3);
    }

    public long mDirtyFlags = -1L;

    public VideoStreamingActivityBinding2(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        this(rootView, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, rootView, 4, includedLayouts, sViewsWithIds));
    }

    private VideoStreamingActivityBinding2(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent, Object[] objects) {
        // Slot 3 goes to the frame, slot 2 to the toolbar and slot 1 to the header binding,
        // matching the base parameter order.
        super(rootView, (FrameLayout) objects[3], (Toolbar) objects[2], bindingComponent, (VideoStreamingHeaderBinding) objects[1]);
        // Registers the header as a child binding observed in local field 0, which is how
        // onFieldChange receives it.
        this.setContainedBinding(this.headerBar);
        ((LinearLayout) objects[0]).setTag(null);
        this.setRootTag(rootView);
        this.invalidateAll();
    }

    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
        // The header's own pending bindings run after this binding's flags are cleared.
        ViewDataBinding.executeBindingsOn(headerBar);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the full-refresh marker. Bit 1 is set only when the header reports a
            // change.
            this.mDirtyFlags = 2L;
        }

        // The header is invalidated along with this binding so both refresh on the next pass.
        this.headerBar.invalidateAll();
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        // Pending work in either binding counts, so a header waiting on a change keeps this
        // binding pending.
        if (headerBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and reports every id as set.
        return true;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The header gets the same owner so any LiveData it observes follows this screen's
        // lifecycle.
        this.headerBar.setLifecycleOwner(lifecycleOwner);
    }

    public boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Only local field 0, the header binding, is handled, and any other field returns false.
        switch (localFieldId) {
            case 0:
                return this.onChangeHeaderBar((VideoStreamingHeaderBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeHeaderBar(VideoStreamingHeaderBinding HeaderBar, int fieldId) {
        boolean changed = false;
        // Only fieldId 0 sets bit 1 and reports a change; any other field id from the header is
        // ignored.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
                changed = true;
            }
        }

        return changed;
    }
}
