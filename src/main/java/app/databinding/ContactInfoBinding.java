/*
 * Abstract data-binding base for a contact-info layout. It holds five views in public final fields
 * and leaves the rebind logic to subclasses. inflate delegates to DataBindingUtil, which builds
 * the concrete subclass registered for the inflated layout.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.CustomAppCompatImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public  abstract class ContactInfoBinding
    extends  ViewDataBinding {

    public static final int DEFAULT_FLAGS = 0;

    public final CustomAppCompatImageView avatarView;
    public final LinearLayout infoContainer;
    public final CustomFontTextView footerView;
    public final CustomFontTextView titleView;
    public final CustomFontTextView subtitleView;

    public ContactInfoBinding(Object _bindingComponent, View _root
        , CustomFontTextView titleView
        , CustomFontTextView subtitleView
        , CustomAppCompatImageView avatarView
        , LinearLayout infoContainer
        , CustomFontTextView footerView
    ) {
        // The 0 tells ViewDataBinding that this binding observes no local fields, so no change
        // listeners are allocated for it.
        super(_bindingComponent, _root, 0);
        this.avatarView = avatarView;
        this.infoContainer = infoContainer;
        this.footerView = footerView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    /** Inflates the call row (message_list_item, bound by ItemViewBindingImpl). */
    public static ContactInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated view is also added to root; the generic result is
        // typed as this class, so the layout must map to a subclass of it or the assignment fails
        // with ClassCastException.
        return androidx.databinding.DataBindingUtil.inflate(inflater, com.dormeren.smartms.R.layout.message_list_item, root, attachToRoot);
    }

}
