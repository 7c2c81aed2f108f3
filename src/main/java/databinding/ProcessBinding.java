package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.mybusiness.CustomDatePiker;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessPriorityView;
import com.dormeren.smartms.ui.view.mybusiness.ProcessRepeatDaysMultiCheckView;

/** View binding of the process layout (the process options screen). */
public final class ProcessBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final ScrollView processOptionsScrollView;
    public final CustomDatePiker pickExpirationDate;
    public final CustomDatePiker pickProcessExpirationDate;
    public final CustomDatePiker pickRepeatDate;
    public final Spinner pickRepetitionType;
    public final Spinner processRepeatSpinner;
    public final View datePicker;
    public final ProcessRepeatDaysMultiCheckView repeatDaysView;
    /** The repeat row, its details container, the repeat on/off switch and the repeat summary. */
    public final View repeatLayout;
    public final View repeatDetailsLayout;
    public final CompoundButton repeatSwitch;
    public final TextView summaryText;
    /** The process priority picker (the options screen's MyBusinessPriorityView). */
    public final MyBusinessPriorityView priorityView;

    private ProcessBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.processOptionsScrollView = rootView.findViewById(R.id.process_options_scroll_view);
        this.pickExpirationDate = rootView.findViewById(R.id.pick_expiration_date);
        this.pickProcessExpirationDate = rootView.findViewById(R.id.pick_process_expiration_date);
        this.pickRepeatDate = rootView.findViewById(R.id.pick_repeat_date);
        this.pickRepetitionType = rootView.findViewById(R.id.pick_repetition_type);
        this.processRepeatSpinner = rootView.findViewById(R.id.process_repeat_spinner);
        this.datePicker = rootView.findViewById(R.id.date_picker);
        this.repeatDaysView = rootView.findViewById(R.id.repeat_days_view);
        this.repeatLayout = rootView.findViewById(R.id.repeat_layout);
        this.repeatDetailsLayout = rootView.findViewById(R.id.repeat_details_layout);
        this.repeatSwitch = rootView.findViewById(R.id.repeat_switch);
        this.summaryText = rootView.findViewById(R.id.summary_text);
        this.priorityView = rootView.findViewById(R.id.activity_my_business_options_priority_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ProcessBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ProcessBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.process, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProcessBinding bind(View rootView) {
        return new ProcessBinding(rootView);
    }
}
