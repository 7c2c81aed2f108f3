/*
 * Binds a layout's one text view into SingleTextBinding with no variables or expressions. Its only
 * state is a one-bit dirty flag that invalidateAll sets and executeBindings clears, and
 * setVariable accepts every id without storing it.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class TitleOnlyBinding extends SingleTextBinding {

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    /**
     * Called directly, this constructor skips invalidateAll, so the flag stays 0 and no rebind is
     * requested.
     */
    public TitleOnlyBinding(@Nullable Object bindingComponent, @NonNull View root, CustomFontTextView textView) {
        super(bindingComponent, root, textView);
    }
    // dirty flag
    public long mDirtyFlags;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated favorites_message_item_view.
    public TitleOnlyBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots are needed: slot 0 is the root and slot 1 the text view. Both are found
        // through binding tags, since no id map is passed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private TitleOnlyBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (CustomFontTextView) bindings[1]);
        // The root's binding tag is cleared before setRootTag stores this binding on it.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
