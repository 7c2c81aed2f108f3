/*
 * Binds the contact list screen, whose header container holds an included video streaming header
 * with its own binding. The screen has no variables and binds no values of its own. Its work is to
 * keep the included binding in step: invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each also act on the header binding.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.contact.ContactListView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ContactListScreenBinding extends ContactSearchBaseBinding
     {

    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(12);
    public static final SparseIntArray sViewsWithIds;

    static {
        // The included layout goes inside the view at slot 1 (the header container). Its binding
        // is stored in slot 2, which the constructor casts to VideoStreamingHeaderBinding.
        sIncludes.setIncludes(1, new String[]{"video_streaming_header_bar_view"}, new int[]{2}, new int[]{2131558965});
        sViewsWithIds = new SparseIntArray();
        // The remaining views are looked up by id into slots 3 to 11 of the twelve slots.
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

    public ContactListScreenBinding(View root, DataBindingComponent bindingComponent) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ContactListScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (LinearLayout) bindings[1]
            , (AppCompatImageView) bindings[8]
            , (MBFloatingMenu) bindings[11]
            , (ProgressBar) bindings[9]
            , (CustomFontTextView) bindings[7]
            , (BaseSearchViewDark) bindings[4]
            , (LinearLayout) bindings[5]
            , (AppCompatCheckBox) bindings[6]
            , (Toolbar) bindings[3]
            , (VideoStreamingHeaderBinding) bindings[2]
            , (ContactListView) bindings[10]
            );
        this.headerContainer.setTag(null);
        // Links the header binding to this one, so the header's rebind requests are routed through
        // this binding.
        setContainedBinding(this.videoStreamingHeader);
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x2 is this binding's invalidate bit. The header is invalidated separately on
                // the next line.
                mDirtyFlags = 0x2L;
        }
        videoStreamingHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header also counts, because this binding is the one that executes
        // it.
        if (videoStreamingHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // There are no variables, so every id is reported as set without anything being
            // stored.
            return variableSet;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the header binding uses the same lifecycle owner as this screen.
        videoStreamingHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVideoStreamingHeader((VideoStreamingHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVideoStreamingHeader(VideoStreamingHeaderBinding VideoStreamingHeader, int fieldId) {
        // A change to the whole header object sets 0x1.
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
        // The header's pending bindings are run from here, after this binding's own flags have
        // been cleared.
        executeBindingsOn(videoStreamingHeader);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
