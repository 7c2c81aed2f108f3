package com.dormeren.smartms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the meeting room search screen (layout activity_search_meeting_room), used by
 * SearchMeetingRoomActivity: each view is looked up once by its id.
 */
public final class ActivitySearchMeetingRoomBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final SearchView searchView;
    public final RecyclerView recyclerView;
    public final TextView emptyView;

    private ActivitySearchMeetingRoomBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.searchView = find(rootView, R.id.search_view);
        this.recyclerView = find(rootView, R.id.recycler_view);
        this.emptyView = find(rootView, R.id.empty_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivitySearchMeetingRoomBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_search_meeting_room, null, false));
    }

    public static ActivitySearchMeetingRoomBinding bind(View root) {
        return new ActivitySearchMeetingRoomBinding((LinearLayout) root);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return (T) view;
    }
}
