package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.BadgerView;

/**
 * View binding of the voip_channel_bottom_bar layout (VoipChannelBottomBarKt): the search,
 * favorite, direct mode and reach-back request buttons, the latter with its count badge.
 */
public final class VoipChannelBottomBarBinding implements ViewBinding {
    public final View rootView;
    public final ImageView searchButton;
    public final ImageView favoriteButton;
    public final ImageView directModeButton;
    public final View renvaVelRequestLayout;
    public final ImageView renvaVelRequestButton;
    public final BadgerView renvaVelRequestCount;

    private VoipChannelBottomBarBinding(View rootView) {
        this.rootView = rootView;
        this.searchButton = rootView.findViewById(R.id.search_button);
        this.favoriteButton = rootView.findViewById(R.id.favorite_button);
        this.directModeButton = rootView.findViewById(R.id.direct_mode_button);
        this.renvaVelRequestLayout = rootView.findViewById(R.id.renva_vel_request_layout);
        this.renvaVelRequestButton = rootView.findViewById(R.id.renva_vel_request_button);
        this.renvaVelRequestCount = rootView.findViewById(R.id.renva_vel_request_count);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static VoipChannelBottomBarBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.voip_channel_bottom_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VoipChannelBottomBarBinding bind(View rootView) {
        return new VoipChannelBottomBarBinding(rootView);
    }
}
