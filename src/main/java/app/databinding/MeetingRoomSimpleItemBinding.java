package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of one meeting room row without actions (layout item_meeting_room_simple): the
 * clickable container with the name, creation time, link and access type; used by
 * app.meetingroom3.MeetingRoomSimpleAdapter.
 */
public final class MeetingRoomSimpleItemBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final View container;

    @NonNull
    public final TextView labelView;

    @NonNull
    public final TextView dateView;

    @NonNull
    public final TextView linkView;

    @NonNull
    public final TextView typeView;

    private MeetingRoomSimpleItemBinding(@NonNull View rootView, @NonNull View container, @NonNull TextView labelView, @NonNull TextView dateView, @NonNull TextView linkView, @NonNull TextView typeView) {
        this.rootView = rootView;
        this.container = container;
        this.labelView = labelView;
        this.dateView = dateView;
        this.linkView = linkView;
        this.typeView = typeView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MeetingRoomSimpleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_meeting_room_simple, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MeetingRoomSimpleItemBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.container;
        View container = rootView.findViewById(id);
        if (container == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.label_view;
        TextView labelView = rootView.findViewById(id);
        if (labelView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.date_view;
        TextView dateView = rootView.findViewById(id);
        if (dateView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.link_view;
        TextView linkView = rootView.findViewById(id);
        if (linkView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.type_view;
        TextView typeView = rootView.findViewById(id);
        if (typeView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return new MeetingRoomSimpleItemBinding(rootView, container, labelView, dateView, linkView, typeView);
    }
}
