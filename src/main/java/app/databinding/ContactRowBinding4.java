/*
 * Abstract binding for a contact row. It keeps final references to the row's container, avatar,
 * name and subtitle texts, content layout and three image buttons, plus a contact that subclasses
 * set through bindContact.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.CustomAppCompatImageButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ContactRowBinding4
extends ViewDataBinding {
    public static final int DEFAULT_ID;
    public final LinearLayout root;
    public final CustomAppCompatImageButton callButton;
    public final BezelImageView avatarImage;
    public final CustomAppCompatImageButton messageButton;
    public final CustomFontTextView nameText;
    public final CustomAppCompatImageButton moreButton;
    public final ConstraintLayout contentLayout;
    public final CustomFontTextView subtitleText;
    /**
     * Not final, so unlike the view references it can change after construction.
     */
    public STWContact contact;

    static {
        DEFAULT_ID = 0;
    }

    public ContactRowBinding4(Object object, View view, LinearLayout root, CustomAppCompatImageButton callButton, BezelImageView avatarImage, CustomAppCompatImageButton messageButton, CustomFontTextView nameText, CustomAppCompatImageButton moreButton, ConstraintLayout contentLayout, CustomFontTextView subtitleText) {
        // Passes 0 observable fields to ViewDataBinding, so the contact is not watched for changes
        // here.
        super(object, view, 0);
        this.root = root;
        this.callButton = callButton;
        this.avatarImage = avatarImage;
        this.messageButton = messageButton;
        this.nameText = nameText;
        this.moreButton = moreButton;
        this.contentLayout = contentLayout;
        this.subtitleText = subtitleText;
    }

    /**
     * Subclasses supply how a new contact is stored and rebound; this class gives no default.
     */
    public abstract void bindContact(STWContact contact);
}
