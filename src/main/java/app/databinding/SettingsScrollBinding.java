/*
 * Concrete binding for a scroll-view settings layout that declares no variables and no observable
 * fields. The constructor collects the 19 views under root into an array. It passes eight of them,
 * picked by fixed index, to the base class and then marks the binding dirty. sViewsWithIds tells
 * mapBindings which view id fills which array slot. Because nothing is bound, executeBindings only
 * clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class SettingsScrollBinding extends BaseSeekBarSettingsBinding {

    /**
     * Keys are view resource ids and values are slots in the array that mapBindings fills. Slot 0
     * is absent because it always holds the root ScrollView.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131364269, 1);
        sViewsWithIds.put(2131364171, 2);
        sViewsWithIds.put(2131362653, 3);
        sViewsWithIds.put(2131364170, 4);
        sViewsWithIds.put(2131363075, 5);
        sViewsWithIds.put(2131363076, 6);
        sViewsWithIds.put(2131363074, 7);
        sViewsWithIds.put(2131363073, 8);
        sViewsWithIds.put(2131364168, 9);
        sViewsWithIds.put(2131363063, 10);
        sViewsWithIds.put(2131363064, 11);
        sViewsWithIds.put(2131363062, 12);
        sViewsWithIds.put(2131363061, 13);
        sViewsWithIds.put(2131364169, 14);
        sViewsWithIds.put(2131363067, 15);
        sViewsWithIds.put(2131363068, 16);
        sViewsWithIds.put(2131363066, 17);
        sViewsWithIds.put(2131363065, 18);
    }

    public SettingsScrollBinding(@NonNull View root, @NonNull DataBindingComponent bindingComponent) {
        // 19 is the array size: the root in slot 0 plus the 18 mapped views in slots 1 to 18. The
        // null means there are no included layouts.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
    }

    private SettingsScrollBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Indexes must agree with sViewsWithIds; for example, bindings[3] is the view whose id
        // maps to 3 and is cast to LinearLayout. If the mapping changes without updating these
        // indexes, these casts fail or pick the wrong view.
        super(bindingComponent, root, (LinearLayout) bindings[3], (CustomFontTextView) bindings[13],
                (SeekBar) bindings[11], (CustomFontTextView) bindings[18], (SeekBar) bindings[16],
                (CustomFontTextView) bindings[8], (SeekBar) bindings[6], (SwSwitch) bindings[1]);
        ((ScrollView) bindings[0]).setTag(null);
        setRootTag(root);
        // invalidateAll must come after setup, so the first rebind runs against a fully built
        // binding.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is ever set. hasPendingBindings is therefore true from here until
                // executeBindings resets the flag to 0.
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
    public final boolean setVariable(int variableId, Object variable) {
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
            // No variables exist, so clearing the flag under the lock is the whole binding pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
