package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessBottomBar;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;

/**
 * View binding of the activity_process_form_history layout (ProcessFormHistoryActivity, a past
 * version of a process form): the header rows that ProcessFormHistoryCollector fills, the sections
 * strip, the form's block list and the history bottom bar.
 */
public final class ActivityProcessFormHistoryBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final TextView dateView;
    public final TextView recipientsLabel;
    public final TextView recipientNamesView;
    public final TextView processNameView;
    public final TextView scheduleLabel;
    public final TextView scheduleInfoView;
    public final MyBusinessSectionsView sectionsView;
    public final RecyclerView recyclerView;
    public final MyBusinessProcessBottomBar bottomBar;

    private ActivityProcessFormHistoryBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.dateView = rootView.findViewById(R.id.date_view);
        this.recipientsLabel = rootView.findViewById(R.id.recipients_label);
        this.recipientNamesView = rootView.findViewById(R.id.recipient_names_view);
        this.processNameView = rootView.findViewById(R.id.process_name_view);
        this.scheduleLabel = rootView.findViewById(R.id.schedule_label);
        this.scheduleInfoView = rootView.findViewById(R.id.schedule_info_view);
        this.sectionsView = rootView.findViewById(R.id.sections_view);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.bottomBar = rootView.findViewById(R.id.bottom_bar);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityProcessFormHistoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityProcessFormHistoryBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_process_form_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityProcessFormHistoryBinding bind(View rootView) {
        return new ActivityProcessFormHistoryBinding(rootView);
    }
}
