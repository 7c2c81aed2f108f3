/*
 * Binds the views of a contact detail row that binds no data variables. The id table tells
 * mapBindings which views to collect, and the private constructor casts the collected array into
 * the parent's view fields. The dirty flag only records whether a rebind is pending: invalidateAll
 * raises it and requests a pass, executeBindings clears it without touching any view, and
 * hasPendingBindings reports it. The public two-argument constructor is the usual entry point; the
 * view-taking constructor only forwards to the parent.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ContactDetailBinding extends ContactDetailBindingBase {

    /**
     * Maps each view id in the layout to its slot in the array returned by mapBindings; the ids
     * fill slots 1 to 12, and slot 0 makes the array size passed below 13.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(com.dormeren.smartms.R.id.suggestIcon, 1);
        sViewsWithIds.put(com.dormeren.smartms.R.id.suggestComplete, 2);
        sViewsWithIds.put(com.dormeren.smartms.R.id.itemLayout, 3);
        sViewsWithIds.put(com.dormeren.smartms.R.id.takeCallBottomItem, 4);
        sViewsWithIds.put(com.dormeren.smartms.R.id.imageOneCall, 5);
        sViewsWithIds.put(com.dormeren.smartms.R.id.firstLineOneCall, 6);
        sViewsWithIds.put(com.dormeren.smartms.R.id.imageSecondCall, 7);
        sViewsWithIds.put(com.dormeren.smartms.R.id.firstLineSecondCall, 8);
        sViewsWithIds.put(com.dormeren.smartms.R.id.secondLineCall, 9);
        sViewsWithIds.put(com.dormeren.smartms.R.id.imageDayCall, 10);
        sViewsWithIds.put(com.dormeren.smartms.R.id.firstLineDayCall, 11);
        sViewsWithIds.put(com.dormeren.smartms.R.id.takeCallBottom, 12);
    }

    /**
     * Nonzero means a rebind is pending; this class only ever sets bit 0x1, and it reads and
     * writes the field under this object's lock.
     */
    public long mDirtyFlags;

    public ContactDetailBinding(Object bindingComponent, View root, AppCompatImageView firstImage,
            AppCompatImageView secondImage, RelativeLayout relativeLayout, FrameLayout frameLayout,
            CustomFontTextView firstText, BezelImageView avatarView, CustomFontTextView secondText,
            CustomFontTextView thirdText, CustomFontTextView fourthText, AppCompatImageView thirdImage,
            LinearLayout linearLayout) {
        super(bindingComponent, root, firstImage, secondImage, relativeLayout, frameLayout, firstText, avatarView,
                secondText, thirdText, fourthText, thirdImage, linearLayout);
    }

    /**
     * Raises the flag so hasPendingBindings reports true until the next pass; requestRebind
     * schedules that pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1;
        }
        requestRebind();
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

    /**
     * Returns true for any id while storing nothing.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the pending flag; no view is updated because nothing is bound.
     */
    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated contact_single_item.
    public ContactDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    /**
     * Casts slots 1 to 11 of the mapped array, in order, into the parent's view parameters. The
     * root's tag is cleared before setRootTag stores this binding on the root, and invalidateAll
     * schedules the first pass.
     */
    private ContactDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (AppCompatImageView) bindings[1], (AppCompatImageView) bindings[2], (RelativeLayout) bindings[3], (FrameLayout) bindings[4], (CustomFontTextView) bindings[5], (BezelImageView) bindings[6], (CustomFontTextView) bindings[7], (CustomFontTextView) bindings[8], (CustomFontTextView) bindings[9], (AppCompatImageView) bindings[10], (LinearLayout) bindings[11]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
