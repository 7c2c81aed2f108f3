package app.ui.places;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the receive-emergency-alert screen (ReceiveEmergencyAlertActivity), under the
 * field names its readers use: the alerter's picture, name, alert type and message, and the call,
 * conversation, close and map buttons (ReceiveEmergencyClickListener indexes 0 to 3) plus the call
 * button whose visibility CallButtonVisibilityCollector drives.
 */
public final class PlacesBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /** The alert message; its margins follow the system insets. */
    @NonNull
    public final TextView dividerNearby;
    /** The alerter's name. */
    @NonNull
    public final TextView mapPlaceLayout;
    /** The alert type (the default emergency title when the alert has none). */
    @NonNull
    public final TextView parentLayout;
    /** The alerter's picture. */
    @NonNull
    public final ImageView progressBar;
    /** Call the alerter (shown while VoIP calls are allowed). */
    @NonNull
    public final View textNearby;
    /** Open the emergency conversation. */
    @NonNull
    public final View textTip;
    /** Close the alert. */
    @NonNull
    public final View shareButton;
    /** Show the alerter on the map (dispatchers only). */
    @NonNull
    public final View mapImageView;
    @NonNull
    public final View callBtn;

    private PlacesBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dividerNearby,
            @NonNull TextView mapPlaceLayout, @NonNull TextView parentLayout, @NonNull ImageView progressBar,
            @NonNull View textNearby, @NonNull View textTip, @NonNull View shareButton,
            @NonNull View mapImageView, @NonNull View callBtn) {
        this.rootView = rootView;
        this.dividerNearby = dividerNearby;
        this.mapPlaceLayout = mapPlaceLayout;
        this.parentLayout = parentLayout;
        this.progressBar = progressBar;
        this.textNearby = textNearby;
        this.textTip = textTip;
        this.shareButton = shareButton;
        this.mapImageView = mapImageView;
        this.callBtn = callBtn;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlacesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlacesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_receive_emergency_alert, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlacesBinding bind(@NonNull View rootView) {
        int id = R.id.message_emergency;
        missing: {
            TextView dividerNearby = rootView.findViewById(id);
            if (dividerNearby == null) break missing;
            id = R.id.alert_title;
            TextView mapPlaceLayout = rootView.findViewById(id);
            if (mapPlaceLayout == null) break missing;
            id = R.id.txt_info_emergency;
            TextView parentLayout = rootView.findViewById(id);
            if (parentLayout == null) break missing;
            id = R.id.avatar;
            ImageView progressBar = rootView.findViewById(id);
            if (progressBar == null) break missing;
            id = R.id.emergency_call_button;
            View textNearby = rootView.findViewById(id);
            if (textNearby == null) break missing;
            id = R.id.go_to_conversation_btn;
            View textTip = rootView.findViewById(id);
            if (textTip == null) break missing;
            id = R.id.btn_cancel_emergency;
            View shareButton = rootView.findViewById(id);
            if (shareButton == null) break missing;
            id = R.id.btnMapShare;
            View mapImageView = rootView.findViewById(id);
            if (mapImageView == null) break missing;
            id = R.id.alert_call_button;
            View callBtn = rootView.findViewById(id);
            if (callBtn == null) break missing;
            return new PlacesBinding((ConstraintLayout) rootView, dividerNearby, mapPlaceLayout, parentLayout,
                    progressBar, textNearby, textTip, shareButton, mapImageView, callBtn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
