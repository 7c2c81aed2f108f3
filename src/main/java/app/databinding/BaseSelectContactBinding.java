package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.dormeren.smartms.call.features.walkietalkie.view.FloatingPushButtonKT;
import com.dormeren.smartms.contact.view.ContactBottomBarKt;
import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.ui.view.OperationalStatusButton;
import com.dormeren.smartms.ui.view.contact.ContactListView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Abstract binding of layout base_select_contact_view (the contact lists with the tab switch and
 * the bottom bar), included by the select-contact screens as "contactsInclude" / "header".
 * Field names are those the select-contact activity reads.
 */
public abstract class BaseSelectContactBinding extends ViewDataBinding {

    public final LinearLayout contactGroupHeader;
    public final ContactBottomBarKt contactBottomBar;
    public final FastScrollRecyclerView companyContactList;
    public final FastScrollRecyclerView smartMSContactList;
    public final ProgressBar progressBar;
    public final OperationalStatusButton operationalStatusButton;
    public final FloatingPushButtonKT pttButton;
    public final SwitchViewKt switchView;
    public final RelativeLayout contentLayout;
    public final ContactListView contactListView;
    public final CustomFontTextView emptyStateView;
    public final ContactListView networkListView;
    public final LinearLayout bottomLayout;
    public final CustomFontTextView noDataText;
    /** The other lists of the company / directory / external switch and the hint line (visibility only). */
    public final FastScrollRecyclerView centerList;
    public final FastScrollRecyclerView rightList;
    public final FastScrollRecyclerView extraList;
    public final CustomFontTextView hintView;
    /** The company contacts, search results and remote directory areas (visibility only). */
    public final LinearLayout contactsContainer;
    public final LinearLayout searchContainer;
    public final LinearLayout directoryLayout;
    /** The remote directory entries and the favourite directory entries. */
    public final FastScrollRecyclerView directoryList;
    public final FastScrollRecyclerView favoriteDirectoryList;
    /** The "no result" line of a search (visibility only). */
    public final CustomFontTextView noResultView;

    protected BaseSelectContactBinding(Object bindingComponent, View root,
            LinearLayout contactGroupHeader, ContactBottomBarKt contactBottomBar,
            FastScrollRecyclerView companyContactList, FastScrollRecyclerView smartMSContactList,
            ProgressBar progressBar, OperationalStatusButton operationalStatusButton,
            FloatingPushButtonKT pttButton, SwitchViewKt switchView, RelativeLayout contentLayout,
            ContactListView contactListView, CustomFontTextView emptyStateView,
            ContactListView networkListView, LinearLayout bottomLayout,
            CustomFontTextView noDataText, FastScrollRecyclerView centerList,
            FastScrollRecyclerView rightList, FastScrollRecyclerView extraList,
            CustomFontTextView hintView, LinearLayout contactsContainer,
            LinearLayout searchContainer, LinearLayout directoryLayout,
            FastScrollRecyclerView directoryList, FastScrollRecyclerView favoriteDirectoryList,
            CustomFontTextView noResultView) {
        // The layout observes no fields.
        super(bindingComponent, root, 0);
        this.contactGroupHeader = contactGroupHeader;
        this.contactBottomBar = contactBottomBar;
        this.companyContactList = companyContactList;
        this.smartMSContactList = smartMSContactList;
        this.progressBar = progressBar;
        this.operationalStatusButton = operationalStatusButton;
        this.pttButton = pttButton;
        this.switchView = switchView;
        this.contentLayout = contentLayout;
        this.contactListView = contactListView;
        this.emptyStateView = emptyStateView;
        this.networkListView = networkListView;
        this.bottomLayout = bottomLayout;
        this.noDataText = noDataText;
        this.centerList = centerList;
        this.rightList = rightList;
        this.extraList = extraList;
        this.hintView = hintView;
        this.contactsContainer = contactsContainer;
        this.searchContainer = searchContainer;
        this.directoryLayout = directoryLayout;
        this.directoryList = directoryList;
        this.favoriteDirectoryList = favoriteDirectoryList;
        this.noResultView = noResultView;
    }

    /** Inflates base_select_contact_view (DataBinderMapperImpl binds it to ContactFragmentBinding). */
    @androidx.annotation.NonNull
    public static BaseSelectContactBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.base_select_contact_view,
                root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
