package app.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.dormeren.smartms.ui.view.SwSwitch;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the voice settings screen (SettingVoiceFragment): walkie-talkie (PTT communication, floor control sounds and modes, audio outputs), audio source / headset options, instant replay, queueing, VoIP ACM and the loudness gains.
 */
public final class SettingVoiceBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView walkieTalkieTitle;

    @NonNull
    public final View walkieTalkieDivider;

    @NonNull
    public final LinearLayout pttCommunicationLayout;

    @NonNull
    public final SwitchCompat pttCommunicationSwitch;

    @NonNull
    public final LinearLayout floorControlSoundsLayout;

    @NonNull
    public final SwitchCompat floorControlSoundsSwitch;

    @NonNull
    public final LinearLayout floorControlSoundsOptionsLayout;

    @NonNull
    public final TextView floorControlModeButton;

    @NonNull
    public final TextView floorControlAudioOutputButton;

    @NonNull
    public final LinearLayout actionModeLayout;

    @NonNull
    public final TextView actionModeButton;

    @NonNull
    public final TextView latencyModeButton;

    @NonNull
    public final LinearLayout pttAudioOutputLayout;

    @NonNull
    public final TextView pttAudioOutputButton;

    @NonNull
    public final TextView voiceMessageAudioOutputButton;

    @NonNull
    public final LinearLayout audioOutputLayout;

    @NonNull
    public final SwitchCompat audioSourceSwitch;

    @NonNull
    public final SwitchCompat headsetCompatibilitySwitch;

    @NonNull
    public final SwitchCompat playChannelNameSwitch;

    @NonNull
    public final LinearLayout instantReplayLayout;

    @NonNull
    public final SwSwitch instantReplaySwitch;

    @NonNull
    public final LinearLayout queueingLayout;

    @NonNull
    public final SwSwitch queueingSwitch;

    @NonNull
    public final LinearLayout voipAcmLayout;

    @NonNull
    public final SwSwitch voipAcmSwitch;

    @NonNull
    public final LinearLayout loudnessGainLayout;

    @NonNull
    public final SeekBar speakerGainSeekBar;

    @NonNull
    public final TextView speakerGainValueText;

    @NonNull
    public final SeekBar headsetGainSeekBar;

    @NonNull
    public final TextView headsetGainValueText;

    @NonNull
    public final SeekBar beepGainSeekBar;

    @NonNull
    public final TextView beepGainValueText;

    private SettingVoiceBinding(@NonNull View rootView,
            @NonNull TextView walkieTalkieTitle,
            @NonNull View walkieTalkieDivider,
            @NonNull LinearLayout pttCommunicationLayout,
            @NonNull SwitchCompat pttCommunicationSwitch,
            @NonNull LinearLayout floorControlSoundsLayout,
            @NonNull SwitchCompat floorControlSoundsSwitch,
            @NonNull LinearLayout floorControlSoundsOptionsLayout,
            @NonNull TextView floorControlModeButton,
            @NonNull TextView floorControlAudioOutputButton,
            @NonNull LinearLayout actionModeLayout,
            @NonNull TextView actionModeButton,
            @NonNull TextView latencyModeButton,
            @NonNull LinearLayout pttAudioOutputLayout,
            @NonNull TextView pttAudioOutputButton,
            @NonNull TextView voiceMessageAudioOutputButton,
            @NonNull LinearLayout audioOutputLayout,
            @NonNull SwitchCompat audioSourceSwitch,
            @NonNull SwitchCompat headsetCompatibilitySwitch,
            @NonNull SwitchCompat playChannelNameSwitch,
            @NonNull LinearLayout instantReplayLayout,
            @NonNull SwSwitch instantReplaySwitch,
            @NonNull LinearLayout queueingLayout,
            @NonNull SwSwitch queueingSwitch,
            @NonNull LinearLayout voipAcmLayout,
            @NonNull SwSwitch voipAcmSwitch,
            @NonNull LinearLayout loudnessGainLayout,
            @NonNull SeekBar speakerGainSeekBar,
            @NonNull TextView speakerGainValueText,
            @NonNull SeekBar headsetGainSeekBar,
            @NonNull TextView headsetGainValueText,
            @NonNull SeekBar beepGainSeekBar,
            @NonNull TextView beepGainValueText) {
        this.rootView = rootView;
        this.walkieTalkieTitle = walkieTalkieTitle;
        this.walkieTalkieDivider = walkieTalkieDivider;
        this.pttCommunicationLayout = pttCommunicationLayout;
        this.pttCommunicationSwitch = pttCommunicationSwitch;
        this.floorControlSoundsLayout = floorControlSoundsLayout;
        this.floorControlSoundsSwitch = floorControlSoundsSwitch;
        this.floorControlSoundsOptionsLayout = floorControlSoundsOptionsLayout;
        this.floorControlModeButton = floorControlModeButton;
        this.floorControlAudioOutputButton = floorControlAudioOutputButton;
        this.actionModeLayout = actionModeLayout;
        this.actionModeButton = actionModeButton;
        this.latencyModeButton = latencyModeButton;
        this.pttAudioOutputLayout = pttAudioOutputLayout;
        this.pttAudioOutputButton = pttAudioOutputButton;
        this.voiceMessageAudioOutputButton = voiceMessageAudioOutputButton;
        this.audioOutputLayout = audioOutputLayout;
        this.audioSourceSwitch = audioSourceSwitch;
        this.headsetCompatibilitySwitch = headsetCompatibilitySwitch;
        this.playChannelNameSwitch = playChannelNameSwitch;
        this.instantReplayLayout = instantReplayLayout;
        this.instantReplaySwitch = instantReplaySwitch;
        this.queueingLayout = queueingLayout;
        this.queueingSwitch = queueingSwitch;
        this.voipAcmLayout = voipAcmLayout;
        this.voipAcmSwitch = voipAcmSwitch;
        this.loudnessGainLayout = loudnessGainLayout;
        this.speakerGainSeekBar = speakerGainSeekBar;
        this.speakerGainValueText = speakerGainValueText;
        this.headsetGainSeekBar = headsetGainSeekBar;
        this.headsetGainValueText = headsetGainValueText;
        this.beepGainSeekBar = beepGainSeekBar;
        this.beepGainValueText = beepGainValueText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /** The auto-answer settings row, which opens the auto-response screen. */
    public View getAutoAnswerSettingsContainer() {
        return rootView.findViewById(R.id.auto_answer_settings_container);
    }

    @NonNull
    public static SettingVoiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingVoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.setting_voice, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Finds each view by its id; a missing one is reported by its resource name. */
    @NonNull
    public static SettingVoiceBinding bind(@NonNull View rootView) {
        int id = 0;
        missing: {
            id = R.id.walkie_talkie_title;
            TextView walkieTalkieTitle = rootView.findViewById(id);
            if (walkieTalkieTitle == null) break missing;
            id = R.id.walkie_talkie_divider;
            View walkieTalkieDivider = rootView.findViewById(id);
            if (walkieTalkieDivider == null) break missing;
            id = R.id.ptt_communication_layout;
            LinearLayout pttCommunicationLayout = rootView.findViewById(id);
            if (pttCommunicationLayout == null) break missing;
            id = R.id.ptt_communication_switch;
            SwitchCompat pttCommunicationSwitch = rootView.findViewById(id);
            if (pttCommunicationSwitch == null) break missing;
            id = R.id.floor_control_sounds_layout;
            LinearLayout floorControlSoundsLayout = rootView.findViewById(id);
            if (floorControlSoundsLayout == null) break missing;
            id = R.id.floor_control_sounds_switch;
            SwitchCompat floorControlSoundsSwitch = rootView.findViewById(id);
            if (floorControlSoundsSwitch == null) break missing;
            id = R.id.floor_control_sounds_options_layout;
            LinearLayout floorControlSoundsOptionsLayout = rootView.findViewById(id);
            if (floorControlSoundsOptionsLayout == null) break missing;
            id = R.id.floor_control_mode_button;
            TextView floorControlModeButton = rootView.findViewById(id);
            if (floorControlModeButton == null) break missing;
            id = R.id.floor_control_audio_output_button;
            TextView floorControlAudioOutputButton = rootView.findViewById(id);
            if (floorControlAudioOutputButton == null) break missing;
            id = R.id.action_mode_layout;
            LinearLayout actionModeLayout = rootView.findViewById(id);
            if (actionModeLayout == null) break missing;
            id = R.id.action_mode_button;
            TextView actionModeButton = rootView.findViewById(id);
            if (actionModeButton == null) break missing;
            id = R.id.latency_mode_button;
            TextView latencyModeButton = rootView.findViewById(id);
            if (latencyModeButton == null) break missing;
            id = R.id.ptt_audio_output_layout;
            LinearLayout pttAudioOutputLayout = rootView.findViewById(id);
            if (pttAudioOutputLayout == null) break missing;
            id = R.id.ptt_audio_output_button;
            TextView pttAudioOutputButton = rootView.findViewById(id);
            if (pttAudioOutputButton == null) break missing;
            id = R.id.voice_message_audio_output_button;
            TextView voiceMessageAudioOutputButton = rootView.findViewById(id);
            if (voiceMessageAudioOutputButton == null) break missing;
            id = R.id.audio_output_layout;
            LinearLayout audioOutputLayout = rootView.findViewById(id);
            if (audioOutputLayout == null) break missing;
            id = R.id.audio_source_switch;
            SwitchCompat audioSourceSwitch = rootView.findViewById(id);
            if (audioSourceSwitch == null) break missing;
            id = R.id.headset_compatibility_switch;
            SwitchCompat headsetCompatibilitySwitch = rootView.findViewById(id);
            if (headsetCompatibilitySwitch == null) break missing;
            id = R.id.play_channel_name_switch;
            SwitchCompat playChannelNameSwitch = rootView.findViewById(id);
            if (playChannelNameSwitch == null) break missing;
            id = R.id.instant_replay_layout;
            LinearLayout instantReplayLayout = rootView.findViewById(id);
            if (instantReplayLayout == null) break missing;
            id = R.id.instant_replay_switch;
            SwSwitch instantReplaySwitch = rootView.findViewById(id);
            if (instantReplaySwitch == null) break missing;
            id = R.id.queueing_layout;
            LinearLayout queueingLayout = rootView.findViewById(id);
            if (queueingLayout == null) break missing;
            id = R.id.queueing_switch;
            SwSwitch queueingSwitch = rootView.findViewById(id);
            if (queueingSwitch == null) break missing;
            id = R.id.voip_acm_layout;
            LinearLayout voipAcmLayout = rootView.findViewById(id);
            if (voipAcmLayout == null) break missing;
            id = R.id.voip_acm_switch;
            SwSwitch voipAcmSwitch = rootView.findViewById(id);
            if (voipAcmSwitch == null) break missing;
            id = R.id.loudness_gain_layout;
            LinearLayout loudnessGainLayout = rootView.findViewById(id);
            if (loudnessGainLayout == null) break missing;
            id = R.id.speaker_gain_seek_bar;
            SeekBar speakerGainSeekBar = rootView.findViewById(id);
            if (speakerGainSeekBar == null) break missing;
            id = R.id.speaker_gain_value_text;
            TextView speakerGainValueText = rootView.findViewById(id);
            if (speakerGainValueText == null) break missing;
            id = R.id.headset_gain_seek_bar;
            SeekBar headsetGainSeekBar = rootView.findViewById(id);
            if (headsetGainSeekBar == null) break missing;
            id = R.id.headset_gain_value_text;
            TextView headsetGainValueText = rootView.findViewById(id);
            if (headsetGainValueText == null) break missing;
            id = R.id.beep_gain_seek_bar;
            SeekBar beepGainSeekBar = rootView.findViewById(id);
            if (beepGainSeekBar == null) break missing;
            id = R.id.beep_gain_value_text;
            TextView beepGainValueText = rootView.findViewById(id);
            if (beepGainValueText == null) break missing;
            return new SettingVoiceBinding((View) rootView, walkieTalkieTitle, walkieTalkieDivider, pttCommunicationLayout, pttCommunicationSwitch, floorControlSoundsLayout, floorControlSoundsSwitch, floorControlSoundsOptionsLayout, floorControlModeButton, floorControlAudioOutputButton, actionModeLayout, actionModeButton, latencyModeButton, pttAudioOutputLayout, pttAudioOutputButton, voiceMessageAudioOutputButton, audioOutputLayout, audioSourceSwitch, headsetCompatibilitySwitch, playChannelNameSwitch, instantReplayLayout, instantReplaySwitch, queueingLayout, queueingSwitch, voipAcmLayout, voipAcmSwitch, loudnessGainLayout, speakerGainSeekBar, speakerGainValueText, headsetGainSeekBar, headsetGainValueText, beepGainSeekBar, beepGainValueText);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
