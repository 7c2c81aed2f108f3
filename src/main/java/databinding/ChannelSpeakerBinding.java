package databinding;

import android.view.View;
import androidx.viewbinding.ViewBinding;

/** View binding of the channel_speaker layout (HighPriorityChannelSpeakerView), bound to its root. */
public final class ChannelSpeakerBinding implements ViewBinding {
    public final View rootView;

    private ChannelSpeakerBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ChannelSpeakerBinding bind(View rootView) {
        return new ChannelSpeakerBinding(rootView);
    }
}
