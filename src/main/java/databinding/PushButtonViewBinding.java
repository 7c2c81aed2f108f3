package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.CustomAppCompatImageButton;

/** View binding of the push_button_view layout. */
public final class PushButtonViewBinding implements ViewBinding {
    public final View rootView;
    public final TextView pttText;
    public final View pttActionOverlay;
    public final ImageView pttContainer;
    public final ProgressBar progress;
    public final View pttTailTimeContainer;
    public final TextView queueStateText;
    public final ImageView queueStateImage;
    public final View pttSpeakingLayout;
    public final View pttCircleImage;
    public final View pttBubble;
    public final CustomAppCompatImageButton walkieTalkieInstantReplayButton;
    public final CustomAppCompatImageButton walkieTalkiePushImageButtonListening;
    public final View pttStatusImage;

    private PushButtonViewBinding(View rootView) {
        this.rootView = rootView;
        this.pttText = rootView.findViewById(R.id.ptt_text);
        this.pttActionOverlay = rootView.findViewById(R.id.ptt_action_overlay);
        this.pttContainer = rootView.findViewById(R.id.ptt_container);
        this.progress = rootView.findViewById(R.id.progress);
        this.pttTailTimeContainer = rootView.findViewById(R.id.ptt_tail_time_container);
        this.queueStateText = rootView.findViewById(R.id.queue_state_text);
        this.queueStateImage = rootView.findViewById(R.id.queue_state_image);
        this.pttSpeakingLayout = rootView.findViewById(R.id.ptt_speaking_layout);
        this.pttCircleImage = rootView.findViewById(R.id.ptt_circle_image);
        this.pttBubble = rootView.findViewById(R.id.ptt_bubble);
        this.walkieTalkieInstantReplayButton = rootView.findViewById(R.id.walkie_talkie_instant_replay_button);
        this.walkieTalkiePushImageButtonListening = rootView.findViewById(R.id.walkie_talkie_push_image_button_listening);
        this.pttStatusImage = rootView.findViewById(R.id.ptt_status_image);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PushButtonViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PushButtonViewBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.push_button_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PushButtonViewBinding bind(View rootView) {
        return new PushButtonViewBinding(rootView);
    }
}
