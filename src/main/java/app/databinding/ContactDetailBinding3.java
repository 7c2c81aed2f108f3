/*
 * Binds a contact header layout. The constructor maps the inflated view tree into a slot array,
 * hands six of its views to ContactHeaderBinding, and then marks everything dirty. setContact or
 * setVariable stores the contact and sets a dirty bit. executeBindings later clears the bits and
 * redraws the logo through ContactViewBindingUtil.setRecipientIcon, and every access to
 * mDirtyFlags is synchronized on the binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.contact3.ContactViewBindingUtil;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.CustomAppCompatImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ContactDetailBinding3 extends ContactHeaderBinding  {

    /**
     * Maps view ids to their index in the array mapBindings returns; the constructor reads slots
     * 0, 1, 3, 5, 6, 7 and 8 of it.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit 0x1 means the contact changed and 0x2 means a full refresh; any non-zero value makes
     * hasPendingBindings return true.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(2131362518, 2);
        sViewsWithIds.put(2131362519, 3);
        sViewsWithIds.put(2131363260, 4);
        sViewsWithIds.put(2131362522, 5);
        sViewsWithIds.put(2131363888, 6);
        sViewsWithIds.put(2131362386, 7);
        sViewsWithIds.put(2131364025, 8);
    }

    public ContactDetailBinding3(View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private ContactDetailBinding3(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, root
            , (CustomAppCompatImageView) bindings[7]
            , (Toolbar) bindings[3]
            , (BezelImageView) bindings[1]
            , (CustomFontTextView) bindings[5]
            , (CustomFontTextView) bindings[6]
            , (RecyclerView) bindings[8]
        );
        this.logoImage.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Runs last, so the first executeBindings sees 0x2 and sets the logo even if no contact
        // was ever set, passing a null contact.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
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
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only id 25, the id setContact notifies, is accepted; any other id returns false and
        // stores nothing.
        if (25 == variableId) {
            setContact((STWContact) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setContact(STWContact Contact) {
        this.mContact = Contact;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        STWContact contact = mContact;


        // Mask 0x3 covers both bits: right after construction the flags are 0x2, after a lone
        // setContact they are 0x1, and either case redraws the logo.
        if ((dirtyFlags & 0x3L) != 0) {
            ContactViewBindingUtil.setRecipientIcon(this.logoImage, contact);
        }
    }
}
