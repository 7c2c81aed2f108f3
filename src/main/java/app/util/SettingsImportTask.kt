/*
 * Applies a settings snapshot received as a JSON object to the app's local preferences and to a
 * few runtime managers. SettingsImportTask holds the context, the JSON and a sender name. Its run
 * method walks the JSON key by key: each recognised key that is present is read, sometimes
 * converted or validated, and written under a preference key, while absent keys leave the existing
 * value alone. Several groups are gated by service checks read from STWCallManager,
 * STWValviRoManager and STWBeaconManager, so a key for a disallowed service is skipped without
 * notice. A pass that completes ends by recording the import time and sender and zeroing the reset
 * date, while a JSONException anywhere stops the pass and is only logged.
 */
package app.util

import android.Manifest
import android.content.Context
import android.util.Pair
import app.channel.ValviRoSettings2
import app.config7.AppConfig
import app.main.MainManager
import app.navbar.NavBarRepository
import app.notification3.NotificationChannels
import preferences.PreferenceHelper
import app.util.debug.ValueMappers
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconManager
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance carries one import. The JSON is only read, never modified, and senderName is
 * stored verbatim once every key has been applied. The context serves both preference access and
 * the service and permission checks in run.
 */
class SettingsImportTask(
    private val context: Context,
    private val settings: JSONObject,
    private val senderName: String
) {
    /**
     * Applies the keys in a fixed order, top to bottom. The order matters in one place: the
     * contact default action is written before instant PTT reads it back. Each present key is
     * written at once, so a run that fails partway leaves the earlier keys applied and the later
     * ones untouched.
     */
    suspend fun run() {
        // The catch handles only JSONException, which org.json throws when a value cannot be
        // coerced by getBoolean, getInt or getJSONObject, such as the string "yes" for a boolean.
        // Any other exception type is not caught here and reaches the caller of run.
        try {
            //get services
            val isWalkieTalkieServiceEnabled =
                STWCallManager.getInstance().isWalkieTalkieAllowed(context)
            // The three service flags are read once and reused for every gated section below, so a
            // service change during the run is not seen. Walkie-talkie gates contact action 3,
            // instant PTT and the PTT block; VoIP gates contact action 2 and the call block;
            // conference gates the video block.
            val isVoipCallServiceEnabled =
                STWCallManager.getInstance().isVoipCallAllowed(context)
            val isVideoCallServiceEnabled =
                STWCallManager.getInstance().isConferenceCallAllowed(context)

            //---------------- ALL SETTINGS DISPLAYED TO THE USER --------------------------------
            //lone worker
            if (settings.has("ValviRoStatus") && STWValviRoManager.getInstance()
                    .isValviRoAllowed()
            ) {
                // The old status comes from ValviRoSettings2, not from preferences, and is
                // compared with the imported one before anything is written. The whole block is
                // skipped when the key is absent or ValviRo is not allowed.
                val oldValviRoStatus = ValviRoSettings2.isEnabled()
                // getBoolean accepts a JSON boolean or the strings "true" and "false"; anything
                // else throws and ends the run before any ValviRo change is made.
                val newValviRoStatus = settings.getBoolean("ValviRoStatus")
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SettingImportExportHelper", "handleSettings"),
                    "ImportExportSetting",
                    "oldValviRoStatus = $oldValviRoStatus , newValviRoStatus = $newValviRoStatus"
                )
                // Both flags start false, so when the JSON has no "ValviRoOnlyPhoneLocked" key
                // they compare equal and only a status change can trigger the handler.
                var newValviRoOnlyPhoneLocked = false
                var oldValviRoOnlyPhoneLocked = false
                if (settings.has("ValviRoOnlyPhoneLocked")) {
                    newValviRoOnlyPhoneLocked =
                        settings.getBoolean("ValviRoOnlyPhoneLocked")
                    // The current phone-locked choice is read from preferences, with
                    // AppConfig.enableEmoji as the fallback when the preference is unset.
                    oldValviRoOnlyPhoneLocked =
                        PreferenceHelper.getPreferences(context).getBoolean(
                            "setting_lone_worker_phone_locked",
                            AppConfig.enableEmoji
                        )
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("SettingImportExportHelper", "handleSettings"),
                        "ImportExportSetting",
                        "newValviRoOnlyPhoneLocked = $newValviRoOnlyPhoneLocked & oldValviRoOnlyPhoneLocked = $oldValviRoOnlyPhoneLocked"
                    )
                    // Only a differing value is written, so an equal imported value causes no
                    // preference write.
                    if (newValviRoOnlyPhoneLocked != oldValviRoOnlyPhoneLocked) {
                        PreferenceHelper.getPreferences(context).putBoolean(
                            "setting_lone_worker_phone_locked",
                            newValviRoOnlyPhoneLocked
                        )
                    }
                }
                // Calls the handler when the status flips, or when it stays on and the
                // phone-locked flag changed. Example: stored true, imported true, locked false to
                // true gives false || (true && true), so handleValviRoStatus(context, true) runs.
                // Stored false, imported false, locked changed gives false || (false && true), so
                // only the phone-locked preference above changes and the handler is skipped.
                if (oldValviRoStatus != newValviRoStatus || (newValviRoStatus && newValviRoOnlyPhoneLocked != oldValviRoOnlyPhoneLocked)) {
                    SettingImportExportHelper.handleValviRoStatus(
                        context,
                        newValviRoStatus
                    )
                }
            }

            //cache messages "My business" default page
            if (settings.has("MyBusinessDefaultPage")) {
                // Stored as the raw integer with no range check; a non-numeric value throws and
                // ends the run.
                PreferenceHelper.getPreferences(context).putInt(
                    "setting_options_default_page_index_for_my_business", settings.getInt("MyBusinessDefaultPage")
                )
            }

            //sms contact default action (2 = call, 3 = walkie talkie, 1 = always allowed)
            if (settings.has("ContactDefaultAction")) {
                val action = settings.getInt("ContactDefaultAction")
                // Kotlin's infix and evaluates both sides, and the parentheses keep each service
                // paired with its number, so the test reads (VoIP and 2) or (walkie-talkie and 3)
                // or 1. Example: action 3 with walkie-talkie disallowed fails all three terms and
                // the stored action stays as it was; any number other than 1, 2 or 3, such as 4,
                // is never stored.
                if (isVoipCallServiceEnabled and (2 == action) ||
                    isWalkieTalkieServiceEnabled and (3 == action) ||
                    1 == action
                ) {
                    PreferenceHelper.getPreferences(context)
                        .putInt("id_action_on_contact_selection", action)
                }
            }

            //Walkie talkie instant PTT
            if (isWalkieTalkieServiceEnabled and settings.has("InstantPTT")
            ) {
                //instant PTT only applies when the default contact action is walkie talkie
                val canHaveInstantPPT1 = 3 == PreferenceHelper.getPreferences(
                    context
                ).getInt(
                    "id_action_on_contact_selection",
                    settings.optInt("ContactDefaultAction")
                )
                // Instant PTT is forced false unless the stored contact action is 3, even when the
                // JSON asks for true. The stored value is read after the contact action block
                // above, so a 3 accepted in this same import counts. If no action is stored yet,
                // the imported "ContactDefaultAction" is the fallback, read as 0 when the key is
                // absent.
                PreferenceHelper.getPreferences(context)
                    .putBoolean(
                        "INSTANT_PTT",
                        canHaveInstantPPT1 && settings.getBoolean("InstantPTT")
                    )
            }

            //Pop tips
            if (settings.has("PopPreferences")) {
                // getJSONObject throws JSONException when the value is not a JSON object, which
                // ends the whole run rather than skipping just the pop-up group. Each sub-key
                // below is optional and read independently of the others.
                val jsonPopPreferences = settings.getJSONObject("PopPreferences")
                if (jsonPopPreferences != null) {
                    //ask me again user availability
                    if (jsonPopPreferences.has("ChangeStatus")) {
                        PreferenceHelper.getPreferences(context)
                            .putBoolean(
                                "ask_again_user_availability",
                                jsonPopPreferences.getBoolean("ChangeStatus")
                            )
                    }

                    //connect to channel, only when multi channel is not allowed
                    if (!STWCallManager.getInstance().isMultiChannelAllowed(context)) {
                        // Reached only while multi-channel is not allowed; with multi-channel
                        // allowed, an imported ConnectToChannel is ignored and the stored value
                        // kept.
                        if (jsonPopPreferences.has("ConnectToChannel")) {
                            PreferenceHelper.getPreferences(context).putBoolean(
                                "setting_ask_me_again_before_switch_channel",
                                jsonPopPreferences.getBoolean("ConnectToChannel")
                            )
                        }
                    }

                    //disconnect from channel
                    if (jsonPopPreferences.has("DisconnectFromChannel")) {
                        PreferenceHelper.getPreferences(context).putBoolean(
                            "setting_ask_me_again_before_leave_channel",
                            jsonPopPreferences.getBoolean("DisconnectFromChannel")
                        )
                    }

                    //take the lead to owner me
                    if (jsonPopPreferences.has("TakeTheLead")) {
                        PreferenceHelper.getPreferences(context)
                            .putBoolean(
                                "ask_owner_dialog",
                                jsonPopPreferences.getBoolean("TakeTheLead")
                            )
                    }

                    //cancel take the lead
                    if (jsonPopPreferences.has("CancelTakeTheLead")) {
                        PreferenceHelper.getPreferences(context)
                            .putBoolean(
                                "ask_cancel_owner_dialog",
                                jsonPopPreferences.getBoolean("CancelTakeTheLead")
                            )
                    }

                    //complete process
                    if (jsonPopPreferences.has("CompleteProcess")) {
                        PreferenceHelper.getPreferences(context).putBoolean(
                            "ask_complete_process_dialog",
                            jsonPopPreferences.getBoolean("CompleteProcess")
                        )
                    }

                    //cancel process
                    if (jsonPopPreferences.has("CancelProcess")) {
                        PreferenceHelper.getPreferences(context).putBoolean(
                            "ask_cancel_process_dialog",
                            jsonPopPreferences.getBoolean("CancelProcess")
                        )
                    }

                    //process auto cleaning
                    if (jsonPopPreferences.has("ProcessAutoCleaning")) {
                        PreferenceHelper.getPreferences(context).putBoolean(
                            "ask_process_auto_cleaning_dialog",
                            jsonPopPreferences.getBoolean("ProcessAutoCleaning")
                        )
                    }

                    //Beacon service
                    if (STWBeaconManager.getInstance().isBeaconServiceAllowed(context)) {
                        // The beacon pop-up flag is imported only when the beacon service is
                        // allowed for this context; otherwise the key is ignored.
                        if (jsonPopPreferences.has("BeaconBluetoothService")) {
                            PreferenceHelper.getPreferences(context).putBoolean(
                                "BeaconBluetoothAlertPopup",
                                jsonPopPreferences.getBoolean("BeaconBluetoothService")
                            )
                        }
                    }
                }
            }

            //PTT settings displayed for the user
            if (isWalkieTalkieServiceEnabled) {
                //FLOOR CONTROL - TAKE FLOOR MODE
                if (settings.has("PTTTakeTheFloorMode")) {
                    // Every key in this PTT block is ignored when walkie-talkie is not allowed,
                    // leaving the stored PTT preferences untouched. The floor mode is the only
                    // value here passed through SettingImportExportHelper.mapSettingType before
                    // storage; the other integers are stored as received.
                    PreferenceHelper.getPreferences(context).putInt(
                        "setting_walkie_talkie_action_mode",
                        SettingImportExportHelper.mapSettingType(settings.getInt("PTTTakeTheFloorMode"))
                    )
                }

                //ambient listening autoresponse
                if (settings.has("AmbientListeningAutoResponseEnabled")) {
                    PreferenceHelper.getPreferences(context).putBoolean(
                        "setting_ambient_listening_autoresponse",
                        settings.getBoolean("AmbientListeningAutoResponseEnabled")
                    )
                }

                //emergency autoresponse
                if (settings.has("EmergencyAutoResponseEnabled")) {
                    PreferenceHelper.getPreferences(context).putBoolean(
                        "setting_emergency_ppt_call_autoresponse",
                        settings.getBoolean("EmergencyAutoResponseEnabled")
                    )
                }

                //CHANNELS - AUTO RESPONSE
                if (settings.has("PTTAutoResponseEnabled")) {
                    PreferenceHelper.getPreferences(context).putBoolean(
                        "setting_walkie_talkie_autoresponse",
                        settings.getBoolean("PTTAutoResponseEnabled")
                    )
                }

                //CHANNELS - AUTO RESPONSE MODE
                if (settings.has("PTTAutoResponseOption")) {
                    // Stored as the raw integer with no check against the available options; the
                    // floor-control sound options and ringtone below are stored the same way.
                    PreferenceHelper.getPreferences(context).putInt(
                        "ptt_autoresponse_options",
                        settings.getInt("PTTAutoResponseOption")
                    )
                }

                //FLOOR CONTROL - PLAY SOUND
                if (settings.has("PTTFloorSounds")) {
                    PreferenceHelper.getPreferences(context).putBoolean(
                        "setting_walkie_talkie_floor_control_sounds",
                        settings.getBoolean("PTTFloorSounds")
                    )
                }

                //FLOOR CONTROL - PLAY SOUND FOR ME WHEN
                if (settings.has("PTTFloorControlForMeWhenToPlaySettings")) {
                    PreferenceHelper.getPreferences(context).putInt(
                        "setting_walkie_talkie_floor_control_play_sound_for_me_when_option",
                        settings.getInt("PTTFloorControlForMeWhenToPlaySettings")
                    )
                }

                //FLOOR CONTROL - PLAY SOUND FOR OTHER PARTICIPANT WHEN
                if (settings.has("PTTFloorControlForOtherParticipantWhenToPlaySettings")) {
                    PreferenceHelper.getPreferences(context).putInt(
                        "setting_walkie_talkie_floor_control_play_sound_for_others_when_option",
                        settings.getInt("PTTFloorControlForOtherParticipantWhenToPlaySettings")
                    )
                }

                //FLOOR CONTROL - RINGTONE
                if (settings.has("PTTFloorControlRingtoneSettings")) {
                    PreferenceHelper.getPreferences(context).putInt(
                        "setting_walkie_talkie_floor_control_sounds_name",
                        settings.getInt("PTTFloorControlRingtoneSettings")
                    )
                }

                //PPT notifications enabled
                if (settings.has("PTTNotificationEnabled")) {
                    PreferenceHelper.getPreferences(context)
                        .putBoolean(
                            "setting_push_talk_notification_enable",
                            settings.getBoolean("PTTNotificationEnabled")
                        )
                }


                //PPT use system sound
                if (settings.has("PTTUseSystemSound")) {
                    PreferenceHelper.getPreferences(context).putBoolean(
                        "setting_push_talk_notification_use_default_system_sounds",
                        settings.getBoolean("PTTUseSystemSound")
                    )
                }

                //PPT notification vibration
                if (settings.has("PTTVibration")) {
                    PreferenceHelper.getPreferences(
                        context
                    ).putBoolean(
                        "setting_push_talk_notification_vibration",
                        settings.getBoolean("PTTVibration")
                    )
                }
            }
            //call settings
            if (isVoipCallServiceEnabled) {
                //call autoresponse
                if (settings.has("CallAutoResponseEnabled")) {
                    // This call block runs only when VoIP is allowed; otherwise all five call keys
                    // are skipped and their preferences keep their values.
                    PreferenceHelper.getPreferences(context).putBoolean(
                        "setting_free_call_autoresponse", settings.getBoolean("CallAutoResponseEnabled")
                    )
                }

                //call autoresponse mode
                if (settings.has("CallAutoResponseOption")) {
                    PreferenceHelper.getPreferences(context).putInt(
                        "call_autoresponse_options",
                        settings.getInt("CallAutoResponseOption")
                    )
                }

                //Call notification enable
                if (settings.has("CallNotificationEnabled")) {
                    PreferenceHelper.getPreferences(context).putBoolean(
                        "setting_call_notification_enable",
                        settings.getBoolean("CallNotificationEnabled")
                    )
                }

                //call notification use system sound
                if (settings.has("CallUseSystemSound")) {
                    PreferenceHelper.getPreferences(context).putBoolean(
                        "setting_call_notification_use_default_system_sounds",
                        settings.getBoolean("CallUseSystemSound")
                    )
                }

                //call notification vibration
                if (settings.has("CallVibration")) {
                    PreferenceHelper.getPreferences(
                        context
                    )
                        .putBoolean(
                            "setting_call_notification_vibration",
                            settings.getBoolean("CallVibration")
                        )
                }
            }

            //video agent settings
            if (isVideoCallServiceEnabled) {
                // Only the two conference auto-response keys are read, and only when conference
                // calls are allowed.
                if (settings.has("ConferenceAutoResponseEnabled")) {
                    PreferenceHelper.getPreferences(context)
                        .putBoolean(
                            "setting_confrence_call_autoresponse",
                            settings.getBoolean("ConferenceAutoResponseEnabled")
                        )
                }

                //video call # options
                if (settings.has("ConferenceAutoResponseOption")) {
                    PreferenceHelper.getPreferences(context)
                        .putInt(
                            "conference_call_autoresponse_options",
                            settings.getInt("ConferenceAutoResponseOption")
                        )
                }
            }

            //---------------- ALL SETTINGS --------------------------------
            //SMS Fallback
            if (settings.has("EnableSMSFallback")) {
                // From here on no service gate applies. The imported boolean is stored through
                // putInt as 1 for true and 0 for false.
                PreferenceHelper.getPreferences(context)
                    .putInt("network_enable_sms_fallback", if (settings.getBoolean("EnableSMSFallback")) 1 else 0)
            }

            //default send button
            if (settings.has("DefaultSendButton")) {
                // The value is inverted into the stored option: an imported 1 stores 0, and every
                // other integer, including 0 and 2, stores 1.
                PreferenceHelper.getPreferences(context).putInt(
                    "setting_message_send_options",
                    if (settings.getInt("DefaultSendButton") == 1) 0 else 1
                )
            }

            //attachment auto retrieval
            if (settings.has("AttachmentAutoRetrieval")) {
                // The boolean is converted to 1 or 0 as with the SMS fallback key; the wifi-only
                // flag below is stored the same way and independently of this one.
                PreferenceHelper.getPreferences(context).putInt(
                    "automatic_download", if (settings.getBoolean("AttachmentAutoRetrieval")) 1 else 0
                )
            }

            //only on wifi
            if (settings.has("OnlyOnWifi")) {
                PreferenceHelper.getPreferences(context).putInt(
                    "automatic_download_only_on_wifi", if (settings.getBoolean("OnlyOnWifi")) 1 else 0
                )
            }

            //Message auto deletion
            if (settings.has("MessageAutoDeletion")) {
                PreferenceHelper.getPreferences(context).putBoolean(
                    "setting_storage_enable_auto_deletion",
                    settings.getBoolean("MessageAutoDeletion")
                )
            }

            //Message auto deletion period
            if (settings.has("MessageAutoDeletionPeriod")) {
                // The imported period is one-based and the stored value is a zero-based position,
                // so 1 becomes 0 and 3 becomes 2.
                PreferenceHelper.getPreferences(context).putInt(
                    "setting_storage_auto_deletion_option_position",
                    settings.getInt("MessageAutoDeletionPeriod") - 1
                )
            }

            //Message notification enable
            if (settings.has("MessageNotificationEnabled")) {
                PreferenceHelper.getPreferences(context).putBoolean(
                    "setting_notification_enable", settings.getBoolean("MessageNotificationEnabled")
                )
            }

            //Repeat notification sound
            if (settings.has("RepeatNotificationSound")) {
                PreferenceHelper.getPreferences(context).putBoolean(
                    "setting_notification_message_repeat_sound_for_every_message",
                    settings.getBoolean("RepeatNotificationSound")
                )
            }

            //Message notification vibration mode
            if (settings.has("MessageVibration")) {
                // Compared against the stored vibration flag, which falls back to
                // AppConfig.enableSmsFallback when unset. The preference write and the channel
                // update happen only on a real change, so importing the same value again touches
                // neither.
                val oldVibration = PreferenceHelper.getPreferences(
                    context
                ).getBoolean(
                    "setting_notification_vibration",
                    AppConfig.enableSmsFallback
                )
                val newVibration =
                    settings.getBoolean("MessageVibration")
                if (newVibration != oldVibration) {
                    PreferenceHelper.getPreferences(
                        context
                    )
                        .putBoolean(
                            "setting_notification_vibration",
                            newVibration
                        )
                    // Channel vibration is updated only where NotificationChannelUtil reports
                    // channel support; elsewhere the preference alone carries the new value.
                    if (NotificationChannelUtil
                            .supportsNotificationChannels()
                    ) {
                        // The base id is passed through getVersionedChannelId rather than used
                        // directly, and the display name is loaded from string resources through
                        // the task's context.
                        val messageChannelId = NotificationChannels.getVersionedChannelId("MESSAGE_NOTIFICATION_CHANNEL_ID")
                        val messageChannelName =
                            context.getString(R.string.notification_message_channel_name)
                        NotificationChannels.setChannelVibration(
                            context,
                            messageChannelId,
                            messageChannelName,
                            newVibration,
                            1
                        )
                    }
                }
            }

            //Notification pop up
            if (settings.has("NotificationPopUp")) {
                PreferenceHelper.getPreferences(context)
                    .putInt(
                        "setting_popup_notification",
                        settings.getInt("NotificationPopUp")
                    )
            }

            //initialise MY BUSINESS
            //MY BUSINESS notifications enable
            if (settings.has("MyBusinessNotificationEnabled")) {
                PreferenceHelper.getPreferences(context).putBoolean(
                    "setting_notification_enable_my_business_notification",
                    settings.getBoolean("MyBusinessNotificationEnabled")
                )
            }

            //MY BUSINESS notification vibration
            if (settings.has("MyBusinessVibration")) {
                // Same change-only pattern as message vibration, but with its own preference, the
                // fallback AppConfig.enableStickers and the business channel. The last argument to
                // setChannelVibration is 2 here, where the message channel passes 1.
                val oldVibration =
                    PreferenceHelper.getPreferences(
                        context
                    ).getBoolean(
                        "setting_notification_my_business_vibration",
                        AppConfig.enableStickers
                    )
                val newVibration =
                    settings.getBoolean("MyBusinessVibration")
                if (newVibration != oldVibration) {
                    PreferenceHelper.getPreferences(
                        context
                    )
                        .putBoolean(
                            "setting_notification_my_business_vibration",
                            newVibration
                        )
                    if (NotificationChannelUtil.supportsNotificationChannels()) {
                        val myBusinessChannelId = NotificationChannels.getVersionedChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID")
                        val myBusinessChannelName =
                            context.getString(R.string.notification_my_business_channel_name)
                        NotificationChannels.setChannelVibration(
                            context, myBusinessChannelId, myBusinessChannelName, newVibration,
                            2
                        )
                    }
                }
            }

            // new message text not display
            if (settings.has("NewMessagePrivacy")) {
                PreferenceHelper.getPreferences(context).putBoolean(
                    "setting_notification_message_text_not_display",
                    settings.getBoolean("NewMessagePrivacy")
                )
            }

            //Bluetooth enabled
            if (settings.has("BluetoothEnabled")) {
                // Only the preference is written; nothing in this method switches Bluetooth
                // itself.
                PreferenceHelper.getPreferences(context).putBoolean(
                    "bluetooth_low_energy_enabled", settings.getBoolean("BluetoothEnabled")
                )
            }

            //Keep Wi-Fi activated in sleep mode
            if (settings.has("KeepWifiActivatedInSleepMode")) {
                // Stored as 1 or 0 like the other int-backed flags above.
                PreferenceHelper.getPreferences(context).putInt(
                    "keep_wifi_on_during_device_sleep",
                    if (settings.getBoolean("KeepWifiActivatedInSleepMode")) 1 else 0
                )
            }

            //Force TCP enabled
            if (settings.has("ForceTCPEnabled")) {
                // Not written to preferences here; the flag goes straight to
                // STWCallManager.useTCPFromStart.
                val isTCPSet = settings.getBoolean("ForceTCPEnabled")
                STWCallManager.getInstance().useTCPFromStart(isTCPSet)
            }

            //Anonymous callout enabled
            if (settings.has("AnonymousCallOut")) {
                val currentAnonymousCallOutUsed = settings.getBoolean("AnonymousCallOut")
                PreferenceHelper.getPreferences(context).putBoolean(
                    "setting_anonymous_call_out",
                    currentAnonymousCallOutUsed
                )
            }

            //access ble action 1, available action
            if (settings.has("BLEAssociatedActionWithPTT1Button")) {
                // Rejected action numbers are not stored. isFeatureAllowed decides per number and
                // context, and a refusal only logs a warning while the previous button action
                // stays in place. The PTT2 and emergency button keys below follow the same path
                // under their own preference keys.
                val ble1ActionNumber = settings.getInt("BLEAssociatedActionWithPTT1Button")
                if (SettingImportExportHelper.isFeatureAllowed(ble1ActionNumber, context)) {
                    PreferenceHelper.getPreferences(context).putInt("settingButtonActionOne", ble1ActionNumber)
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create(
                            "SettingImportExportHelper",
                            "handleSettings"
                        ), "SETTINGS|SETTINGS_USER", "Feature not allowed : $ble1ActionNumber"
                    )
                }
            }

            //access ble action 2, available action
            if (settings.has("BLEAssociatedActionWithPTT2Button")) {
                val ble2ActionNumber = settings.getInt("BLEAssociatedActionWithPTT2Button")
                if (SettingImportExportHelper.isFeatureAllowed(ble2ActionNumber, context)) {
                    PreferenceHelper.getPreferences(context).putInt("settingButtonActionTwo", ble2ActionNumber)
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create(
                            "SettingImportExportHelper",
                            "handleSettings"
                        ), "SETTINGS|SETTINGS_USER", "Feature not allowed : $ble2ActionNumber"
                    )
                }
            }

            //access ble action 3, available action
            if (settings.has("BLEAssocationActionWithEmergencyButton")) {
                val ble3ActionNumber = settings.getInt("BLEAssocationActionWithEmergencyButton")
                if (SettingImportExportHelper.isFeatureAllowed(ble3ActionNumber, context)) {
                    PreferenceHelper.getPreferences(context).putInt("settingSosActionButton", ble3ActionNumber)
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create(
                            "SettingImportExportHelper",
                            "handleSettings"
                        ), "SETTINGS|SETTINGS_USER", "Feature not allowed : $ble3ActionNumber"
                    )
                }
            }

            //access ble action 4, channel id 1
            if (settings.has("BLEAssocationChannelWithPTT1Button")) {
                // Nothing is written here directly. The channel id and the button index, 0 for
                // this PTT1 key, go into a ChannelSwitchCallback that checkChannelExists receives
                // together with the id.
                val channelID1 = settings.getString("BLEAssocationChannelWithPTT1Button")
                val switchCallback1 = ChannelSwitchCallback(
                    context, channelID1, 0
                )
                SettingImportExportHelper.checkChannelExists(
                    context, channelID1, switchCallback1
                )
            }

            //access ble action 5, channel id 2
            if (settings.has("BLEAssocationChannelWithPTT2Button")) {
                // Same path as the PTT1 channel, with index 1 for the second button.
                val channelID2 = settings.getString("BLEAssocationChannelWithPTT2Button")
                val switchCallback2 = ChannelSwitchCallback(
                    context, channelID2, 1
                )
                SettingImportExportHelper.checkChannelExists(
                    context, channelID2, switchCallback2
                )
            }

            //---------------- All settings in navigation bar configuration --------------------------------
            //Access navigation bar configuration
            if (settings.has("NavigationBarConfiguration")) {
                val menuTabs =
                    settings.getString("NavigationBarConfiguration")
                // Kotlin split keeps empty and unpadded parts: "a,,b" yields three entries
                // including an empty one, "a, b" keeps the leading space in " b", and an empty
                // string yields a one-element list holding an empty string. The list goes to
                // NavBarRepository.saveTabs as is.
                val submittedMenuTabs = menuTabs.split(",")
                NavBarRepository.saveTabs(
                    context,
                    submittedMenuTabs
                )
            }

            //Access default page
            if (settings.has("AppDefaultPage")) {
                // The tab string is stored without being checked against the tabs saved above.
                val activeTab = settings.getString("AppDefaultPage")
                PreferenceHelper.getPreferences(context).putString(
                    "setting_options_active_page_tab",
                    activeTab
                )
            }

            //Play channel name upon reception
            if (settings.has("PlayChannelNameEnabled")) {
                val playChannelName = settings.getBoolean("PlayChannelNameEnabled")
                PreferenceHelper.getPreferences(context).putBoolean(
                    "setting_play_channel_name",
                    playChannelName
                )
            }

            //Floor control audio gain
            if (settings.has("PTTFloorControlAudioGainSettings")) {
                // The integer gain is stored as received, with no clamping to a range.
                val audioGain = settings.getInt("PTTFloorControlAudioGainSettings")
                PreferenceHelper.getPreferences(context).putInt(
                    "settings_audio_gain_floor_beeps", audioGain
                )
            }

            //external directory contact settings
            if (settings.has("ExternalContactsSettings")) {
                val externalContacts = settings.getBoolean("ExternalContactsSettings")
                // This write goes through MainApplication.context instead of the context passed to
                // the task.
                PreferenceHelper.getPreferences(
                    MainApplication.context
                ).putBoolean(
                    "DIRECTORY_CONTACTS", externalContacts
                )
                val allCogsPermissionsGranted = PermissionUtil.hasPermission(
                    context, Manifest.permission.READ_CONTACTS
                )
                // The preference above is written before the permission is checked, so the stored
                // flag can be true while the notified status is false. Example: externalContacts
                // true with READ_CONTACTS denied gives true and false, so
                // notifyEmergencyListeners(false) is called.
                val emergencyStatus = allCogsPermissionsGranted and externalContacts
                MainManager.getInstance().notifyEmergencyListeners(emergencyStatus)
            }

            //save the time of deploying settings
            val scheduleTime = System.currentTimeMillis()
            // Reached only when every key above was read without a JSONException. The time is
            // wall-clock milliseconds from System.currentTimeMillis, so a device clock change
            // shifts it.
            PreferenceHelper.getPreferences(context).putLong("setting_import_last_update_date", scheduleTime)
            // The sender name is stored verbatim next to the import time.
            PreferenceHelper.getPreferences(context).putString("setting_import_sender_name", senderName)
            // The reset date is set to 0 on each import that gets this far.
            PreferenceHelper.getPreferences(context).putLong("setting_reset_last_update_date", 0L)
        } catch (e: JSONException) {
            // Logs e.message, which can be null, as a warning under the handleSettings tag.
            // Nothing is rethrown, so run returns normally to the caller even though the remaining
            // keys were skipped and the import date and sender were not updated.
            ValueMappers.logWarning(
                "An error occurred when trying to import settings! :",
                e.message,
                STWLoggerHelper.LOGGER,
                Pair.create("SettingImportExportHelper", "handleSettings"),
                "SETTINGS|SETTINGS_USER"
            )
        }
    }
}
