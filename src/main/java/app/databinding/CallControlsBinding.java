package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.voip.NetworkQualityIndicatorView;

/**
 * View holder for the call screen; it only keeps references to the views passed in and does no
 * binding logic.
 */
public final class CallControlsBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final CircleImageView avatarImage;

    @NonNull
    public final CustomFontTextView nameText;

    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final View dividerView;

    @NonNull
    public final CustomFontTextView statusText;

    @NonNull
    public final CustomFontTextView durationText;

    @NonNull
    public final AnimatedTheeDotsView typingDotsView;

    @NonNull
    public final NetworkQualityIndicatorView networkQualityView;

    @NonNull
    public final AppCompatImageView qualityIcon;

    @NonNull
    public final AutoReconnectView reconnectView;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final LinearLayout controlsLayout;
    @NonNull
    public final LinearLayout secondaryLayout;

    @NonNull
    public final AppCompatImageButton muteButton;

    @NonNull
    public final AppCompatImageButton speakerButton;

    @NonNull
    public final AppCompatImageButton videoButton;

    @NonNull
    public final AppCompatImageButton holdButton;

    @NonNull
    public final AppCompatImageButton addCallButton;

    @NonNull
    public final AppCompatImageButton keypadButton;

    @NonNull
    public final AppCompatImageButton flipCameraButton;

    @NonNull
    public final AppCompatImageButton endCallButton;

    @NonNull
    public final AppCompatImageButton minimizeButton;

    @NonNull
    public final RelativeLayout videoContainer;

    @NonNull
    public final STWSurfaceView videoSurface;

    @NonNull
    public final SeekBar progressSeekBar;

    /**
     * The parameter order differs from the field order; callers must pass the views in this exact
     * order, since several of them share a type and a swap would still compile.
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
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.headerLayout = headerLayout;
        // The parameter is spelled dividerViewr, but it is stored in dividerView.
        this.dividerView = dividerViewr;
        this.statusText = statusText;
        this.endCallButton = endCallButton;
        this.durationText = durationText;
        this.controlsLayout = controlsLayout;
        this.holdButton = holdButton;
        this.addCallButton = addCallButton;
        this.keypadButton = keypadButton;
        this.secondaryLayout = secondaryLayout;
        this.qualityIcon = qualityIcon;
        this.bottomLayout = bottomLayout;
        this.videoContainer = videoContainer;
        this.progressSeekBar = progressSeekBar;
        this.reconnectView = reconnectView;
        this.flipCameraButton = flipCameraButton;
        this.typingDotsView = typingDotsView;
        this.networkQualityView = networkQualityView;
        this.minimizeButton = minimizeButton;
        this.videoSurface = videoSurface;

    }
    @NonNull
    @Override
    public final View getRoot() {
        // The outer RelativeLayout is the root this holder hands to its host.
        return rootLayout;
    }


}
