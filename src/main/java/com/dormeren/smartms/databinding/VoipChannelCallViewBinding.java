package com.dormeren.smartms.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView;
import com.dormeren.smartms.call.features.walkietalkie.view.PushButtonView;
import com.dormeren.smartms.ui.view.SwSwitch;

/**
 * View binding of the channel call view (layout voip_channel_call_view), used by VoIPChannelCallView:
 * each view is looked up once by its id.
 */
public final class VoipChannelCallViewBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final VoipCallInfoTextView callInfoText;
    public final TextView channelName;
    public final ImageView linkedChannelIcon;
    public final SwSwitch channelToggle;
    public final AppCompatImageButton optionsMenuButton;
    public final AppCompatImageButton directModeButton;
    public final AppCompatImageButton emergencyEndButton;
    public final AppCompatImageButton endCallButton;
    public final AppCompatImageButton audioOutputButton;
    public final FrameLayout emergencyWidgetContainer;
    public final PushButtonView pushButton;

    private VoipChannelCallViewBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.callInfoText = find(rootView, R.id.call_info_text);
        this.channelName = find(rootView, R.id.channel_name);
        this.linkedChannelIcon = find(rootView, R.id.linked_channel_icon);
        this.channelToggle = find(rootView, R.id.channel_toggle);
        this.optionsMenuButton = find(rootView, R.id.options_menu_button);
        this.directModeButton = find(rootView, R.id.direct_mode_button);
        this.emergencyEndButton = find(rootView, R.id.emergency_end_button);
        this.endCallButton = find(rootView, R.id.end_call_button);
        this.audioOutputButton = find(rootView, R.id.iv_audio_output);
        this.emergencyWidgetContainer = find(rootView, R.id.emergency_widget_container);
        this.pushButton = find(rootView, R.id.channel_push_button);
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static VoipChannelCallViewBinding bind(View root) {
        return new VoipChannelCallViewBinding((RelativeLayout) root);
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
