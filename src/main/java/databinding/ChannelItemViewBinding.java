package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.ptt.view.PttButtonView;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import com.dormeren.smartms.ui.view.SwSwitch;

/** View binding of the channel_item_view layout. */
public final class ChannelItemViewBinding implements ViewBinding {
    public final View rootView;
    public final TextView tvSessionContactsInfo;
    public final TextView tvSessionTimeTaken;
    public final TextView tvPriorityLevel;
    public final TextView tvConnectedChannelName;
    public final TextView tvChannelLastOnChatTimeOrContactNumber;
    public final TextView conferenceHeader;
    public final TextView label;
    public final ImageView channelItemIconContactTalking;
    public final ImageView ivSessionImageStatus;
    public final ImageView ivLinkedChannel;
    public final ImageView ivVisitor;
    public final ImageView checkedIcon;
    public final View layoutChannel;
    public final View layoutOffline;
    public final AutoReconnectView layoutReconnecting;
    public final PttButtonView btnPtt;
    public final TextView btnAinaPtt;
    public final SwSwitch stwSwitch;
    public final View btnStopAlert;
    public final CompoundButton btnChannelSelection;

    private ChannelItemViewBinding(View rootView) {
        this.rootView = rootView;
        this.tvSessionContactsInfo = rootView.findViewById(R.id.tv_session_contacts_info);
        this.tvSessionTimeTaken = rootView.findViewById(R.id.tv_session_time_taken);
        this.tvPriorityLevel = rootView.findViewById(R.id.tv_priority_level);
        this.tvConnectedChannelName = rootView.findViewById(R.id.tv_connected_channel_name);
        this.tvChannelLastOnChatTimeOrContactNumber = rootView.findViewById(R.id.tv_channel_last_on_chat_time_or_contact_number);
        this.conferenceHeader = rootView.findViewById(R.id.conference_header);
        this.label = rootView.findViewById(R.id.label);
        this.channelItemIconContactTalking = rootView.findViewById(R.id.channel_item_icon_contact_talking);
        this.ivSessionImageStatus = rootView.findViewById(R.id.iv_session_image_status);
        this.ivLinkedChannel = rootView.findViewById(R.id.iv_linked_channel);
        this.ivVisitor = rootView.findViewById(R.id.iv_visitor);
        this.checkedIcon = rootView.findViewById(R.id.checked_icon);
        this.layoutChannel = rootView.findViewById(R.id.layout_channel);
        this.layoutOffline = rootView.findViewById(R.id.layout_offline);
        this.layoutReconnecting = rootView.findViewById(R.id.layout_reconnecting);
        this.btnPtt = rootView.findViewById(R.id.btn_ptt);
        this.btnAinaPtt = rootView.findViewById(R.id.btn_aina_ptt);
        this.stwSwitch = rootView.findViewById(R.id.stw_switch);
        this.btnStopAlert = rootView.findViewById(R.id.btn_stop_alert);
        this.btnChannelSelection = rootView.findViewById(R.id.btn_channel_selection);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ChannelItemViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChannelItemViewBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.channel_item_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChannelItemViewBinding bind(View rootView) {
        return new ChannelItemViewBinding(rootView);
    }
}
