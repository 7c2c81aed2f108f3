package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/**
 * View binding of the activity_process_recipient_list layout (ProcessRecipientListActivity): the
 * toolbar, the list of the process recipients and the loading bar.
 */
public final class ActivityProcessRecipientListBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;

    private ActivityProcessRecipientListBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.recyclerView = rootView.findViewById(R.id.recipients_recycler_view);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityProcessRecipientListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityProcessRecipientListBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_process_recipient_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityProcessRecipientListBinding bind(View rootView) {
        return new ActivityProcessRecipientListBinding(rootView);
    }
}
