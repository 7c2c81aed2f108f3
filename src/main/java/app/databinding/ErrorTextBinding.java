/*
 * Binds the single title text view of a small layout through TitleBinding, with no variables, so
 * bind passes only clear the dirty flag. The DataBindingComponent constructor maps a two-slot
 * array, with slot 0 for the root and slot 1 for the id-mapped text view. The private constructor
 * then clears slot 0's tag, sets this binding as root tag and queues one pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ErrorTextBinding extends TitleBinding {

    public static final SparseIntArray sViewsWithIds;

    public long mDirtyFlags;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(2131364610, 1);
    }

    public ErrorTextBinding(Object component, View root, CustomFontTextView titleView) {
        super(component, root, titleView);
    }

    public ErrorTextBinding(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 2, null, sViewsWithIds));
    }

    private ErrorTextBinding(DataBindingComponent component, View root, Object[] bindings) {
        this(component, root, (CustomFontTextView) bindings[1]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        return true;
    }
}
