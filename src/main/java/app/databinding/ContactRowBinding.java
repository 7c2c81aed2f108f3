/*
 * Declares the binding for a contact row. It holds nine final view references filled by the
 * constructor and three variable fields. Abstract setters, implemented by a subclass, store and
 * apply the contact, display name and checked state. inflate builds the row from
 * contact_single_item_view through ViewDataBinding.inflateInternal with the default binding
 * component.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

public abstract class ContactRowBinding extends ViewDataBinding {

    /**
     * Like mDisplayName and mChecked, this field is neither read nor written in this class; the
     * setters below are left to a subclass.
     */
    public STWContact mContact;
    @NonNull
    public final android.widget.CheckBox checkBox;
    @NonNull
    public final android.widget.FrameLayout container;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView icon;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rowLayout;
    @NonNull
    public final com.dormeren.smartms.ui.view.BezelImageView avatarView;
    @NonNull
    public final com.dormeren.smartms.ui.view.customfont.CustomFontTextView titleText;
    @NonNull
    public final com.dormeren.smartms.ui.view.customfont.CustomFontTextView subtitleText;
    @NonNull
    public final com.dormeren.smartms.ui.view.customfont.CustomFontTextView timeText;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView statusIcon;

    public String mDisplayName;
    public Boolean mChecked;

    public ContactRowBinding(Object _bindingComponent, View _root,
                                android.widget.CheckBox checkBox, android.widget.FrameLayout container, androidx.appcompat.widget.AppCompatImageView icon, androidx.constraintlayout.widget.ConstraintLayout rowLayout, com.dormeren.smartms.ui.view.BezelImageView avatarView, com.dormeren.smartms.ui.view.customfont.CustomFontTextView titleText, com.dormeren.smartms.ui.view.customfont.CustomFontTextView subtitleText, com.dormeren.smartms.ui.view.customfont.CustomFontTextView timeText, androidx.appcompat.widget.AppCompatImageView statusIcon) {
        // No observable fields are tracked.
        super(_bindingComponent, _root, 0);
        this.checkBox = checkBox;
        this.container = container;
        this.icon = icon;
        this.rowLayout = rowLayout;
        this.avatarView = avatarView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.timeText = timeText;
        this.statusIcon = statusIcon;
    }

    public abstract void setContact(@Nullable STWContact contact);

    public abstract void setDisplayName(@Nullable String displayName);

    public abstract void setChecked(@Nullable Boolean checked);

    public static ContactRowBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // inflateInternal is generic, so its result is cast to ContactRowBinding at this return. A
        // different binding class for this layout would throw ClassCastException here.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.contact_single_item_view, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
