/*
 * Builds one callback object that stands in for three callback interfaces: a forward-process
 * result callback, an attachment-ready callback and a settings-export callback. The constructor's
 * target is cast to a different type depending on which callback runs, so the caller must pass a
 * target that matches the callbacks it will actually trigger. The kind value picks the branch
 * taken in onStart and onFinish. The largest path is fillSettings, which reads many stored
 * preferences through PreferenceHelper, falls back to AppConfig defaults, and writes them into a
 * JSON object under export keys. Groups of keys are written only when the matching feature checks
 * on STWValviRoManager, STWCallManager or STWBeaconManager pass.
 */
package app.callbacks

import android.content.Context
import android.net.Uri
import android.util.Pair
import app.channel.ValviRoSettings2
import app.config7.AppConfig
import app.contact2.ContactUseCase
import app.mybusiness.ForwardCallback
import app.navbar.NavBarRepository
import preferences.PreferenceHelper
import app.settings.CustomizeAppFragment
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.ResetAppDataCallBack
import com.dormeren.smartms.lib.core.api.account.settings.STWExportSettingsCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconManager
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.ui.activity.NfcLogInLogOutActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * target holds no type of its own. Each override casts it when it runs: to
 * STWForwardProcessCallback in onFailed and onSuccess, to CustomizeAppFragment in
 * onAttachmentReady, and to BaseLoginActivity or NfcLogInLogOutActivity in onFinish. A target of
 * any other type makes that cast throw ClassCastException. In onStart, kind 2 logs and 0 or 1 do
 * nothing. In onFinish, 0 finishes a login activity and every other value starts the login/logout
 * initialisation.
 */
class CallbackDispatcher(val target: Any, val kind: Int) :
    ResetAppDataCallBack, ForwardCallback, STWExportSettingsCallback {

    /**
     * The warning is logged before the target is told of the failure. The target receives a
     * MyBusinessError with code 5 and no cause.
     */
    override fun onFailed() {
        Logger.w(
            Pair.create("ProcessManager", "forwardProcess"),
            "MY_BUSINESS_PROCESS",
            "Forward process failed!"
        )
        (target as STWForwardProcessCallback?)?.error(
            MyBusinessError(
                5,
                "Forward process operation failed",
                null
            )
        )
    }

    /**
     * shareUri is stored on the fragment before the contact picker opens, so the group-creation
     * flow that follows can reach the attachment. requireActivity throws IllegalStateException if
     * the fragment is not attached at that moment.
     */
    override fun onAttachmentReady(uri: Uri?) {
        with(target as CustomizeAppFragment) {
            shareUri = uri
            ContactUseCase.openSelectContactWithDefaults(requireActivity(), isGroupCreation = true)
        }
    }

    /**
     * Adds keys to the caller's jsonObject and returns that same instance. If a put throws
     * JSONException, the error is only logged, and the returned object keeps every key written
     * before the failure.
     */
    override fun fillSettings(context: Context, jsonObject: JSONObject): JSONObject {
        try {
            // The three permission flags are read once and logged together. They decide whether
            // the ValviRo keys below are exported.
            val isValviRoAllowed = STWValviRoManager.getInstance().isValviRoAllowed
            val isPositiveSecurityAllowed = STWValviRoManager.getInstance().isPositiveSecurityAllowed
            val isDradaVoDetectionAllowed = STWValviRoManager.getInstance().isDradaVoDetectionAllowed
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingImportExportHelper", "exportSettings"),
                "SETTINGS|SETTINGS_USER",
                "isValviRoAllowed = $isValviRoAllowed & " +
                        "isPositiveSecurityAllowed = $isPositiveSecurityAllowed & " +
                        "isDradaVoEnabled = $isDradaVoDetectionAllowed"
            )
            // The ValviRo keys need the main permission plus at least one of the two sub-features.
            // For example, allowed=true, positiveSecurity=false, dradaVo=true writes both keys;
            // allowed=false writes neither, whatever the other two flags are.
            if (isValviRoAllowed && (isPositiveSecurityAllowed || isDradaVoDetectionAllowed)) {
                jsonObject.put("ValviRoStatus", ValviRoSettings2.isEnabled())
                jsonObject.put(
                    "ValviRoOnlyPhoneLocked",
                    PreferenceHelper.getPreferences(context)
                        .getBoolean("setting_lone_worker_phone_locked", AppConfig.enableEmoji)
                )
            }
            jsonObject.put(
                "MyBusinessDefaultPage",
                PreferenceHelper.getPreferences(context)
                    .getInt("setting_options_default_page_index_for_my_business", AppConfig.defaultTimeout)
            )
            // The walkie-talkie permission is read once here. It gates InstantPTT below and the
            // whole PTT block further down.
            val allowWalkieTalkieBtwContacts = STWCallManager.getInstance()
                .isWalkieTalkieAllowed(context)
            val contactsDefaultAction =
                PreferenceHelper.getPreferences(context)
                    .getInt("id_action_on_contact_selection", AppConfig.pageSize)
            // ContactDefaultAction is written whatever the permissions are. InstantPTT is added
            // only when walkie-talkie is allowed and the stored action is exactly 3.
            jsonObject.put("ContactDefaultAction", contactsDefaultAction)
            if (allowWalkieTalkieBtwContacts && 3 == contactsDefaultAction) {
                jsonObject.put(
                    "InstantPTT",
                    PreferenceHelper.getPreferences(context).getBoolean("INSTANT_PTT", AppConfig.showContactBadge)
                )
            }
            // All popup-confirmation preferences are first read into locals. They are then
            // gathered into one nested object instead of being written at the top level.
            val allowRequestAvailabilityToContacts =
                PreferenceHelper.getPreferences(context)
                    .getBoolean("ask_again_user_availability", AppConfig.enablePushNotifications)
            val allowConnectToChannel =
                PreferenceHelper.getPreferences(context)
                    .getBoolean(
                        "setting_ask_me_again_before_switch_channel", AppConfig.enableDarkTheme
                    )
            val allowDisconnectFromChannelAlert =
                PreferenceHelper.getPreferences(context)
                    .getBoolean(
                        "setting_ask_me_again_before_leave_channel", AppConfig.enableVoicemail
                    )
            val taekTheLeadAlertEnabled =
                PreferenceHelper.getPreferences(context)
                    .getBoolean("ask_owner_dialog", AppConfig.showStatusBar)
            val cancelTakeTheLeadAlertEnabled =
                PreferenceHelper.getPreferences(context)
                    .getBoolean(
                        "ask_cancel_owner_dialog", AppConfig.showTypingIndicator
                    )
            val completeProcessAlertEnabled =
                PreferenceHelper.getPreferences(context)
                    .getBoolean("ask_complete_process_dialog", AppConfig.enableReadReceipts)
            val cancelProcessAlertEnabled =
                PreferenceHelper.getPreferences(context)
                    .getBoolean("ask_cancel_process_dialog", AppConfig.enableGroupChat)
            val processAutoCleanUpAlertEnabled =
                PreferenceHelper.getPreferences(context)
                    .getBoolean("ask_process_auto_cleaning_dialog", true)
            val isBeaconServiceAllowed =
                STWBeaconManager.getInstance().isBeaconServiceAllowed(context)
            val beaconAlertEnabled =
                PreferenceHelper.getPreferences(context)
                    .getBoolean("BeaconBluetoothAlertPopup", true)
            val isMultiChannelsAllowed =
                STWCallManager.getInstance().isMultiChannelAllowed(context)
            // A nested object is built and stored under PopPreferences. ConnectToChannel is left
            // out when multi-channel is allowed. BeaconBluetoothService is added only when the
            // beacon service is allowed; the other six keys are written every time.
            JSONObject().apply {
                put("ChangeStatus", allowRequestAvailabilityToContacts)
                if (!isMultiChannelsAllowed) {
                    put("ConnectToChannel", allowConnectToChannel)
                }
                put("DisconnectFromChannel", allowDisconnectFromChannelAlert)
                put("TakeTheLead", taekTheLeadAlertEnabled)
                put("CancelTakeTheLead", cancelTakeTheLeadAlertEnabled)
                put("CompleteProcess", completeProcessAlertEnabled)
                put("CancelProcess", cancelProcessAlertEnabled)
                put("ProcessAutoCleaning", processAutoCleanUpAlertEnabled)
                if (isBeaconServiceAllowed) {
                    put("BeaconBluetoothService", beaconAlertEnabled)
                }
            }.let {
                jsonObject.put("PopPreferences", it)
            }

            // Every PTT and floor-control key from here to the end of the block is exported only
            // when walkie-talkie between contacts is allowed.
            if (allowWalkieTalkieBtwContacts) {
                val pushTalkTakeFloorMode =
                    PreferenceHelper.getPreferences(context)
                        .getInt(
                            "setting_walkie_talkie_action_mode",
                            AppConfig.retryCount
                        )
                // The stored mode is remapped to the export code: 2 becomes 1, 4 becomes 0, and
                // any other value becomes 2. For example, a stored 3 or an unexpected 7 both
                // export as 2.
                jsonObject.put(
                    "PTTTakeTheFloorMode", when (pushTalkTakeFloorMode) {
                        2 -> 1
                        4 -> 0
                        else -> 2
                    }
                )
                jsonObject.put(
                    "AmbientListeningAutoResponseEnabled",
                    PreferenceHelper.getPreferences(context)
                        .getBoolean(
                            "setting_ambient_listening_autoresponse",
                            AppConfig.enableBiometrics
                        )
                )
                jsonObject.put(
                    "EmergencyAutoResponseEnabled",
                    PreferenceHelper.getPreferences(context)
                        .getBoolean(
                            "setting_emergency_ppt_call_autoresponse",
                            AppConfig.enableQuickReply
                        )
                )
                jsonObject.put(
                    "PTTAutoResponseEnabled",
                    PreferenceHelper.getPreferences(context)
                        .getBoolean(
                            "setting_walkie_talkie_autoresponse",
                            AppConfig.enableScreenshot
                        )
                )
                jsonObject.put(
                    "PTTAutoResponseOption", PreferenceHelper.getPreferences(context).getInt(
                        "ptt_autoresponse_options",
                        AppConfig.cacheLimit
                    )
                )
                jsonObject.put(
                    "PTTFloorSounds",
                    PreferenceHelper.getPreferences(context)
                        .getBoolean(
                            "setting_walkie_talkie_floor_control_sounds",
                            AppConfig.enableMediaPreview
                        )
                )
                jsonObject.put(
                    "PTTFloorControlForMeWhenToPlaySettings",
                    PreferenceHelper.getPreferences(context)
                        .getInt(
                            "setting_walkie_talkie_floor_control_play_sound_for_me_when_option",
                            0
                        )
                )
                jsonObject.put(
                    "PTTFloorControlForOtherParticipantWhenToPlaySettings",
                    PreferenceHelper.getPreferences(context)
                        .getInt(
                            "setting_walkie_talkie_floor_control_play_sound_for_others_when_option",
                            3
                        )
                )
                // The default ringtone index comes from an integer resource rather than from
                // AppConfig, so it follows the app's resource configuration.
                jsonObject.put(
                    "PTTFloorControlRingtoneSettings",
                    PreferenceHelper.getPreferences(context)
                        .getInt(
                            "setting_walkie_talkie_floor_control_sounds_name",
                            context.resources.getInteger(R.integer.wt_default_sound)
                        )
                )
                jsonObject.put(
                    "PTTNotificationEnabled",
                    PreferenceHelper.getPreferences(context).getBoolean(
                        "setting_push_talk_notification_enable",
                        AppConfig.enableFileSharing
                    )
                )
                jsonObject.put(
                    "PTTUseSystemSound",
                    PreferenceHelper.getPreferences(context).getBoolean(
                        "setting_push_talk_notification_use_default_system_sounds",
                        AppConfig.enableVideoCalls
                    )
                )
                jsonObject.put(
                    "PTTVibration",
                    PreferenceHelper.getPreferences(context).getBoolean(
                        "setting_push_talk_notification_vibration",
                        AppConfig.enableAutoSave
                    )
                )
            }
            // The call auto-response and notification keys are exported only when VoIP calls are
            // allowed for this context.
            if (STWCallManager.getInstance().isVoipCallAllowed(context)) {
                jsonObject.put(
                    "CallAutoResponseEnabled",
                    PreferenceHelper.getPreferences(context).getBoolean(
                        "setting_free_call_autoresponse",
                        AppConfig.enableTranslation
                    )
                )
                jsonObject.put(
                    "CallAutoResponseOption", PreferenceHelper.getPreferences(context).getInt(
                        "call_autoresponse_options",
                        AppConfig.maxRetries
                    )
                )
                jsonObject.put(
                    "CallNotificationEnabled",
                    PreferenceHelper.getPreferences(context).getBoolean(
                        "setting_call_notification_enable",
                        AppConfig.enableBackup
                    )
                )
                jsonObject.put(
                    "CallUseSystemSound",
                    PreferenceHelper.getPreferences(context).getBoolean(
                        "setting_call_notification_use_default_system_sounds",
                        AppConfig.showMissedCalls
                    )
                )
                jsonObject.put(
                    "CallVibration",
                    PreferenceHelper.getPreferences(context).getBoolean(
                        "setting_call_notification_vibration",
                        AppConfig.enableContactSync
                    )
                )
            }
            // The conference auto-response keys are exported only when conference calls are
            // allowed. They are independent of the VoIP block above.
            if (STWCallManager.getInstance().isConferenceCallAllowed(context)) {
                jsonObject.put(
                    "ConferenceAutoResponseEnabled",
                    PreferenceHelper.getPreferences(context).getBoolean(
                        "setting_confrence_call_autoresponse",
                        AppConfig.enableDraftSaving
                    )
                )
                jsonObject.put(
                    "ConferenceAutoResponseOption", PreferenceHelper.getPreferences(context).getInt(
                        "conference_call_autoresponse_options",
                        AppConfig.historySize
                    )
                )
            }
            // The stored integer becomes a boolean. Only exactly 1 gives true; for example, 0 or 2
            // both export as false.
            val smsFallBackEnabled =
                PreferenceHelper.getPreferences(context).getInt(
                    "network_enable_sms_fallback",
                    AppConfig.listColumns
                ) == 1
            jsonObject.put(
                "EnableSMSFallback", smsFallBackEnabled
            )
            // The mapping is inverted: a stored 0 exports as 1, and any other stored value exports
            // as 0.
            val sendButton =
                if (0 == PreferenceHelper.getPreferences(context).getInt("setting_message_send_options", AppConfig.batchSize)) {
                    1
                } else {
                    0
                }
            jsonObject.put("DefaultSendButton", sendButton)
            // AttachmentAutoRetrieval and OnlyOnWifi are stored as integers but exported as
            // booleans, each true only when the stored value equals 1.
            jsonObject.put(
                "AttachmentAutoRetrieval",
                PreferenceHelper.getPreferences(context).getInt("automatic_download", AppConfig.itemSpacing) == 1
            )
            jsonObject.put(
                "OnlyOnWifi",
                PreferenceHelper.getPreferences(context)
                    .getInt("automatic_download_only_on_wifi", AppConfig.secondaryItemSpacing) == 1
            )
            jsonObject.put(
                "MessageAutoDeletion",
                PreferenceHelper.getPreferences(context)
                    .getBoolean("setting_storage_enable_auto_deletion", AppConfig.enableArchive)
            )
            // The stored position is zero-based and the export is one-based. A stored position 0
            // exports as 1, and position 2 exports as 3.
            jsonObject.put(
                "MessageAutoDeletionPeriod",
                PreferenceHelper.getPreferences(context)
                    .getInt("setting_storage_auto_deletion_option_position", AppConfig.maxAttachmentCount) + 1
            )
            jsonObject.put(
                "MessageNotificationEnabled",
                PreferenceHelper.getPreferences(context).getBoolean("setting_notification_enable", AppConfig.enableMute)
            )
            jsonObject.put(
                "RepeatNotificationSound",
                PreferenceHelper.getPreferences(context)
                    .getBoolean(
                        "setting_notification_message_repeat_sound_for_every_message",
                        AppConfig.enableSpamFilter
                    )
            )
            jsonObject.put(
                "MessageVibration",
                PreferenceHelper.getPreferences(context).getBoolean("setting_notification_vibration", AppConfig.enableSmsFallback)
            )
            jsonObject.put(
                "NotificationPopUp",
                PreferenceHelper.getPreferences(context).getInt("setting_popup_notification", AppConfig.pollInterval)
            )
            jsonObject.put(
                "MyBusinessNotificationEnabled",
                PreferenceHelper.getPreferences(context).getBoolean(
                    "setting_notification_enable_my_business_notification",
                    AppConfig.enableCallerId
                )
            )
            jsonObject.put(
                "MyBusinessVibration",
                PreferenceHelper.getPreferences(context).getBoolean(
                    "setting_notification_my_business_vibration",
                    AppConfig.enableStickers
                )
            )
            jsonObject.put(
                "NewMessagePrivacy",
                PreferenceHelper.getPreferences(context).getBoolean(
                    "setting_notification_message_text_not_display",
                    AppConfig.enableLocationSharing
                )
            )
            jsonObject.put(
                "BluetoothEnabled",
                PreferenceHelper.getPreferences(context).getBoolean("bluetooth_low_energy_enabled", AppConfig.enableVibrate)
            )
            // KeepWifiActivatedInSleepMode is exported as a boolean that is true only for a stored
            // 1.
            jsonObject.put(
                "KeepWifiActivatedInSleepMode",
                1 == PreferenceHelper.getPreferences(context).getInt("keep_wifi_on_during_device_sleep", AppConfig.flagValue)
            )
            // ForceTCPEnabled comes from the call manager's current state, not from preferences.
            jsonObject.put("ForceTCPEnabled", STWCallManager.getInstance().isUseTCPFromStartEnabled)
            jsonObject.put(
                "AnonymousCallOut",
                PreferenceHelper.getPreferences(context).getBoolean("setting_anonymous_call_out", false)
            )
            jsonObject.put(
                "BLEAssociatedActionWithPTT1Button",
                PreferenceHelper.getPreferences(context).getInt("settingButtonActionOne", 1)
            )
            jsonObject.put(
                "BLEAssociatedActionWithPTT2Button",
                PreferenceHelper.getPreferences(context).getInt("settingButtonActionTwo", 1)
            )
            jsonObject.put(
                "BLEAssocationActionWithEmergencyButton",
                PreferenceHelper.getPreferences(context).getInt("settingSosActionButton", 1)
            )
            // When no channel is stored for either PTT button, the export key gets an empty string
            // instead of being omitted.
            jsonObject.put(
                "BLEAssocationChannelWithPTT1Button",
                PreferenceHelper.getPreferences(context).getString("settingPttOneChannel", "")
            )
            jsonObject.put(
                "BLEAssocationChannelWithPTT2Button",
                PreferenceHelper.getPreferences(context).getString("settingPttTwoChannel", "")
            )

            // The saved tab list is flattened into one comma-separated string. For example, three
            // entries become a single value containing two commas.
            jsonObject.put("NavigationBarConfiguration", NavBarRepository.loadTabs(context).joinToString(","))
            jsonObject.put(
                "AppDefaultPage",
                PreferenceHelper.getPreferences(context).getString("setting_options_active_page_tab", AppConfig.defaultThreadType)
            )
            jsonObject.put("PlayChannelNameEnabled", PreferenceHelper.getPreferences(context).getBoolean(
                "setting_play_channel_name", false)
            )
            jsonObject.put("ExternalContactsSettings", PreferenceHelper.getPreferences(context).getBoolean(
                "DIRECTORY_CONTACTS", false)
            )
            jsonObject.put(
                "PTTFloorControlAudioGainSettings",
                PreferenceHelper.getPreferences(context).getInt("settings_audio_gain_floor_beeps", 0)
            )
        } catch (e: JSONException) {
            // The exception is only logged at debug level and is not rethrown. The caller still
            // gets the object returned below, filled up to the failing key.
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingImportExportHelper", "exportSettings"),
                "SETTINGS|SETTINGS_USER",
                "An error occurred when trying to export settings! :${e.message}"
            )
        }
        // The same instance passed in is returned, so the caller's object and the return value are
        // one object.
        return jsonObject
    }

    /**
     * Only kind 2 produces output here, an info log that the forward process has started; kinds 0
     * and 1 return without doing anything.
     */
    override fun onStart() {
        when (kind) {
            0 -> {
            }
            1 -> {
            }
            2 -> Logger.i(
                Pair.create("ProcessManager", "forwardProcess"),
                "MY_BUSINESS_PROCESS",
                "Forward process operation started"
            )
        }
    }

    /**
     * The success is logged before the file URI is handed on to the forward-process target.
     */
    override fun onSuccess(fileUri: Uri) {
        Logger.i(
            Pair.create("ProcessManager", "forwardProcess"),
            "MY_BUSINESS_PROCESS",
            "Forward process finished successfully",
            null
        )
        (target as STWForwardProcessCallback?)?.onSuccess(fileUri)
    }

    override fun onError() {
    }

    /**
     * With kind 0, the target is finished as a BaseLoginActivity. Any other kind re-runs the
     * application's SDK configuration first and then asks the NfcLogInLogOutActivity target to
     * initialise login/logout.
     */
    override fun onFinish() {
        when (kind) {
            0 -> (target as BaseLoginActivity).finish()
            else -> {
                MainApplication.instance.initSDKConfigurations()
                (target as NfcLogInLogOutActivity).initializeLoginLogout()
            }
        }
    }
}
