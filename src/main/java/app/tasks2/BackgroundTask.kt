/*
 * Runs one of three background jobs picked by an integer type: scheduling the next service-order
 * reminder, applying a locally stored remote settings JSON file, or broadcasting an emergency
 * alert after a delay. The settings path reads the file named by a stored timestamp, parses it in
 * parseSettingsObject, and dispatches the parsed object on the main thread. It then deletes a
 * settings file by path. parseSettingsObject writes each recognised key into PreferenceStore and
 * collects the values that changed into a map, which is sent as one SIP settings message. It
 * finally records the file timestamp as the latest update time.
 */
package app.tasks2

import tf.AccountSettingsNotifier
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.mybusiness.process.AutoDeletionManager
import com.dormeren.smartms.scheduling.service.ReminderManager
import app.beacon.SwBeaconManager
import app.voip2.CallManager
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.service.GeolocationTrackingHelper
import com.dormeren.smartms.lib.core.service.receiver.EmergencyAlertReceiver
import com.dormeren.smartms.lib.logger.Logger
import app.storage.SecureFileStorage
import java.io.IOException
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.sip.RequestContext
import app.sip.SipManager
import org.json.JSONException
import org.json.JSONObject
import config.AppResources
import app.storage2.AppStorage
import app.sip.request.SettingsMessageRequest
import account.response.ResponseResolver
import app.messaging2.ResultLogger
import core.SdkEnvironment
import app.account.AccountManager
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import app.di.PreferenceStore
import app.media.CommonUtil
import app.media.FileUtils
import app.media.StringUtil

/**
 * Holds one task: taskType selects the job in invoke, and timestamp is used only by the emergency
 * branch, as the number of milliseconds to wait before broadcasting.
 */
class BackgroundTask(
    private val context: Context,
    private val taskType: Int,
    private val timestamp: Long
) {
    /**
     * Defaults to type 1 and a zero delay, so an instance built from a context alone applies the
     * remote settings file.
     */
    constructor(context: Context) : this(context, 1, 0L)

    // Task type 0 schedules the next reminder, 1 applies the remote settings file,
    // any other value sends an emergency alert after the given delay.
    suspend operator fun invoke(scope: CoroutineScope) {
        when (taskType) {
            0 -> ReminderManager.configureNextServiceOrderReminder(context)
            1 -> retrieveSettingsFile()
            else -> sendEmergencyAlert()
        }
    }

    /**
     * Returns early without deleting anything if reading fails or the file is empty; a parse
     * failure still reaches the deletion at the end.
     */
    private suspend fun retrieveSettingsFile() {
        Logger.i(
            Pair.create("RemoteSettingsManager", "retrieveSettingsFile"),
            "Remote_Settings",
            "retrieve Settings File"
        )
        val preferenceStore = PreferenceStore.getPreferences(context)
        // The default value comes before the key in this getLong call; a missing timestamp gives
        // the path for "0".
        val timeStamp = AppStorage.getRemoteSettingsPath(
            preferenceStore.getLong(
                0L,
                "UserProfileSettingsFileTimestamp"
            ).toString()
        )
        var content: String? = null
        try {
            // A null stream from read leaves content null, which the empty check below handles
            // like an empty file.
            content = SecureFileStorage().read(timeStamp)
                ?.use { FileUtils.readStreamToString(it) }
        } catch (e: IOException) {
            Logger.e(
                Pair.create("RemoteSettingsManager", "parseAndApplySettings"),
                e,
                "Remote_Settings",
                "Error when read file!"
            )
            return
        }
        if (content == null || content.length == 0) {
            Logger.w(
                Pair.create("RemoteSettingsManager", "parseAndApplySettings"),
                "Remote_Settings",
                "File content is null"
            )
            return
        }
        val preferenceStore2 = PreferenceStore.getPreferences(
            context
        )
        // This is read before parseSettingsObject overwrites the same key with the file timestamp.
        // The path deleted at the end is therefore built from the previously recorded update time,
        // not from the timestamp used to read this file.
        val timeStamp2 = preferenceStore2.getLong(
            0L,
            "UserProfileSettingsUpdateTime"
        )
        // Any JSONException thrown while applying individual keys also ends up here. Preferences
        // written before the failing key stay written, the SIP message is not queued, and no event
        // is dispatched.
        val jSONObject: JSONObject? = try {
            parseSettingsObject(content)
        } catch (e: JSONException) {
            Logger.e(
                Pair.create("RemoteSettingsManager", "handleSettings"),
                e,
                "Remote_Settings",
                "Error when parsing settings!"
            )
            null
        }
        if (jSONObject != null) {
            // The event is dispatched on the main dispatcher, while the parsing and preference
            // writes above run on whatever dispatcher called invoke.
            withContext(Dispatchers.Main) {
                AccountManager.dispatchEvent(
                    AccountEvents.RemoteSettingsFileReceived(jSONObject)
                )
            }
        }
        // Runs whether or not parsing succeeded, so a malformed settings file does not block this
        // deletion.
        val timeStamp3 = AppStorage.getRemoteSettingsPath(timeStamp2.toString())
        FileUtils.deleteFileByPath(timeStamp3)
    }

    /**
     * Every key is optional and is checked with has(). A key that is present but has the wrong
     * type makes the getX call throw and stops the method at that point. messageParams only gets
     * entries whose stored value actually changed, apart from call forwarding, which is always
     * added.
     */
    @Throws(JSONException::class)
    private fun parseSettingsObject(fileContent: String): JSONObject {
        val jSONObject = JSONObject(fileContent)
        if (jSONObject.has("ProtocolVersion")) {
            val protocolVersion = jSONObject.getString("ProtocolVersion")
            Logger.i(
                Pair.create("RemoteSettingsManager", "handleSettings"),
                "Remote_Settings",
                "RemoteSettings : ProtocolVersion = $protocolVersion"
            )
        }
        // Starts empty. If nothing changes, the SIP request is still queued with an empty map.
        val messageParams = HashMap<String?, Any?>()
        val allowAvailability = PreferenceStore.getPreferences(
            context
        ).getBoolean(
            "AllowUserAvailability",
            context.resources.getBoolean(R.bool.allow_user_availabilities)
        )
        if (jSONObject.has("VoiceSettingsAudioLatencyOptions")) {
            val audioLatencyOption = jSONObject.getInt("VoiceSettingsAudioLatencyOptions")
            PreferenceStore.getPreferences(context)
                .putInt("voice_settings_audio_latency_options", audioLatencyOption)
        }
        // Availability is applied only when the preference allows it, with the resource flag as
        // the default. The listener is notified and the message is updated only if the new value
        // differs from the stored one.
        if (allowAvailability && jSONObject.has("UserAvailability")) {
            val preferenceStore = PreferenceStore.getPreferences(
                context
            )
            val value = preferenceStore.getLong(AppResources.DEFAULT_USER_AVAILABILITY, "UserAvailability")
            val setAvailability = jSONObject.getLong("UserAvailability")
            if (value != setAvailability) {
                val ps2 = PreferenceStore.getPreferences(context)
                ps2.putLong("UserAvailability", setAvailability)
                AccountSettingsNotifier.getInstance().notifyUserAvailabilityChanged(setAvailability.toInt())
                messageParams["user_availability_key"] = setAvailability.toInt()
            }
        }
        val preferenceStore2 =
            PreferenceStore.getPreferences(context).getBoolean("AllowOrganizationLockChange", false)
        if (preferenceStore2 && jSONObject.has("PublicVisibility")) {
            val ps2 = PreferenceStore.getPreferences(context)
            // The stored flag is the inverse of public visibility. For example,
            // OrganizationLockLocal false means visibilityPublic true; if the file sends
            // PublicVisibility false, the values differ and the lock is stored as true. The
            // message then carries the lock value true, not the visibility value.
            val visibilityPublic = !ps2.getBoolean(
                "OrganizationLockLocal",
                AppResources.DEFAULT_ORGANIZATION_LOCK
            )
            val visibilityPublicNew = jSONObject.getBoolean("PublicVisibility")
            if (visibilityPublic != visibilityPublicNew) {
                val bool = !visibilityPublicNew
                PreferenceStore.getPreferences(context).putBoolean("OrganizationLockLocal", bool)
                messageParams["public_visibility_key"] = bool
            }
        }
        if (jSONObject.has("SortContactsBy")) {
            val reverseNameOrderNew = jSONObject.getInt("SortContactsBy")
            val reverseNameOrder = PreferenceStore.getPreferences(
                context
            ).getBoolean("reverse_contact_name_display", AppResources.DEFAULT_REVERSE_CONTACT_NAME_DISPLAY)
            // The file uses 1 for reverse order and any other integer for normal order. For
            // example, a stored false (0) and an incoming 1 differ, so true is stored and "LN" is
            // sent; an incoming 0 with a stored false changes nothing.
            if ((if (reverseNameOrder) 1 else 0) != reverseNameOrderNew) {
                val isReverse = reverseNameOrderNew == 1
                val ps2 = PreferenceStore.getPreferences(context)
                ps2.putBoolean(
                    "reverse_contact_name_display",
                    isReverse
                )
                messageParams["display_name_order_key"] = if (isReverse) "LN" else "FN"
            }
        }
        val geolocationManager = STWGeolocationManager.getInstance()
        val canChangeGeolocationFeature = geolocationManager.canChangeGeolocationFeature(
            context
        )
        val geolocationManager2 = STWGeolocationManager.getInstance()
        val geolocationStatus = geolocationManager2.getGeolocationStatus(context)
        // All geolocation keys below are ignored unless the feature can be changed and the status
        // reported by STWGeolocationManager is non-zero.
        if (canChangeGeolocationFeature && geolocationStatus != 0) {
            if (jSONObject.has("GeolocationEnabled")) {
                val enableGeolocationNew = jSONObject.getBoolean("GeolocationEnabled")
                val ps = PreferenceStore.getPreferences(context)
                val enableGeolocation = ps.getBoolean(
                    "GeolocationActivated",
                    AppResources.DEFAULT_GEOLOCATION_ACTIVATED
                )
                Logger.d(
                    Pair.create("RemoteSettingsManager", "handleSettings"),
                    "Remote_Settings",
                    "oldGeolocationEnabled = $enableGeolocation , newGeolocationEnabled = $enableGeolocationNew"
                )
                // A change here is sent in the message and passed to GeolocationTrackingHelper.
                // The "GeolocationActivated" preference is not written in this block.
                if (enableGeolocation != enableGeolocationNew) {
                    messageParams["geolocation_activated_key"] = enableGeolocationNew
                    GeolocationTrackingHelper.updateTracking(
                        context,
                        enableGeolocationNew
                    )
                }
            }
            if (jSONObject.has("IgnoreBatteryOptimization")) {
                val ps3 = PreferenceStore.getPreferences(context)
                val ignoreOptimizationNew = jSONObject.getBoolean("IgnoreBatteryOptimization")
                // Stored without comparing against the old value and without adding a message
                // entry.
                ps3.putBoolean("GeolocationBatteryOptimizationEnabled", ignoreOptimizationNew)
            }
            val managerWake = STWGeolocationManager.getInstance()
            if (managerWake.isGeolocationWakeUpAllowed(context) && jSONObject.has("GeolocationWakeUp")) {
                PreferenceStore.getPreferences(context)
                    .putBoolean("GeolocationWakeUpDeviceLocal", jSONObject.getBoolean("GeolocationWakeUp"))
            }
            if (jSONObject.has("TrackingRule")) {
                val geolocationManagerTracking = STWGeolocationManager.getInstance()
                val isTracking = geolocationManagerTracking.isGeolocationTrackingRulesEnabled(context)
                val geolocationManagerEnabled = STWGeolocationManager.getInstance()
                val geolocationEnabled = geolocationManagerEnabled.isGeolocationEnabled(context)
                val trackingRuleUuid = jSONObject.getString("TrackingRule")
                // The rule string is read even when tracking rules or geolocation are disabled. It
                // is stored and reported only when both are enabled.
                if (isTracking && geolocationEnabled) {
                    PreferenceStore.getPreferences(context)
                        .putString("ActiveGeolocationTrackingRule", trackingRuleUuid)
                    messageParams["active_geolocation_tracking_rule_uuid_key"] = trackingRuleUuid
                }
            }
        }
        if (jSONObject.has("ProcessAutoSaving")) {
            val autoSave = PreferenceStore.getPreferences(context)
                .getBoolean("ProcAutoSave", SdkEnvironment.myBusinessConfiguration.defaultProcessAutoSave)
            val autoSaveNew = jSONObject.getBoolean("ProcessAutoSaving")
            if (autoSave != autoSaveNew) {
                PreferenceStore.getPreferences(context).putBoolean("ProcAutoSave", autoSaveNew)
                messageParams["proc_auto_save"] = autoSaveNew
            }
        }

        val allowWalkieTalkie = STWCallManager.getInstance().isWalkieTalkieAllowed(context)
        // The PTT output option is stored only if walkie-talkie is allowed for this context.
        if (allowWalkieTalkie && jSONObject.has("PTTAudioOutput")
        ) {
            val audioOutPut = jSONObject.getInt("PTTAudioOutput")
            PreferenceStore.getPreferences(context)
                .putInt("ptt_voice_settings_audio_output_options", audioOutPut)
        }
        if (jSONObject.has("VoipAlwaysConnectedModeEnabled")) {
            val ps = PreferenceStore.getPreferences(context)
            val alwaysConnected = ps.getBoolean("VoipAlwaysConnected", false)

            val toInput = jSONObject.getBoolean("VoipAlwaysConnectedModeEnabled")
            val ps2 = PreferenceStore.getPreferences(context)
            val dontConnectToInput = ps2.getBoolean("SettingsVoipAlwaysConnected", AppResources.DEFAULT_VOIP_ALWAYS_CONNECTED)
            // The new mode is applied only when the local "VoipAlwaysConnected" preference is true
            // and the incoming value differs from the stored setting.
            if (alwaysConnected && toInput != dontConnectToInput) {
                PreferenceStore.getPreferences(context)
                    .putBoolean("SettingsVoipAlwaysConnected", jSONObject.getBoolean("VoipAlwaysConnectedModeEnabled"))
                messageParams["voip_always_connected_mode_key"] = toInput
            }
        }
        if (jSONObject.has("VoiceMessageOutput")) {
            PreferenceStore.getPreferences(context)
                .putInt("setting_voice_message_action_mode", jSONObject.getInt("VoiceMessageOutput"))
        }
        if (jSONObject.has("VoiceAmplification")) {
            // optJSONObject yields null for a non-object value, which skips both gains. A missing
            // Speaker or Headset field throws instead.
            val voiceAmplifierObject = jSONObject.optJSONObject("VoiceAmplification")
            if (voiceAmplifierObject != null) {
                PreferenceStore.getPreferences(context)
                    .putInt("setting_speaker_volume_gain", voiceAmplifierObject.getInt("Speaker"))
                PreferenceStore.getPreferences(context)
                    .putInt("setting_headset_volume_gain", voiceAmplifierObject.getInt("Headset"))
            }
        }
        if (jSONObject.has("AudioEnhancement")) {
            PreferenceStore.getPreferences(context)
                .putBoolean("setting_ptt_audio_enhancement_enabled", jSONObject.getBoolean("AudioEnhancement"))
        }
        if (jSONObject.has("AudioCompatibility")) {
            PreferenceStore.getPreferences(context)
                .putBoolean("setting_headset_compatibility_mode", jSONObject.getBoolean("AudioCompatibility"))
        }
        if (jSONObject.has("MessageReadConfirmation")) {
            PreferenceStore.getPreferences(context)
                .putBoolean("ReadReceiptStatus", jSONObject.getBoolean("MessageReadConfirmation"))
        }
        val beaconManager = SwBeaconManager.getInstance()
        val allowBeaconService = PreferenceStore.getPreferences(
            context
        ).getBoolean("AllowBeaconService", false)
        // The beacon switch is stored only when the beacon service preference allows it.
        if (allowBeaconService && jSONObject.has("EnableBeaconFeature")) {
            PreferenceStore.getPreferences(context)
                .putBoolean("BeaconActivated", jSONObject.getBoolean("EnableBeaconFeature"))
        }
        if (jSONObject.has("GeolocFastTracking")) {
            val geolocFastTracking = jSONObject.getBoolean("GeolocFastTracking")
            PreferenceStore.getPreferences(context).putBoolean("high_speed_geoloc_tracking_option", geolocFastTracking)
        }
        // The value is stored and sent even if it equals the current one, together with a type
        // entry of 1.
        if (jSONObject.has("CallForwardingSettings")) {
            val callForwardingValue = jSONObject.getString("CallForwardingSettings")
            PreferenceStore.getPreferences(context).put("CallForwardingSettings", callForwardingValue)

            messageParams["call_forwarding_settings_key"] = callForwardingValue
            messageParams["call_forwarding_settings_type_key"] = 1
        }
        if (jSONObject.has("videoSettingsProfile")) {
            val videoSettingProfile = jSONObject.getInt("videoSettingsProfile")
            Logger.d(
                Pair.create("RemoteSettingsManager", "handleSettings"),
                "Remote_Settings",
                "videoSettingProfile = $videoSettingProfile"
            )
            PreferenceStore.getPreferences(context).put("setting_video_quality_profile", videoSettingProfile)
        }
        // Auto-deletion is updated only when both the enabled flag and the period are present. The
        // period string is converted by MBAutoDeletionPeriod.fromJson.
        if (jSONObject.has("myBusinessAutoDeletionEnabled") && jSONObject.has(
                "myBusinessAutoDeletionPeriod"
            )
        ) {
            val enabled = jSONObject.getBoolean("myBusinessAutoDeletionEnabled")
            val period = jSONObject.getString("myBusinessAutoDeletionPeriod")
            val mbAutoDeletionPeriod =
                MBAutoDeletionPeriod.fromJson(period)

            AutoDeletionManager.updateAutoDeletion(
                context = context,
                enabled = enabled,
                period = mbAutoDeletionPeriod
            )
        }
        val settingsMessageRequest =
            SettingsMessageRequest(context, messageParams)
        // The settings message is queued once, after all preference writes, so it reflects every
        // change collected above.
        SipManager.getInstance().addRequest(
            RequestContext(
                settingsMessageRequest,
                ResultLogger(27),
                ResponseResolver(false)
            )
        )
        // Live replay is applied after the message has been queued and never appears in
        // messageParams.
        if (jSONObject.has("LiveReplaySettings")) {
            CallManager.setLiveReplayEnabled(
                context,
                jSONObject.getBoolean("LiveReplaySettings")
            )
        }
        // The file timestamp becomes the new update time, so the next run's deletion path is built
        // from it. This write uses the SDK state context rather than the task's context.
        val profileSettingsUpdateTime = PreferenceStore.getPreferences(
            context
        ).getLong(
            0L,
            "UserProfileSettingsFileTimestamp"
        )
        val ps3 = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
        ps3.put("UserProfileSettingsUpdateTime", profileSettingsUpdateTime)
        return jSONObject
    }

    /**
     * Suspends for timestamp milliseconds, so a zero timestamp broadcasts immediately. The
     * explicit intent targets EmergencyAlertReceiver, and the value from
     * CommonUtil.getMessagesAction() is passed as the receiver permission argument of
     * sendBroadcast.
     */
    private suspend fun sendEmergencyAlert() {
        delay(timestamp)
        Logger.d(
            Pair.create("EmergencyService", "sendEmergencyAlert"),
            "EMERGENCY",
            "Sending emergency alert..."
        )
        context.sendBroadcast(
            Intent(context, EmergencyAlertReceiver::class.java),
            CommonUtil.getMessagesAction()
        )
    }


}
