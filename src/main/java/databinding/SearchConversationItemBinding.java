package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/** View binding of the search_conversation_item layout: one conversation row of the message search results. */
public final class SearchConversationItemBinding implements ViewBinding {
    public final View rootView;
    public final CustomFontTextView searchConversationTitle;
    public final TextView searchConversationParticipants;
    public final TextView searchConversationDate;

    private SearchConversationItemBinding(View rootView) {
        this.rootView = rootView;
        this.searchConversationTitle = rootView.findViewById(R.id.search_conversation_title);
        this.searchConversationParticipants = rootView.findViewById(R.id.search_conversation_participants);
        this.searchConversationDate = rootView.findViewById(R.id.search_conversation_date);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static SearchConversationItemBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.search_conversation_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SearchConversationItemBinding bind(View rootView) {
        return new SearchConversationItemBinding(rootView);
    }
}
