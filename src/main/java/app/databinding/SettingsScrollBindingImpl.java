/*
 * Binds a settings screen inside a ScrollView with no variables. The public constructor has
 * mapBindings fill six slots using sViewsWithIds and passes slots 5, 4, 2, 3 and 1 to
 * SwitchSettingsBinding. The flag methods only set, test and clear a single bit.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SettingsScrollBindingImpl extends SwitchSettingsBinding  {

    /**
     * Maps each view resource id to its slot index; slot 0, the ScrollView root, has no entry.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131364292, 1);
        sViewsWithIds.put(2131364290, 2);
        sViewsWithIds.put(2131364291, 3);
        sViewsWithIds.put(2131363970, 4);
        sViewsWithIds.put(2131362384, 5);
    }

    public SettingsScrollBindingImpl(@NonNull View root, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private SettingsScrollBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The two SwSwitch views come from slots 3 and 1; keep this order in step with the
        // superclass parameters.
        super(bindingComponent, root
            , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[5]
            , (com.dormeren.smartms.ui.view.customfont.CustomFontButton) bindings[4]
            , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[2]
            , (com.dormeren.smartms.ui.view.SwSwitch) bindings[3]
            , (com.dormeren.smartms.ui.view.SwSwitch) bindings[1]
            );
        ((android.widget.ScrollView) bindings[0]).setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag with 0x1.
        invalidateAll();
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
            // No variables exist, yet every id is reported as set and nothing is stored.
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
    public long mDirtyFlags = 0xffffffffffffffffL;
}
