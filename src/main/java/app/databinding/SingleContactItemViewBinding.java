package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Plain view binding of layout single_contact_item_view (the company-contact row: name, avatar,
 * guest badge, presence, status, operational status, type and selection icons), as
 * SingleContactItemViewKt reads it; the views are the ones SingleContactItemView looks up by id.
 */
public final class SingleContactItemViewBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RelativeLayout backgroundView;
    @NonNull
    public final LinearLayout dimmedView;
    @NonNull
    public final BezelImageView contactItemIcon;
    @NonNull
    public final ImageView availabilityIcon;
    @NonNull
    public final CustomFontTextView nameText;
    @NonNull
    public final CustomFontTextView guestBadge;
    @NonNull
    public final ImageView selectionIcon;
    @NonNull
    public final ImageView typeIcon;
    @NonNull
    public final CustomFontTextView statusText;
    @NonNull
    public final TextView operationalStatusText;

    private SingleContactItemViewBinding(@NonNull LinearLayout rootView, @NonNull View view) {
        this.rootView = rootView;
        backgroundView = find(view, R.id.contact_name_container);
        dimmedView = find(view, R.id.presence_icon_layout);
        contactItemIcon = find(view, R.id.image);
        availabilityIcon = find(view, R.id.contact_presence_item);
        nameText = find(view, R.id.contact_name);
        guestBadge = find(view, R.id.tv_guest);
        selectionIcon = find(view, R.id.icon_selection);
        typeIcon = find(view, R.id.contact_type_item);
        statusText = find(view, R.id.contact_status);
        operationalStatusText = find(view, R.id.contact_operational_status);
    }

    @NonNull
    public static SingleContactItemViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.single_contact_item_view, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SingleContactItemViewBinding bind(@NonNull View rootView) {
        return new SingleContactItemViewBinding((LinearLayout) rootView, rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        return view;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
