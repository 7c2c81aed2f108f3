/*
 * View binding for the view_voip_video_call layout. bind looks up each required child by resource
 * id and stops at the first lookup that returns null, throwing with that id's name. Otherwise it
 * hands all the views to the constructor, which stores them in final fields. inflate always
 * inflates without attaching, adds the root to the parent itself when asked, and then binds. Two
 * pairs of fields point at the same view objects, and the root must be a RelativeLayout because
 * bind casts it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.voip.NetworkQualityIndicatorView;

public final class CallControlsBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootLayout;

    /**
     * Holds the view with id incoming_image_contact_call, passed to the constructor as
     * avatarImage.
     */
    @NonNull
    public final CircleImageView incomingImageContactCall;

    /**
     * Holds the view with id incoming_name_contact.
     */
    @NonNull
    public final CustomFontTextView nameText;

    /**
     * Holds the view with id incoming_view_container, passed to the constructor as headerLayout.
     */
    @NonNull
    public final RelativeLayout header;
    /**
     * Holds the view with id line.
     */
    @NonNull
    public final View dividerView;

    /**
     * Holds the view with id message_call, passed to the constructor as statusText.
     */
    @NonNull
    public final CustomFontTextView waitingForAudioText;

    /**
     * Holds the view with id name_contact.
     */
    @NonNull
    public final CustomFontTextView durationText;

    /**
     * Holds the view with id voip_call_calling_three_dots_animated.
     */
    @NonNull
    public final AnimatedTheeDotsView typingDots;

    /**
     * Holds the view with id voip_call_network_quality_indicator.
     */
    @NonNull
    public final NetworkQualityIndicatorView networkQualityView;

    /**
     * Holds the view with id video_blurred_image_background. It is the same object as
     * videoBlurredImageBackground.
     */
    @NonNull
    public final AppCompatImageView qualityIcon;

    /**
     * Holds the view with id voip_autoreconnect_container.
     */
    @NonNull
    public final AutoReconnectView reconnectView;

    /**
     * Holds the view with id video_call_view_buttons_container.
     */
    @NonNull
    public final LinearLayout bottomLayout;

    /**
     * Holds the view with id video_call_view_controls_container.
     */
    @NonNull
    public final LinearLayout controlsLayout;
    /**
     * Holds the view with id switch_camera_container.
     */
    @NonNull
    public final LinearLayout secondaryLayout;

    /**
     * Holds the view with id accept_call_btn.
     */
    @NonNull
    public final AppCompatImageButton muteButton;

    /**
     * Holds the view with id back_btn.
     */
    @NonNull
    public final AppCompatImageButton speakerButton;

    /**
     * Holds the view with id go_to_conversation_btn.
     */
    @NonNull
    public final AppCompatImageButton videoButton;

    /**
     * Holds the view with id reject_call_btn.
     */
    @NonNull
    public final AppCompatImageButton holdButton;

    /**
     * Holds the view with id speaker_btn.
     */
    @NonNull
    public final AppCompatImageButton addCallButton;

    /**
     * Holds the view with id switch_camera_btn.
     */
    @NonNull
    public final AppCompatImageButton keypadButton;

    /**
     * Holds the view with id voip_call_noise_reduction_btn, passed to the constructor as
     * flipCameraButton.
     */
    @NonNull
    public final AppCompatImageButton flipMediaButton;

    /**
     * Holds the view with id mute_btn.
     */
    @NonNull
    public final AppCompatImageButton endCallButton;

    /**
     * Holds the view with id voip_geolocation_image_button.
     */
    @NonNull
    public final AppCompatImageButton minimizeButton;

    /**
     * Holds the view with id video_call_view_status_and_name_container.
     */
    @NonNull
    public final RelativeLayout videoContainer;

    /**
     * Holds the view with id wide_camera_preview_surface_view, passed to the constructor as
     * videoSurface.
     */
    @NonNull
    public final STWSurfaceView wideCameraPreviewSurfaceView;

    /**
     * Holds the view with id video_call_view_zoom_seek_bar. It is the same object as seekBar.
     */
    @NonNull
    public final SeekBar progressSeekBar;

    /** Second names of qualityIcon and progressSeekBar: VoIPVideoCallView reads the blurred background and the zoom seek bar by these. */
    @NonNull
    public final AppCompatImageView videoBlurredImageBackground;

    /**
     * Refers to the same SeekBar as progressSeekBar, so any change made through one name is seen
     * through the other.
     */
    @NonNull
    public final SeekBar seekBar;

    /**
     * Stores each argument as given, with no checks of its own. Several parameters land in fields
     * with other names, so match by the assignments below and not by position.
     */
    public CallControlsBinding(@NonNull RelativeLayout rootLayout,
                               @NonNull AppCompatImageButton muteButton,
                               @NonNull AppCompatImageButton speakerButton,
                               @NonNull AppCompatImageButton videoButton,
                               @NonNull CircleImageView avatarImage,
                               @NonNull CustomFontTextView nameText,
                               @NonNull RelativeLayout headerLayout,
                               @NonNull View dividerViewr,
                               @NonNull CustomFontTextView statusText,
                               @NonNull AppCompatImageButton endCallButton,
                               @NonNull CustomFontTextView durationText,
                               @NonNull LinearLayout controlsLayout,
                               @NonNull AppCompatImageButton holdButton,
                               @NonNull AppCompatImageButton addCallButton,
                               @NonNull AppCompatImageButton keypadButton,
                               @NonNull LinearLayout secondaryLayout,
                               @NonNull AppCompatImageView qualityIcon,
                               @NonNull LinearLayout bottomLayout,
                               @NonNull RelativeLayout videoContainer,
                               @NonNull SeekBar progressSeekBar,
                               @NonNull AutoReconnectView reconnectView,
                               @NonNull AppCompatImageButton flipCameraButton,
                               @NonNull AnimatedTheeDotsView typingDotsView,
                               @NonNull NetworkQualityIndicatorView networkQualityView,
                               @NonNull AppCompatImageButton minimizeButton,
                               @NonNull STWSurfaceView videoSurface


    ) {
        this.rootLayout = rootLayout;
        this.muteButton = muteButton;
        this.speakerButton = speakerButton;
        this.videoButton = videoButton;
        this.incomingImageContactCall = avatarImage;
        this.nameText = nameText;
        this.header = headerLayout;
        this.dividerView = dividerViewr;
        this.waitingForAudioText = statusText;
        this.endCallButton = endCallButton;
        this.durationText = durationText;
        this.controlsLayout = controlsLayout;
        this.holdButton = holdButton;
        this.addCallButton = addCallButton;
        this.keypadButton = keypadButton;
        this.secondaryLayout = secondaryLayout;
        this.qualityIcon = qualityIcon;
        // Both fields receive the one qualityIcon argument. Setting an image or visibility through
        // either name changes the same view.
        this.videoBlurredImageBackground = qualityIcon;
        this.bottomLayout = bottomLayout;
        this.videoContainer = videoContainer;
        this.progressSeekBar = progressSeekBar;
        // Both SeekBar fields receive the one progressSeekBar argument.
        this.seekBar = progressSeekBar;
        this.reconnectView = reconnectView;
        this.flipMediaButton = flipCameraButton;
        this.typingDots = typingDotsView;
        this.networkQualityView = networkQualityView;
        this.minimizeButton = minimizeButton;
        this.wideCameraPreviewSurfaceView = videoSurface;

    }
    @NonNull
    @Override
    public final View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static CallControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false lets the parent supply layout params without adding
        // the view yet. When attachToParent is true but parent is null, the view is returned
        // unattached.
        View root = inflater.inflate(R.layout.view_voip_video_call, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing view throws with the root already added to the
        // parent.
        return bind(root);
    }

    /** Finds each view by its id (view_voip_video_call), in the constructor's order; a missing one is reported by its resource name. */
    @NonNull
    public static CallControlsBinding bind(@NonNull View rootView) {
        // id always holds the last id tried. On a failed lookup it therefore names the view that
        // was not found.
        int id = 0;
        // Every break missing leaves this labeled block, skipping the return and reaching the
        // throw below.
        missing: {
            id = R.id.accept_call_btn;
            AppCompatImageButton muteButton = rootView.findViewById(id);
            if (muteButton == null) break missing;
            id = R.id.back_btn;
            AppCompatImageButton speakerButton = rootView.findViewById(id);
            if (speakerButton == null) break missing;
            id = R.id.go_to_conversation_btn;
            AppCompatImageButton videoButton = rootView.findViewById(id);
            if (videoButton == null) break missing;
            id = R.id.incoming_image_contact_call;
            CircleImageView incomingImageContactCall = rootView.findViewById(id);
            if (incomingImageContactCall == null) break missing;
            id = R.id.incoming_name_contact;
            CustomFontTextView nameText = rootView.findViewById(id);
            if (nameText == null) break missing;
            id = R.id.incoming_view_container;
            RelativeLayout header = rootView.findViewById(id);
            if (header == null) break missing;
            id = R.id.line;
            View dividerView = rootView.findViewById(id);
            if (dividerView == null) break missing;
            id = R.id.message_call;
            CustomFontTextView waitingForAudioText = rootView.findViewById(id);
            if (waitingForAudioText == null) break missing;
            id = R.id.mute_btn;
            AppCompatImageButton endCallButton = rootView.findViewById(id);
            if (endCallButton == null) break missing;
            id = R.id.name_contact;
            CustomFontTextView durationText = rootView.findViewById(id);
            if (durationText == null) break missing;
            id = R.id.video_call_view_controls_container;
            LinearLayout controlsLayout = rootView.findViewById(id);
            if (controlsLayout == null) break missing;
            id = R.id.reject_call_btn;
            AppCompatImageButton holdButton = rootView.findViewById(id);
            if (holdButton == null) break missing;
            id = R.id.speaker_btn;
            AppCompatImageButton addCallButton = rootView.findViewById(id);
            if (addCallButton == null) break missing;
            id = R.id.switch_camera_btn;
            AppCompatImageButton keypadButton = rootView.findViewById(id);
            if (keypadButton == null) break missing;
            id = R.id.switch_camera_container;
            LinearLayout secondaryLayout = rootView.findViewById(id);
            if (secondaryLayout == null) break missing;
            id = R.id.video_blurred_image_background;
            AppCompatImageView videoBlurredImageBackground = rootView.findViewById(id);
            if (videoBlurredImageBackground == null) break missing;
            id = R.id.video_call_view_buttons_container;
            LinearLayout bottomLayout = rootView.findViewById(id);
            if (bottomLayout == null) break missing;
            id = R.id.video_call_view_status_and_name_container;
            RelativeLayout videoContainer = rootView.findViewById(id);
            if (videoContainer == null) break missing;
            id = R.id.video_call_view_zoom_seek_bar;
            SeekBar seekBar = rootView.findViewById(id);
            if (seekBar == null) break missing;
            id = R.id.voip_autoreconnect_container;
            AutoReconnectView reconnectView = rootView.findViewById(id);
            if (reconnectView == null) break missing;
            id = R.id.voip_call_noise_reduction_btn;
            AppCompatImageButton flipMediaButton = rootView.findViewById(id);
            if (flipMediaButton == null) break missing;
            id = R.id.voip_call_calling_three_dots_animated;
            AnimatedTheeDotsView typingDots = rootView.findViewById(id);
            if (typingDots == null) break missing;
            id = R.id.voip_call_network_quality_indicator;
            NetworkQualityIndicatorView networkQualityView = rootView.findViewById(id);
            if (networkQualityView == null) break missing;
            id = R.id.voip_geolocation_image_button;
            AppCompatImageButton minimizeButton = rootView.findViewById(id);
            if (minimizeButton == null) break missing;
            id = R.id.wide_camera_preview_surface_view;
            STWSurfaceView wideCameraPreviewSurfaceView = rootView.findViewById(id);
            if (wideCameraPreviewSurfaceView == null) break missing;
            // rootView is cast to RelativeLayout. A layout whose root is another type fails here
            // with a ClassCastException.
            return new CallControlsBinding((RelativeLayout) rootView, muteButton, speakerButton, videoButton, incomingImageContactCall, nameText, header, dividerView, waitingForAudioText, endCallButton, durationText, controlsLayout, holdButton, addCallButton, keypadButton, secondaryLayout, videoBlurredImageBackground, bottomLayout, videoContainer, seekBar, reconnectView, flipMediaButton, typingDots, networkQualityView, minimizeButton, wideCameraPreviewSurfaceView);
        }
        // Reached only through break missing. Example: if back_btn is absent, the message ends
        // with the full resource name of back_btn.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
