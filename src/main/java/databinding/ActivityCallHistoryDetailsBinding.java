package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

/** View binding of the activity_call_history_details layout. */
public final class ActivityCallHistoryDetailsBinding implements ViewBinding {
    public final View rootView;
    public final RecyclerView contactList;
    public final TextView titleText;
    public final TextView subtitleText;
    public final Toolbar toolbar;
    public final ImageView avatarImage;
    /** The layout variable contact. */
    @Nullable
    public STWSingleContact contact;

    private ActivityCallHistoryDetailsBinding(View rootView) {
        this.rootView = rootView;
        this.contactList = rootView.findViewById(R.id.contact_list);
        this.titleText = rootView.findViewById(R.id.title_text);
        this.subtitleText = rootView.findViewById(R.id.subtitle_text);
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.avatarImage = rootView.findViewById(R.id.avatar_image);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityCallHistoryDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCallHistoryDetailsBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_call_history_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCallHistoryDetailsBinding bind(View rootView) {
        return new ActivityCallHistoryDetailsBinding(rootView);
    }
}
