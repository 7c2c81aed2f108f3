package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;

/**
 * View binding of the instant_replay layout (InstantReplayItemView): one replayable burst with its
 * speaker name, start time, duration, play button and progress bar.
 */
public final class InstantReplayBinding implements ViewBinding {
    public final View rootView;
    public final TextView displayNameText;
    public final TextView startTimeText;
    public final TextView durationText;
    public final ImageView playButton;
    public final SeekBar seekBar;

    private InstantReplayBinding(View rootView) {
        this.rootView = rootView;
        this.displayNameText = rootView.findViewById(R.id.display_name_text);
        this.startTimeText = rootView.findViewById(R.id.start_time_text);
        this.durationText = rootView.findViewById(R.id.duration_text);
        this.playButton = rootView.findViewById(R.id.play_button);
        this.seekBar = rootView.findViewById(R.id.seek_bar);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static InstantReplayBinding bind(View rootView) {
        return new InstantReplayBinding(rootView);
    }
}
