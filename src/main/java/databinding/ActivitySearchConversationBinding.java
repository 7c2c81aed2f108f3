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
 * message search view, the result list and the search filter chips with their group.
 */
public final class ActivitySearchConversationBinding implements ViewBinding {
    public final View rootView;
    public final MessageSearchView messageSearchView;
    public final RecyclerView recyclerView;
    public final View filtersChipGroup;
    public final View unreadChip;
    public final View photosChip;
    public final View videosChip;
    public final View audiosChip;
    public final View linksChip;
    public final View documentsChip;

    private ActivitySearchConversationBinding(View rootView) {
        this.rootView = rootView;
        this.messageSearchView = rootView.findViewById(R.id.message_search_view);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.filtersChipGroup = rootView.findViewById(R.id.filtersChipGroup);
        this.unreadChip = rootView.findViewById(R.id.unreadChip);
        this.photosChip = rootView.findViewById(R.id.photosChip);
        this.videosChip = rootView.findViewById(R.id.videosChip);
        this.audiosChip = rootView.findViewById(R.id.audiosChip);
        this.linksChip = rootView.findViewById(R.id.linksChip);
        this.documentsChip = rootView.findViewById(R.id.documentsChip);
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
