package com.dormeren.smartms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * View binding of one received reach-back request row (layout renva_vel_request_item_view), used by
 * RenvaVelRequestItemView: each view is looked up once by its id.
 */
public final class RenvaVelRequestItemViewBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final CustomFontTextView titleText;
    public final CustomFontTextView subtitleText;
    public final CustomFontTextView descriptionText;
    public final CustomFontTextView priorityText;
    public final AppCompatImageView deleteButton;
    public final AppCompatImageView pushButton;

    private RenvaVelRequestItemViewBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.titleText = find(rootView, R.id.title_text);
        this.subtitleText = find(rootView, R.id.subtitle_text);
        this.descriptionText = find(rootView, R.id.description_text);
        this.priorityText = find(rootView, R.id.priority_text);
        this.deleteButton = find(rootView, R.id.delete_button);
        this.pushButton = find(rootView, R.id.push_button);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Inflates the row into the parent (which must not be null) and binds its views. */
    public static RenvaVelRequestItemViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.renva_vel_request_item_view, parent, false);
        parent.addView(root);
        return bind(root);
    }

    public static RenvaVelRequestItemViewBinding bind(View root) {
        return new RenvaVelRequestItemViewBinding((LinearLayout) root);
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
