package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSnakeInfo;

/**
 * Abstract binding of the process form screen (layout activity_process_form2, bound by
 * MyBusinessBinding); field names are those ProcessFormActivity reads, in MyBusinessBinding's
 * constructor order.
 */
public abstract class MyBusinessBaseBinding extends ViewDataBinding {

    public final MBFloatingMenu activityProcessFormFloatingMenu;
    public final CustomFontTextView activityProcessFormProcessNameLabel;
    public final TextView activityProcessFormProcessNameText;
    public final LinearLayout activityProcessFormHeader;
    public final MyBusinessAutoCompleteTextView activityProcessFormProcessNameEdit;
    public final CustomFontTextView activityProcessFormInfectedInfo;
    public final TextView activityProcessFormInitiator;
    public final CustomFontTextView activityProcessFormTakeLead;
    public final MyBusinessSectionsView activityProcessFormSections;
    public final RecyclerView activityProcessFormRecycler;
    public final MyBusinessSnakeInfo activityProcessFormSnakeInfo;
    public final Toolbar activityProcessFormToolbar;

    protected MyBusinessBaseBinding(Object bindingComponent, View root,
            MBFloatingMenu floatingMenu, CustomFontTextView processNameLabel, TextView processNameText,
            LinearLayout header, MyBusinessAutoCompleteTextView processNameEdit,
            CustomFontTextView infectedInfo, TextView initiator, CustomFontTextView takeLead,
            MyBusinessSectionsView sections, RecyclerView recycler, MyBusinessSnakeInfo snakeInfo,
            Toolbar toolbar) {
        // The layout observes no fields.
        super(bindingComponent, root, 0);
        this.activityProcessFormFloatingMenu = floatingMenu;
        this.activityProcessFormProcessNameLabel = processNameLabel;
        this.activityProcessFormProcessNameText = processNameText;
        this.activityProcessFormHeader = header;
        this.activityProcessFormProcessNameEdit = processNameEdit;
        this.activityProcessFormInfectedInfo = infectedInfo;
        this.activityProcessFormInitiator = initiator;
        this.activityProcessFormTakeLead = takeLead;
        this.activityProcessFormSections = sections;
        this.activityProcessFormRecycler = recycler;
        this.activityProcessFormSnakeInfo = snakeInfo;
        this.activityProcessFormToolbar = toolbar;
    }

    /** Inflates activity_process_form2 (DataBinderMapperImpl binds it to MyBusinessBinding). */
    @NonNull
    public static MyBusinessBaseBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_process_form2, null, false,
                DataBindingUtil.getDefaultComponent());
    }
}
