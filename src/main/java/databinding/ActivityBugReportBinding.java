package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/** View binding of the activity_bug_report layout (BugReportActivity). */
public final class ActivityBugReportBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final FrameLayout emergencyBarContainer;
    /** The content column under the toolbar: logo, app name, attachment grid and upload button. */
    public final LinearLayout layout;
    public final ImageView appLogoIcon;
    public final TextView appNameText;
    public final RecyclerView recyclerView;
    public final Button uploadButton;
    /** The report's description and its send button (BugReportClickListener). */
    public final EditText descriptionInput;
    public final Button sendButton;

    private ActivityBugReportBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.emergencyBarContainer = rootView.findViewById(R.id.emergency_bar_container);
        this.layout = rootView.findViewById(R.id.layout);
        this.appLogoIcon = rootView.findViewById(R.id.app_logo_icon);
        this.appNameText = rootView.findViewById(R.id.app_name_text);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.uploadButton = rootView.findViewById(R.id.upload_button);
        this.descriptionInput = rootView.findViewById(R.id.description);
        this.sendButton = rootView.findViewById(R.id.submit_button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityBugReportBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityBugReportBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_bug_report, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityBugReportBinding bind(View rootView) {
        return new ActivityBugReportBinding(rootView);
    }
}
