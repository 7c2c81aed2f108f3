/*
 * Runs when the reset confirmation dialog is accepted. It first checks that the fragment is
 * attached, then shows a progress dialog and starts the asynchronous account reset. Without
 * waiting for that reset, it writes default values for many local preferences, mostly taken from
 * AppConfig. Last, it restores the default navigation tabs, publishes them through
 * NavBarRepository.tabsFlow and tells the fragment to reset its default page.
 */
package app.settings

import com.dormeren.smartms.R

import android.content.DialogInterface
import android.provider.Settings
import android.util.Pair
import app.config7.AppConfig
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import app.navbar.NavBarRepository
import preferences.PreferenceHelper
import dialogs.DialogHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * The which argument is not checked, so any button wired to this listener runs the full reset.
 */
class ResetSettingsClickListener(val fragment: CustomizeAppFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // When the fragment is detached, it logs and returns before touching anything. The
        // requireContext and requireActivity calls below would throw without an attached fragment.
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("CustomizeAppFragment", "confirmResetSettings"),
                "SETTINGS|SETTINGS_USER",
                "showAvailabilityDialog : fragment not yet attached to the activity"
            )
            return
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("CustomizeAppFragment", "confirmResetSettings"),
            "SETTINGS|SETTINGS_USER",
            " Confirm Reset Settings Dialog : OK Button is pressed : "
        )
        // Any earlier progress dialog is dismissed before a new one is assigned, so the fragment
        // never loses track of one it still has open.
        fragment.dismissProgressDialog()
        fragment.progressDialog = DialogHelper.showProgressDialog(
            fragment.requireContext(),
            R.string.reset_default_app_settings,
            R.string.please_wait
        )
        // The account reset is asynchronous; its result goes to the view model observer, while the
        // local writes below run straight away without waiting for it.
        // The view model's observer is the reset callback; the cast only widens the error type
        // argument to the nullable form resetSettings declares.
        @Suppress("UNCHECKED_CAST")
        STWAccountSettings.getInstance().resetSettings(
            MainApplication.context,
            fragment.viewModel.observer as STWOperationCallback<STWAccountSettingsError?>
        )
        // The fields of the shared AppConfig object supply most of the values written from here
        // on. Literals are used only for some keys, such as the sound URI strings, channel names
        // and button actions.
        PreferenceHelper.getEditor(fragment.requireContext()).putInt("network_enable_sms_fallback", 0)
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_ask_me_again_before_switch_channel",
            AppConfig.enableDarkTheme
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "setting_ask_me_again_before_leave_channel",
            AppConfig.enableVoicemail
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "ask_owner_dialog",
            AppConfig.showStatusBar
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "ask_cancel_owner_dialog",
            AppConfig.enableVibrate
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "ask_complete_process_dialog",
            AppConfig.enableReadReceipts
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "ask_cancel_process_dialog",
            AppConfig.enableGroupChat
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "setting_notification_vibration",
            AppConfig.enableSmsFallback
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "setting_notification_message_text_not_display",
            AppConfig.enableSpamFilter
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "setting_notification_message_repeat_sound_for_every_message",
            AppConfig.enableLocationSharing
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "setting_call_notification_vibration",
            AppConfig.enableContactSync
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "setting_push_talk_notification_enable",
            AppConfig.enableFileSharing
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "setting_push_talk_notification_vibration",
            AppConfig.enableAutoSave
        )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "setting_notification_my_business_vibration",
            AppConfig.enableStickers
        )
        // Clears the stored business notification sound. Its index key is cleared the same way
        // further down.
        PreferenceHelper.getEditor(fragment.requireActivity())
            .putString("setting_notification_my_business_sound_uri", "")
        PreferenceHelper.getEditor(fragment.requireContext()).putInt(
            "id_action_on_contact_selection",
            AppConfig.pageSize
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putInt(
            "setting_walkie_talkie_action_mode",
            AppConfig.retryCount
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putInt(
            "setting_message_send_options",
            AppConfig.batchSize
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_call_notification_enable",
            AppConfig.enableBackup
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_call_notification_use_default_system_sounds",
            AppConfig.showMissedCalls
        )
        // The call notification sound goes back to the system's default ringtone URI, stored as a
        // string.
        PreferenceHelper.getEditor(fragment.requireContext()).putString(
            "setting_call_notification_sound_uri",
            Settings.System.DEFAULT_RINGTONE_URI.toString()
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_walkie_talkie_autoresponse",
            AppConfig.enableScreenshot
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putInt(
            "ptt_autoresponse_options",
            AppConfig.cacheLimit
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_walkie_talkie_floor_control_sounds",
            AppConfig.enableMediaPreview
        )
        // Walkie-talkie queueing and channel-name playback are switched off outright, not taken
        // from AppConfig.
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_walkie_talkie_queueing",
            false
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_play_channel_name",
            false
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "INSTANT_PTT",
            AppConfig.showContactBadge
        )
        // The floor-control sound choice is reset to the floor_control_taken_normal resource
        // value.
        PreferenceHelper.getEditor(fragment.requireContext()).putInt(
            "setting_walkie_talkie_floor_control_sounds_name",
            fragment.requireContext().resources.getInteger(R.integer.floor_control_taken_normal)
        )
        PreferenceHelper.getEditor(fragment.requireContext())
            .putString("setting_notification_my_business_sound_uri_index", "")
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_free_call_autoresponse",
            AppConfig.enableTranslation
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putInt(
            "call_autoresponse_options",
            AppConfig.maxRetries
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_confrence_call_autoresponse",
            AppConfig.enableDraftSaving
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putInt(
            "conference_call_autoresponse_options",
            AppConfig.historySize
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_storage_enable_auto_deletion",
            AppConfig.showOnboarding
        )
        // Sets the beep gain to 0. The beep slider stores min_beep_gain plus its progress under
        // this same key.
        PreferenceHelper.getEditor(fragment.requireContext())
            .putInt("settings_audio_gain_floor_beeps", 0)
        PreferenceHelper.getEditor(fragment.requireContext())
            .putString(
                "settingPttOneChannel",
                ""
            )
        PreferenceHelper.getEditor(fragment.requireContext())
            .putString(
                "settingPttTwoChannel",
                ""
            )
        PreferenceHelper.getEditor(fragment.requireContext()).putInt("automatic_download", AppConfig.itemSpacing)
        PreferenceHelper.getEditor(fragment.requireContext())
            .putInt("automatic_download_only_on_wifi", AppConfig.secondaryItemSpacing)
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_notification_enable_my_business_notification",
            AppConfig.enableCallerId
        )
        PreferenceHelper.getEditor(fragment.requireContext()).putBoolean(
            "setting_notification_enable",
            AppConfig.enableMute
        )
        PreferenceHelper.getEditor(fragment.requireActivity())
            .putInt(
                "setting_options_default_page_index_for_my_business",
                AppConfig.defaultTimeout
            )
        // Clears the "don't show again" choice, so the call forward prompt can appear again.
        PreferenceHelper.getEditor(fragment.requireContext())
            .putBoolean("call_forward_prompt_always_dont_show_again", false)
        PreferenceHelper.getEditor(fragment.requireActivity())
            .putInt(
                "keep_wifi_on_during_device_sleep",
                AppConfig.flagValue
            )
        PreferenceHelper.getEditor(fragment.requireActivity()).putBoolean(
            "bluetooth_low_energy_enabled",
            AppConfig.enableVibrate
        )
        // Both programmable buttons get action -1, and both of their channel strings are cleared.
        // The SOS button action is set to 1.
        PreferenceHelper.getEditor(fragment.requireActivity()).putInt("settingButtonActionOne", -1)
        PreferenceHelper.getEditor(fragment.requireContext())
            .putString(
                "settingPttOneChannel",
                ""
            )
        PreferenceHelper.getEditor(fragment.requireContext()).putInt("settingButtonActionTwo", -1)
        PreferenceHelper.getEditor(fragment.requireContext())
            .putString(
                "settingPttTwoChannel",
                ""
            )
        PreferenceHelper.getEditor(fragment.requireContext())
            .putInt(
                "settingSosActionButton",
                1
            )
        val defaultTabs = NavBarRepository.getDefaultTabs()
        // Restore the default navigation bar tabs and publish them
        val context = fragment.context!!
        // The default tabs string goes into navigation_bar_tabs before loadTabs is called.
        PreferenceHelper.getEditor(context)
            .putString(
                "navigation_bar_tabs",
                NavBarRepository.getDefaultTabs()
            )
        val updatedTabs = NavBarRepository.loadTabs(context)
        // Publishing through tabsFlow lets collectors of the flow receive the tabs loaded after
        // the reset has been written.
        NavBarRepository.tabsFlow.value = updatedTabs
        // Runs last, after the tabs are published.
        fragment.resetDefaultPage()
    }

}
