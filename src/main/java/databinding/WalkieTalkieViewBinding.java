package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView;
import com.dormeren.smartms.call.features.walkietalkie.view.PushButtonView;
import com.dormeren.smartms.call.features.walkietalkie.view.WalkieTalkieStatusView;
import com.dormeren.smartms.ui.view.AnimatedVoiceVolumeDots;
import com.dormeren.smartms.ui.view.channel.HighPriorityChannelSpeakerView;
import com.dormeren.smartms.ui.view.voip.NetworkQualityIndicatorView;

/**
 * View binding of the walkie_talkie_view layout (VoIPWalkiesTalkieView), bound to the inflated
 * layout root.
 */
public final class WalkieTalkieViewBinding implements ViewBinding {
    public final View rootView;
    /** The layout's root FrameLayout (the container the audio output dialog attaches to). */
    public final FrameLayout rootLayout;
    /** Banner of a busy channel / high-priority speaker (channel_speaker). */
    public final HighPriorityChannelSpeakerView busyChannelView;
    /** Caller / message line above the controls. */
    public final VoipCallInfoTextView binderInfo;
    public final RecyclerView rvCallees;
    public final LinearLayout llEndCall;
    public final LinearLayout llControls;
    public final LinearLayout llCalleesName;
    public final ImageView ivCallAccept;
    public final ImageView ivOpenVideo;
    public final ImageView ivDispatcher;
    public final ImageView ivContactsLoaded;
    public final ImageView ivContactUpdate;
    public final ImageView ivContact;
    public final ImageView ivAudioOutput;
    public final ImageView ivAddParticipant;
    /** Voice level meter. */
    public final AnimatedVoiceVolumeDots audioLevelView;
    /** Network quality indicator. */
    public final NetworkQualityIndicatorView breakAndFairFrame;
    public final PushButtonView walkieTalkiePushButton;
    public final ImageView walkieTalkieBlurredImageBackground;
    /** Title / subtitle / connecting state line. */
    public final WalkieTalkieStatusView statusView;

    private WalkieTalkieViewBinding(View rootView) {
        this.rootView = rootView;
        this.rootLayout = (FrameLayout) rootView;
        this.busyChannelView = rootView.findViewById(R.id.busy_channel_view);
        this.binderInfo = rootView.findViewById(R.id.binder_info);
        this.rvCallees = rootView.findViewById(R.id.rv_callees);
        this.llEndCall = rootView.findViewById(R.id.ll_end_call);
        this.llControls = rootView.findViewById(R.id.ll_controls);
        this.llCalleesName = rootView.findViewById(R.id.ll_callees_name);
        this.ivCallAccept = rootView.findViewById(R.id.iv_call_accept);
        this.ivOpenVideo = rootView.findViewById(R.id.iv_open_video);
        this.ivDispatcher = rootView.findViewById(R.id.iv_dispatcher);
        this.ivContactsLoaded = rootView.findViewById(R.id.iv_contacts_loaded);
        this.ivContactUpdate = rootView.findViewById(R.id.iv_contact_update);
        this.ivContact = rootView.findViewById(R.id.iv_contact);
        this.ivAudioOutput = rootView.findViewById(R.id.iv_audio_output);
        this.ivAddParticipant = rootView.findViewById(R.id.iv_add_participant);
        this.audioLevelView = rootView.findViewById(R.id.audio_level_view);
        this.breakAndFairFrame = rootView.findViewById(R.id.break_and_fair_frame);
        this.walkieTalkiePushButton = rootView.findViewById(R.id.walkie_talkie_push_button);
        this.walkieTalkieBlurredImageBackground = rootView.findViewById(R.id.walkie_talkie_blurred_image_background);
        this.statusView = rootView.findViewById(R.id.status_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static WalkieTalkieViewBinding bind(View rootView) {
        return new WalkieTalkieViewBinding(rootView);
    }
}
