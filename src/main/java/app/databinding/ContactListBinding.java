/*
 * Abstract data binding for the activity_recipient_select_kt layout. It holds seven views as final
 * fields, declares no variables and tells ViewDataBinding that there are no observable local
 * fields. inflate builds the layout with no parent through the default binding component. The data
 * binding mapper chooses the concrete type it returns.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.SearchFloatingButton;
import com.dormeren.smartms.ui.view.contact.ContactListView;
import com.dormeren.smartms.ui.view.contact.ContactSearchView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ContactListBinding extends ViewDataBinding {
    public static final int RESERVED;

    @NonNull
    public final CustomFontTextView titleText;

    @NonNull
    public final ContactListView contactList;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final SearchFloatingButton searchFab;

    @NonNull
    public final ContactSearchView searchView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final CustomFontTextView emptyText;

    static {
        RESERVED = 0;
    }

    public ContactListBinding(Object _bindingComponent, View _root,
                              CustomFontTextView titleText, ContactListView contactList,
                              LinearLayout emptyLayout, SearchFloatingButton searchFab,
                              ContactSearchView searchView, Toolbar toolbar,
                              CustomFontTextView emptyText) {
        // Zero observable local fields, so no field change can ever mark this binding dirty.
        super(_bindingComponent, _root, 0);
        this.titleText = titleText;
        this.contactList = contactList;
        this.emptyLayout = emptyLayout;
        this.searchFab = searchFab;
        this.searchView = searchView;
        this.toolbar = toolbar;
        this.emptyText = emptyText;
    }

    public static ContactListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // There is no parent and no attach, so the returned root has no parent layout params. The
        // caller must place it, for example as an activity's content view.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_recipient_select_kt, null,
                false, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
