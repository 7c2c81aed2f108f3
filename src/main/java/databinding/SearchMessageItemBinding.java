package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/** View binding of the search_message_item layout: one message row of the message search results. */
public final class SearchMessageItemBinding implements ViewBinding {
    public final View rootView;
    public final TextView searchMessageTitle;
    public final TextView searchMessageDate;
    public final TextView searchMessageContent;
    public final ImageView searchMessageAttachmentPreview;

    private SearchMessageItemBinding(View rootView) {
        this.rootView = rootView;
        this.searchMessageTitle = rootView.findViewById(R.id.search_message_title);
        this.searchMessageDate = rootView.findViewById(R.id.search_message_date);
        this.searchMessageContent = rootView.findViewById(R.id.search_message_content);
        this.searchMessageAttachmentPreview = rootView.findViewById(R.id.search_message_attachment_preview);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static SearchMessageItemBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.search_message_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SearchMessageItemBinding bind(View rootView) {
        return new SearchMessageItemBinding(rootView);
    }
}
