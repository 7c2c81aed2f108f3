/*
 * Binds a dialog layout by finding its three id'd views into slots 1 to 3 of a four-slot array and
 * passing them to MessageDialogBaseBinding. It binds no expressions, so its state is one dirty bit
 * that invalidateAll sets and executeBindings clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.messaging.viewmodel.MessageDialogViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class MessageDialogBinding extends MessageDialogBaseBinding  {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(2131363549, 1);
        sViewsWithIds.put(2131363550, 2);
        sViewsWithIds.put(2131363548, 3);
    }
    /**
     * Within this class it holds 0x2 after invalidateAll and 0 after a pass.
     */
    public long mDirtyFlags_0;

	public MessageDialogBinding(Object bindingComponent, View root
		, CustomFontTextView dialogTitle
		, CustomFontTextView dialogText
		, AppCompatImageView closeButton
	) {
		super(bindingComponent, root, dialogTitle
		, dialogText
		, closeButton
		);
	}
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags_0 = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags_0 != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet;
        // Only variable id 59 is claimed; every other id returns false.
        if (59 == variableId) {
            MessageDialogViewModel viewmodel = (MessageDialogViewModel) variable;
            variableSet = true;
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags_0 = 0;
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated message_detail_dialog_delivery_item_kt.
    public MessageDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings puts the root in slot 0 and fills slots 1 to 3 from sViewsWithIds; no
        // layouts are included.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private MessageDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (CustomFontTextView) bindings[1], (CustomFontTextView) bindings[2], (AppCompatImageView) bindings[3]);
        // Clears the root's layout tag before setRootTag stores this binding on it. invalidateAll
        // then queues the first pass.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
