package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.BaseSearchViewDark;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Abstract binding of layout activity_my_business_contact_selection (the MyBusiness contact
 * selection screen: search, previous-recipients row, contact list, floating menu and the video
 * streaming header include), bound by VideoStreamingBinding2; fields in its constructor order,
 * named as MBContactSelectionActivity reads them (the header include is headerBinding, as
 * VideoStreamingBinding2 reads it).
 */
public abstract class VideoStreamingBaseBinding extends ViewDataBinding {

    public final LinearLayout centerPanel;
    public final AppCompatImageView btnDisplayPreviousRecipients;
    public final MBFloatingMenu floatingMenu;
    public final CustomFontTextView txtSelectPreviousRecipients;
    public final BaseSearchViewDark searchView;
    public final ConstraintLayout layoutSelectPreviousRecipients;
    public final AppCompatCheckBox checkRecipients;
    public final Toolbar toolbar;
    public final VideoStreamingHeaderBinding headerBinding;
    public final FastScrollRecyclerView recyclerContacts;

    protected VideoStreamingBaseBinding(Object bindingComponent, View root,
            LinearLayout centerPanel,
            AppCompatImageView btnDisplayPreviousRecipients,
            MBFloatingMenu floatingMenu,
            CustomFontTextView txtSelectPreviousRecipients,
            BaseSearchViewDark searchView,
            ConstraintLayout layoutSelectPreviousRecipients,
            AppCompatCheckBox checkRecipients,
            Toolbar toolbar,
            VideoStreamingHeaderBinding headerBinding,
            FastScrollRecyclerView recyclerContacts) {
        // One observed field: the included header binding (local field 0).
        super(bindingComponent, root, 1);
        this.centerPanel = centerPanel;
        this.btnDisplayPreviousRecipients = btnDisplayPreviousRecipients;
        this.floatingMenu = floatingMenu;
        this.txtSelectPreviousRecipients = txtSelectPreviousRecipients;
        this.searchView = searchView;
        this.layoutSelectPreviousRecipients = layoutSelectPreviousRecipients;
        this.checkRecipients = checkRecipients;
        this.toolbar = toolbar;
        this.headerBinding = headerBinding;
        this.recyclerContacts = recyclerContacts;
    }

    @NonNull
    public static VideoStreamingBaseBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_my_business_contact_selection, null,
                false, DataBindingUtil.getDefaultComponent());
    }
}
