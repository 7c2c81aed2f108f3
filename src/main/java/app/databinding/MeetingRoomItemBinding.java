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
 * View binding of one meeting room row with its actions (layout item_meeting_room): name, creation
 * date, link and access type, and the share / copy / edit / delete buttons; used by
 * app.meetingroom3.MeetingRoomAdapter.
 */
public final class MeetingRoomItemBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView labelView;

    @NonNull
    public final TextView dateView;

    @NonNull
    public final TextView linkView;

    @NonNull
    public final TextView typeView;

    @NonNull
    public final View shareButton;

    @NonNull
    public final View copyButton;

    @NonNull
    public final View editButton;

    @NonNull
    public final View deleteButton;

    private MeetingRoomItemBinding(@NonNull View rootView, @NonNull TextView labelView, @NonNull TextView dateView, @NonNull TextView linkView, @NonNull TextView typeView, @NonNull View shareButton, @NonNull View copyButton, @NonNull View editButton, @NonNull View deleteButton) {
        this.rootView = rootView;
        this.labelView = labelView;
        this.dateView = dateView;
        this.linkView = linkView;
        this.typeView = typeView;
        this.shareButton = shareButton;
        this.copyButton = copyButton;
        this.editButton = editButton;
        this.deleteButton = deleteButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MeetingRoomItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_meeting_room, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MeetingRoomItemBinding bind(@NonNull View rootView) {
        int id;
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
        id = R.id.share_button;
        View shareButton = rootView.findViewById(id);
        if (shareButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.copy_button;
        View copyButton = rootView.findViewById(id);
        if (copyButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.edit_button;
        View editButton = rootView.findViewById(id);
        if (editButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        id = R.id.delete_button;
        View deleteButton = rootView.findViewById(id);
        if (deleteButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return new MeetingRoomItemBinding(rootView, labelView, dateView, linkView, typeView, shareButton, copyButton, editButton, deleteButton);
    }
}
