/*
 * Declares the views of a contact list row and the two values a concrete binding writes into them:
 * a contact and a subtitle. The constructor only stores the views it receives. mContact and
 * mSubtitle are public and start null; this class never writes them, so the subclass
 * implementations of the two abstract setters decide how they are filled.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ContactItemBinding4 extends ViewDataBinding
{

    @NonNull
    public final CheckBox selectBox;

    @NonNull
    public final ConstraintLayout itemLayout;

    @NonNull
    public final BezelImageView avatarImage;

    @NonNull
    public final CustomFontTextView nameText;

    @NonNull
    public final AppCompatImageView statusIcon;

    @NonNull
    public final RelativeLayout badgeLayout;

    @NonNull
    public final AppCompatImageView iconView;

    @NonNull
    public final AppCompatImageView arrowIcon;

    public STWContact mContact;

    public String mSubtitle;


    public ContactItemBinding4( final Object component, final @NonNull View root, final CheckBox selectBox, final ConstraintLayout itemLayout, final BezelImageView avatarImage, final CustomFontTextView nameText, final AppCompatImageView statusIcon, final RelativeLayout badgeLayout, final AppCompatImageView iconView, final AppCompatImageView arrowIcon) {
        // Passing zero observable local fields means the base keeps no change listeners for the
        // values this binding holds.
        super(component, root, 0);

        this.selectBox = selectBox;
        this.itemLayout = itemLayout;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.statusIcon = statusIcon;
        this.badgeLayout = badgeLayout;
        this.iconView = iconView;
        this.arrowIcon = arrowIcon;

    }

    public abstract void setContact(final STWContact value);

    public abstract void setSubtitle(final String value);

}
