/*
 * Holds typed references to five views of one inflated layout through VoipBottomBarBinding and
 * binds no variables, so a bind pass just zeroes mDirtyFlags. A seven-slot mapBindings array is
 * built and slots 2 to 6 are cast into the parent constructor. The root's tag is then replaced by
 * this binding, and invalidateAll queues one empty pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.dormeren.smartms.ui.view.OperationalStatusButton;
import com.dormeren.smartms.ui.view.channel.CustomRecyclerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;

public final class OperationalStatusBinding extends VoipBottomBarBinding {

    /**
     * Ids for slots 1 to 5. Slot 6, the CustomRecyclerView, has no id entry, so mapBindings can
     * fill it only from a binding tag on that view.
     */
    public static final SparseIntArray sViewsWithIds;

    public long mDirtyFlags;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        ids.put(2131362969, 1);
        sViewsWithIds.put(2131362122, 2);
        sViewsWithIds.put(2131363024, 3);
        sViewsWithIds.put(2131362970, 4);
        sViewsWithIds.put(2131362971, 5);
    }

    public OperationalStatusBinding(Object component, View root, CustomRecyclerView recyclerView, VoipChannelBottomBarKt bottomBar, CustomFontTextView firstText, OperationalStatusButton statusButton, CustomFontTextView secondText) {
        super(component, root, recyclerView, bottomBar, firstText, statusButton, secondText);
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
            // hasPendingBindings stays true from here until executeBindings runs.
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
        // Nothing is stored; every variable id is reported as accepted.
        return true;
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated fragment_channel_kt.
    public OperationalStatusBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private OperationalStatusBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the parent constructor: slot 6, then slots 2, 3, 4 and 5.
        this(bindingComponent, root, (CustomRecyclerView) bindings[6], (VoipChannelBottomBarKt) bindings[2], (CustomFontTextView) bindings[3], (OperationalStatusButton) bindings[4], (CustomFontTextView) bindings[5]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
