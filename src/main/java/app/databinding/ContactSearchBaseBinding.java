package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.contact.ContactListView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Abstract binding of layout activity_my_business_contact_group_selection (the MyBusiness
 * contact / group selection screen: search bar, previous-recipients row, recipients list and the
 * video streaming header include), bound by ContactListScreenBinding; fields in its constructor
 * order.
 */
public abstract class ContactSearchBaseBinding extends ViewDataBinding {

    public final LinearLayout headerContainer;
    public final AppCompatImageView displayPreviousRecipientsImageView;
    public final MBFloatingMenu floatingMenuContainer;
    public final ProgressBar progressButton;
    public final CustomFontTextView textViewStartPreviousRecipients;
    public final BaseSearchViewDark searchbar;
    public final LinearLayout linearSelectionPreviousRecipients;
    public final AppCompatCheckBox checkRecipientsButton;
    public final Toolbar toolbar;
    public final VideoStreamingHeaderBinding videoStreamingHeader;
    public final ContactListView contactRecipientsList;

    protected ContactSearchBaseBinding(Object bindingComponent, View root,
            LinearLayout headerContainer,
            AppCompatImageView displayPreviousRecipientsImageView,
            MBFloatingMenu floatingMenuContainer,
            ProgressBar progressButton,
            CustomFontTextView textViewStartPreviousRecipients,
            BaseSearchViewDark searchbar,
            LinearLayout linearSelectionPreviousRecipients,
            AppCompatCheckBox checkRecipientsButton,
            Toolbar toolbar,
            VideoStreamingHeaderBinding videoStreamingHeader,
            ContactListView contactRecipientsList) {
        // One observed field: the included header binding (local field 0).
        super(bindingComponent, root, 1);
        this.headerContainer = headerContainer;
        this.displayPreviousRecipientsImageView = displayPreviousRecipientsImageView;
        this.floatingMenuContainer = floatingMenuContainer;
        this.progressButton = progressButton;
        this.textViewStartPreviousRecipients = textViewStartPreviousRecipients;
        this.searchbar = searchbar;
        this.linearSelectionPreviousRecipients = linearSelectionPreviousRecipients;
        this.checkRecipientsButton = checkRecipientsButton;
        this.toolbar = toolbar;
        this.videoStreamingHeader = videoStreamingHeader;
        this.contactRecipientsList = contactRecipientsList;
    }

    @NonNull
    public static ContactSearchBaseBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_my_business_contact_group_selection, null,
                false, DataBindingUtil.getDefaultComponent());
    }
}
