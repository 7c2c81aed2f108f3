/*
 * Concrete ActivityHeaderBinding for a layout whose root LinearLayout includes a video-streaming
 * header bar. The constructor maps eight slots, passes the header binding and four views up, and
 * makes the header a contained binding. It has no variables of its own, so executeBindings clears
 * its dirty flags and then runs the header's pending bindings. invalidateAll and
 * hasPendingBindings likewise cover the header as well as this binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class VideoStreamingBinding3 extends ActivityHeaderBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(8);
    public static final SparseIntArray sViewsWithIds;

    static {
        // The included header sits in the slot 0 view and its binding fills slot 1; the ids below
        // fill slots 2 through 7.
        sIncludes.setIncludes(0, new String[]{"video_streaming_header_bar_view"}, new int[]{1}, new int[]{2131558965});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362159, 2);
        sViewsWithIds.put(2131362428, 3);
        sViewsWithIds.put(2131362429, 4);
        sViewsWithIds.put(2131362432, 5);
        sViewsWithIds.put(2131362430, 6);
        sViewsWithIds.put(2131361910, 7);
    }

    public VideoStreamingBinding3(View root, DataBindingComponent bindingComponent) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private VideoStreamingBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (VideoStreamingHeaderBinding) bindings[1]
            , (FrameLayout) bindings[7]
            , (Toolbar) bindings[3]
            , (CustomFontTextView) bindings[6]
            , (CustomFontTextView) bindings[5]
            );
        // Makes the header report to this binding, so the header's rebinds run from this binding's
        // executeBindings.
        setContainedBinding(includedHeader);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
        ViewDataBinding.executeBindingsOn(includedHeader);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full invalidation and bit 0x1 a header change from
                // onChangeIncludedHeader; executeBindings clears both without testing them.
                mDirtyFlags = 0x2L;
        }
        includedHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Returns true while either this binding or the included header still has work queued.
        if (includedHeader.hasPendingBindings()) {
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
        includedHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIncludedHeader((VideoStreamingHeaderBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 counts as a change: it sets bit 0x1, and returning true tells the base class
     * to schedule a rebind.
     */
    private boolean onChangeIncludedHeader(VideoStreamingHeaderBinding includedHeader, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public long mDirtyFlags = -1L;
}
