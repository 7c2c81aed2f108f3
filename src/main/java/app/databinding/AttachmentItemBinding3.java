/*
 * Wires four views of an attachment row, found by view id, into the fields of
 * AttachmentPreviewBinding2 and keeps only a one-bit dirty flag, because the binding has no
 * variables or expressions. The public constructor maps the view tree. The private one casts each
 * slot to its view type, clears the root layout's binding tag and calls invalidateAll.
 * executeBindings then only clears the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class AttachmentItemBinding3 extends AttachmentPreviewBinding2 {

    /**
     * Maps each view id to its slot in the array from mapBindings, so the four views take slots 1
     * to 4 and slot 0 stays for the root layout.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362904, 1);
        sViewsWithIds.put(2131362903, 2);
        sViewsWithIds.put(2131362902, 3);
        sViewsWithIds.put(2131362905, 4);
    }

    public AttachmentItemBinding3(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // Five slots are needed: slot 0 for the root and slots 1 to 4 for the ids in
        // sViewsWithIds.
        this(root, bindingComponent, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private AttachmentItemBinding3(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Slot order differs from field order: slot 3 is the icon, slot 2 the thumbnail, slot 1
        // the container and slot 4 the caption.
        super(bindingComponent, root, (AppCompatImageView) bindings[3], (ImageView) bindings[2], (RelativeLayout) bindings[1], (CustomFontTextView) bindings[4]);
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this binding uses, and it stands for a full rebind.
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
        // Every variable id is reported as accepted, and nothing is stored.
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
            // No view depends on data, so a binding pass only resets the flag that
            // hasPendingBindings checks.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
