/*
 * Base for contact header bindings: it keeps final references to the avatar, toolbar, logo, title,
 * subtitle and list views handed in by a subclass constructor, plus a mutable mContact that
 * setContact implementations fill.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.CustomAppCompatImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ContactHeaderBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    public final CustomAppCompatImageView avatarImage;

    public final Toolbar toolbar;

    public final BezelImageView logoImage;

    public final CustomFontTextView titleText;

    public final CustomFontTextView subtitleText;

    public final RecyclerView contactList;

    /**
     * Written by setContact in subclasses and read by their executeBindings; it is null until a
     * contact is set.
     */
    public STWContact mContact;

    static {
        DEFAULT_VALUE = 0;
    }

    public ContactHeaderBinding(Object _bindingComponent, View _root,
        CustomAppCompatImageView avatarImage,
        Toolbar toolbar,
        BezelImageView logoImage,
        CustomFontTextView titleText,
        CustomFontTextView subtitleText,
        RecyclerView contactList) {
        // The third argument tells ViewDataBinding that this binding watches no observable fields.
        super(_bindingComponent, _root, 0);
        this.avatarImage = avatarImage;
        this.toolbar = toolbar;
        this.logoImage = logoImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contactList = contactList;
    }

    public abstract void setContact(STWContact contact);

}
