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
 * View binding of the activity_thread_search_kt layout (ThreadSearchActivityKt): the search
 * toolbar, the result list, its loading bar and the "no result" view.
 */
public final class ActivityThreadSearchKtBinding implements ViewBinding {
    public final View rootView;
    public final Toolbar tbSearch;
    public final RecyclerView rvConversations;
    public final ProgressBar pbLoadingContent;
    public final View vNoResultFound;

    private ActivityThreadSearchKtBinding(View rootView) {
        this.rootView = rootView;
        this.tbSearch = rootView.findViewById(R.id.tb_search);
        this.rvConversations = rootView.findViewById(R.id.rv_conversations);
        this.pbLoadingContent = rootView.findViewById(R.id.pb_loading_content);
        this.vNoResultFound = rootView.findViewById(R.id.v_no_result_found);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityThreadSearchKtBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityThreadSearchKtBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_thread_search_kt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityThreadSearchKtBinding bind(View rootView) {
        return new ActivityThreadSearchKtBinding(rootView);
    }
}
