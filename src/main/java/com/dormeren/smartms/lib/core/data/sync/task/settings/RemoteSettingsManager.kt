/*
 * Downloads a user-profile settings file, saves it under a name built from its timestamp, and
 * applies its JSON values to local preferences. It then queues a SIP request with the changed
 * values and dispatches an account event. handleRemoteSettings checks the announced timestamp and
 * starts downloadRemoteSettings. On HTTP 200, retrieveSettingsFile moves the temp file into place
 * and parseAndApplySettings applies it on an IO coroutine. Two preference longs are shared by all
 * steps: "UserProfileSettingsFileTimestamp" holds the latest announced file and
 * "UserProfileSettingsUpdateTime" the last applied one. retryDownloadRemoteSettingsIfNeeded
 * compares them to finish a cycle that stopped early.
 */
package com.dormeren.smartms.lib.core.data.sync.task.settings

import android.content.Context
import android.util.Pair
import androidx.browser.trusted.g_2
import androidx.constraintlayout.core.state.f_2
import core.SdkEnvironment
import availability.AvailabilityManager
import beacon.BeaconManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.constant.CUGParameter.SubscriberDataStatusEnum
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.MBAutoDeletionManager
import device2.NetworkManager
import device2.NetworkComponent
import app.sip.SipManager
import com.dormeren.smartms.lib.core.service.GeolocationTrackingHelper
import app.media.FileUtils
import com.dormeren.smartms.lib.logger.Logger
import config.SharedPreferencesUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import messaging.MessageSendRequest
import net.gotev.uploadservice.BinaryDownloadRequest
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationStatusDelegate
import net.gotev.uploadservice.ServerResponse
import org.json.JSONException
import org.json.JSONObject
import permissions.UserPermissions
import app.di.PreferenceStore
import requests.SettingsRequest
import com.dormeren.smartms.R
import response.DeferredResponse
import security.SecuredSharedKey
import storage.StorageManager
import utils.FileChecker
import app.util.StringUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.MalformedURLException
import java.nio.charset.StandardCharsets
import java.util.UUID

/**
 * Stateless singleton: everything that persists between calls lives in preferences and in the
 * settings files on storage, so any method can be called again after a process restart.
 */
object RemoteSettingsManager {

    /**
     * Entry point for a server notice carrying the timestamp of a new settings file. Example:
     * stored 1000 and incoming 1000 or 900 are ignored; incoming 1200 is stored and a download
     * starts. A stored value of 0 means no file was ever announced, so any incoming timestamp,
     * including 0, gets through.
     */
    fun handleRemoteSettings(context: Context, userProfileSettingsFileTimestamp: Long) {
        Logger.i(
            Pair.create("RemoteSettingsManager", "handleRemoteSettings"),
            "Remote_Settings",
            "userProfileSettingsFileTimestamp = $userProfileSettingsFileTimestamp"
        )
        val deviceConfigurationTimestamp =
            PreferenceStore.getPreferences(context).getLong("UserProfileSettingsFileTimestamp", 0L)
        // Stale or repeated notices stop here, before any preference is written, so an older
        // announcement can never replace the timestamp of a newer file.
        if (deviceConfigurationTimestamp != 0L && deviceConfigurationTimestamp >= userProfileSettingsFileTimestamp) {
            Logger.w(
                Pair.create("RemoteSettingsManager", "doLogic"),
                "Remote_Settings",
                "ignore DeviceConfiguration received : old deviceConfigurationTimestamp received !"
            )
            return
        }
        // The timestamp is saved before downloading, so if the download or parsing fails,
        // FileTimestamp stays ahead of UpdateTime. That gap is what
        // retryDownloadRemoteSettingsIfNeeded looks for to resume the cycle.
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
            .put("UserProfileSettingsFileTimestamp", userProfileSettingsFileTimestamp)
        downloadRemoteSettings(context)
    }

    /**
     * Starts an asynchronous download into the temp path and returns at once. The delegate
     * callbacks decide whether the file is kept and applied, or deleted and the network receiver
     * armed again.
     */
    fun downloadRemoteSettings(context: Context) {
        val networkComponent = NetworkComponent.RemoteSettings
        // When imSendingAvailable reports false, the method returns without building a request,
        // passing the RemoteSettings component on so the attempt can be made later.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            g_2.a(
                Pair.create("RemoteSettingsManager", "downloadRemoteSettings"),
                "ROLE_ICON|PICTURE_DOWNLOAD",
                arrayOf<Any>("listen to network until become available then start retry download Remote Settings"),
                networkComponent
            )
            return
        }
        // The receiver for this component is removed before the request starts. It is registered
        // again only in onError and onCancelled, so it is active only after a download failed or
        // was cancelled.
        NetworkManager.getInstance().unregisterNetworkReceiver(networkComponent)

        // Every download goes to the same temp path; only retrieveSettingsFile gives the file its
        // final timestamped name, so a partial download is never mistaken for a complete settings
        // file.
        val tempDownloadFilePath = StorageManager.getProfileSettingsTempFilePath()
        Logger.d(Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), "Remote_Settings", "temp file Path : $tempDownloadFilePath")
        try {
            // Each attempt gets a random UUID as its operation id. Auto-delete of completed files
            // is off so the downloaded file is still on disk when retrieveSettingsFile renames it,
            // and the library may retry the request up to three times before onError.
            BinaryDownloadRequest(
                SdkEnvironment.sdkState.context, UUID.randomUUID().toString(),
                StorageManager.getFileStorage(),
                f_2.p
            )
                .addHeader("Content-Type", "application/json")
                .setMethod("GET")
                .setFileToDownload(context, tempDownloadFilePath)
                .setAutoDeleteSuccessfullyCompletedFiles(false)
                .setUsesFixedLengthStreamingMode(true)
                .setMaxRetries(3)
                .setDelegate(object : OperationStatusDelegate {
                    // Progress is not reported anywhere; only the final outcome matters for this
                    // flow.
                    override fun onProgress(info: OperationInfo?) {}

                    // The partial temp file is removed so the next attempt starts clean, and the
                    // network receiver is registered so a later network change can trigger another
                    // download.
                    override fun onError(info: OperationInfo?, e: Exception?) {
                        Logger.e(
                            Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), e,
                            "Remote_Settings", "Error while downloading remote settings"
                        )
                        FileUtils.deleteFileByPath(tempDownloadFilePath)
                        NetworkManager.getInstance().registerNetworkReceiver(networkComponent)
                    }

                    // Routes the finished request by HTTP code. Only 200 keeps the file; every
                    // other code and a null response delete the temp file without registering the
                    // network receiver again.
                    override fun onCompleted(info: OperationInfo?, response: ServerResponse?) {
                        val bodyByte = response?.body
                        val responseCode = response?.httpCode
                        // Byte counts fall back to 0 when info is null and are used only in the
                        // log line below.
                        val totalBytes = info?.totalBytes ?: 0L
                        val uploadBytes = info?.completedBytes ?: 0L
                        Logger.d(
                            Pair.create("RemoteSettingsManager", "downloadRemoteSettings"),
                            "Remote_Settings",
                            "Download completed [requestID : ${info?.operationId}, HTTP code : $responseCode, " +
                                    "totalBytes : $totalBytes, uploadBytes = $uploadBytes, bodyByte = $bodyByte, " +
                                    "getBodyAsString = ${response?.bodyAsString}]"
                        )

                        // A null response or null httpCode skips this block and runs the run
                        // branch below, which treats it as a failed download.
                        responseCode?.let {
                            if (responseCode == 200) {
                                // retrieveSettingsFile moves the temp file into place on an IO
                                // coroutine and then hands the moved file to
                                // parseAndApplySettings, which starts its own IO coroutine.
                                retrieveSettingsFile(context, onSuccess = { settingsFile ->
                                    parseAndApplySettings(context, settingsFile)
                                })
                            } else if (responseCode == context.resources.getInteger(R.integer.infected_attachment_http_error_code)) {
                                Logger.w(
                                    Pair.create("RemoteSettingsManager", "downloadRemoteSettings"),
                                    "Remote_Settings",
                                    "Settings file is infected"
                                )
                                FileUtils.deleteFileByPath(tempDownloadFilePath)
                            } else {
                                // Any other code, for example 404 or 500, is logged and the temp
                                // file deleted. FileTimestamp stays ahead of UpdateTime, so
                                // retryDownloadRemoteSettingsIfNeeded will still see the cycle as
                                // pending.
                                Logger.w(
                                    Pair.create("RemoteSettingsManager", "downloadRemoteSettings"),
                                    "Remote_Settings",
                                    "the server returned an error with code = $responseCode"
                                )
                                FileUtils.deleteFileByPath(tempDownloadFilePath)
                            }

                        } ?: kotlin.run {
                            // No HTTP code could be read, so the download is treated as failed and
                            // its temp file removed.
                            Logger.w(
                                Pair.create("RemoteSettingsManager", "downloadRemoteSettings"),
                                "Remote_Settings",
                                "An error occurred when downloading the file"
                            )
                            FileUtils.deleteFileByPath(tempDownloadFilePath)
                        }
                    }

                    // Cancellation cleans up the same way as onError: the temp file is deleted and
                    // the receiver registered so the download can start again once the network
                    // changes.
                    override fun onCancelled(info: OperationInfo?) {
                        Logger.d(
                            Pair.create("RemoteSettingsManager", "downloadRemoteSettings"),
                            "Remote_Settings",
                            "Settings file is downloading is cancelled"
                        )
                        FileUtils.deleteFileByPath(tempDownloadFilePath)
                        NetworkManager.getInstance().registerNetworkReceiver(networkComponent)
                    }

                })
                .startOperation()
        } catch (e: Exception) {
            // Only exceptions thrown while building or starting the request land here; download
            // failures arrive through the delegate instead. The three listed groups are logged and
            // swallowed without registering the receiver, and anything else is rethrown to the
            // caller.
            when (e) {
                is FileNotFoundException, is MalformedURLException -> {
                    Logger.e(
                        Pair.create("RemoteSettingsManager", "downloadRemoteSettings"),
                        e,
                        "MY_BUSINESS|TEMPLATE", "Error while trying to download remote settings file"
                    )
                }
                is IllegalArgumentException -> {
                    Logger.e(
                        Pair.create("RemoteSettingsManager", "downloadRemoteSettings"),
                        e,
                        "Remote_Settings", " Missing some arguments"
                    )
                }
                is SecurityException -> {
                    Logger.e(
                        Pair.create("RemoteSettingsManager", "downloadRemoteSettings"),
                        e,
                        "Remote_Settings", " Security exception"
                    )
                }
                else -> throw e
            }
        }
    }

    /**
     * Runs on the application IO scope. It deletes the file of the last applied settings, named by
     * UpdateTime, and renames the temp file to the name built from FileTimestamp. Example:
     * UpdateTime 1000 and FileTimestamp 1200 delete the file for "1000" and turn the temp file
     * into the file for "1200". onSuccess then runs on the same coroutine.
     */
    private fun retrieveSettingsFile(context: Context, onSuccess: (File) -> Unit) {
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            Logger.i(
                Pair.create("RemoteSettingsManager", "retrieveSettingsFile"),
                "Remote_Settings",
                "retrieve Settings File"
            )
            // Read inside the coroutine, so the file gets whatever timestamp handleRemoteSettings
            // stored most recently, not necessarily the one current when the download began.
            val userProfileSettingsFileTimestamp =
                PreferenceStore.getPreferences(context).getLong("UserProfileSettingsFileTimestamp", 0L)
            val oldUserProfileSettingsFilePath = StorageManager.getProfileSettingsFilePath(
                PreferenceStore.getPreferences(context)
                    .getLong("UserProfileSettingsUpdateTime", 0L).toString()
            )
            // Removing the previously applied file keeps at most one timestamped settings file
            // besides the temp file.
            val oldSettingsFileExist = FileChecker.fileExists(oldUserProfileSettingsFilePath)
            Logger.d(
                Pair.create("RemoteSettingsManager", "retrieveSettingsFile"),
                "Remote_Settings", "oldSettingsFileExist = $oldSettingsFileExist"
            )
            if (oldSettingsFileExist) {
                Logger.d(
                    Pair.create("RemoteSettingsManager", "retrieveSettingsFile"),
                    "Remote_Settings",
                    "old setting file exists, remove it !!"
                )
                FileUtils.deleteFileByPath(oldUserProfileSettingsFilePath)
            }
            val settingsTempFile =
                File(StorageManager.getProfileSettingsTempFilePath())
            // The temp-file check only feeds the debug log; the rename below is attempted either
            // way.
            val tempFileExist = FileChecker.fileExists(settingsTempFile.path)
            Logger.d(
                Pair.create("RemoteSettingsManager", "retrieveSettingsFile"),
                "Remote_Settings", "tempFileExist = $tempFileExist"
            )

            val newSettingFile =
                File(
                    StorageManager.getProfileSettingsFilePath(userProfileSettingsFileTimestamp.toString())
                )
            // The timestamped name is what lets retryDownloadRemoteSettingsIfNeeded find this file
            // later and apply it without downloading again.
            settingsTempFile.renameTo(newSettingFile)
            onSuccess(newSettingFile)
        }
    }

    /**
     * Launches an IO coroutine and returns immediately. It reads the file, applies each recognised
     * key in a fixed order, queues a SIP request with the changed values and records UpdateTime.
     * Finally it dispatches RemoteSettingsFileReceived on the main thread. Each step past reading
     * runs only if the earlier ones did not throw.
     */
    fun parseAndApplySettings(context: Context, remoteSettingsFile: File) {
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            // A null stream from the file storage yields null content, which the empty check below
            // handles the same way as an empty file.
            val settingsFileContent: String? = try {
                val fileInputStream =
                    StorageManager.getFileStorage().read(remoteSettingsFile.path)
                fileInputStream?.let { FileUtils.readStreamToString(it, StandardCharsets.UTF_8) }
            } catch (ex: IOException) {
                Logger.e(
                    Pair.create("RemoteSettingsManager", "parseAndApplySettings"),
                    ex,
                    "Remote_Settings", "Error when read file!"
                )
                // On a read error the coroutine ends without touching UpdateTime, so the cycle
                // stays pending for the retry path.
                return@launch
            }
            // Null or empty content stops here with no preference written and no event sent.
            if (settingsFileContent.isNullOrEmpty()) {
                Logger.w(
                    Pair.create("RemoteSettingsManager", "parseAndApplySettings"),
                    "Remote_Settings", "File content is null"
                )
                return@launch
            }
            // parse and apply settings
            val userProfile: JSONObject? = try {
                // Every JSON access in this block can throw JSONException, for instance getLong on
                // a non-number. It then jumps to the catch, skipping later keys, the SIP request
                // and the UpdateTime write. Preferences already written by earlier keys stay
                // changed.
                val userProfile = JSONObject(settingsFileContent)
                // ProtocolVersion is only logged; its value does not change how any later key is
                // handled.
                if (userProfile.has("ProtocolVersion")) {
                    val protocolVersion =
                        userProfile.getString("ProtocolVersion")
                    Logger.i(
                        Pair.create("RemoteSettingsManager", "handleSettings"),
                        "Remote_Settings",
                        "RemoteSettings : ProtocolVersion = $protocolVersion"
                    )
                }
                // Collects only values that feed the SIP settings request; several keys below
                // write preferences without adding anything here.
                val settingsParams = HashMap<String, Any>()

                // Apply availability
                if (PreferenceStore.getPreferences(context).getBoolean(
                        "AllowUserAvailability",
                        context.resources.getBoolean(R.bool.default_allow_user_availability)
                    )
                ) {
                    // Applied only when the user-availability preference allows it, defaulting to
                    // a resource boolean, and only when the value differs from the stored one.
                    if (userProfile.has("UserAvailability")) {
                        val currentAvailability =
                            PreferenceStore.getPreferences(context).getLong(
                                "UserAvailability",
                                SharedPreferencesUtils.DEFAULT_AVAILABILITY
                            )
                        val newLongPriorityValue = userProfile.getLong("UserAvailability")
                        if (currentAvailability != newLongPriorityValue) {
                            PreferenceStore.getPreferences(context)
                                .putLong("UserAvailability", newLongPriorityValue)
                            // The preference keeps the full long while AvailabilityManager and the
                            // request receive it as Int via toInt.
                            val intPriorityValue: Int = newLongPriorityValue.toInt()
                            AvailabilityManager.instance.updateAvailability(intPriorityValue)
                            settingsParams["user_availability_key"] =
                                intPriorityValue
                        }
                    }
                }
                // Apply Organization Lock
                if (PreferenceStore.getPreferences(context).getBoolean("AllowOrganizationLockChange", false)) {
                    // PublicVisibility is stored inverted as OrganizationLockLocal. Example:
                    // stored lock true gives old visibility false; remote true differs, so the
                    // lock is saved as false and false is also what goes into
                    // public_visibility_key.
                    if (userProfile.has("PublicVisibility")) {
                        val oldPublicVisibility =
                            !PreferenceStore.getPreferences(context)
                                .getBoolean("OrganizationLockLocal", SharedPreferencesUtils.DEFAULT_ORGANIZATION_LOCK_LOCAL)
                        val newPublicVisibility =
                            userProfile.getBoolean("PublicVisibility")
                        if (oldPublicVisibility != newPublicVisibility) {
                            PreferenceStore.getPreferences(context)
                                .putBoolean("OrganizationLockLocal", !newPublicVisibility)

                            settingsParams["public_visibility_key"] = !newPublicVisibility
                        }
                    }
                }
                // Contact Display Name Order
                if (userProfile.has("SortContactsBy")) {
                    // The stored boolean is mapped to 1 for reversed and 0 for normal so it can be
                    // compared with the remote integer. Only 1 means reversed: remote 1 against
                    // stored false saves true and sends "LN", while any other number saves false
                    // and sends "FN" when it differs.
                    val oldDisplayNameOrder =
                        if (PreferenceStore.getPreferences(context)
                                .getBoolean(
                                    "reverse_contact_name_display",
                                    SharedPreferencesUtils.DEFAULT_REVERSE_CONTACT_DISPLAY_NAME_ORDER
                                )
                        ) 1 else 0
                    val newDisplayNameOrder = userProfile.getInt("SortContactsBy")
                    if (oldDisplayNameOrder != newDisplayNameOrder) {
                        val reverseDisplayName = newDisplayNameOrder == 1
                        PreferenceStore.getPreferences(context).putBoolean(
                            "reverse_contact_name_display",
                            reverseDisplayName
                        )
                        settingsParams["display_name_order_key"] = if (reverseDisplayName) "LN" else "FN"
                    }
                }

                // Geolocation feature
                val isGeolocationFeatureSettable =
                    STWGeolocationManager.getInstance().canChangeGeolocationFeature(context)
                // When the feature cannot be changed or the status equals OFF, this block is
                // skipped, including battery optimisation, wake-up and tracking rule keys.
                val geolocationStatus =
                    STWGeolocationManager.getInstance().getGeolocationStatus(context).toLong()
                if (isGeolocationFeatureSettable && geolocationStatus != SubscriberDataStatusEnum.OFF.value.toLong()) {
                    if (userProfile.has("GeolocationEnabled")) {
                        val newGeolocationEnabled = userProfile.getBoolean("GeolocationEnabled")
                        val oldGeolocationEnabled =
                            PreferenceStore.getPreferences(context)
                                .getBoolean(
                                    "GeolocationActivated",
                                    SharedPreferencesUtils.DEFAULT_GEOLOCATION_ACTIVATED
                                )
                        Logger.d(
                            Pair.create("RemoteSettingsManager", "handleSettings"),
                            "Remote_Settings",
                            "oldGeolocationEnabled = $oldGeolocationEnabled , newGeolocationEnabled = $newGeolocationEnabled"
                        )
                        // Tracking is started or stopped only on an actual change, and only then
                        // is the new value added to the request.
                        if (oldGeolocationEnabled != newGeolocationEnabled) {
                            settingsParams["geolocation_activated_key"] = newGeolocationEnabled
                            // Start/Stop tracking geolocation
                            GeolocationTrackingHelper.updateTracking(
                                context,
                                newGeolocationEnabled
                            )
                        }
                    }
                    // Battery optimization
                    if (userProfile.has("IgnoreBatteryOptimization")) {
                        // Battery optimisation is written whenever the key is present, with no
                        // comparison and nothing added to the request.
                        val newValue = userProfile.getBoolean("IgnoreBatteryOptimization")
                        PreferenceStore.getPreferences(context).putBoolean(
                            "GeolocationBatteryOptimizationEnabled",
                            newValue
                        )
                    }
                    // Geolocation wake up
                    if (STWGeolocationManager.getInstance().isGeolocationWakeUpAllowed(context)) {
                        // Wake-up needs its own permission check on top of the geolocation gate
                        // around it.
                        if (userProfile.has("GeolocationWakeUp")) {
                            val newValue = userProfile.getBoolean("GeolocationWakeUp")
                            PreferenceStore.getPreferences(context)
                                .putBoolean(
                                    "GeolocationWakeUpDeviceLocal",
                                    newValue
                                )
                        }
                    }

                    // Geolocation tracking rule
                    if (userProfile.has("TrackingRule")) {
                        // The rule UUID is stored and sent only when tracking rules and
                        // geolocation are both enabled; otherwise the key is read and dropped.
                        val geolocationTrackingRulesEnabled =
                            STWGeolocationManager.getInstance().isGeolocationTrackingRulesEnabled(context)
                        val isGeolocationEnabled =
                            STWGeolocationManager.getInstance().isGeolocationEnabled(context)
                        val activeGeoTrackingRuleUUID = userProfile.getString("TrackingRule")
                        if (geolocationTrackingRulesEnabled && isGeolocationEnabled) {
                            PreferenceStore.getPreferences(context)
                                .putString(
                                    "ActiveGeolocationTrackingRule",
                                    activeGeoTrackingRuleUUID
                                )
                            settingsParams["active_geolocation_tracking_rule_uuid_key"] = activeGeoTrackingRuleUUID
                        }
                    }
                }
                // Process Auto Saving
                if (userProfile.has("ProcessAutoSaving")) {
                    // The fallback for a missing preference comes from the app configuration's
                    // default, so a first run compares against that default rather than false.
                    val procAutoSaveOldValue =
                        PreferenceStore.getPreferences(context)
                            .getBoolean(
                                "ProcAutoSave",
                                AppContext.getConfiguration().getDefaultProcessAutoSave()
                            )
                    val procAutoSaveNewValue = userProfile.getBoolean("ProcessAutoSaving")
                    if (procAutoSaveOldValue != procAutoSaveNewValue) {
                        PreferenceStore.getPreferences(context)
                            .putBoolean("ProcAutoSave", procAutoSaveNewValue)

                        settingsParams["proc_auto_save"] = procAutoSaveNewValue
                    }
                }

                // Walkie Talkie Audio Output
                if (STWCallManager.getInstance().isWalkieTalkieAllowed(context)) {
                    if (userProfile.has("PTTAudioOutput")) {
                        // The walkie-talkie audio output is stored whenever walkie-talkie is
                        // allowed and the key is present, without comparing with the old value.
                        val newAudioOutput = userProfile.getInt("PTTAudioOutput")

                        PreferenceStore.getPreferences(context)
                            .putInt(
                                "ptt_voice_settings_audio_output_options",
                                newAudioOutput
                            )

                    }
                }

                // Voip Always Connected Mode Enabled
                if (userProfile.has("VoipAlwaysConnectedModeEnabled")) {
                    // The remote value is stored only when VoipAlwaysConnected is true and the
                    // remote value differs from the stored setting. Example: VoipAlwaysConnected
                    // true, setting false, remote true saves true and sends true; with
                    // VoipAlwaysConnected false nothing changes.
                    var isVoipAlwaysConnecting = PreferenceStore.getPreferences(context).getBoolean("VoipAlwaysConnected", false)
                    val isRemoteSettingVoipAlwaysConnected =
                        userProfile.getBoolean("VoipAlwaysConnectedModeEnabled")
                    val isSettingVoipAlwaysConnected =
                        PreferenceStore.getPreferences(context)
                            .getBoolean(
                                "SettingsVoipAlwaysConnected",
                                SharedPreferencesUtils.DEFAULT_SETTING_VOIP_ALWAYS_CONNECTED
                            )
                    if (isVoipAlwaysConnecting && isRemoteSettingVoipAlwaysConnected != isSettingVoipAlwaysConnected) {
                        PreferenceStore.getPreferences(context)
                            .putBoolean(
                                "SettingsVoipAlwaysConnected",
                                userProfile.getBoolean("VoipAlwaysConnectedModeEnabled")
                            )
                        settingsParams["voip_always_connected_mode_key"] = isRemoteSettingVoipAlwaysConnected
                    }

                }


                // Voice Message Audio Output
                if (userProfile.has("VoiceMessageOutput")) {
                    // Stored as given; no range check is made on the integer.
                    PreferenceStore.getPreferences(context)
                        .putInt(
                            "setting_voice_message_action_mode",
                            userProfile.getInt("VoiceMessageOutput")
                        )
                }

                // Voice Amplification Gain
                if (userProfile.has("VoiceAmplification")) {
                    // optJSONObject gives null when the value is not an object, so the gains are
                    // skipped quietly. A missing Speaker or Headset field throws instead, and
                    // Speaker is already saved if only Headset is missing.
                    val voiceAmplificationJsonObject = userProfile.optJSONObject("VoiceAmplification")
                    voiceAmplificationJsonObject?.let {
                        PreferenceStore.getPreferences(context)
                            .putInt(
                                "setting_speaker_volume_gain",
                                voiceAmplificationJsonObject.getInt("Speaker")
                            )
                        PreferenceStore.getPreferences(context)
                            .putInt(
                                "setting_headset_volume_gain",
                                voiceAmplificationJsonObject.getInt("Headset")
                            )
                    }
                }

                // Audio Enhancement
                if (userProfile.has("AudioEnhancement")) {
                    // The audio enhancement flag is copied straight into its preference without
                    // comparison.
                    PreferenceStore.getPreferences(context)
                        .putBoolean(
                            "setting_ptt_audio_enhancement_enabled",
                            userProfile.getBoolean("AudioEnhancement")
                        )
                }

                // Audio compatibility mode enabled
                if (userProfile.has("AudioCompatibility")) {
                    // The headset compatibility flag is copied straight into its preference.
                    PreferenceStore.getPreferences(context)
                        .putBoolean(
                            "setting_headset_compatibility_mode",
                            userProfile.getBoolean("AudioCompatibility")
                        )
                }

                // Message Read Confirmation enabled
                if (userProfile.has("MessageReadConfirmation")) {
                    // The read-confirmation flag is copied into ReadReceiptStatus whenever the key
                    // is present.
                    PreferenceStore.getPreferences(context)
                        .putBoolean(
                            "ReadReceiptStatus",
                            userProfile.getBoolean("MessageReadConfirmation")
                        )
                }

                // Beacon
                if (BeaconManager.getInstance().isBeaconFeatureAllowed(context)) {
                    // Beacon activation is written only when the beacon feature is allowed for
                    // this account.
                    if (userProfile.has("EnableBeaconFeature")) {
                        PreferenceStore.getPreferences(context)
                            .putBoolean(
                                "BeaconActivated",
                                userProfile.getBoolean("EnableBeaconFeature")
                            )
                    }
                }

                // Geoloc High Speed
                if (userProfile.has("GeolocFastTracking")) {
                    // Unlike the other geolocation keys, fast tracking is written outside the
                    // geolocation gate.
                    val fastGeolocTracking = userProfile.getBoolean("GeolocFastTracking")
                    PreferenceStore.getPreferences(context)
                        .putBoolean("high_speed_geoloc_tracking_option", fastGeolocTracking)
                }

                // Call Forward Settings
                if (userProfile.has("CallForwardingSettings")) {
                    // The preference keeps the value passed through StringUtils.encode, while the
                    // request gets the raw string plus a type value of 1; both are set every time
                    // the key is present.
                    val callForwardingValue = userProfile.getString("CallForwardingSettings")
                    PreferenceStore.getPreferences(context)
                        .put("CallForwardingSettings", StringUtils.encode(callForwardingValue))

                    settingsParams["call_forwarding_settings_key"] = callForwardingValue
                    settingsParams["call_forwarding_settings_type_key"] = 1
                }

                // video quality profile
                if (userProfile.has("videoSettingsProfile")) {
                    // The video profile is logged and stored as an Int without comparison.
                    val videoSettingProfile = userProfile.getInt("videoSettingsProfile")
                    Logger.d(
                        Pair.create("RemoteSettingsManager", "handleSettings"),
                        "Remote_Settings", "videoSettingProfile = $videoSettingProfile"
                    )
                    PreferenceStore.getPreferences(context)
                        .put("setting_video_quality_profile", videoSettingProfile)
                }

                // My Business Auto Deletion Enabled & Auto Deletion Period
                if (userProfile.has("myBusinessAutoDeletionEnabled") && userProfile.has(
                        "myBusinessAutoDeletionPeriod"
                    )
                ) {
                    // Auto deletion is updated only when both keys exist. The period arrives as a
                    // JSON string parsed by MBAutoDeletionPeriod.fromJson, whose result may be
                    // null and is passed on as is.
                    val mbAutoDeletionEnabled: Boolean = userProfile.getBoolean("myBusinessAutoDeletionEnabled")
                    val mbAutoDeletionPeriodJsonString: String = userProfile.getString("myBusinessAutoDeletionPeriod")
                    val mbAutoDeletionPeriodCheckFreq: MBAutoDeletionPeriod? = MBAutoDeletionPeriod.fromJson(mbAutoDeletionPeriodJsonString)
                    MBAutoDeletionManager.updateMBAutoDeletion(context, mbAutoDeletionEnabled, mbAutoDeletionPeriodCheckFreq)
                }

                // Send settings
                val settingsRequest = SettingsRequest(context, settingsParams)
                // The request is built even when settingsParams is empty and is queued on
                // SipManager; nothing here waits on the DeferredResponse.
                val deferredResponse = DeferredResponse()
                val securedSharedKey = SecuredSharedKey()
                val settingsMesssageSendRequest = MessageSendRequest(settingsRequest, securedSharedKey, deferredResponse)
                SipManager.getInstance().addRequest(settingsMesssageSendRequest)

                // Recording FileTimestamp as UpdateTime marks this file as applied. The retry
                // method then stops, and the next retrieveSettingsFile deletes this file by that
                // name.
                val userProfileSettingsFileTimestamp =
                    PreferenceStore.getPreferences(context)
                        .getLong("UserProfileSettingsFileTimestamp", 0L)
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(
                    "UserProfileSettingsUpdateTime",
                    userProfileSettingsFileTimestamp
                )
                // The parsed object becomes the block's result and is the payload of the event
                // sent below.
                userProfile
            } catch (e: JSONException) {
                Logger.e(
                    Pair.create("RemoteSettingsManager", "handleSettings"),
                    e,
                    "Remote_Settings", "Error when parsing settings!"
                )
                // A parse failure yields null, so no event is dispatched.
                null
            }

            if (userProfile != null) {
                // The event is dispatched on the main dispatcher, while the coroutine itself ran
                // on IO.
                withContext(Dispatchers.Main) {
                    AccountEvents.RemoteSettingsFileReceived(userProfile)
                        .also { UserPermissions.INSTANCE.dispatch(it) }
                }
            }
        }
    }

    /**
     * Resumes an unfinished cycle by comparing FileTimestamp with UpdateTime. Example: 1200 and
     * 1200 means done, so the receiver is removed; 1200 and 1000 means pending, so the file for
     * "1200" is applied or downloaded. The last branch runs only when UpdateTime is 0 and
     * FileTimestamp is not positive, such as both 0 before any notice arrived.
     */
    fun retryDownloadRemoteSettingsIfNeeded(context: Context) {
        val networkComponent = NetworkComponent.RemoteSettings
        val userProfileSettingsFileTimestamp =
            PreferenceStore.getPreferences(context)
                .getLong("UserProfileSettingsFileTimestamp", 0L)
        val userProfileSettingsUpdateTimestamp =
            PreferenceStore.getPreferences(context)
                .getLong("UserProfileSettingsUpdateTime", 0L)
        Logger.i(
            Pair.create("RemoteSettingsManager", "retryDownloadRemoteSettingsIfNeeded"),
            "Remote_Settings",
            "userProfileSettingsFileTimestamp = $userProfileSettingsFileTimestamp, userProfileSettingsUpdateTimestamp = $userProfileSettingsUpdateTimestamp"
        )
        // A nonzero UpdateTime at least equal to FileTimestamp means the latest announced file was
        // applied, so waiting for the network is no longer needed.
        if (userProfileSettingsUpdateTimestamp != 0L && userProfileSettingsUpdateTimestamp >= userProfileSettingsFileTimestamp) {
            Logger.w(
                Pair.create("RemoteSettingsManager", "doLogic"),
                "Remote_Settings",
                "ignore the retry received :  the settings file has been downloaded and applied successfully !"
            )
            NetworkManager.getInstance().unregisterNetworkReceiver(networkComponent)
        } else if (userProfileSettingsFileTimestamp > userProfileSettingsUpdateTimestamp) {
            Logger.d(
                Pair.create("RemoteSettingsManager", "retryParseAndApplySettingsIfNeeded"),
                "Remote_Settings",
                "Try to download remote settings file or just applying the settings if the file already exists"
            )
            // This is the path retrieveSettingsFile renames a downloaded file to, so it exists
            // when a download finished but applying did not complete.
            val oldUserProfileSettingsFilePath = StorageManager.getProfileSettingsFilePath(userProfileSettingsFileTimestamp.toString())
            val settingsFileExists = FileChecker.fileExists(oldUserProfileSettingsFilePath)
            if (settingsFileExists) {
                Logger.d(
                    Pair.create("RemoteSettingsManager", "retryParseAndApplySettingsIfNeeded"),
                    "Remote_Settings", "Settings file exists => parse and apply settings"
                )
                // Applying the stored file avoids a second download; a successful parse then
                // records UpdateTime and ends the cycle.
                parseAndApplySettings(context, File(oldUserProfileSettingsFilePath))
            } else {
                // downloadRemoteSettings handles receiver registration itself, including the case
                // where sending is not yet available.
                downloadRemoteSettings(context)
            }
        } else {
            Logger.d(
                Pair.create("RemoteSettingsManager", "retryParseAndApplySettingsIfNeeded"),
                "Remote_Settings",
                "The file is not exists or may be it's not updated, try download remote settings file"
            )
            // Nothing was announced, so the receiver is removed and no download is attempted.
            NetworkManager.getInstance().unregisterNetworkReceiver(networkComponent)
        }
    }
}
