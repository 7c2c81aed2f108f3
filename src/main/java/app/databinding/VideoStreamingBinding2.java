/*
 * Binds a video streaming screen that includes a header bar layout as a nested binding. The
 * constructor maps twelve slots, hands the views to VideoStreamingBaseBinding and registers the
 * header as a contained binding. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each also act on the header, so parent and header are refreshed together. Change
 * reports from the header reach onFieldChange as local field 0 and set dirty bit 0x1.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class VideoStreamingBinding2 extends VideoStreamingBaseBinding {

    /**
     * Sized for the twelve binding slots; only slot 1 has includes.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(12);
    public static final SparseIntArray sViewsWithIds;
    static {
        // The layout at slot 1 includes the header layout under the tag name
        // video_streaming_header_bar_view, and mapBindings stores its binding in slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"video_streaming_header_bar_view"},
            new int[] {2},
            new int[] {2131558965});
        // Ids for views found directly, filling slots 3 to 11.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131361982, 3);
        sViewsWithIds.put(2131361979, 4);
        sViewsWithIds.put(2131361980, 5);
        sViewsWithIds.put(2131361981, 6);
        sViewsWithIds.put(2131361978, 7);
        sViewsWithIds.put(2131361975, 8);
        sViewsWithIds.put(2131361977, 9);
        sViewsWithIds.put(2131363917, 10);
        sViewsWithIds.put(2131361976, 11);
    }

    /**
     * Bits: 0x1 header changed, 0x2 full rebind.
     */
    public long mDirtyFlags = -1;

    public VideoStreamingBinding2(View view, DataBindingComponent bindingComponent) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 12, sIncludes, sViewsWithIds));
    }

    private VideoStreamingBinding2(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 1 is the center panel and slot 2 the header binding; the other slots fill the
        // toolbar, search view, list and remaining controls.
        super(bindingComponent, view, (LinearLayout) bindings[1], (AppCompatImageView) bindings[8],
                (MBFloatingMenu) bindings[11], (CustomFontTextView) bindings[7], (BaseSearchViewDark) bindings[4],
                (ConstraintLayout) bindings[5], (AppCompatCheckBox) bindings[6], (Toolbar) bindings[3],
                (VideoStreamingHeaderBinding) bindings[2], (FastScrollRecyclerView) bindings[10]);
        // the progress bar is only type-checked, it is not bound
        ProgressBar progressBar = (ProgressBar) bindings[9];
        this.centerPanel.setTag(null);
        // Makes this binding the header's container, so rebind requests from the header are routed
        // through here.
        setContainedBinding(this.headerBinding);
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The header must be invalidated as well, because executeBindings here only runs the
        // header's pending bindings.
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
        // Pending work in the header counts as pending here, even when this binding's own flag is
        // clear.
        if (headerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Every id is accepted without storing anything.
        return variableSet;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on, so the header observes with the same lifecycle owner as this
        // binding.
        headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the header binding, is tracked; other ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeHeaderBinding((VideoStreamingHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHeaderBinding(VideoStreamingHeaderBinding HeaderBinding, int fieldId) {
        // Field id 0 marks a change of the whole header; returning true lets the base class
        // request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the header's bindings inside this pass, so one call brings both up to date.
        ViewDataBinding.executeBindingsOn(headerBinding);
    }
}
