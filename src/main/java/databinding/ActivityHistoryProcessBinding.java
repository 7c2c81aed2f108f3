package databinding;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the process history screen (activity_history_process): the progress bar, the
 * history list and the toolbar under a RelativeLayout root. ProcessHistoryActivity looks the views
 * up itself and hands them in.
 */
public final class ActivityHistoryProcessBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;

    public ActivityHistoryProcessBinding(RelativeLayout rootView, ProgressBar progressBar, RecyclerView recyclerView, Toolbar toolbar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
