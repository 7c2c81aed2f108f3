package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.messaging.view.MessageSearchView;

/**
 * View binding of the activity_search_conversation layout (SearchConversationActivity): the
 * message search view and the result list.
 */
public final class ActivitySearchConversationBinding implements ViewBinding {
    public final View rootView;
    public final MessageSearchView messageSearchView;
    public final RecyclerView recyclerView;

    private ActivitySearchConversationBinding(View rootView) {
        this.rootView = rootView;
        this.messageSearchView = rootView.findViewById(R.id.message_search_view);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivitySearchConversationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySearchConversationBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_search_conversation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySearchConversationBinding bind(View rootView) {
        return new ActivitySearchConversationBinding(rootView);
    }
}
