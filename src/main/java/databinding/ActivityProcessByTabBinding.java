package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/**
 * View binding of the activity_process_by_tab layout (ProcessByTabActivity): the toolbar and the
 * container that shows the process list or the filter options.
 */
public final class ActivityProcessByTabBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbarMain;
    public final FrameLayout containerMain;

    private ActivityProcessByTabBinding(View rootView) {
        this.rootView = rootView;
        this.toolbarMain = rootView.findViewById(R.id.toolbar_main);
        this.containerMain = rootView.findViewById(R.id.container_main);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityProcessByTabBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityProcessByTabBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_process_by_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityProcessByTabBinding bind(View rootView) {
        return new ActivityProcessByTabBinding(rootView);
    }
}
