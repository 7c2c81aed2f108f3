/*
 * Binds a call-screen layout's views to a data-binding class that has no bound variables. The
 * view-only constructor maps the inflated tree into an array. A private constructor casts each
 * array slot to the view type the parent expects and passes them up. A single dirty-flag word
 * records whether a rebind is pending: invalidateAll sets it and asks for a rebind,
 * executeBindings clears it, and hasPendingBindings reads it. Every access to the flag happens
 * under the binding's own monitor, so reads and writes from different threads see a consistent
 * value.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.call.features.walkietalkie.view.McpttPushButtonView;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class CallScreenBinding
    extends  CallScreenBaseBinding   {

    // view ids mapped to their binding index
    public static final  SparseIntArray viewIds 
         =  new SparseIntArray();
    /**
     * Java starts this at 0, and only the value 0x1 is ever written besides 0; the private
     * constructor calls invalidateAll, so a binding built through it starts at 1 until the first
     * executeBindings.
     */
    public long dirtyFlags;

    static {
        // A repeated resource id here would overwrite the earlier index instead of adding a second
        // entry, since SparseIntArray keeps one value per key.
        viewIds.put(R.id.contact_section, 1);
        viewIds.put(R.id.phone_field, 2);
        viewIds.put(R.id.call_status_label_view, 3);
        viewIds.put(R.id.secondary_label_view, 4);
        viewIds.put(R.id.call_name_label_view, 5);
        viewIds.put(R.id.call_active_label_view, 6);
        viewIds.put(R.id.mcptt_image_view, 7);
        viewIds.put(R.id.mcptt_content_container, 8);
        viewIds.put(R.id.group_call_label_view, 9);
        viewIds.put(R.id.id_label_view, 10);
        viewIds.put(R.id.error_message_view, 11);
        viewIds.put(R.id.call_status_group_container, 12);
        viewIds.put(R.id.incoming_message_label_view, 13);
        viewIds.put(R.id.group_avatar_1, 14);
        viewIds.put(R.id.group_avatar_2, 15);
        viewIds.put(R.id.group_avatar_3, 16);
        viewIds.put(R.id.group_call_message_view, 17);
        viewIds.put(R.id.main_actions_layout, 18);
        viewIds.put(R.id.close_button, 19);
    }

    /**
     * Takes every view already resolved and hands them to the parent in the same order; it sets
     * neither the root tag nor the dirty flag, so a binding built only through it reports no
     * pending rebind.
     */
    public CallScreenBinding(Object bindingComponent,View root, RelativeLayout contactSection, CustomFontTextView errorMessageView, AutoReconnectView autoReconnectView, CustomFontTextView secondaryLabelView, CustomFontTextView incomingMessageLabelView, View idLabelView, BezelImageView groupAvatar1, BezelImageView groupAvatar2, CustomFontTextView groupCallLabelView, ImageView mcpttImageView, CustomFontTextView callStatusLabelView, CustomFontTextView callActiveLabelView, CustomFontTextView callNameLabelView, SwSwitch groupCallMessageView, McpttPushButtonView pushButtonView, CheckBox autoReconnectCheckBox, RelativeLayout autoReconnectContainer, LinearLayout mainActionsLayout, AppCompatImageButton closeButton, AppCompatImageView mcpttAnimationView
           ) {
        super(bindingComponent, root, contactSection, errorMessageView, autoReconnectView, secondaryLabelView, incomingMessageLabelView, idLabelView, groupAvatar1, groupAvatar2, groupCallLabelView, mcpttImageView, callStatusLabelView, callActiveLabelView, callNameLabelView, groupCallMessageView, pushButtonView, autoReconnectCheckBox, autoReconnectContainer, mainActionsLayout, closeButton, mcpttAnimationView);
    }

    /**
     * Returns true exactly when dirtyFlags is nonzero; the flag is read under the lock, and the
     * return is made after leaving it.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores nothing and returns true for every variableId and value, including null.
     */
    @Override
    public final boolean    setVariable(int variableId,  Object variable)  {
         boolean variableSet  = true;
        
        return variableSet;
    }

    /**
     * No observable fields are tracked, so every change notification is reported as not needing a
     * rebind.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Overwrites the flag with 0x1 rather than OR-ing bits in, then calls requestRebind outside
     * the lock so the scheduling work does not run while this monitor is held.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * There are no expressions to push into views, so this only clears the flag;
     * hasPendingBindings then returns false until the next invalidateAll.
     */
    @Override
    public final void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated channel_item_kt.
    public CallScreenBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Asks for 21 slots, which is one more than the highest index the private constructor
        // reads (20); slot 0 is never passed on.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, null));
    }

    private CallScreenBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts slots 1 to 20 in parameter order; a slot holding a view of another type throws
        // ClassCastException here, while an empty slot reaches the parent as null.
        this(bindingComponent, root, (RelativeLayout) bindings[1], (CustomFontTextView) bindings[2], (AutoReconnectView) bindings[3], (CustomFontTextView) bindings[4], (CustomFontTextView) bindings[5], (View) bindings[6], (BezelImageView) bindings[7], (BezelImageView) bindings[8], (CustomFontTextView) bindings[9], (ImageView) bindings[10], (CustomFontTextView) bindings[11], (CustomFontTextView) bindings[12], (CustomFontTextView) bindings[13], (SwSwitch) bindings[14], (McpttPushButtonView) bindings[15], (CheckBox) bindings[16], (RelativeLayout) bindings[17], (LinearLayout) bindings[18], (AppCompatImageButton) bindings[19], (AppCompatImageView) bindings[20]);
        // Clears whatever tag the root carried after mapping, registers this binding on the root,
        // and only then marks it dirty so the first rebind finds a fully wired binding.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
