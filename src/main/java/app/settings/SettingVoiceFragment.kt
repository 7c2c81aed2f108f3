/*
 * Builds the voice settings screen and keeps each control in step with where its setting is
 * stored. onViewCreated reads each value from the call manager, messaging manager, call API or
 * shared preferences and shows it in the bound views. It hides whole sections the view model's
 * state does not allow, then attaches listeners. Seek bar listeners relabel on every move but
 * persist only when a drag ends; SettingSwitchListener routes all switches by view id, and the
 * pickers open an AlertDialog2 preselected from stored values. binding must be inflated in
 * onCreateView before onViewCreated, a listener or updatePadding runs, since all of them read it.
 */
package app.settings

import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import app.config7.AppConfig
import app.databinding.SettingVoiceBinding
import app.dialog.AlertDialog2
import app.ixnotro.WalkieTalkieSettingsViewModel
import preferences.PreferenceHelper
import app.util.UiHelpers
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.ui.view.SwitchResponseToggleListener
import com.dormeren.smartms.ui.view.ToggleStateWithTouchedListener
import java.util.Locale

class SettingVoiceFragment : BaseSettingsFragment(){

    /**
     * Assigned in onCreateView; onViewCreated, every inner listener and updatePadding dereference
     * it, so none of them may run before inflation.
     */
    lateinit var binding: SettingVoiceBinding
    /**
     * Created in onViewCreated; its state value decides which sections are visible and, when no
     * call kind is allowed at all, ends the activity.
     */
    lateinit var viewModel: WalkieTalkieSettingsViewModel

    /**
     * Working copy of the floor control sounds switch: loaded in onViewCreated with
     * AppConfig.enableMediaPreview as default, updated by the switch listener, and used to gate
     * the sounds options layout.
     */
    private var walkieTalkieFloorControlSounds = false
    var playChannelName = false
    var audioSourceEnabled = false
    var voipAcmEnabled = false
    private var walkieTalkieQueueing = false
    private var instantReplayEnabled = false
    /** Index in the emergency call mode chooser: 0 call, 1 PTT; kept in "setting_walkie_talkie_emergency_call_mode". */
    var emergencyCallMode = PreferenceHelper.getPreferences(MainApplication.context).getInt("setting_walkie_talkie_emergency_call_mode", 0)
    /**
     * 0 shows the professional label on floorControlModeButton and any other value the classic
     * one; loaded only when walkie-talkie is allowed.
     */
    var floorControlMode = 0
    /**
     * Last dialog built per picker type: A push-to-talk output, B latency mode, C voice message
     * output, D action mode; each showOptionsView call replaces the reference.
     */
    private var pickerLauncherA :AlertDialog2?=null
    private var pickerLauncherB :AlertDialog2?=null
    private var pickerLauncherC :AlertDialog2?=null
    private var pickerLauncherD :AlertDialog2?=null
    /**
     * Index passed as the preselection of the matching dialog, refreshed from the stored setting
     * each time that picker opens; -1 until the first open.
     */
    private var selectedAudioOutputA = -1
    var selectedAudioOutputB = -1
    private  var selectedAudioOutputC= -1
    var selectedAudioOutputD = -1

    override fun getFragmentId(): Int = 13

    companion object {
        /** Audio output names written in the settings log. */
        private const val FOR_EARPIECE = "earpiece"
        private const val FOR_SPEAKER = "speaker"
    }

    override fun getTitleResId(): Int = R.string.setting_voice_title

    /**
     * Inflated without attaching to container, because the fragment host adds the returned root
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SettingVoiceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[WalkieTalkieSettingsViewModel::class.java]
        // Loudness rows are shown only when the call manager reports the play gain adjustable; the
        // bars below are still loaded and wired either way.
        val visibility =  if(STWCallManager.getInstance().isAudioPlayLoudnessGainAdjustable()){
            View.VISIBLE
        } else View.GONE
        binding.loudnessGainLayout.visibility=visibility
        val callGain =
            STWCallManager.getInstance().getSpeakerAudioPlayGain(MainApplication.context)
        binding.speakerGainSeekBar.progress = callGain
        // Label format is value/max followed by the steps_background string; a speaker gain of 4
        // shows as 4/max plus that suffix.
        binding.speakerGainValueText.text = String.format(
            Locale.getDefault(), "%d/%d%s", callGain,
            resources.getInteger(R.integer.app_setting_max_audio_gain_value), resources.getString(R.string.steps_background)
        )
        binding.speakerGainSeekBar.setOnSeekBarChangeListener(SpeakerGainSeekBarListener())
        val beepsGain = PreferenceHelper.getPreferences(MainApplication.context)
            .getInt("settings_audio_gain_floor_beeps", 0)
        // Stored beep gain g is shown at progress g + max, shifting a gain that can be below zero
        // into the bar's non-negative range; with max 6, a stored -2 sits at progress 4.
        binding.beepGainSeekBar.progress = beepsGain + resources.getInteger(R.integer.app_setting_max_audio_gain_value)
        // The shown number is the stored gain itself, and the second number comes from the min
        // beep gain resource, not from the max used for the offset.
        binding.beepGainValueText.text = String.format(
            Locale.getDefault(), "%d/%d%s",
            beepsGain,
            resources.getInteger(R.integer.app_setting_min_beep_gain_value),
            resources.getString(R.string.steps_background)

        )
        val beepGainSeekBarListener: BeepGainSeekBarListener = BeepGainSeekBarListener();
        binding.beepGainSeekBar.setOnSeekBarChangeListener(beepGainSeekBarListener)
        val headsetGain =
            STWCallManager.getInstance().getHeadsetAudioPlayGain(MainApplication.context)
        binding.headsetGainSeekBar.progress = headsetGain
        binding.headsetGainValueText.text = String.format(
            Locale.getDefault(), "%d/%d%s", headsetGain,
            resources.getInteger(R.integer.app_setting_max_audio_gain_value), resources.getString(R.string.steps_background)

        )
        binding.headsetGainSeekBar.setOnSeekBarChangeListener(HeadsetGainSeekBarListener())
        val headsetCompatibilityEnabled =
            STWCallManager.getInstance().isHeadSetCompatibilityModeEnabled(MainApplication.context)
        // Checked state is set before the listener is attached, so loading the value does not
        // trigger a write back through SettingSwitchListener.
        binding.headsetCompatibilitySwitch.isChecked = headsetCompatibilityEnabled
        LOGGER.d(
            Pair.create("SettingVoiceFragmentKt", "initHeadsetCompatibilityMode"),
            "SETTING", "init headset compatibility mode = " +  headsetCompatibilityEnabled

        )
        binding.headsetCompatibilitySwitch.setOnCheckedChangeListener(SettingSwitchListener())
        val pttVoiceQualityEnabled: Boolean =  STWCallManager.getInstance().isPTTVoiceQualityOptionEnabled(MainApplication.context)
        LOGGER.d(
            Pair.create("SettingVoiceFragmentKt", "initModeCommunication"),
            "SETTING", "in Communication Enabled = " +  pttVoiceQualityEnabled
        )
        binding.pttCommunicationSwitch.isChecked = pttVoiceQualityEnabled
        binding.pttCommunicationSwitch.setOnCheckedChangeListener(SettingSwitchListener())
        // Action mode is read as a bit set, defaulting to AppConfig.retryCount; only bits 4 and 2
        // decide the label.
        val settingWalkieTalkieActionMode = PreferenceHelper.getPreferences(MainApplication.context)
            .getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount)

         val walkieTalkieOptions = listOf(
            getString(R.string.setting_walkie_talkie_action_mode_half),
            getString(R.string.setting_walkie_talkie_action_mode_full),
            getString(R.string.setting_walkie_talkie_action_mode_live)
        )

        walkieTalkieOptions.apply {

            // Both bits pick option 2, bit 2 alone option 1, bit 4 alone option 0; 6 gives option
            // 2, 2 gives option 1, and a value with neither bit leaves the button text as laid
            // out.
            when {
                (settingWalkieTalkieActionMode and 4) != 0 && (settingWalkieTalkieActionMode and 2) != 0 -> {
                    binding.actionModeButton.text = this[2]
                }

                (settingWalkieTalkieActionMode and 2) != 0 -> {
                    binding.actionModeButton.text = this[1]
                }

                (settingWalkieTalkieActionMode and 4) != 0 -> {
                    binding.actionModeButton.text = this[0]
                }
            }

        }

        // The picker's preselection comes from the stored mode through showOptionsView, not from
        // the label chosen here.
        binding.actionModeButton.setOnClickListener {
            showOptionsView(
                ChecklistViewModel.PICKER_LIST_TYPE_ACTION_MODE_KEY,
                 walkieTalkieOptions)
        }
        val audioPttOutput =
            listOf(getString(R.string.push_to_talk_speaker), getString(R.string.push_to_talk_headset))
        // 0 selects the speaker label and 1 the headset label; any other value leaves the button
        // text unchanged.
        if (STWCallManager.getInstance().getPTTDefaultAudioOutput(MainApplication.context) == 0) {
            binding.pttAudioOutputButton.text = audioPttOutput[0]
        } else if (STWCallManager.getInstance().getPTTDefaultAudioOutput(MainApplication.context) == 1) {
            binding.pttAudioOutputButton.text = audioPttOutput[1]
        }
        binding.pttAudioOutputButton.setOnClickListener {
            showOptionsView(
                ChecklistViewModel.PICKER_LIST_TYPE_PUSH_TO_TALK,
                audioPttOutput
            )
        }
         val audioLatency =
            listOf(getString(R.string.push_to_talk_latency_mode_low), getString(R.string.push_to_talk_latency_mode_high))
        // Only a stored latency of 1 maps to the high label; every other value, including
        // unexpected ones, shows low.
        binding.latencyModeButton.text = audioLatency[if (STWCallManager.getInstance()
                .getPTTDefaultAudioLatency(MainApplication.context) == 1
        ) {
            1
        } else {
            0
        }]
        binding.latencyModeButton.setOnClickListener {
            showOptionsView(
                ChecklistViewModel.PICKER_LIST_TYPE_PUSH_TO_TALK_LATENCY_MODE,
                audioLatency
            )
        }
         val audioVoiceMessageOutput =
            listOf(getString(R.string.push_to_talk_speaker), getString(R.string.push_to_talk_headset))
        // Same mapping as the push-to-talk output: 0 speaker, 1 headset, anything else leaves the
        // text as is.
        if (STWMessagingManager.getInstance().getVoiceMessageAudioSettings(MainApplication.context) == 0) {
            binding.voiceMessageAudioOutputButton.text = audioVoiceMessageOutput[0]
        } else if (STWMessagingManager.getInstance().getVoiceMessageAudioSettings(MainApplication.context) == 1) {
            binding.voiceMessageAudioOutputButton.text = audioVoiceMessageOutput[1]
        }
        binding.voiceMessageAudioOutputButton.setOnClickListener {
            showOptionsView(
                ChecklistViewModel.PICKER_LIST_TYPE_VOICE_MESSAGE_AUDIO_OUTPUT,
                audioVoiceMessageOutput
            )
        }
        // 7 is the voice communication audio source
        val isVoiceCommunicationSource = STWCallApi.getAudioSource(requireContext()) == 7
        LOGGER.d(
            Pair.create("SettingVoiceFragmentKt", "initAudioSource"),
            "SETTING", "initAudioSource = " + isVoiceCommunicationSource
        )
        // Checked only for that exact source; the listener is attached afterwards, so loading does
        // not call setAudioSource.
        binding.audioSourceSwitch.isChecked = isVoiceCommunicationSource==true
        binding.audioSourceSwitch.setOnCheckedChangeListener(SettingSwitchListener())
        // Missing key reads as false, so channel names are not played until the user enables it.
        val playChannelNameEnabled = PreferenceHelper.getPreferences(MainApplication.context)
            .getBoolean("setting_play_channel_name", false)
        binding.playChannelNameSwitch.isChecked = playChannelNameEnabled
        binding.playChannelNameSwitch.setOnCheckedChangeListener(SettingSwitchListener())

        //floor control sounds
        binding.floorControlSoundsSwitch.setOnCheckedChangeListener(SettingSwitchListener())
        //VoIP ACM
        binding.voipAcmSwitch.setOnCheckedChangeWithTouchedListener(SettingSwitchListener(binding.voipAcmSwitch))
        // Each of these views gets its own inner click listener that dispatches on the clicked
        // view's id.
        binding.audioOutputLayout.setOnClickListener(VoiceSettingClickListener())
        // These switches use the touched-toggle form, so the listener is built with the switch it
        // must hand on as buttonView for the id dispatch.
        binding.queueingSwitch.setOnCheckedChangeWithTouchedListener(SettingSwitchListener(binding.queueingSwitch))
        binding.instantReplaySwitch.setOnCheckedChangeWithTouchedListener(SettingSwitchListener(binding.instantReplaySwitch))
        binding.floorControlAudioOutputButton.setOnClickListener(VoiceSettingClickListener())
        binding.floorControlModeButton.setOnClickListener(VoiceSettingClickListener())
        // The package-qualified name selects the top-level listener class taking this fragment and
        // 0, not the no-argument inner class below; the binding property is nullable, so nothing
        // is set when the inflated layout lacks that container.
        binding.autoAnswerSettingsContainer?.setOnClickListener(app.settings.VoiceSettingClickListener(this, 0))
        // The instant replay row is visible only when the view model state allows the feature.
        val isLiveReplayFeatureAllowed: Boolean = viewModel.state.value.isLiveReplayAllowed
        binding.instantReplayLayout.visibility = if (isLiveReplayFeatureAllowed == true) View.VISIBLE else View.GONE
        if (isLiveReplayFeatureAllowed == true) {
            LOGGER.d(
                Pair.create("SettingVoiceFragmentKt", "refreshInstantReplaySetting"),
                "SETTING", " instant Replay Feature is  allowed "
            )
            // The switch state is loaded only when the feature is allowed; otherwise the hidden
            // switch keeps its layout default.
            instantReplayEnabled =
                STWCallApi.isInstantReplayFeatureEnabled(MainApplication.context)
            binding.instantReplaySwitch.setChecked(instantReplayEnabled)
        }
        val allowWalkieTalkie: Boolean = viewModel.state.value.isWalkieTalkieAllowed
        walkieTalkieFloorControlSounds = PreferenceHelper.getPreferences(MainApplication.context)
            .getBoolean("setting_walkie_talkie_floor_control_sounds", AppConfig.enableMediaPreview)
        LOGGER.d(
            Pair.create(
                "SettingVoiceFragmentKt",
                "refreshOptionsFragmentView"
            ),
            "SETTING",
                " allowWalkieTalkie " + allowWalkieTalkie
        )
        // One visibility value drives the whole walkie-talkie group, so these rows always appear
        // or disappear together.
        val walkieVisibility: Int = if (allowWalkieTalkie == true) View.VISIBLE else View.GONE
        binding.walkieTalkieTitle.visibility = walkieVisibility
        binding.walkieTalkieDivider.visibility = walkieVisibility
        binding.actionModeLayout.visibility = walkieVisibility
        binding.pttCommunicationLayout.visibility = walkieVisibility
        binding.pttAudioOutputLayout.visibility = walkieVisibility
        binding.queueingLayout.visibility = walkieVisibility
        // Sound options need both the sounds setting on and walkie-talkie allowed; the switch row
        // itself follows the group alone.
        val floorSoundsVisibility =
            if (walkieTalkieFloorControlSounds == true && allowWalkieTalkie == true) View.VISIBLE else View.GONE
        binding.floorControlSoundsOptionsLayout.visibility = floorSoundsVisibility
        binding.floorControlSoundsLayout.visibility = walkieVisibility
        // Floor control mode, the sounds switch and the queueing switch are loaded only when
        // walkie-talkie is allowed, since their rows are hidden otherwise.
        if (allowWalkieTalkie == true) {
            floorControlMode = WalkieTalkieSettingsViewModel.getFloorControlSounds()
            val displayed: String = resources.getString(
                if (floorControlMode == 0)
                    R.string.floor_control_sounds_professional
                else R.string.floor_control_sounds_classic
            )
            binding.floorControlModeButton.text = displayed
            binding.floorControlSoundsSwitch.setChecked(walkieTalkieFloorControlSounds)
            walkieTalkieQueueing = PreferenceHelper.getPreferences(MainApplication.context).getBoolean(
                "setting_walkie_talkie_queueing",
                false
            )
            binding.queueingSwitch.setChecked(walkieTalkieQueueing)
        }

        // The audio output row shows when free, walkie-talkie or conference calls are allowed;
        // video and call-out only count toward keeping the screen open.
        val visibleAudio = viewModel.state.value.isFreeCallAllowed==true
        || viewModel.state.value.isWalkieTalkieAllowed==true
          || viewModel.state.value.isConferenceCallAllowed==true
        val otherCallsAllowed = viewModel.state.value.isVideoCallAllowed==true
          || viewModel.state.value.isCallOutAllowed==true
        binding.audioOutputLayout.visibility = if (visibleAudio == true) View.VISIBLE else View.GONE
        // With no call kind allowed the activity is finished; finish() does not return from this
        // method, so the remaining setup still runs.
        if (!visibleAudio && !otherCallsAllowed) {
            requireActivity().finish()
        }
        // The VoIP ACM row and its loaded state exist only when the view model allows
        // always-connected mode; otherwise the row is hidden and voipAcmEnabled keeps false.
        if (viewModel.state.value.isVoipAlwaysConnectedAllowed == true) {
            binding.voipAcmLayout.visibility = View.VISIBLE
            voipAcmEnabled =
                STWCallManager.getInstance().isVoipAlwaysConnectedModeEnabled(MainApplication.context)
            LOGGER.d(
                Pair.create("SettingVoiceFragmentKt", "refreshVoipAcmSetting"),
                "SETTING", " mIsCurrentVoipAcmEnabled =  " + voipAcmEnabled
            )
            binding.voipAcmSwitch.isChecked = voipAcmEnabled
        } else {
            binding.voipAcmLayout.visibility = View.GONE
        }
        // Applied last, once the layout is populated, and again on every configuration change.
        updatePadding()
    }
    /**
     * Each known picker type reads the current stored value, keeps the index and its dialog in
     * that type's field pair, and shows an AlertDialog2 with that preselection, the type and the
     * option labels; a null list becomes empty and an unknown type opens nothing.
     */
    private fun showOptionsView(breadcrumb: Int, options: List<String>?) {
        when (breadcrumb) {
            ChecklistViewModel.PICKER_LIST_TYPE_PUSH_TO_TALK -> {
                selectedAudioOutputA = WalkieTalkieSettingsHelper.getPushToTalkAudioOutputValue(requireContext())
                pickerLauncherA = AlertDialog2(requireContext(), resultSelection = selectedAudioOutputA,breadcrumb, options ?: emptyList())
                pickerLauncherA?.show()
            }
            ChecklistViewModel.PICKER_LIST_TYPE_PUSH_TO_TALK_LATENCY_MODE -> {
                selectedAudioOutputB = WalkieTalkieSettingsHelper.getPushToTalkLatencyModeValue(requireContext())
                pickerLauncherB = AlertDialog2(requireContext(),selectedAudioOutputB,breadcrumb,options ?: emptyList())
                pickerLauncherB?.show()

            }
            ChecklistViewModel.PICKER_LIST_TYPE_VOICE_MESSAGE_AUDIO_OUTPUT -> {
                selectedAudioOutputC = WalkieTalkieSettingsHelper.getVoiceMessageAudioOutputValue(requireContext())
                pickerLauncherC = AlertDialog2(requireContext(),selectedAudioOutputC,breadcrumb, options ?: emptyList())
                pickerLauncherC?.show()
            }
            ChecklistViewModel.PICKER_LIST_TYPE_ACTION_MODE_KEY -> {
                // The stored action mode is a bit set, so it is converted to a list index before
                // preselection; 6 would need to become the live entry's index.
                val previousModeValue: Int = WalkieTalkieSettingsHelper.getWalkieTalkieActionModeValue(requireContext())
                selectedAudioOutputD = ChecklistViewModel.getWalkieTalkieActionModeOptionIndex(previousModeValue)
                pickerLauncherD = AlertDialog2(requireContext(),selectedAudioOutputD,breadcrumb, options ?: emptyList())
                pickerLauncherD?.show()
            }

        }

    }

    /**
     * Top padding stays 0 while left, right and bottom follow the system insets read from
     * UiHelpers.
     */
    private fun updatePadding() {
        val inset = UiHelpers.getSystemInsets(requireContext())
        binding.root.setPadding(
            inset.left,
            0,
            inset.right,
            inset.bottom
        )
    }

    /**
     * Recomputes the padding, since the system insets can change with the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePadding()
    }


  /**
   * Updates the label on every progress change but writes the gain only in onStopTrackingTouch, so
   * a drag produces one write with the final value.
   */
  inner  class SpeakerGainSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // The bar passed in is the one being dragged; its final progress is stored as the
            // speaker play gain.
            STWCallManager.getInstance().setSpeakerAudioPlayGain(MainApplication.context, seekBar!!.progress)
        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            binding.speakerGainValueText.text = String.format(
                Locale.getDefault(), "%d/%d%s", progress,
                resources.getInteger(R.integer.app_setting_max_audio_gain_value), resources.getString(R.string.steps_background)

            )

        }
    }

    /**
     * Undoes the load offset so the label and the stored preference hold the signed gain rather
     * than raw progress.
     */
    private inner  class BeepGainSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // Reverses the shift from onViewCreated: with max 6, progress 4 stores -2 and progress
            // 6 stores 0.
            val beepGain =  binding.beepGainSeekBar.progress -resources.getInteger(R.integer.app_setting_max_audio_gain_value)

            PreferenceHelper.getSharedPreferences(MainApplication.context)
                .edit { putInt("settings_audio_gain_floor_beeps", beepGain) }
        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            binding.beepGainValueText.text = String.format(
                Locale.getDefault(), "%d/%d%s",

                progress - resources.getInteger(R.integer.app_setting_max_audio_gain_value),
                resources.getInteger(R.integer.app_setting_min_beep_gain_value),
                resources.getString(R.string.steps_background)

            )


        }
    }

    /**
     * Same pattern as the speaker bar: the label follows each move and the headset gain is written
     * once when tracking stops.
     */
    private inner  class HeadsetGainSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            STWCallManager.getInstance().setHeadsetAudioPlayGain(MainApplication.context, binding.headsetGainSeekBar.progress)

        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            binding.headsetGainValueText.text =  String.format(
                Locale.getDefault(), "%d/%d%s", progress,
                resources.getInteger(R.integer.app_setting_max_audio_gain_value), resources.getString(R.string.steps_background)

            )
        }


    }

    /**
     * switchView is the SwSwitch this listener is set on as a touched-toggle listener (that form
     * carries no view); only a user's touch is handled there, not a programmatic setChecked.
     */
    private inner  class SettingSwitchListener(private val switchView: SwSwitch? = null) :
        CompoundButton.OnCheckedChangeListener, ToggleStateWithTouchedListener {
        /**
         * Forwards only user-touched toggles, passing the stored switchView so onCheckedChanged
         * can match it by id.
         */
        override fun onToggleChangeStateWithTouched(isChecked: Boolean, isTouched: Boolean, switchResponseToggleListener: SwitchResponseToggleListener) {
            if (isTouched) onCheckedChanged(switchView, isChecked)
        }

        /**
         * Dispatches by the view's id; a null buttonView yields a null id that equals no switch,
         * so nothing happens.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            when   {
              // Flips the feature's current stored state instead of using isChecked, then sets the
              // switch to the new value so the view matches the store.
              buttonView?.id == binding.instantReplaySwitch.id  -> {
                    val app = requireActivity().application
                    val enable = STWCallApi.isInstantReplayFeatureEnabled(app)
                    binding.instantReplaySwitch.isChecked = !enable
                    STWCallApi.enableInstantReplayFeature(app, !enable)
                }

                buttonView?.id == binding.headsetCompatibilitySwitch.id  -> {
                    // The new value is the negation of what the call manager reports now,
                    // regardless of isChecked.
                    val previousState: Boolean = STWCallManager.getInstance().isHeadSetCompatibilityModeEnabled(MainApplication.context)

                    // Written to the store the call manager and the audio routing read; the log notes
                    // the mode only takes effect after the app restarts.
                    app.di.PreferenceStore.getPreferences(context!!)
                        .putBoolean(SettingsConstants.HEADSET_COMPATIBILITY_MODE_TITLE, !previousState)
                    LOGGER.d(
                        Pair.create("SettingVoiceFragment", "onCheckedChanged"),
                        "SETTING", "headset compatibility mode changed, will be enabled after restarting the app"
                    )
                    binding.headsetCompatibilitySwitch.setChecked(!previousState)
                }
                buttonView?.id == binding.pttCommunicationSwitch.id -> {

                    // Same read-negate pattern: the stored option is inverted, then the switch is
                    // set to match it.
                    val IsEnabled: Boolean =  STWCallManager.getInstance().isPTTVoiceQualityOptionEnabled(MainApplication.context)

                     LOGGER.d(
                        Pair.create("SettingVoiceFragment", "onCheckedChanged"),
                        "SETTING", "onCheckedChanged " +  IsEnabled
                    )
                     STWCallManager.getInstance().enablePTTVoiceQualityOption(MainApplication.context, !IsEnabled)
                     binding.pttCommunicationSwitch.setChecked(!IsEnabled)
                }
                buttonView?.id ==  binding.voipAcmSwitch.id -> {
                     // Reads, negates and stores the always-connected mode, keeps the new state in
                     // voipAcmEnabled, then asks the call manager to apply it; the returned int is
                     // only logged.
                     voipAcmEnabled = STWCallManager.getInstance().isVoipAlwaysConnectedModeEnabled(MainApplication.context)
                    voipAcmEnabled = !voipAcmEnabled

                     STWCallManager.getInstance().setVoipAlwaysConnectedModeEnabled(MainApplication.context, voipAcmEnabled)
                    val result: Int =  STWCallManager.getInstance().updateVoipAlwaysConnected()
                    LOGGER.d(
                        Pair.create("SettingVoiceFragment", "onCheckedChanged"),
                        "SETTING", "\"start result = " + result
                    )
                }
                buttonView?.id ==  binding.audioSourceSwitch.id -> {
                     // Uses isChecked directly: checked selects source 7, unchecked writes 0.
                     STWCallApi.setAudioSource(MainApplication.context, if (isChecked) 7 else 0)
                }

                buttonView?.id == binding.playChannelNameSwitch.id -> {
                    // Persists isChecked as is; onViewCreated reads this key back on the next
                    // visit.
                    PreferenceHelper.getSharedPreferences(MainApplication.context)
                        .edit { putBoolean("setting_play_channel_name", isChecked) }
                }
                buttonView?.id == binding.floorControlSoundsSwitch.id -> {
                    // Keeps the field, the stored preference and the options row visibility in
                    // step on every toggle.
                    walkieTalkieFloorControlSounds = isChecked
                    PreferenceHelper.getSharedPreferences(MainApplication.context)
                        .edit { putBoolean("setting_walkie_talkie_floor_control_sounds", isChecked) }
                    binding.floorControlSoundsOptionsLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
                }
                buttonView?.id == binding.queueingSwitch.id -> {
                    // Stores the new queueing choice; onViewCreated reads it back only when
                    // walkie-talkie is allowed.
                    walkieTalkieQueueing = isChecked
                    PreferenceHelper.getSharedPreferences(MainApplication.context)
                        .edit { putBoolean("setting_walkie_talkie_queueing", isChecked) }
                }


            }
        }

    }
    /**
     * Handles clicks by view id; views whose id matches no branch are ignored.
     */
    private inner  class VoiceSettingClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                binding.audioOutputLayout.id -> {
                    audioOutput()


                }
                binding.floorControlAudioOutputButton.id -> {
                    audioOutputFloorControl()


                }


            }
        }
        /**
         * Maps the stored earpiece flag, with its default, to 1 or 0, logs it by name, persists it
         * under the same key and passes it to setAudioOutput, where true means earpiece.
         */
        private fun  audioOutput() {
            val selectedOption = if (PreferenceHelper.getPreferences(MainApplication.context)
                    .getBoolean(SettingsConstants.SETTING_USE_EARPIECE, SettingsConstants.SETTING_USE_EARPIECE_DEFAULT)
            ) 1 else 0
            LOGGER.d(
                Pair.create("SettingVoiceFragment", "handleAudioOutputValueChoice"),
                "SETTING", "Audio Output choice = " + (if (selectedOption == 1) FOR_EARPIECE else FOR_SPEAKER)
            )
            PreferenceHelper.getSharedPreferences(MainApplication.context)
                .edit { putBoolean(SettingsConstants.SETTING_USE_EARPIECE, selectedOption == 1) }
            STWCallManager.getInstance().setAudioOutput(MainApplication.context, selectedOption == 1)
        }
        /**
         * Same steps, except the flag is read from the general earpiece key and written to the
         * floor control key; setAudioOutput receives the same boolean.
         */
        private fun  audioOutputFloorControl() {
            val selectedOption: Int = if (PreferenceHelper.getPreferences(MainApplication.context)
                    .getBoolean(SettingsConstants.SETTING_USE_EARPIECE, SettingsConstants.SETTING_USE_EARPIECE_DEFAULT)
            ) 1 else 0
            LOGGER.d(
                Pair.create("SettingVoiceFragment", "handleAudioOutputValueChoice"),
                "SETTING", "Audio Output choice = " + (if ((selectedOption == 1)) FOR_EARPIECE else FOR_SPEAKER)
            )
            PreferenceHelper.getSharedPreferences(MainApplication.context)
                .edit { putBoolean(SettingsConstants.SETTING_FLOOR_CONTROL_USE_EARPIECE, selectedOption == 1) }
            STWCallManager.getInstance().setAudioOutput(MainApplication.context, selectedOption == 1)
        }


    }


}
