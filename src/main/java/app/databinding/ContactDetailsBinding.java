/*
 * Concrete binding for a contact layout: it sorts the views found under the root into the parent
 * binding's constructor and keeps an included header binding, to which all binding work is
 * forwarded. The public constructor has mapBindings fill an 11-slot array; the private one casts
 * each slot, registers the header as a contained binding, moves the root's tag to this binding and
 * calls invalidateAll. The layout binds no variables of its own, so executeBindings only clears
 * the single dirty flag and runs the header's bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.ui.view.EdgeToEdgeAppBarLayout;
import com.dormeren.smartms.ui.view.vcard.VCardItemContentPreview;
import com.dormeren.smartms.ui.view.vcard.VCardItemPhonePreview;
import com.dormeren.smartms.ui.view.vcard.VCardItemPicturePreview;

public final class ContactDetailsBinding extends VCardEditBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Size 11 must match the slot count given to mapBindings; slot 0, the root, holds the one
        // include, and that include's binding lands in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0,
            new String[] {"video_streaming_header_bar_view"},
            new int[] {1},
            new int[] {2131558965});
        // Each entry maps a view id to a slot from 2 to 10; the casts in the private constructor
        // depend on exactly these slot numbers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362160, 2);
        sViewsWithIds.put(2131364637, 3);
        sViewsWithIds.put(2131362662, 4);
        sViewsWithIds.put(2131362634, 5);
        sViewsWithIds.put(2131364629, 6);
        sViewsWithIds.put(2131364630, 7);
        sViewsWithIds.put(2131364628, 8);
        sViewsWithIds.put(2131364631, 9);
        sViewsWithIds.put(2131364621, 10);
    }
    @NonNull
    public final VideoStreamingHeaderBinding header;

    public ContactDetailsBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ContactDetailsBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // For example slot 3 goes in as the Toolbar and slot 5 as the picture preview; changing
        // the id map without these indices passes the wrong view or throws ClassCastException.
        super(bindingComponent, root, (VCardItemPicturePreview) bindings[5], (ScrollView) bindings[4],
                (Button) bindings[10], (VCardItemContentPreview) bindings[8], (VCardItemContentPreview) bindings[6],
                (VCardItemPhonePreview) bindings[7], (VCardItemContentPreview) bindings[9], (Toolbar) bindings[3]);
        // the app bar has no field; the cast only checks its type
        EdgeToEdgeAppBarLayout appBarLayout = (EdgeToEdgeAppBarLayout) bindings[2];
        this.header = (VideoStreamingHeaderBinding) bindings[1];
        // Makes the header a child of this binding, so a rebind the header requests is carried out
        // through this binding.
        setContainedBinding(this.header);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag and stands for every binding; it replaces the all-ones
                // starting value from the field initializer.
                mDirtyFlags = 0x1L;
        }
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        header.setLifecycleOwner(lifecycleOwner);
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
        executeBindingsOn(header);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
