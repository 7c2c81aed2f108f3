package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/**
 * View binding of the activity_mdm layout (MDMActivity): the app logo, the loading state (progress
 * and text) and the activation part shown once the MDM configuration is received.
 */
public final class ActivityMdmBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final ImageView appLogoIcon;
    public final LinearLayout stateContainer;
    public final ProgressBar activityMdmLoadingProgress;
    public final TextView progressText;
    public final LinearLayout mdmActivationContainer;

    private ActivityMdmBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.appLogoIcon = rootView.findViewById(R.id.app_logo_icon);
        this.stateContainer = rootView.findViewById(R.id.state_container);
        this.activityMdmLoadingProgress = rootView.findViewById(R.id.activity_mdm_loading_progress);
        this.progressText = rootView.findViewById(R.id.progress_text);
        this.mdmActivationContainer = rootView.findViewById(R.id.mdm_activation_container);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityMdmBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMdmBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_mdm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMdmBinding bind(View rootView) {
        return new ActivityMdmBinding(rootView);
    }
}
