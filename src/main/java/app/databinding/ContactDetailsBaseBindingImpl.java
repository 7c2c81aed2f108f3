package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.contacts5.ContactActionsViewModel;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails;
import com.dormeren.smartms.ui.view.ActionMenuOptionView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Binding of activity_contact_business_detail_kt (the DataBinderMapperImpl entry of that layout).
 * Slots 1 to 25 are the binding_N views, 26 the included header bar, 27 to 32 the views with ids.
 * ContactBusinessDetailActivityKt assigns the variables as fields (Kotlin writes the public fields,
 * the base has no getters) and calls setBlocked/setVisible, so every pass reads the fields.
 */
public class ContactDetailsBaseBindingImpl extends ContactDetailsBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(33);
        sIncludes.setIncludes(0, new String[] {"video_streaming_header_bar_view"}, new int[] {26},
                new int[] {R.layout.video_streaming_header_bar_view});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.id_2f3, 27);
        sViewsWithIds.put(R.id.content_layout, 28);
        sViewsWithIds.put(R.id.id_2fa, 29);
        sViewsWithIds.put(R.id.id_361, 30);
        sViewsWithIds.put(R.id.id_2f8, 31);
        sViewsWithIds.put(R.id.id_2f4, 32);
    }

    // variables without a field in the base
    @Nullable
    private Boolean blocked;
    @Nullable
    private Boolean visible;

    // dirty flag: 0x1 favorite, 0x2 name, 0x4 subscriberDetails, 0x8 blocked, 0x10 visible,
    // 0x20 phone, 0x40 email, 0x80 contact, 0x100 full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ContactDetailsBaseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }

    private ContactDetailsBaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (CustomFontTextView) bindings[10],
                (CustomFontTextView) bindings[9],
                (VideoStreamingHeaderBinding) bindings[26],
                (CustomFontTextView) bindings[2],
                (ActionMenuOptionView) bindings[23],
                (LinearLayout) bindings[13],
                (ActionMenuOptionView) bindings[22],
                (LinearLayout) bindings[19],
                (LinearLayout) bindings[8],
                (LinearLayout) bindings[16],
                (Toolbar) bindings[27],
                (AppCompatImageView) bindings[32],
                (AppCompatImageView) bindings[4],
                (AppCompatImageView) bindings[6],
                (BezelImageView) bindings[24],
                (AppCompatImageView) bindings[31],
                (AppCompatImageView) bindings[5],
                (ProgressBar) bindings[29],
                (AppCompatImageView) bindings[7],
                (ScrollView) bindings[28],
                (CustomFontTextView) bindings[14],
                (CustomFontTextView) bindings[15],
                (CustomFontTextView) bindings[17],
                (CustomFontTextView) bindings[18],
                (LinearLayout) bindings[1],
                (CustomFontTextView) bindings[21],
                (CustomFontTextView) bindings[20],
                (CustomFontTextView) bindings[12],
                (CustomFontTextView) bindings[11],
                (CustomFontTextView) bindings[3],
                (AppCompatImageView) bindings[25]);
        // the root and the binding_N views are bound: their tags go
        for (int i = 0; i <= 25; i++) {
            ((View) bindings[i]).setTag(null);
        }
        setContainedBinding(this.sendStateBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x100L;
        }
        sendStateBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return sendStateBinding.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // no BR ids stand for this layout; the activity uses the typed setters
        return false;
    }

    private void markDirty(long flag) {
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        super.requestRebind();
    }

    @Override
    public void setFavorite(@Nullable Boolean favorite) {
        this.favorite = favorite;
        markDirty(0x1L);
    }

    @Override
    public void setName(@Nullable String name) {
        this.name = name;
        markDirty(0x2L);
    }

    @Override
    public void setSubscriberDetails(@Nullable STWSubscriberDetails subscriberDetails) {
        this.subscriberDetails = subscriberDetails;
        markDirty(0x4L);
    }

    @Override
    public void setBlocked(@Nullable Boolean blocked) {
        this.blocked = blocked;
        markDirty(0x8L);
    }

    @Override
    public void setVisible(@Nullable Boolean visible) {
        this.visible = visible;
        markDirty(0x10L);
    }

    @Override
    public void setPhone(@Nullable STWPhone phone) {
        this.phone = phone;
        markDirty(0x20L);
    }

    @Override
    public void setEmail(@Nullable String email) {
        this.email = email;
        markDirty(0x40L);
    }

    @Override
    public void setContact(@Nullable ContactActionsViewModel contact) {
        this.contact = contact;
        markDirty(0x80L);
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        sendStateBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // the fields may have been written without a setter, so any pass rebinds both texts
        if (dirtyFlags != 0) {
            // the organisation label
            companyText.setText(name);
            STWSingleContact subscriber = subscriberDetails != null ? subscriberDetails.getSubscriber() : null;
            contactName.setText(subscriber != null ? subscriber.getDisplayName() : null);
        }
        executeBindingsOn(sendStateBinding);
    }
}
