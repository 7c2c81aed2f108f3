/*
 * Abstract data-binding base for a search screen with a toolbar, search view, list, divider,
 * selected-contacts view and bottom bar, each held in a public final field. It observes no fields.
 * inflate builds the layout with no parent through inflateInternal and the default component,
 * which returns the registered concrete subclass.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;

public  abstract class SearchToolbarBinding2
    extends  ViewDataBinding {

    public static final int DEFAULT_FLAGS = 0;

    public final BaseSearchViewDark searchView;
    public final RecyclerView listView;

    public final View divider;

    public final VoipChannelBottomBarKt bottomBar;
    public final Toolbar toolbar;
    public final ContactSelectedView selectedContacts;

    public SearchToolbarBinding2(Object _bindingComponent, View _root
        , BaseSearchViewDark searchView
        , RecyclerView listView
        , View divider
        , VoipChannelBottomBarKt bottomBar
        , Toolbar toolbar
        , ContactSelectedView selectedContacts
    ) {
        // 0 local fields means no observable-field listeners are created for this binding.
        super(_bindingComponent, _root, 0);
        this.searchView = searchView;
        this.listView = listView;
        this.divider = divider;
        this.bottomBar = bottomBar;
        this.toolbar = toolbar;
        this.selectedContacts = selectedContacts;
    }


    /** Inflates activity_conversation_selected (DataBinderMapperImpl binds it to this class's implementation). */
    @androidx.annotation.NonNull
    public static SearchToolbarBinding2 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // A null parent with attachToRoot false leaves the view unattached, and its root gets no
        // layout params from a parent, so the caller must attach it later.
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_conversation_selected, null, false,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
