/*
 * Holds the views of a contact row (a check box, a container, the item layout, an avatar and two
 * text views) together with a name and a contact variable. A subclass implements setName and
 * setContact to store those values and bind the views. The constructor only keeps the references
 * it is given.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ContactItemBinding2 extends ViewDataBinding {

    /**
     * Zero local fields, matching the 0 passed to the superclass, so no observable objects are
     * tracked by slot.
     */
    public static final int LOCAL_FIELD_COUNT;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public final CheckBox checkBox;
    public final FrameLayout container;
    public final ConstraintLayout itemLayout;
    public String mName;
    public STWContact mContact;
    public final BezelImageView avatar;
    public final CustomFontTextView subtitleText;
    public final CustomFontTextView titleText;

    public ContactItemBinding2(Object _bindingComponent, View _root
        , CheckBox CheckBox
        , FrameLayout Container
        , ConstraintLayout ItemLayout
        , BezelImageView Avatar
        , CustomFontTextView SubtitleText
        , CustomFontTextView TitleText
    ) {
        super(_bindingComponent, _root, 0);
        this.checkBox = CheckBox;
        this.container = Container;
        this.itemLayout = ItemLayout;
        this.avatar = Avatar;
        this.subtitleText = SubtitleText;
        this.titleText = TitleText;
    }
    public abstract void setName(String Name);
    public abstract void setContact(STWContact Contact);

}
