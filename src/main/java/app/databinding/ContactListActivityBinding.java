/*
 * Abstract holder for a Toolbar, a ContactListView and a RelativeLayout that a concrete subclass
 * resolves from the inflated layout and passes to the constructor, which only stores them.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.contact.ContactListView;

abstract public class ContactListActivityBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final Toolbar toolbar;
    public final ContactListView contactList;
    public final RelativeLayout contentLayout;

    static {
        DEFAULT_VALUE = 0;
    }

    public ContactListActivityBinding(Object _bindingComponent, View _root
            , Toolbar toolbar, ContactListView contactList, RelativeLayout contentLayout) {
        // The 0 is the count of local observable fields, so nothing is observed for change
        // callbacks.
        super(_bindingComponent, _root, 0);
        this.toolbar = toolbar;
        this.contactList = contactList;
        this.contentLayout = contentLayout;
    }
}
