package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.dialer.DialerKeyboardView;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;
import com.dormeren.smartms.ui.view.AnimatedVoiceVolumeDots;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import com.dormeren.smartms.ui.view.voip.NetworkQualityIndicatorView;

/**
 * View binding of the one-to-one call screen (layout call_fragment), shared by the live call views:
 * each view is looked up once by its id.
 */
public final class CallFragmentBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final ImageView blurredImageContactCall;
    public final LinearLayout overlayLayout;
    public final ScrollView scrollView;
    public final LinearLayout contentLayout;
    public final TextView titleText;
    public final TextView nameText;
    public final TextView durationText;
    public final TextView secondaryText;
    public final TextView tertiaryText;
    public final TextView statusText;
    public final TextView callStatusText;
    public final AnimatedTheeDotsView typingDots;
    public final AnimatedVoiceVolumeDots voiceVolumeDots;
    public final NetworkQualityIndicatorView networkIndicator;
    public final AutoReconnectView reconnectView;
    public final AutoReconnectView reconnectIndicator;
    public final ImageView profileImage;
    public final ImageView originalImageContactCall;
    public final LinearLayout voipDoubleContactContainer;
    public final ImageView firstImageContactCall;
    public final ImageView secondImageContactCall;
    public final LinearLayout controlsLayout;
    public final LinearLayout buttonsContainer;
    public final AppCompatImageButton micButton;
    public final AppCompatImageButton muteButton;
    public final AppCompatImageButton speakerButton;
    public final AppCompatImageButton holdButton;
    public final AppCompatImageButton videoButton;
    public final AppCompatImageButton cameraButton;
    public final AppCompatImageButton recordButton;
    public final AppCompatImageButton addCallButton;
    public final AppCompatImageButton transferButton;
    public final AppCompatImageButton moreButton;
    public final AppCompatImageButton backButton;
    public final AppCompatImageButton endCallButton;
    public final FrameLayout keypadContainer;
    public final FrameLayout voipCallDialerDtmf;
    public final DialerKeyboardView dialerKeyboard;
    /** The dialed DTMF keys, typed in by the dialer; keyInput is its second name (DispatchListener's key handler). */
    public final EditText voipCallDialerInput;
    public final EditText keyInput;
    /** Second names of videoButton / footerLayout: the dialer toggle and the call controls it swaps with the DTMF pad (as VoIPLiveCallView.setViewInOnResume pairs them), read by DispatchingClickListener. */
    public final AppCompatImageButton voipCallDialer;
    public final LinearLayout voipCallControls;
    public final LinearLayout footerLayout;

    private CallFragmentBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.blurredImageContactCall = find(rootView, R.id.blurred_image_contact_call);
        this.overlayLayout = find(rootView, R.id.overlay_layout);
        this.scrollView = find(rootView, R.id.scroll_view);
        this.contentLayout = find(rootView, R.id.content_layout);
        this.titleText = find(rootView, R.id.title_text);
        this.nameText = find(rootView, R.id.name_text);
        this.durationText = find(rootView, R.id.duration_text);
        this.secondaryText = find(rootView, R.id.secondary_text);
        this.tertiaryText = find(rootView, R.id.tertiary_text);
        this.statusText = find(rootView, R.id.status_text);
        this.callStatusText = find(rootView, R.id.call_status_text);
        this.typingDots = find(rootView, R.id.typing_dots);
        this.voiceVolumeDots = find(rootView, R.id.voice_volume_dots);
        this.networkIndicator = find(rootView, R.id.network_indicator);
        this.reconnectView = find(rootView, R.id.reconnect_view);
        this.reconnectIndicator = find(rootView, R.id.reconnect_indicator);
        this.profileImage = find(rootView, R.id.profile_image);
        this.originalImageContactCall = find(rootView, R.id.original_image_contact_call);
        this.voipDoubleContactContainer = find(rootView, R.id.voip_double_contact_container);
        this.firstImageContactCall = find(rootView, R.id.first_image_contact_call);
        this.secondImageContactCall = find(rootView, R.id.second_image_contact_call);
        this.controlsLayout = find(rootView, R.id.controls_layout);
        this.buttonsContainer = find(rootView, R.id.buttons_container);
        this.micButton = find(rootView, R.id.mic_button);
        this.muteButton = find(rootView, R.id.mute_button);
        this.speakerButton = find(rootView, R.id.speaker_button);
        this.holdButton = find(rootView, R.id.hold_button);
        this.videoButton = find(rootView, R.id.video_button);
        this.cameraButton = find(rootView, R.id.camera_button);
        this.recordButton = find(rootView, R.id.record_button);
        this.addCallButton = find(rootView, R.id.add_call_button);
        this.transferButton = find(rootView, R.id.transfer_button);
        this.moreButton = find(rootView, R.id.more_button);
        this.backButton = find(rootView, R.id.back_button);
        this.endCallButton = find(rootView, R.id.end_call_button);
        this.keypadContainer = find(rootView, R.id.keypad_container);
        this.voipCallDialerDtmf = find(rootView, R.id.voip_call_dialer_dtmf);
        this.dialerKeyboard = find(rootView, R.id.dialer_keyboard);
        this.voipCallDialerInput = find(rootView, R.id.voip_call_dialer_input);
        this.keyInput = voipCallDialerInput;
        this.footerLayout = find(rootView, R.id.footer_layout);
        this.voipCallDialer = videoButton;
        this.voipCallControls = footerLayout;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /** Inflates the screen into the parent (which must not be null) and binds its views. */
    public static CallFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.call_fragment, parent, false);
        parent.addView(root);
        return bind(root);
    }

    public static CallFragmentBinding bind(View root) {
        return new CallFragmentBinding((FrameLayout) root);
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
