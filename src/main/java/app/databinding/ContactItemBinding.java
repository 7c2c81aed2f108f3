/*
 * Binds one contact list row. setVariable or bindContact stores an STWContact and marks it dirty,
 * and the next executeBindings sets the avatar image from it through ContactViewBindingUtil. The
 * dirty bits record why a pass is needed: 0x1 for a new contact and 0x2 for a full invalidation,
 * both changed under this object's lock. The public two-argument constructor collects the views by
 * id, hands them to the parent and schedules the first pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.contact3.ContactViewBindingUtil;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.CustomAppCompatImageButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ContactItemBinding extends ContactRowBinding4 {

    /**
     * Slot 0 of the 9-slot array passed to mapBindings is the root; these ids fill slots 2 to 8.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(com.dormeren.smartms.R.id.contactNameTitle, 2);
        sViewsWithIds.put(com.dormeren.smartms.R.id.contactFavorite, 3);
        sViewsWithIds.put(com.dormeren.smartms.R.id.secondCallMsgIcon, 4);
        sViewsWithIds.put(com.dormeren.smartms.R.id.callLog3, 5);
        sViewsWithIds.put(com.dormeren.smartms.R.id.firstCallMsgIcon, 6);
        sViewsWithIds.put(com.dormeren.smartms.R.id.contactInfo, 7);
        sViewsWithIds.put(com.dormeren.smartms.R.id.contactButtons, 8);
    }

    public long mDirtyFlags;

    public ContactItemBinding(Object bindingComponent, View root, LinearLayout layout,
            CustomAppCompatImageButton firstButton, BezelImageView avatarImage,
            CustomAppCompatImageButton secondButton, CustomFontTextView firstText,
            CustomAppCompatImageButton thirdButton, ConstraintLayout constraintLayout,
            CustomFontTextView secondText) {
        super(bindingComponent, root, layout, firstButton, avatarImage, secondButton, firstText, thirdButton,
                constraintLayout, secondText);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Uses bit 0x2 rather than the contact bit to mark everything stale; executeBindings
            // tests both bits with mask 0x3.
            mDirtyFlags = 2L;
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
     * Only id 25 is recognised, and any other id returns false. The value is cast to STWContact,
     * so a value of another type for that id throws ClassCastException.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (25 == variableId) {
            bindContact((STWContact) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void bindContact(@Nullable STWContact contact) {
        this.contact = contact;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a change made while views update raises a
        // fresh bit instead of being lost. Example: after invalidateAll the flags are 0x2, 0x2 &
        // 0x3 is nonzero and the avatar is set; with flags 0 nothing is touched.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        STWContact contact = this.contact;
        if ((dirtyFlags & 0x3L) != 0) {
            ContactViewBindingUtil.setRecipientIcon(this.avatarImage, contact);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated contact_list_item.
    public ContactItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    /**
     * Casts slots 1 to 8, in order, into the parent's parameters and clears the root tag so
     * setRootTag can store this binding on it. invalidateAll then makes the first pass bind the
     * avatar even before a contact is set.
     */
    private ContactItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (LinearLayout) bindings[1], (CustomAppCompatImageButton) bindings[2], (BezelImageView) bindings[3], (CustomAppCompatImageButton) bindings[4], (CustomFontTextView) bindings[5], (CustomAppCompatImageButton) bindings[6], (ConstraintLayout) bindings[7], (CustomFontTextView) bindings[8]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
