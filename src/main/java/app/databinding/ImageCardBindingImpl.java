/*
 * Concrete binding over ReplyHeaderBinding for a card with an icon, a layout and a title, each
 * found by resource id. No variables are bound: setVariable accepts every id without storing it. A
 * single dirty bit is set by invalidateAll and cleared by executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import androidx.databinding.DataBindingComponent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ImageCardBindingImpl extends ReplyHeaderBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public long mDirtyFlags;

    static {
        // These three ids fill slots 1 to 3 of the four-slot array. Slot 0 is filled without this
        // map.
        sViewsWithIds.put(2131364038, 1);
        sViewsWithIds.put(2131364037, 2);
        sViewsWithIds.put(2131364036, 3);
    }

    public ImageCardBindingImpl(Object bindingComponent, View root,
                                AppCompatImageView attachmentIcon, LinearLayout attachmentCard,
                                CustomFontTextView attachmentTitle) {
        super(bindingComponent, root, attachmentIcon, attachmentCard, attachmentTitle);
    }


    public ImageCardBindingImpl(DataBindingComponent component, View root) {

        this(component, root, mapBindings(component, root, 4, null, sViewsWithIds));

    }


    private ImageCardBindingImpl(DataBindingComponent component, View root, Object[] bindings) {

        // Slots 1, 2 and 3 are cast to icon, card layout and title in the parent constructor's
        // order. A type change in the layout fails here with a ClassCastException.
        this(component, root, (AppCompatImageView) bindings[1], (LinearLayout) bindings[2], (CustomFontTextView) bindings[3]);

        ((View) bindings[0]).setTag(null);

        // Records this binding on the root view so DataBindingUtil.getBinding can find it later.
        setRootTag(root);

        // The first scheduled pass only clears the flag set here.
        invalidateAll();

    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

}
