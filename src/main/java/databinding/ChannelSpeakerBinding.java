package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

/** View binding of the channel_speaker layout (HighPriorityChannelSpeakerView), bound to its root. */
public final class ChannelSpeakerBinding implements ViewBinding {
    public final View rootView;
    /** Who is speaking on the busy channel. */
    public final TextView speakerName;
    /** The busy channel's name. */
    public final TextView channelName;

    private ChannelSpeakerBinding(View rootView) {
        this.rootView = rootView;
        this.speakerName = rootView.findViewById(com.dormeren.smartms.R.id.channel_speaker_name);
        this.channelName = rootView.findViewById(com.dormeren.smartms.R.id.channel_speaker_channel_name);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ChannelSpeakerBinding bind(View rootView) {
        return new ChannelSpeakerBinding(rootView);
    }
}
