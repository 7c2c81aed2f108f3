/*
 * Completes VideoStreamingHeaderBinding for a layout with no variables. The mapping constructor
 * fills two slots and takes the header bar from slot 1. The flag methods only set, test and clear
 * one bit.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;

import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;

public final class VideoStreamingHeaderBindingImpl extends VideoStreamingHeaderBinding  {

    /**
     * Built this way, the root is not tagged and invalidateAll is not called, so mDirtyFlags stays
     * 0 and hasPendingBindings reports false.
     */
    public VideoStreamingHeaderBindingImpl(Object bindingComponent, View root, VideoStreamingHeaderBar headerBar) {
        super(bindingComponent, root, headerBar);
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
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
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
    public long mDirtyFlags;

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated video_streaming_header_bar_view.
    public VideoStreamingHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots with no id table: the root at index 0 and the header bar at index 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private VideoStreamingHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (VideoStreamingHeaderBar) bindings[1]);
        // Drops the root's previous tag before setRootTag stores this binding on it.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
