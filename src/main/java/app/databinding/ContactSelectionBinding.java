/*
 * Holds the views of a contact-picking screen: a list, a search view, a divider, a bottom bar, a
 * toolbar and a selected-contacts view. The constructor stores each reference once and the fields
 * never change after that. The static inflate builds the concrete binding through the library's
 * inflateInternal with the default binding component, and subclasses supply the binding logic.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.channel.CustomRecyclerView;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;

public abstract class ContactSelectionBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  public final CustomRecyclerView contactList;

  public final BaseSearchViewDark searchView;

  public final View selectedBarDivider;

  public final VoipChannelBottomBarKt bottomBar;

  public final Toolbar toolbar;

  public final ContactSelectedView selectedContacts;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public ContactSelectionBinding(Object _bindingComponent, View _root,
      CustomRecyclerView contactList, BaseSearchViewDark searchView, View selectedBarDivider,
      VoipChannelBottomBarKt bottomBar, Toolbar toolbar, ContactSelectedView selectedContacts) {
    // Zero local fields are passed, matching LOCAL_FIELD_COUNT, so this binding registers no
    // observable fields to watch.
    super(_bindingComponent, _root, 0);
    this.contactList = contactList;
    this.searchView = searchView;
    this.selectedBarDivider = selectedBarDivider;
    this.bottomBar = bottomBar;
    this.toolbar = toolbar;
    this.selectedContacts = selectedContacts;
  }

    /** Inflates layout activity_select_favorite_channel, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static ContactSelectionBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // attachToRoot is forwarded as given; with a null root the view is inflated without a
        // parent's layout parameters.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_select_favorite_channel, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
