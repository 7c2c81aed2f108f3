/*
 * Binds a group settings screen whose floating action button follows an observable switch state:
 * checked gives full opacity and an enabled button, while unchecked or absent gives 0.4 opacity
 * and a disabled one. The constructor maps eleven slots, passes most views to GroupSwitchBinding
 * and marks a first pass. setSwitchChecked and the observable's callback both set flag 0x1, and
 * executeBindings applies the state whenever that flag or the initial-pass flag 0x2 is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormeren.smartms.messaging.view.GroupSwitchView;
import com.dormeren.smartms.ui.view.EdgeToEdgeAppBarLayout;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class GroupSettingsBinding extends GroupSwitchBinding  {
    
    /**
     * Nine ids fill slots 2 to 10; slot 1 has no entry here and holds the floating action button,
     * the one view this binding updates.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    static {
        sViewsWithIds.put(2131362682, 2);
        sViewsWithIds.put(2131362690, 3);
        sViewsWithIds.put(2131362689, 4);
        sViewsWithIds.put(2131362662, 5);
        sViewsWithIds.put(2131362684, 6);
        sViewsWithIds.put(2131362686, 7);
        sViewsWithIds.put(2131362687, 8);
        sViewsWithIds.put(2131362688, 9);
        sViewsWithIds.put(2131362683, 10);
    }

    public GroupSettingsBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    private GroupSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order.
        super(bindingComponent, root
            , (LinearLayout) bindings[5]
            , (RecyclerView) bindings[10]
            , (GroupSwitchView) bindings[6]
            , (FloatingActionButton) bindings[1]
            , (LinearLayout) bindings[7]
            , (SwitchCompat) bindings[8]
            , (CustomFontTextView) bindings[9]
            , (Toolbar) bindings[3]
            );
        // these views are mapped but not handed to the base binding
        EdgeToEdgeAppBarLayout appBarLayout = (EdgeToEdgeAppBarLayout) bindings[2];
        CustomFontTextView titleView = (CustomFontTextView) bindings[4];
        this.fab.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 0x2 is the initial-pass flag; with it set, executeBindings applies the switch state
            // even if switchChecked never changed.
            mDirtyFlags = 0x2L;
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
        // Only variable id 24 is accepted; any other id returns false.
        if (24 == variableId) {
            setSwitchChecked((ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setSwitchChecked(@Nullable ObservableBoolean SwitchChecked) {
        // Slot 0 watches this observable; setting a new one unregisters the previous one, and null
        // leaves nothing watched.
        updateRegistration(0, SwitchChecked);
        this.switchChecked = SwitchChecked;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSwitchChecked((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSwitchChecked(ObservableBoolean SwitchChecked, int fieldId) {
        // Field id 0 is the observable's whole-value change notification; other ids return false
        // and mark nothing.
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean switchCheckedGet = false;
        float fabAlpha = 0f;
        ObservableBoolean switchChecked = this.switchChecked;

        // 0x3 means switchChecked or the initial pass. A null switchChecked leaves
        // switchCheckedGet false, which gives alpha 0.4 and a disabled button.
        if ((dirtyFlags & 0x3L) != 0) {

                if (switchChecked != null) {
                    // read switchChecked.get()
                    switchCheckedGet = switchChecked.get();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(switchCheckedGet) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                if (switchCheckedGet) {
                    fabAlpha = 1.0f;
                } else {
                    fabAlpha = 0.4f;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // setAlpha is applied only on API 11 and above, while setEnabled runs on every
            // version, so the button's enabled state always follows the switch.
            if (getBuildSdkInt() >= 11) {
                this.fab.setAlpha(fabAlpha);
            }
            this.fab.setEnabled(switchCheckedGet);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): switchChecked
        flag 1 (0x2L): null
        flag 2 (0x4L): switchChecked.get() ? 1.0f : 0.4f
        flag 3 (0x8L): switchChecked.get() ? 1.0f : 0.4f
    flag mapping end*/
}
