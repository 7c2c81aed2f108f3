/*
 * Shows and edits notification settings for four categories: messages, a my-business category,
 * calls and push-talk. Stored values come from PreferenceHelper and, on devices with notification
 * channels, from the message and my-business channels. onCreateView binds the views, loads each
 * value into a field, sets switch states and greys out dependent controls, and only then attaches
 * the click and checked-change listeners. A sound button tap stores a request code in
 * pendingRequestCode and launches the system ringtone picker. onActivityResult maps the returned
 * code to preference keys and a target button, fills the shared sound fields and calls
 * saveSoundSettings, which writes them and updates the matching channel.
 */
package app.settings

import com.dormeren.smartms.R

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import app.config7.AppConfig
import dialogs.DialogHelper
import app.ixnotro.NotificationAlertViewModel
import app.notification3.NotificationChannels
import preferences.PreferenceHelper
import android.app.AlertDialog
import app.util.NotificationChannelUtil
import app.util.StringUtils
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.ui.view.SwSwitch

/**
 * The popup button and all four sound buttons share onClick. Every switch instead gets its own
 * NotificationToggleListener, keyed by an action constant from the companion object.
 */
class NotificationSettingsFragment : BaseSettingsFragment(), View.OnClickListener {
    /**
     * Set when a picker is launched and cleared in onActivityResult and onDestroy. While it is
     * true, sound button taps return early, so a double tap cannot start two pickers.
     */
    var ringtonePickerOpen = false
    /**
     * Obtained in onCreateView, scoped to this fragment; its state is observed through
     * NotificationStateObserver for the lifetime of the view.
     */
    lateinit var viewModel: NotificationAlertViewModel
    lateinit var messageEnableSwitch: SwSwitch
    lateinit var messageSoundButton: Button
    lateinit var messageSoundContainer: LinearLayout
    lateinit var messageVibrateSwitch: SwSwitch
    lateinit var messageRepeatSwitch: SwSwitch
    lateinit var messagePopupButton: Button
    lateinit var messagePopupContainer: LinearLayout
    lateinit var messageTextSwitch: SwSwitch
    /**
     * Button whose text saveSoundSettings updates. onActivityResult assigns it from the request
     * code, so it stays uninitialized until the first mapped picker result.
     */
    lateinit var currentSoundButton: Button
    lateinit var myBusinessEnableSwitch: SwSwitch
    lateinit var myBusinessSoundButton: Button
    lateinit var myBusinessVibrateSwitch: SwSwitch
    lateinit var myBusinessVibrateContainer: LinearLayout
    lateinit var callEnableSwitch: SwSwitch
    lateinit var callSoundButton: Button
    lateinit var callDefaultSoundSwitch: SwSwitch
    lateinit var callSoundContainer: LinearLayout
    lateinit var callGroupContainer: LinearLayout
    lateinit var callRingtoneContainer: LinearLayout
    lateinit var callVibrateSwitch: SwSwitch
    lateinit var pushTalkEnableSwitch: SwSwitch
    lateinit var pushTalkSoundButton: Button
    lateinit var pushTalkSoundContainer: LinearLayout
    lateinit var pushTalkRingtoneContainer: LinearLayout
    lateinit var pushTalkDefaultSoundSwitch: SwSwitch
    lateinit var pushTalkVibrateSwitch: SwSwitch
    lateinit var messageGroupContainer: LinearLayout
    /**
     * Four labels built in onCreateView in the order never, always, screen off, only when screen
     * on; popupSelectedIndex is used as a direct index into this list.
     */
    lateinit var popupOptions: ArrayList<String>

    lateinit var extraSettingsContainer: LinearLayout

    /**
     * These flags mirror the preference or channel values loaded in onCreateView; the switch
     * states and the greying of dependent controls are derived from them there.
     */
    @JvmField var messageEnabled: Boolean = false
    @JvmField var callEnabled: Boolean = false
    @JvmField var messageVibrate: Boolean = false
    @JvmField var myBusinessEnabled: Boolean = false
    @JvmField var callVibrate: Boolean = false
    @JvmField var callUseDefaultSounds: Boolean = false
    var messageTextHidden: Boolean = false
    var messageRepeatSound: Boolean = false
    @JvmField var pushTalkEnabled: Boolean = false
    @JvmField var pushTalkVibrate: Boolean = false
    @JvmField var pushTalkUseDefaultSounds: Boolean = false
    @JvmField var myBusinessVibrate: Boolean = false

    /**
     * Stored popup choice read from "setting_popup_notification". updatePopupButton indexes
     * popupOptions with it, so on API levels up to P any value outside 0..3 makes that lookup
     * throw.
     */
    @JvmField var popupSelectedIndex: Int = 0
    /**
     * Single-choice dialog currently built by onClick, if any. onClick does not open another while
     * it is showing, and onDestroy dismisses and clears it.
     */
    @JvmField var popupDialog: AlertDialog? = null
    /**
     * Uri returned by the ringtone picker in the latest onActivityResult. It is null when the
     * result carries no picked Uri, and the no-sound values are then saved.
     */
    var pickedRingtoneUri: Uri? = null

    /**
     * Request code of the pending ringtone selection, used in onClick(), onActivityResult() and saveSoundSettings().
     */
    var pendingRequestCode: Int = 0
    /**
     * Title shown on currentSoundButton after a pick. onActivityResult resets it to the no-sound
     * label, and saveSoundSettings replaces it with the ringtone's own title when the picked Uri
     * resolves.
     */
    var ringtoneTitle: String? = null
    /**
     * Value stored under soundIndexKey: the picked Uri's last path segment, or the
     * settings_default_index string when no sound was chosen. initSoundButton later compares the
     * stored value with that string to show the no-sound title.
     */
    var soundUriId: String? = null
    /**
     * Value stored under soundUriKey: the picked Uri as a string, or the "path_no_sound" marker
     * that onClick treats as silence when it preselects the picker.
     */
    var soundUri: String? = "path_no_sound"
    /**
     * Preference keys chosen by onActivityResult from the request code. saveSoundSettings
     * force-unwraps both, so it must not run before a mapped result has set them.
     */
    var soundIndexKey: String? = null
    var soundUriKey: String? = null

    override fun getTitleResId(): Int {
        return R.string.settings_notification_title
    }

    override fun getFragmentId(): Int {
        return 9
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent; the resulting root is returned as this fragment's view.
        val rootView = View.inflate(activity, R.layout.settings_notification_fragment, null)

        STWLoggerHelper.LOGGER.i(Pair.create("SettingNotificationAndAlertFragment", "onCreateView"), "SETTINGS|SETTINGS_USER",
                " Settings Notification and alert screen is displayed")
        // ViewModelProvider(this) uses the fragment as the store owner, so the view model is tied
        // to this fragment rather than shared with the host activity.
        viewModel = ViewModelProvider(this)[NotificationAlertViewModel::class.java]

        // Every lateinit view field is assigned in the block below before anything reads it. The
        // other methods assume onCreateView has already run.
        messageEnableSwitch = rootView.findViewById(R.id.settings_notification_message_switch)
        messageSoundButton = rootView.findViewById(R.id.settings_sound_notification_message_button)
        messageSoundContainer = rootView.findViewById(R.id.settings_sound_notification_message_container)
        messageVibrateSwitch = rootView.findViewById(R.id.settings_notification_message_vibrate_switch)
        messageRepeatSwitch = rootView.findViewById(R.id.settings_notification_message_repeat_switch)
        messagePopupButton = rootView.findViewById(R.id.settings_notification_message_popup_button)
        messagePopupContainer = rootView.findViewById(R.id.settings_notification_message_popup_container)
        messageTextSwitch = rootView.findViewById(R.id.settings_notification_message_text_switch)

        myBusinessEnableSwitch = rootView.findViewById(R.id.settings_notification_my_business_switch)
        myBusinessSoundButton = rootView.findViewById(R.id.settings_my_business_sound_notification_button)
        myBusinessVibrateSwitch = rootView.findViewById(R.id.settings_my_business_vibrate_switch)
        myBusinessVibrateContainer = rootView.findViewById(R.id.settings_my_business_vibrate_container)
        messageGroupContainer = rootView.findViewById<View>(R.id.settings_sound_notification_message_group_container) as LinearLayout

        callEnableSwitch = rootView.findViewById(R.id.settings_notification_call_switch)
        callSoundButton = rootView.findViewById(R.id.settings_call_sound_notification_button)
        callDefaultSoundSwitch = rootView.findViewById(R.id.settings_call_default_sound_switch)
        callSoundContainer = rootView.findViewById(R.id.settings_sound_notification_call_container)
        callGroupContainer = rootView.findViewById<View>(R.id.settings_sound_notification_call_group_container) as LinearLayout
        callRingtoneContainer = rootView.findViewById(R.id.settings_sound_notification_call_ringtone_container)
        callVibrateSwitch = rootView.findViewById(R.id.settings_notification_call_vibrate_switch)

        extraSettingsContainer = rootView.findViewById(R.id.extra_settings_container)

        pushTalkEnableSwitch = rootView.findViewById(R.id.settings_notification_push_talk_switch)
        pushTalkSoundButton = rootView.findViewById(R.id.settings_push_talk_sound_notification_button)
        pushTalkSoundContainer = rootView.findViewById(R.id.settings_sound_notification_push_talk_container)
        pushTalkRingtoneContainer = rootView.findViewById(R.id.settings_sound_notification_push_talk_ringtone_container)
        pushTalkDefaultSoundSwitch = rootView.findViewById(R.id.settings_sound_notification_push_talk_default_sound_switch)
        pushTalkVibrateSwitch = rootView.findViewById(R.id.settings_notification_push_talk_vibrate_switch)

        // Observed with viewLifecycleOwner, so delivery stops when the view is destroyed even if
        // the fragment instance lives on.
        viewModel.state.asLiveData()
            .observe(viewLifecycleOwner, NotificationStateObserver(this))

        // Get message notification setting value
        messageEnabled = PreferenceHelper.getInstance(requireContext()).getBoolean("setting_notification_enable", AppConfig.enableMute)

        // Holds the message sound title. On channel devices it is derived from the channel;
        // otherwise initSoundButton sets the button text from preferences.
        var soundUriString: String?
        if (NotificationChannelUtil.supportsNotificationChannels()) {
            // The stored sound path, the vibration preference and the app name are passed in as
            // the values for the channel. The button title and the vibrate flag are then taken
            // from the returned pair: first is used as the sound Uri, second as the vibrate flag.
            val channelImp = NotificationChannelUtil.getOrCreateChannel(
                    channelId = NotificationChannels.getVersionedChannelId("MESSAGE_NOTIFICATION_CHANNEL_ID"),
                    soundPath = PreferenceHelper.getInstance(requireContext()).getString("setting_notification_sound_uri", "path_no_sound"),
                    vibrate = PreferenceHelper.getInstance(requireActivity()).getBoolean("setting_notification_vibration", AppConfig.enableSmsFallback),
                    channelName = STWAccountManagerKt.getAppName(requireContext(), getString(R.string.app_name)),
                    notificationManager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            )

            // The result is force-unwrapped, so a null from getOrCreateChannel would throw here.
            val channelSound = channelImp!!.first
            // A null sound shows the no-sound label. Otherwise the ringtone title is looked up,
            // and an unresolvable Uri yields an empty string, which the check below turns into the
            // default sound label.
            soundUriString = if (channelSound == null) {
                requireActivity().resources.getString(R.string.settings_no_sound)
            } else {
                RingtoneManager.getRingtone(activity, channelSound)?.getTitle(activity) ?: ""
            }
            if (StringUtils.isEmpty(soundUriString)) {
                soundUriString = requireActivity().resources.getString(R.string.settings_default_sound_title)
            }
            messageSoundButton.text = soundUriString

            // On channel devices the vibrate switch follows the channel's flag rather than reading
            // the "setting_notification_vibration" preference directly.
            messageVibrate = channelImp!!.second
        } else {
            // Set sound notification button text
            initSoundButton(messageSoundButton)

            // Without channels, both the button title and the vibrate flag come straight from
            // preferences.
            messageVibrate = PreferenceHelper.getInstance(requireActivity()).getBoolean("setting_notification_vibration", AppConfig.enableSmsFallback)
        }

        // Read only for the debug log below; no view is set from it in this method.
        val silenceMessageGroupNotification = PreferenceHelper.getInstance(requireActivity()).getBoolean("setting_notification_silence_message_group", false)

        messageTextHidden = PreferenceHelper.getInstance(requireActivity()).getBoolean("setting_notification_message_text_not_display", AppConfig.enableSpamFilter)
        messageRepeatSound = PreferenceHelper.getInstance(requireActivity()).getBoolean("setting_notification_message_repeat_sound_for_every_message", AppConfig.enableLocationSharing)
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "initData"), "SETTINGS|SETTINGS_USER",
                " enableMessageSoundNotification Value = " + messageEnabled
                + ", enableMessageVibrateNotification Value = " + messageVibrate
                + ", silenceMessageGroupNotification Value = " + silenceMessageGroupNotification
                + ", notificationMessageTextNotDisplay Value = " + messageTextHidden)

        popupSelectedIndex = PreferenceHelper.getInstance(requireContext()).getInt("setting_popup_notification", AppConfig.pollInterval)
        // The list must be filled before updatePopupButton runs, because that method indexes
        // popupOptions with popupSelectedIndex.
        popupOptions = ArrayList()
        popupOptions.add(getString(R.string.settings_notification_alert_popup_never))
        popupOptions.add(getString(R.string.settings_notification_alert_popup_always))
        popupOptions.add(getString(R.string.settings_notification_alert_popup_screen_off))
        popupOptions.add(getString(R.string.settings_notification_alert_popup_only_when_screen_on))

        // Called again further down with the real enabled state once messageEnabled has been
        // applied.
        updatePopupButton(true)

        // Get call notification setting value
        callEnabled = PreferenceHelper.getInstance(requireContext()).getBoolean("setting_call_notification_enable", AppConfig.enableBackup)

        // Initialize call sound button
        initSoundButton(callSoundButton)

        // Get call default system sounds setting
        callUseDefaultSounds = PreferenceHelper.getInstance(requireContext()).getBoolean("setting_call_notification_use_default_system_sounds", AppConfig.showMissedCalls)

        // Get call vibration
        callVibrate = PreferenceHelper.getInstance(requireContext()).getBoolean("setting_call_notification_vibration", AppConfig.enableContactSync)

        STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "initData"), "SETTINGS|SETTINGS_USER",
                " enableCallSoundNotification Value =" + callEnabled +
                " useDefaultSystemCallSounds = " + callUseDefaultSounds + ", enableCallVibrateNotification Value =" + callVibrate)

        // Get pushTalk notification setting value
        pushTalkEnabled = PreferenceHelper.getInstance(requireContext()).getBoolean("setting_push_talk_notification_enable", AppConfig.enableFileSharing)

        // Initialize pushTalk sound button
        initSoundButton(pushTalkSoundButton)

        // Get pushTalk default system sounds setting
        pushTalkUseDefaultSounds = PreferenceHelper.getInstance(requireActivity()).getBoolean("setting_push_talk_notification_use_default_system_sounds", AppConfig.enableVideoCalls)

        // Get pushTalk vibration
        pushTalkVibrate = PreferenceHelper.getInstance(requireActivity()).getBoolean("setting_push_talk_notification_vibration", AppConfig.enableAutoSave)

        STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "initData"), "SETTINGS|SETTINGS_USER",
                " enablePushTalkSoundNotification Value = " + pushTalkEnabled +
                " useDefaultSystemPushTalkSounds = " + pushTalkUseDefaultSounds + ", enablePushTalkVibrateNotification Value = " + pushTalkVibrate)

        // Get myBusiness notification setting value
        myBusinessEnabled = PreferenceHelper.getInstance(requireContext()).getBoolean("setting_notification_enable_my_business_notification", AppConfig.enableCallerId)
        // Starts empty, so that a null ringtone lookup leaves it empty and the check below falls
        // back to the default sound title.
        var soundMyBusinessRingtone: String? = ""
        if (NotificationChannelUtil.supportsNotificationChannels()) {
            // Same channel lookup as for messages, seeded with the my-business sound path and
            // vibration preferences.
            val channelImp = NotificationChannelUtil.getOrCreateChannel(
                    channelId = NotificationChannels.getVersionedChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID"),
                    soundPath = PreferenceHelper.getInstance(requireActivity()).getString("setting_notification_my_business_sound_uri", "path_no_sound"),
                    vibrate = PreferenceHelper.getInstance(requireActivity()).getBoolean("setting_notification_my_business_vibration", AppConfig.enableStickers),
                    channelName = STWAccountManagerKt.getAppName(requireContext(), getString(R.string.app_name)),
                    notificationManager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            )

            val channelSound = channelImp!!.first
            // Worked cases: a null sound gives the no-sound label; a resolvable Uri gives its
            // title; a Uri RingtoneManager cannot resolve leaves the title empty, so the default
            // sound title is used.
            if (channelSound == null) {
                soundMyBusinessRingtone = requireActivity().resources.getString(R.string.settings_no_sound)
            } else {
                val ringtone = RingtoneManager.getRingtone(context, channelSound)
                if (ringtone != null) {
                    soundMyBusinessRingtone = ringtone.getTitle(activity)
                }
            }
            if (StringUtils.isEmpty(soundMyBusinessRingtone)) {
                soundMyBusinessRingtone = requireActivity().resources.getString(R.string.settings_default_sound_title)
            }
            myBusinessSoundButton.text = soundMyBusinessRingtone
            myBusinessVibrate = channelImp!!.second

        } else {
            // Without channels, both the vibrate flag and the button title come from preferences.
            myBusinessVibrate = PreferenceHelper.getInstance(requireContext()).getBoolean("setting_notification_my_business_vibration", AppConfig.enableStickers)
            initSoundButton(myBusinessSoundButton)
        }
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "initMyBusinessNotification"), "SETTINGS|SETTINGS_USER",
                " enableMessageSoundNotification Value = " + myBusinessEnabled
                + ", enableMessageVibrateNotification Value = " + myBusinessVibrate)

        // Setup view according to notification setting value
        messageEnableSwitch.setChecked(messageEnabled)
        callEnableSwitch.setChecked(callEnabled)
        pushTalkEnableSwitch.setChecked(pushTalkEnabled)
        callDefaultSoundSwitch.setChecked(callUseDefaultSounds)
        pushTalkDefaultSoundSwitch.setChecked(pushTalkUseDefaultSounds)
        // A vibrate switch shows checked only when its category is enabled too. For example,
        // messageEnabled false with messageVibrate true shows unchecked, while the messageVibrate
        // field itself keeps its loaded value.
        messageVibrateSwitch.setChecked(messageEnabled && messageVibrate)
        callVibrateSwitch.setChecked(callEnabled && callVibrate)
        pushTalkVibrateSwitch.setChecked(pushTalkEnabled && pushTalkVibrate)
        messageTextSwitch.setChecked(messageTextHidden)
        messageRepeatSwitch.setChecked(messageRepeatSound)
        myBusinessEnableSwitch.setChecked(myBusinessEnabled)
        myBusinessVibrateSwitch.setChecked(myBusinessEnabled && myBusinessVibrate)

        // Enable or disable message notification sound vibrate and popup according to setting value
        if (messageEnabled) {
            // An enabled category shows its dependent controls at full opacity and usable. A
            // disabled one uses alpha 0.5 with isEnabled false, the same pattern applied to the
            // other categories below.
            messageSoundButton.alpha = 1f
            messageSoundButton.isEnabled = true
            messageSoundContainer.alpha = 1f
            messageSoundContainer.isEnabled = true
            messageVibrateSwitch.isEnabled = true
            messageRepeatSwitch.isEnabled = true
            // Passes the enabled state on. On API levels above P, updatePopupButton leaves the
            // popup disabled regardless of this value.
            updatePopupButton(true)
        } else {
            messageSoundButton.alpha = 0.5f
            messageSoundButton.isEnabled = false
            messageSoundContainer.alpha = 0.5f
            messageSoundContainer.isEnabled = false
            messageVibrateSwitch.isEnabled = false
            messageRepeatSwitch.isEnabled = false
            updatePopupButton(false)
        }

        // Enable or disable call notification sound and vibrate according to setting value
        if (callEnabled) {
            // Enable call sound, vibrate and use system sound options
            callSoundContainer.alpha = 1f
            // The call vibrate and default-sound switches follow callEnabled. The ringtone row
            // additionally depends on callUseDefaultSounds.
            callSoundContainer.isEnabled = true
            callVibrateSwitch.isEnabled = true
            callDefaultSoundSwitch.isEnabled = true
            // True enables the sound container and ringtone row. False greys out the sound button
            // and ringtone row, while the default-sound switch stays usable so the user can turn
            // the option back on.
            if (callUseDefaultSounds) {
                // Enable call sound containers
                callSoundContainer.alpha = 1f
                callSoundContainer.isEnabled = true
                callRingtoneContainer.alpha = 1f
                callRingtoneContainer.isEnabled = true
            } else {
                // Disable call sound button
                callSoundButton.alpha = 0.5f
                callSoundButton.isEnabled = false
                callRingtoneContainer.alpha = 0.5f
                callRingtoneContainer.isEnabled = false
            }
        } else {
            // Disable All
            callSoundButton.alpha = 0.5f
            // With calls disabled, every call control is greyed out, including the default-sound
            // switch.
            callSoundButton.isEnabled = false
            callSoundContainer.alpha = 0.5f
            callSoundContainer.isEnabled = false
            callVibrateSwitch.isEnabled = false
            callDefaultSoundSwitch.isEnabled = false
        }

        // Enable or disable pushTalk notification sound and vibrate according to setting value
        if (pushTalkEnabled) {
            // Enable push talk sound, vibrate and use system sound options
            pushTalkSoundContainer.alpha = 1f
            pushTalkSoundContainer.isEnabled = true
            pushTalkVibrateSwitch.isEnabled = true
            pushTalkDefaultSoundSwitch.isEnabled = true
            // When pushTalkUseDefaultSounds is true, the push-talk sound button and ringtone row
            // are enabled; when it is false, both are greyed out.
            if (pushTalkUseDefaultSounds) {
                // Enable pushTalk sound button
                pushTalkSoundButton.alpha = 1f
                pushTalkSoundButton.isEnabled = true
                pushTalkRingtoneContainer.alpha = 1f
                pushTalkRingtoneContainer.isEnabled = true
            } else {
                // Disable push talk sound button
                pushTalkSoundButton.alpha = 0.5f
                pushTalkSoundButton.isEnabled = false
                pushTalkRingtoneContainer.alpha = 0.5f
                pushTalkRingtoneContainer.isEnabled = false
            }
        } else {
            // Disable All
            // Disable pushTalk sound button
            pushTalkSoundButton.alpha = 0.5f
            pushTalkSoundButton.isEnabled = false
            pushTalkSoundContainer.alpha = 0.5f
            pushTalkSoundContainer.isEnabled = false
            pushTalkVibrateSwitch.isEnabled = false
            pushTalkDefaultSoundSwitch.isEnabled = false
        }

        // Enable or disable my business notification sound vibrate according to setting value
        if (myBusinessEnabled) {
            // My-business has no default-sound option, so only the sound button and the vibrate
            // row depend on myBusinessEnabled.
            myBusinessSoundButton.alpha = 1f
            myBusinessSoundButton.isEnabled = true
            myBusinessVibrateContainer.alpha = 1f
            myBusinessVibrateContainer.isEnabled = true
            myBusinessVibrateSwitch.isEnabled = true

        } else {
            myBusinessSoundButton.alpha = 0.5f
            myBusinessSoundButton.isEnabled = false
            myBusinessVibrateContainer.alpha = 0.5f
            myBusinessVibrateContainer.isEnabled = false
            myBusinessVibrateSwitch.isEnabled = false
        }

        // Setup event-listeners
        messageSoundButton.setOnClickListener(this)
        // SDK_INT above P means API 29 and up. There the popup button gets no listener and is not
        // clickable, which matches the disabled label set by updatePopupButton.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            messagePopupButton.setOnClickListener(null)
            messagePopupButton.isClickable = false
        } else {
            messagePopupButton.setOnClickListener(this)
        }
        // All four sound buttons share onClick, which tells them apart by view id.
        myBusinessSoundButton.setOnClickListener(this)
        callSoundButton.setOnClickListener(this)
        pushTalkSoundButton.setOnClickListener(this)

        // Switch on listeners
        messageEnableSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_MESSAGE_ENABLE))
        // These listeners are attached after every setChecked call above, so loading the initial
        // state does not fire them. Each listener receives this fragment and one action constant.
        callEnableSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_CALL_ENABLE))
        callDefaultSoundSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_CALL_ENABLE_DEFAULT_SOUND))
        pushTalkEnableSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_PUSH_TALK_ENABLE))
        pushTalkDefaultSoundSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_PUSH_TALK_ENABLE_DEFAULT_SOUND))
        messageTextSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_NOTIFICATION_MESSAGE_TEXT_NOT_DISPLAY_CHECKED_CHANGE))
        messageVibrateSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_NOTIFICATION_MESSAGE_VIBRATE_CHECKED_CHANGE))
        messageRepeatSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_NOTIFICATION_MESSAGE_REPEAT_SOUND_CHECKED_CHANGE))
        callVibrateSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_NOTIFICATION_CALL_VIBRATE_CHECKED_CHANGE))
        pushTalkVibrateSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_NOTIFICATION_PUSH_TALK_VIBRATE_CHECKED_CHANGE))
        myBusinessVibrateSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_NOTIFICATION_MY_BUSINESS_VIBRATE_CHECKED_CHANGE))
        myBusinessEnableSwitch.setOnCheckedChangeListener(NotificationToggleListener(this, ON_MY_BUSINESS_ENABLE))

        return rootView
    }

    override fun onDestroy() {
        ringtonePickerOpen = false
        STWLoggerHelper.LOGGER.i(Pair.create("SettingNotificationAndAlertFragment", "onDestroy"), "SETTINGS|SETTINGS_USER", " On Destroy ")
        // Dismissing here keeps the dialog from outliving the fragment. Clearing the field lets
        // onClick build a fresh dialog the next time.
        if (popupDialog != null) {
            popupDialog!!.dismiss()
            popupDialog = null
        }

        super.onDestroy()
    }

    /**
     * The popup button opens a single-choice dialog if one is not already showing. The sound
     * buttons map their view id to a ringtone type, a request code and a preference key, then
     * launch the system picker.
     */
    override fun onClick(v: View) {
        // When the fragment is not attached, requireActivity() would throw, so the tap is only
        // logged.
        if (!isAdded) {
            STWLoggerHelper.LOGGER.e(Pair.create("SettingNotificationAndAlertFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER",
                    "onConfirmClickListener : fragment not yet attached to the activity")
            return
        } else if (v === messagePopupButton) {
            // Nothing is reopened while the dialog is showing. A dismissed dialog is replaced by a
            // new one preselected at popupSelectedIndex.
            if (popupDialog == null || !popupDialog!!.isShowing) {
                // Listener modes: 0 records the tapped item, 1 saves it, 2 dismisses.
                popupDialog = DialogHelper.showSingleChoiceDialog(
                        requireActivity(),
                        getString(R.string.settings_notification_alert_popup_title),
                        null,
                        popupOptions.toTypedArray<CharSequence>(),
                        popupSelectedIndex,
                        R.string.ok,
                        R.string.cancel,
                        true,
                        PopupChoiceListener(this, 0),
                        PopupChoiceListener(this, 1),
                        PopupChoiceListener(this, 2))
            }
        } else {
            // Only a tap made while a picker is already open is dropped; onActivityResult clears
            // the flag.
            if (ringtonePickerOpen) {
                // do a single click only
                return
            } else {
                // Each branch sets type, pendingRequestCode and prefKey together. Message and
                // my-business use notification sounds; call and push-talk use ringtones.
                val type: Int
                val prefKey: String
                when {
                    v.id == R.id.settings_sound_notification_message_button -> {
                        STWLoggerHelper.LOGGER.i(Pair.create("SettingNotificationAndAlertFragment", "showRingtoneSelection"),
                                "SETTINGS|SETTINGS_USER", " SettingsMessageSoundNotifications Button is pressed ")
                        type = RingtoneManager.TYPE_NOTIFICATION
                        pendingRequestCode = REQUEST_CODE_SETTING_MESSAGE_SOUND_URI_TYPE
                        prefKey = "setting_notification_sound_uri"
                    }
                    v.id == R.id.settings_my_business_sound_notification_button -> {
                        STWLoggerHelper.LOGGER.i(Pair.create("SettingNotificationAndAlertFragment", "showRingtoneSelection"),
                                "SETTINGS|SETTINGS_USER", " mSettingsMyBusinessSoundNotifications Button is pressed ")
                        type = RingtoneManager.TYPE_NOTIFICATION
                        pendingRequestCode = REQUEST_CODE_SETTING_MY_BUSISNESS_MESSAGE_SOUND_URI_TYPE
                        prefKey = "setting_notification_my_business_sound_uri"
                    }
                    v.id == R.id.settings_call_sound_notification_button -> {
                        STWLoggerHelper.LOGGER.i(Pair.create("SettingNotificationAndAlertFragment", "showRingtoneSelection"),
                                "SETTINGS|SETTINGS_USER", " SettingsCallSoundNotifications Button is pressed ")
                        type = RingtoneManager.TYPE_RINGTONE
                        pendingRequestCode = REQUEST_CODE_SETTING_CALL_SOUND_URI_TYPE
                        prefKey = "setting_call_notification_sound_uri"
                    }
                    v.id == R.id.settings_push_talk_sound_notification_button -> {
                        STWLoggerHelper.LOGGER.i(Pair.create("SettingNotificationAndAlertFragment", "showRingtoneSelection"),
                                "SETTINGS|SETTINGS_USER", " SettingsPushTalkSoundNotifications Button is pressed ")
                        type = RingtoneManager.TYPE_RINGTONE
                        pendingRequestCode = REQUEST_CODE_SETTING_PUSH_TALK_SOUND_URI_TYPE
                        prefKey = "setting_push_talk_notification_sound_uri"
                    }
                    else -> {
                        STWLoggerHelper.LOGGER.w(Pair.create("SettingNotificationAndAlertFragment", "showRingtoneSelection"),
                                "SETTINGS|SETTINGS_USER", "not implemented button ")
                        ringtonePickerOpen = true
                        return
                    }
                }
                // Launch a RingtonePickerDialog to select tones
                val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                // The picker lists a default entry, uses this type's default Uri for it, and
                // preselects currentSound, which is computed below.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type)
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, requireActivity().resources.getString(R.string.settings_select_sound))
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(type))

                // Preselection trace: with no stored value, getString returns defaultPath, which
                // equals it, so currentSound stays DEFAULT_NOTIFICATION_URI. A stored
                // "path_no_sound" gives null, so no sound is preselected. Any other string is
                // parsed into a Uri. The fallback is the notification default for all four
                // buttons, including the ringtone types.
                var currentSound: Uri? = Settings.System.DEFAULT_NOTIFICATION_URI
                val defaultPath = currentSound?.path

                val path = PreferenceHelper.getInstance(requireActivity()).getString(prefKey, defaultPath)
                if (path != null && path != "path_no_sound") {
                    if (path != defaultPath) {
                        currentSound = Uri.parse(path)
                    }
                } else {
                    currentSound = null
                }
                STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "onCreateView"), "SETTINGS|SETTINGS_USER",
                        "showRingtoneSelection:  path = $path")
                currentSound?.let {
                    STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "onCreateView"), "SETTINGS|SETTINGS_USER",
                            "showRingtoneSelection:  currentSound = $currentSound")
                }

                // Put this user's prior notification selection into the intent
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentSound)

                STWLoggerHelper.LOGGER.i(Pair.create("SettingNotificationAndAlertFragment", "onCreateView"), "SETTINGS|SETTINGS_USER",
                        "requestCode $pendingRequestCode")
                // The picker is started from the activity, so its result first reaches the
                // activity's onActivityResult. The result carries pendingRequestCode as its
                // request code.
                requireActivity().startActivityForResult(intent, pendingRequestCode)
                // Set after the launch, so the guard above ignores further taps until a result
                // arrives.
                ringtonePickerOpen = true
            }
        }
    }

    /**
     * Reapplies the system insets as padding on the left, right and bottom, with zero top, because
     * a configuration change can change the insets.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val insets = UiHelpers.getSystemInsets(requireContext())
        view?.setPadding(insets.left, 0, insets.right, insets.bottom)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Padding is applied here because view is still null while onCreateView runs.
        val insets = UiHelpers.getSystemInsets(requireContext())
        this.view?.setPadding(insets.left, 0, insets.right, insets.bottom)
    }

    /**
     * Initialize/Update sound alert button
     *
     * @param button the current sound button
     */
    fun initSoundButton(button: Button) {
        // Looks up the button's keys and default Uri, then reads the stored Uri and index. A
        // stored index equal to settings_default_index shows the no-sound label. Otherwise the
        // title of the stored Uri is used, and an empty or unresolved title shows the default
        // sound label. An unknown button is logged and its text left unchanged.
        var buttonTitle: String?
        val soundUri: Uri
        // These locals shadow the soundUri and soundUriKey fields, so this method never changes
        // the state that saveSoundSettings reads.
        val soundUriKey: String
        val soundUriIndexKey: String
        // The notification buttons fall back to the system notification sound; call and push-talk
        // fall back to the system ringtone.
        when (button.id) {
            R.id.settings_sound_notification_message_button -> {
                soundUri = Settings.System.DEFAULT_NOTIFICATION_URI
                soundUriIndexKey = "setting_notification_sound_uri_index"
                soundUriKey = "setting_notification_sound_uri"
            }
            R.id.settings_my_business_sound_notification_button -> {
                soundUri = Settings.System.DEFAULT_NOTIFICATION_URI
                soundUriIndexKey = "setting_notification_my_business_sound_uri_index"
                soundUriKey = "setting_notification_my_business_sound_uri"
            }
            R.id.settings_call_sound_notification_button -> {
                soundUri = Settings.System.DEFAULT_RINGTONE_URI
                soundUriIndexKey = "setting_call_notification_sound_uri_index"
                soundUriKey = "setting_call_notification_sound_uri"
            }
            R.id.settings_push_talk_sound_notification_button -> {
                soundUri = Settings.System.DEFAULT_RINGTONE_URI
                soundUriIndexKey = "setting_push_talk_notification_sound_uri_index"
                soundUriKey = "setting_push_talk_notification_sound_uri"
            }
            else -> {
                STWLoggerHelper.LOGGER.w(Pair.create("SettingNotificationAndAlertFragment", "initDataListSoundNotifications"),
                        "SETTINGS|SETTINGS_USER", "not supported button")
                return
            }
        }

        // When nothing is stored under the key, the system default Uri string is returned, so the
        // button then shows that sound's title.
        val toneUri = PreferenceHelper.getInstance(requireActivity()).getString(soundUriKey, soundUri.toString())
        val toneUriId = PreferenceHelper.getInstance(requireActivity()).getString(soundUriIndexKey, "")
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "initDataListSoundNotifications"),
                "SETTINGS|SETTINGS_USER", " toneUriId  Value $toneUriId")

        // Example: after the user picks silence, onActivityResult stores settings_default_index as
        // the index. This branch then shows the no-sound label without looking up the stored
        // "path_no_sound" marker.
        if (toneUriId == requireActivity().resources.getString(R.string.settings_default_index)) {
            buttonTitle = requireActivity().resources.getString(R.string.settings_no_sound)
            button.text = buttonTitle
        } else {
            // getRingtone can return null for a Uri it cannot resolve; the ?. call then leaves
            // buttonTitle null for the fallback below.
            buttonTitle = RingtoneManager.getRingtone(activity, Uri.parse(toneUri))?.getTitle(activity)
        }

        if (StringUtils.isEmpty(buttonTitle)) {
            buttonTitle = requireActivity().resources.getString(R.string.settings_default_sound_title)
        }
        // Sets the final title in every branch. The no-sound branch's earlier assignment is
        // overwritten here with the same text.
        button.text = buttonTitle
    }

    /**
     * Update popup button value
     *
     * @param isEnabled enabled/disabled state
     */
    fun updatePopupButton(isEnabled: Boolean) {
        // On API 29 and up the popup is shown as disabled whatever isEnabled says, and
        // popupOptions is not read.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            messagePopupButton.setText(R.string.settings_popup_disabled)

            // Disable popup button
            messagePopupContainer.alpha = 0.5f
            messagePopupButton.isEnabled = false
        } else {
            // A popupSelectedIndex outside 0..3 throws IndexOutOfBoundsException here.
            messagePopupButton.text = popupOptions[popupSelectedIndex]

            if (isEnabled) {
                // Enable popup button
                messagePopupContainer.alpha = 1f
                messagePopupButton.isEnabled = true
            } else {
                // Disable popup button
                messagePopupContainer.alpha = 0.5f
                messagePopupButton.isEnabled = false
            }
        }
    }

    /**
     * Save the chosen sound in its preferences and update the notification channel with the new ringtone
     */
    fun saveSoundSettings() {

        // Requires onActivityResult to have set currentSoundButton, the two keys and the sound
        // fields first; otherwise the lateinit access or the !! throws. When the picked Uri
        // resolves, its title replaces the no-sound label set earlier. With a null or unresolvable
        // Uri, the no-sound label stays.
        if (pickedRingtoneUri != null && !StringUtils.isEmpty(pickedRingtoneUri.toString())) {
            STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER",
                    "ringtoneUri = " + pickedRingtoneUri.toString())
            STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER",
                    "ringtone LastPathSegment = " + pickedRingtoneUri!!.lastPathSegment)

            val ringtone = RingtoneManager.getRingtone(activity, pickedRingtoneUri)
            if (ringtone != null) {
                ringtoneTitle = ringtone.getTitle(activity)
            }
        }

        currentSoundButton.text = ringtoneTitle

        // Both keys are written for every category, including call and push-talk.
        PreferenceHelper.getInstance(requireActivity()).putString(soundIndexKey!!, soundUriId)
        PreferenceHelper.getInstance(requireActivity()).putString(soundUriKey!!, soundUri)

        // Only message and my-business picks update a channel; call and push-talk picks change
        // only the preferences. The channel update receives pickedRingtoneUri as it is, including
        // null.
        if (NotificationChannelUtil.supportsNotificationChannels()) {
            // For call and push-talk codes, the fallback id is computed and logged here but never
            // passed on, because the second when does nothing for those codes.
            val channelId = when (pendingRequestCode) {
                REQUEST_CODE_SETTING_MY_BUSISNESS_MESSAGE_SOUND_URI_TYPE -> {
                    NotificationChannels.getVersionedChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID")
                }
                REQUEST_CODE_SETTING_MESSAGE_SOUND_URI_TYPE -> {
                    NotificationChannels.getVersionedChannelId("MESSAGE_NOTIFICATION_CHANNEL_ID")
                }
                else -> {
                    STWLoggerHelper.LOGGER.w(Pair.create("SettingNotificationAndAlertFragment", "onActivityResult"),
                            "SETTINGS|SETTINGS_USER", "not supported request code")
                    "DEFAULT_NOTIFICATION_CHANNEL_ID"
                }
            }

            when (pendingRequestCode) {
                REQUEST_CODE_SETTING_MY_BUSISNESS_MESSAGE_SOUND_URI_TYPE -> {
                    val notificationChannelName = getString(R.string.channel_business_description)
                    NotificationChannels.updateChannelRingtone(requireActivity(), channelId, notificationChannelName, pickedRingtoneUri, 2)
                }
                REQUEST_CODE_SETTING_MESSAGE_SOUND_URI_TYPE -> {
                    val notificationChannelName = getString(R.string.channel_message_description)
                    NotificationChannels.updateChannelRingtone(requireActivity(), channelId, notificationChannelName, pickedRingtoneUri, 1)
                }
                else -> STWLoggerHelper.LOGGER.w(Pair.create("SettingNotificationAndAlertFragment", "updateSound"),
                        "SETTINGS|SETTINGS_USER", "nothing to do")
            }
        }

    }

    /**
     * Clears the picker guard, ignores cancelled or empty results, and maps the request code to
     * its keys and button. It then resets the sound fields to no-sound values, fills them from the
     * picked Uri when it resolves, and saves.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        STWLoggerHelper.LOGGER.i(Pair.create("SettingNotificationAndAlertFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER",
                "requestCode $requestCode")
        // Cleared before any early return, so a cancelled or empty result still lets the sound
        // buttons open a picker again.
        ringtonePickerOpen = false
        // A cancelled picker leaves every stored sound untouched.
        if (resultCode != Activity.RESULT_OK) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingNotificationAndAlertFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER",
                    "resultCode $resultCode")
            return
        }

        // Without an Intent there is no picked Uri to read, so nothing is saved.
        if (data == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingNotificationAndAlertFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER",
                    "data is null")
            return
        }
        // Check which button to update
        pickedRingtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)

        // Any other request code returns before anything is written, which also keeps
        // saveSoundSettings from running with unset keys.
        when (requestCode) {
            REQUEST_CODE_SETTING_MESSAGE_SOUND_URI_TYPE -> {
                soundIndexKey = "setting_notification_sound_uri_index"
                soundUriKey = "setting_notification_sound_uri"
                currentSoundButton = messageSoundButton
            }
            REQUEST_CODE_SETTING_MY_BUSISNESS_MESSAGE_SOUND_URI_TYPE -> {
                soundIndexKey = "setting_notification_my_business_sound_uri_index"
                soundUriKey = "setting_notification_my_business_sound_uri"
                currentSoundButton = myBusinessSoundButton
            }
            REQUEST_CODE_SETTING_CALL_SOUND_URI_TYPE -> {
                soundIndexKey = "setting_call_notification_sound_uri_index"
                soundUriKey = "setting_call_notification_sound_uri"
                currentSoundButton = callSoundButton
            }
            REQUEST_CODE_SETTING_PUSH_TALK_SOUND_URI_TYPE -> {
                soundIndexKey = "setting_push_talk_notification_sound_uri_index"
                soundUriKey = "setting_push_talk_notification_sound_uri"
                currentSoundButton = pushTalkSoundButton
            }
            else -> {
                STWLoggerHelper.LOGGER.w(Pair.create("SettingNotificationAndAlertFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER",
                        "not supported request code")
                return
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER",
                " Sound title $ringtoneTitle\n" +
                        " UriId = $soundUriId\n" +
                        " Uri = $soundUri")

        // These no-sound values are kept when the picker returns no Uri or one that
        // RingtoneManager cannot resolve.
        ringtoneTitle = requireActivity().resources.getString(R.string.settings_no_sound)
        soundUri = "path_no_sound"
        soundUriId = requireActivity().resources.getString(R.string.settings_default_index)

        if (pickedRingtoneUri != null && !StringUtils.isEmpty(pickedRingtoneUri.toString())) {
            STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER",
                    "ringtoneUri = " + pickedRingtoneUri.toString())
            STWLoggerHelper.LOGGER.d(Pair.create("SettingNotificationAndAlertFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER",
                    "ringtone LastPathSegment = " + pickedRingtoneUri!!.lastPathSegment)

            // Example: a picked Uri whose last segment is "42" stores soundUriId "42" and soundUri
            // as the full Uri string. If getRingtone returns null, the no-sound values above are
            // saved instead.
            val ringtone = RingtoneManager.getRingtone(activity, pickedRingtoneUri)
            if (ringtone != null) {
                soundUriId = pickedRingtoneUri!!.lastPathSegment
                soundUri = pickedRingtoneUri.toString()
            }
        }
        // Must run after the mapping and the field updates above, since it reads all of them.
        saveSoundSettings()
    }

    companion object {
        // Ringtone picker request codes
        private const val REQUEST_CODE_SETTING_CALL_SOUND_URI_TYPE = 1832
        /**
         * Must stay distinct, because onActivityResult and saveSoundSettings choose keys, button
         * and channel only by matching these values.
         */
        private const val REQUEST_CODE_SETTING_PUSH_TALK_SOUND_URI_TYPE = 1833
        private const val REQUEST_CODE_SETTING_MY_BUSISNESS_MESSAGE_SOUND_URI_TYPE = 1834
        private const val REQUEST_CODE_SETTING_MESSAGE_SOUND_URI_TYPE = 1835

        // Actions handled by NotificationToggleListener
        private const val ON_NOTIFICATION_MESSAGE_TEXT_NOT_DISPLAY_CHECKED_CHANGE = 0
        /**
         * Each value must stay unique, since it is the only thing that tells the shared listener
         * class which switch changed.
         */
        private const val ON_NOTIFICATION_MESSAGE_VIBRATE_CHECKED_CHANGE = 1
        private const val ON_NOTIFICATION_MESSAGE_REPEAT_SOUND_CHECKED_CHANGE = 2
        private const val ON_NOTIFICATION_CALL_VIBRATE_CHECKED_CHANGE = 3
        private const val ON_NOTIFICATION_PUSH_TALK_VIBRATE_CHECKED_CHANGE = 4
        private const val ON_MESSAGE_ENABLE = 5
        private const val ON_NOTIFICATION_MY_BUSINESS_VIBRATE_CHECKED_CHANGE = 6
        private const val ON_MY_BUSINESS_ENABLE = 7
        private const val ON_CALL_ENABLE = 8
        private const val ON_CALL_ENABLE_DEFAULT_SOUND = 9
        private const val ON_PUSH_TALK_ENABLE = 10
        private const val ON_PUSH_TALK_ENABLE_DEFAULT_SOUND = 11
    }
}
