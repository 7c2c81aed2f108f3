/*
 * Holds the views of a contact detail layout in final fields, together with abstract setters and
 * public fields for the values a concrete binding shows. A subclass passes every view to the
 * constructor, which stores them and then looks up three more views by id under the root;
 * callButtonLin is just another reference to callLayout. Callers push data in through setFavorite,
 * setName, setPhone, setContact and the other setters, whose binding logic lives in the subclass.
 * inflate goes through the data-binding library, which inflates the layout and builds whichever
 * binding class is registered for it.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import app.contacts5.ContactActionsViewModel;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails;
import com.dormeren.smartms.ui.view.ActionMenuOptionView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class ContactDetailsBaseBinding extends ViewDataBinding {
    @NonNull
    public final CustomFontTextView addressText;
    @NonNull
    public final ActionMenuOptionView callOption;
    @NonNull
    public final LinearLayout callLayout;
    @NonNull
    public final CustomFontTextView companyText;
    @NonNull
    public final CustomFontTextView contactName;
    @NonNull
    public final CustomFontTextView dateText;
    @NonNull
    public final AppCompatImageView editButton;
    @NonNull
    public final ActionMenuOptionView messageOption;
    @NonNull
    public final LinearLayout messageLayout;
    @NonNull
    public final AppCompatImageView shareIcon;
    @NonNull
    public final CustomFontTextView titleText;
    @NonNull
    public final LinearLayout actionLayout;
    @NonNull
    public final AppCompatImageView backButton;
    @NonNull
    public final AppCompatImageView blockIcon;
    @NonNull
    public final AppCompatImageView deleteIcon;
    @NonNull
    public final CustomFontTextView labelFive;
    @NonNull
    public final CustomFontTextView labelFour;
    @NonNull
    public final CustomFontTextView labelOne;
    @NonNull
    public final CustomFontTextView labelThree;
    @NonNull
    public final CustomFontTextView labelTwo;
    @NonNull
    public final BezelImageView photoView;
    @NonNull
    public final CustomFontTextView noteText;
    @NonNull
    public final ProgressBar loadingBar;
    @NonNull
    public final LinearLayout extraLayout;
    @NonNull
    public final AppCompatImageView favoriteIcon;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final CustomFontTextView subtitleText;
    @NonNull
    public final LinearLayout footerLayout;
    @NonNull
    public final VideoStreamingHeaderBinding sendStateBinding;
    @NonNull
    public final AppCompatImageView overflowIcon;
    /** Views the activity reads by id (no slot in the subclass's mapping): call options block, the dispatcher's reset-ongoing-call row, the business options icon; callButtonLin is the second name of callLayout (the row holding callOption, clicked for the call options). */
    public final LinearLayout mainInfoLin;
    public final LinearLayout callButtonLin;
    public final LinearLayout layoutResetOngoingCall;
    public final AppCompatImageView optionsIcon;
    /**
     * Parameters come in a different order from the field declarations (companyText is second,
     * sendStateBinding third, contactName fourth), and many share a type, so a swapped argument
     * still compiles but wires the wrong view; a subclass must follow this list exactly. Views are
     * stored as given, with no null check.
     */
    public ContactDetailsBaseBinding(
        Object _bindingComponent,
        View _root,
        CustomFontTextView addressText,
        CustomFontTextView companyText,
        VideoStreamingHeaderBinding sendStateBinding,
        CustomFontTextView contactName,
        ActionMenuOptionView callOption,
        LinearLayout callLayout,
        ActionMenuOptionView messageOption,
        LinearLayout messageLayout,
        LinearLayout actionLayout,
        LinearLayout extraLayout,
        Toolbar toolbar,
        AppCompatImageView editButton,
        AppCompatImageView shareIcon,
        AppCompatImageView backButton,
        BezelImageView photoView,
        AppCompatImageView blockIcon,
        AppCompatImageView deleteIcon,
        ProgressBar loadingBar,
        AppCompatImageView favoriteIcon,
        ScrollView scrollView,
        CustomFontTextView dateText,
        CustomFontTextView titleText,
        CustomFontTextView labelFive,
        CustomFontTextView labelFour,
        LinearLayout footerLayout,
        CustomFontTextView labelOne,
        CustomFontTextView labelThree,
        CustomFontTextView labelTwo,
        CustomFontTextView noteText,
        CustomFontTextView subtitleText,
        AppCompatImageView overflowIcon
    ) {
        // The 1 sizes ViewDataBinding's array of observer slots, so a subclass can watch one
        // observable, under local id 0; registering under a higher id would run past the array.
        super(_bindingComponent, _root, 1);
        this.addressText = addressText;
        this.callOption = callOption;
        this.callLayout = callLayout;
        this.companyText = companyText;
        this.contactName = contactName;
        this.dateText = dateText;
        this.editButton = editButton;
        this.messageOption = messageOption;
        this.messageLayout = messageLayout;
        this.shareIcon = shareIcon;
        this.titleText = titleText;
        this.actionLayout = actionLayout;
        this.backButton = backButton;
        this.blockIcon = blockIcon;
        this.deleteIcon = deleteIcon;
        this.labelFive = labelFive;
        this.labelFour = labelFour;
        this.labelOne = labelOne;
        this.labelThree = labelThree;
        this.labelTwo = labelTwo;
        this.photoView = photoView;
        this.noteText = noteText;
        this.loadingBar = loadingBar;
        this.extraLayout = extraLayout;
        this.favoriteIcon = favoriteIcon;
        this.scrollView = scrollView;
        this.toolbar = toolbar;
        this.subtitleText = subtitleText;
        this.footerLayout = footerLayout;
        this.sendStateBinding = sendStateBinding;
        this.overflowIcon = overflowIcon;
        // findViewById searches the whole tree below _root and returns null when no view has the
        // id, so mainInfoLin, layoutResetOngoingCall and optionsIcon, which carry no @NonNull, may
        // be null and need a check before use. _root must already hold the inflated layout when
        // this runs.
        this.mainInfoLin = _root.findViewById(com.dormeren.smartms.R.id.main_info_lin);
        // No lookup here: the field points at the same view object as callLayout, so a listener or
        // visibility set through either name applies to that one row.
        this.callButtonLin = callLayout;
        this.layoutResetOngoingCall = _root.findViewById(com.dormeren.smartms.R.id.layout_reset_ongoing_call);
        this.optionsIcon = _root.findViewById(com.dormeren.smartms.R.id.options_icon);
    }

    /**
     * Every setter takes a nullable value; how that value is shown, and whether it ends up in one
     * of the public fields below, is decided by the implementing subclass.
     */
    public abstract void setFavorite(@Nullable Boolean favorite);

    public abstract void setName(@Nullable String name);

    public abstract void setSubscriberDetails(@Nullable STWSubscriberDetails subscriberDetails);

    public abstract void setBlocked(@Nullable Boolean blocked);

    public abstract void setVisible(@Nullable Boolean visible);

    public abstract void setPhone(@Nullable STWPhone phone);

    public abstract void setEmail(@Nullable String email);

    public abstract void setContact(@Nullable ContactActionsViewModel contact);

    // variables

    public Boolean favorite;
    public String name;
    public STWSubscriberDetails subscriberDetails;
    public Boolean showActions;
    public Boolean showAvatar;
    public STWPhone phone;
    public String email;
    public ContactActionsViewModel contact;
    public static final int STATE_DEFAULT = 0;

    public static ContactDetailsBaseBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // inflateInternal inflates the layout into root, attaching only when attachToRoot is true,
        // and asks the data-binding mapper for the binding class registered for that layout; the
        // result is returned as this type, so a mapping to some other class fails with a
        // ClassCastException. getDefaultComponent gives whatever component was set globally
        // through DataBindingUtil, which may be null.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_contact_business_detail_kt, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
